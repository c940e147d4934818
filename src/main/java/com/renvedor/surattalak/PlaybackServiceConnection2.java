package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

    final Audio61800 audio;

    PlaybackServiceConnection2(Audio61800 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service and refreshes the seek bar and view before the playlists are
     * compared.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio61800.refreshPlaybackView();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio61800.showPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // If the service's playlist is non-empty and the same as ours, the service's instance
            // is adopted. A different one is left alone. An empty or missing one is replaced with
            // ours.
            if (serviceList != null && serviceList.size() != 0) {
                boolean areSame = audio.playlist.matches(serviceList);
                if (areSame) {
                    audio.playlist = serviceList;
                    audio.audioService.syncPlaylist();
                    audio.audioService.setCurrentIndex(Audio61800.getCurrentIndex());
                    int itemToPlay = Audio61800.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(Audio61800.getCurrentIndex());
            }
            int itemPosition = Audio61800.getCurrentIndex();
            // Player state and list position are restored only on the first restore.
            if (audio.firstRestore) {
                Audio61800.restorePlayerState(audio);
                Audio61800.restoreListPosition(audio);
            }
        }
        Audio61800.refreshIndicators(audio);
    }

    /**
     * Only clears the bound flag; audioService keeps its last value.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
