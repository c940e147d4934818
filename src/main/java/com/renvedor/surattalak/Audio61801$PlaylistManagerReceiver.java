/*
 * Applies playlist-manager results to the list activity. A loaded or expanded playlist replaces
 * activity.playlist, gets the stored repeat and shuffle modes, and is passed to the service, the
 * list and the indicators. A playlist that could not be loaded triggers expandPlaylist, whose
 * result comes back here as PLAYLIST_EXPANDED, and an expansion error ends the refresh progress.
 * Other actions, such as PLAYLIST_SAVED, change nothing.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receive results from the PlaylistManager broadcasts */
public class Audio61801$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio61801 activity;

	public Audio61801$PlaylistManagerReceiver(Audio61801 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Hand the playlist to the service if it has none or plays the same tracks
    		boolean startPlayback = activity.audioService != null
    				&& (activity.audioService.getPlaylist() == null
    						|| activity.audioService.getPlaylist().matches(activity.playlist));
    		// The modes come from the stored preferences and are reapplied, so the new playlist
    		// follows the user's choice rather than what it was saved or built with.
    		RepeatMode savedRepeatMode = activity.getRepeatMode();
    		PlayOrder savedPlayOrder = activity.getShuffleMode();
    		// The manager hands over its result through static state; when it is null, nothing
    		// else in this branch runs.
    		Playlist newPlaylist = Audio61801_PlaylistManager.getPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(savedRepeatMode);
    			activity.playlist.setPlayOrder(savedPlayOrder);
    			activity.syncServicePlaylist(activity.playlist);
    			activity.refreshList(activity.getListView());
    			activity.updateShuffleIndicator(activity.getShuffleMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			// Save the playlist
    			activity.savePlaylist();
    			// startPlayback was decided against the previous activity.playlist, before the
    			// swap: it is true when the service had no playlist or played the same tracks.
    			if (startPlayback) {
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.syncPlaylist();
    			}
    			// Contact the service and load up player info
    			activity.updateSeekBar();
    			// Update the progress indicator
    			if (activity.audioService != null && activity.isPlayingPlaylist()
    					&& activity.audioService.getState() == PlaybackState.Paused) {
    				// A service paused on this playlist gets the blinking indicator, as a Paused
    				// broadcast would give it.
    				if (activity.progressHelper != null) {
    					activity.progressHelper.startBlinking();
    				}
    			}
    		}
        } else if ("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Build the playlist instead
        	activity.expandPlaylist();
        } else if ("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same steps as a load, minus the save, since expandPlaylist already asks the manager
    		// to save after expanding.
    		boolean startPlayback = activity.audioService != null
    				&& (activity.audioService.getPlaylist() == null
    						|| activity.audioService.getPlaylist().matches(activity.playlist));
    		RepeatMode savedRepeatMode = activity.getRepeatMode();
    		PlayOrder savedPlayOrder = activity.getShuffleMode();
    		Playlist newPlaylist = Audio61801_PlaylistManager.getPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(savedRepeatMode);
    			activity.playlist.setPlayOrder(savedPlayOrder);
    			activity.syncServicePlaylist(activity.playlist);
    			activity.refreshList(activity.getListView());
    			activity.updateShuffleIndicator(activity.getShuffleMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			if (startPlayback) {
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.syncPlaylist();
    			}
    		}
        	// Runs even when no playlist arrived, ending the progress that expandPlaylist showed.
        	activity.hideRefreshProgress();
        } else if ("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
	        	// valueOf throws on a status name that is not a PlaylistStatus constant; only
	        	// ERROR_EXPANDING ends the refresh progress.
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	        	switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
	        	}
        	}
        }
    }
}
