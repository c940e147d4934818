/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is read from the
 * manager's static current playlist and given the activity's stored repeat and play-order
 * settings. It is then passed to the service, bound to the list view and shown in the mode icons.
 * A failed load starts an expansion instead, and a finished expansion or an expansion error hides
 * the refresh progress. Whether to re-point the service is decided before the activity's playlist
 * field is replaced, because the check compares the service's list with the old one.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A broadcast receiver that responds to playlist loaded, not-loaded, expanded and error messages. */
public class Audio61794$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio61794 activity;

	public Audio61794$PlaylistManagerReceiver(Audio61794 activityInstance) {
		super();
		this.activity = activityInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Audio61794 activity = this.activity;
			// Whether the service should be switched to the new playlist.
			boolean replacePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			// replacePlaylist was computed from the old activity.playlist. It is true when the
			// service has no list or one matching the old list, so a service playing some other
			// list is left alone.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// The manager hands the list over through a static field, not through the intent; a
			// null result leaves the activity unchanged.
			Playlist loadedPlaylist = Audio61794_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				// The settings stored in SharedPreferences override whatever modes the loaded list
				// carried.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				// syncServicePlaylist copies the service's current track index and playback state
				// into the new list before the list view and service use it.
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());		
				activity.updatePlaylistModeIcon(activity.getPlaylistMode());
				activity.updateRepeatModeIcon(activity.getRepeatMode());
				// Only the load path saves here; the expand path asks the manager to save through
				// the SAVE_AFTER_EXPANDING extra set in expandPlaylist.
				activity.savePlaylist();
				if (replacePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				// Update controls.
				activity.updatePlaybackUi();
				if (activity.audioService != null) {
					// Stop the progress timer for paused playback.
					if (activity.isPlayingPlaylist()) {
						// A paused service restarts the blinking time display, which
						// updatePlaybackUi does not do.
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.startBlinking();
							}
						}
					}
				}
			}
		} else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			Audio61794 activity = this.activity;
			// No usable saved list exists, so the list is rebuilt from the track resource arrays
			// through expandPlaylist.
			activity.expandPlaylist();
		} else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Audio61794 activity = this.activity;
			// Whether the service should be switched to the new playlist.
			boolean replacePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio61794_PlaylistManager.getCurrentPlaylist();
			// The progress indicator below is hidden even when the manager returned no playlist.
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.updatePlaylistModeIcon(activity.getPlaylistMode());
				activity.updateRepeatModeIcon(activity.getRepeatMode());
				if (replacePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Dismiss progress icon.
			activity.hideExpandingProgress();
		} else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a name PlaylistStatus lacks; only ERROR_EXPANDING changes the
				// UI, and other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						// Dismiss progress icon.
						activity.hideExpandingProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
