/*
 * Lists a bundled audio playlist with play controls, a seek bar, shuffle and repeat toggles, and
 * per-track context actions such as setting a ringtone, sharing, showing track info and caching.
 * While started, it binds to AudioService and listens for service, ringtone and playlist manager
 * broadcasts, and it drops all of them in onStop. The playlist is either built at once from
 * resource arrays, or, when expandable, loaded from a JSON file through Audio61799_PlaylistManager
 * and expanded on failure; the manager's static current playlist carries it between the two sides.
 * Shuffle and repeat modes live in shared preferences and are applied to both this playlist and
 * the service's. List scroll position and playback state go to the activity preferences on pause.
 */
package com.renvedor.surattalak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio61799 extends SherlockListActivity implements View.OnClickListener
{

   private static boolean autoPlayEnabled = true;
   /**
    * Shared by every instance; onCreate asks it whether the action bar shows the up affordance.
    */
   private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

   /**
    * Track info fetch in flight, kept so onDestroy can cancel it and clearTrackInfo can drop it.
    */
   AsyncLoader runningTask;
   /**
    * Item whose track info is being fetched. It is saved under "GettingTrackInfo" so a recreated
    * activity still knows a fetch was pending.
    */
   AudioItem pendingItem;
   /**
    * This screen's playlist, which can be a different object from the service's. isPlayingPlaylist
    * decides with matches whether they are the same.
    */
   Playlist playlist;
   PlaylistLoadTask pendingTask;
   /**
    * Null when no service is available. Callers test it directly or through isPlayingPlaylist,
    * which includes the null test.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   private Audio61799$PlaylistManagerReceiver playlistManagerReceiver;
   private Audio61799$AudioServiceReceiver audioServiceReceiver;
   private Audio61799$SetRingtoneReceiver setRingtoneReceiver;
   /**
    * -1 means not yet resolved; onCreate fills it from the theme.
    */
   int playerType = -1;
   private PlayerMode streamMode = PlayerMode.STREAM; // default to stream mode
   /**
    * One Toast reused by showToast, so a new message replaces the text of the earlier one instead
    * of queueing another toast.
    */
   private Toast toast = null;
   /**
    * serviceBinding is set before bindService is called, so onStart does not bind a second time
    * while a bind is still pending. onStop unbinds and clears both flags when either one is set.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   /**
    * True only for a launch without saved state. refreshList uses it once to start playback and
    * then clears it.
    */
   boolean firstRestore;
   private boolean retainingConfig;
   /**
    * Created with the activity on its thread, so runnables posted from the track info code run
    * there.
    */
   private final Handler handler = new Handler();
   TextView timeCurrentView;
   private TextView timeTotalView;
   private TextView trackTitleView;
   SeekBar seekBar;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * List state restored in onRestoreInstanceState, then applied and cleared in onResume.
    */
   private Parcelable listState;
   /**
    * Text last passed to setTrackTitle, even when no view showed it. The receiver compares it with
    * the no-track string, and it is saved as "StatusText".
    */
   String statusText;
   private View trackInfoView;
   private MenuItem refreshMenuItem;
   /**
    * showingTrackInfo is true while the track info dialog is up; it is saved across recreation and
    * checked before the dialog is filled.
    */
   boolean showingTrackInfo, sleepPending;
   /**
    * playlistExpandable means the playlist goes through the manager. needRefreshAction keeps the
    * refresh menu item. progressPending records a spinner request made before that item existed.
    */
   private boolean playlistExpandable, needRefreshAction, progressPending;
   /**
    * Added to adapter positions to get playlist indices. Nothing shown assigns it, so it stays 0,
    * and adapter row 3 is playlist index 3.
    */
   private int listOffset;
   /**
    * These flags gate the context menu entries and their handlers; all start true and the code
    * shown never changes them.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   boolean pendingRefresh = false;
   /**
    * The trackInfo fields fill the track info dialog in onPrepareDialog. All except trackInfoPath
    * survive recreation through the instance state.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   String trackInfoPath;
   private int rotation = -1;
   /**
    * Cancelled and cleared in onStop.
    */
   private CacheRefreshTask5 loadTask;

   /**
    * The same connection object is passed to bindService in onStart and playTrack and to
    * unbindService in onStop.
    */
   private ServiceConnection serviceConnection = new PlaybackServiceConnection( this );
   private ServiceConnection audioCacheConnection = new CacheServiceConnection8(
         this );
   /**
    * Blinks the elapsed time label while playback is paused.
    */
   ProgressSpinner progressUpdater = new ProgressSpinner(
         new BlinkRunnable3( this ) );
   /**
    * Posted one second ahead by updateSeekBar while the service is playing.
    */
   Runnable progressRunnable = new ProgressUpdateRunnable5( this );

   /**
    * Builds "Title (Album, Artist, Year)", leaving out empty parts and their commas, and passes
    * the result through the listening_to format string. For example, title "Song", empty album,
    * artist "Ann" and year "1999" give "Song (Ann, 1999)". A live stream with a title gets its uri
    * appended. With no title, the uri alone is used, or "" when the uri is empty too. A null item
    * formats "".
    */
   private String describeTrack( AudioItem item )
   {
      String description;

      if ( item != null )
      {
         description = item.getTitle();

         if ( ( description != null ) && ( description.length() > 0 ) )
         {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();

            boolean hasAlbum = ( album != null ) && ( album.length() > 0 );
            boolean hasArtist = ( artist != null ) && ( artist.length() > 0 );
            boolean hasYear = ( year != null ) && ( year.length() > 0 );

            if ( hasAlbum || hasArtist || hasYear )
            {
               description += " (";

               if ( hasAlbum )
               {
                  description += album;

                  if ( hasArtist )
                  {
                     description += ", " + artist;
                  }

                  if ( hasYear )
                  {
                     description += ", " + year;
                  }
               }
               else if ( hasArtist )
               {
                  description += artist;

                  if ( hasYear )
                  {
                     description += ", " + year;
                  }
               }
               else if ( hasYear )
               {
                  description += year;
               }

               description += ")";
            }

            // Reached only when the item has a title, so a live stream without one is described by
            // its uri alone below.
            if ( item.getTrackType().isLiveStream() )
            {
               if ( description.length() > 0 )
               {
                  description += " ";
               }

               description += item.getUri();
            }
         }
         else
         {
            String title = item.getUri();

            if ( ( title != null ) && ( title.length() > 0 ) )
            {
               description = item.getUri();
            }
            else
            {
               description = "";
            }
         }
      }
      else
      {
         description = "";
      }

      return getString( R.string.listening_to, description );
   }

   /**
    * Hands the item at a playlist index to SetRingtoneService as a ringtone, notification or alarm
    * sound; the result comes back by broadcast. Each refusal shows a toast instead: storage not
    * mounted, no playlist, an invalid index, a live stream, or a ringtone request while
    * isPhoneIdle is false.
    */
   private void setAsSound( int position, int type )
   {
      String state = Environment.getExternalStorageState();

      // check to see if external storage is mounted
      if ( Environment.MEDIA_MOUNTED.equals( state ) )
      {
         if ( playlist != null )
         {
            AudioItem selectedItem = null;

            // sanity check the position
            if ( playlist.isValidIndex( position ) )
            {
               // get selected item
               selectedItem = playlist.getItem( position );
            }

            if ( selectedItem != null )
            {
               // verify selected item is not a live stream
               if ( selectedItem.getTrackType().isLiveStream() )
               {
                  // display an error message to the user
                  Toast.makeText( this, getString( R.string.unable_to_set_live_stream, soundTypeName( type ) ),
                        Toast.LENGTH_LONG ).show();
               }
               else if ( ( !isPhoneIdle() ) && ( type == RingtoneManager.TYPE_RINGTONE ) )
               {
                  Toast.makeText( this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG ).show();
               }
               else
               {
                  Intent intent = new Intent( this,
                        SetRingtoneService.class );

                  // These extra keys are the only link to SetRingtoneService and must match the
                  // keys it reads. The outcome is broadcast back to Audio61799$SetRingtoneReceiver.
                  intent.putExtra( "com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", selectedItem );
                  intent.putExtra( "com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
                  intent.putExtra( "com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", type );

                  startService( intent );
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else
         {
            Toast.makeText( this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG ).show();
         }
      }
      else
      {
         Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, soundTypeName( type ) ),
               Toast.LENGTH_LONG ).show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
    * the maximum age extra. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
    * broadcast. Audio61799$PlaylistManagerReceiver answers PLAYLIST_NOT_LOADED by expanding the playlist.
    */
   private void startPlaylistLoad( long maxAgeMillis )
   {
      Intent intent = new Intent( "com.renvedor.surattalak.Audio61799.PlaylistManager.action.LOAD", null, this,
            Audio61799_PlaylistManager.class );

      intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
            "Audio61799_playlist.json" );
      intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis );
      // The manager replies asynchronously; nothing in the playlist changes until its broadcast
      // reaches Audio61799$PlaylistManagerReceiver.
      startService( intent );
   }

   /**
    * Attaches the playlist to the list, creating the adapter on the first call and swapping its
    * playlist afterwards. It then restores the saved scroll position. On the first restore it may
    * start track 0 as well. A null list view makes the call do nothing.
    */
   void refreshList( ListView listView )
   {
      if ( listView != null )
      {
         ListAdapter listAdapter = getListAdapter();

         if ( listAdapter == null )
         {
            setListAdapter( new PlaylistAdapter( this, playlist,
                  R.layout.audio_list_row_audio61799 ) );
         }
         else
         {
            // Any adapter present is assumed to be a PlaylistAdapter, the only kind this method
            // sets.
            PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;

            if ( adapter != null )
            {
               adapter.setPlaylist( playlist );
            }
         }

         SharedPreferences sharedPreferences = getPreferences( 0 );

         if ( sharedPreferences != null )
         {
            int lastListIndex = sharedPreferences.getInt( "listIndex", 0 );
            int lastListTop = sharedPreferences.getInt( "listTop", 0 );

            // Restores the first visible row and its pixel offset written by saveListPosition;
            // with nothing saved, both are 0 and the list starts at the top.
            getListView().setSelectionFromTop( lastListIndex, lastListTop );
         }

         // firstRestore is cleared only once playlist and service are both present, so a later
         // call after the service connects can still start playback.
         if ( firstRestore && ( playlist != null ) && ( audioService != null ) )
         {
            boolean playingThisPlaylist = playlist.matches( audioService.getPlaylist() );

            // Plays when the service is idle, or stopped on a different playlist. A service
            // stopped on this same playlist is left alone.
            if ( audioService.isIdle() || ( audioService.isStopped() && ( !playingThisPlaylist ) ) )
            {
               // resume playback
               playTrack( 0 );
            }

            firstRestore = false;
         }
      }
   }

   /**
    * Any PlayOrder other than SHUFFLE shows the shuffle-off image.
    */
   void updateShuffleIndicator( PlayOrder mode )
   {
      ImageView shuffleIndicator = (ImageView)findViewById( R.id.indicator_shuffle );

      if ( shuffleIndicator != null )
      {
         switch ( mode )
         {
            case SEQUENTIAL:
            {
               shuffleIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off ) );
               break;
            }
            case SHUFFLE:
            {
               shuffleIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_on ) );
               break;
            }
            default:
            {
               shuffleIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off ) );
               break;
            }
         }
      }
   }

   /**
    * Applies a play order to this playlist, shuffling it for SHUFFLE, and then to the service's
    * playlist. The service copy is shuffled only when its order differs from this playlist's, or
    * when there is no local playlist. The mode is stored under PLAYLIST_MODE, and a non-empty
    * message is shown as a toast.
    */
   private void setShuffleMode( PlayOrder mode, String message )
   {
      if ( playlist != null )
      {
         playlist.setPlayOrder( mode );

         if ( mode == PlayOrder.SHUFFLE )
         {
            playlist.shuffle();
         }
      }

      Playlist servicePlaylist = null;

      if ( audioService != null )
      {
         servicePlaylist = audioService.getPlaylist();
      }

      if ( servicePlaylist != null )
      {
         servicePlaylist.setPlayOrder( mode );

         if ( mode == PlayOrder.SHUFFLE )
         {
            boolean needShufflePlaylist = true;

            if ( playlist != null )
            {
               // When the two already share an order, for example because they are one object just
               // shuffled above, a second shuffle is skipped so both lists keep the same order.
               needShufflePlaylist = !servicePlaylist.hasSameOrder( playlist );
            }

            if ( needShufflePlaylist )
            {
               servicePlaylist.shuffle();
            }
         }
      }

      updateShuffleIndicator( mode );

      SharedPreferences settings = getSharedPreferences( "com.renvedor.surattalak.AudioActivity", 0 );

      if ( settings != null )
      {
         SharedPreferences.Editor editor = settings.edit();

         if ( editor != null )
         {
            editor.putString( "PLAYLIST_MODE", mode.name() );
            // commit writes synchronously, so getShuffleMode reads the new value right away.
            editor.commit();
         }
      }

      if ( ( message != null ) && ( message.length() > 0 ) )
      {
         showToast( message );
      }
   }

   /**
    * Any RepeatMode without its own case shows the repeat-off image.
    */
   void updateRepeatIndicator( RepeatMode mode )
   {
      ImageView repeatIndicator = (ImageView)findViewById( R.id.indicator_repeat );

      if ( repeatIndicator != null )
      {
         switch ( mode )
         {
            case OFF:
            {
               repeatIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off ) );
               break;
            }
            case ONE_TRACK:
            {
               repeatIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_one ) );
               break;
            }
            case ALL_TRACKS:
            {
               repeatIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_all ) );
               break;
            }
            default:
            {
               repeatIndicator.setImageDrawable( getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off ) );
               break;
            }
         }
      }
   }

   /**
    * Sets the repeat mode on the service and this playlist, whichever exist, then updates the
    * indicator, stores the mode under REPEAT_MODE and shows an optional toast.
    */
   private void setRepeatMode( RepeatMode mode, String message )
   {
      if ( audioService != null )
      {
         audioService.setRepeatMode( mode );
      }

      if ( playlist != null )
      {
         playlist.setRepeatMode( mode );
      }

      updateRepeatIndicator( mode );

      SharedPreferences settings = getSharedPreferences( "com.renvedor.surattalak.AudioActivity", 0 );

      if ( settings != null )
      {
         SharedPreferences.Editor settingsEditor = settings.edit();

         if ( settingsEditor != null )
         {
            settingsEditor.putString( "REPEAT_MODE", mode.name() );
            settingsEditor.commit();
         }
      }

      if ( ( message != null ) && ( message.length() > 0 ) )
      {
         showToast( message );
      }
   }

   /**
    * A null or empty message shows nothing. The first call creates the shared Toast with empty
    * text, and later calls only replace its text.
    */
   private void showToast( String message )
   {
      if ( ( message != null ) && ( message.length() > 0 ) )
      {
         if ( toast == null )
         {
            toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
         }

         if ( toast != null )
         {
            toast.setText( message );
            toast.show();
         }
      }
   }

   /**
    * The pause button shows only when isPlaying is true and the service is playing this screen's
    * playlist; otherwise the play button shows. For example, playback of another screen's playlist
    * leaves the play button here. Both buttons are looked up on first use.
    */
   void updatePlayPause( boolean isPlaying )
   {
      boolean playerActive = ( isPlaying && isPlayingPlaylist() );

      if ( playButton == null )
      {
         playButton = (ImageButton)findViewById( R.id.play );
      }

      if ( playButton != null )
      {
         if ( playerActive )
         {
            playButton.setVisibility( View.GONE );
         }
         else
         {
            playButton.setVisibility( View.VISIBLE );
         }
      }

      if ( pauseButton == null )
      {
         pauseButton = (ImageButton)findViewById( R.id.pause );
      }

      if ( pauseButton != null )
      {
         if ( playerActive )
         {
            pauseButton.setVisibility( View.VISIBLE );
         }
         else
         {
            pauseButton.setVisibility( View.GONE );
         }
      }
   }

   // true when the cache service holds a local copy of the given uri
   boolean isCached( String uri )
   {
      // False without a cache service or with a null or empty uri; otherwise the file at the cache
      // path for that uri must exist.
      return ( audioCacheService != null ) && ( uri != null ) && ( uri.length() > 0 )
            && new File( audioCacheService.getFilePath( uri ) ).exists();
   }

   /**
    * A track info fetch has ended, so it is no longer running or pending.
    */
   static void clearTrackInfo( Audio61799 audio )
   {
      audio.runningTask = null;
      audio.pendingItem = null;
   }

   /**
    * Whether the item's file is in the cache; the cache refresh keeps its flag only then.
    */
   static boolean isItemInUse( Audio61799 audio, String uri )
   {
      return audio.isCached( uri );
   }

   /**
    * The track info dialog shows the item's path in its description field.
    */
   static void applyTrackInfo( Audio61799 audio )
   {
      audio.trackInfoDescription = audio.trackInfoPath;
   }

   /**
    * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
    */
   private static final int DIALOG_ABOUT = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   /**
    * Marks the index as current, hands this playlist to the service with auto resume off, and
    * starts the service's play action with TRACK_INDEX. Without a service, only the current index
    * changes.
    */
   void playTrack( int playIndex )
   {
      if ( playlist != null )
      {
         playlist.setCurrentIndex( playIndex );
      }

      // Requires a list adapter set by refreshList, whose positions match playlist indices.
      AudioItem playItem = (AudioItem)getListAdapter().getItem( playIndex );

      if ( playItem != null )
      {
         if ( audioService != null )
         {
            audioService.setPlaylist( playlist );
            audioService.syncPlaylist();
            audioService.setAutoResume( false );

            Intent intent = new Intent( audioService.getPlayAction(),
                  null, this, audioService.getClass() );

            intent.putExtra( "com.renvedor.surattalak.extra.TRACK_INDEX", playIndex );
            startService( intent );
            // updateSeekBar sets the title from the service only while this reference is null, so
            // clearing it makes the next update reload the now-playing text.
            trackTitleView = null;

            // A bind not yet made is started here with the play intent. When already bound, the
            // seek bar is refreshed at once.
            if ( !serviceBound )
            {
               serviceBinding = true;
               bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
            }
            else
            {
               updateSeekBar();
            }
         }
      }
   }

   /**
    * Installs newPlaylist in the service while keeping the service's now-playing track selected. A
    * service with no playlist just receives the new one. When the service holds a playlist that is
    * not this screen's and does not match newPlaylist, the method returns without touching the
    * service.
    */
   void mergePlaylist( Playlist newPlaylist )
   {
      if ( ( audioService != null ) && ( newPlaylist != null ) )
      {
         Playlist servicePlaylist = audioService.getPlaylist();

         if ( servicePlaylist != null )
         {
            Playlist.clearCache();

            if ( !servicePlaylist.equals( playlist ) )
            {
               if ( !servicePlaylist.matches( newPlaylist ) )
               {
                  return;
               }

               // find the now-playing item in the old playlist
               int currentTrackIndex = servicePlaylist.getCurrentIndex();

               // double-check that the new playlist holds the same track there
               if ( ( !newPlaylist.isValidIndex( currentTrackIndex ) ) ||
                     ( !AudioItem.isSame( newPlaylist.getItem( currentTrackIndex ),
                           audioService.getCurrentItem() ) ) )
               {
                  // look up the now-playing item in the new playlist
                  AudioItem currentItem = audioService.getCurrentItem();

                  if ( currentItem != null )
                  {
                     currentTrackIndex = newPlaylist.indexOf( currentItem );

                     if ( currentTrackIndex == -1 )
                     {
                        // look up the now-playing item by its uri
                        currentTrackIndex = newPlaylist.indexOfUri( currentItem.getUri() );
                     }
                  }
                  else
                  {
                     // With no current item, -1 fails the isValidIndex check below and the new
                     // playlist keeps its own current index.
                     currentTrackIndex = -1;
                  }
               }

               // set the current item in the new playlist
               if ( newPlaylist.isValidIndex( currentTrackIndex ) )
               {
                  newPlaylist.setCurrentIndex( currentTrackIndex );
               }
            }

            // transfer the playback state from the service
            newPlaylist.setPlaybackState( audioService.getState() );
         }

         // replace the old playlist
         audioService.setPlaylist( newPlaylist );

         // playlist has been updated - tell the service it needs to refresh
         audioService.syncPlaylist();
      }
   }

   /**
    * Looks the label up on first use, so setting the total time before the view exists does
    * nothing.
    */
   private void setTotalTime( String timeString )
   {
      if ( timeTotalView == null )
      {
         timeTotalView = (TextView)findViewById( R.id.time_total );
      }

      if ( timeTotalView != null )
      {
         timeTotalView.setText( timeString );
      }
   }

   /**
    * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
    * other value. All shown callers pass one of the three constants.
    */
   private String soundTypeName( int ringtoneType )
   {
      String typeName;

      switch ( ringtoneType )
      {
         case RingtoneManager.TYPE_ALARM:
         {
            typeName = getString( R.string.alarm_sound );
            break;
         }
         case RingtoneManager.TYPE_NOTIFICATION:
         {
            typeName = getString( R.string.notification_sound );
            break;
         }
         case RingtoneManager.TYPE_RINGTONE:
         {
            typeName = getString( R.string.ringtone );
            break;
         }
         default:
         {
            throw new IllegalArgumentException( "Invalid type: "
                  + ringtoneType );
         }
      }

      return typeName;
   }

   /**
    * Static so the receivers can set the elapsed time label; the view is looked up on first use.
    */
   static void setCurrentTime( Audio61799 audio, String timeString )
   {
      if ( audio.timeCurrentView == null )
      {
         audio.timeCurrentView = (TextView)audio.findViewById( R.id.time_current );
      }

      if ( audio.timeCurrentView != null )
      {
         audio.timeCurrentView.setText( timeString );
      }
   }

   /**
    * Milliseconds as the seek bar's time label shows them.
    */
   static String formatTime( int millis )
   {
      return TimeFormatter.format( millis );
   }

   /**
    * statusText is set before the view check, so the title survives in saved state even when the
    * view is missing.
    */
   final void setTrackTitle( String title )
   {
      statusText = title;

      if ( trackTitleView == null )
      {
         trackTitleView = (TextView)findViewById( R.id.track_title );
      }

      if ( trackTitleView != null )
      {
         trackTitleView.setText( title );
      }
   }

   /**
    * Builds a playlist shell with the resource folder, current modes and owner, and publishes it
    * as the manager's current playlist. It then asks the manager to expand it from the track
    * resource arrays, save it to the JSON file, and show the spinner. The local variable shadows
    * the field, so this.playlist stays as it was until PLAYLIST_EXPANDED arrives. If the build
    * returns null, a toast is shown and the existing playlist is re-listed.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent( "com.renvedor.surattalak.Audio61799.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio61799_PlaylistManager.class );
      final String directoryName = "Audio61799/playlist_464304_378700_61799";
      Playlist playlist = new PlaylistExpander( this ).setFolder( directoryName ).setBuildMode( PlaylistBuildMode.AUTOMATIC ).setPlayOrder( getShuffleMode() ).setRepeatMode( getRepeatMode() ).setOwner( getClass().getName() ).build();

      if ( playlist != null )
      {
         // hand the playlist to the manager
         Audio61799_PlaylistManager.setCurrentPlaylist( playlist );

         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio61799_track_files );
         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio61799_track_titles );
         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio61799_track_descriptions );
         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio61799_track_types );
         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
               "Audio61799_playlist.json" );
         intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );

         startService( intent );
         showRefreshing();
      }
      else
      {
         Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
         refreshList( getListView() );
      }
   }

   /**
    * The stored REPEAT_MODE, defaulting to "OFF", must be a RepeatMode name, or valueOf throws.
    * valueOf never returns null, so the fallbacks below apply only when getSharedPreferences
    * returns null: the playlist's mode, then the service's, then OFF.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode repeatMode = null;
      SharedPreferences settings = getSharedPreferences( "com.renvedor.surattalak.AudioActivity", 0 );

      if ( settings != null )
      {
         repeatMode = RepeatMode.valueOf( settings.getString( "REPEAT_MODE",
               RepeatMode.OFF.name() ) );
      }

      // see if we have a repeat mode saved yet
      if ( repeatMode == null )
      {
         if ( playlist != null )
         {
            repeatMode = playlist.getRepeatMode();
         }
         else if ( audioService != null )
         {
            repeatMode = audioService.getRepeatMode();
         }
         else
         {
            repeatMode = RepeatMode.OFF;
         }
      }

      return repeatMode;
   }

   /**
    * The stored PLAYLIST_MODE defaults to "SEQUENTIAL" and must be a PlayOrder name. As in
    * getRepeatMode, the fallbacks run only without a preferences object.
    */
   final PlayOrder getShuffleMode()
   {
      PlayOrder shuffleMode = null;
      SharedPreferences settings = getSharedPreferences( "com.renvedor.surattalak.AudioActivity", 0 );

      if ( settings != null )
      {
         shuffleMode = PlayOrder.valueOf( settings.getString( "PLAYLIST_MODE",
               PlayOrder.SEQUENTIAL.name() ) );
      }

      // see if we have a list mode saved yet
      if ( shuffleMode == null )
      {
         if ( playlist != null )
         {
            shuffleMode = playlist.getPlayOrder();
         }
         else if ( audioService != null )
         {
            shuffleMode = audioService.getPlayOrder();
         }
         else
         {
            shuffleMode = PlayOrder.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   /**
    * Writes the first visible row and its top offset for refreshList to restore, plus the
    * playlist's playback state and current index. The offset is the child's top in pixels,
    * negative when the row is partly scrolled off. For example, row 5 shifted up by 20 pixels is
    * stored as listIndex 5 and listTop -20.
    */
   private void saveListPosition()
   {
      int firstVisible = getListView().getFirstVisiblePosition();
      View itemView = getListView().getChildAt( 0 );
      int topPos = 0;

      if ( itemView != null )
      {
         topPos = itemView.getTop();
      }

      SharedPreferences sharedPreferences = getPreferences( 0 );

      if ( sharedPreferences != null )
      {
         SharedPreferences.Editor editor = sharedPreferences.edit();

         if ( editor != null )
         {
            editor.putInt( "listIndex", firstVisible );
            editor.putInt( "listTop", topPos );

            // save playback state
            if ( playlist != null )
            {
               editor.putString( "playerState", playlist.getPlaybackState().name() );
               editor.putInt( "currentTrack", playlist.getCurrentIndex() );
            }

            editor.commit();
         }
      }
   }

   /**
    * False when either the service or the playlist is null.
    */
   final boolean isPlayingPlaylist()
   {
      // determine if the active playlist is the playlist from this activity
      return ( ( audioService != null ) && ( playlist != null ) &&
            playlist.matches( audioService.getPlaylist() ) );
   }

   /**
    * True when there is no TelephonyManager or the phone type is anything but PHONE_TYPE_NONE. It
    * does not look at call state; it decides whether ringtone entries are offered.
    */
   private boolean isPhoneIdle()
   {
      TelephonyManager telManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );

      return ( ( telManager == null ) || ( telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) );
   }

   /**
    * Builds the share text in order of preference. With a loaded track in the service, it uses the
    * listening_to text of its now-playing title, unless that is the no-track string, and appends
    * the uri for a live stream. Otherwise it describes this playlist's current item. When the text
    * is still empty, the app title is used instead.
    */
   private Intent createShareIntent()
   {
      String text = "";

      if ( ( audioService != null ) && ( audioService.hasTrack() ) )
      {
         String title = audioService.getNowPlayingText();

         if ( ( title != null ) && ( title.length() > 0 ) && ( !title.equals( getString( R.string.no_track ) ) ) )
         {
            text = getString( R.string.listening_to, title );
         }

         AudioItem item = audioService.getCurrentItem();

         if ( ( item != null ) && ( item.getTrackType().isLiveStream() ) )
         {
            if ( text.length() > 0 )
            {
               text += " ";
            }

            text += item.getUri();
         }
      }
      else if ( ( playlist != null ) && ( playlist.getCurrentIndex() != -1 ) )
      {
         text = describeTrack( playlist.getCurrentItem() );
      }

      if ( text.length() == 0 )
      {
         text = getString( R.string.listening_to, ActionBarHelper.getAppTitle( this, playerType ) );
      }

      // create the send intent
      Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );

      shareIntent.setType( "text/plain" );
      shareIntent.putExtra( Intent.EXTRA_TEXT, text );

      return shareIntent;
   }

   /**
    * With the refresh item present, its action view becomes the progress spinner. Otherwise the
    * request is remembered in progressPending for onCreateOptionsMenu to honour.
    */
   private void showRefreshing()
   {
      if ( refreshMenuItem != null )
      {
         refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
         progressPending = false;
      }
      else
      {
         progressPending = true;
      }
   }

   /**
    * Looks the seek bar up when needed and resets it and the time label to 0 and "0:00".
    */
   void resetSeekBar()
   {
      if ( seekBar == null )
      {
         seekBar = (SeekBar)findViewById( R.id.seekbar );
      }

      if ( seekBar != null )
      {
         seekBar.setProgress( 0 );
      }

      setCurrentTime( this, "0:00" );
   }

   /**
    * Static so the playlist receiver can call it. It also clears progressPending, so a menu built
    * later shows no stale spinner.
    */
   static void hideRefreshing( Audio61799 audio )
   {
      if ( audio.refreshMenuItem != null )
      {
         audio.refreshMenuItem.setActionView( null );
      }

      audio.progressPending = false;
   }

   /**
    * Looks the seek bar up on every call, because onStop drops the reference. The bar is enabled
    * only while the service plays this screen's playlist. Its maximum is the track duration, and
    * position and duration of -1 show "0:00". The listener and the play/pause buttons are
    * refreshed too.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById( R.id.seekbar );

      if ( seekBar != null )
      {
         if ( ( audioService != null ) && isPlayingPlaylist() )
         {
            seekBar.setEnabled( true );

            if ( audioService.hasTrack() )
            {
               int maxDuration = audioService.getDuration();

               seekBar.setMax( maxDuration );

               if ( trackTitleView == null )
               {
                  setTrackTitle( audioService.getNowPlayingText() );
               }

               int currentPosition = audioService.getPosition();

               // -1 from the service marks an unknown position, shown as zero.
               if ( currentPosition != -1 )
               {
                  seekBar.setProgress( currentPosition );
                  setCurrentTime( this, formatTime( currentPosition ) );
               }
               else
               {
                  seekBar.setProgress( 0 );
                  setCurrentTime( this, "0:00" );
               }

               int totalDuration = audioService.getDuration();

               if ( totalDuration != -1 )
               {
                  setTotalTime( formatTime( totalDuration ) );
               }
               else
               {
                  setTotalTime( "0:00" );
               }

               // schedule the next progress update while playing
               if ( audioService.isPlaying() )
               {
                  // One update is posted a second ahead, and only while the service is playing.
                  seekBar.postDelayed( progressRunnable, 1000 );
               }
            }
            else
            {
               seekBar.setProgress( 0 );
            }

            // respond to changes in seekbar
            seekBar.setOnSeekBarChangeListener( new PlaybackSeekListener( this ) );

            // update the play/pause indicator
            updatePlayPause( audioService.isPlaying() );
         }
         else
         {
            seekBar.setEnabled( false );
         }
      }
   }

   /**
    * Publishes this playlist as the manager's current one before sending SAVE, so the manager has
    * it when the intent arrives. The receiver ignores the PLAYLIST_SAVED reply.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent( "com.renvedor.surattalak.Audio61799.PlaylistManager.action.SAVE", null, this,
            Audio61799_PlaylistManager.class );

      intent.putExtra( "com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
            "Audio61799_playlist.json" );
      Audio61799_PlaylistManager.setCurrentPlaylist( playlist );

      startService( intent );
   }

   @Override
   protected void onActivityResult( int resultCode, int responseCode, Intent intent )
   {
      super.onActivityResult( resultCode, responseCode, intent );
   }

   @Override
   public void onBackPressed()
   {
      // The tracker is told before the superclass finishes the activity.
      ActivityTracker.onBackPressed( this );
      super.onBackPressed();
   }

   /**
    * Dispatches the control buttons and indicator boxes by view id; a null view is ignored.
    */
   @Override
   public void onClick( View view )
   {
      if ( view != null )
      {
         int id = view.getId();

         if ( id == R.id.play )
         {
            if ( audioService != null )
            {
               // Play hands this playlist to the service and plays its current index, or 0 without
               // a playlist. Without a connected service, the click does nothing.
               audioService.setPlaylist( playlist );
               audioService.syncPlaylist();

               Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );

               int trackIndex = 0;

               if ( playlist != null )
               {
                  trackIndex = playlist.getCurrentIndex();
               }

               intent.putExtra( "com.renvedor.surattalak.extra.TRACK_INDEX", trackIndex );
               intent.putExtra( "com.renvedor.surattalak.extra.PLAYER_TYPE", 0 );
               startService( intent );
            }
         }
         else if ( id == R.id.pause )
         {
            if ( audioService != null )
            {
               startService( new Intent( audioService.getPauseAction(),
                     null, this, audioService.getClass() ) );
            }
         }
         else if ( id == R.id.stop )
         {
            if ( audioService != null )
            {
               startService( new Intent( audioService.getStopAction(),
                     null, this, audioService.getClass() ) );
            }
         }
         else if ( id == R.id.prev )
         {
            // When the service plays this playlist, previous goes to the service. Otherwise only
            // the local cursor moves and the rows are redrawn, without starting playback.
            if ( isPlayingPlaylist() )
            {
               startService( new Intent( audioService.getPreviousAction(),
                     null, this, audioService.getClass() ) );
            }
            else if ( playlist != null )
            {
               playlist.moveToPrevious();

               BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

               if ( baseAdapter != null )
               {
                  baseAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else if ( id == R.id.next )
         {
            // Next follows the same rule as previous, moving the local cursor with a MANUAL
            // advance reason.
            if ( isPlayingPlaylist() )
            {
               startService( new Intent( audioService.getNextAction(),
                     null, this, audioService.getClass() ) );
            }
            else if ( playlist != null )
            {
               playlist.moveToNext( AdvanceReason.MANUAL );

               BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

               if ( baseAdapter != null )
               {
                  baseAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else if ( id == R.id.indicator_shuffle_box )
         {
            PlayOrder mode = getShuffleMode();

            // SEQUENTIAL switches to SHUFFLE; any other order switches back to SEQUENTIAL.
            if ( mode == PlayOrder.SEQUENTIAL )
            {
               setShuffleMode( PlayOrder.SHUFFLE,
                     getString( R.string.audio_shuffle_is_on ) );
            }
            else
            {
               setShuffleMode( PlayOrder.SEQUENTIAL,
                     getString( R.string.audio_shuffle_is_off ) );
            }
         }
         else if ( id == R.id.indicator_repeat_box )
         {
            // repeat mode cycles from off to one track to all tracks and back to off
            RepeatMode mode = getRepeatMode();

            switch ( mode )
            {
               case OFF:
               {
                  setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                  break;
               }
               case ONE_TRACK:
               {
                  setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                  break;
               }
               case ALL_TRACKS:
               {
                  setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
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

   /**
    * The menu item id carries the adapter position set by onCreateContextMenu, and the group id
    * selects the action. listOffset turns the position into a playlist index. An id of -1, or an
    * unknown group, goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected( android.view.MenuItem item )
   {
      boolean handled = true;
      int position = item.getItemId();

      if ( ( position != -1 ) )
      {
         position += listOffset;

         switch ( item.getGroupId() )
         {
            case 1:
            {
               // handle click on ringtone
               if ( ringtoneEnabled )
               {
                  setAsSound( position, RingtoneManager.TYPE_RINGTONE );
               }
               break;
            }
            case 2:
            {
               if ( notificationEnabled )
               {
                  setAsSound( position,
                        RingtoneManager.TYPE_NOTIFICATION );
               }
               break;
            }
            case 3:
            {
               if ( alarmEnabled )
               {
                  setAsSound( position, RingtoneManager.TYPE_ALARM );
               }
               break;
            }
            case 4:
            { // Share
               // Shares the selected row's description with ACTION_SEND, falling back to the app
               // title when it is empty.
               if ( shareEnabled )
               {
                  Intent intent = null;

                  if ( playlist != null )
                  {
                     AudioItem selectedItem = playlist.getItem( position );

                     if ( selectedItem != null )
                     {
                        String text = describeTrack( selectedItem );

                        if ( text.length() == 0 )
                        {
                           text = getString( R.string.listening_to,
                                 ActionBarHelper.getAppTitle( this, playerType ) );
                        }

                        // create the send intent
                        intent = new Intent( android.content.Intent.ACTION_SEND );
                        intent.setType( "text/plain" ) ;
                        intent.putExtra( Intent.EXTRA_TEXT, text );
                     }
                     else
                     {
                        Toast.makeText( this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG ).show();
                     }
                  }
                  else
                  {
                     Toast.makeText( this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG ).show();
                  }

                  if ( intent != null )
                  {
                     startActivity( intent );
                  }
               }

               break;
            }
            case 6:
            { // Track info
               if ( playlist != null )
               {
                  AudioItem selectedItem = playlist.getItem( position );

                  if ( selectedItem != null )
                  {
                     selectedItem.getTrackType().isLiveStream();

                     // The fetch itself starts in onPrepareDialog, which reads pendingItem when
                     // the progress dialog is shown.
                     pendingItem = selectedItem;
                     showDialog( DIALOG_GETTING_TRACK_INFO );
                  }
               }
               break;
            }
            case 11:
            { // Download and play
               if ( playlist != null )
               {
                  AudioItem selectedItem = playlist.getItem( position );

                  // Only cacheable, non-live items are downloaded. With a bound cache service it
                  // is called directly; otherwise a DOWNLOAD intent carrying FROM_URI and AUTOPLAY
                  // true goes to AudioCacheService.
                  if ( ( selectedItem != null ) && selectedItem.isCacheable() )
                  {
                     boolean liveStream = selectedItem.getTrackType().isLiveStream();

                     if ( !liveStream )
                     {
                        if ( audioCacheService != null )
                        {
                           audioCacheService.startDownload( selectedItem.getUri(), false, true /* autoPlay */);
                        }
                        else
                        {
                           Intent downloadIntent = new Intent( "com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class );

                           downloadIntent.putExtra( "com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri() );
                           downloadIntent.putExtra( "com.renvedor.surattalak.extra.AUTOPLAY", true );
                           startService( downloadIntent );
                        }
                     }
                  }
               }
               break;
            }
            case 12:
            { // Download content
               if ( playlist != null )
               {
                  AudioItem selectedItem = playlist.getItem( position );

                  // Same as group 11, with autoplay off.
                  if ( ( selectedItem != null ) && selectedItem.isCacheable() )
                  {
                     boolean liveStream = selectedItem.getTrackType().isLiveStream();

                     if ( !liveStream )
                     {
                        if ( audioCacheService != null )
                        {
                           audioCacheService.startDownload( selectedItem.getUri(), false, false );
                        }
                        else
                        {
                           Intent downloadIntent = new Intent( "com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class );

                           downloadIntent.putExtra( "com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri() );
                           downloadIntent.putExtra( "com.renvedor.surattalak.extra.AUTOPLAY", false );
                           startService( downloadIntent );
                        }
                     }
                  }
               }
               break;
            }
            case 13:
            { // Cancel download
               // Cancelling needs a bound cache service; there is no intent fallback.
               if ( ( playlist != null ) && ( audioCacheService != null ) )
               {
                  AudioItem selectedItem = playlist.getItem( position );

                  if ( selectedItem != null )
                  {
                     audioCacheService.cancelDownload( selectedItem.getUri() );
                  }
               }
               break;
            }
            case 14:
            { // Play
               // Groups 14 and 15 both play the row through playTrack.
               playTrack( position );
               break;
            }
            case 15:
            {
               playTrack( position );
               break;
            }
            case 16:
            { // Pause
               // Pause and stop apply only to the row that is the current track of this playlist
               // while the service is playing it; for any other row nothing happens.
               if ( ( audioService != null ) && ( playlist != null ) )
               {
                  if ( playlist.matches( audioService.getPlaylist() ) )
                  {
                     // item is part of the active playlist
                     if ( playlist.isCurrentIndex( position ) )
                     {
                        // item is now-playing item
                        audioService.syncPlaylist();
                        audioService.setAutoResume( false );

                        startService( new Intent( audioService.getPauseAction(),
                              null, this, audioService.getClass() ) );
                     }
                  }
               }
               break;
            }
            case 17:
            { // Stop
               if ( ( audioService != null ) && ( playlist != null ) )
               {
                  if ( playlist.matches( audioService.getPlaylist() ) )
                  {
                     // item is part of the active playlist
                     if ( playlist.isCurrentIndex( position ) )
                     {
                        // item is now-playing item
                        audioService.syncPlaylist();
                        audioService.setAutoResume( false );

                        startService( new Intent( audioService.getStopAction(),
                              null, this, audioService.getClass() ) );
                     }
                  }
               }
               break;
            }
            case 18:
            {
               // Reset playback position
               if ( ( audioService != null ) && ( playlist != null ) )
               {
                  // For the now-playing row, the service seeks to 0 and the cached position is
                  // zeroed. For any other row, in this or another playlist, only the cached
                  // position is zeroed, which needs a cache service. Rows are redrawn only when
                  // something was reset.
                  boolean resetRequired = false;

                  if ( playlist.matches( audioService.getPlaylist() ) )
                  {
                     // item is part of the active playlist
                     if ( playlist.isCurrentIndex( position ) )
                     {
                        // item is now-playing item
                        audioService.syncPlaylist();

                        // reset per-track progress
                        audioService.setAutoResume( false );
                        audioService.seekTo( 0 );

                        resetRequired = true;

                        if ( audioCacheService != null )
                        {
                           audioCacheService.setItemPosition( playlist.getItemUri( position ) ,
                                 0 );
                        }
                     }
                     else
                     {
                        // reset position for row other than the current one
                        if ( audioCacheService != null )
                        {
                           audioCacheService.setItemPosition( playlist.getItemUri( position ) ,
                                 0 );

                           resetRequired = true;
                        }
                     }
                  }
                  else
                  {
                     // item is from a different playlist
                     if ( audioCacheService != null )
                     {
                        audioCacheService.setItemPosition( playlist.getItemUri( position ) ,
                              0 );

                        resetRequired = true;
                     }
                  }

                  if ( resetRequired )
                  {
                     BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

                     if ( baseAdapter != null )
                     {
                        baseAdapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            }
            case 19:
            { // Delete download
               if ( playlist != null )
               {
                  AudioItem selectedItem = playlist.getItem( position );

                  if ( selectedItem != null )
                  {
                     // Deletes through the bound cache service, or sends a DELETE intent with
                     // FROM_URI when it is not bound.
                     if ( audioCacheService != null )
                     {
                        audioCacheService.deleteItem( selectedItem.getUri() );
                     }
                     else
                     {
                        final Intent deleteIntent = new Intent( "com.renvedor.surattalak.AudioCache.action.DELETE",
                              null, getApplicationContext(), AudioCacheService.class );

                        deleteIntent.putExtra( "com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri() );
                        startService( deleteIntent );
                     }
                  }
               }
               break;
            }
            default:
            {
               handled = super.onContextItemSelected( item );
               break;
            }
         }
      }
      else
      {
         handled = super.onContextItemSelected( item );
      }

      return handled;
   }

   /**
    * Inflates the control bar and wires its click listeners, then sets up the action bar and the
    * context menu. It restores saved dialog and title state, then picks the playlist source. When
    * the manager is idle, an expandable playlist is loaded asynchronously, and otherwise one is
    * built from the resource arrays at once. A busy manager only has its flags recomputed.
    */
   @Override
   public void onCreate( Bundle savedState )
   {
      super.onCreate( savedState );

      setContentView( R.layout.audio_list );

      // initialize controls
      ViewStub viewStub = (ViewStub)findViewById( R.id.music_controls );

      if ( viewStub != null )
      {
         viewStub.setLayoutResource( R.layout.music_controls );
         // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
         viewStub.setInflatedId( -1 );

         View inflatedView = viewStub.inflate();

         if ( inflatedView == null )
         {
            viewStub.setVisibility( View.GONE );
         }
         else
         {
            TextView trackTitle = (TextView)inflatedView.findViewById( R.id.track_title );

            if ( trackTitle != null )
            {
               try
               {
                  // A color the parser rejects leaves the title's default color.
                  int color = ColorParser.parseColor( "#bebebe" );

                  trackTitle.setTextColor( color );
               }
               catch ( IllegalArgumentException e )
               {
               }
            }
         }
      }

      if ( playButton == null )
      {
         playButton = (ImageButton)findViewById( R.id.play );
      }

      if ( playButton != null )
      {
         playButton.setOnClickListener( this );
      }

      if ( pauseButton == null )
      {
         pauseButton = (ImageButton)findViewById( R.id.pause );
      }

      if ( pauseButton != null )
      {
         pauseButton.setOnClickListener( this );
      }

      ImageButton prevButton = (ImageButton)findViewById( R.id.prev );

      if ( prevButton != null )
      {
         prevButton.setOnClickListener( this );
      }

      ImageButton nextButton = (ImageButton)findViewById( R.id.next );

      if ( nextButton != null )
      {
         nextButton.setOnClickListener( this );
      }

      View indicatorShuffleBox = findViewById( R.id.indicator_shuffle_box );

      if ( indicatorShuffleBox != null )
      {
         indicatorShuffleBox.setOnClickListener( this );
      }

      View indicatorRepeatBox = findViewById( R.id.indicator_repeat_box );

      if ( indicatorRepeatBox != null )
      {
         indicatorRepeatBox.setOnClickListener( this );
      }

      if ( playerType == -1 )
      {
         playerType = ActionBarHelper.getThemeId( this );
      }

      ActionBar actionBar = getSupportActionBar();

      if ( actionBar != null )
      {
         boolean showUp = homeAsUpHelper.shouldUseHomeAsUp( this, "list" );

         ActionBarHelper.setupActionBar( actionBar,
               false, showUp );
         ActionBarHelper.applyTheme( this, actionBar, playerType );
      }

      ListView listView = getListView();

      // Long presses on rows then reach onCreateContextMenu.
      registerForContextMenu( listView );

      backgroundImage = (ImageView)findViewById( R.id.background_image );

      if ( backgroundImage != null )
      {
         BackgroundImageHelper.setImage( backgroundImage, getResources(), R.drawable.audio61799_background_image );
      }

      boolean trackInfoPending;

      // get player state from the savedState bundle
      if ( savedState != null )
      {
         showingTrackInfo = savedState.getBoolean( "ShowingTrackInfo" );
         pendingItem = savedState.getParcelable( "GettingTrackInfo" );

         // a track info request was still running or its dialog was showing
         trackInfoPending = ( pendingItem != null ) || showingTrackInfo;

         trackInfoTitle = savedState.getString( "TrackInfoTitle" );
         trackInfoAlbum = savedState.getString( "TrackInfoAlbum" );
         trackInfoArtist = savedState.getString( "TrackInfoArtist" );
         trackInfoYear = savedState.getString( "TrackInfoYear" );
         trackInfoShoutcast = savedState.getString( "TrackInfoShoutcast" );
         trackInfoDescription = savedState.getString( "TrackInfoDescription" );
         trackInfoScrollY = savedState.getInt( "TrackInfoScrollY", 0 );
         statusText = savedState.getString( "StatusText" );

         if ( statusText != null )
         {
            setTrackTitle( statusText );
         }

         // Restored so a spinner requested before recreation appears once the menu is built.
         progressPending = savedState.getBoolean( "StartProgressWhenActionReady" );
         needRefreshAction = savedState.getBoolean( "NeedRefreshAction" );
         playlistExpandable = savedState.getBoolean( "PlaylistIsExpandable" );
      }
      else
      {
         trackInfoPending = false;
      }

      // only restart playback when launched from outside this screen
      firstRestore = ( savedState == null );

      if ( !Audio61799_PlaylistManager.isLoadingOrExpanding( this ) )
      {
         // see if the resource playlist can be expanded
         playlistExpandable = Playlist.isExpandable( this,
               R.array.Audio61799_track_types, R.array.Audio61799_track_files );

         // For an expandable playlist, the list stays empty until the manager's broadcast arrives
         // in the receiver registered by onStart.
         if ( playlistExpandable )
         {
            needRefreshAction = true;
            // A maximum age of one day is used normally and 0 when a track info dialog was open or
            // pending. For example, a fresh launch passes DAY_IN_MILLIS.
            startPlaylistLoad( ( ( !showingTrackInfo ) && ( !trackInfoPending ) ) ? DateUtils.DAY_IN_MILLIS
                  : 0 );
         }
         else
         {
            // build the playlist from the resource arrays
            playlist = new PlaylistExpander(this).setFolder("Audio61799/playlist_464304_378700_61799").addTracks(this,
            		R.array.Audio61799_track_files,
            		R.array.Audio61799_track_titles,
            			R.array.Audio61799_track_descriptions,
                  R.array.Audio61799_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();

            refreshList( listView );
         }
      }
      else
      {
         // With the manager already busy, the flags come from saved state. Only a fresh launch
         // recomputes them, and a running expansion gets its spinner back.
         if ( savedState == null )
         {
            playlistExpandable = Playlist.isExpandable( this,
                  R.array.Audio61799_track_types,
                  R.array.Audio61799_track_files );

            needRefreshAction = playlistExpandable;
         }

         if ( Audio61799_PlaylistManager.isExpanding( this ) )
         {
            showRefreshing();
         }
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream( AudioManager.STREAM_MUSIC );

      ActivityTracker.onCreate( this );
      AnalyticsReporter.start( this );

      // remember the current rotation
      Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

      if ( display != null )
      {
         rotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu( ContextMenu menu, View view,
         ContextMenu.ContextMenuInfo menuInfo )
   {
      super.onCreateContextMenu( menu, view, menuInfo );

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // Menu items get the raw adapter position as their id, and onContextItemSelected adds
      // listOffset again. An index outside the playlist adds no items and no header.
      int position = info.position + listOffset;

      if ( playlist != null )
      {
         if ( playlist.isValidIndex( position ) )
         {
            AudioItem item = playlist.getItem( position );

            if ( item != null )
            {
               menu.setHeaderTitle( item.getTitle() );
               // Track info is offered only when the row has an item; the ringtone entry also
               // requires isPhoneIdle.
               menu.add( 6, info.position, 0, R.string.audio_context_menu_track_info );
            }
            else
            {
               menu.setHeaderTitle( R.string.audio_context_menu_title );
            }

            if ( ringtoneEnabled )
            {
               // only show for phones
               if ( isPhoneIdle() )
               {
                  menu.add( 1, info.position, 0, R.string.audio_context_menu_ringtone );
               }
            }

            if ( notificationEnabled )
            {
               menu.add( 2, info.position, 0, R.string.audio_context_menu_notification_sound );
            }

            if ( alarmEnabled )
            {
               menu.add( 3, info.position, 0, R.string.audio_context_menu_alarm_sound );
            }

            if ( shareEnabled )
            {
               menu.add( 4, info.position, 0, R.string.audio_context_menu_share );
            }
         }
      }
   }

   /**
    * Managed dialogs are created once per id and reused; onPrepareDialog fills them each time they
    * are shown.
    */
   @Override
   protected Dialog onCreateDialog( int id )
   {
      Dialog dialog;

      switch ( id )
      {
         case DIALOG_ABOUT:
         {
            dialog = AboutDialogs.createAboutDialog( this );
            break;
         }

         case DIALOG_TRACK_INFO:
         {
            LayoutInflater factory = LayoutInflater.from( this );

            // Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read the
            // scroll offset.
            trackInfoView = factory.inflate( R.layout.audio_track_info, null );
            dialog = new AlertDialog.Builder( this ).setTitle( R.string.track_info_dialog_title )
                  .setView( trackInfoView ).setPositiveButton( android.R.string.ok,
                        new ResetFlagOnClickListener( this ))
                  .setOnCancelListener( new ResetFlagOnCancelListener( this ) ).create();
            break;
         }

         case DIALOG_GETTING_TRACK_INFO:
         {
            ProgressDialog progressDialog = new ProgressDialog( this );

            progressDialog.setMessage( getString( R.string.getting_track_info ) );
            progressDialog.setIndeterminate( true );
            // Cancelling the progress dialog is handled by CancelTrackInfoOnCancelListener.
            progressDialog.setOnCancelListener( new CancelTrackInfoOnCancelListener( this ) );

            dialog = progressDialog;
            break;
         }

         default:
         {
            dialog = super.onCreateDialog( id );
            break;
         }
      }

      return dialog;
   }

   /**
    * The share intent is built when the menu is created, and again each time Share is chosen. The
    * refresh item is removed unless needRefreshAction is set. A spinner requested earlier is shown
    * as soon as the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu( Menu menu )
   {
      MenuInflater mi = getSupportMenuInflater();

      mi.inflate( R.menu.audio_list_options_menu, menu );

      // prepare share action provider
      if ( shareMenuEnabled )
      {
         MenuItem shareItem = menu.findItem( R.id.share );

         if ( shareItem != null )
         {
            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

            if ( shareProvider != null )
            {
               shareProvider.setShareHistoryFileName( "share_history.xml" );
               shareProvider.setShareIntent( createShareIntent() );
            }
         }
      }
      else
      {
         // remove the share menu item
         menu.removeItem( R.id.share );
      }

      // add the default items
      mi.inflate( R.menu.default_options_menu, menu );

      // show/hide the refresh item
      if ( needRefreshAction )
      {
         // With the item present, a spinner requested earlier through progressPending appears now.
         refreshMenuItem = menu.findItem( R.id.refresh );

         if ( progressPending )
         {
            showRefreshing();
         }
      }
      else
      {
         // Without the item, showRefreshing can only set progressPending.
         refreshMenuItem = null;
         menu.removeItem( R.id.refresh );
      }

      return super.onCreateOptionsMenu( menu );
   }

   @Override
   protected void onDestroy()
   {
      ActivityTracker.onDestroy( this );
      super.onDestroy();

      AudioService service = audioService;

      // A running track info fetch is cancelled so it cannot deliver to this destroyed activity.
      if ( runningTask != null )
      {
         runningTask.cancel( true );
         runningTask = null;
      }

      pendingItem = null;
      audioService = null;

      // Drawables are released from the background image as the activity goes away.
      if ( backgroundImage != null )
      {
         backgroundImage.setImageDrawable( null );
         backgroundImage.setBackgroundDrawable( null );
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick( ListView listView, View v, int position, long id )
   {
      // A negative index is ignored; the superclass still sees the click.
      int clickIndex = position + listOffset;

      if ( clickIndex >= 0 )
      {
         playTrack( clickIndex );
      }

      super.onListItemClick( listView, v, position, id );
   }

   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      // Items left unhandled go to ActionBarHelper and then the superclass. The shuffle cases set
      // the mode without marking the item handled.
      boolean handled = false;

      // Handle item selection
      switch ( item.getItemId() )
      {
         case R.id.stop:
         {
            if ( audioService != null )
            {
               startService( new Intent( audioService.getStopAction(),
                     null, this, audioService.getClass() ) );

            }

            handled = true;
            break;
         }
         case R.id.refresh:
         {
            // The scroll position is stored first, so the list comes back at the same row when the
            // expanded playlist is listed.
            saveListPosition();
            expandPlaylist();

            handled = true;
            break;
         }
         case R.id.share:
         {
            // hand the provider an intent for what plays now; it then opens its sub-menu
            ( (ShareActionProvider)item.getActionProvider() ).setShareIntent( createShareIntent() );
            handled = true;
            break;
         }
         case R.id.shuffle_mode_on:
         {
            setShuffleMode( PlayOrder.SHUFFLE, null );
            break;
         }
         case R.id.shuffle_mode_off:
         {
            setShuffleMode( PlayOrder.SEQUENTIAL, null );
            break;
         }
         case R.id.repeat_mode_off:
         {
            // Repeat modes need a playlist. Without one, the item falls through to the helper.
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.OFF, null );
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_single:
         {
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.ONE_TRACK, null );
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_all:
         {
            if ( playlist != null )
            {
               setRepeatMode( RepeatMode.ALL_TRACKS, null );
               handled = true;
            }
            break;
         }

         case R.id.goto_current_track:
         {
            if ( playlist != null )
            {
               AudioService service = audioService;

               // Jumps to the service's current item only when it is in this playlist, converting
               // the index to an adapter position with listOffset. Otherwise a no-current-track
               // toast is shown.
               if ( isPlayingPlaylist() && ( playlist.indexOf( service.getCurrentItem() ) != -1 ) )
               {
                  getListView().setSelection( playlist.indexOf( service.getCurrentItem() ) - listOffset );
                  handled = true;
                  break;
               }
            }

            Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();

            handled = true;

            break;
         }
      }

      if ( !handled )
      {
         // let the helper handle it
         handled = ActionBarHelper.handleOptionsItem( this, item );

         if ( !handled )
         {
            handled = super.onOptionsItemSelected( item );
         }
      }

      return handled;
   }

   @Override
   protected void onPause()
   {
      ActivityTracker.onPause( this );

      // persist view settings
      super.onPause();
      // The list position is saved on every pause, so refreshList can restore it the next time.
      saveListPosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog( int id, Dialog dialog )
   {
      super.onPrepareDialog( id, dialog );

      switch ( id )
      {
          case DIALOG_ABOUT:
            break;

         case DIALOG_TRACK_INFO:
         {
            // Fills the info dialog only while showingTrackInfo is set. Each field with empty text
            // has its heading, divider line and text hidden, and an empty title shows the no-title
            // string.
            if ( showingTrackInfo )
            {
               if ( trackInfoView != null )
               {
                  TextView titleView = (TextView)trackInfoView.findViewById( R.id.title_text );

                  if ( titleView != null )
                  {
                     if ( ( trackInfoTitle != null ) && ( trackInfoTitle.length() > 0 ) )
                     {
                        titleView.setText( trackInfoTitle );
                     }
                     else
                     {
                        titleView.setText( getString( R.string.track_has_no_title ) );
                     }
                  }

                  View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
                  View descriptionLine = trackInfoView.findViewById( R.id.description_line );
                  TextView descriptionView = (TextView)trackInfoView.findViewById( R.id.description_text );

                  if ( ( trackInfoDescription != null ) && ( trackInfoDescription.length() > 0 ) )
                  {
                     if ( descriptionHeading != null )
                     {
                        descriptionHeading.setVisibility( View.VISIBLE );
                     }

                     if ( descriptionLine != null )
                     {
                        descriptionLine.setVisibility( View.VISIBLE );
                     }

                     if ( descriptionView != null )
                     {
                        descriptionView.setText( trackInfoDescription );
                        descriptionView.setVisibility( View.VISIBLE );

                        // scroll to default location once layout completes
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById( R.id.scrollview );

                        if ( scrollView != null )
                        {
                           scrollView.post( new ScrollToPositionRunnable2( this, scrollView ) );
                        }
                     }
                  }
                  else
                  {
                     if ( descriptionHeading != null )
                     {
                        descriptionHeading.setVisibility( View.GONE );
                     }

                     if ( descriptionLine != null )
                     {
                        descriptionLine.setVisibility( View.GONE );
                     }

                     if ( descriptionView != null )
                     {
                        descriptionView.setVisibility( View.GONE );
                     }
                  }

                  View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
                  View artistLine = trackInfoView.findViewById( R.id.artist_line );
                  TextView artistView = (TextView)trackInfoView.findViewById( R.id.artist_text );

                  if ( ( trackInfoArtist != null ) && ( trackInfoArtist.length() > 0 ) )
                  {
                     if ( artistHeading != null )
                     {
                        artistHeading.setVisibility( View.VISIBLE );
                     }

                     if ( artistLine != null )
                     {
                        artistLine.setVisibility( View.VISIBLE );
                     }

                     if ( artistView != null )
                     {
                        artistView.setText( trackInfoArtist );
                        artistView.setVisibility( View.VISIBLE );
                     }
                  }
                  else
                  {
                     if ( artistHeading != null )
                     {
                        artistHeading.setVisibility( View.GONE );
                     }

                     if ( artistLine != null )
                     {
                        artistLine.setVisibility( View.GONE );
                     }

                     if ( artistView != null )
                     {
                        artistView.setVisibility( View.GONE );
                     }
                  }

                  View albumHeading = trackInfoView.findViewById( R.id.album_heading );
                  View albumLine = trackInfoView.findViewById( R.id.album_line );
                  TextView albumView = (TextView)trackInfoView.findViewById( R.id.album_text );

                  if ( ( trackInfoAlbum != null ) && ( trackInfoAlbum.length() > 0 ) )
                  {
                     if ( albumHeading != null )
                     {
                        albumHeading.setVisibility( View.VISIBLE );
                     }

                     if ( albumLine != null )
                     {
                        albumLine.setVisibility( View.VISIBLE );
                     }

                     if ( albumView != null )
                     {
                        albumView.setText( trackInfoAlbum );
                        albumView.setVisibility( View.VISIBLE );
                     }
                  }
                  else
                  {
                     if ( albumHeading != null )
                     {
                        albumHeading.setVisibility( View.GONE );
                     }

                     if ( albumLine != null )
                     {
                        albumLine.setVisibility( View.GONE );
                     }

                     if ( albumView != null )
                     {
                        albumView.setVisibility( View.GONE );
                     }
                  }

                  View yearHeading = trackInfoView.findViewById( R.id.year_heading );
                  View yearLine = trackInfoView.findViewById( R.id.year_line );
                  TextView yearView = (TextView)trackInfoView.findViewById( R.id.year_text );

                  if ( ( trackInfoYear != null ) && ( trackInfoYear.length() > 0 ) )
                  {
                     if ( yearHeading != null )
                     {
                        yearHeading.setVisibility( View.VISIBLE );
                     }

                     if ( yearLine != null )
                     {
                        yearLine.setVisibility( View.VISIBLE );
                     }

                     if ( yearView != null )
                     {
                        yearView.setText( trackInfoYear );
                        yearView.setVisibility( View.VISIBLE );
                     }
                  }
                  else
                  {
                     if ( yearHeading != null )
                     {
                        yearHeading.setVisibility( View.GONE );
                     }

                     if ( yearLine != null )
                     {
                        yearLine.setVisibility( View.GONE );
                     }

                     if ( yearView != null )
                     {
                        yearView.setVisibility( View.GONE );
                     }
                  }

                  View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
                  View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
                  TextView shoutcastView = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );

                  if ( ( trackInfoShoutcast != null ) && ( trackInfoShoutcast.length() > 0 ) )
                  {
                     if ( shoutcastHeading != null )
                     {
                        shoutcastHeading.setVisibility( View.VISIBLE );
                     }

                     if ( shoutcastLine != null )
                     {
                        shoutcastLine.setVisibility( View.VISIBLE );
                     }

                     if ( shoutcastView != null )
                     {
                        shoutcastView.setText( trackInfoShoutcast );
                        shoutcastView.setVisibility( View.VISIBLE );
                     }
                  }
                  else
                  {
                     if ( shoutcastHeading != null )
                     {
                        shoutcastHeading.setVisibility( View.GONE );
                     }

                     if ( shoutcastLine != null )
                     {
                        shoutcastLine.setVisibility( View.GONE );
                     }

                     if ( shoutcastView != null )
                     {
                        shoutcastView.setVisibility( View.GONE );
                     }
                  }
               }
            }

            break;
         }

         case DIALOG_GETTING_TRACK_INFO:
         {
            // Starts the fetch for pendingItem. A live stream gets RemoteTrackInfoTask with its
            // uri, an asset gets AssetTrackInfoTask with an opened descriptor, and any other item
            // gets FileTrackInfoTask with its uri. runningTask is kept so onDestroy can cancel it.
            AudioItem item = pendingItem;

            if ( item != null )
            {
               if ( item.getTrackType().isLiveStream() )
               {
                  pendingItem = item;

                  StreamInfoListenerA trackInfoListener = new StreamInfoListenerA( this, item );

                  RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask( trackInfoListener );
                  runningTask = trackInfoTask;
                  trackInfoTask.execute( item.getUri() );
               }
               else
               {
                  pendingItem = item;
                  TrackMetadataListenerA trackInfoListener = new TrackMetadataListenerA( this, item );

                  // create a task to fetch the metadata and send it to the listener
                  if ( item.isAsset() )
                  {
                     AssetTrackInfoTask trackInfoTask = new AssetTrackInfoTask( trackInfoListener );
                     runningTask = trackInfoTask;

                     try
                     {
                        String path = item.getUri();
                        // Asset paths are relative to the playlist folder; without a playlist the
                        // folder used to build it is taken.
                        String playlistFolder = ( playlist != null ) ? playlist.getFolder()
                              : "Audio61799/playlist_464304_378700_61799";
                        AssetFileDescriptor afd;

                        if ( ( playlistFolder != null ) && ( !"".equals( playlistFolder ) ) )
                        {
                           // Example: folder "Audio61799/playlist_464304_378700_61799" and uri
                           // "track.mp3" give "Audio61799/playlist_464304_378700_61799/track.mp3".
                           path = playlistFolder + "/" + path;
                        }

                        // openFd throws IOException when the asset is missing or stored
                        // compressed.
                        afd = getAssets().openFd( path );
                        trackInfoTask.execute( afd );
                     }
                     catch ( IOException e )
                     {
                        // On failure, the fetch state is cleared and ShowTrackInfoRunnable is
                        // posted, so it runs after onPrepareDialog returns.
                        e.printStackTrace();
                        runningTask = null;
                        pendingItem = null;

                        if ( handler != null )
                        {
                           handler.post( new ShowTrackInfoRunnable( this, item ) );
                        }
                     }
                  }
                  else
                  {
                     FileTrackInfoTask trackInfoTask = new FileTrackInfoTask( trackInfoListener );
                     runningTask = trackInfoTask;
                     trackInfoTask.execute( item.getUri() );
                  }
               }
            }
            else if ( handler != null )
            {
               // With no pending item, an error runnable is posted instead.
               handler.post( new ShowTrackInfoErrorRunnable( this ) );
            }

            break;
         }

         default:
         {
            break;
         }
      }
   }

   /**
    * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
    * is prepared.
    */
   @Override
   public boolean onPrepareOptionsMenu( Menu menu )
   {
      // set the checkmark for the current shuffle mode
      MenuItem shuffleMenuItem = menu.findItem( R.id.shuffle_mode );

      if ( shuffleMenuItem != null )
      {
         SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();

         if ( shuffleSubMenu != null )
         {
            MenuItem shuffleModeItem = null;

            // Any order other than SEQUENTIAL checks the shuffle-on entry.
            if ( getShuffleMode() == PlayOrder.SEQUENTIAL )
            {
               shuffleModeItem = shuffleSubMenu.findItem( R.id.shuffle_mode_off );
            }
            else
            {
               shuffleModeItem = shuffleSubMenu.findItem( R.id.shuffle_mode_on );
            }

            if ( shuffleModeItem != null )
            {
               shuffleModeItem.setChecked( true );
            }
         }
      }

      // set the checkmark for the current repeat mode
      MenuItem repeatMenuItem = menu.findItem( R.id.repeat_mode );

      if ( repeatMenuItem != null )
      {
         SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();

         if ( repeatSubMenu != null )
         {
            MenuItem modeItem = null;
            RepeatMode mode = getRepeatMode();

            switch ( mode )
            {
               case OFF:
               {
                  modeItem = repeatSubMenu.findItem( R.id.repeat_mode_off );
                  break;
               }
               case ONE_TRACK:
               {
                  modeItem = repeatSubMenu.findItem( R.id.repeat_mode_single );
                  break;
               }
               case ALL_TRACKS:
               {
                  modeItem = repeatSubMenu.findItem( R.id.repeat_mode_all );
                  break;
               }
               default:
               {
                  modeItem = repeatSubMenu.findItem( R.id.repeat_mode_off );
                  break;
               }
            }

            if ( modeItem != null )
            {
               modeItem.setChecked( true );
            }
         }
      }

      boolean handled = super.onPrepareOptionsMenu( menu );

      return handled;
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Only an expandable playlist is refreshed. EXPANDED expands again, SAVED reloads the file
      // with a one-day maximum age, and other statuses do nothing.
      if ( playlistExpandable )
      {
         ActivityTracker.onRestart();

         PlaylistStatus status = Audio61799_PlaylistManager.getStatus( this );

         if ( status == PlaylistStatus.EXPANDED )
         {
            expandPlaylist();
         }
         else if ( status == PlaylistStatus.SAVED )
         {
            startPlaylistLoad( DateUtils.DAY_IN_MILLIS );
         }
      }
   }

   @Override
   protected void onRestoreInstanceState( Bundle savedState )
   {
      super.onRestoreInstanceState( savedState );
      // Held until onResume applies it to the list.
      listState = savedState.getParcelable( "listState" );
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      if ( listState != null )
      {
         getListView().onRestoreInstanceState( listState );
         listState = null;
      }

      ActivityTracker.onResume( this );
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Set here and cleared in onPause.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState( Bundle outState )
   {
      super.onSaveInstanceState( outState );

      listState = getListView().onSaveInstanceState();
      outState.putParcelable( "listState", listState );

      if ( pendingItem != null )
      {
         outState.putParcelable( "GettingTrackInfo", pendingItem );
      }

      // The keys written here match those read in onCreate and onRestoreInstanceState.
      outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

      // The scroll offset is written only while the info dialog is showing; otherwise onCreate
      // falls back to 0.
      if ( showingTrackInfo && ( trackInfoView != null ) )
      {
         View scrollView = trackInfoView.findViewById( R.id.scrollview );

         if ( scrollView != null )
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
         }
      }

      outState.putString( "TrackInfoTitle", trackInfoTitle );
      outState.putString( "TrackInfoAlbum", trackInfoAlbum );
      outState.putString( "TrackInfoArtist", trackInfoArtist );
      outState.putString( "TrackInfoYear", trackInfoYear );
      outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
      outState.putString( "TrackInfoDescription", trackInfoDescription );
      outState.putBoolean( "StartProgressWhenActionReady", progressPending );
      outState.putBoolean( "NeedRefreshAction", needRefreshAction );
      outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
      outState.putString( "StatusText", statusText );
   }

   @Override
   protected void onStart()
   {
      super.onStart();

      ActivityTracker.onStart( this );
      ActionBarHelper.refreshActionBar( getSupportActionBar(), playerType );
      streamMode = PodcastPreferences.getPlayerMode( this );

      // Binds only when neither bound nor binding, so a bind started by playTrack is not repeated.
      if ( !serviceBound && !serviceBinding )
      {
         serviceBinding = true;

         Intent intent = new Intent( "com.renvedor.surattalak.audio.action.START", null, this, AudioService.class );

         intent.putExtra( "com.renvedor.surattalak.extra.PLAYER_TYPE", 0 );
         bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
      }

      // Each receiver is created and registered only when null. onStop unregisters and clears
      // them, so every start registers them once.
      if ( audioServiceReceiver == null )
      {
         IntentFilter filter = new IntentFilter( "com.renvedor.surattalak.broadcast.STATE_CHANGED" );

         filter.addAction( "com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED" );
         filter.addAction( "com.renvedor.surattalak.broadcast.POSITION_CHANGED" );
         filter.addAction( "com.renvedor.surattalak.broadcast.TRACK_CHANGED" );
         filter.addAction( "com.renvedor.surattalak.broadcast.ERROR" );
         filter.addCategory( "android.intent.category.DEFAULT" );

         audioServiceReceiver = new Audio61799$AudioServiceReceiver( this );

         if ( audioServiceReceiver != null )
         {
            registerReceiver( audioServiceReceiver, filter );
         }
      }

      if ( setRingtoneReceiver == null )
      {
         IntentFilter filter = new IntentFilter( "com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET" );

         filter.addAction( "com.renvedor.surattalak.SetRingtoneService.ERROR" );
         filter.addCategory( "android.intent.category.DEFAULT" );

         setRingtoneReceiver = new Audio61799$SetRingtoneReceiver( this );

         if ( setRingtoneReceiver != null )
         {
            registerReceiver( setRingtoneReceiver, filter );
         }
      }

      if ( playlistManagerReceiver == null )
      {
         IntentFilter filter = new IntentFilter( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_LOADED" );

         filter.addAction( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
         filter.addAction( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_SAVED" );
         filter.addAction( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
         filter.addAction( "com.renvedor.surattalak.Audio61799.PlaylistManager.broadcast.ERROR" );
         filter.addCategory( "android.intent.category.DEFAULT" );

         playlistManagerReceiver = new Audio61799$PlaylistManagerReceiver( this );

         if ( playlistManagerReceiver != null )
         {
            registerReceiver( playlistManagerReceiver, filter );
         }
      }

      // Without a connected service, or while another playlist plays, this leaves the seek bar
      // disabled.
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      super.onStop();

      // An expandable playlist is saved on stop, unless the manager is already saving or
      // expanding.
      if ( playlistExpandable && !Audio61799_PlaylistManager.isSavingOrExpanding( this ) )
      {
         savePlaylist();
      }

      if ( loadTask != null )
      {
         loadTask.cancel( true );
         loadTask = null;
      }

      // Unbinds when either flag is set, which covers a bind still pending, and clears both flags
      // for the next onStart.
      if ( serviceBound || serviceBinding )
      {
         unbindService( serviceConnection );
         serviceBound = false;
         serviceBinding = false;
      }

      if ( audioServiceReceiver != null )
      {
         unregisterReceiver( audioServiceReceiver );
         audioServiceReceiver = null;
      }

      if ( setRingtoneReceiver != null )
      {
         unregisterReceiver( setRingtoneReceiver );
         setRingtoneReceiver = null;
      }

      if ( playlistManagerReceiver != null )
      {
         unregisterReceiver( playlistManagerReceiver );
         playlistManagerReceiver = null;
      }

      // Dropping the cached views makes updateSeekBar look them up again and reload the title
      // after a restart.
      trackTitleView = null;
      seekBar = null;
      // The spinner is cleared, because the receiver that would end it is no longer registered.
      hideRefreshing( this );
      ActivityTracker.onStop( this );
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService service = audioService;
   }
}
