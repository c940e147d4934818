package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to this activity and, once the binder arrives, reconciles the
 * service's playlist with the activity's own.
 */
final class AudioConnection implements ServiceConnection {
    final Audio61795 activity;

    AudioConnection(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder is cast to ServiceBinder, so binding this connection to another kind of
        // service throws ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackControls();
        // A paused service starts the blinking elapsed time, as a Paused broadcast does.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTicker.startBlinking();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
            } else
            if (activity.playlist.matches(servicePlaylist)) {
                // When both describe the same list, the activity and adapter adopt the service's
                // instance so all three share one object.
                activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // Saved list and playback state are restored only while pendingListSync is set, and
            // only after the playlist handover above.
            if (activity.pendingListSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
