/*
 * Updates Audio61796's player controls from audio-service broadcasts, but only while the
 * activity's playlist is the one playing; otherwise every broadcast is ignored. STATE_CHANGED
 * resets or refreshes seek bar, elapsed time, play/pause buttons and title for each PlaybackState,
 * then redraws the list. POSITION_CHANGED moves seek bar and time, while NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title. It reads and writes the activity's fields directly.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio61796$AudioServiceReceiver extends BroadcastReceiver {
	
	// Activity
	final Audio61796 activity;
	
	// Constructor
    public Audio61796$AudioServiceReceiver(Audio61796 activity) {
    	// Store activity
		this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
        // Get action
		String action = intent.getAction();

		// Check action
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
				// Get state and player
				String state = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
				intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws for null or any
                // other string.
                switch (PlaybackState.valueOf(state)) {
                case Stopped: {
        			// Only Stopped looks the seek bar up when the field is still null; the other
        			// branches skip it.
        			if (activity.seekBar == null) {
        				activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        			}
        			if (activity.seekBar != null) {
        				activity.seekBar.setProgress(0);
        			}
        			Audio61796.setCurrentTime(activity, "0:00");
                	activity.updatePlayPauseButtons(false);
					// Stops any blinking left by Paused and makes the time visible again, but only
					// when both timer and time view exist.
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared only when statusText is set and differs from the
					// no_track string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
   					}
                	break;
                }
                case Preparing: {
            		if (activity.audioService != null) {
            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
            		}
                	activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
        			if (activity.seekBar != null) {
            			activity.seekBar.setProgress(0);
        			}
        			Audio61796.setCurrentTime(activity, "0:00");
                	break;
                }
                case Playing: {
                	activity.refreshPlaybackUi();
                	activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
                	break;
                }
                // Paused leaves seek bar and time as they are and only starts the time blinking.
                case Paused: {
                    activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						// Stop
						activity.progressTimer.startBlinking();
					}
                	break;
                }
                default: {
                    break;
                }
                }

                // Refresh
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Redrawn after each state change so list rows follow the new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
    			// The position is applied only once the seek bar exists; a missing extra counts as
    			// 0, shown through TimeFormatter.
    			if (activity.seekBar != null) {
    				// Get seek position
    				int newPosition = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
   					activity.seekBar.setProgress(newPosition);
   					Audio61796.setCurrentTime(activity, TimeFormatter.format(newPosition));
    			}
			} else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; while stopped, any text is blanked unless no_track is
				// already shown.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
	   					}
					}
				}
    			activity.setTrackTitle(nowPlayingText);
			} else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
				// Do nothing
			} else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
			    // An ERROR broadcast without a message leaves the title unchanged.
			    if (error != null) {
			        activity.setTrackTitle(error);
			    }	
            }
		}
	}
}
