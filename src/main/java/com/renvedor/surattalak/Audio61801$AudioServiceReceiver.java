/*
 * Keeps the list activity's player controls in step with audio service broadcasts, acting only
 * while isPlayingPlaylist() holds, so news about another playlist leaves the screen alone. State
 * changes set the play/pause buttons, seek bar, current time and blinking indicator, then redraw
 * the list. Position, now-playing text and error broadcasts update the seek bar, time or title.
 * The activity creates this receiver in onStart and unregisters it in onStop, which also nulls
 * seekBar, so view fields are checked before use.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receive broadcasts from the AudioService */
public class Audio61801$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views, helpers and service reference every branch reads and writes.
     */
    final Audio61801 activity;

    public Audio61801$AudioServiceReceiver(Audio61801 activity) {
    	super();
    	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
                String Status = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
                intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant, so the service must send the enum's exact name.
                switch (PlaybackState.valueOf(Status)){
                // A new track is starting: show its title, the pause button
                // (updatePlayPauseButtons shows it only for this playlist), a steady time display
                // and a position of 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
            		break;
                case Stopped:
                    // seekBar can be null here because onStop clears it, so it is looked up again
                    // before the reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null){
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressHelper != null){
                        if (activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The title is cleared unless it already reads the no-track text, so that
                    // placeholder stays once shown.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
                        activity.setTrackTitle("");
                    }
                	break;
                case Playing:
                	// updateSeekBar re-reads duration and position from the service and, since the
                	// service is now playing, schedules seekUpdater to move the bar after 1000 ms.
                	activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
            		break;
                case Paused:
                    // The blinking time display marks the pause; the Preparing, Stopped and
                    // Playing branches stop it again.
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressHelper != null){
                        activity.progressHelper.startBlinking();
                    }
                	break;
                default:
                	break;
                }

                // Rows are redrawn after every state change so the list can show the new state of
                // the current track.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
                // Update current play position
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing; it shares the units of
                    // the service duration that updateSeekBar sets as the bar's maximum.
                    int position = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string; a real title is blanked
				// while the service is stopped unless the placeholder already shows, matching the
				// Stopped branch.
				if (trackTitle != null && trackTitle.length() != 0) {
					// Once stopped, clear the text
		        	if (activity.audioService != null &&
		        			activity.audioService.getState() == PlaybackState.Stopped &&
		        			activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackTitle = "";
		        	}
				} else {
					trackTitle = activity.getString(R.string.no_track);
				}
	        	activity.setTrackTitle(trackTitle);
			} else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
                // Without a message the current title stays.
                if (errorMessage != null){
                    activity.setTrackTitle(errorMessage);
                }
            }
		}
    }
}
