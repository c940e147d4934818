package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from Audio61796_PlaylistManager. A loaded or expanded list replaces the
 * activity's playlist, takes the saved modes, and is handed to the service.
 */
public class Audio61796$PlaylistManagerReceiver extends BroadcastReceiver {
    	
	// Activity
    final Audio61796 activity;
		
	// Constructor
	public Audio61796$PlaylistManagerReceiver(Audio61796 activity) {
		// Store activity
			this.activity = activity;
		 }
  		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get action
		String action = intent.getAction();
		// Check action
		if ("com.renvedor.surattalak.Audio61796.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Playing?
			boolean playing = false;
			// Checked before activity.playlist is replaced, so it compares against the old list. A
			// service with no playlist counts as playing.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				playing = true;
			}
			// Get modes
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			// Get playlist from manager
			Playlist loadedPlaylist = Audio61796_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// The modes from preferences override those stored with the loaded list.
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				// Sync with audio service playlist
				activity.syncServicePlaylist(activity.playlist);
				// Set adapter
				activity.updateListAdapter(activity.getListView());
				// Update indicators
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Save playlist
				activity.savePlaylist();
				// Set up audio service, even if not playing
				if (playing) {
					// Resets the service's playlist after the sync, even when the service is idle.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
	            // Refresh player
	            activity.refreshPlaybackUi();
	            // Drop timer if paused
	            if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
	            	// The timer is stopped when the service is paused on this playlist.
	            	if (activity.audioService.getState() == PlaybackState.Paused) {
						// Stop
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
		                }	
	            	}
           		}
			}
        } else if ("com.renvedor.surattalak.Audio61796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist could be loaded, so it is built again by expansion.
        	activity.expandPlaylist();
        } else if ("com.renvedor.surattalak.Audio61796.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// Playing?
        	boolean playing = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				playing = true;
			}
        	// Get modes
        	RepeatMode repeatMode = activity.getRepeatMode();
        	PlayOrder playMode = activity.getPlaylistMode();
        	// Get expanded playlist from manager
       		Playlist loadedPlaylist = Audio61796_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				// Sync with audio service playlist
				activity.syncServicePlaylist(activity.playlist);
				// Set adapter
				activity.updateListAdapter(activity.getListView());
				// Update indicators
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				// No save here; the expansion request already asks the manager to save.
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Set up audio service, even if not playing
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Hide progress
			activity.hideProgress();
        } else if ("com.renvedor.surattalak.Audio61796.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.renvedor.surattalak.Audio61796.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// Get status
        	String statusStr = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
        	// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING hides the
        	// spinner.
        	if (statusStr != null) {
        		PlaylistStatus status = Enum.valueOf(PlaylistStatus.class, statusStr);
        		switch (status) {
        		case ERROR_EXPANDING: {
                   	// Hide progress
                   	activity.hideProgress();
        			break;
        		}
        		default: {
        			break;
        		}
        		}
        	}
        }
	}
}
