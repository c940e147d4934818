/*
 * Binds Audio61792 to the AudioService and reconciles the two playlists once connected. On connect
 * it stores the service, sets bound, refreshes the seek bar and calls resumeIfPaused for a paused
 * service. It then either hands the activity's playlist to an empty service or adopts the
 * service's playlist when the two match. It always ends with finishConnect. Disconnect only clears
 * bound.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionAlt implements ServiceConnection {
    final Audio61792 activity;

    PlaybackConnectionAlt(Audio61792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.service = (AudioService)((ServiceBinder)binder).getService();
        activity.bound = true;
        activity.updateSeekBar();
        Audio61792.handlesSeekWithoutBar();
        if (activity.service.getState() == PlaybackState.Paused)
            Audio61792.resumeIfPaused(activity);
        if (activity.playlist != null && activity.service != null) {
            Playlist servicePlaylist = activity.service.getPlaylist();
            // A null or empty service playlist receives the activity's playlist together with its
            // current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.service.setPlaylist(activity.playlist);
                activity.service.syncPlaylist();
                activity.service.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else
            if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.service.syncPlaylist();
                activity.service.setCurrentIndex(activity.playlist.getCurrentIndex());
                Audio61792.getListPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio61792.getListPosition();
            // Saved list and playback state are restored only while firstResume is set.
            if (activity.firstResume) {
                Audio61792.restoreListState(activity);
                Audio61792.restorePlaybackState(activity);
            }
        }
        Audio61792.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.bound = false;
    }
}
