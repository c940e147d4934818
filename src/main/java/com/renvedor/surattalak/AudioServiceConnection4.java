package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, stores the playback service, syncs the seek bar and state, then reconciles the
 * activity's playlist with the service's.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Audio61794 activity;

    AudioServiceConnection4(Audio61794 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updatePlaybackUi();
        // Only the Paused state needs more here: the time label blinks, as the service receiver
        // makes it on a Paused broadcast.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressTimer.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist. Otherwise the
            // service's playlist is adopted when the two match.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            } else {
                boolean playlistChanged = this.activity.playlist.matches(servicePlaylist);
                if (playlistChanged) {
                    // After this, the activity, the service and the adapter below all refer to the
                    // service's playlist instance.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // Playback and list position are restored only on the first load, and only when a
            // playlist exists.
            if (this.activity.initialLoad) {
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
            }
        }
        // The mode indicators are updated even when there is no playlist.
        this.activity.updatePlaylistModeIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatModeIcon(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService still references the disconnected service.
        this.activity.serviceConnected = false;
    }
}
