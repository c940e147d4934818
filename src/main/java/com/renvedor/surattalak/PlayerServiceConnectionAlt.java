/*
 * Hooks an Audio61803 screen up to the AudioService. This screen refreshes its seek bar and uses
 * sleepTimer and firstResume where the other screens use their own fields, and it tests the
 * non-empty case first. The reconciliation itself is the same. An empty or null service playlist
 * is replaced by the screen's, and a service playlist with the screen's id is adopted by the
 * screen. A different playlist is left alone. On disconnection only the bound flag is cleared.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio61803 audio;

    PlayerServiceConnectionAlt(Audio61803 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service and refreshes the seek bar before the playlists are compared.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.sleepTimer.startBlinking();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                // matches compares ids only. A service playlist rebuilt from the same folder
                // therefore counts as the same one even when its tracks or play order differ from
                // the screen's.
                boolean areSame = audio.playlist.matches(serviceList);
                if (areSame) {
                    audio.playlist = serviceList;
                    audio.audioService.syncPlaylist();
                    audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            }
            // Player state and list position are restored only on the first resume.
            if (audio.firstResume) {
                // Because this runs after the reconciliation, a matching id hands the service's
                // own playlist object to syncServicePlaylist.
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
