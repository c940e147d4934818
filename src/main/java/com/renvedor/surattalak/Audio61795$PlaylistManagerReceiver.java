package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The BroadcastReceiver that tracks playlist loading and expansion in the PlaylistManager.
 */
public class Audio61795$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The enclosing SherlockListActivity class.
     */
    final Audio61795 activity;

    /**
     * Constructor. Records the enclosing class to allow calling of
     * methods in that class.
     * 
     * @param list
     *        The enclosing SherlockListActivity class.
     */
    public Audio61795$PlaylistManagerReceiver(Audio61795 list) {
        this.activity = list;
    }

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's playlist; PLAYLIST_NOT_LOADED
     * starts an expansion, which later arrives as PLAYLIST_EXPANDED.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the intent action.
        String action = intent.getAction();
        if ("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares against the old
            // playlist. It is also true when the service has no playlist yet, and false when none
            // is bound.
            boolean isPlaylistServicePlayingThisPlaylist = activity.audioService != null &&
            		(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Capture important run parameters.
            RepeatMode repeatMode = activity.getRepeatMode();
            // Stored preferences override whatever modes the loaded playlist carries.
            PlayOrder playOrder = activity.getPlaylistMode();
            // Copy the new playlist and ensure the play order and repeat
            // mode flags are up-to-date.
            Playlist loadedPlaylist = Audio61795_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
            	// After the playlist is installed, it is saved again right away.
            	activity.playlist = loadedPlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
                // Bring the playback service's playlist in line with ours.
                activity.syncServicePlaylist(activity.playlist);
                // Refresh the displayed list.
                activity.refreshList(activity.getListView());
                // Update our other important flags.
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Save the playlist.
                activity.savePlaylist();
                if (isPlaylistServicePlayingThisPlaylist) {
                    // Hand our playlist to the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updatePlaybackControls();
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                	PlaybackState playerState = activity.audioService.getState();
                	// A paused player gets the ticker started so the paused state shows.
                	if (playerState == PlaybackState.Paused) {
                        // Start the ticker so the icon gets displayed to
                        // indicate that the player is paused.
                		if (activity.progressTicker != null)
                			activity.progressTicker.startBlinking();
                	}
                }
            }
        } else if ("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist.
            activity.expandPlaylist();
        } else if ("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaylistServicePlayingThisPlaylist = activity.audioService != null &&
            		(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Capture important run parameters.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // Copy the new playlist and ensure the play order and repeat
            // mode flags are up-to-date.
            Playlist expandedPlaylist = Audio61795_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
            	// Same steps as PLAYLIST_LOADED, except that nothing is saved and the ticker is
            	// left alone.
            	activity.playlist = expandedPlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
                // Bring the playback service's playlist in line with ours.
                activity.syncServicePlaylist(activity.playlist);
                // Refresh the displayed list.
                activity.refreshList(activity.getListView());
                // Update our other important flags.
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (isPlaylistServicePlayingThisPlaylist) {
                    // Hand our playlist to the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Hide the progress indicator and change state.
            activity.hideProgressIndicator();
        } else if ("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No action is taken once the playlist is saved.
        } else if ("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Get the extra with the status code.
            String errorStatus = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
            // Handle the extra.
            if (errorStatus != null) {
    			// The status extra must name a PlaylistStatus constant. Only ERROR_EXPANDING hides
    			// the spinner; other errors leave it running.
    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
    			switch (playlistStatus) {
        		case ERROR_EXPANDING:
                    // Hide the progress indicator and change state.
                    activity.hideProgressIndicator();
                    break;
        		default:
        			break;
    			}
            }
        }
    }
}
