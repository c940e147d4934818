/*
 * Binds an Audio61797 activity to its AudioService. On connect it stores the service, refreshes
 * the seek bar, shows the paused state when needed, reconciles the activity's playlist with the
 * service's and updates the buttons. On disconnect it only clears the bound flag.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
        implements ServiceConnection
{
    final Audio61797 audio;

    AudioServiceConnection2(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioService; any other binder fails here
        // with a ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio61797.stopProgressUpdates(audio);
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio61797.showPausedState(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the activity's list and saved
            // index; if the lists differ and the service's list is non-empty, neither branch runs
            // and the service keeps its own.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(Audio61797.getSavedPosition());
            } else
            if(audio.playlist.matches(playlist))
            {
                // When the lists match, the activity adopts the service's instance, and the list
                // adapter is pointed at that same object.
                audio.playlist = playlist;
                audio.audioService.syncPlaylist();
                audio.audioService.setCurrentIndex(Audio61797.getSavedPosition());
                Audio61797.getSavedPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio61797.getSavedPosition();
            // This step runs only when the activity has a playlist, so a null audio.playlist skips
            // the initial load.
            if(audio.needsInitialLoad)
            {
                Audio61797.loadInitialPlaylist(audio);
                Audio61797.restoreListPosition(audio);
            }
        }
        Audio61797.updateButtons(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }
}
