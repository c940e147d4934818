/*
 * Reacts to the playlist manager's broadcasts for the audio activity. It installs each newly
 * loaded or expanded playlist into the activity and, when they match, into the audio service. A
 * load that finds no saved playlist triggers an expansion from the resource arrays. The end of an
 * expansion, or an ERROR_EXPANDING status, hides the refresh spinner. The playlist is read from
 * the static Audio61793_PlaylistManager.getCurrentPlaylist() rather than from the intent, and a
 * null there leaves the activity's list unchanged.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61793$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio61793 activity;
  
  public Audio61793$PlaylistManagerReceiver(Audio61793 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The service only takes the new playlist if it has none or the same one
      boolean updateService;
      // This runs before activity.playlist is replaced, so the service's list is compared with the
      // previous playlist. The service follows the reload only if it had no list or was already on
      // this one.
      if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        updateService = true;
      }
      else {
        updateService = false;
      }
      // The modes come from preferences and are stamped onto the loaded list, so the user's
      // current choices replace whatever the saved list carried.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Audio61793_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        // activity.playlist is already the loaded list here. The service's current index and
        // playback state are carried over where the lists match, and then the service is given the
        // list.
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        // The reloaded list, now carrying the preference modes, is written back through the
        // manager.
        this.activity.savePlaylist();
        // updateService can only be true when audioService was non-null, which guards the calls
        // below.
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
        this.activity.updateSeekBar();
        // A paused service gets the blinking indicator again, the same one the Paused state
        // broadcast would give.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused))
        {
          if (this.activity.loadingIndicator != null) {
            this.activity.loadingIndicator.startBlinking();
          }
        }
      }
    }
    else if ("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // Without a usable saved playlist, the list is rebuilt from the track resources and the
      // refresh spinner is started.
      this.activity.expandPlaylist();
    }
    else if ("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same steps as the loaded case, except there is no savePlaylist call, because
      // expandPlaylist asks the manager to save after expanding. The seek bar and the indicator
      // are also not touched here.
      boolean updateService = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Audio61793_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
      }
      // The spinner is hidden even when no playlist came back, so it cannot keep running.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
      if (status != null) {
        // Only a failed expansion needs handling, to stop the spinner that expandPlaylist started;
        // every other status is ignored.
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING: 
          this.activity.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
