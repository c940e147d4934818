/*
 * Mirrors broadcasts from the background audio service onto the Audio61791 screen, but only while
 * the screen's playlist matches the one the service holds (isPlayingPlaylist). A state broadcast
 * is parsed into a PlaybackState that drives the play and pause buttons, seek bar, time text,
 * blinking spinner and title, and then the list rows are redrawn. Position, now-playing text and
 * error broadcasts update the seek bar, time or title directly. The receiver writes the activity's
 * package-visible fields, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio61791$AudioServiceReceiver extends BroadcastReceiver {
	final Audio61791 activity;

	public Audio61791$AudioServiceReceiver(final Audio61791 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();
	
		// Every branch sits inside this check, so broadcasts about some other playlist never touch
		// these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(actionString)) {
				String stateString = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
				int playerType = intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
	
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateString);
				
				switch (state) {
				// Playing refreshes all controls from the service, shows the pause button, and
				// stops the paused-time blink so the time stays visible.
				case Playing:
					activity.updatePlayerControls();
					activity.updatePlayPauseButtons(true);
					if (activity.progressSpinner != null && activity.timeCurrentView != null) {
						activity.progressSpinner.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressSpinner != null)
						activity.progressSpinner.startBlinking();
					break;
				// The seek bar is looked up again here because onStop clears the cached field, and
				// the next start may not have restored it yet.
				case Stopped:
					// Clear track title.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressSpinner != null && activity.timeCurrentView != null) {
						activity.progressSpinner.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Only a title other than the no-track placeholder is blanked, so the
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Preparing:
					// A track being prepared takes the service's now-playing text at once, before
					// any NOW_PLAYING_TEXT_CHANGED broadcast arrives.
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.progressSpinner != null && activity.timeCurrentView != null) {
						activity.progressSpinner.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Reset seekbar for new track and set text to current track.
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				default:
					break;
				}
				
				// Each parsed state, including those the switch ignores, redraws the list rows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(actionString)) {
				// Set the file position text.
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar's max, which
					// updatePlayerControls takes from the service's duration; a missing extra
					// gives 0.
					int position = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionString)) {
				// Set the now playing text.
				String nowPlayingText = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
				
				// Don't let blank nowPlayingText overwrite status message.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				// Empty text becomes the no-track placeholder. Non-empty text is blanked while the
				// service is stopped and the title shows something other than the placeholder,
				// matching the Stopped case.
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(actionString)) {
			} else if ("com.renvedor.surattalak.broadcast.ERROR".equals(actionString)) {
				// A broadcast with no message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
				
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
