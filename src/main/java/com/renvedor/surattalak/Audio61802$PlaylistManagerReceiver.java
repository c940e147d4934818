/*
 * Acts on results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's playlist, is shown in the list, and is handed to the audio service when that service
 * has no playlist or plays one matching the old list. The stored repeat and shuffle choices are
 * read before the swap and applied to the incoming playlist, so the saved or rebuilt list cannot
 * override them. A failed load starts an expansion, and the EXPANDED or ERROR_EXPANDING result
 * that follows hides the refresh spinner.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the PlaylistManager.
 */
public class Audio61802$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, list and service this receiver updates.
	 */
	final Audio61802 activity;
	
	public Audio61802$PlaylistManagerReceiver(Audio61802 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided against the old playlist, before it is replaced: true only when the service
			// is bound and has no playlist or plays one matching the old list.
			boolean shouldPlay = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored repeat and shuffle choices are captured here and then set on the incoming
			// playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder shuffleMode = activity.getShuffleMode();
			
	        // The manager hands the playlist over through a static field; a null result leaves the
	        // old playlist and the UI unchanged.
	        Playlist playlist = Audio61802_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
			    activity.playlist.setRepeatMode(repeatMode);
			    activity.playlist.setPlayOrder(shuffleMode);

				// applyPlaylist may already give the list to the service; the shouldPlay step
				// below repeats that based on the match decided before the swap.
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

			    // A loaded playlist is saved back through the manager; in the expanded branch the
			    // manager was asked to save after expanding.
			    activity.savePlaylist();
			   	if (shouldPlay) {
			   		activity.audioService.setPlaylist(activity.playlist);
			   		activity.audioService.syncPlaylist();
			   	}
			   	activity.refreshSeekBar();
			   	// After a reload while the service is paused the time view is set blinking again,
			   	// since refreshSeekBar only handles the bar, times and buttons.
			   	if (activity.audioService != null && activity.isPlayingHostPlaylist()) {
			   		if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.startBlinking();
						}
				   	}
				}
			}
		} else if ("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so it is rebuilt from the resource arrays; the
			// outcome comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldPlay = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder shuffleMode = activity.getShuffleMode();
			
	        Playlist playlist = Audio61802_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
			    activity.playlist.setRepeatMode(repeatMode);
			    activity.playlist.setPlayOrder(shuffleMode);
					
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

			   	if (shouldPlay) {
			   		activity.audioService.setPlaylist(activity.playlist);
			   		activity.audioService.syncPlaylist();
			   	}
			}
			// The spinner is hidden even when getPlaylist returned null, so it does not outlive
			// the expansion.
			activity.hideRefreshProgress();
		} else if ("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws if the status extra is not a PlaylistStatus name; of the
				// statuses, only ERROR_EXPANDING changes the UI.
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
