/*
 * Hooks an Audio61798 screen up to the AudioService, in the same steps as for the other screens.
 * The service is stored and the screen marked bound. An empty service takes the screen's playlist,
 * while a service whose playlist has the same id as the screen's gives its own object back to the
 * screen. Playlists with different ids are left untouched. On disconnection only the bound flag is
 * cleared.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
        implements ServiceConnection
{
    final Audio61798 audio;

    PlayerServiceConnection(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackUi();
        // A paused service gets what a Paused broadcast gives: the progress timer blinks.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressTimer.startBlinking();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty service takes this activity's playlist and its default flag.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if(audio.playlist.matches(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // initialLoad is checked only after the reconciliation. So when the ids matched,
            // syncServicePlaylist and the adapter update receive the service's playlist object,
            // not the one the screen held before binding.
            if(audio.initialLoad)
            {
                audio.syncServicePlaylist(audio.playlist);
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }
}
