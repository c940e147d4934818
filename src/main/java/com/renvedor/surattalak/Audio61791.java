/*
 * Shows one bundled playlist in a list and controls a separate AudioService by sending it play,
 * pause, stop, next and previous intents. The playlist is either built straight from resource
 * arrays or, when it is expandable, loaded, expanded and saved as JSON by
 * Audio61791_PlaylistManager, whose results arrive through PlaylistManagerReceiver. onStart binds
 * the service through playerConnection and registers the three receivers, and onStop undoes both.
 * Those receivers feed state, progress and playlist results back into the fields and methods here.
 * Shuffle and repeat modes persist in the shared "com.renvedor.surattalak.AudioActivity"
 * preferences, and the list scroll position persists in the activity's own preferences.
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

public class Audio61791 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group and reads the item id
	 * as the row position. onCreateContextMenu adds only the track-info, ringtone, notification,
	 * alarm and share groups.
	 */
	private static final int CONTEXT_RINGTONE_GROUP = 1;
	private static final int CONTEXT_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_ALARM_GROUP = 3;
	private static final int CONTEXT_SHARE_GROUP = 4;
	private static final int CONTEXT_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_CACHE_PRIORITY_DOWNLOAD_GROUP = 11;
	private static final int CONTEXT_CACHE_DOWNLOAD_GROUP = 12;
	private static final int CONTEXT_PURGE_CACHED_FILE_GROUP = 13;
	private static final int CONTEXT_PLAY_TRACK_GROUP = 14;
	private static final int CONTEXT_START_TRACK_GROUP = 15;
	private static final int CONTEXT_RESUME_PLAY_GROUP = 16;
	private static final int CONTEXT_STOP_TRACK_GROUP = 17;
	private static final int CONTEXT_RESET_TRACK_GROUP = 18;
	private static final int CONTEXT_PURGE_TRACK_GROUP = 19;

	/**
	 * Ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills in the
	 * two track-info dialogs each time they are shown.
	 */
	private static final int AUDIO_ABOUT_DIALOG = 0;
	private static final int AUDIO_VIEWING_TRACK_INFO_DIALOG = 2;
	private static final int AUDIO_GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Value returned by getListPosition; nothing in this class assigns it.
	 */
	private static boolean defaultEnabled = true;

	/**
	 * -1 means not yet resolved; onCreate looks the theme up once and reuses it for the action bar
	 * and the share title.
	 */
	int themeId = -1;
	private static HomeAsUpHelper titleFactory = new HomeAsUpHelper();
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerMode playerMode = PlayerMode.STREAM;
	/**
	 * Single Toast kept by showToast, so successive mode messages reuse one object and only change
	 * its text.
	 */
	private Toast toast = null;
	/**
	 * bindRequested records that bindService was called, so onStart binds at most once until
	 * onStop unbinds and clears both flags.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches for the context menu entries and the share action; no method here changes
	 * them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean skipAutoplay = false;
	/**
	 * Views are found lazily with findViewById and cached. onStop drops trackTitleView and seekBar
	 * so the next start looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle. It is saved and restored across recreation, and the
	 * receiver compares it with the no-track placeholder.
	 */
	String statusText;
	/**
	 * Used by onPrepareDialog to post the track-info result runnables rather than run them inside
	 * the dialog callback.
	 */
	private final Handler handler = new Handler();
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * List scroll state. It is captured on save and on restore, then applied once by onResume and
	 * cleared there.
	 */
	private Parcelable listState;
	/**
	 * Posted on the seek bar one second later by updatePlayerControls while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	private Audio61791$AudioServiceReceiver audioServiceReceiver;
	private Audio61791$SetRingtoneReceiver setRingtoneReceiver;
	private Audio61791$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Package-visible service handles; null while not connected, and onDestroy clears
	 * audioService. Code here checks them for null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Built in the constructor around a BlinkRunnable on this activity. It blinks the current time
	 * while playback is paused.
	 */
	ProgressSpinner progressSpinner;
	/**
	 * Added to adapter row positions to get playlist indexes. Nothing assigns it, so it stays 0
	 * and row n is playlist index n.
	 */
	private int listOffset;
	private CacheRefreshTask trackInfoTask;
	/**
	 * The running track-info loader, kept so onDestroy can cancel it; dismissLoadingDialog clears
	 * it when the loader ends.
	 */
	AsyncLoader loaderTask;
	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it when a load or expand
	 * finishes.
	 */
	Playlist playlist;
	PlaylistLoadTask playlistTask;
	private int lastRotation = -1;
	/**
	 * playlistExpandable makes onCreate and onRestart go through the playlist manager;
	 * needRefreshAction keeps the refresh menu item; progressPending holds a progress request made
	 * before that item existed.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	private boolean retainingConfig;

	/**
	 * Details shown by the viewing dialog and saved across recreation; trackInfoItem is the item
	 * whose info is being fetched.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	private ImageView backgroundImage;
	/**
	 * True only on a fresh start. refreshList consumes it once the service is connected, to decide
	 * whether to autoplay track 0.
	 */
	boolean pendingSync;
	boolean startPending;

	/**
	 * unbindService must receive the same ServiceConnection passed to bindService, so this
	 * instance is kept for both calls.
	 */
	private ServiceConnection playerConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * The spinner is created at construction, so it exists before any lifecycle callback or
	 * receiver runs.
	 */
	public Audio61791() {
		progressSpinner = new ProgressSpinner(new BlinkRunnable(this));
	}

	/**
	 * Formats the listening_to string with the item's title and whichever of artist, album and
	 * year are present. For example, title "Song", artist "A" and year "1999" give "Song (A,
	 * 1999)", and album only gives "Song (B)". A live stream gets its URI appended after a space.
	 * An untitled item uses its URI, or empty text. A null item still returns the formatted string
	 * with an empty argument.
	 */
	private String describeItem(AudioItem item) {
		String text = "";

		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				if (haveArtist || haveAlbum || haveYear) {
					text += " (";
					if (haveArtist) {
						text += artist;
						if (haveAlbum)
							text += ", " + album;
						if (haveYear)
							text += ", " + year;
					} else if (haveAlbum) {
						text += album;
						if (haveYear)
							text += ", " + year;
					} else if (haveYear)
						text += year;
					text += ")";
				}

				if (item.getTrackType().isLiveStream()) {
					// Append the item's URI.
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			} else {
				// With no title the URI is the whole description; a null or empty URI becomes
				// empty text.
				text = item.getUri();
				if (text != null && text.length() > 0)
					text = item.getUri();
				else
					text = "";
			}
		}

		return getString(R.string.listening_to, text);
	}
	
	/**
	 * Checks in turn for mounted external storage, a playlist, an item at a valid index, a
	 * non-live track, and phone hardware when the type is TYPE_RINGTONE. Each failed check shows
	 * its own long toast. Only when all checks pass is SetRingtoneService started with the item,
	 * the playlist folder and the type. Notification and alarm sounds skip the phone check.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					else {
						// We can't set ringtone on a tablet unless it has the phone radio.
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else 
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else 
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else 
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else 
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist no older than
	 * maxAgeMillis. onCreate passes 0 while track info is involved and 86400000 (24 hours)
	 * otherwise. The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.renvedor.surattalak.Audio61791.PlaylistManager.action.LOAD", null, this, Audio61791_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61791_playlist.json");
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Binds the playlist to the list: the first call creates the PlaylistAdapter and later calls
	 * swap its playlist. It then scrolls to the saved row and offset, and on a fresh start runs
	 * the one-time sync with the service. A null listView makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(Audio61791.this, playlist, R.layout.audio_list_row_audio61791));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// These are the activity's own preferences. They are separate from the
			// "com.renvedor.surattalak.AudioActivity" file that holds the shuffle and repeat modes.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Written by saveListPosition as the first visible row and that row's top offset.
				// With nothing saved, 0 and 0 scroll to the top.
				int pos = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}
			
			// On a fresh start, sync with the service's playlist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean inList = playlist.matches(audioService.getPlaylist());
				
				// Playback starts at track 0 when the service is idle, or when it is stopped on
				// another playlist. A service stopped on this playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !inList)) {
					// Start playing playlist!
					playTrack(0);
				}
				
				pendingSync = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon. A null mode throws NullPointerException in
	 * the switch.
	 */
	void updateShuffleIndicator(PlayOrder playMode) {
		ImageView shuffleResView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleResView != null) {
			switch (playMode) {
			case SEQUENTIAL:
				shuffleResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to the screen's playlist and to the service's playlist, then updates the
	 * indicator and stores PLAYLIST_MODE, which getPlaylistMode reads back. The toast appears only
	 * for non-empty text, and the menu items pass null for no toast.
	 */
	private void setPlaylistMode(PlayOrder playMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}

		// Audio background service audio playlist.
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playMode);

			// The screen's playlist was shuffled above. The service copy is shuffled only when its
			// order differs, so the two are not reordered twice.
			if (playMode == PlayOrder.SHUFFLE) {
				// Shuffle the service playlist unless it has the same order as ours.
				boolean shuffle = true;
				if (playlist != null)
					shuffle = !servicePlaylist.hasSameOrder(playlist);
				if (shuffle)
					servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playMode);

		// Save this for next time.
		SharedPreferences settings = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Maps each RepeatMode to its icon. A null mode throws NullPointerException in the switch.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatResView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatResView != null) {
			switch (repeatMode) {
			case OFF:
				repeatResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatResView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}

	}

	/**
	 * Sets the mode on the service itself and on the screen's playlist, updates the indicator and
	 * stores REPEAT_MODE for getRepeatMode. Unlike setPlaylistMode, it sets the service rather
	 * than the service's playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIndicator(repeatMode);

		// Save this for next time.
		SharedPreferences settings = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Null or empty messages show nothing. Otherwise the cached toast takes the new text and is
	 * shown again.
	 */
	private void showToast(String message) {
		// Reuse a single toast.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when isPlaying is true and the service is on this playlist;
	 * otherwise the play button shows. When both buttons exist exactly one is visible, so
	 * isPlaying true for another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Don't show controls applying to playlist unless we are playing the playlist.
		boolean isPlayingPlaylist = (isPlaying && isPlayingPlaylist());
			
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// Whether the given URI has a cached file.
	boolean isCached(String uri) {
		// False when the cache service is not connected or the URI is empty. Otherwise the URI is
		// mapped to the cache's file path and checked on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hand the new playlist to the service, keeping the service's current track where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing while the service is disconnected or newPlaylist is null.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.clearCache();
				// If the service still holds the screen's current playlist, the index search is
				// skipped. Otherwise a service playlist that does not match the new one is left
				// untouched by returning early.
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.matches(newPlaylist))
						return;

					// Find the service's current item in the new playlist, first by identity, then by URI.
					int index = oldPlaylist.getCurrentIndex();
					// For example, with the service at index 3 the index stays 3 if the new
					// playlist's item 3 is the same item. Otherwise the item is searched by
					// identity, then by URI. A result of -1, or a missing current item, leaves the
					// new playlist's index unchanged.
					if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						} else
							index = -1;
					}

					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}

				// Whenever the service had a playlist, the new one takes over the service's
				// playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// The service receives the new playlist even when it had none before.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Moves the playlist's current index, hands the playlist to the service and sends a play
	 * intent carrying TRACK_INDEX. Nothing is sent when the adapter has no item at the position or
	 * the service is disconnected. A list adapter must already be set, because getItem is called
	 * on it directly. Clearing trackTitleView makes the next updatePlayerControls take the title
	 * from the service.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
		// Get the audio item based on this position.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);

			// Do AudioPlayerService intent for background service.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", position);
		    startService(intent);

			// Look the title view up again on the next title update.
			trackTitleView = null;
			
			// Start or resume the background audio playback service.
			if (!bound) {
				// Before the service is bound, the play intent also serves as the bind intent.
				// Once bound, the controls refresh at once instead.
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else
				updatePlayerControls();
		}
	}
	
	/**
	 * Like setCurrentTimeText, this does nothing when the layout has no such view.
	 */
	private void setTotalTimeText(String time) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(time);
	}

	/**
	 * Only the three RingtoneManager types have labels; any other type throws
	 * IllegalArgumentException, and callers pass only those three.
	 */
	private String getTypeLabel(int type) {
		String label;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
	
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
	
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
	
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}

	void setCurrentTimeText(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	/**
	 * The text is stored even when the layout has no title view, so it is still saved and
	 * restored.
	 */
	final void setTrackTitle(String text) {
		statusText = text; // Remember this until next call to onSaveInstanceState().
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Builds a fresh playlist for the bundled folder with the stored order and repeat mode and
	 * gives it to the playlist manager. It then asks the manager service to expand it from the
	 * track resource arrays, save it as JSON, and shows refresh progress. PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status comes back through PlaylistManagerReceiver, which hides that
	 * progress. If the builder returns null, a toast is shown and the list keeps the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Playlist expandedPlaylist = null;

		Intent intent = new Intent("com.renvedor.surattalak.Audio61791.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio61791_PlaylistManager.class);

		PlaylistExpander builder = new PlaylistExpander(this);
		expandedPlaylist = builder.setFolder("Audio61791/playlist_464304_378700_61791").setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(
				getRepeatMode()).setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			Audio61791_PlaylistManager.setPlaylist(expandedPlaylist);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61791_track_files);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61791_track_titles);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61791_track_descriptions);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61791_track_types);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61791_playlist.json");
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * REPEAT_MODE is read from the shared preferences with OFF as the default. The playlist,
	 * service and OFF fallback runs only if no preferences object is returned. A stored name that
	 * is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences settings = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		
		// Get our current state.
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
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playMode = null;

		SharedPreferences settings = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			playMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		
		// Get our current state.
		if (playMode == null) {
			if (playlist != null)
				playMode = playlist.getPlayOrder();
			else if (audioService != null)
				playMode = audioService.getPlayOrder();
			else
				playMode = PlayOrder.SEQUENTIAL;
		}
		return playMode;
	}

	/**
	 * Stores the first visible row and its top offset for refreshList's setSelectionFromTop. For
	 * example, row 12 scrolled 30 pixels off the top gives listIndex 12 and listTop -30, and an
	 * empty list stores 0 and 0. The playback state and current index are stored as well when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Save playlist position too.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Shared check for the receivers and controls. It is true only with a connected service, a
	 * playlist, and a match between this playlist and the service's.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives false,
	 * which hides and refuses the ringtone option.
	 */
	private boolean hasPhoneService() {
	    boolean hasPhoneService = false;
	    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	    
	    if (telephonyManager == null) {
	        hasPhoneService = true;
	    } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
	        hasPhoneService = true;
	    }

	    return hasPhoneService;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker is told before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play first gives this playlist to the service, then starts its current index (0
			// without a playlist) with player type 0.
			if (id == R.id.play) {
				Intent intent;
				
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
				    startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist the service moves to the previous track.
				// Otherwise only the local current index moves, and the list is redrawn to show
				// it.
				boolean changed = false;

				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				    startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					changed = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				if (changed) {
					// Update the list.
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if (id == R.id.next) {
				// Same split as previous: the service advances when it is on this playlist,
				// otherwise the local index moves with a MANUAL reason.
				boolean changed = false;

				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				    startService(intent);
				} else if (playlist != null) {
					// Advance to next track in playlist.
					playlist.moveToNext(AdvanceReason.MANUAL);
					changed = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				if (changed) {
					// Update the list.
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles by the stored mode, not the playlist's own order.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	/**
	 * The item id is the adapter row set in onCreateContextMenu, and listOffset plus that row
	 * gives the playlist index. Every listed group reports handled, even when its action was
	 * skipped. Unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		
		if (itemId != -1) {
			int position = listOffset + itemId;
			int groupId = item.getGroupId();
			AudioItem audioItem;

			switch (groupId) {
			case CONTEXT_RINGTONE_GROUP:
				if (ringtoneEnabled)
        			setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case CONTEXT_NOTIFICATION_GROUP:
				if (notificationEnabled)
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case CONTEXT_ALARM_GROUP:
				if (alarmEnabled)
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;

			case CONTEXT_SHARE_GROUP:
				// Shares the chosen track's description as plain text through ACTION_SEND. The
				// app-title text is used only when describeItem returns empty text.
				if (shareEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
					if (intent != null)
						startActivity(intent);
				}
				break;

			case CONTEXT_TRACK_INFO_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Stored before showDialog because onPrepareDialog reads trackInfoItem to
						// choose and start the loader.
						trackInfoItem = audioItem;
						showDialog(AUDIO_GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;

			// The two download groups differ only in the third startDownload argument and the
			// AUTOPLAY extra (true here, false in the next group). When the cache service is
			// disconnected the request goes out as a DOWNLOAD intent.
			case CONTEXT_CACHE_PRIORITY_DOWNLOAD_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { // No downloading for live streams.
						if (audioCacheService != null)
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						else {
							// Do intent to get audio cache.
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
				
			case CONTEXT_CACHE_DOWNLOAD_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { // No downloading for live streams.
						if (audioCacheService != null)
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						else {
							// Do intent to get audio cache.
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Acts only while the cache service is connected; unlike the download and delete
			// actions there is no intent fallback.
			case CONTEXT_PURGE_CACHED_FILE_GROUP:
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
				
			case CONTEXT_PLAY_TRACK_GROUP:
				// Play track.
				playTrack(position);
				break;

			case CONTEXT_START_TRACK_GROUP:
				playTrack(position);
				break;

			// Acts only on the service's current track of this playlist, sending the service's
			// pause action after a sync.
			case CONTEXT_RESUME_PLAY_GROUP:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position) && audioService != null) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Same conditions as the resume group, but sends the stop action.
			case CONTEXT_STOP_TRACK_GROUP:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position) && audioService != null) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					    startService(intent);
					}
				}
				break;

			// For the current track the service seeks to 0 and the cache position for its URI is
			// reset. For any other track only the cache position is reset, and only with the cache
			// service connected. The list is redrawn when something changed.
			case CONTEXT_RESET_TRACK_GROUP:
				if (audioService != null && playlist != null) {
					boolean update = false;
					
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						
						audioService.seekTo(0);
						
						// Now restart the download.
						if (audioCacheService != null)
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						
						update = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
							update = true;
						}
					}
					
					if (update) {
						// Update list item.
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
				
			// Deletes the item's cached file, directly or through a DELETE intent to the cache
			// service.
			case CONTEXT_PURGE_TRACK_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else {
							// Ask the cache service to delete the file.
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else 
			handled = super.onContextItemSelected(item);
		
		return handled;
	}

	/**
	 * Sets up the layout, controls and action bar, restores dialog and status state, and then
	 * picks how to get the playlist. When the manager is idle, an expandable playlist is loaded
	 * from JSON; otherwise the playlist is built straight from the resource arrays and shown. When
	 * the manager is already busy, its result arrives later through the receiver. pendingSync is
	 * true only without saved state, so autoplay can happen only on a fresh start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the stub in case this layout has one.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root's own id in place.
			musicControls.setInflatedId(ViewStub.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null)
				musicControls.setVisibility(View.GONE);
			else {
				// Go ahead and set color of title text in case layout does not.
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An invalid colour string throws IllegalArgumentException, which leaves
						// the layout's colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Don't set color.
					}
				}				
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {	
			// Attach handler to play button.
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {	
			// Attach handler to pause button.
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {	
			// Attach handler to prev button.
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {	
			// Attach handler to next button.
			nextButton.setOnClickListener(this);
		}

		View indicatorView = findViewById(R.id.indicator_shuffle_box);
		if (indicatorView != null) {	
			// Attach handler to shuffle indicator.
			indicatorView.setOnClickListener(this);
		}

		indicatorView = findViewById(R.id.indicator_repeat_box);
		if (indicatorView != null) {	
			// Attach handler to repeat indicator.
			indicatorView.setOnClickListener(this);
		}

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, titleFactory.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		// Set the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.audio61791_background_image);

		// Get stuff from saved instance state.
		boolean gettingTrackInfo = false;
		// A saved GettingTrackInfo item means a fetch was under way, which later forces a fresh
		// load (max age 0).
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				gettingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = (savedInstanceState == null);

		if (!Audio61791_PlaylistManager.isWorking(this)) {
			// Decides from the track type and file arrays whether the playlist must go through the
			// manager.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio61791_track_types, R.array.Audio61791_track_files);
		
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// If rotation (showing track info or getting it), refresh.
				long maxAge = (showingTrackInfo || gettingTrackInfo ? 0 : 86400000);
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander builder = new PlaylistExpander(this);

				playlist = builder.setFolder("Audio61791/playlist_464304_378700_61791").addTracks(
					this, R.array.Audio61791_track_files, R.array.Audio61791_track_titles,
					R.array.Audio61791_track_descriptions, R.array.Audio61791_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(
					getRepeatMode()).setOwner(getClass().getName()).build();
	
				refreshList(listView);
			}
		} else {
			// While the manager is busy, the saved flags are kept across recreation; only a fresh
			// start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio61791_track_types, R.array.Audio61791_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// Activate the progress thingy.
			if (Audio61791_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Turn on stream volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AnalyticsReporter.start(this);

		// Remember the current rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Records the display rotation at creation.
		if (display != null)
			lastRotation = display.getRotation();
	}

	/**
	 * Adds entries only for a row with a valid playlist index, using the adapter row as each
	 * item's id. The track-info entry needs a non-null item, and the ringtone entry also needs
	 * phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	
			if (ringtoneEnabled && hasPhoneService())
				menu.add(CONTEXT_RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(CONTEXT_NOTIFICATION_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(CONTEXT_ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(CONTEXT_SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Each dialog is created once and then reused by showDialog. The viewing dialog keeps its
	 * inflated view in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its
	 * fields. Cancelling the progress dialog runs CancelTaskListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

	    switch(id) {
	    case AUDIO_ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
    		break;
	    case AUDIO_GETTING_TRACK_INFO_DIALOG:
	    	ProgressDialog pd = new ProgressDialog(Audio61791.this);
	    	dialog = pd;
        	pd.setMessage(getString(R.string.getting_track_info));
    		pd.setIndeterminate(true);
    		pd.setOnCancelListener(new CancelTaskListener(this));
    		break;
	    case AUDIO_VIEWING_TRACK_INFO_DIALOG:
	        LayoutInflater li = LayoutInflater.from(this);

			trackInfoView = li.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).
			setTitle(R.string.track_info_dialog_title).
			setView(trackInfoView).
			setPositiveButton(android.R.string.ok, new DialogClickListener(this)).
			setOnCancelListener(new DismissCancelListener(this)).create();
	    	break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    }

	    return dialog;
	}

	/**
	 * The share item's provider gets an intent built now from createShareIntent. The refresh item
	 * is removed unless needRefreshAction is set. A progress request made before the menu existed
	 * is shown once the refresh item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = false;
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
			 	ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (!needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		} else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		
		created = super.onCreateOptionsMenu(menu);
		
		return created;
	}
	
	/**
	 * Cancels a running track-info loader, drops the service reference and releases the background
	 * image drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService; 
		
        if (loaderTask != null) {
        	loaderTask.cancel(true);
        	loaderTask = null;
        }
        
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Any row click plays that track; with listOffset 0, row 4 plays playlist index 4.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int pos, long id) {
		// Assume that this is a selection of a new audio track, and play it.
		int position = (int) (listOffset + pos);
		
		if (position >= 0) {
			// Play track.
			playTrack(position);
		}
		
		super.onListItemClick(listView, v, pos, id);
	}
	
	/**
	 * Items not handled here go to ActionBarHelper and then to the superclass. The shuffle items
	 * leave handled false, so they also reach those after the mode changes, and so do the repeat
	 * items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			// Refresh the podcast list.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    startService(intent);
			}
			handled = true;
			break;
		case R.id.share:
			((ShareActionProvider) item.getActionProvider()).setShareIntent(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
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
				// Scrolls to the service's current item when the service is on this playlist. The
				// break skips the toast, which otherwise reports that there is no current track.
				if (isPlayingPlaylist() && playlist.indexOf(audioService.getCurrentItem()) != -1) {
					getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()) - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		if (!handled)
			handled = ActionBarHelper.handleOptionsItem(this, item);

		if (!handled)
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}

	/**
	 * Saving the scroll position here lets refreshList restore it on the next start.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		saveListPosition();
		
		retainingConfig = false;
	}

	/**
	 * The viewing dialog shows each non-empty detail with its heading and divider and hides all
	 * three views for empty ones; an empty title shows a no-title string instead. The getting
	 * dialog starts a loader chosen by the item's kind: remote for live streams, an asset
	 * descriptor for bundled assets, and a file loader otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
	    case AUDIO_VIEWING_TRACK_INFO_DIALOG:
			// Needs both the view kept by onCreateDialog and the showingTrackInfo flag.
			if (showingTrackInfo && trackInfoView != null) {
				// Set dialog title.
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0)
						title.setText(getString(R.string.track_has_no_title));
					else
						title.setText(trackInfoTitle);
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (content != null) {
						content.setText(trackInfoArtist);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (content != null)
						content.setVisibility(View.GONE);
				}

				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				content = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (content != null) {
						content.setText(trackInfoAlbum);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (content != null)
						content.setVisibility(View.GONE);
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				content = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (content != null) {
						content.setText(trackInfoYear);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);

					if (content != null)
						content.setVisibility(View.GONE);
				}
				
				// Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (content != null) {
						content.setText(trackInfoShoutcast);
						content.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);

					if (content != null)
						content.setVisibility(View.GONE);
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				content = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (content != null) {
						content.setText(trackInfoDescription);
						content.setVisibility(View.VISIBLE);
						
						// Scroll to top of textview.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posting defers the scroll until the view has handled the new text.
						if (scrollView != null)
							scrollView.post(new ScrollRunnable(this, scrollView));
					}

				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);

					if (content != null)
						content.setVisibility(View.GONE);
				}
			}
	    	break;
	    case AUDIO_GETTING_TRACK_INFO_DIALOG:
	    	// Set before showDialog by the context menu, or restored in onCreate after recreation.
	    	AudioItem item = trackInfoItem;
	        if (item != null) {
	        	trackInfoItem = item;

	        	String pathname = item.getUri();
	        	
	        	if (item.getTrackType().isLiveStream()) {
	        		// Get the stream's track info on a background task.
	        		TrackInfoTextCallback textCallback = new TrackInfoTextCallback(this, item);
	        		RemoteTrackInfoTask task = new RemoteTrackInfoTask(textCallback);
	        		
	        		// Every loader is kept in loaderTask so onDestroy can cancel it.
	        		loaderTask = task;
	        		task.execute(new String[] {pathname});
	        	} else {
	        		TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);

	        		if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(infoCallback);

						loaderTask = task;
						try {
							// Build up full asset-relative pathname.
							String fullPathname = pathname;
							// For example, asset "a.mp3" in folder "F" is opened as "F/a.mp3". A
							// null or empty folder leaves the name unchanged.
							String folder = (playlist != null ? playlist.getFolder() : "Audio61791/playlist_464304_378700_61791");
							if (folder != null && !"".equals(folder))
								fullPathname = folder + "/" + fullPathname;

							task.execute(getAssets().openFd(fullPathname));
						} catch (IOException e) {
							// If the asset cannot be opened, the loader is dropped and
							// TrackInfoRunnable is posted for the item instead.
							e.printStackTrace();
							loaderTask = null;

							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoRunnable(Audio61791.this, item));
						}
	        		} else {
	        			FileTrackInfoTask task = new FileTrackInfoTask(infoCallback);
	        			
	        			loaderTask = task;
	        			task.execute(new String[] {pathname});
	        		}
	        	}
	        } else {
	        	// No item to get info for.
	        	if (handler != null)
	        		handler.post(new TrackInfoErrorRunnable(Audio61791.this));
	        }

	        break;
	    }
	}
	
	/**
	 * Each time the menu opens, the submenu entries matching the stored shuffle and repeat modes
	 * are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu submenu = null;
		
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId;
				
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
				}

				item = submenu.findItem(menuId);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for an expandable playlist: status EXPANDED leads to expandPlaylist, SAVED leads to
	 * reloading the JSON copy, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Audio61791_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000); // Use the cache, no further than 24 hours old.
		}
	}
	
	/**
	 * Only the list state is kept here; onResume applies it and then clears it.
	 */
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the position of the list.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Note that we are being recreated for a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Writes list scroll state, dialog data, flags and status text under the keys that onCreate
     * and onRestoreInstanceState read back. The track-info scroll offset is taken only while the
     * info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}	
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
    }

	/**
	 * Binds the playback service unless a bind is already pending, registers any receiver not yet
	 * registered, then refreshes the controls. The START intent with player type 0 is used only to
	 * bind.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
		
		// Get the preferred player mode.
		playerMode = PodcastPreferences.getPlayerMode(this);

		if (!bound && !bindRequested) {
			bindRequested = true;
			
			Intent intent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
		    bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio61791$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio61791$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.renvedor.surattalak.Audio61791.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio61791$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Update the player controls.
		updatePlayerControls();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
	 * unbinds when a bind was requested, unregisters the receivers and drops the cached views. The
	 * refresh progress is hidden because the receiver that would end it is gone.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist as a precautionary measure.
		if (playlistExpandable && !Audio61791_PlaylistManager.isSaving(this))
			savePlaylist();
		
		// Blow away any pending stuff having to do with track info.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbind from background service for the desired audio.
		if (bound || bindRequested) {
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		
		// Stop listening for broadcasts from background audio service.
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

		trackTitleView = null;
		seekBar = null;
		
		// Get rid of any progress icon.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService; 
	}
	
	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, plus the item's
	 * URI when it is a live stream. Without a service track it describes the playlist's current item.
	 * If the text is still empty, it names the app.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		AudioItem item;
		
		// Create a share text intent.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no-track placeholder counts as having no title.
			boolean haveTrackTitle = (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)));
			
			if (haveTrackTitle)
				shareText = getString(R.string.listening_to, trackTitle);
			else 
				shareText = "";
			
			item = audioService.getCurrentItem();
			if (item != null && item.getTrackType().isLiveStream()) {
				// Append the item's URI.
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			shareText = describeItem(playlist.getCurrentItem());
		
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		
		return intent;
	}

	private void showRefreshProgress() {
		// Make sure the progress icon comes up immediately.
		// The MenuItem will be null if onCreateOptionsMenu() has not yet been called.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The else branch defers the request until onCreateOptionsMenu finds the refresh item.
			progressPending = false;
		} else
			progressPending = true;
	}

	/**
	 * Also cancels a deferred request, so progress asked for before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}
	
	/**
	 * Refreshes the seek bar, time texts, title and buttons from the service, always looking the
	 * seek bar up again. When the service is not on this playlist, the seek bar is only disabled.
	 * Max and progress share the service's units, so a duration of 180000 with a position of 60000
	 * puts the thumb a third of the way along; -1 from the service shows 0:00. While playing it
	 * posts positionUpdater after one second.
	 */
	final void updatePlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean isPlayingPlaylist = (audioService != null && isPlayingPlaylist());
			
			if (isPlayingPlaylist) {
				// Always enable/visible when playing playlist.
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// If we are playing a track, set the max and the current position.
					seekBar.setMax(audioService.getDuration());

					// The title comes from the service only when the title view is uncached, as
					// after playTrack or onStop.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					position = audioService.getDuration();
					if (position != -1)
						setTotalTimeText(TimeFormatter.format(position));
					else
						setTotalTimeText("0:00");

					if (audioService.isPlaying()) {
						// Keep the position display updating.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else
					seekBar.setProgress(0);
				
				// Handler for user changing progress.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Don't let user change progress, as we are not playing playlist.
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Gives the current playlist to the manager before starting a SAVE to the JSON file.
	 */
	final void savePlaylist() {
		// Ask the playlist manager to save the playlist.
		Intent intent = new Intent("com.renvedor.surattalak.Audio61791.PlaylistManager.action.SAVE", null, this, Audio61791_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61791_playlist.json");
		Audio61791_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	// The helpers' hooks into this activity.

	/**
	 * A static flag; the helpers call it without using the result.
	 */
	static boolean getListPosition() {
		return defaultEnabled;
	}

	// Constant switch; the helpers call it without using the result.
	static boolean syncPlayerState() {
		return false;
	}

	/**
	 * A service found paused on connect blinks the time, as the receivers do on Paused.
	 */
	static void resumeIfPaused(Audio61791 activity) {
		if (activity.progressSpinner != null)
			activity.progressSpinner.startBlinking();
	}

	/**
	 * On a fresh start the list is refreshed once the service is bound, so the pending sync
	 * (refreshList) can run and the saved list position is restored.
	 */
	static void restoreListState(Audio61791 activity) {
		activity.refreshList(activity.getListView());
	}

	/**
	 * Refreshes the controls from the service's current state.
	 */
	static void restorePlaybackState(Audio61791 activity) {
		activity.updatePlayerControls();
	}

	/**
	 * Shows the stored shuffle and repeat modes once the service is bound.
	 */
	static void finishConnect(Audio61791 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Losing the cache service stops the cache refresh, as onStop does.
	 */
	static void clearCacheState(Audio61791 activity) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
	}

	/**
	 * Whether the item's file is in the cache; the cache refresh keeps its flag only then.
	 */
	static boolean isItemInUse(Audio61791 activity, String uri) {
		return activity.isCached(uri);
	}

	/**
	 * The track-info loader has ended or was cancelled.
	 */
	static void dismissLoadingDialog(Audio61791 activity) {
		activity.loaderTask = null;
	}

	/**
	 * New track info is shown from the top.
	 */
	static void refreshTrackInfo(Audio61791 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * The track-info request is over, so it is not saved for a restart.
	 */
	static void resetTrackInfo(Audio61791 activity) {
		activity.trackInfoItem = null;
	}
}
