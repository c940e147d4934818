package com.renvedor.surattalak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

/**
 * List screen for one playlist. It binds to AudioService and registers its three broadcast
 * receivers in onStart, and releases all of them in onStop.
 */
public class Audio61795 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means the theme style has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int themeStyle = -1;
	private PlayerMode streamType = PlayerMode.STREAM;
	Playlist playlist;
	Runnable seekUpdater;
	boolean showingTrackInfo;
	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int lastRotation = -1;
	private boolean retainingInstance;
	private Parcelable savedListState;
	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows the spinner.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private PlaylistLoadTask expandTask;
	/**
	 * Added to a visible-row position to get a playlist index. Context menu item IDs hold the
	 * unshifted row position.
	 */
	private int positionOffset;
	AudioService audioService;
	private Audio61795$AudioServiceReceiver audioReceiver;
	AudioCacheService audioCacheService;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	boolean reloadRequested = false;
	private Audio61795$SetRingtoneReceiver ringtoneReceiver;
	private Audio61795$PlaylistManagerReceiver playlistReceiver;
	private final Handler uiHandler = new Handler();
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareInMenuEnabled = true;
	private Toast toast = null;
	/**
	 * Together with bindRequested, this stops onStart from binding a second time while a bind is
	 * still pending. onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	ProgressSpinner progressTicker;

	PlaylistLoadTask pendingLoader;
	AudioItem pendingTrackItem;
	boolean pendingRestore;
	AsyncLoader trackInfoTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True only after a fresh launch. The first refreshList that has both a playlist and a service
	 * may start track 0 and then clears it, so a rotation does not trigger this autoplay.
	 */
	boolean pendingListSync;

	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;

	private ImageView backgroundImage;

	String statusText;

	/**
	 * Each connection is created once because unbindService must receive the same
	 * ServiceConnection instance that was bound.
	 */
	public Audio61795() {
		this.progressTicker = new ProgressSpinner(new ProgressTickAction(this));
		this.seekUpdater = new SeekUpdater(this);
		this.pendingListSync = false;
		this.audioConnection = new AudioConnection(this);
		this.cacheConnection = new CacheConnection2(this);
	}

	/**
	 * Builds share text for one item. Title "T", artist "A" and year "Y" give "T (A, Y)", followed
	 * by a space and the URI when the item shows its URI. With no title, the URI alone is used.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			// Start with the track title.
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				// Add the track artist, album and year if we have them.
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one part exists. Album "B" and year "Y"
				// alone give "T (B, Y)", with no stray commas.
				if (haveArtist || haveAlbum || haveYear) {
					// Add a space then an open parenthesis.
					nowPlayingText += " (";
					// Combine artist, album and year as appropriate.
					if (haveArtist) {
						nowPlayingText += artist;
						if (haveAlbum)
							nowPlayingText += ", " + album;
						if (haveYear)
							nowPlayingText += ", " + year;
					} else if (haveAlbum) {
						nowPlayingText += album;
						if (haveYear)
							nowPlayingText += ", " + year;
					} else if (haveYear)
						nowPlayingText += year;
					// Add a close parenthesis.
					nowPlayingText += ")";
				}
				// Append the item's URI if the item is a live stream.
				if (audioItem.getTrackType().isLiveStream()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0)
					nowPlayingText = audioItem.getUri();
				else
					nowPlayingText = "";
			}
		}
		// Every path passes through the listening_to format, including a null item, which formats
		// an empty string.
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Sets the track at a playlist index as ringtone, notification or alarm sound through
	 * SetRingtoneService. This needs mounted external storage, a valid index and a track that is
	 * not a live stream. Each failure shows its own toast instead.
	 */
	private void setAsSound(int position, int soundType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position))
					audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						// soundType 1 is RingtoneManager.TYPE_RINGTONE. A ringtone is set only on
						// a device with a phone radio; notification and alarm sounds need none.
						if (hasCellularService() || soundType != 1) {
							Intent ringtoneIntent = new Intent(this,
									SetRingtoneService.class);
							// The service receives the item, the playlist folder and the sound
							// type. SetRingtoneReceiver hears back through the RINGTONE_SET or
							// ERROR broadcast.
							ringtoneIntent.putExtra(
									"com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM",
									(Parcelable) audioItem);
							ringtoneIntent.putExtra(
									"com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							ringtoneIntent
									.putExtra(
											"com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE",
											soundType);
							startService(ringtoneIntent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the PlaylistManager for the saved playlist file, no older than maxAgeMillis. The answer
	 * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the playlist receiver
	 * expand the playlist instead.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent playlistIntent = new Intent(
				"com.renvedor.surattalak.Audio61795.PlaylistManager.action.LOAD",
				null, this, Audio61795_PlaylistManager.class);
		playlistIntent
				.putExtra(
						"com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
						"Audio61795_playlist.json");
		playlistIntent
				.putExtra(
						"com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * The adapter is created on the first call and only given the new playlist afterwards, so the
	 * list keeps a single adapter. Nothing happens when listView is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio61795));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
			// Restore the list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Values come from saveListPosition. With nothing saved, the list opens at the
				// top, at index 0 with offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Track 0 starts only when the service is idle, or stopped on a different playlist.
			// The flag stays set until a playlist and a service both exist.
			if (pendingListSync && playlist != null && audioService != null) {
				boolean playlistLoading = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !playlistLoading)) {
					playTrack(0);
				}
				pendingListSync = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon. Nothing happens when the indicator view is
	 * absent.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to our playlist and to the service's playlist, updates the indicator,
	 * stores the preference and optionally toasts. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		// Set the play order in the existing playlist if we have one.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		// Also set the play order in the service's playlist.
		Playlist bookmarksPlaylist = null;
		if (audioService != null)
			bookmarksPlaylist = audioService.getPlaylist();
		if (bookmarksPlaylist != null) {
			bookmarksPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its tracks differ from ours. One
				// holding the same tracks keeps its current order.
				boolean shuffle = true;
				if (playlist != null) {
					if (bookmarksPlaylist.hasSameOrder(playlist))
						shuffle = false;
				}
				if (shuffle)
					bookmarksPlaylist.shuffle();
			}
		}
		// Update the shuffle indicator.
		updateShuffleIndicator(playOrder);
		// Store the preference.
		SharedPreferences prefs = getSharedPreferences(
				"com.renvedor.surattalak.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// getPlaylistMode reads this value back with valueOf, so the stored value must be
				// the constant name. commit writes synchronously, so the next read sees the new
				// value.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// Show a toast message if we were given one.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same steps as setPlaylistMode, for the repeat mode. Each target is skipped when absent, so
	 * this works before the service is bound.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Set the repeat mode in the audio service if we have one.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		// Set the repeat mode in the playlist if we have one.
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		// Update the repeat indicator.
		updateRepeatIndicator(repeatMode);
		// Store the preference.
		SharedPreferences prefs = getSharedPreferences(
				"com.renvedor.surattalak.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		// Show a toast message if we were given one.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * One Toast is reused, so quick repeated taps replace the visible text instead of queueing a
	 * row of toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Create a toast then show the message.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service holds this activity's playlist. Otherwise play shows, even when another playlist is
	 * playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean enable = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (enable)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (enable)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// Returns whether a cached file exists for the given URI.
	boolean isTrackCached(String uri) {
		// These checks run first, so getFilePath is called only with a bound cache service
		// and a non-empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The playlist's current index is set first, so the service receives a playlist that already
	 * points at the chosen track. Without a service, only that index changes.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item is read from the list adapter, so position must be valid for the adapter.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent
						.putExtra(
								"com.renvedor.surattalak.extra.TRACK_INDEX",
								position);
				startService(playIntent);
				// Clear the title so it will be repopulated.
				trackTitleView = null;
				// When not connected, the service is bound with the same play intent.
				// bindRequested stops onStart from binding again before the connection reports
				// back.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(playIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackControls();
				}
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track and player state where the playlists match.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// A service without a playlist simply receives the new one.
			if (servicePlaylist != null) {
				Playlist.clearCache();
				if (!servicePlaylist.equals(playlist)) {
					// A service holding an unrelated playlist is left untouched and keeps playing
					// its own.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int position = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when the new playlist holds the
					// service's current item there; otherwise that item is searched for. A result of -1
					// leaves the new playlist's index unchanged.
					if (!newPlaylist.isValidIndex(position)
							|| !AudioItem.isSame(newPlaylist.getItem(position),
									audioService.getCurrentItem())) {
						// Look the service's current item up in the new
						// playlist, first by identity and then by URI.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							position = newPlaylist.indexOf(currentItem);
							if (position == -1)
								position = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position))
						newPlaylist.setCurrentIndex(position);
				}
				// The player state is copied whenever the service has a playlist, including when
				// it is this same playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Only the three RingtoneManager types are valid; any other value throws
	 * IllegalArgumentException. Every caller in this class passes one of these three.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * statusText is stored even when the view cannot be found, so onSaveInstanceState can save it
	 * and onCreate restore it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * Rebuilds the playlist from the track resource arrays in the PlaylistManager service. The
	 * playlist object travels through a static setter; the intent carries only resource IDs and
	 * the file name. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		// Expand the playlist in the PlaylistManager service.
		Intent serviceIntent = new Intent(
				"com.renvedor.surattalak.Audio61795.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Audio61795_PlaylistManager.class);
		// Build the playlist with the base location, play order and repeat mode.
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setFolder("Audio61795/playlist_464304_378700_61795")
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			// Pass it to the PlaylistManager.
			Audio61795_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			// Add the arguments.
			serviceIntent
					.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio61795_track_files);
			serviceIntent
					.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio61795_track_titles);
			serviceIntent
					.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio61795_track_descriptions);
			serviceIntent
					.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio61795_track_types);
			// Same file name as the one requestPlaylistLoad and savePlaylist use.
			serviceIntent.putExtra(
					"com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
					"Audio61795_playlist.json");
			serviceIntent
					.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			// Start the service.
			startService(serviceIntent);
			// Show the progress indicator.
			showProgressIndicator();
		} else {
			// A null build result shows this toast and redraws the existing list; no spinner is
			// started.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The preference is read first. Because the default is OFF, the fallbacks below run only when
	 * the preference store itself is null. A stored name that is not a RepeatMode constant makes
	 * valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.renvedor.surattalak.AudioActivity", 0);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * The preference is read first. Because the default is SEQUENTIAL, the fallbacks below run
	 * only when the preference store is null. A stored name that is not a PlayOrder constant makes
	 * valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.renvedor.surattalak.AudioActivity", 0);
		if (prefs != null)
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		if (playOrder == null) {
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset so refreshList can scroll back. For
	 * example, row 12 scrolled 30 px above the top is stored as listIndex 12 and listTop -30.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstVisibleView = getListView().getChildAt(0);
		// An empty list has no child row, so the offset falls back to 0.
		int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and current index are stored as well, but only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and the service holds this activity's playlist. Playback controls
	 * and the service receiver depend on this.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaylist = false;
		if (audioService != null && playlist != null) {
			isPlaylist = playlist
					.matches(audioService.getPlaylist());
		}
		return isPlaylist;
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE counts as a phone radio. Without a
	 * TelephonyManager, the device is treated as having one.
	 */
	private boolean hasCellularService() {
		boolean cellular = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			cellular = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			cellular = true;
		}
		return cellular;
	}

	/**
	 * Builds the ACTION_SEND text. While the service has a track, its now-playing text is used,
	 * but the no_track placeholder is never shared. Otherwise the playlist's current item is used,
	 * and the default title is the last fallback.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String nowPlayingText = "";
		// Use the service's now-playing text while it has a track.
		boolean playlistThreadStalled = audioService != null
				&& audioService.hasTrack();
		if (playlistThreadStalled) {
			// Get the now-playing text.
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.getTrackType().isLiveStream()) {
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += trackItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Build the text from the playlist's current item.
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		// If the now-playing text is empty, fall back to a default title.
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeStyle));
		// Build an intent to share the now-playing text.
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is recorded in
	 * refreshInProgress and onCreateOptionsMenu replays it.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu creation does not show the spinner again.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Brings the seek bar, times, title and buttons in line with the service. The seek bar is
	 * looked up on every call because onStop drops the reference. It stays disabled while the
	 * service holds another playlist or none is bound.
	 */
	final void updatePlaybackControls() {
		// Look up the seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				// Enable the seekbar.
				seekBar.setEnabled(true);
				// Do we have a track to play?
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// If the title view has not been looked up yet, set the title.
					if (this.trackTitleView == null)
						this.setTrackTitle(audioService.getNowPlayingText());
					// Update the current position; -1 means it is not known.
					int pos = audioService.getPosition();
					// -1 from the service means the position or duration is unknown; the time then
					// shows "0:00".
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					// Update the duration.
					int len = audioService.getDuration();
					if (len != -1)
						setTotalTimeText(TimeFormatter.format(len));
					else
						setTotalTimeText("0:00");
					if (audioService.isPlaying()) {
						// seekUpdater is posted one second ahead, and only while playing, so a
						// paused or stopped player schedules no updates from here.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				// Update the play and pause buttons.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// There is no track to play: disable the seekbar.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes through the same static setter as in expandPlaylist and may be null.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.renvedor.surattalak.Audio61795.PlaylistManager.action.SAVE",
				null, this, Audio61795_PlaylistManager.class);
		serviceIntent.putExtra(
				"com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
				"Audio61795_playlist.json");
		// Pass the current playlist to the PlaylistManager.
		Audio61795_PlaylistManager.setCurrentPlaylist(playlist);
		// Start the service.
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		// Standard processing.
		super.onBackPressed();
	}

	/**
	 * Handles the music control buttons and the two indicator boxes. Prev and next go to the
	 * service only when it holds this playlist; otherwise the index moves locally and the list is
	 * redrawn.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Without a playlist, the service is asked for track 0.
					int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX",
							currentTrack);
					playIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE",
							0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist returning true guarantees audioService is not null here.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					// We did not send a message to the playback service so
					// we need to update the playlist ourselves.
					playlist.moveToPrevious();
					// Refresh the display.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					// We did not send a message to the playback service so
					// we need to update the playlist ourselves.
					playlist.moveToNext(AdvanceReason.MANUAL);
					// Refresh the display.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle mode. Show a toast with the new mode.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Set the new repeat mode. Show a toast with the new mode.
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The group ID carries the action and the item ID carries the visible-row position, which
	 * positionOffset turns into a playlist index. Groups 1 to 4 and 6 match those added in
	 * onCreateContextMenu. An item ID of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// android.view.MenuItem.getGroupId() returns the group ID of
		// the menu item.
		// android.view.MenuItem.getItemId() returns the index of the
		// selected item.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = itemId + positionOffset;
			handled = true;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Set the selected track as the ringtone.
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				// Set the selected track as the notification sound.
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				// Set the selected track as the alarm sound.
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Share the selected track.
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);
							// If the now-playing text is empty, fall back to a
							// default title.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeStyle));
							}
							// Build an intent to share the now-playing text.
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlayingText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					// Start an activity to send it off.
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 6:
				// Get and display information about the track at the selected
				// position.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						// onPrepareDialog for dialog 3 reads pendingTrackItem to start the lookup,
						// so it must be set before showDialog.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					// Download, and autoplay, the track at the selected
					// position.
					AudioItem audioItem = playlist.getItem(index);
					// Downloads apply only to remote items that are not live streams. Without a
					// bound cache service, the same request is sent as a DOWNLOAD intent whose
					// AUTOPLAY matches the third startDownload argument.
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(),
										false, true);
							} else {
								Intent serviceIntent = new Intent(
										"com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(),
										AudioCacheService.class);
								serviceIntent
										.putExtra(
												"com.renvedor.surattalak.extra.FROM_URI",
												audioItem.getUri());
								serviceIntent.putExtra(
										"com.renvedor.surattalak.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					// Download, and don't autoplay, the track at the selected
					// position.
					AudioItem audioItem = playlist.getItem(index);
					// Same as group 11, but without autoplay.
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(),
										false, false);
							} else {
								Intent serviceIntent = new Intent(
										"com.renvedor.surattalak.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(),
										AudioCacheService.class);
								serviceIntent
										.putExtra(
												"com.renvedor.surattalak.extra.FROM_URI",
												audioItem.getUri());
								serviceIntent.putExtra(
										"com.renvedor.surattalak.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancel the download in progress.
				if (playlist != null && audioCacheService != null) {
					// Cancelling needs a bound cache service; without one, nothing happens.
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
				// Start playing the selected track.
				playTrack(index);
				break;
			case 15:
				// Start playing the selected track.
				playTrack(index);
				break;
			case 16:
				// Pause playback.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					// Pause and stop act only on the row the service is currently playing from
					// this playlist; other rows are ignored.
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				// Stop playback.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				// Reset the saved position of the selected track.
				if (audioService != null && playlist != null) {
					boolean done = false;
					// For the current track, both the live position and the cached position are
					// reset. For other rows only the cache record changes. The list is redrawn
					// only when something was reset.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						done = true;
						if (audioCacheService != null)
							audioCacheService.setItemPosition(
									playlist
											.getItemUri(index),
									0);
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(
									playlist
											.getItemUri(index),
									0);
							done = true;
						}
					}
					// Refresh the display if we made any changes.
					if (done) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// Delete the track at the selected position.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Without a bound cache service, the deletion is sent as a DELETE intent
						// instead.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent serviceIntent = new Intent(
									"com.renvedor.surattalak.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.renvedor.surattalak.extra.FROM_URI",
											audioItem.getUri());
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				// Unhandled menu item.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Restores saved state, then obtains the playlist. It is built at once when no track is
	 * expandable and loaded or expanded asynchronously otherwise. No new request is made while the
	 * PlaylistManager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root ID.
			stub.setInflatedId(android.view.ViewGroup.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				// Hide the view stub.
				stub.setVisibility(ViewStub.GONE);
			} else {
				// Set the track title text color.
				TextView tv = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (tv != null) {
					// A colour that cannot be parsed leaves the default text colour.
					try {
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore the exception. The view will be left in its
						// current state.
					}
				}
			}
		}
		// Play button.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		// Pause button.
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		// Previous button.
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null)
			ib.setOnClickListener(this);
		// Next button.
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null)
			ib.setOnClickListener(this);
		// Shuffle indicator.
		View iv = findViewById(R.id.indicator_shuffle_box);
		if (iv != null)
			iv.setOnClickListener(this);
		// Repeat indicator.
		iv = findViewById(R.id.indicator_repeat_box);
		if (iv != null)
			iv.setOnClickListener(this);
		// Get the theme style.
		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);
		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		// Set up the list.
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Set up the background image view.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			BackgroundImageHelper.setImage(backgroundImage,
					this.getResources(), R.drawable.audio61795_background_image);
		// If this is a recreated activity retrieve the instance state.
		boolean trackInfoRequested = false;
		// Keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoRequested = showingTrackInfo;
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending lookup counts as requested track information even when the dialog was not
			// yet showing.
			if (pendingTrackItem != null)
				trackInfoRequested = true;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				this.setTrackTitle(statusText);
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh launch allows the autoplay in refreshList.
		pendingListSync = savedInstanceState == null;
		// Load the main playlist or a special playlist as applicable.
		if (!Audio61795_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the playlist has expandable tracks.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio61795_track_types, R.array.Audio61795_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Request the saved playlist with a maximum age of one day,
				// or zero while track information is being restored.
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				// The default above is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int
				// before it widens to long.
				if (showingTrackInfo || trackInfoRequested)
					maxAgeMillis = 0;
				requestPlaylistLoad(maxAgeMillis);
			} else {
				// Build the playlist from the track resources.
				playlist = new PlaylistExpander(this)
						.setFolder("Audio61795/playlist_464304_378700_61795")
						.addTracks(this, R.array.Audio61795_track_files,
								R.array.Audio61795_track_titles,
								R.array.Audio61795_track_descriptions,
								R.array.Audio61795_track_types)
						.setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// A non-expandable playlist is built synchronously and shown at once.
				refreshList(listView);
			}
		} else {
			// No second request is sent; the running load or expansion reports through the
			// playlist receiver registered in onStart.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio61795_track_types, R.array.Audio61795_track_files);
				// Expandability is recomputed only on a fresh launch; a recreated activity
				// restored it from the bundle.
				needRefreshAction = playlistExpandable;
			}
			// If we are expanding the playlist, show the progress icon.
			if (Audio61795_PlaylistManager.isExpanding(this))
				showProgressIndicator();
		}
		// Ensure volume buttons will control the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Initialise the activity tracker.
		ActivityTracker.onCreate(this);
		// Initialise analytics.
		AnalyticsReporter.start(this);
		// Initialise the last rotation position.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			if (display != null)
				lastRotation = display.getRotation();
		}
	}

	/**
	 * The menu is built only for a row that maps to a valid playlist index. Each item ID is the
	 * visible-row position, and onContextItemSelected adds positionOffset to it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because only the list view is registered for a context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		// Build the context menu only if we have a selected track.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				// Set the menu title to be the name of the selected track.
				menu.setHeaderTitle(audioItem.getTitle());
				// Add the menu option for track information. The item ID is
				// set to the relative (wrt the current visible list) position
				// of the selected item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				// Set the menu title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Add the menu options for setting the selection as the ringtone,
			// notification or alarm sound, and for sharing it.
			// The item ID is set to the relative (wrt the current visible list)
			// position of the selected item.
			if (ringtoneEnabled && hasCellularService()) {
				// Offered only with a phone radio, matching the check in setAsSound.
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog IDs are 0 for the about box, 2 for track information, and 3 for progress while track
	 * information is fetched. onPrepareDialog fills 2 and starts the fetch for 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case 0:
			// Create an about dialog box.
			dlg = AboutDialogs
					.createAboutDialog(this);
			break;
		case 2:
			// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dlg = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoProgressCancel(this));
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	/**
	 * The share intent is built here, and again from the now-playing text each time Share is chosen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		// Create the main menu from XML.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Initialise the share option if it is enabled.
		if (shareInMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (provider != null) {
					Intent shareIntent = createShareIntent();
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Create and configure the standard menu items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is needed. A spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			// Get a reference to the refresh menu item.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showProgressIndicator();
		} else {
			refreshMenuItem = null;
			// Remove the refresh option.
			menu.removeItem(R.id.refresh);
		}
		// Call the superclass method and return.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The tracker is notified before the superclass runs.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// Free up a bit of memory. Start by cancelling the pending
		// asynchronous track information task.
		if (trackInfoTask != null) {
			// Any running track-information task is cancelled before its reference is dropped.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		// Clear the background image view.
		if (backgroundImage != null) {
			// Both drawables are cleared so this view no longer holds the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The position parameter is the *relative (wrt the current visible
		// list)* position of the selected item.
		int offsetPosition = position + positionOffset;
		if (offsetPosition >= 0)
			playTrack(offsetPosition);
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop playback.
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first so refreshList can restore it after expansion.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share: {
			Intent shareIntent = createShareIntent();
			((ShareActionProvider) item.getActionProvider()).setShareIntent(shareIntent);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items need a playlist; without one, they pass on to ActionBarHelper and the
			// superclass.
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (isPlayingPlaylist() && playlist.indexOf(audioService.getCurrentItem()) != -1) {
					getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()) - positionOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		// If the activity was not able to handle the menu selection, call the
		// action bar helper.
		if (!handled)
			handled = ActionBarHelper.handleOptionsItem(this, item);
		// Call the superclass handler if the selection was not handled.
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saves the list position on every pause so the list reopens at the same row.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Save the list position.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. For each field, a null or empty
		// value hides its heading, divider line and text together.
		if (id == 2) {
			if (showingTrackInfo && this.trackInfoView != null) {
				TextView tv;
				// Set the track title.
				tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// An empty title shows the no-title text rather than hiding the row.
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0)
						tv.setText(this.trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				// Set the track artist.
				View artistHeading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView
						.findViewById(R.id.artist_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				// Set the track album.
				View albumHeading = this.trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				// Set the album year.
				View yearHeading = this.trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				// Set the Shoutcast name.
				View shoutcastHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				// Set the track description.
				View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView
						.findViewById(R.id.description_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// Post a scroll update to the scroll view.
						ScrollView parent = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						// Posted, so the scroll runs later on the UI thread, after this
						// preparation has finished.
						if (parent != null)
							parent.post(new ScrollToEndRunnable2(
									this, parent));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// The fetch depends on the item. Live streams use RemoteTrackInfoTask with the URI,
			// assets use an asset file descriptor, and anything else uses the URI as a file path.
			// Each task is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					pendingTrackItem = audioItem;
					TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, audioItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					pendingTrackItem = audioItem;
					TrackInfoResultHandler handler = new TrackInfoResultHandler(this, audioItem);
					String track = null;
					if (audioItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(handler);
						trackInfoTask = task;
						try {
							track = audioItem.getUri();
							Playlist bookmarksPlaylist = playlist;
							String folder = null;
							if (bookmarksPlaylist != null)
								folder = bookmarksPlaylist.getFolder();
							// Assets are opened relative to the playlist folder: folder "music"
							// and URI "a.mp3" open "music/a.mp3". With no folder, the URI is used
							// as it is.
							if (folder != null && !"".equals(folder))
								track = folder + "/" + track;
							task.execute(getAssets().openFd(track));
						} catch (IOException e) {
							// The asset could not be opened, so the pending lookup is cleared and
							// the error handler is posted to run after this method returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								TrackInfoErrorHandler errorHandler = new TrackInfoErrorHandler(this, audioItem);
								uiHandler.post(errorHandler);
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(handler);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, an empty-result handler is posted instead.
				if (uiHandler != null) {
					// There is no pending audio item.
					EmptyTrackInfoHandler errorHandler = new EmptyTrackInfoHandler(this);
					uiHandler.post(errorHandler);
				}
			}
		}
	}

	/**
	 * Runs before each display of the menu, so the checked shuffle and repeat items follow the
	 * stored preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Initialise the selected shuffle menu option.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				int id = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		// Initialise the selected repeat menu option.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				MenuItem setting = submenu.findItem(id);
				if (setting != null)
					setting.setChecked(true);
			}
		}
		// Call the superclass method and return the result.
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED status
	 * reloads a file up to one day old (86,400,000 ms), and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refresh the main playlist only if it has expandable tracks.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// Queue a playlist expansion or load request as the status requires.
			PlaylistStatus status = Audio61795_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Restore the list's scrolling position.
		savedListState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes keep the current
		// scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		// Notify the activity tracker.
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change handover; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the list's scrolling position.
		savedListState = getListView().onSaveInstanceState();
		// The list scroll state goes into the bundle and is reapplied in onResume.
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo",
					pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is saved only while the track-information dialog is showing;
		// otherwise onCreate reads 0.
		if (showingTrackInfo && this.trackInfoView != null) {
			View scroll = this.trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				this.trackInfoDescription);
		// The deferred-spinner flag is saved so a recreated menu can show the spinner.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Notify the activity tracker.
		ActivityTracker.onStart(this);
		// Apply the action bar style.
		ActionBarHelper.refreshActionBar(getSupportActionBar(),
				themeStyle);
		// Read the player mode preference.
		streamType = PodcastPreferences.getPlayerMode(this);
		// Binds only when neither connected nor already requested, using the START intent with
		// player type 0.
		if (!serviceConnected && !bindRequested) {
			// Bind to the AudioService so we can connect to it.
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.renvedor.surattalak.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Register the broadcast receivers if not already done.
		if (audioReceiver == null) {
			// Filter the broadcast intents that we want to subscribe to.
			IntentFilter filter;
			filter = new IntentFilter(
					"com.renvedor.surattalak.broadcast.STATE_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Each receiver is registered at most once and set to null in onStop, so the next
			// onStart registers it again.
			audioReceiver = new Audio61795$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter(
					"com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio61795$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter(
					"com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.renvedor.surattalak.Audio61795.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio61795$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// Controls are refreshed from whatever service reference is already held.
		updatePlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ensure the playlist gets saved
		if (playlistExpandable) {
			// Only expandable playlists are saved, and not while the PlaylistManager is already
			// saving or expanding.
			if (!Audio61795_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// Cancel any pending playlist expansion task.
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		// Unbind the playback service.
		if (serviceConnected || bindRequested) {
			// Unbinds when connected or when a bind is pending; both flags are reset so the next
			// onStart binds again.
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		// Unregister the broadcast receivers.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Erase internal references to the user interface.
		trackTitleView = null;
		// Both views are looked up afresh after the next start.
		seekBar = null;
		// Hide the progress indicator and change state.
		hideProgressIndicator();
		// Stop tracking the activity.
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
