/*
 * Receives playback broadcasts from the audio service and applies them to an Audio61803 activity's
 * seek bar, time labels, play and pause buttons, blinking indicator and track title. Nothing
 * happens unless the activity's playlist is the one the service is playing, so broadcasts about
 * another list leave this screen alone. STATE_CHANGED updates the controls for each state and then
 * redraws the list; POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title; TRACK_CHANGED is accepted with no effect. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio61803$AudioServiceReceiver extends BroadcastReceiver {

        final Audio61803 activity;

        /**
         * The activity is fixed at construction, and every handler reads and writes its
         * package-visible fields directly.
         */
        public Audio61803$AudioServiceReceiver(Audio61803 activity) {
            this.activity = activity;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked once for all actions: isPlayingCurrentPlaylist needs a connected service and
            // a playlist that matches the service's.
            if (activity.isPlayingCurrentPlaylist()) {
                if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
                    intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaybackState constant and NullPointerException when the STATE extra is
                    // missing, so senders must put an exact constant name. The PLAYER_TYPE extra
                    // is read, but its value is not used.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    switch (playbackState) {
                        // Preparing resets the seek bar and elapsed time to zero and shows the
                        // pause button, so a new track shows 0:00 before any POSITION_CHANGED
                        // arrives.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.sleepTimer != null && activity.timeCurrentView != null) {
                                activity.sleepTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeCurrent("0:00");
                            break;
                        }
                        // updateSeekBar reloads duration and position from the service and posts
                        // progressUpdater while the service is playing.
                        case Playing: {
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.sleepTimer != null && activity.timeCurrentView != null) {
                                activity.sleepTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        // Paused starts the blinking of the elapsed-time indicator; the other
                        // states stop it and force the time view visible, so it is not left hidden
                        // mid-blink.
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            if (activity.sleepTimer != null) {
                                activity.sleepTimer.startBlinking();
                            }
                            break;
                        }
                        case Stopped: {
                            // After onStop the activity drops its seekBar reference, so the bar is
                            // looked up again here before being reset.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) activity.seekBar.setProgress(0);
                            activity.setTimeCurrent("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.sleepTimer != null && activity.timeCurrentView != null) {
                                activity.sleepTimer.stopBlinking();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // The title is cleared on stop unless it already shows the no_track
                            // text, which is kept.
                            if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                               activity.setTrackTitle(""); 
                            }
                            break;
                        }
                    }
                    // Each state change ends with a list redraw, including states not matched by
                    // the switch.
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position serves both as seek bar progress and, formatted by
                        // TimeFormatter, as the elapsed label. It is in the same unit as the
                        // maximum that updateSeekBar takes from getDuration.
                        int position = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        Audio61803 activity = this.activity;
                    }
                }
                else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Audio61803 activity = this.activity;
                    String title = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text falls back to the no_track string. A real text is
                    // replaced by an empty title when the service is stopped and the screen is not
                    // already showing no_track, which matches the Stopped handling above.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null) {
                        PlaybackState playbackState = activity.audioService.getState();
                        if (playbackState == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    activity.setTrackTitle(title);
                }
                else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
                }
                else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
                    // A missing message leaves the title as it is.
                    String message = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
                    if (message != null) activity.setTrackTitle(message);
                }
            }
        }
    }
