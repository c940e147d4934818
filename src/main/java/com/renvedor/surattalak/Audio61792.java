/*
 * Runs a list screen for one bundled audio playlist and drives a separate playback service from
 * it. onCreate either builds the playlist directly from resource arrays or, when the arrays make
 * it expandable, asks a playlist-manager service to load a saved JSON copy or to expand the
 * arrays. That result comes back as a broadcast to PlaylistManagerReceiver, which installs the
 * list and hands it to the playback service. onStart binds the playback service and registers
 * three receivers, and onStop undoes both in the same start/stop cycle. Shuffle and repeat choices
 * persist in shared preferences and are mirrored onto the activity's and the service's playlists.
 */
package com.renvedor.surattalak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio61792 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Read only through getListPosition; it is static, so every instance of the activity sees the
	 * same value.
	 */
	private static boolean enabledByDefault = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper playlistHelper = new HomeAsUpHelper();
	/**
	 * Cancelled with interruption and cleared both in onStop and when the cache service connection
	 * is lost (clearCacheState).
	 */
	private CacheRefreshTask2 cacheTask;
	/**
	 * True only when onCreate ran without saved state; refreshList consumes it to possibly
	 * auto-start the first track once, then resets it.
	 */
	boolean firstResume;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared again on the next
	 * onPause.
	 */
	private boolean retaining;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item, or null when the menu is not built yet or the refresh action
	 * was removed; showRefreshProgress needs it to show the spinner.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show
	 * it; it is also saved across restarts under START_PROGRESS.
	 */
	private boolean refreshing;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
	 * the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track resource arrays describe a playlist that must go through the playlist
	 * manager; it gates loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to adapter positions to turn them into playlist indices, and subtracted again when
	 * scrolling to a playlist index.
	 */
	private int listOffset;
	/**
	 * The playlist this activity shows; it is replaced wholesale when the playlist manager
	 * broadcasts a loaded or expanded list.
	 */
	Playlist playlist;
	PlaylistLoadTask loadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle; it is saved across restarts, and the receivers compare it
	 * with the no_track string to decide whether to blank the title.
	 */
	String statusText;
	AudioService service;
	private AudioServiceReceiver audioServiceReceiver;
	boolean playerReady;
	/**
	 * Bound cache service, or null; when null, download and delete actions fall back to sending
	 * intents to AudioCacheService, and isCached reports false.
	 */
	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once and later calls
	 * reuse it.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerMode playerMode;
	/**
	 * A single reused Toast, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast;
	/**
	 * bound and bindRequested together decide whether onStart binds and onStop unbinds, so each
	 * bindService call is matched by exactly one unbindService.
	 */
	boolean bound;
	private boolean bindRequested;
	/**
	 * These four flags gate which context-menu entries are offered and are checked again when an
	 * entry is chosen.
	 */
	private boolean ringtoneAllowed;
	private boolean notificationAllowed;
	private boolean alarmAllowed;
	private boolean shareAllowed;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its
	 * ShareActionProvider.
	 */
	private boolean shareActionEnabled;
	boolean pendingWork;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that constructed the
	 * activity; the track-info fallbacks in onPrepareDialog run through it.
	 */
	private final Handler handler;
	/**
	 * Display rotation captured at the end of onCreate; -1 until then or when no display is
	 * available.
	 */
	private int rotation;
	/**
	 * Sets the default flags and creates the helpers that need this instance: the two service
	 * connections, the blinking ticker and the seek-position updater.
	 */
	public Audio61792() {
		playerMode = PlayerMode.STREAM;
		toast = null;
		bound = false;
		bindRequested = false;
		ringtoneAllowed = true;
		notificationAllowed = true;
		alarmAllowed = true;
		shareAllowed = true;
		shareActionEnabled = true;
		pendingWork = false;
		handler = new Handler();
		rotation = -1;
		// The playback connection and the cache connection are separate objects, so losing one
		// service does not tear down the other.
		serviceConnection = new PlaybackConnectionAlt(this);
		cacheConnection = new CacheConnectionAlt(this);
		// The ticker wraps a runnable that blinks the current-time view; the receivers start it on
		// pause and stop it on play, stop or prepare.
		progressTicker = new ProgressSpinner(new BlinkRunnableAlt(this));
		seekRunnable = new ProgressUpdaterAlt(this);
	}

	private ServiceConnection serviceConnection;
	private ServiceConnection cacheConnection;
	/**
	 * True while the track-info dialog is shown; it is saved across restarts and keeps
	 * onPrepareDialog filling that dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * The track-info strings below are what onPrepareDialog shows; each empty or null one hides
	 * its heading, divider line and text view.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; it is saved across restarts so the request survives, and a
	 * non-null value makes onCreate load the playlist with a zero max age.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running track-info loader, cancelled in onDestroy; the cancel listener of the progress
	 * dialog also works on it.
	 */
	AsyncLoader trackInfoTask;
	/**
	 * Vertical scroll of the track-info dialog, saved in onSaveInstanceState only while the dialog
	 * is showing; refreshTrackInfo resets it to 0.
	 */
	int trackInfoScrollY;
	/**
	 * File name the ShareActionProvider uses to keep its share-target history.
	 */
	static final String SHARE_HISTORY_FILE = "share_history.xml";
	/**
	 * REPEAT_MODE and PLAYLIST_MODE are keys in the preferences file named by ACTIVITY_NAME; their
	 * values are enum constant names.
	 */
	static final String REPEAT_MODE = "REPEAT_MODE";
	static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String ACTIVITY_NAME = "com.renvedor.surattalak.AudioActivity";
	/**
	 * Dialog ids for showDialog; id 0 is the about dialog handled in onCreateDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GET_TRACK_INFO = 3;
	/**
	 * Context-menu group ids; each menu item's id carries the adapter position, and
	 * onContextItemSelected dispatches on the group.
	 */
	static final int GROUP_RINGTONE = 1;
	static final int GROUP_NOTIFICATION = 2;
	static final int GROUP_ALARM = 3;
	static final int GROUP_SHARE = 4;
	static final int GROUP_TRACK_INFO = 6;
	static final int GROUP_DOWNLOAD_PLAY = 11;
	static final int GROUP_DOWNLOAD = 12;
	static final int GROUP_DELETE_DOWNLOAD = 13;
	static final int GROUP_PLAY = 14;
	static final int GROUP_SKIP = 15;
	static final int GROUP_PLAY_PAUSE = 16;
	static final int GROUP_STOP = 17;
	static final int GROUP_PLAY_START = 18;
	static final int GROUP_DELETE_ITEM = 19;
	ProgressSpinner progressTicker;
	Runnable seekRunnable;
	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATUS_TEXT = "StatusText";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Holds the pending-spinner flag (refreshing), not a progress value.
	 */
	private static final String START_PROGRESS = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	// Constant switches; the receivers call them without using the result.
	private static boolean handlesPlaybackStart() {
		return true;
	}
	static boolean handlesSeekWithoutBar() {
		return false;
	}
	private static boolean handlesNowPlayingText() {
		return true;
	}
	private static boolean handlesCacheUpdate() {
		return false;
	}

	// The helpers' hooks into this activity.
	/**
	 * A static flag; the helpers call it without using the result.
	 */
	static boolean getListPosition() {
		// Returns the static flag unchanged; this method reads no list position.
		return enabledByDefault;
	}
	/**
	 * A service found paused on connect blinks the time, as the receivers do on Paused.
	 */
	static void resumeIfPaused(Audio61792 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.startBlinking();
		}
	}
	/**
	 * On a fresh start the list is refreshed once the service is bound, so the pending sync
	 * (refreshList) can run and the saved list position is restored.
	 */
	static void restoreListState(Audio61792 activity) {
		// refreshList only does its first-resume work once both playlist and service are present,
		// so running it again after connecting catches the case where the playlist arrived first.
		activity.refreshList(activity.getListView());
	}
	/**
	 * Re-reads position, duration, title and button state from the newly bound service.
	 */
	static void restorePlaybackState(Audio61792 activity) {
		activity.updateSeekBar();
	}
	/**
	 * Shows the stored shuffle and repeat modes once the service is bound.
	 */
	static void finishConnect(Audio61792 activity) {
		// The modes are read from preferences, so the indicators show the stored choice rather
		// than the service's own state.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	/**
	 * Losing the cache service stops the cache refresh, as onStop does.
	 */
	static void clearCacheState(Audio61792 activity) {
		if (activity.cacheTask != null) {
			activity.cacheTask.cancel(true);
			activity.cacheTask = null;
		}
	}
	/**
	 * Whether the item's file is in the cache; the cache refresh keeps its flag only then.
	 */
	static boolean isItemInUse(Audio61792 activity, String uri) {
		return activity.isCached(uri);
	}
	/**
	 * The track-info loader has ended or was cancelled.
	 */
	static void dismissLoadingDialog(Audio61792 activity) {
		activity.trackInfoTask = null;
	}
	/**
	 * New track info is shown from the top.
	 */
	static void refreshTrackInfo(Audio61792 activity) {
		activity.trackInfoScrollY = 0;
	}
	/**
	 * The track-info request is over, so it is not saved for a restart.
	 */
	static void resetTrackInfo(Audio61792 activity) {
		activity.trackInfoItem = null;
	}

	/**
	 * Builds the share/“listening to” text for one item. With a title, any non-empty artist, album
	 * and year are appended in that order inside parentheses, comma-separated: title "Song",
	 * artist "A", no album, year "1999" gives "Song (A, 1999)". A live stream then gets a space
	 * and its URI appended. Without a title the URI alone is used, and a null item gives an empty
	 * string. The result is always passed through the listening_to format string.
	 */
	private String buildListeningText(AudioItem item) {
		String text;
		String sep;
		String artist;
		String album;
		String year;
		boolean haveArtist = false;
		boolean haveAlbum = false;
		boolean haveYear = false;
		text = "";
		if (item != null) {
			// The assignment keeps the title in text, so the later concatenations build on it
			// directly.
			if ((text = item.getTitle()) != null && text.length() > 0) {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				} else {
					haveArtist = false;
				}
				if (album != null && album.length() > 0) {
					haveAlbum = true;
				} else {
					haveAlbum = false;
				}
				if (year != null && year.length() > 0) {
					haveYear = true;
				} else {
					haveYear = false;
				}
				if (haveArtist || haveAlbum || haveYear) {
					text = text + " (";
					if (haveArtist) {
						text = text + artist;
						if (haveAlbum) {
							text = text + ", " + album;
						}
						if (haveYear) {
							text = text + ", " + year;
						}
					} else if (haveAlbum) {
						text = text + album;
						if (haveYear) {
							text = text + ", " + year;
						}
					} else if (haveYear) {
						text = text + year;
					}
					text = text + ")";
				}
				// The separator test only matters for the empty case; inside this branch the title
				// is non-empty, so the URI is always preceded by a space.
				if (item.getTrackType().isLiveStream()) {
					if (text.length() > 0) {
						sep = " ";
					} else {
						sep = "";
					}
					text = text + sep + item.getUri();
				}
			} else if ((text = item.getUri()) != null && text.length() > 0) {
				text = item.getUri();
			} else {
				text = "";
			}
		}
		return getString(R.string.listening_to, text);
	}
	/**
	 * Runs checks in a fixed order, each stopping with a toast: storage mounted, playlist present,
	 * index valid, item not a live stream, and telephony available for the ringtone type. The work
	 * is then done by SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 * ringtoneType must be one of the three RingtoneManager types, because getRingtypeLabel throws
	 * on any other value.
	 */
	private void setItemAsRingtone(int i, int ringtoneType) {
		String state;
		AudioItem item;
		state = Environment.getExternalStorageState();
		// Checked first, because the error messages that follow assume there is storage to copy
		// the track to.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		item = null;
		if (playlist.isValidIndex(i)) {
			item = playlist.getItem(i);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.getTrackType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		// Notification and alarm sounds are allowed without telephony; only the ringtone type is
		// refused on such devices.
		if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * Asks the playlist manager to load the saved playlist JSON, passing the maximum acceptable
	 * age in milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter makes the receiver expand the playlist from resources instead.
	 */
	private void loadPlaylist(long MaxAge) {
		Intent intent;
		intent = new Intent("com.renvedor.surattalak.Audio61792.PlaylistManager.action.LOAD", null, this, com.renvedor.surattalak.Audio61792_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61792_playlist.json");
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", MaxAge);
		startService(intent);
	}
	/**
	 * Installs the current playlist into the list, creating the adapter on first use and swapping
	 * its playlist afterwards. It then restores the scroll spot that savePlaybackPosition stored.
	 * On the first resume, once both a playlist and a bound service exist, it starts track 0 if
	 * the service is idle, or if it is stopped on a different playlist. A service that is stopped
	 * on this same playlist is left alone.
	 */
	private void refreshList(ListView listView) {
		if (listView != null){
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio61792);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = ((PlaylistAdapter)getListAdapter());
				if (playlistAdapter != null){
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// These are the activity's own preferences (getPreferences), not the ACTIVITY_NAME
			// file that holds the shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// firstResume is cleared only inside this branch, so a call made before the service
			// binds keeps the auto-start pending for a later call.
			if ((firstResume) && (playlist != null) && (service != null)) {
				boolean isPlaylist = playlist.matches(service.getPlaylist());
				if ((service.isIdle())
						|| ((service.isStopped()) && (!isPlaylist))) {
					playTrack(0);
				}
				firstResume = false;
			}
		}
	}
	/**
	 * Sets the shuffle icon from the play order; any order other than SHUFFLE shows the off icon,
	 * and the method does nothing when the layout lacks the indicator.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder){
		ImageView shuffleImage;
		Resources resources;

		shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			resources = getResources();
			switch (playOrder){
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	/**
	 * Applies the order to the activity's playlist and to the service's playlist, updates the
	 * icon, persists the choice and optionally toasts. The service's list is only reshuffled when
	 * its order differs from the freshly shuffled activity list, so two lists that already share
	 * an order end up in the same order. Passing null or an empty toast text suppresses the
	 * message, as the menu handlers do.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastText){
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;
		Playlist serviceList;

		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		serviceList = null;
		if (service != null) {
			serviceList = service.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(playOrder);
			if ((playOrder == PlayOrder.SHUFFLE)
					&& ((playlist != null) ? (!serviceList.hasSameOrder(playlist)) : true)) {
				serviceList.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE, playOrder.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	private void updateRepeatIndicator(RepeatMode repeatMode){
		ImageView repeatImage;
		Resources resources;

		repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			resources = getResources();
			switch (repeatMode){
				case OFF:
					repeatImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	/**
	 * Pushes the repeat mode to the service and the playlist, updates the icon and persists the
	 * mode name. A null or empty toast text skips the message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText){
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;

		if (service != null) {
			service.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	/**
	 * Ignores null or empty text; otherwise it creates the shared Toast on first use, then reuses
	 * it with the new text.
	 */
	private void showToast(String text){
		if (text != null) {
			if (text.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(text);
					toast.show();
				}
			}
		}
	}
	/**
	 * Exactly one of play and pause is made visible. Pause shows only when the service is playing
	 * and its playlist matches this activity's, so playback of another list still shows play here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = ((isPlaying) && (isPlayingPlaylist()));
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause?View.GONE:View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	private boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	/**
	 * Marks the index current, hands the playlist to the service with auto-resume off, and starts
	 * playback through a play intent carrying the index. The item is read from the list adapter,
	 * so the adapter must already be set. Nothing happens when the adapter has no item at the
	 * index or the service is not bound yet.
	 */
	private void playTrack(int index) {
		AudioItem item;
		Intent intent;

		if (playlist != null){
			playlist.setCurrentIndex(index);
		}
		item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (service != null)) {
			service.setPlaylist(playlist);
			service.syncPlaylist();
			service.setAutoResume(false);
			intent = new Intent(service.getPlayAction(), null, this, service.getClass());
			intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar call setTrackTitle,
			// which re-reads the now-playing text from the service.
			trackTitleView = null;
			// If no binding exists, the same play intent is used to bind; once connected, the
			// connection hooks refresh the display.
			if (! bound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	// Hands the loaded playlist to the service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist list) {
		int trackIndex;
		AudioItem item;
		if ((service != null) && (list != null)) {
			Playlist serviceList = service.getPlaylist();
			if (serviceList != null) {
				Playlist.clearCache();
				if (!serviceList.equals(playlist)) {
					if (!serviceList.matches(list))
						return;
					trackIndex = serviceList.getCurrentIndex();
					if ((!list.isValidIndex(trackIndex)) || (!AudioItem.isSame(list.getItem(trackIndex), service.getCurrentItem()))) {
						trackIndex = -1;
						item = service.getCurrentItem();
						if (item != null) {
							trackIndex = list.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = list.indexOfUri(item.getUri());
							}
						}
					}
					if (list.isValidIndex(trackIndex)) {
						list.setCurrentIndex(trackIndex);
					}
				}
				// Copied so the list's rows and buttons reflect what the service is actually doing
				// after the handover.
				list.setPlaybackState(service.getState());
			}
			service.setPlaylist(list);
			service.syncPlaylist();
		}
	}
	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	/**
	 * Maps a RingtoneManager type to its display label and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getRingtypeLabel(int type) {
		switch (type) {
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
	}
	/**
	 * The view is looked up once and cached; onStop clears related view caches, and this one is
	 * re-found whenever it is null.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	/**
	 * statusText is updated even when the title view is missing, so the saved state still carries
	 * the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	/**
	 * Builds a playlist shell with folder, modes and owner but no tracks, then hands it to the
	 * manager through its static current-playlist slot. The resource-array ids go in the intent,
	 * and the manager fills the list, saves it and broadcasts PLAYLIST_EXPANDED. The spinner is
	 * shown until that broadcast or an ERROR_EXPANDING one arrives. If the shell cannot be built,
	 * the existing playlist is redisplayed instead.
	 */
	final void expandPlaylist() {
		Intent intent;

		intent = new Intent("com.renvedor.surattalak.Audio61792.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), com.renvedor.surattalak.Audio61792_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist list = expander.setFolder("Audio61792/playlist_464304_378700_61792")
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (list != null){
			// The manager reads the playlist from this static slot rather than from the intent, so
			// this call must precede startService.
			Audio61792_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61792_track_files);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61792_track_titles);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61792_track_descriptions);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61792_track_types);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61792_playlist.json");
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}
	/**
	 * Reads the stored mode name, defaulting to OFF. Playlist, service and the OFF default are
	 * consulted only when the preferences object itself is null. A stored name that is not a
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode;
		SharedPreferences prefs;
		repeatMode = null;
		prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (service != null) {
				repeatMode = service.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for the play order, with SEQUENTIAL as the default stored
	 * name.
	 */
	final PlayOrder getShuffleMode() {
		SharedPreferences prefs;
		PlayOrder playOrder;
		playOrder = null;
		prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (service != null) {
				playOrder = service.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	/**
	 * Stores the first visible row and its pixel offset from the list top, so refreshList can call
	 * setSelectionFromTop with both. Row 7 scrolled 20 px above the top stores 7 and -20. An empty
	 * list stores 0 and 0. The playlist's playback state name and current index are stored too
	 * when a playlist exists.
	 */
	private void savePlaybackPosition(){
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	/**
	 * False when either side is missing; otherwise true when the service's playlist matches this
	 * activity's. Most display updates here depend on this test.
	 */
	final boolean isPlayingPlaylist() {
		if ((service != null) && (playlist != null)){
			return playlist.matches(service.getPlaylist());
		} else{
			return false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	/**
	 * Play passes the playlist's current index, or 0 without a playlist, and first hands the
	 * playlist to the service so it plays this list. Pause and stop just send the service's
	 * actions.
	 */
	@Override
	public void onClick(View view) {
		int id;
		Intent intent;
		BaseAdapter baseAdapter;

		if (view != null) {
			id = view.getId();
			if (id == R.id.play) {
				if (service != null) {
					service.setPlaylist(playlist);
					service.syncPlaylist();
					intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (service != null) {
					startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
				}
			} else if (id == R.id.stop) {
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist; otherwise
				// they just move the list's own cursor and redraw the rows.
				if (isPlayingPlaylist()) {
					startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(service.getNextAction(), null, this, service.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new
				// state.
				switch (getRepeatMode()) {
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
	public void onCreate(Bundle savedInstanceState) {
		ViewStub controlsStub;
		View controlsView;
		ListView lstview;
		String itemVerse;
		ImageButton verseButton;
		ImageButton nextButton;
		View shuffleBox;
		View repeatBox;
		ActionBar actionBar;
		TextView trackTitle;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout rather than
			// taking the stub's id.
			controlsStub.setInflatedId(View.NO_ID);
			controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour string that fails to parse leaves the title at its layout colour.
					try {
						itemVerse = "#bebebe";
						trackTitle.setTextColor(ColorParser.parseColor(itemVerse));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		verseButton = (ImageButton) findViewById(R.id.prev);
		if (verseButton != null) {
			verseButton.setOnClickListener(this);
		}
		nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, playlistHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		lstview = getListView();
		registerForContextMenu(lstview);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageHelper.setImage(backgroundImage, this.getResources(), R.drawable.audio61792_background_image);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshing = savedInstanceState.getBoolean(START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// Only a fresh start may auto-play the first track; a recreated activity keeps whatever
		// the service is doing.
		firstResume = (savedInstanceState == null);
		if (Audio61792_PlaylistManager.isLoadingOrExpanding(this)){
			if (savedInstanceState == null) {
				// On a fresh start during a manager operation, these flags are recomputed; after a
				// restart they came from the saved state above.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio61792_track_types, R.array.Audio61792_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio61792_PlaylistManager.isExpanding(this)){
				showRefreshProgress();
			}
		} else{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio61792_track_types, R.array.Audio61792_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A pending or shown track-info dialog forces a zero max age; otherwise a saved
				// copy up to 86400000 ms (24 hours) old is accepted.
				long maxAgeMillis = ((showingTrackInfo) || (trackInfoItem != null)) ? 0L : 86400000L;
				loadPlaylist(maxAgeMillis);
			} else{
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Audio61792/playlist_464304_378700_61792")
						.addTracks(this, R.array.Audio61792_track_files, R.array.Audio61792_track_titles, R.array.Audio61792_track_descriptions, R.array.Audio61792_track_types)
						.setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				refreshList(lstview);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AnalyticsReporter.start(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;

		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in a field because onPrepareDialog and
				// onSaveInstanceState look up its children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickResetListener(this))
						.setOnCancelListener(new CancelResetListener(this))
						.create();
				break;
			case DIALOG_GET_TRACK_INFO:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		Intent shareIntent;
		MenuItem shareItem;
		ShareActionProvider actionProvider;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		actionProvider = null;
		if (shareActionEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);
					shareIntent = createShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = service;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		service = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long itemId) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, itemId);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean defaultHandled;
		Intent shareIntent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (service != null) {
					this.startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
				defaultHandled = true;
				break;
			case R.id.refresh:
				// The scroll spot is saved first so the refreshList call that follows the
				// expansion can restore it.
				savePlaybackPosition();
				expandPlaylist();
				defaultHandled = true;
				break;
			case R.id.share:
				shareIntent = createShareIntent();
				((ShareActionProvider) item.getActionProvider()).setShareIntent(shareIntent);
				defaultHandled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				defaultHandled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				defaultHandled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					defaultHandled = true;
				} else{
					defaultHandled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					defaultHandled = true;
				} else{
					defaultHandled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					defaultHandled = true;
				} else{
					defaultHandled = false;
				}
				break;
			case R.id.goto_current_track:
				// Scrolls to the service's current item, converted back from a playlist index to a
				// list position by subtracting listOffset; a toast explains when this playlist is
				// not the one playing.
				if (isPlayingPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
					getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
					defaultHandled = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				defaultHandled = true;
				break;
			default:
				defaultHandled = false;
				break;
		}
		if ((defaultHandled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item)))
			return true;
		return false;
	}
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Persisting here, rather than in onStop, also covers a pause that ends with the process
		// being killed.
		savePlaybackPosition();
		retaining = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView titleText;
		View artistHeading;
		View artistLine;
		TextView artistText;
		View yearHeading;
		View yearLine;
		TextView yearText;
		View shoutcastHeading;
		View shoutcastLine;
		TextView shoutcastText;
		View descriptionHeading;
		View descriptionLine;
		TextView descriptionText;
		ScrollView scrollview;
		View albumHeading;
		View albumLine;
		TextView albumText;

		if (id == DIALOG_TRACK_INFO) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing title still shows a placeholder, unlike the other sections,
						// which are hidden.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted so the scroll happens after the dialog's layout pass, when
							// the content height is known.
							scrollview.post(new ScrollToEndRunnable(this, scrollview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Picks a loader by item kind: live streams use the remote task, assets open a file
			// descriptor, and anything else is read from its URI.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					StreamInfoCallback streamInfoCallback;
					trackInfoItem = item;
					streamInfoCallback = new StreamInfoCallback(this, item);
					RemoteTrackInfoTask remoteTrackInfoTask;
					trackInfoTask = remoteTrackInfoTask = new RemoteTrackInfoTask(streamInfoCallback);
					remoteTrackInfoTask.execute(new String[] { item.getUri() });
				} else {
					TrackInfoCallbackAlt trackInfoCallbackAlt;
					trackInfoItem = item;
					trackInfoCallbackAlt = new TrackInfoCallbackAlt(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTrackInfoTask;
						trackInfoTask = assetTrackInfoTask = new AssetTrackInfoTask(trackInfoCallbackAlt);
						try {
							String trackLabel;
							String fileNameString;
							String folder;
							AssetFileDescriptor assetFileDescriptor;
							trackLabel = item.getUri();
							folder = (playlist != null) ? playlist.getFolder() : "Audio61792/playlist_464304_378700_61792";
							// The asset path is the playlist folder plus the item URI: a folder
							// "Audio61792/playlist_464304_378700_61792" and a URI "a.mp3" open
							// "Audio61792/playlist_464304_378700_61792/a.mp3". An empty or null
							// folder uses the URI alone.
							fileNameString = ((folder != null) && (!"".equals(folder))) ? folder+"/"+trackLabel : trackLabel;
							assetFileDescriptor = getAssets().openFd(fileNameString);
							assetTrackInfoTask.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoLoadedTask(this, item));
							}
						}
					} else {
						FileTrackInfoTask fileTrackInfoTask;
						trackInfoTask = fileTrackInfoTask = new FileTrackInfoTask(trackInfoCallbackAlt);
						fileTrackInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to look up, a failure task is posted so the progress dialog can be
				// dismissed.
				if (handler != null) {
					handler.post(new TrackInfoFailedTask(this));
				}
			}
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		MenuItem shuffleItem;
		SubMenu shuffleSubMenu;
		MenuItem repeatItem;
		SubMenu repeatSubMenu;

		shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				int selectedItem = (getShuffleMode() == PlayOrder.SEQUENTIAL)?R.id.shuffle_mode_off:R.id.shuffle_mode_on;
				MenuItem selectedMenuItem = shuffleSubMenu.findItem(selectedItem);
				if (selectedMenuItem != null){
					selectedMenuItem.setChecked(true);
				}
			}
		}
		repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selectedItem = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						selectedItem = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						selectedItem = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectedItem = R.id.repeat_mode_all;
						break;
					default:
						selectedItem = R.id.repeat_mode_off;
						break;
				}
				MenuItem selectedMenuItem = repeatSubMenu.findItem(selectedItem);
				if (selectedMenuItem != null){
					selectedMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		PlaylistStatus playlistStatus;

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			playlistStatus = Audio61792_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle state){
		super.onRestoreInstanceState(state);
		// Kept until onResume, when the list view is ready for it.
		listState = state.getParcelable("listState");
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag records a configuration-change handover; onPause clears it.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		View scrollview;

		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null)) {
			scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS, refreshing);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlayerMode(this);
		Intent serviceIntent;
		if ((!bound) && (!bindRequested)) {
			bindRequested = true;
			serviceIntent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.renvedor.surattalak.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneServiceFilter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
			ringtoneServiceFilter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
			ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, ringtoneServiceFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		updateSeekBar();
	}
	@Override
	protected void onStop() {
		// An expandable playlist is handed back to the manager for saving, unless the manager is
		// already saving or expanding. The service is unbound only when onStart bound it, and the
		// receivers are unregistered. The cached views are cleared so the next start finds them
		// again.
		super.onStop();
		if ((playlistExpandable) && (!Audio61792_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if ((bound) || (bindRequested)) {
			unbindService(serviceConnection);
			bound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	/**
	 * Re-finds the seek bar on each call. It is disabled unless the service is playing this
	 * playlist. Otherwise the bar's maximum is set to the duration and the position and times are
	 * filled in, with -1 meaning unknown and showing 0:00. While the service is playing,
	 * seekRunnable is scheduled one second later. The seek listener and the play/pause buttons are
	 * refreshed on the same call.
	 */
	final void updateSeekBar() {
		int currentPosition;
		int duration;

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((service == null) || (!isPlayingPlaylist())) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (service.hasTrack()) {
					seekBar.setMax(service.getDuration());
					if (trackTitleView == null) {
						// Only a cleared title view triggers this, which is what playTrack's reset
						// of trackTitleView relies on.
						setTrackTitle(service.getNowPlayingText());
					}
					currentPosition = service.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					duration = service.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (service.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
				updatePlayPauseButtons(service.isPlaying());
			}
		}
	}
	/**
	 * Publishes the playlist through the manager's static slot before starting the SAVE request,
	 * because the manager reads it from there; the outcome is broadcast as PLAYLIST_SAVED or
	 * ERROR.
	 */
	final void savePlaylist() {
		Intent intent;

		intent = new Intent("com.renvedor.surattalak.Audio61792.PlaylistManager.action.SAVE", null, this, com.renvedor.surattalak.Audio61792_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61792_playlist.json");
		Audio61792_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	/**
	 * With the refresh item available, the spinner is shown at once. Otherwise the request is
	 * remembered in refreshing for onCreateOptionsMenu.
	 */
	private final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else{
			refreshing = true;
		}
	}
	/**
	 * Clears both the shown spinner and any remembered request.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService;

		audioService = service;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			int listIndex;
			AudioItem item;
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			listIndex = info.position + listOffset;
			if ((playlist != null) && (playlist.isValidIndex(listIndex))) {
				item = playlist.getItem(listIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed) {
					if (hasTelephony()) {
						menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed) {
					menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}

	/**
	 * A device without a TelephonyManager is treated as having telephony; otherwise any phone type
	 * but PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager;
		boolean result = false;
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			result = true;
		} else {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	/**
	 * Prefers the service's now-playing text, wrapped in listening_to unless it is empty or the
	 * no_track string, and appends the URI for a live stream. Without a track in the service, the
	 * playlist's current item is described through buildListeningText. An empty result falls back
	 * to “listening to” the app title. The intent is a plain-text ACTION_SEND.
	 */
	private Intent createShareIntent() {
		Intent result = null;
		String progressTitle = "";
		String summary = "";
		String itemTitle = "";

		if ((service != null) && (service.hasTrack())) {
			progressTitle = service.getNowPlayingText();
			if ((progressTitle != null) && (progressTitle.length() > 0) && (!progressTitle.equals(getString(R.string.no_track)) ) ){
				progressTitle = getString(R.string.listening_to, progressTitle);
			} else {
				progressTitle = "";
			}
			AudioItem item = service.getCurrentItem();
			if ((item != null) && (item.getTrackType().isLiveStream())) {
				itemTitle = item.getUri();
				if (progressTitle.length() > 0) {
					summary = progressTitle + " " + itemTitle;
				} else {
					summary = itemTitle;
				}
			} else {
				summary = progressTitle;
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item  = playlist.getCurrentItem();
			summary = buildListeningText(item);
		}
		if (summary.length() == 0) {
			summary = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, summary);
		return result;
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int groupId;
		AudioItem audioItem;
		if (item.getItemId() != View.NO_ID) {
			int listIndex = item.getItemId() + listOffset;
			groupId = item.getGroupId();
			AudioItem audioItem2;
			String trackTitle;
			Intent shareIntent;
			switch (groupId) {
				default:
					return super.onContextItemSelected(item);
				case GROUP_RINGTONE:
					if (ringtoneAllowed) {
						setItemAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION:
					if (notificationAllowed) {
						setItemAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM:
					if (alarmAllowed) {
						setItemAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						audioItem2 = playlist.getItem(listIndex);
						if (audioItem2 != null) {
							audioItem2.getTrackType().isLiveStream();
							// The item is parked in trackInfoItem before showDialog, because
							// onPrepareDialog reads it from there to choose and start the loader.
							trackInfoItem = audioItem2;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case GROUP_SHARE:
					if (!shareAllowed)
						break;
					shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							trackTitle = buildListeningText(audioItem);
							// Reached only if the listening text came back empty; the app title
							// then stands in for the track.
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							shareIntent = null;
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						shareIntent = null;
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					break;
				case GROUP_DOWNLOAD_PLAY:
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						// Only cacheable, non-streaming items are downloaded. With a bound cache
						// service the call is direct; otherwise an intent is sent with the
						// AUTOPLAY extra, true for download-and-play and false for a plain
						// download.
						if ((audioItem != null) && (audioItem.isCacheable())
								&& (!audioItem.getTrackType().isLiveStream())) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_DOWNLOAD:
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if ((audioItem != null) && (audioItem.isCacheable())
								&& (!audioItem.getTrackType().isLiveStream())) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_PLAY:
					playTrack(listIndex);
					break;
				case GROUP_SKIP:
					playTrack(listIndex);
					break;
				case GROUP_PLAY_PAUSE:
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current track; any other row is ignored.
					if (service != null) {
						if (playlist != null) {
							if (playlist.matches(service.getPlaylist())) {
								if (playlist.isCurrentIndex(listIndex)) {
									service.syncPlaylist();
									service.setAutoResume(false);
									startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
								}
							}
						}
					}
					break;
				case GROUP_STOP:
					if (service != null) {
						if (playlist != null) {
							if (playlist.matches(service.getPlaylist())) {
								if (playlist.isCurrentIndex(listIndex)) {
									service.syncPlaylist();
									service.setAutoResume(false);
									startService(new Intent(service.getStopAction(), null, this, service.getClass()));
								}
							}
						}
					}
					break;
				case GROUP_PLAY_START:
					// Rewinding seeks the service to 0 when the row is the current track. The
					// cache's saved position for the item is reset as well, and that reset alone
					// is done for other rows. The rows are redrawn only when something changed.
					if ((service != null) && (playlist != null)) {
						boolean changed;
						if ((playlist.matches(service.getPlaylist())) && (playlist.isCurrentIndex(listIndex))) {
							service.syncPlaylist();
							service.setAutoResume(false);
							service.seekTo(0);
							if (cacheService != null) {
								cacheService.setItemPosition(playlist.getItemUri(listIndex), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(listIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter baseAdapter;
							baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE_ITEM:
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case GROUP_DELETE_DOWNLOAD:
					if (playlist != null) {
						// Cancelling a download needs a bound cache service; without one the
						// choice does nothing.
						if (cacheService != null) {
							audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
								cacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Receives cache-service broadcasts but only reads the cache-update switch.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio61792 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			Audio61792 containerActivity;
			containerActivity = activity;
			handlesCacheUpdate();
		}
	}

	/**
	 * Turns playback-service broadcasts into display updates. Every action is ignored unless the
	 * service is playing this activity's playlist, so another list's playback leaves this screen
	 * alone. After any state change the list rows are redrawn so the playing row's state shows.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio61792 activity;
		public AudioServiceReceiver(Audio61792 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			String stateName;
			BaseAdapter baseAdapter;
			action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.renvedor.surattalak.broadcast.STATE_CHANGED".equals(action)) {
					stateName = intent.getStringExtra("com.renvedor.surattalak.extra.STATE");
					intent.getIntExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
					// The state extra holds a PlaybackState constant name; a missing or unknown
					// name makes valueOf throw.
					switch (PlaybackState.valueOf(stateName)) {
						case Playing:
							handlesPlaybackStart();
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
							if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
								activity.progressTicker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}
							break;
						case Stopped:
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
								activity.progressTicker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							// The title is blanked on stop unless it already shows the no_track
							// text.
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track) ) ){
									activity.setTrackTitle("");
								}
							}
							break;
						case Preparing:
							if (activity.service != null) {
								activity.setTrackTitle(activity.service.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
								activity.progressTicker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTimeText("0:00");
							break;
						default:
					}
					baseAdapter = (BaseAdapter) activity.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else if ("com.renvedor.surattalak.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar the new position is dropped; the next updateSeekBar reads
					// it from the service instead.
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.renvedor.surattalak.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						handlesSeekWithoutBar();
					}
				} else if ("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String label;
					handlesNowPlayingText();
					label = intent.getStringExtra("com.renvedor.surattalak.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track string. A non-empty text arriving while
					// the service is stopped is blanked unless the current title is no_track,
					// which keeps a stopped player from showing a stale track name.
					if ((label != null) && (label.length() != 0)) {
						if (activity.service != null) {
							if (activity.service.getState() == PlaybackState.Stopped) {
								if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))) ){
									label = "";
								}
							}
						}
					} else {
						label = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(label);
				} else if ("com.renvedor.surattalak.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.renvedor.surattalak.broadcast.ERROR".equals(action)) {
					String errorMsg;
					errorMsg = intent.getStringExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE");
					if (errorMsg != null) {
						activity.setTrackTitle(errorMsg);
					}
				}
			}
		}
	}

	/**
	 * Installs playlists produced by the playlist manager. LOADED and EXPANDED both take the list
	 * from the manager's static slot, apply the stored repeat and shuffle modes, sync it to the
	 * service and redisplay it. NOT_LOADED starts an expansion instead. Only an ERROR_EXPANDING
	 * status hides the spinner among errors.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio61792 activity;
		public PlaylistManagerReceiver(Audio61792 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			RepeatMode repeatMode;
			PlayOrder playOrder;
			Playlist list;
			boolean needService;
			String statusName;
			PlaylistStatus playlistStatus;
			action = intent.getAction();
			if ("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service's list with
				// the old activity playlist: it is true when the service had no list or held this
				// activity's list.
				needService = ((activity.service != null) && ((activity.service.getPlaylist() == null) || (activity.service.getPlaylist().matches(activity.playlist))));
				repeatMode = activity.getRepeatMode();
				playOrder = activity.getShuffleMode();
				list = Audio61792_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// A freshly loaded list is saved back right away; the expanded case skips this
					// because the expansion request already asks the manager to save.
					activity.savePlaylist();
					if (needService) {
						activity.service.setPlaylist(activity.playlist);
						activity.service.syncPlaylist();
					}
					handlesPlaybackStart();
					activity.updateSeekBar();
					handlesSeekWithoutBar();
					// A service found paused on this playlist makes the time blink, matching what
					// the Paused broadcast does.
					if ((activity.service != null) && (activity.isPlayingPlaylist())) {
						if (activity.service.getState() == PlaybackState.Paused) {
							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}
						}
					}
					handlesCacheUpdate();
				}
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				needService = ((activity.service != null) && ((activity.service.getPlaylist() == null) || (activity.service.getPlaylist().matches(activity.playlist))));
				repeatMode = activity.getRepeatMode();
				playOrder = activity.getShuffleMode();
				list = Audio61792_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (needService) {
						activity.service.setPlaylist(activity.playlist);
						activity.service.syncPlaylist();
					}
					handlesCacheUpdate();
				}
				// Hidden even when the manager had no playlist to hand over, so the spinner cannot
				// stay up after an expansion ends.
				activity.hideRefreshProgress();
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.ERROR".equals(action)) {
				statusName = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts; neither
	 * branch changes the activity.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio61792 activity;
		public SetRingtoneReceiver(Audio61792 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			action = intent.getAction();
			if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
