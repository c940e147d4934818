/*
 * Turns playback broadcasts from the audio service into updates of the activity's seek bar, time
 * texts, title and play/pause buttons, writing straight into the activity's package-level fields.
 * Broadcasts are ignored unless the activity's playlist matches the one the service plays, so
 * playback started from another screen never touches these controls. A state change resets or
 * resumes the progress display and then redraws the track list. A position change moves the seek
 * bar, and now-playing text or error broadcasts replace the title.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * IntentReceiver registered with our service in order to receive broadcasts
 * from it when its state, position, now playing text or errors change.
 */
public class Audio61802$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates; it is set once in the
	 * constructor.
	 */
	final Audio61802 activity;
	
	public Audio61802$AudioServiceReceiver(Audio61802 activity) {
		this.activity = activity;
	}

	/**
	 * Updates the playback controls while this activity's playlist is the one
	 * being played by the service.
	 * 
	 * @param context  The Context in which the receiver is running.
	 * @param intent  The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingHostPlaylist is false while the service is unbound or the playlist is null, so
		// broadcasts that arrive before binding are dropped.
		if (activity.isPlayingHostPlaylist()) {
			if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
				int playerMode = intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
	
				// valueOf throws when the STATE extra is missing or is not the name of a
				// PlaybackState constant, so senders must put a constant name in it.
				switch (PlaybackState.valueOf(stateString)) {
					case Stopped: {
							// onStop clears the seek bar field, so it is looked up again before
							// being reset to 0.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							// Blinking is stopped and the time view is then made visible
							// explicitly, so it does not keep whichever blink phase it was last
							// left in.
							if (activity.progressUpdater != null && activity.currentTimeView != null) {
								activity.progressUpdater.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}

							// The title is blanked on stop unless it already shows the no-track
							// placeholder, which is then kept.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					case Preparing: {
							// Preparing shows the service's now-playing text and the pause button
							// before any position arrives, and zeroes the bar and the time text.
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.progressUpdater != null && activity.currentTimeView != null) {
								activity.progressUpdater.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
						}
						break;
					case Playing: {
						// refreshSeekBar takes duration and position from the service and
						// schedules the periodic updater while the service is playing.
						activity.refreshSeekBar();

						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						}
						break;
					case Paused: {
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null) {
							// Paused makes the current time blink; a later Stopped, Preparing or
							// Playing broadcast stops the blink.
							activity.progressUpdater.startBlinking();
						}
						}
						break;
				}
				// Runs after every state change so the list rows are redrawn from the playlist's
				// updated state.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
	            if (baseAdapter != null) {
	            	baseAdapter.notifyDataSetChanged();
	            }
			} else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts are dropped until refreshSeekBar or the Stopped branch has
				// found the seek bar.
				if (activity.seekBar != null) {
					int currentPosition = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
			} else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked while the service is stopped and the title is not
				// the placeholder, as the Stopped branch does; an empty or missing text shows the
				// no-track placeholder.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					nowPlaying = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
				// A missing error message leaves the current title as it is.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
