/*
 * Binds Audio61791 to the AudioService and reconciles the two playlists once connected. On connect
 * it stores the service, sets bound, refreshes the controls and player state, and calls
 * resumeIfPaused for a paused service. It then either hands the activity's playlist to an empty
 * service or adopts the service's playlist when the two match. It always ends with finishConnect.
 * Disconnect only clears bound.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio61791 activity;

    PlaybackConnection(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.bound = true;
        activity.updatePlayerControls();
        Audio61791.syncPlayerState();
        if (activity.audioService.getState() == PlaybackState.Paused)
            Audio61791.resumeIfPaused(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist receives the activity's playlist together with its
            // current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else
            if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                Audio61791.getListPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio61791.getListPosition();
            // Saved list and playback state are restored only while pendingSync is set.
            if (activity.pendingSync) {
                Audio61791.restoreListState(activity);
                Audio61791.restorePlaybackState(activity);
            }
        }
        Audio61791.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.bound = false;
    }
}
