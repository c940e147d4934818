/*
 * Mirrors audio service broadcasts into the Audio61799 screen: the play and pause buttons, the
 * seek bar, the elapsed time label, the track title and the list rows. Every broadcast is dropped
 * unless the service's playlist matches the activity's own playlist, so playback of another
 * screen's playlist leaves this one untouched. The receiver reads and writes the activity's
 * package-private fields directly. Audio61799 registers it in onStart and unregisters it in
 * onStop, so it only runs while the activity is started.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio61799$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity whose views and fields each broadcast updates; fixed at construction.
    */
   final Audio61799 audio;

   public Audio61799$AudioServiceReceiver( Audio61799 audio )
   {
      super();
      this.audio = audio;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      // see if we're now playing this playlist
      if ( audio.isPlayingPlaylist() )
      {
         // The STATE extra must hold the exact name of a PlaybackState constant, because valueOf
         // throws for a null or unknown name. States without a case leave the controls as they
         // are, but the list is still redrawn below.
         if ( "com.renvedor.surattalak.broadcast.STATE_CHANGED".equals( action ) )
         {
            String state = intent.getStringExtra( "com.renvedor.surattalak.extra.STATE" );

            intent.getIntExtra( "com.renvedor.surattalak.extra.PLAYER_TYPE", 0 );

            switch ( PlaybackState.valueOf( state ) )
            {
               case Stopped:
               {
                  // Stopped: the seek bar and the time label go back to 0 and "0:00", and the play
                  // button replaces the pause button.
                  audio.resetSeekBar();
                  audio.updatePlayPause( false );

                  // Paused starts the time label blinking, so a stop has to end the blinking and
                  // force the label visible again.
                  if ( ( audio.progressUpdater != null ) && ( audio.timeCurrentView != null ) )
                  {
                     audio.progressUpdater.stopBlinking();
                     audio.timeCurrentView.setVisibility( View.VISIBLE );
                  }

                  // The title is cleared unless it already shows the no-track text, so that
                  // message survives a stop.
                  if ( ( audio.statusText != null )
                        && ( !audio.statusText.equals( audio.getString( R.string.no_track ) ) ) )
                  {
                     audio.setTrackTitle( "" );
                  }

                  break;
               }

               case Playing:
               {
                  // updateSeekBar reads duration and position from the service and schedules the
                  // next one-second progress update while playing.
                  audio.updateSeekBar();
                  audio.updatePlayPause( true );

                  if ( ( audio.progressUpdater != null ) && ( audio.timeCurrentView != null ) )
                  {
                     audio.progressUpdater.stopBlinking();
                     audio.timeCurrentView.setVisibility( View.VISIBLE );
                  }

                  break;
               }

               case Paused:
               {
                  // updatePlayPause(false) shows the play button, and the elapsed time blinks for
                  // as long as playback stays paused.
                  audio.updatePlayPause( false );

                  if ( audio.progressUpdater != null )
                  {
                     audio.progressUpdater.startBlinking();
                  }

                  break;
               }

               case Preparing:
               {
                  // Preparing: the title comes from the service's now-playing text, and the pause
                  // button shows at once. The seek bar and time label start from zero until the
                  // track's duration is known.
                  if ( audio.audioService != null )
                  {
                     audio.setTrackTitle( audio.audioService.getNowPlayingText() );
                  }

                  audio.updatePlayPause( true );

                  if ( ( audio.progressUpdater != null ) && ( audio.timeCurrentView != null ) )
                  {
                     audio.progressUpdater.stopBlinking();
                     audio.timeCurrentView.setVisibility( View.VISIBLE );
                  }

                  if ( audio.seekBar != null )
                  {
                     audio.seekBar.setProgress( 0 );
                  }

                  Audio61799.setCurrentTime( audio, "0:00" );

                  break;
               }
            }

            // redraw the list
            BaseAdapter baseAdapter = (BaseAdapter)audio.getListAdapter();

            // Redrawing the rows lets each row's state indicator follow the new playback state.
            if ( baseAdapter != null )
            {
               baseAdapter.notifyDataSetChanged();
            }
         }
         else if ( "com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals( action ) )
         {
            // The position is in the same unit as the seek bar maximum, which updateSeekBar sets
            // from the service's duration, so it can be passed to setProgress unchanged.
            if ( audio.seekBar != null )
            {
               int position = intent.getIntExtra(
                     "com.renvedor.surattalak.extra.SEEK_POSITION", 0 );

               // display elapsed time in the seek bar
               audio.seekBar.setProgress( position );
               Audio61799.setCurrentTime( audio, Audio61799.formatTime( position ) );
            }
         }
         else if ( "com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
         {
            // Null or empty text becomes the no-track string. Non-empty text is blanked while the
            // service is stopped, unless the title already shows no-track. For example, "Song A"
            // that arrives after a stop shows "", and an empty text shows the no-track string.
            String text = intent.getStringExtra( "com.renvedor.surattalak.extra.NOW_PLAYING_TEXT" );

            if ( ( text == null ) || ( text.length() == 0 ) )
            {
               text = audio.getString( R.string.no_track );
            }
            else if ( ( audio.audioService != null ) &&
                  ( audio.audioService.getState() == PlaybackState.Stopped ) &&
                  ( audio.statusText != null ) &&
                  ( !audio.statusText.equals( audio.getString( R.string.no_track ) ) ) )
            {
               // ignore the text while the service is stopped
               text = "";
            }

            audio.setTrackTitle( text );
         }
         else if ( "com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals( action ) )
         {
         }
         else if ( "com.renvedor.surattalak.broadcast.ERROR".equals( action ) )
         {
            // A null message leaves the current title unchanged.
            String message = intent.getStringExtra( "com.renvedor.surattalak.extra.ERROR_MESSAGE" );

            if ( message != null )
            {
               audio.setTrackTitle( message );
            }
         }
      }
   }
}
