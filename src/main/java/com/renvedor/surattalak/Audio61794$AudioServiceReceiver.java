/*
 * Copies audio service broadcasts onto the owning activity's playback controls, but only while the
 * service is playing the activity's own playlist, as isPlayingPlaylist reports. A state change
 * sets the play/pause buttons, seek bar, time text, blinking progress timer and track title, then
 * refreshes the list adapter so rows follow the state. A position change moves the seek bar and
 * the current-time text, and now-playing text and error broadcasts set the title. It reads and
 * writes the activity's package-visible fields directly, so it works only through the activity
 * instance it was built with.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Broadcast receiver that receives audio service playback and error status. */
public class Audio61794$AudioServiceReceiver extends BroadcastReceiver {
	final Audio61794 activity;

	public Audio61794$AudioServiceReceiver(Audio61794 activityInstance) {
		super();
		this.activity = activityInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored when no service is bound or the service plays a different
		// playlist, so this screen's controls are not overwritten by playback of another list.
		if (activity.isPlayingPlaylist()) {
			if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
				String playbackState = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
				intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is absent, so the sender must always
				// put a PlaybackState constant name.
				PlaybackState state = PlaybackState.valueOf(playbackState);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Update play/pause buttons.
						activity.updatePlayPauseButtons(true);
						// Blinking toggles the current-time text, so after the timer is stopped
						// the text is set visible explicitly; otherwise it could stay hidden from
						// a paused phase.
						if (activity.progressTimer != null &&
								activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							// Show the current time text.
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// Reset the seek bar.
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					}
					case Playing: {
						Audio61794 activity = this.activity;
						activity.updatePlaybackUi();
						// Update the play/pause buttons.
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null &&
								activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							// Show the current time text.
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused:
						// Update the play/pause buttons.
						this.activity.updatePlayPauseButtons(false);
						// Paused keeps the time text but starts blinking it, and the play button
						// is shown because false is passed.
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
					case Stopped: {
						// onStop drops the cached seek bar, so it may need looking up again before
						// it can be reset to 0.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						// Update the play/pause buttons.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null &&
								activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							// Show the current time text.
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it is not already the no-track string, so
						// a no-track message stays on screen after a stop.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					default:
						break;
				}
				// The adapter refresh runs after every state, the default case included, so list
				// rows redraw with the new playback state.
				BaseAdapter adapter = ((BaseAdapter)activity.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
				// The same position value drives both the seek bar and the time text, so it must
				// use the unit of the duration that updatePlaybackUi sets as the seek bar's max.
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio61794 activity = this.activity;
				String text = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. While the service is
				// stopped and the title shows something other than no-track, the title is blanked
				// to match the Stopped branch above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)
					&& "com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is received but takes no branch; only an ERROR broadcast with a
				// non-null message changes the title.
				String message = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
