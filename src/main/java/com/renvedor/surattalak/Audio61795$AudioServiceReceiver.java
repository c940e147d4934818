package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The BroadcastReceiver that tracks changes in the playback service.
 */
public class Audio61795$AudioServiceReceiver extends BroadcastReceiver {
	
    /**
     * The enclosing SherlockListActivity class.
     */
    final Audio61795 activity;

    /**
     * Constructor. Records the enclosing class to allow calling of
     * methods in that class.
     * 
     * @param activity
     *        The enclosing SherlockListActivity class.
     */
    public Audio61795$AudioServiceReceiver(Audio61795 activity) {
        this.activity = activity;
    }

    /**
     * Broadcasts are ignored unless the service holds this activity's playlist, so another
     * playlist's playback does not move these controls. Position updates are also dropped while no
     * seek bar is known.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the intent action.
        String action = intent.getAction();
        // Ensure we are playing a playlist.
        if (activity.isPlayingPlaylist()) {
            // Has the state changed?
            if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
                intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
                // Update the play and pause buttons as necessary.
                switch (PlaybackState.valueOf(newState)) {
                // Preparing already shows the pause button and resets the position to 0:00 before
                // playback begins.
                case Preparing:
                    // Display the track name.
                    if (activity.audioService != null) {
                    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                    	activity.progressTicker.stopBlinking();
                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                    	activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;
                case Playing:
                	activity.updatePlaybackControls();
                	activity.updatePlayPauseButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                    	activity.progressTicker.stopBlinking();
                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The ticker runs only while paused; the other handled states stop it and leave
                // the current time visible.
                case Paused:
                	activity.updatePlayPauseButtons(false);
                    if (activity.progressTicker != null)
                    	activity.progressTicker.startBlinking();
                    break;
                // The seek bar may be null after onStop or before the controls were updated, so it
                // is looked up again.
                case Stopped:
                    // Reset the seek bar and elapsed time.
                    if (activity.seekBar == null)
                    	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                    	activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    // Update the play and pause buttons.
                    activity.updatePlayPauseButtons(false);
                    // Stop the ticker and show the elapsed time.
                    if (activity.progressTicker != null && activity.timeCurrentView != null) {
                    	activity.progressTicker.stopBlinking();
                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // Clear the track title unless it shows the default text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    	activity.setTrackTitle("");
                    break;
                default:
                    // No action for the other states.
                    break;
                }
                // Update the list display.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// The list is redrawn after every state change, including states with no other
				// action.
				if (adapter != null)
					adapter.notifyDataSetChanged();
            } else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seek bar.
                if (activity.seekBar != null) {
                    // Update the seek bar and elapsed time.
                    int newPosition = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(newPosition));
                }
            } else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Update the now playing text.
                String nowPlayingText = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track text. Non-empty text is blanked while the player
                // is stopped, unless the title is unset or already shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Clear the text if the player is stopped and the title
                    // does not show the default text.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                // Set the track title text.
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
                // No action is taken when the track changes.
            } else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
            	String message = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
                // An error without a message leaves the title unchanged.
                if (message != null) {
                	activity.setTrackTitle(message);
                }
            }
        }
    }
}
