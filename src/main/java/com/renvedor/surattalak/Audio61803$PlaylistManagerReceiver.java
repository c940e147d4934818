/*
 * Applies Audio61803_PlaylistManager results to an Audio61803 activity. A loaded or expanded
 * playlist is taken from the manager's static slot, given the persisted repeat mode and play
 * order, pushed to the service, shown in the list and reflected in the indicators. A failed load
 * triggers an expansion. The end of an expansion, or an ERROR_EXPANDING status, hides the refresh
 * spinner, and PLAYLIST_SAVED needs no action. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61803$PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio61803 activity;

        public Audio61803$PlaylistManagerReceiver(Audio61803 activity) {
            this.activity = activity;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced. The service gets the new list
                // afterwards only if it had no playlist or was playing the list this screen
                // showed, so playback of some other list is not taken over.
                boolean playCurrent = (activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist)));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                // The playlist comes through the manager's static slot, not the intent; an empty
                // slot leaves the screen's current list unchanged.
                Playlist playlist = Audio61803_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Only the load path saves again here; an expansion asks the manager to save
                    // through SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    if (playCurrent) {
                        activity.audioService
                            .setPlaylist(activity.playlist);
                        activity.audioService
                            .syncPlaylist();
                    }
                    activity.updateSeekBar();
                    if (activity.audioService != null) {
                        // Restarts the blinking indicator when the reloaded screen finds its
                        // playlist paused in the service.
                        if (activity.isPlayingCurrentPlaylist()
                                && activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.sleepTimer != null) {
                                activity.sleepTimer.startBlinking();
                            }
                        }
                    }
                }
            }
            else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// Nothing usable was loaded, so the list is rebuilt from the resource arrays by an
            	// expansion. Its spinner is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING
            	// status arrives.
            	activity.expandPlaylist();
            }
            else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playCurrent = (activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist)));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist playlist = Audio61803_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (playCurrent) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                }
               // Runs even when the slot is empty, so the spinner does not stay up after an
               // expansion broadcast.
               activity.hideExpandingProgress();
            }
            else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // valueOf throws IllegalArgumentException for a status text that is not a
                    // PlaylistStatus name. Statuses other than ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideExpandingProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
