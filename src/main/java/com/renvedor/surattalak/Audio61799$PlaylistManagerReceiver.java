/*
 * Reacts to Audio61799_PlaylistManager broadcasts so the activity follows the saved-playlist load
 * and expand cycle. A failed load (NOT_LOADED) triggers an expansion, whose result arrives later
 * as EXPANDED. LOADED and EXPANDED both take the manager's static current playlist, reapply the
 * saved repeat and shuffle modes, merge it into the service, and refresh the list and indicators.
 * EXPANDED and an ERROR_EXPANDING error both remove the refresh spinner.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61799$PlaylistManagerReceiver extends BroadcastReceiver
{
   /**
    * Activity whose playlist, service and views are updated; fixed at construction.
    */
   final Audio61799 audio;

   public Audio61799$PlaylistManagerReceiver( Audio61799 audio )
   {
      super();
      this.audio = audio;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      // Load succeeded: the JSON playlist replaces the activity's playlist and is saved back
      // through savePlaylist.
      if ( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
      {
         // remember if we were playing before merge for autoplay
         boolean startPlaying = false;

         // This must be decided before audio.playlist is replaced below. For example, no service
         // gives false, a service with no playlist gives true, and a service playing another
         // screen's playlist gives false.
         if ( audio.audioService != null )
         {
            if ( ( audio.audioService.getPlaylist() == null ) ||
                  audio.audioService.getPlaylist().matches( audio.playlist ) )
            {
               startPlaying = true;
            }
         }

         // The modes come from preferences first, so the loaded playlist follows the user's
         // current settings rather than the ones stored with it.
         RepeatMode repeatMode = audio.getRepeatMode();
         PlayOrder shuffleMode = audio.getShuffleMode();

         // update the playlist
         Playlist loadedPlaylist = Audio61799_PlaylistManager.getCurrentPlaylist();

         // With no current playlist in the manager, nothing changes and the list is not refreshed.
         if ( loadedPlaylist != null )
         {
            audio.playlist = loadedPlaylist;
            audio.playlist.setRepeatMode( repeatMode );
            audio.playlist.setPlayOrder( shuffleMode );
            // mergePlaylist carries the service's now-playing index and state into the new
            // playlist before the list is redrawn.
            audio.mergePlaylist( audio.playlist );
            audio.refreshList( audio.getListView() );
            audio.updateShuffleIndicator( audio.getShuffleMode() );
            audio.updateRepeatIndicator( audio.getRepeatMode() );
            audio.savePlaylist();

            // startPlaying is true only when audioService was non-null above, so these calls have
            // a service.
            if ( startPlaying )
            {
               audio.audioService.setPlaylist( audio.playlist );
               audio.audioService.syncPlaylist();
            }

            audio.updateSeekBar();

            // if we're paused, force the system to update the thumb position
            if ( ( audio.audioService != null ) && ( audio.isPlayingPlaylist() ) )
            {
               // A paused track's elapsed time blinks again after the reload, matching what the
               // Paused broadcast does.
               if ( audio.audioService.getState() == PlaybackState.Paused )
               {
                  if ( audio.progressUpdater != null )
                  {
                     audio.progressUpdater.startBlinking();
                  }
               }
            }
         }
      }
      else if ( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
      {
        // No usable saved playlist: expandPlaylist rebuilds it from resource arrays, and its
        // result comes back as PLAYLIST_EXPANDED.
        audio.expandPlaylist();
      }
      else if ( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
      {
         // remember if we were playing before merge for autoplay
         boolean startPlaying = false;

         // Same steps as LOADED, but without savePlaylist, because expandPlaylist asks the manager
         // to save after expanding.
         if ( audio.audioService != null )
         {
            if ( ( audio.audioService.getPlaylist() == null ) ||
                  audio.audioService.getPlaylist().matches( audio.playlist ) )
            {
               startPlaying = true;
            }
         }

         RepeatMode repeatMode = audio.getRepeatMode();
         PlayOrder shuffleMode = audio.getShuffleMode();

         // update the playlist
         Playlist loadedPlaylist = Audio61799_PlaylistManager.getCurrentPlaylist();

         if ( loadedPlaylist != null )
         {
            audio.playlist = loadedPlaylist;
            audio.playlist.setRepeatMode( repeatMode );
            audio.playlist.setPlayOrder( shuffleMode );
            audio.mergePlaylist( audio.playlist );
            audio.refreshList( audio.getListView() );
            audio.updateShuffleIndicator( audio.getShuffleMode() );
            audio.updateRepeatIndicator( audio.getRepeatMode() );

            if ( startPlaying )
            {
               audio.audioService.setPlaylist( audio.playlist );
               audio.audioService.syncPlaylist();
            }
         }

         // The spinner is hidden even when the manager held no playlist, so the refresh item does
         // not stay stuck in progress.
         Audio61799.hideRefreshing( audio );
      }
      else if ( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
      {
      }
      else if ( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.ERROR".equals( action ) )
      {
         // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
         String status = intent.getStringExtra( "com.renvedor.surattalak.PlaylistManager.extra.STATUS" );

         if ( status != null )
         {
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );

            switch ( playlistStatus )
            {
               // Only expansion errors end the refresh spinner; the other statuses are ignored
               // here.
               case ERROR_EXPANDING:
               {
                  Audio61799.hideRefreshing( audio );
                  break;
               }
               default:
               {
                  break;
               }
            }
         }
      }
   }
}
