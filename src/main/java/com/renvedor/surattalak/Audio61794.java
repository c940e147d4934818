/*
 * Runs a list screen for one fixed audio playlist and controls its playback through a bound
 * AudioService and an AudioCacheService. On create it either asks the playlist manager service to
 * load or expand the list, or builds it at once from resource arrays. The manager's results come
 * back as broadcasts to the nested receivers, which replace the playlist field, rebind the adapter
 * and hand the list to the service. Playback commands go out as start-service intents, and state,
 * position and errors come back as broadcasts, so the controls change only when the service
 * reports. Shuffle and repeat modes live in SharedPreferences and are copied into both the local
 * and the service playlist, and binding and receivers live from onStart to onStop.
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

public class Audio61794 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	// Dialog ids.
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids passed to showDialog: onCreateDialog builds the matching dialog and onPrepareDialog
	 * fills it or starts its work each time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids.
	private static final int CONTEXT_SET_AS_RINGTONE = 1;
	/**
	 * In a context menu item the group id picks the action in onContextItemSelected, and the item
	 * id carries the row's adapter position.
	 */
	private static final int CONTEXT_SET_AS_NOTIFICATION = 2;
	private static final int CONTEXT_SET_AS_ALARM = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
 
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
    /**
     * Nulled by playTrack and onStop so the next lookup finds the view again; updatePlaybackUi
     * copies the service's title only while this is null.
     */
    private TextView trackTitleView;
    /**
     * Package-visible so the service receiver can show it again after the progress timer stops
     * blinking.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
	/**
	 * Looked up again on every updatePlaybackUi and nulled in onStop, so each user checks it for
	 * null first.
	 */
	SeekBar seekBar;
	/**
	 * List view state from onSaveInstanceState, handed back in onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;
	/**
	 * One Toast is created lazily by showToast and reused, with only its text replaced on each
	 * call.
	 */
	private Toast toast = null;

	// Audio playlist data.
	Playlist playlist;
	PlaylistLoadTask trackRequest;

	// playlist file
	private static final String PLAYLIST_FILE = "Audio61794_playlist.json";
 
	// The initial playlist view position.
	private int listOffset;
	/**
	 * Blinks the current-time text while playback is paused; the receivers start and stop it on
	 * state changes.
	 */
	ProgressSpinner progressTimer = new ProgressSpinner(new ProgressTimerCallback(this));

	// Playlist loading and saving.
	private Audio61794$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True only after a create without saved state; restoreListState may then auto-play track 0
	 * once and clears it.
	 */
	boolean initialLoad;
	/**
	 * Whether the options menu keeps its refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request for the refresh spinner made before the menu item existed, so
	 * onCreateOptionsMenu can replay it.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the list comes from the playlist manager (load, expand, save) rather than being
	 * built directly; it decides the work done in onRestart and onStop.
	 */
	private boolean playlistExpandable;

	// Service connection.
	private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
	private Audio61794$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Nulled in onDestroy; every use here checks it for null, the prev and next clicks through
	 * isPlayingPlaylist.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean serviceConnected = false;
	/**
	 * Together with serviceConnected this keeps bindService from being called twice and makes
	 * onStop unbind whether a bind is done or only requested.
	 */
	private boolean bindingRequested = false;
	boolean pendingRefresh = false;
 	
 	// Set while the activity is being recreated for a configuration change.
 	private boolean retainingConfig;

 	// Player info.
	private PlayerMode playerType = PlayerMode.STREAM;
	boolean serviceStarted;

	// Set Ringtone support.
	private Audio61794$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Each switch both adds its context menu entry and gates the action when that entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean showShareMenu = true;
	/**
	 * The last title given to setTrackTitle; saved across recreation and compared with the
	 * no-track string by the service receiver.
	 */
	String statusText;

	// Theme support
	int themeId = -1;
	/**
	 * Created with the activity, so runnables posted from onPrepareDialog run on the main thread.
	 */
	private final Handler handler = new Handler();

	// Timer repeat interval.
	private static final int TIMER_INCMS = 1000;
	/**
	 * Scheduled TIMER_INCMS (1000 ms, one second) after updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdater3(this);

	// track info dialog
	private View trackInfoView;
	/**
	 * Track info dialog state kept in the instance bundle, so the dialog can be refilled after the
	 * activity is recreated.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// track info task
	AudioItem pendingTrackItem;
	/**
	 * Holds whichever metadata task onPrepareDialog started, so onDestroy can cancel it.
	 */
	AsyncLoader trackInfoTask;

	// display rotate
	private int displayRotation = -1;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoadTask loadTask;
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
 
	// Prepares track/artist/shoutcast info for display.
	private String buildItemDescription(AudioItem item) {
		// Builds "title (year, album, artist)" from the parts present (the variable track holds
		// the year), appends the URI for live streams and uses the bare URI when the title is
		// empty. The result is always wrapped in the listening_to string, even when descr stays
		// empty for a null item or URI.
		String descr = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String track = item.getYear();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasTrack = track != null && track.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				descr = title;
				// Example: title "Song", no year, album "A", artist "B" gives "Song (A, B)"; with
				// only the year "1999" it gives "Song (1999)".
				if (hasTrack || hasAlbum || hasArtist) {
					descr += " (";
					if (hasTrack) {
						descr += track;
						if (hasAlbum) {
							descr += ", " + album;
						}
						if (hasArtist) {
							descr += ", " + artist;
						}
					} else if (hasAlbum) {
						descr += album;
						if (hasArtist) {
							descr += ", " + artist;
						}
					} else {
						descr += artist;
					}
					descr += ")";
				}

				// Live streams also get their URI, separated by a space, after the title and any
				// parenthesised details.
				if (item.getTrackType().isLiveStream()) {
					// For shoutcast, append the item path.
					if (descr.length() > 0) {
						descr += " ";
					}
					descr += item.getUri();
				}
			} else {
				// Without a title the URI stands in; a null or empty URI leaves descr empty.
				String trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					descr = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, descr);
	}

	// Sets the selected track as ringtone/notification sound/alarm sound.
	private void setRingtone(int position, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, index valid, not a live
		// stream, then a phone radio for the ringtone type only. Each failure shows a long toast,
		// most naming the sound type through getRingtypeLabel. Success hands the item to
		// SetRingtoneService, whose result broadcast goes to SetRingtoneReceiver.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(Audio61794.this,
						   getString(R.string.unable_to_set_no_external_storage, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		} else {
			// Verify we have the selected playlist item.
			AudioItem item = null;
			if (playlist != null) {
				// An invalid index leaves item null, which gives the could-not-get-selected-item
				// toast rather than an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams can't be set as a sound.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Audio61794.this,
							 getString(R.string.unable_to_set_live_stream, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {			
						// Sound service will broadcast success or failure to set ringtone.
						Intent soundServiceIntent = new Intent(Audio61794.this, SetRingtoneService.class);
						// The service gets the item, the playlist folder and the RingtoneManager
						// type constant as extras.
						soundServiceIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", item);
						soundServiceIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						soundServiceIntent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(soundServiceIntent);
					} else {
						// Can't use ringtone with Wifi-only device.
						Toast.makeText(Audio61794.this,
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audio61794.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio61794.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Initiates loading the playlist.
	private void loadPlaylist(long maxAgeMillisecs) {
		// Loading is asynchronous: the result arrives as a playlist manager broadcast handled by
		// PlaylistManagerReceiver, which is registered in onStart. The calls here pass either 0 or
		// one day, 86,400,000 ms (24 × 60 × 60 × 1000).
		Intent loadIntent = new Intent("com.renvedor.surattalak.Audio61794.PlaylistManager.action.LOAD", null, Audio61794.this, Audio61794_PlaylistManager.class);
		loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		loadIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	// Builds the playlist adapter and restores the playlist state when the view gets recreated.
	void restoreListState(ListView listView) {
		// Does nothing without a list view. The adapter is created once; afterwards only its
		// playlist is swapped, which needs the adapter to be a PlaylistAdapter or the cast throws.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio61794));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The scroll position comes from the activity's private preferences written by
			// saveListPosition; with no saved values the first row sits at the top.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listPos = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(listPos, listTop);
			}
			// On the first load, start the first track if the service asks for it.
			if (initialLoad && playlist != null && audioService != null) {
				// Auto-play happens only on the first load after a fresh create, and only when the
				// service is idle or stopped on another list, so a list it is already playing,
				// paused on or stopped on is not restarted. If the service is not bound yet,
				// initialLoad stays set and a later call can still auto-play.
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playingPlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	// Updates UI state for shuffle mode.
	void updatePlaylistModeIcon(PlayOrder playlistMode) {
		// The view is looked up on every call; any order other than SHUFFLE shows the off icon.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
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

	// Saves playlist mode and updates UI.
	private void setPlaylistMode(PlayOrder playlistMode, String toastString) {
		// Save play order to local playlist.
		if (playlist != null) {
			// Choosing SHUFFLE reshuffles the local list every time, even when it was already
			// shuffled.
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// Save play order to playlist shared by service.
		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		// The service list is reshuffled only when there is no local list or hasSameOrder reports
		// a different order, so a service list that already follows the local shuffle is not
		// shuffled a second time.
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// If service playlist differs from local playlist, then generate shuffle order.
				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		// Update UI.
		updatePlaylistModeIcon(playlistMode);
		// Save mode to SharedPreferences.
		SharedPreferences state = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				// Stored by enum name under the file and key that getPlaylistMode reads back with
				// valueOf, so renaming a PlayOrder constant makes a saved setting throw.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the new mode is on disk before the toast shows.
				editor.commit();
			}
		}
		// Display the toast.
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	// Updates UI state for repeat mode.
	void updateRepeatModeIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// The three modes map one-to-one to three icons; any other value shows the off icon.
			switch (repeatMode) {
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

	// Saves repeat mode and updates UI.
	private void setRepeatMode(RepeatMode repeatMode, String toastString) {
		// Save repeat mode to the service.
		if (audioService != null) {
			// The repeat mode goes through the service's own setter, while the play order is
			// written into the service's playlist.
			audioService.setRepeatMode(repeatMode);
		}
		// Save repeat mode to local playlist.
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Update UI.
		updateRepeatModeIcon(repeatMode);
		// Save mode to SharedPreferences.
		SharedPreferences state = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		// Display the toast.
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	// Displays toast notification.
	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			// Created once with empty text, then retargeted on each call, so quick toggles update
			// one toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	// Updates play/pause button visibility for the current playlist and state.
	void updatePlayPauseButtons(boolean animated) {
		// The pause button shows only when animated is true and the service is playing this
		// screen's playlist; otherwise the play button shows. When both views exist exactly one of
		// them is visible.
		boolean playing = animated && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns true if the cache service holds a cached file for the given URI.
	final boolean isCached(String uri) {
		// The length checks short-circuit, so getFilePath is never called with a null or
		// empty uri.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Plays the selected track in the audio service.
	private void playTrack(int position) {
		// Set current track in playlist.
		if (playlist != null) {
			// The local index is set first so the list given to the service below already has the
			// chosen track as current.
			playlist.setCurrentIndex(position);
		}
		// Needs the adapter that restoreListState creates; only the item is checked for null.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// Update the service playlist.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				// Leave paused state.
				audioService.setAutoResume(false);
				// Start playing the audio file.
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// The index travels as an extra on a start-service intent with the service's own
				// play action, so the command also starts a service that is not running.
				startIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Dropping the cached title view makes the next updatePlaybackUi copy the
				// service's now-playing text again.
				trackTitleView = null;
				// Binding uses the same intent; bindingRequested keeps onStart from binding a
				// second time.
				if (!serviceConnected) {
					bindingRequested = true;
					bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the current track where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Acts only with both a service and a new list. When the service already holds a list, its
		// playback state is copied into the new one, and if that list matches the new one but is
		// not the activity's current list, the playing track is carried over. Example: the service
		// is at index 3, the new list holds the playing item at 5, so index 5 becomes current.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.clearCache();
				// When the service list equals the activity's own list, the new list's index is
				// left as is and only the playback state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service list for an unrelated playlist makes the method return before the
					// hand-over, so playback of another list is not replaced.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is tried first, then the playing item by identity, then
					// by URI.
					int position = servicePlaylist.getCurrentIndex();
					// The service's index is kept only while the new list holds the track being
					// played there; otherwise the playing item is searched for in the new list.
					if (!newPlaylist.isValidIndex(position) || !AudioItem.isSame(newPlaylist.getItem(position), audioService.getCurrentItem())) {
						// Find the playing item in the new playlist, first by item, then by path.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							position = newPlaylist.indexOf(item);
							if (position == -1) {
								position = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							position = -1;
						}
					}
					// A position of -1 (item not found or no current item) keeps the new list's
					// own current index.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// Copies the service's playback state so list rows can show it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no list yet, which hands it the new list directly.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	// Sets the total time text.
	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	// Returns the label of the ringtone type.
	private String getRingtypeLabel(int ringtoneType) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException, so callers must pass one of them.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	// Sets the current play position text.
	void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	// Sets the music controls title text.
	final void setTrackTitle(String title) {
		// statusText is set even when the view is missing, so the title still reaches the saved
		// instance state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Asks the playlist manager to expand and save the playlist.
	final void expandPlaylist() {
		// The playlist manager runs the expansion; its result comes back as a PLAYLIST_EXPANDED or
		// ERROR broadcast.
		Intent expandIntent = new Intent("com.renvedor.surattalak.Audio61794.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio61794_PlaylistManager.class);
		String playlistPath = "Audio61794/playlist_464304_378700_61794";
		Playlist playlist = new PlaylistExpander(this)
				.setFolder(playlistPath)
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		// The list is built without addTracks, unlike the direct build in onCreate; it is
		// published through the manager's static current playlist, and the four track arrays
		// travel as resource ids in the extras.
		if (playlist != null) {
			// Set playlist to be expanded.
			Audio61794_PlaylistManager.setCurrentPlaylist(playlist);
	
			// Add extras to pass expand parameters.
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61794_track_files);
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61794_track_titles);
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61794_track_descriptions);
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61794_track_types);
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			expandIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner goes on the refresh item now, or is deferred until the menu exists.
			showExpandingProgress();
		} else {
			// On failure the list view is redrawn from whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	// Returns the repeat mode setting.
	final RepeatMode getRepeatMode() {
		// Preferences decide whenever getSharedPreferences returns an object: the stored name, or
		// OFF when none is stored. The playlist and service fallbacks apply only if no preferences
		// object is returned, and an unknown stored name makes valueOf throw.
		RepeatMode repeatMode = null;
		SharedPreferences state = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			repeatMode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	// Returns the playlist mode setting.
	final PlayOrder getPlaylistMode() {
		// Same order as getRepeatMode: the stored name, defaulting to SEQUENTIAL, decides unless
		// there is no preferences object.
		PlayOrder playlistMode = null;
		SharedPreferences state = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			playlistMode = PlayOrder.valueOf(state.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	// Saves the playlist position.
	private void saveListPosition() {
		// Save playlist list position.
		int listPos = getListView().getFirstVisiblePosition();
		// The first visible row's top offset, negative when the row is partly scrolled off, lets
		// restoreListState return to the same pixel position. Example: row 4 showing from -20 px
		// saves listIndex 4 and listTop -20.
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", listPos);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state is stored by enum name next to the current index.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Returns true if the service is playing the loaded playlist.
	final boolean isPlayingPlaylist() {
		// The gate used by both receivers and by prev and next: false whenever there is no service
		// or no local list.
		boolean playingPlaylist = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
		return playingPlaylist;
	}

	// Returns true unless the device reports no phone radio.
	private boolean hasPhoneRadio() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
		// blocks the ringtone action.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Creates and returns a new share intent.
	private Intent createShareIntent() {		 
		// Prepare "listening to" text.
		String descr = "";
		// Prefers the service's now-playing text, skipping the no-track placeholder, and adds the
		// stream URI for live streams. Without a service track it describes the local current
		// item, and if both give nothing it shares the app title.
		if (audioService != null && audioService.hasTrack()) {
			String titleText = audioService.getNowPlayingText();
			if (titleText != null && titleText.length() > 0 &&
					!titleText.equals(getString(R.string.no_track))) {
				descr = getString(R.string.listening_to, titleText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				// For shoutcast, append the item path.
				if (audioItem.getTrackType().isLiveStream()) {
					if (descr.length() > 0) {
						descr += " ";
					}
					descr += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			descr = buildItemDescription(audioItem);
		}
		// Example: no service track and a local current index of -1 leave descr empty, so the
		// share text becomes listening_to with the app title.
		if (descr.length() == 0) {
			descr = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, descr);
		return intent;
	}

	// Displays the progress indicator.
	private void showExpandingProgress() {
		// The menu item may not exist yet when a load starts in onCreate; progressWhenReady then
		// makes onCreateOptionsMenu call this again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	// Hides the progress indicator.
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also cancels any deferred spinner request.
		progressWhenReady = false;
	}

	// Updates track title, times, and seek position.
	final void updatePlaybackUi() {
		// The seek bar is looked up again on every call, replacing the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Controls are enabled only for this screen's playlist; when the service plays another
			// list the seek bar is disabled and the buttons are left untouched.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int maxValue = audioService.getDuration();
					seekBar.setMax(maxValue);
					// The title is copied from the service only while the cached view is null, so
					// a message set by the receiver is not overwritten on every update.
					if (trackTitleView == null) {
						String titleText = audioService.getNowPlayingText();
						setTrackTitle(titleText);
					}
					int currentTime = audioService.getPosition();
					// -1 from the service means no known position or duration, shown as 0:00.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTimeText(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalMseconds = audioService.getDuration();
					if (totalMseconds != -1) {
						setTotalTimeText(TimeFormatter.format(totalMseconds));
					} else {
						setTotalTimeText("0:00");
					}
					// The one-second tick is scheduled only while the service is playing; paused
					// or stopped tracks get no progress updates from here.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, TIMER_INCMS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new SeekChangeListener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				// Passing isPlaying means a paused service shows the play button.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	// Asks the playlist manager to save the playlist.
	final void savePlaylist() {
		// The list is published through the manager's static current playlist before the service
		// starts, so these calls must stay in this order.
		Intent saveIntent = new Intent("com.renvedor.surattalak.Audio61794.PlaylistManager.action.SAVE", null, this, Audio61794_PlaylistManager.class);
		saveIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio61794_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	// Handles back button during activity.
	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Button clicks.
			if (id == R.id.play) {
				// Play gives the service this list, then resumes from the local current index, or
				// 0 without a list.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio61794.this, audioService.getClass());
					startIntent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX",
					playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio61794.this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio61794.this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it plays this list; otherwise they
				// just move the local current index and redraw the rows, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent rewindIntent = new Intent(audioService.getPreviousAction(), null, Audio61794.this, audioService.getClass());
					startService(rewindIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio61794.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent ffIntent = new Intent(audioService.getNextAction(), null, Audio61794.this, audioService.getClass());
					startService(ffIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio61794.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle switches between the two orders, each change with a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each change with a
				// toast.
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
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the adapter position set in onCreateContextMenu; -1 is passed straight
		// to the default handling.
		int position = item.getItemId();
		if (position != -1) {
			// listOffset turns the adapter position into a playlist index.
			position += listOffset;
			switch (item.getGroupId()) {
				case CONTEXT_SET_AS_RINGTONE:
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					// The event is consumed even when the feature is switched off.
					return true;
				case CONTEXT_SET_AS_NOTIFICATION:
					if (notificationSoundEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				case CONTEXT_SET_AS_ALARM:
					if (alarmSoundEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					return true;
				case CONTEXT_SHARE:
					if (shareContextEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							// A null item gives the could-not-get-selected-item toast and no
							// chooser opens.
							if (audioItem != null) {
								String descr = buildItemDescription(audioItem);
								if (descr.length() == 0) {
									descr = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, descr);
							} else {
								Toast.makeText(Audio61794.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Audio61794.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				case CONTEXT_TRACK_INFO: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the matching
							// metadata task when the progress dialog is shown.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					return true;
				}
				// Groups 11 to 19 act on one track's cache and playback. 11 and 12 download only
				// cacheable non-live items, through the bound cache service or, when it is not
				// bound, a DOWNLOAD intent to it.
				case 11: {
					// Download to the cache, then play.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									// Group 11 passes true where group 12 passes false, matching
									// the AUTOPLAY extra sent when the service is not bound.
									cacheService.startDownload(audioItem.getUri(), false, true);
								} else {									
									Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					return true;
				}
				case 12: {
					// Download to the cache only.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					return true;
				}
				// Cancelling needs a bound cache service; there is no intent fallback.
				case 13: {
					// Cancel the download.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					return true;
				}
				// Groups 14 and 15 both hand the track to playTrack.
				case 14:
					playTrack(position);
					return true;
				case 15:
					playTrack(position);
					return true;
				// Pause and stop apply only when this list is the service's and the row is its
				// current track; other rows are ignored.
				case 16: {
					// Pause the current track.
					if (audioService != null && playlist != null &&
					 playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio61794.this, audioService.getClass());
						startService(pauseIntent);
					}
					return true;
				}
				case 17: {
					// Stop the current track.
					if (audioService != null && playlist != null &&
					 playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio61794.this, audioService.getClass());
						startService(stopIntent);
					}
					return true;
				}
				// Resets in two places: it seeks the service to 0 when the row is the playing
				// track and stores position 0 in the cache service. Rows redraw only when either
				// of these happened.
				case 18: {
					// Reset the cache status of the track.
					if ((playlist != null && audioService != null)) {
						boolean changed = false;
						if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							changed = true;
						}
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(position), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				}
				// Deleting falls back to a DELETE intent when the cache service is not bound.
				case 19: {
					// Delete the cached file.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					return true;
				}
			}
		}
		// A -1 item id or an unknown group falls through to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Audio control buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub inflates the control bar into the layout, so the player buttons below can be
        // found only after this.
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// Clear the ViewStub ID so it won't prevent inflating multiple times.
        	stub.setInflatedId(View.NO_ID);
        	View controlsView = stub.inflate();
        	if (controlsView == null) {
        		stub.setVisibility(View.GONE);
        	} else {
				// Set title text color.
				TextView titleTextView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleTextView != null) {
					String textColorString = "#bebebe";

					// parseColor throws IllegalArgumentException on a malformed string; the view
					// keeps its default color then.
					try {
						int textColor = ColorParser.parseColor(textColorString);
						titleTextView.setTextColor(textColor);
					} catch (IllegalArgumentException illex) {
						// Leave default color.
					}
				}
        	}
        }
        // Play and pause are kept in fields for updatePlayPauseButtons; the other buttons only
        // need this activity as listener.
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
        ImageButton rewButton = (ImageButton) findViewById(R.id.prev);
        if (rewButton != null) {
	    	rewButton.setOnClickListener(this);
	    }
        ImageButton ffButton = (ImageButton) findViewById(R.id.next);
        if (ffButton != null) {
	    	ffButton.setOnClickListener(this);
	    }

        // Playlist mode indicators.
        View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }

		// Always true for a new instance, since the field starts at -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

	    // Set context menu.
        ListView listView = getListView();
	    // Long-pressing a row opens the menu built in onCreateContextMenu.
	    registerForContextMenu(listView);

        // Set the view's background image.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (null != backgroundImage) {
        	BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.audio61794_background_image);
        }

		// Restore current activity (e.g. rotated) if it was saved.
		if (savedInstanceState != null) {
			// Track info and refresh state come back from onSaveInstanceState; missing keys give
			// false, null or 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
 			// The restored title is shown at once, before the service reports anything.
 			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Other activity state.
 			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh create may auto-play the first track in restoreListState.
		initialLoad = (savedInstanceState == null);
		// If the manager is already loading or expanding, no new request is made and the list is
		// left to that running work.
		if (!Audio61794_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load or construct the playlist if the playlist manager is not already doing so.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio61794_track_types, R.array.Audio61794_track_files);
			if (playlistExpandable) {
				// Try loading the playlist.
				needRefreshAction = true;
				// Accept only a fresh playlist while track info is shown or requested; else one up to a day old.
				long maxAgeMillisecs = (showingTrackInfo || pendingTrackItem != null) ? 0L : 86400000L;
				loadPlaylist(maxAgeMillisecs);
			} else {
				// Construct a new playlist from the track arrays.
				String playlistPath = "Audio61794/playlist_464304_378700_61794";
				// A list that cannot be expanded is built at once with addTracks and shown without
				// a broadcast round trip.
				playlist = new PlaylistExpander(this)
						.setFolder(playlistPath)
						.addTracks(this, R.array.Audio61794_track_files, R.array.Audio61794_track_titles,
								R.array.Audio61794_track_descriptions, R.array.Audio61794_track_types)
						.setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				restoreListState(listView);
			}
		} else {
			// Only check expandability on a fresh start, not after orientation changes.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio61794_track_types, R.array.Audio61794_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Brings back the refresh spinner for an expansion that is still running.
			if (Audio61794_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		// Volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AnalyticsReporter.start(this);

		// Save the display rotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // menuInfo is cast without a check, so this menu suits only the list view registered in
	    // onCreate.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

	    // Find the selected view's position in the playlist.
	    int position = info.position + listOffset;
	    // Entries take the raw adapter position as item id, and onContextItemSelected adds
	    // listOffset again; an invalid index adds no entries.
	    if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for an existing item, and the ringtone entry also
				// needs a phone radio.
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
			    menu.add(CONTEXT_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
			    menu.add(CONTEXT_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
			    menu.add(CONTEXT_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
			    menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// fields and scroll view.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
				.setOnCancelListener(new DialogCancelListener2(this))
				.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				// The progress dialog only shows; the metadata work starts in onPrepareDialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Add optional share menu with provider.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects playback when the menu
		// is created; the share item handler rebuilds it.
		if (showShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is captured so showExpandingProgress can attach the spinner, and a
		// deferred request is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

 		// Cancel the track info task and release the service.
 		AudioService oldService = audioService;
		// A running track info task is cancelled with interruption allowed and forgotten.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		// The service reference is cleared here, not in onStop, where only the binding is
		// released.
		audioService = null;
 		// Clear the view's background image.
		if (null != backgroundImage) {
			// Both image slots are cleared so the view no longer holds the background drawable.
			backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
		}
	}

	// Plays the clicked track.
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// A click plays the row at once; indexes below 0 are skipped.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			// Play selected track.
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio61794.this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh: {
				// Refresh saves the scroll position first so the rebuilt list can return to it.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				((ShareActionProvider) item.getActionProvider()).setShareIntent(createShareIntent());
				handled = true;
				break;
			}
			// The shuffle items leave handled false, so the action bar helper and the superclass
			// also see the event.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat choices are applied only when a list exists.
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
					AudioService service = audioService;
					// Jumps only when the service plays this list and its current item is in it;
					// every other case shows the no-current-track toast.
					if (isPlayingPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
						getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Save the list and track positions.
		saveListPosition();

 		// Set in onRetainNonConfigurationInstance and reset on each pause.
 		retainingConfig = false;
	}
 
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each optional field shows or hides its heading, divider line and text together, so
			// an empty value leaves no empty section.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// Show track's optional title.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Set optional artist name.
				View artistHeaderView = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				// Set optional album name.
				View albumHeaderView = (View) trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = (View) trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				// Set optional year name.
				View yearHeaderView = (View) trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = (View) trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				// Set optional shoutcast name.
				View shoutcastHeaderView = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				// Set optional track description.
				View headerView = (View) trackInfoView.findViewById(R.id.description_heading);
				View lineView = (View) trackInfoView.findViewById(R.id.description_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new text has been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The pending item picks one of three metadata tasks: remote for live streams, an
			// asset descriptor for assets, a file path otherwise. Each is stored in trackInfoTask
			// so onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						// Read file meta data from asset.
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String filename = item.getUri();
							String filePath = (playlist != null) ? playlist.getFolder() : "Audio61794/playlist_464304_378700_61794";
							// The asset path is folder + "/" + uri, or the uri alone when the
							// folder is empty or null.
							String assetPath = (filePath != null && !"".equals(filePath)) ? filePath + "/" + filename : filename;
							assetTask.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// A missing asset clears the pending state and reports the error
							// through the handler after this dialog callback returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable5(this, item));
							}
						}
					} else {
						// Read file metadata from file.
						FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item a no-item callback is posted instead of starting a task.
				if (handler != null) {
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	// Set current settings in playlist mode menu.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu items matching the stored settings are checked.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				int shuffleMenuItemId = (playlistMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;		
				MenuItem shuffleItem = shuffleSubMenu.findItem(shuffleMenuItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatMenuItemId;
				switch (repeatMode) {
					case OFF:
						repeatMenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatMenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatMenuItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatMenuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatItem = repeatSubMenu.findItem(repeatMenuItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only manager-backed lists are refreshed: an EXPANDED status reruns the expansion and a
		// SAVED one reloads the file.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Check what the playlist manager did while the activity was stopped.
			PlaylistStatus status = Audio61794_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist if it is at most one day old.
				long maxAgeMillisecs = 86400000L;
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held in the field until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, then cleared so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
 		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
 		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
 		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
 		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
 
		ActivityTracker.onStart(this);

		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerMode(this);

  		// Bind to the audio service if not already bound.
		if (!serviceConnected) {
			if (!bindingRequested) {
				bindingRequested = true;
 				Intent bindIntent = new Intent("com.renvedor.surattalak.audio.action.START", null, Audio61794.this, AudioService.class);
				bindIntent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
				bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Register custom receivers.
		if (audioServiceReceiver == null) {
			// Each receiver is registered once per start and unregistered in onStop; the null
			// checks keep a second onStart from registering twice.
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
			filter.addAction("com.renvedor.surattalak.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio61794$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio61794$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			// PLAYLIST_SAVED is delivered to the receiver but takes none of its branches.
			filter.addAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio61794$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
 
		// Update UI.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

 		// Save any list changes.
		if (playlistExpandable && !Audio61794_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is already saving or expanding.
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbind from the audio service.
		if (serviceConnected || bindingRequested) {
			// Unbinds whether the bind finished or was only requested, and resets both flags so
			// the next onStart binds again.
			unbindService(audioServiceConnection);
 			serviceConnected = false;
 			bindingRequested = false;
		}
		// Unregister custom receivers.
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

		// Drop cached views.
		trackTitleView = null;
		// Cached views are dropped so the next start looks them up again.
		seekBar = null;

		// Remove refresh actionbar progress bar
		hideExpandingProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
