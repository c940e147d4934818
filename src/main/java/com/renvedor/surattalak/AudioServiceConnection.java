/*
 * Binds Audio61793 to the playback service. On connect it stores the service, sets the connected
 * flag, refreshes the seek bar and playback state, and reconciles the activity's playlist with the
 * service's. On first load it then restores playback and list position, and it always finishes by
 * refreshing the menu. On disconnect it only clears the flag.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio61793 activity;

    AudioServiceConnection(Audio61793 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio61793.refreshPlaybackState();
        // When the service reports Paused, resumeFromPause is called before any playlist handling.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio61793.resumeFromPause(this.activity);
        }
        // Playlist reconciliation and restore run only when the activity already holds a playlist.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist. A service playlist
            // that matches the activity's (same id) replaces the activity's; another one is left.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                // setCurrentIndex follows syncPlaylist, so the index is applied after the new list
                // is in place.
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            } else {
                // True here means the playlists match. The service's instance then replaces the
                // activity's, and the adapter is pointed at it, so the list and the service share
                // one object.
                boolean playlistChanged = this.activity.playlist.matches(servicePlaylist);
                if (playlistChanged) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                    Audio61793.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio61793.getCurrentIndex();
            // Restore runs only on first load and after reconciliation, so the restored position
            // refers to the settled playlist.
            if (this.activity.firstLoad) {
                Audio61793.restorePlayback(this.activity);
                Audio61793.restorePlaylistPosition(this.activity);
            }
        }
        // The menu is refreshed on every connect, even when there was no playlist to reconcile.
        Audio61793.updateMenuState(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared and audioService keeps its old reference, so code needing a
        // live service should test serviceConnected rather than checking for null.
        this.activity.serviceConnected = false;
    }
}
