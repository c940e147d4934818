package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager's load and expand results to the activity. It hands the new playlist to the
 * service, redraws the list and updates the indicators.
 */
public class Audio61791$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio61791 activity;

	public Audio61791$PlaylistManagerReceiver(final Audio61791 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();

		if ("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionString)) {
			// Playlist has been loaded. Sync the service with it.
			boolean gonnaSync = true;

			if (activity.audioService == null)
				gonnaSync = false;
			else if (activity.audioService.getPlaylist() != null)
				gonnaSync = activity.audioService.getPlaylist().matches(activity.playlist);
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
	        // A null playlist from the manager leaves everything unchanged.
	        Playlist playlist = Audio61791_PlaylistManager.getPlaylist();
	        if (playlist != null) {
	        	activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(playMode);

	        	// Sync the background service's playlist to the new playlist.
	        	activity.syncServicePlaylist(activity.playlist);

				// Refresh the list so we'll show these items.
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Saved here only after a load. Expanded playlists are saved by the manager itself
				// through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				
				// Forces the handover even when syncServicePlaylist returned early.
				if (gonnaSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				// Update play/pause buttons.
				activity.updatePlayerControls();
				
				// Blink the time while paused.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressSpinner != null)
						activity.progressSpinner.startBlinking();
				}
	        }
		} else if ("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionString)) {
			// Playlist was not loaded, so expand it.
			activity.expandPlaylist();						
		} else if ("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionString)) {
			// The playlist manager has expanded the playlist. Sync the service with it.
			boolean gonnaSync = true;

			if (activity.audioService == null)
				gonnaSync = false;
			else if (activity.audioService.getPlaylist() != null)
				gonnaSync = activity.audioService.getPlaylist().matches(activity.playlist);
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
	        Playlist playlist = Audio61791_PlaylistManager.getPlaylist();
	        if (playlist != null) {
	        	activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(playMode);

	        	// Sync the background service's playlist to the new playlist.
	        	activity.syncServicePlaylist(activity.playlist);

				// Refresh the list so we'll show these items.
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (gonnaSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
	        }
	        
	        // Get rid of progress icon.
	        activity.hideRefreshProgress();
		} else if ("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionString)) {
			// Nothing to do once saved.
		} else if ("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.ERROR".equals(actionString)) {
			String statusString = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
			
			if (statusString != null) {
				// Only ERROR_EXPANDING needs action, to clear the spinner started by
				// expandPlaylist. valueOf throws on an unknown status name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
