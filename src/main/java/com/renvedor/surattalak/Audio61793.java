/*
 * Runs the playlist screen for one bundled audio collection, showing its tracks in a list and
 * driving playback through the bound AudioService. The playlist is either loaded or re-expanded as
 * a saved JSON file through Audio61793_PlaylistManager, whose answers arrive at
 * Audio61793$PlaylistManagerReceiver, or built directly from resource arrays. Service updates
 * return through Audio61793$AudioServiceReceiver, which writes the package-visible view fields.
 * onStart binds the service and registers the receivers; onStop saves, unbinds and unregisters
 * them. Shuffle and repeat choices persist in a shared preferences file and take priority over the
 * playlist's own modes.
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

public class Audio61793 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Returned by getCurrentIndex for the helper classes; nothing in this class changes it.
    */
   private static boolean playlistEnabled = true;
   private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
   /**
    * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is passed to
    * the action bar and app-title helpers.
    */
   int themeStyle = -1;
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlayerMode streamType = PlayerMode.STREAM;
   /**
    * A single toast reused by showToast, so rapid mode toggles replace its text instead of
    * queueing one toast per tap.
    */
   private Toast toast = null;
   /**
    * serviceConnected and serviceBinding together gate binding. onStart binds only when both are
    * false, and playTrack sets serviceBinding before its own bind. onStop unbinds and clears both
    * after an established or a pending connection.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;
   /**
    * Menu feature switches, all set to true and only read in this class.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareActionEnabled = true;
   /**
    * Offset between list rows and playlist indexes: it is added in the click and context-menu
    * handlers and subtracted when scrolling to the current track.
    */
   private int listOffset;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean configChanging;
   /**
    * ListView scroll state carried from onRestoreInstanceState to onResume, then cleared.
    */
   private Parcelable listState;
   boolean progressRunning = false;
   /**
    * Created with the activity on the main thread; onPrepareDialog posts track-info results
    * through it.
    */
   private final Handler handler = new Handler();
   /**
    * Display rotation captured at the end of onCreate; -1 until then.
    */
   private int displayRotation = -1;
   Playlist playlist;
   /**
    * True only after a creation without saved state. updateListAdapter uses it once to autoplay
    * and then clears it.
    */
   boolean firstLoad;
   /**
    * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
    * and survives recreation through the saved state.
    */
   private boolean needRefreshAction;
   /**
    * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
    * honours it once the item is found.
    */
   private boolean refreshProgressRequested;
   private MenuItem refreshMenuItem;
   /**
    * Computed from the track-type and file arrays; it decides whether the list is loaded and saved
    * through the manager or built directly.
    */
   private boolean playlistExpandable;
   AudioService audioService;
   boolean cacheServiceConnected;
   /**
    * These connection objects live as long as the activity, so unbindService receives the same
    * instance that bindService was given.
    */
   private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
   private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
   AudioCacheService audioCacheService;
   private Audio61793$AudioServiceReceiver audioServiceReceiver;
   private Audio61793$SetRingtoneReceiver setRingtoneReceiver;
   private Audio61793$PlaylistManagerReceiver playlistManagerReceiver;
   private ImageView backgroundImage;
   private TextView trackTitleText;
   SeekBar seekBar;
   TextView currentTimeText;
   private TextView totalTimeText;
   private ImageButton  playButton;
   private ImageButton  pauseButton;
   /**
    * Last text put on the status line, kept even when the view is missing. It is saved in the
    * instance state and compared with the no-track text by the receivers.
    */
   String statusText;
   /**
    * Cancelled and cleared in onStop and clearCacheState.
    */
   private CacheRefreshAsyncTask trackInfoTask;
   /**
    * Whether the track-info dialog is showing; this decides whether onPrepareDialog fills dialog 2
    * and whether its scroll offset is saved.
    */
   boolean showingTrackInfo;
   private View trackInfoView;
   /**
    * Scroll offset of the track-info dialog, saved and restored across recreation and reset to 0
    * for new info.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose track info is being fetched. It is set before dialog 3 is shown, saved in the
    * instance state so a recreated activity knows it was fetching, and cleared when the fetch ends
    * or fails.
    */
   AudioItem pendingTrackItem;
   /**
    * The running track-info loader; it is cancelled in onDestroy and cleared when the loader
    * finishes.
    */
   AsyncLoader metadataTask;
   PlaylistLoadTask trackInfoLoader;
   
   // Builds the "listening to" text for an item: its title with artist, album 
   // and year, or its URI when it has no title.
   private String getNowPlayingText(AudioItem currentItem) {
      String nowPlaying = "";
      if (currentItem != null) {
         String trackName = currentItem.getTitle();
         if (trackName != null && trackName.length() > 0) {
            String artist = currentItem.getArtist();
            String album = currentItem.getAlbum();
            String year = currentItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            nowPlaying = trackName;
            // E.g. title "Song" with artist "A" and year "Y" but no album gives "Song (A, Y)";
            // with only year "Y" it gives "Song (Y)"; with none of the three it gives just "Song".
            if (hasArtist || hasAlbum || hasYear) {
               nowPlaying += " (";
               if (hasArtist) {
                  nowPlaying += artist;
                  if (hasAlbum) {
                     nowPlaying += ", " + album;
                  }
                  if (hasYear) {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  nowPlaying += album;
                  if (hasYear) {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasYear) {
                  nowPlaying += year;
               }
               nowPlaying += ")";
            }
            // Live streams also get their URI appended after a space.
            if (currentItem.getTrackType().isLiveStream()) {
               if (nowPlaying.length() > 0) {
                  nowPlaying += " ";
               }
               nowPlaying += currentItem.getUri();
            }
         }
         else {
            // Items without a title fall back to their URI, or to an empty string when there is no
            // URI.
            String currentUri = currentItem.getUri();
            if (currentUri != null && currentUri.length() > 0) {
               nowPlaying = currentItem.getUri();
            }
            else {
               nowPlaying = "";
            }
         }
      }
      // Every path, including a null item, goes through the listening_to format; a null item
      // passes an empty argument.
      return getString(R.string.listening_to, nowPlaying);
   }
   
   // Starts the service that sets the item at the given position as ringtone, 
   // notification sound or alarm sound. Live streams cannot be used.
   private void startSetRingtone(int position, int ringtoneType) {
      // Nothing is started unless external storage is mounted; otherwise a toast names the sound
      // type that could not be set.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         AudioItem selectedItem = null;
         if (playlist != null) {
            // An out-of-range position leaves selectedItem null and leads to the
            // could-not-get-item toast.
            if (playlist.isValidIndex(position)) {
               selectedItem = playlist.getItem(position);
            }
            if (selectedItem != null) {
               if (selectedItem.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
               else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else {
                  // The service receives the item, the playlist's folder and the RingtoneManager
                  // type. Its RINGTONE_SET and ERROR broadcasts are what
                  // Audio61793$SetRingtoneReceiver is registered for.
                  Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                  setRingtoneIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", selectedItem);
                  setRingtoneIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  setRingtoneIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(setRingtoneIntent);
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }
   
   // Asks the playlist manager to load the saved playlist if it is not older 
   // than maxAge milliseconds.
   private void loadPlaylist(long maxAge) {
      Intent loadIntent = new Intent("com.renvedor.surattalak.Audio61793.PlaylistManager.action.LOAD", null, this, Audio61793_PlaylistManager.class);
      loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61793_playlist.json");
      loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(loadIntent);
   }
   
   /**
    * Creates the adapter on first use, or points the existing one at the current playlist. It then
    * restores the saved scroll position, and on a fresh start may begin playback. A null listView
    * does nothing.
    */
   void updateListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio61793));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // Reads what savePlayerPosition wrote to this activity's own preferences; the defaults
            // put the list at its top.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         // firstLoad stays true until both a playlist and a service are present, so a later call
         // made once the service connects can still autoplay.
         if (firstLoad && playlist != null && audioService != null) {
            boolean isSameTracklist = playlist.matches(audioService.getPlaylist());
            // E.g. an idle service starts track 0. A service stopped on a different tracklist also
            // starts track 0. A service stopped on this same tracklist does not, so the user's
            // stop is kept.
            if (audioService.isIdle() || (audioService.isStopped() && !isSameTracklist)) {
               playTrack(0);
            }
            firstLoad = false;
         }
      }
   }
   
   void updateShuffleIndicator(PlayOrder shuffle) {
      ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         switch (shuffle) {
         case SEQUENTIAL:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }
   
   /**
    * Applies the order to both the activity's list and the service's list, shuffling each when
    * needed. It then persists the order, updates the indicator and shows the message if there is
    * one.
    */
   private void setPlaylistMode(PlayOrder shuffle, String message) {
      if (playlist != null) {
         playlist.setPlayOrder(shuffle);
         if (shuffle == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist audioServicePlaylist = null;
      if (audioService != null) {
         audioServicePlaylist = audioService.getPlaylist();
      }
      if (audioServicePlaylist != null) {
         audioServicePlaylist.setPlayOrder(shuffle);
         if (shuffle == PlayOrder.SHUFFLE) {
            if (playlist != null) {
               // When the service's list reports the same order as the activity's freshly shuffled
               // list, its own shuffle is skipped so the two lists are not shuffled apart.
               if (!audioServicePlaylist.hasSameOrder(playlist)) {
                  audioServicePlaylist.shuffle();
               }
            }
            else {
               audioServicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(shuffle);
      SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            // Stored in the shared AudioActivity file that getPlaylistMode reads first, so from
            // now on this value outranks any playlist's own order.
            editor.putString("PLAYLIST_MODE", shuffle.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }
   
   void updateRepeatIndicator(RepeatMode repeat) {
      ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         switch (repeat) {
         case OFF:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }
   
   /**
    * Same steps as setPlaylistMode: the service and the playlist get the mode, the indicator
    * updates, REPEAT_MODE is committed and the message, if any, is toasted.
    */
   private void setRepeatMode(RepeatMode repeat, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(repeat);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeat);
      }
      updateRepeatIndicator(repeat);
      SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeat.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }
   
   private void showToast(String message) {
      // A null or empty message shows nothing and does not create the toast.
      if (message != null && message.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }
   
   /**
    * The pause button replaces play only when isPlaying is true and the service is on this
    * activity's list; in every other case play is shown. The buttons are looked up lazily because
    * they come from the stub inflated in onCreate.
    */
   void updatePlayButtons(boolean isPlaying) {
      boolean toggle = isPlaying && isPlayingThisPlaylist();
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (toggle) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (toggle) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }
   
   // Hands this playlist to the audio service and starts playing the track at 
   // the given position.
   private void playTrack(int pos) {
      if (playlist != null) {
         playlist.setCurrentIndex(pos);
      }
      // Reads the item through the list adapter, so pos is a playlist index as the adapter sees
      // it.
      AudioItem selectedItem = (AudioItem)getListAdapter().getItem(pos);
      if (selectedItem != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            // The same index goes into TRACK_INDEX, so the service is told the track both through
            // the playlist and through the intent.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", pos);
            startService(playIntent);
            // Clearing the cached title view makes the next updateSeekBar reload the title from
            // the service.
            trackTitleText = null;
            // If not yet bound, the same intent is used to bind. serviceBinding marks the pending
            // bind, so onStart does not bind a second time and onStop still unbinds it.
            if (!serviceConnected) {
               serviceBinding = true;
               bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
               updateSeekBar();
            }
         }
      }
   }
   
   private void setTotalTime(String text) {
      // Looked up lazily and cached; a missing view leaves the text unset.
      if (totalTimeText == null) {
         totalTimeText = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeText != null) {
         totalTimeText.setText(text);
      }
   }
   
   /**
    * Only the three RingtoneManager types used by the context menu are named; any other value
    * throws.
    */
   private String getRingtoneTypeName(int type) {
      switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
         return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
         return getString(R.string.notification_sound); 
      case RingtoneManager.TYPE_ALARM:
         return getString(R.string.alarm_sound);
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
   }
   
   void setCurrentTime(String text) {
      if (currentTimeText == null) {
         currentTimeText = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeText != null) {
         currentTimeText.setText(text);
      }
   }
   
   // Shows the status text next to the player controls.
   final void setTrackTitle(String text) {
      // statusText is stored before the view lookup, so the text is kept even when the view is not
      // inflated and can be restored after recreation.
      statusText = text;
      if (trackTitleText == null) {
         trackTitleText = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleText != null)
         trackTitleText.setText(text);
   }

   // Builds the playlist from the track resources and asks the playlist 
   // manager to expand and save it.
   final void expandPlaylist() {
      Intent expandIntent = new Intent("com.renvedor.surattalak.Audio61793.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio61793_PlaylistManager.class);
      // The list is built without tracks and published to the manager's static slot. The track
      // arrays go to the manager as resource ids in the intent.
      Playlist expandedPlaylist = new PlaylistExpander(this)
         .setFolder("Audio61793/playlist_464304_378700_61793")
         .setBuildMode(PlaylistBuildMode.AUTOMATIC)
         .setPlayOrder(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if (expandedPlaylist != null) {
         Audio61793_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61793_track_files);
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61793_track_titles);
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61793_track_descriptions);
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61793_track_types);
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61793_playlist.json");
         // Because the manager is asked to save after expanding, the playlist receiver's expanded
         // branch does not save again.
         expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandIntent);
         // The spinner runs until the playlist receiver sees PLAYLIST_EXPANDED or an
         // ERROR_EXPANDING status, or until onStop hides it.
         showRefreshProgress();
      }
      else {
         // When the builder returns null, the current list is redrawn instead.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   // Get the current repeat mode from the preferences, falling back to the 
   // playlist or the service.
   final RepeatMode getRepeatMode() {
      RepeatMode repeat = null;
      SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         // With preferences present, the stored name decides, or OFF when none is stored. A stored
         // name that is not a RepeatMode constant throws IllegalArgumentException.
         repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));  
      }
      if (repeat == null) {
         if (playlist != null) {
            repeat = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            repeat = audioService.getRepeatMode();
         }
         else {
            repeat = RepeatMode.OFF;
         }
      }
      return repeat;
   }
   
   // Get the current playlist mode from the preferences, falling back to the 
   // playlist or the service.
   final PlayOrder getPlaylistMode() {
      PlayOrder shuffle = null;
      SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         // Same rule as getRepeatMode: the stored name or SEQUENTIAL decides, and an unknown name
         // throws IllegalArgumentException.
         shuffle = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));  
      }
      if (shuffle == null) {
         if (playlist != null) {
            shuffle = playlist.getPlayOrder();
         }
         else if (audioService != null) {
            shuffle = audioService.getPlayOrder();
         }
         else {
            shuffle = PlayOrder.SEQUENTIAL;
         }
      }
      return shuffle;
   }

   // Saves the scroll position of the playlist ListView and the playlist's 
   // player state and current track.
   private void savePlayerPosition() {
      int listIndex = getListView().getFirstVisiblePosition();
      View listView = getListView().getChildAt(0);
      // The first visible row's top offset lets updateListAdapter restore the exact pixel position
      // with setSelectionFromTop.
      int listTop = (listView == null) ? 0 : listView.getTop();
      // getPreferences is this activity's private file, separate from the shared
      // "com.renvedor.surattalak.AudioActivity" file that holds the modes.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if (playlist != null) {
               // The player state and index are stored only when a playlist exists; the scroll
               // keys are written either way.
               editor.putString("playerState", playlist.getPlaybackState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   final boolean isPlayingThisPlaylist() {
      // True only with a service reference whose playlist matches this one by Playlist.matches.
      // The receivers, the prev and next routing and the seek bar all depend on it.
      boolean isSameTracklist = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
      return isSameTracklist;
   }

   private boolean hasTelephony() {
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as telephony, so only an explicit PHONE_TYPE_NONE hides
      // and blocks the ringtone option.
      return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   // Builds the text shared with other apps from the current track.
   private Intent createShareIntent() {
      String nowPlaying = "";
      if (audioService != null && audioService.hasTrack()) {
         String trackName = audioService.getNowPlayingText();
         // The service's text is used unless it is empty or equals the no-track placeholder, in
         // which case nowPlaying stays empty apart from a live-stream URI.
         if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
            nowPlaying = getString(R.string.listening_to, trackName);
         }
         AudioItem currentItem = audioService.getCurrentItem();
         if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
            if (nowPlaying.length() > 0) {
               nowPlaying += " ";
            }
            nowPlaying += currentItem.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         nowPlaying = getNowPlayingText(playlist.getCurrentItem());
      }
      if (nowPlaying.length() == 0) {
         nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
      return shareIntent;
   }

   // Start indeterminate progress on the refresh action, or once the action is ready.
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshProgressRequested = false;
      }
      else {
         // Before onCreateOptionsMenu has found the refresh item, the request is remembered and
         // saved across recreation.
         refreshProgressRequested = true;
      }
   }

   // Stop indeterminate progress on the refresh action.
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshProgressRequested = false;
   }

   /**
    * Looks the seek bar up afresh each time and disables it unless the service is playing this
    * list. Otherwise it loads the maximum, the progress, both times and, if the title view was
    * dropped, the title from the service. A position or duration of -1 is shown as 0:00. While
    * playing, seekBarUpdater is posted to run after 1000 ms.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
         }
         else {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               int duration = audioService.getDuration();
               seekBar.setMax(duration);
               if (trackTitleText == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int progress = audioService.getPosition();
               if (progress != -1) {
                  seekBar.setProgress(progress);
                  setCurrentTime(TimeFormatter.format(progress));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               duration = audioService.getDuration();
               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }
               if (audioService.isPlaying()) {
                  // Posted only while the service plays, so a paused or stopped service leaves the
                  // bar still.
                  seekBar.postDelayed(seekBarUpdater, 1000);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
            updatePlayButtons(audioService.isPlaying());
         }
      }
   }

   final void savePlaylist() {
      Intent saveIntent = new Intent("com.renvedor.surattalak.Audio61793.PlaylistManager.action.SAVE", null, this, Audio61793_PlaylistManager.class);
      saveIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61793_playlist.json");
      // The playlist travels through the manager's static current playlist rather than the intent,
      // so it is set before the service is started.
      Audio61793_PlaylistManager.setCurrentPlaylist(playlist);
      startService(saveIntent);
   }

   // Moves the service over to a newly loaded playlist, keeping its current 
   // track and player state where the playlists match.
   final void syncServicePlaylist(Playlist loadedPlaylist) {
      if (audioService != null && loadedPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.clearCache();
            // When the service holds a different list object, it is moved over only if that list
            // matches the loaded one; otherwise the method returns and leaves the service
            // untouched.
            if (!servicePlaylist.equals(playlist)) {
               if (!servicePlaylist.matches(loadedPlaylist)) {
                  return;
               }
               // The service's own index is kept only while the loaded list holds the service's
               // current item there. Otherwise the item is looked up in the loaded list, first by
               // item and then by URI.
               int index = servicePlaylist.getCurrentIndex();
               // E.g. the service is at index 3 on item X and the loaded list has X at 5: the
               // index becomes 5. If X is found neither by item nor by URI, index is -1 and the
               // loaded list keeps its own current index.
               if (!loadedPlaylist.isValidIndex(index) || !AudioItem.isSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = loadedPlaylist.indexOf(currentItem);
                     if (index == -1) {
                        index = loadedPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               if (loadedPlaylist.isValidIndex(index)) {
                  loadedPlaylist.setCurrentIndex(index);
               }
            }
            // Whenever the service had a list, its playback state is copied onto the loaded list
            // before that list replaces it.
            loadedPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(loadedPlaylist);
         audioService.syncPlaylist();
      }
   }

   // True if the cache service holds a downloaded file for the given URI.
   boolean isCached(String uri) {
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * Posted by updateSeekBar after one second while the service is playing.
    */
   Runnable seekBarUpdater = new ProgressUpdateRunnable(this);
   /**
    * Blink indicator for the time text: started on pause and stopped on prepare, play and stop.
    */
   ProgressSpinner loadingIndicator = new ProgressSpinner(new BlinkRunnable2(this));

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            // Play hands this list to the service again and starts at its current index, or at 0
            // without a playlist, so pressing play moves the service onto this list.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.syncPlaylist();
               Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               serviceIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
               serviceIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
               startService(serviceIntent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.prev) {
            // When the service is not on this list, prev and next only move this playlist's
            // current index and redraw the rows, without touching playback.
            if (isPlayingThisPlaylist()) {
               Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null) {
               playlist.moveToPrevious();
               BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
               if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null) {
               playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
               if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box){
            // Toggles between sequential and shuffle based on the stored mode, not on the
            // playlist's own field.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box){
            RepeatMode repeat = getRepeatMode();
            // Repeat cycles from off to one track to all tracks and back to off, toasting each new
            // mode.
            switch (repeat) {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      int id = item.getItemId();
      if (id != -1) {
         // Item ids are list rows, so adding listOffset gives the playlist index; e.g. row 2 with
         // offset 0 is index 2.
         int position = listOffset + id;
         switch (item.getGroupId()) {
         case 1:
            // A matched group counts as handled even when its feature flag is off, so the event is
            // not passed to super.
            if (ringtoneEnabled) {
               startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            handled = true;
            break;
         case 2:
            if (notificationEnabled) {
               startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            handled = true;
            break;
         case 3:
            if (alarmEnabled) {
               startSetRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            handled = true;
            break;
         case 4:
            if (shareEnabled) {
               Intent shareIntent = null;
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null) {
                     String nowPlaying = getNowPlayingText(selectedItem);
                     // An empty formatted text falls back to the app title, as createShareIntent
                     // does.
                     if (nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
                     }
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
            }
            handled = true;
            break;
         case 6:
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null) {
                  selectedItem.getTrackType().isLiveStream();
                  // Track info: the item is remembered and progress dialog 3 is shown, and
                  // onPrepareDialog starts the loader for it.
                  pendingTrackItem = selectedItem;
                  showDialog(3);
               }
            }
            handled = true;
            break;
         case 11: 
            if (playlist != null) {
               String itemUri;
               AudioItem selectedItem = playlist.getItem(position);
               // Only cacheable items that are not live streams are downloaded. The bound cache
               // service is called directly; otherwise an intent starts it with the same URI and
               // the autoplay flag.
               if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                  itemUri = selectedItem.getUri();
                  if (audioCacheService != null) {
                     audioCacheService.startDownload(itemUri, false, true);
                  }
                  else {
                     Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", itemUri);
                     cacheIntent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
                     startService(cacheIntent);
                  }
               }
            }
            handled = true;
            break;
         case 12:
            if (playlist != null) {
               String itemUri;
               AudioItem selectedItem = playlist.getItem(position);
               // Same as group 11, but the download is started with autoplay off.
               if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                  itemUri = selectedItem.getUri();
                  if (audioCacheService != null) {
                     audioCacheService.startDownload(itemUri, false, false);
                  }
                  else {
                     Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", itemUri);
                     cacheIntent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
                     startService(cacheIntent);
                  }
               }
            }
            handled = true;
            break;
         case 13:
            if (playlist != null) {
               // Cancelling needs the bound cache service; without one nothing happens.
               if (audioCacheService != null) {
                  String itemUri;
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null) {
                     itemUri = selectedItem.getUri();
                     audioCacheService.cancelDownload(itemUri);
                  }
               }
            }
            handled = true;
            break;
         case 14:
            // Groups 14 and 15 both play the chosen index.
            playTrack(position);
            handled = true;
            break;
         case 15: 
            playTrack(position);
            handled = true;
            break;
         case 16:
            if (audioService != null) {
               if (playlist != null) {
                  // Pause (16) and stop (17) act only when the service is on this list and the row
                  // is its current track.
                  boolean isSameTrack = playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                  if (isSameTrack) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     Intent resumeIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(resumeIntent);
                  }
               }
            }
            handled = true;
            break;
         case 17:
            if (audioService != null) {
               if (playlist != null) {
                  boolean isSameTrack = playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);
                  if (isSameTrack) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(stopIntent);
                  }
               }
            }
            handled = true;
            break;
         case 18:
            if (audioService != null) {
               boolean updated = false;
               if (playlist != null) {
                  // For the service's current track, playback seeks to 0 and the cached resume
                  // position is cleared. For other rows only the cached position is cleared, and
                  // that needs the cache service.
                  if (playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     audioService.seekTo(0);
                     if (audioCacheService != null) {
                        String itemUri = playlist.getItemUri(position);
                        audioCacheService.setItemPosition(itemUri, 0);
                     }
                     updated = true;
                  }
                  else if (audioCacheService != null) {
                     String itemUri = playlist.getItemUri(position);
                     audioCacheService.setItemPosition(itemUri, 0);
                     updated = true;
                  }
                  if (updated) {
                     BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                     if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                     }
                  }
               }
            }
            handled = true;
            break;
         case 19:
            if (playlist != null) {
               String itemUri;
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null) {
                  itemUri = selectedItem.getUri();
                  // Deletion goes to the bound cache service, or to a DELETE intent when it is not
                  // bound.
                  if (audioCacheService != null) {
                     audioCacheService.deleteItem(itemUri);
                  }
                  else {
                     Intent cacheIntent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.renvedor.surattalak.extra.FROM_URI", itemUri);
                     startService(cacheIntent);
                  }
               }
            }
            handled = true;
            break;
         }
      }
      if (!handled) {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      // Sets up the controls, theme and background and restores the saved state. It then obtains a
      // playlist in one of three ways: waiting on a manager job already running, loading the saved
      // file for an expandable playlist, or building the list directly from the resource arrays.
      setContentView(R.layout.audio_list);
      ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
      if (musicControlsStub != null) {
         musicControlsStub.setLayoutResource(R.layout.music_controls);
         musicControlsStub.setInflatedId(-1);
         View musicControls = musicControlsStub.inflate();
         if (musicControls == null) {
            musicControlsStub.setVisibility(View.GONE);
         }
         else {
            TextView titleText = (TextView)musicControls.findViewById(R.id.track_title);
            if (titleText != null) {
               // A colour the parser rejects leaves the title's default colour.
               try { titleText.setTextColor(ColorParser.parseColor("#bebebe")); } catch (IllegalArgumentException e) {}
            }
         }
      }
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      View indicatorShuffleButton = findViewById(R.id.indicator_shuffle_box);
      if (indicatorShuffleButton != null) {
         indicatorShuffleButton.setOnClickListener(this);
      }
      View indicatorRepeatButton = findViewById(R.id.indicator_repeat_box);
      if (indicatorRepeatButton != null) {
         indicatorRepeatButton.setOnClickListener(this);
      }
      if (themeStyle == -1) {
         themeStyle = ActionBarHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeStyle);
      }
      ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImage = ((ImageView)findViewById(R.id.background_image));
      if (backgroundImage != null) {
         BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.audio61793_background_image);
      }
      boolean restoringTrackInfo = false;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // Either an unfinished fetch or an open dialog counts as restoring track info, which
         // relaxes the age limit of the playlist load below.
         restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         refreshProgressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Only a creation without saved state autoplays; see updateListAdapter.
      firstLoad = savedInstanceState == null;

      // While the manager is still loading or expanding, no new request is sent. On recreation the
      // saved expandable and refresh flags are kept; otherwise they are computed here.
      if (Audio61793_PlaylistManager.isLoadingOrExpanding(this)) {
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio61793_track_types, R.array.Audio61793_track_files);
            needRefreshAction = playlistExpandable;   
         }
         if (Audio61793_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }
      else {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio61793_track_types, R.array.Audio61793_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // A saved playlist of any age will do while track info is being restored
            boolean skipMaxAge = showingTrackInfo || restoringTrackInfo;
            // 24*60*60*1000 is 86,400,000 ms, one day.
            loadPlaylist(skipMaxAge ? 0 : 24*60*60*1000);
         }
         else {
            // A non-expandable playlist is built synchronously with addTracks and shown at once,
            // without the manager.
            playlist = new PlaylistExpander(this)
            .setFolder("Audio61793/playlist_464304_378700_61793")
            .addTracks(this,
                  R.array.Audio61793_track_files,
                  R.array.Audio61793_track_titles,
                  R.array.Audio61793_track_descriptions,
                  R.array.Audio61793_track_types)
                  .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                  .setPlayOrder(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            updateListAdapter(listView);
         }
      }
      
      // Volume keys on this screen adjust the music stream.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      AnalyticsReporter.start(this);
      WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         this.displayRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo)menuInfo);
      int index = info.position + listOffset;
      if (playlist != null) {
         if (playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
               menu.setHeaderTitle(selectedItem.getTitle());
               // The track-info entry appears only when the item exists; the other entries need
               // only a valid index.
               menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is also hidden on devices without telephony.
            if (ringtoneEnabled && hasTelephony()) {
               menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
               menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
               menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
               menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      AlertDialog.Builder builder;
      switch (id) {
      case 0:
         dialog = AboutDialogs.createAboutDialog(this);
         break;
      case 2:
         builder = new AlertDialog.Builder(this);
         LayoutInflater infoInflater = LayoutInflater.from(this);
         trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);
         builder.setTitle(R.string.track_info_dialog_title);            
         builder.setView(trackInfoView);    
         builder.setPositiveButton(android.R.string.ok, new ClickResetDialogListener(this));
         builder.setOnCancelListener(new CancelResetDialogListener(this));
         dialog = builder.create();
         break;
      case 3:
         ProgressDialog progress = new ProgressDialog(this);
         dialog = progress;
         progress.setMessage(getString(R.string.getting_track_info));
         progress.setIndeterminate(true);
         progress.setOnCancelListener(new CancelTaskDialogListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               // The share intent is built from the state at menu creation; choosing the share
               // item builds it again.
               shareActionProvider.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      if (needRefreshAction) {
         // Storing the refresh item here is what lets a deferred spinner request start.
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshProgressRequested) {
            showRefreshProgress();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService service = audioService;
      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      pendingTrackItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int index = position + listOffset;
      // Negative indexes are ignored, but super still receives the click.
      if (index >= 0) {
         playTrack(index);
      }
      super.onListItemClick(listView, view, position, id);
   }
 
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.goto_current_track:
         // Scrolls to the service's current item only when the service plays this list and the
         // item is found in it; every other case shows the no-current-track toast.
         if (playlist != null) {
            AudioService service = audioService;
            if (isPlayingThisPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
               // E.g. the current item at playlist index 7 with offset 0 selects row 7.
               getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
               handled = true;
               break;
            }
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      case R.id.repeat_mode_off:
         // Without a playlist, the repeat entries stay unhandled and fall through to the helper
         // and super.
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         break;
      case R.id.shuffle_mode_off:
         // The shuffle entries leave handled false, so ActionBarHelper and super also see the
         // event.
         setPlaylistMode(PlayOrder.SEQUENTIAL, null);
         break;
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlayOrder.SHUFFLE, null);
         break;
      case R.id.stop:
         if (audioService != null) {
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
         }
         handled = true;
         break;
      case R.id.refresh:
         // The scroll position is saved before re-expanding, so updateListAdapter can restore it
         // when the new list arrives.
         savePlayerPosition();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         // The share item's provider gets an intent built from the current track.
         Intent shareIntent = createShareIntent();
         ((ShareActionProvider) item.getActionProvider()).setShareIntent(shareIntent);
         handled = true;
         break;
      }
      if (!handled) {
         handled = ActionBarHelper.handleOptionsItem(this, item);
      }
      if (!handled) {
         handled = super.onOptionsItemSelected(item);
      }
      return handled;
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // Saves the scroll position and the playlist state on every pause.
      savePlayerPosition();
      configChanging = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView)(trackInfoView.findViewById(R.id.title_text));
            if (titleText != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  titleText.setText(trackInfoTitle);
               else
                  titleText.setText(getString(R.string.track_has_no_title));
            }
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView infoText = (TextView)(trackInfoView.findViewById(R.id.artist_text));
            if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
               if (heading != null)
                  heading.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (infoText != null) {
                  infoText.setVisibility(View.GONE);
               }
            }
            else {
               if (heading != null)
                  heading.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (infoText != null) {
                  infoText.setText(trackInfoArtist);
                  infoText.setVisibility(View.VISIBLE);
               }
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            infoText = (TextView)(trackInfoView.findViewById(R.id.album_text));
            if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
               if (heading != null)
                  heading.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (infoText != null) {
                  infoText.setVisibility(View.GONE);
               }
            }
            else {
               if (heading != null)
                  heading.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (infoText != null) {
                  infoText.setText(trackInfoAlbum);
                  infoText.setVisibility(View.VISIBLE);
               }
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            infoText = (TextView)(trackInfoView.findViewById(R.id.year_text));
            if (trackInfoYear == null || trackInfoYear.length() == 0) {
               if (heading != null)
                  heading.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (infoText != null) {
                  infoText.setVisibility(View.GONE);
               }
            }
            else {
               if (heading != null)
                  heading.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (infoText != null) {
                  infoText.setText(trackInfoYear);
                  infoText.setVisibility(View.VISIBLE);
               }
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            infoText = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
            if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
               if (heading != null)
                  heading.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (infoText != null) {
                  infoText.setVisibility(View.GONE);
               }
            }
            else {
               if (heading != null)
                  heading.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (infoText != null) {
                  infoText.setText(trackInfoShoutcast);
                  infoText.setVisibility(View.VISIBLE);
               }
            }
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            infoText = (TextView)(trackInfoView.findViewById(R.id.description_text));
            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
               if (heading != null)
                  heading.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (infoText != null) {
                  infoText.setVisibility(View.GONE);
               }
            }
            else {
               if (heading != null)
                  heading.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (infoText != null) {
                  infoText.setText(trackInfoDescription);
                  infoText.setVisibility(View.VISIBLE);
                  // With a description present, a task is posted to the scroll view so it runs
                  // after the dialog's layout.
                  ScrollView scrollview = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
                  if (scrollview != null) {
                     scrollview.post(new ScrollToEndTask(this, scrollview));
                  }
               }
            }
         }
      }
      else if (id == 3) {
         if (pendingTrackItem != null) {
            final AudioItem item = pendingTrackItem;
            // Live streams are read remotely from the URI. Assets are opened as a file descriptor
            // under the playlist folder, and other items are read from their URI as a file.
            if (item.getTrackType().isLiveStream()) {
               pendingTrackItem = item;
               LiveStreamCallback callback = new LiveStreamCallback(this, item);
               RemoteTrackInfoTask eventTask = new RemoteTrackInfoTask(callback);
               metadataTask = eventTask;
               eventTask.execute(item.getUri());
            }
            else {
               pendingTrackItem = item;
               TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
               if (item.isAsset()) {
                  AssetTrackInfoTask eventTask = new AssetTrackInfoTask(callback);
                  metadataTask = eventTask;
                  try {
                     String assetPath = item.getUri();
                     // E.g. folder "Audio61793/playlist_464304_378700_61793" with URI "t.mp3"
                     // opens "Audio61793/playlist_464304_378700_61793/t.mp3"; an empty folder
                     // leaves the URI unchanged.
                     String assetFolder = playlist != null ? playlist.getFolder() : "Audio61793/playlist_464304_378700_61793";
                     if (assetFolder != null && !"".equals(assetFolder)) {
                        assetPath = assetFolder + "/" + assetPath;
                     }
                     AssetFileDescriptor afd = getAssets().openFd(assetPath);
                     eventTask.execute(afd);
                  } catch (IOException e) {
                     e.printStackTrace();
                     // If the asset cannot be opened, the loader and pending item are cleared and
                     // the result runnable is posted for the item.
                     metadataTask = null;
                     pendingTrackItem = null;
                     if (handler != null) {
                        handler.post(new TrackInfoLoadedRunnable(this, item));
                     }
                  }
               }
               else {
                  FileTrackInfoTask eventTask = new FileTrackInfoTask(callback);
                  metadataTask = eventTask;
                  eventTask.execute(item.getUri());
               }
            }
         }
         else {
            // With no pending item, the error runnable is posted rather than run inline, so it
            // runs after showDialog returns.
            if (handler != null) {
               handler.post(new
                     TrackInfoErrorRunnable2(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      // Each time the menu opens, the submenu entries matching the stored shuffle and repeat modes
      // are checked.
      MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      if (menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
         if (subMenu != null) {
            PlayOrder shuffle = getPlaylistMode();
            menuItem = subMenu.findItem(
                  (shuffle == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }

      menuItem = menu.findItem(R.id.repeat_mode);
      if (menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
         if (subMenu != null) {
            RepeatMode repeat = getRepeatMode();
            int id;
            switch (repeat) {
            case OFF:
               id = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               id = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               id = R.id.repeat_mode_all;
               break;
            default:
               id = R.id.repeat_mode_off;
               break;
            }
            menuItem = subMenu.findItem(id);
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // For an expandable playlist, a manager whose last status is EXPANDED triggers a
      // re-expansion and one at SAVED triggers a load limited to one day; other statuses do
      // nothing.
      if (playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Audio61793_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24*60*60*1000);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         // Applied here, after onCreate has set the adapter, and then cleared so it is not applied
         // again.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      configChanging = true;
      // Marks a configuration change; onPause clears the flag again.
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Also kept in listState itself, which onResume applies if the activity is not recreated.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is saved only while the dialog shows; the track-info strings are saved
      // every time.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollview = trackInfoView.findViewById(R.id.scrollview);
         if (scrollview != null) {
            trackInfoScrollY = scrollview.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }   
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshProgressRequested);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.refreshActionBar(getSupportActionBar(), themeStyle);
      streamType = PodcastPreferences.getPlayerMode(this);
      // Binds only when neither connected nor already binding, so playTrack and onStart never bind
      // twice.
      if (!serviceConnected && !serviceBinding) {
         serviceBinding = true;
         Intent startIntent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
         startIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
         bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is registered once per start and dropped in onStop, and the null checks stop
      // duplicate registrations.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.renvedor.surattalak.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio61793$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }
      if (setRingtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio61793$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, intentFilter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.renvedor.surattalak.Audio61793.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio61793$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, intentFilter);
         }
      }
      // Refreshes the controls using whatever service reference is currently held.
      updateSeekBar();
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if (playlistExpandable && !Audio61793_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      // A pending bind is unbound too, because bindService registers the connection as soon as it
      // is called.
      if (serviceConnected || serviceBinding) {
         unbindService(audioServiceConnection);
         serviceConnected = false;
         serviceBinding = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // The cached views are dropped, so the next start looks them up again and updateSeekBar
      // reloads the title.
      trackTitleText = null;
      seekBar = null;
      hideRefreshProgress();
      ActivityTracker.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService player = audioService;
   }

   // The helpers' hooks into this activity.

   /**
    * A static flag; the helpers call it without using the result.
    */
   static boolean getCurrentIndex() {
      return playlistEnabled;
   }

   // Constant switch; the helpers call it without using the result.
   static boolean refreshPlaybackState() {
      return false;
   }

   /**
    * A service found paused on connect gets the paused indicator, as the receivers give it on
    * Paused.
    */
   static void resumeFromPause(Audio61793 activity) {
      if (activity.loadingIndicator != null) {
         activity.loadingIndicator.startBlinking();
      }
   }

   static void restorePlayback(Audio61793 activity) {
      // Refreshes the seek bar, both times and the play buttons from the service.
      activity.updateSeekBar();
   }

   /**
    * On a fresh start the list is refreshed once the service is bound, so the pending autoplay
    * (updateListAdapter) can run and the saved list position is restored.
    */
   static void restorePlaylistPosition(Audio61793 activity) {
      activity.updateListAdapter(activity.getListView());
   }

   /**
    * Shows the stored shuffle and repeat modes once the service is bound.
    */
   static void updateMenuState(Audio61793 activity) {
      activity.updateShuffleIndicator(activity.getPlaylistMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
   }

   /**
    * Losing the cache service stops the cache refresh, as onStop does.
    */
   static void clearCacheState(Audio61793 activity) {
      if (activity.trackInfoTask != null) {
         activity.trackInfoTask.cancel(true);
         activity.trackInfoTask = null;
      }
   }

   /**
    * Whether the item's file is in the cache; the cache refresh keeps its flag only then.
    */
   static boolean isItemInUse(Audio61793 activity, String uri) {
      return activity.isCached(uri);
   }

   /**
    * The track-info loader has ended or was cancelled.
    */
   static void clearTrackInfo(Audio61793 activity) {
      activity.metadataTask = null;
   }

   /**
    * New track info is shown from the top.
    */
   static void fillTrackInfoFields(Audio61793 activity) {
      activity.trackInfoScrollY = 0;
   }

   /**
    * The track-info request is over, so it is not saved for a restart.
    */
   static void refreshTrackInfoLayout(Audio61793 activity) {
      activity.pendingTrackItem = null;
   }
}
