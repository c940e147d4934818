/*
 * Runs the track-list screen for one built-in playlist. It builds or loads the playlist, binds to
 * the audio service, and keeps the list, seek bar and controls in step with playback. Playback is
 * driven by intents sent to the service, while the receiver classes feed results back through
 * package-level fields such as audioService, playlist, seekBar and progressUpdater. Binding and
 * receiver registration happen in onStart and are undone in onStop. An expandable playlist passes
 * through the playlist manager service via a static hand-off, with LOAD, EXPAND and SAVE requests
 * answered by broadcasts; shuffle and repeat choices live in shared preferences and are pushed to
 * both the local and the service playlists.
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

/**
 * Displays the audio track list and playback controls.
 */
public class Audio61802 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_TRACK_INFO_PROGRESS = 3;

	/**
	 * Folder given to built playlists; it is also the asset path prefix for track-info lookups
	 * when there is no playlist.
	 */
	private static final String PLAYLIST_ID = "Audio61802/playlist_464304_378700_61802";
	/**
	 * File name the playlist manager loads from, expands into and saves to; every LOAD, EXPAND and
	 * SAVE request carries it.
	 */
	private static final String PLAYLIST_FILENAME = "Audio61802_playlist.json";

	/**
	 * Static, so every instance shares it; it decides whether the action bar shows home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper layoutHelper = new HomeAsUpHelper();

	/**
	 * Our BroadcastReceiver.
	 */
	private Audio61802$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Our BroadcastReceiver for the set ringtone operation.
	 */
	private Audio61802$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Our BroadcastReceiver for the PlaylistManager.
	 */
	private Audio61802$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private PlaylistLoadTask backgroundTask;

	/**
	 * The View holding the track info.
	 */
	private View trackInfoView;

	/**
	 * Track-info dialog contents, kept in fields so they survive recreation through the
	 * instance-state bundle; onPrepareDialog draws them.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose track info is being fetched.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running track-info fetch; onDestroy cancels it.
	 */
	AsyncLoader trackInfoTask;

	/**
	 * Whether the playlist goes through the playlist manager rather than being built straight from
	 * resources; it is restored from the bundle and recomputed when the manager is idle.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh start; updateListAdapter then syncs with the service once and clears
	 * it.
	 */
	boolean needSyncToService;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, null until the options menu is built or when refresh is removed;
	 * while it is null, showRefreshProgress only records a pending request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu honors it and
	 * the bundle preserves it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the refresh item stays in the menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track-info dialog is up; it is saved in the bundle, and at startup it makes the
	 * LOAD request use a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;

	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int positionOffset;

	PlaylistLoadTask pendingOperation;

	/**
	 * The ID of the theme currently in use.
	 */
	int themeStyle = -1;

	/**
	 * This Activity's preferred audio mode.
	 */
	private PlayerMode playerType = PlayerMode.STREAM;

	boolean bindingPending;
	
	/**
	 * A reference to the AudioService used to control playback.
	 */
    AudioService audioService;

    /**
     * While this is null, the cache actions in the context menu start the cache service with an
     * intent instead of calling it.
     */
    AudioCacheService audioCacheService;

    /**
     * The current playlist associated with this Activity and with the AudioService.
     */
	Playlist playlist;

	/**
	 * A Toast used to display a message to the user.
	 */
	private Toast toast = null;

	/**
	 * Used to signal whether the AudioService is bound to this activity.
	 */
	boolean serviceBound = false;
	
	/**
	 * Used to signal whether the service has been initiated with a bind.  This prevents
	 * repeated rebinding to the service.
	 */
	private boolean serviceBinding = false;
	
	/**
	 * Boolean indicating whether this activity should enable the Set Ringtone option.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Boolean indicating whether this activity should enable the Set Notification Sound option.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Boolean indicating whether this activity should enable the Set Alarm Sound option.
	 */
	private boolean alarmEnabled = true;
	
	/**
	 * Boolean indicating whether this activity should enable the Share option.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Boolean indicating whether this activity should show the Share menu item
	 */
	private boolean shareMenuEnabled = true;

	boolean cacheServiceBound = false;
	// The blink phase of the current-time view, flipped by BlinkRunnableB.
	boolean trackInfoRequested;

	/**
	 * Cleared in onStop and looked up again by refreshSeekBar, so the receivers null-check it
	 * before use.
	 */
	SeekBar seekBar;
	/**
	 * The receivers make this view visible after blinking stops.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last title text; it is saved in the bundle and compared with the no-track placeholder by
	 * the receivers.
	 */
	String statusText;

	/**
	 * Static, so its value is shared by every instance of this activity within the process.
	 */
	private static boolean firstLaunch = true;
	// Called by the service connections and the progress updater: the first-launch flag, and a
	// constant switch whose result they do not use.
	static boolean getPlaybackMode() { return firstLaunch; }
	static boolean updateAudioState() { return false; }

	/**
	 * Created along with the activity, so posts from onPrepareDialog run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Bound in onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnectionB(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
	/**
	 * Drives the current-time blinking that the receivers start on Paused and stop on the other
	 * states.
	 */
	ProgressSpinner progressUpdater = new ProgressSpinner(new BlinkRunnableB(this));
	/**
	 * refreshSeekBar posts this one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdaterB(this);

    /**
     * Builds "title (artist, album, year) uri" inside the listening_to string, and drops the parts
     * that are empty. Example: title "T", artist "R", no album, year "Y" and public URI "u" give
     * "T (R, Y) u". With an empty title only the URI is used. A null item gives an empty argument.
     */
    private String formatListeningText(AudioItem item) {
    	String description = "";

    	if (item != null) {
        	description = item.getTitle();
        	if (description != null && description.length() > 0) {
	    		String artist = item.getArtist();
	    		String album = item.getAlbum();
	    		String year = item.getYear();
	    		boolean hasArtist = (artist != null && artist.length() > 0);
	    		boolean hasAlbum = (album != null && album.length() > 0);
	    		boolean hasYear = (year != null && year.length() > 0);
	    		// The bracket appears only when at least one part exists, with commas between
	    		// artist, album and year in that order.
	    		if (hasArtist || hasAlbum || hasYear) {
	        		description += " (";
		    		if (hasArtist) {
		    			description += artist;
		    			if (hasAlbum) {
		    				description += ", " + album;
		    			}
		    			if (hasYear) {
		    				description += ", " + year;
		    			}
		    		} else if (hasAlbum) {
		    			description += album;
		    			if (hasYear) {
		    				description += ", " + year;
		    			}
		    		} else { // hasYear
		    			description += year;
		    		}
		        	description += ")";
	    		}
	    		// Only a live stream's URI is appended.
	    		if (item.getTrackType().isLiveStream()) {
	    			if (description.length() > 0) {
	    				description += " ";
	    			}
	    			description += item.getUri();
	    		}
        	} else {
        		// A null or empty URI gives an empty description here.
        		description = item.getUri();
        		if (description != null && description.length() > 0) {
        			description = item.getUri();
        		} else {
        			description = "";
        		}
        	}
    	}
    	return getString(R.string.listening_to, description);
    }

    /**
     * Creates the list view, sets up the look and feel, and restores or initializes
     * this activity's playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

		// set up the shortcut bar at the bottom of the screen
        ViewStub shortcutBar = (ViewStub) findViewById(R.id.music_controls);
        if (shortcutBar != null) {
        	shortcutBar.setLayoutResource(R.layout.music_controls);
	        // With -1 as the inflated id, the inflated view keeps the id from its own layout.
	        shortcutBar.setInflatedId(-1);
	        View inflated = shortcutBar.inflate();
	        if (inflated == null) {
	        	shortcutBar.setVisibility(View.GONE);
	        } else {
	        	TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
	        	if (trackTitle != null) {
		    		// If parsing fails, the layout's own text color is kept.
		    		try {
		    			int trackTitleColor = ColorParser.parseColor("#bebebe");
		    			trackTitle.setTextColor(trackTitleColor);
		    		} catch (IllegalArgumentException e) {
		    		}
	        	}
	        }
        }

        
        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility later; the other controls only need their clicks routed to onClick.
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
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
        	btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
        	btn.setOnClickListener(this);
        }
        View b = (View) findViewById(R.id.indicator_shuffle_box);
        if (b != null) {
        	b.setOnClickListener(this);
        }
        b = (View) findViewById(R.id.indicator_repeat_box);
        if (b != null) {
        	b.setOnClickListener(this);
        }
        
        /* Set the appropriate theme for the title bar */
        if (themeStyle == -1) {
        	// themeStyle starts at -1, so the theme id is looked up only once per instance.
        	themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setupActionBar(ab, false, layoutHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, ab, themeStyle);
        }
               
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageHelper.setImage(backgroundImage, this.getResources(), R.drawable.audio61802_background_image);
		}

    	boolean trackInfoStartUpPending = false;
    	if (savedInstanceState != null) {
    		// Restore state information from the Bundle
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Startup counts as busy with track info when the dialog was open or a fetch was under
            // way at save time; either way the LOAD below uses max age 0.
            trackInfoStartUpPending = showingTrackInfo;
    		pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		if (pendingTrackItem != null) {
    			trackInfoStartUpPending = true;
    		}
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
            // Restores the saved title before the service reports anything.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	
    	// Only a fresh start makes updateListAdapter sync with the service; a recreated activity
    	// leaves the service's current playback alone.
    	needSyncToService = (savedInstanceState == null);
    	// Check whether the Playlist Manager is doing something in the background;
    	// if so, we'll proceed using the data saved from before and we'll wait for
    	// the broadcast it'll send us once it's done.
    	if (!Audio61802_PlaylistManager.isLoading(this)) {
    		// The manager is idle, so the resource arrays decide whether the playlist must go
    		// through it.
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio61802_track_types, R.array.Audio61802_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// LOAD accepts a stored playlist up to 86400000 ms (one day) old, or uses max age
        		// 0 while track info is showing or pending.
        		requestPlaylistLoad(!showingTrackInfo && !trackInfoStartUpPending ? 86400000L : 0L);
        	} else {
        		// A playlist that is not expandable is built straight from the four resource
        		// arrays and shown at once, without the manager.
        		playlist = new PlaylistExpander(this).setFolder(PLAYLIST_ID)
        				.addTracks(this,
    	    					R.array.Audio61802_track_files,
    	    					R.array.Audio61802_track_titles,
    	    					R.array.Audio61802_track_descriptions,
    	    					R.array.Audio61802_track_types)
        				.setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getShuffleMode())
        				.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        		updateListAdapter(listView);
        	}
		} else {
	    	if (savedInstanceState == null) {
		    	// update the playlistExpandable indicator if necessary
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio61802_track_types, R.array.Audio61802_track_files);
		    	// A load is already running: a fresh start only recomputes whether refresh is
		    	// needed, and the playlist arrives later through the receiver.
		    	needRefreshAction = playlistExpandable;
	    	}

	    	if (Audio61802_PlaylistManager.isExpanding(this)) {
	    		// During an expansion the spinner is shown now, or marked pending until the menu
	    		// exists.
	    		showRefreshProgress();
	    	}
		}

		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		
		AnalyticsReporter.start(this);
		
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// Records the rotation at creation; displayRotation stays -1 when no display is
        	// returned.
        	displayRotation = display.getRotation();
        }
    }

    
	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so the text is still saved and
		// compared later.
		this.statusText = title;
		if (this.trackTitleView == null) {
	    	this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Looks the view up lazily and drops the text if the layout has no such view.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Same lazy lookup; the receivers call this for position and state updates.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons ends up visible when both exist.
		boolean showPause = playing && isPlayingHostPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given URI has been cached by the AudioCacheService.
	 */
	boolean isCached(String uri) {
		// The cache service maps the URI to a file path and the file's existence decides; the
		// result is false while the cache service is null or the URI is empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the AudioService, carrying over the service's
	 * current track and playback state where the service plays the same playlist.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service and a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist hostPlaylist = audioService.getPlaylist();
			if (hostPlaylist != null) {
				Playlist.clearCache();
				// Carry-over runs only when the service plays a list that is not equal to the
				// current field but matches the new one; a service playlist that matches neither
				// makes the method return without touching the service.
				if (!hostPlaylist.equals(playlist)) {
					if (!hostPlaylist.matches(newPlaylist)) {
						return;
					}
					// The host index is trusted only while the new playlist holds the service's
					// current item there. Otherwise the item is looked up in the new playlist by
					// identity, then by URI, giving -1 when it is not found.
					int index = hostPlaylist.getCurrentIndex();
					// Example: host index 3 with a different item at index 3 of the new list;
					// indexOf finds the service's item at 5, or indexOfUri is tried, and -1 leaves
					// the new list's index unchanged.
					if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's state is copied whenever the service has a playlist, including
				// when it equals the current field.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Starts playback of the given playlist index.
	 */
	void playTrack(int index) {
		// The index is set locally first, so the playlist the service receives already points at
		// the chosen item.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Nothing is sent to the service unless the adapter has an item at this index and the
		// service is bound.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto-resume is switched off before an explicit play.
			audioService.setAutoResume(false);
			// The play action goes out as a start command carrying TRACK_INDEX; a started service
			// keeps running after this activity unbinds.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view lets refreshSeekBar set the title from the service's
			// now-playing text.
			trackTitleView = null;
			// Binds when not yet bound, marking serviceBinding so onStart does not bind twice;
			// when already bound the bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Syncs the seek bar, time texts and play/pause buttons with the AudioService.
	 */
	final void refreshSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled while the service is unbound or plays another playlist.
			if (audioService != null && isPlayingHostPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is only refreshed here after playTrack or onStop cleared the view
					// field.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 means no position yet and is shown as 0:00; a duration of
					// -1 shows 0:00 the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// seekUpdater is scheduled only while the service is playing.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

    
    final void savePlaylist() {
		// The playlist is handed to the manager through its static setter before the SAVE intent
		// is sent, so the service finds it when the command runs.
		Intent intent = new Intent("com.renvedor.surattalak.Audio61802.PlaylistManager.action.SAVE", null, this,
				Audio61802_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio61802_PlaylistManager.setPlaylist(playlist);
		startService(intent);
    }
    
    
    /**
     * Sets or updates the list adapter, restores the saved list position and, on
     * a fresh start, syncs playback with the AudioService.
     *
     * @param listView
     */
    void updateListAdapter(ListView listView) {
    	// A null ListView skips everything, including the service sync.
    	if (listView != null) {
        	ListAdapter listAdapter = getListAdapter();
        	// The adapter is created once; later calls only swap in the current playlist.
        	if (listAdapter == null) {
	        	listAdapter = new PlaylistAdapter(Audio61802.this, playlist, R.layout.audio_list_row_audio61802);
				setListAdapter(listAdapter);
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        	
        	// Restore the ListView's saved position
	    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    	// Restores the first visible row and its pixel offset stored by saveListPosition; both
	    	// are 0 before anything was saved.
	    	if (prefs != null) {
	    		int index = prefs.getInt("listIndex", 0);
	    		int top = prefs.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(index, top);
	    	}
	        
            // Fresh start only: track 0 starts when the service is idle, or stopped on a different
            // playlist; a stopped service on this playlist and a playing service are left alone.
            // The flag is cleared only once the service is bound, so a later call can still sync.
            if (needSyncToService && playlist != null && audioService != null) {
	        	Playlist hostPlaylist = audioService.getPlaylist();
	        	boolean isPlayingPlaylist = playlist.matches(hostPlaylist);
	        	if (audioService.isIdle() ||
	        			(audioService.isStopped() && !isPlayingPlaylist)) {
	        		this.playTrack(0);
	        	}
	        	needSyncToService = false;
	        }

    	}
    }

    
	/**
	 * Shuffles the local playlist and then the service's playlist, so both follow the new order.
	 */
	private void setShuffleMode(PlayOrder mode, String showMessage) {
        if (playlist != null) {
        	playlist.setPlayOrder(mode);
        	if (mode == PlayOrder.SHUFFLE) {
        		playlist.shuffle();
        	}
        }
        Playlist hostPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (hostPlaylist != null) {
        	hostPlaylist.setPlayOrder(mode);
        	// The service list is reshuffled unless it already has the same order as the local
        	// one; with no local playlist it is always reshuffled.
        	if (mode == PlayOrder.SHUFFLE && (playlist != null ? !hostPlaylist.hasSameOrder(playlist) : true)) {
        		hostPlaylist.shuffle();
        	}
        }
        

        updateShuffleIndicator(mode);
        // Stored under PLAYLIST_MODE, which getShuffleMode reads back, so the choice outlasts this
        // activity.
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE); 
        if (prefs != null) {
        	SharedPreferences.Editor ed = prefs.edit();
        	if (ed != null) {
	        	ed.putString("PLAYLIST_MODE", mode.name());
	        	ed.commit();
        	}
        }
        
        // Menu callers pass null, so only the indicator toggles show a toast.
        if (showMessage != null && showMessage.length() > 0) {
        	showToast(showMessage);
        }
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
        	switch (mode) {
        		case SEQUENTIAL:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        			break;
        		case SHUFFLE:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        			break;
        		default:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        			break;
        	}
        }
	}

	/**
	 * Repeat goes to the service and to the local playlist, then to the indicator and to
	 * preferences under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String showMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE); 
        if (prefs != null) {
        	SharedPreferences.Editor ed = prefs.edit();
        	if (ed != null) {
	        	ed.putString("REPEAT_MODE", mode.name());
	        	ed.commit();
        	}
        }
        
        if (showMessage != null && showMessage.length() > 0) {
        	showToast(showMessage);
        }
	}
	
	/**
	 * Unknown modes show the off icon, as OFF does.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
        	switch (mode) {
        		case OFF:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        			break;
        		case ONE_TRACK:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        			break;
        		case ALL_TRACKS:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        			break;
        		default:
        			indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        			break;
        	}
        }
	}

	/**
	 * A single Toast is created lazily and reused for every message.
	 */
	private void showToast(String message) {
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

	
	private void setAsRingtone(int index, int type) {
		// Checks in order: external storage mounted, playlist present, valid index, not a live
		// stream, then for the phone ringtone type whether isTelephonyIdle allows it; each failure
		// shows its own long toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (isTelephonyIdle() || type != RingtoneManager.TYPE_RINGTONE) {
						// SetRingtoneService gets the item, the playlist folder and the type; its
						// result arrives as RINGTONE_SET or ERROR at the ringtone receiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
						intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types used in this class to display names; any other value
	 * throws.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	private void requestPlaylistLoad(long maxAgeMillis) {
		// The result is handled by the playlist receiver under PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.renvedor.surattalak.Audio61802.PlaylistManager.action.LOAD", null, this,
				Audio61802_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.renvedor.surattalak.Audio61802.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio61802_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		// The playlist is built without tracks; the manager receives it through its static setter
		// and fills it from the resource array ids in the intent.
		Playlist pl = builder.setFolder(PLAYLIST_ID).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (pl != null) {
			Audio61802_PlaylistManager.setPlaylist(pl);
			
	 		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID",
	 											R.array.Audio61802_track_files);
	 		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID",
	 											R.array.Audio61802_track_titles);
	 		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
	 											R.array.Audio61802_track_descriptions);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID",
												R.array.Audio61802_track_types);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Asks the manager to store the expanded list, so the playlist receiver does not save
			// it again on PLAYLIST_EXPANDED.
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			// If the build returns null, the list is shown from whatever playlist the field holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
        	// Defaults to OFF when nothing is stored; valueOf throws if the stored text is not a
        	// RepeatMode name.
        	repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	
	
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
        	// Defaults to SEQUENTIAL when nothing is stored; valueOf throws if the stored text is
        	// not a PlayOrder name.
        	shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {  
            	shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
            	shuffleMode = audioService.getPlayOrder();
            } else { 
            	shuffleMode = PlayOrder.SEQUENTIAL;  
            }
        }
        return shuffleMode;
	}

    /**
     * Save the current position in the playlist so we can restore it, and the current
     * ListView scroll position so we can restore that too.
     */
    private void saveListPosition() {
        /* Save the ListView's current position in the SharedPreferences */
    	int index = getListView().getFirstVisiblePosition();  
    	// The top row's offset is 0 when the list has no children; updateListAdapter restores both
    	// values with setSelectionFromTop.
    	View topListItemView = getListView().getChildAt(0);
    	int top = topListItemView == null ? 0 : topListItemView.getTop();
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if (ed != null) {
		    	ed.putInt("listIndex", index);
		    	ed.putInt("listTop", top);
		    	
		    	// Playback state and current index are stored as well when a playlist exists.
		    	if (playlist != null) {
		    		ed.putString("playerState", playlist.getPlaybackState().name());
		    		ed.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
		    	
		    	//Commit the edits!
		    	ed.commit();
    		}
    	}
    }
	
	final boolean isPlayingHostPlaylist() {
		// The check most of this class uses: both sides must be present and the playlists must
		// match according to Playlist.matches.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}
	
	private boolean isTelephonyIdle() {
		boolean idle = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			idle = true;
		}
		return idle;
	}
	
	private Intent buildShareIntent() {
    	String message = "";

    	// Prefers the service's now-playing text unless it is the no-track placeholder, adding a
    	// live stream's URI; otherwise the local current item through formatListeningText; with
    	// neither, the app title. Example: text "S" on a live stream with URI "u" gives
    	// listening_to("S") followed by " u".
    	if (audioService != null && audioService.hasTrack()) {
        	String nowPlayingText = audioService.getNowPlayingText();
        	if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
        		message = getString(R.string.listening_to, nowPlayingText);
        	}
        	
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.getTrackType().isLiveStream()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		message = formatListeningText(playlist.getCurrentItem());
    	}
    	if (message.length() == 0) {
    		String appName = ActionBarHelper.getAppTitle(this, themeStyle);
    		message = getString(R.string.listening_to, appName);
    	}
    	
    	// Build the intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

    /**
     * Fires when a user clicks the visible control buttons on the UI.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {	
    	if (v != null) {
    		int id = v.getId();
    		if (id ==  R.id.play) {
    			// Play pushes the local playlist to the service and starts its current index, or
    			// index 0 when there is no playlist.
    			if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.syncPlaylist();
	    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
	    			startService(intent);
    			}
    		} else if (id ==  R.id.pause) {
    			if (audioService != null) {
	    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    			startService(intent);
    			}
    		} else if (id ==  R.id.stop) {
    			if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(intent);
    			}
    		} else if (id ==  R.id.prev) {
        		/* Prev button */
    			if (isPlayingHostPlaylist()) {
	    			// When this playlist is the one playing, the service moves to the previous
	    			// track itself.
	    			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	    			startService(intent);
    			} else {
    				// update the list so any skipping around is reflected in the UI
    				if (playlist != null) {
    					// Another list is playing, so only this playlist's current index moves and
    					// the rows redraw; the service is left alone.
    					playlist.moveToPrevious();
    					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
    		            if (baseAdapter != null) {
    		            	baseAdapter.notifyDataSetChanged();
    		            }
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id ==  R.id.next) {
        		/* Next button */
    			if (isPlayingHostPlaylist()) {
	    			Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    			startService(intent);
    			} else {
    				// update the list so any skipping around is reflected in the UI
    				if (playlist != null) {
    					playlist.moveToNext(AdvanceReason.MANUAL);
    					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
    		            if (baseAdapter != null) {
    		            	baseAdapter.notifyDataSetChanged();
    		            }
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id ==  R.id.indicator_shuffle_box) {
    			// Toggle the shuffle mode
    			PlayOrder shuffleMode = this.getShuffleMode();
    			// Toggles between the two orders and shows the matching message.
    			if (shuffleMode == PlayOrder.SEQUENTIAL) {
    				this.setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			} else {
    				this.setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		} else if (id ==  R.id.indicator_repeat_box) {
    			// Toggle the repeat mode
    			RepeatMode repeatMode = this.getRepeatMode();
    			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
    			switch (repeatMode) {
    				case OFF:
    	    			this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    	    			break;
    				case ONE_TRACK:
    	    			this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    	    			break;
    				case ALL_TRACKS:
    	    			this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    	    			break;
    			}
    		}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// The tracker hears of the back press before the default handling finishes the activity.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Each item's id carries the list position and its group id picks the action;
    	// onContextItemSelected adds positionOffset back to get the playlist index.
    	int index = info.position + positionOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
    		AudioItem item = playlist.getItem(index);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			// Track info is offered only for a non-null item, in group 6.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		// The ringtone entry also depends on isTelephonyIdle; notification, alarm and share
    		// entries depend only on their flags.
    		if (ringtoneEnabled && isTelephonyIdle()) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	int itemId = item.getItemId();
    	// An id of -1 goes to the default handling.
    	if (itemId == -1) {
    		return super.onContextItemSelected(item);
    	}
    	int index = positionOffset + itemId;
    	switch (item.getGroupId()) {
    		case 1:
    			if (ringtoneEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    		case 2:
    			if (notificationEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    		case 3:
    			if (alarmEnabled) {
    				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    		case 4:
    			if (shareEnabled) {
    				Intent intent = null;
    				if (playlist != null) {
    					AudioItem selected = playlist.getItem(index);
    					if (selected != null) {
    						String message = formatListeningText(selected);
    						if (message.length() == 0) {
    							message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));
    						}
    						intent = new Intent(Intent.ACTION_SEND);
    						intent.setType("text/plain");
    						intent.putExtra(Intent.EXTRA_TEXT, message);
    					} else {
    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				if (intent != null) {
    					startActivity(intent);
    				}
    			}
    			break;
    		case 6:
    			if (playlist != null) {
    				AudioItem selected = playlist.getItem(index);
    				if (selected != null) {
    					selected.getTrackType().isLiveStream();
    					pendingTrackItem = selected;
    					// Showing the progress dialog starts the fetch in onPrepareDialog for
    					// pendingTrackItem.
    					showDialog(DIALOG_ID_TRACK_INFO_PROGRESS);
    				}
    			}
    			break;
    		case 11:
    			if (playlist != null) {
    				AudioItem selected = playlist.getItem(index);
    				// Groups 11 and 12 differ only in the autoplay flag, true here and false in
    				// 12; both use the bound cache service when present and an intent otherwise.
    				if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.startDownload(selected.getUri(), false, true);
    					} else {
    						Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null,
    								getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selected.getUri());
    						intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case 12:
    			if (playlist != null) {
    				AudioItem selected = playlist.getItem(index);
    				if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.startDownload(selected.getUri(), false, false);
    					} else {
    						Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null,
    								getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selected.getUri());
    						intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case 13:
    			if (playlist != null && audioCacheService != null) {
    				AudioItem selected = playlist.getItem(index);
    				if (selected != null) {
    					audioCacheService.cancelDownload(selected.getUri());
    				}
    			}
    			break;
    		case 14:
    			playTrack(index);
    			break;
    		case 15:
    			playTrack(index);
    			break;
    		case 16:
    			if (audioService != null && playlist != null
    					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    				audioService.syncPlaylist();
    				audioService.setAutoResume(false);
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 17:
    			if (audioService != null && playlist != null
    					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    				audioService.syncPlaylist();
    				audioService.setAutoResume(false);
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 18:
    			if (audioService != null && playlist != null) {
    				boolean changed;
    				// Rewinds to 0: seeks the service when the item is current there and resets
    				// the cached position; the rows redraw only when something changed.
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    					audioService.syncPlaylist();
    					audioService.setAutoResume(false);
    					audioService.seekTo(0);
    					if (audioCacheService != null) {
    						audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
    					}
    					changed = true;
    				} else if (audioCacheService != null) {
    					audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
    					changed = true;
    				} else {
    					changed = false;
    				}
    				if (changed) {
    					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
    					if (baseAdapter != null) {
    						baseAdapter.notifyDataSetChanged();
    					}
    				}
    			}
    			break;
    		case 19:
    			if (playlist != null) {
    				AudioItem selected = playlist.getItem(index);
    				if (selected != null) {
    					if (audioCacheService != null) {
    						// Deletes the cached copy directly or through a DELETE intent when the
    						// cache service is null.
    						audioCacheService.deleteItem(selected.getUri());
    					} else {
    						Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null,
    								getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selected.getUri());
    						startService(intent);
    					}
    				}
    			}
    			break;
    		default:
    			return super.onContextItemSelected(item);
    	}
    	return true;
    }

    private void showRefreshProgress() {
    	// Before the menu exists the request is only remembered; onCreateOptionsMenu calls back
    	// here when the flag is set.
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
    	} else {
			refreshProgressPending = true;
    	}
    }
    
  
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
		// The pending flag is cleared even without a menu item, so a later menu does not show a
		// stale spinner.
		refreshProgressPending = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	case DIALOG_ID_ABOUT:
    		dialog = AboutDialogs.createAboutDialog(this);
    		break;
    	case DIALOG_ID_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this))
            .setOnCancelListener(new DialogCancelFlagListener(this))
            .create();
            break;
		case DIALOG_ID_TRACK_INFO_PROGRESS: {
				// The fetch itself starts in onPrepareDialog, which runs each time the dialog is
				// shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
			}
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) { 
        super.onPrepareDialog(id, dialog);  
        if (id == DIALOG_ID_TRACK_INFO) {
        	// Fields are drawn only while showingTrackInfo is set, so they come from a finished
        	// fetch or from the restored bundle.
        	if (showingTrackInfo) {
        		if (trackInfoView != null) {
        			TextView textView;
	        		{
	        			textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	        			if (textView != null) {
	        				// A missing title shows a placeholder; every other section hides
	        				// heading, divider and text together when its value is empty.
	        				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        					textView.setText(trackInfoTitle);
	        				} else {
	        					textView.setText(getString(R.string.track_has_no_title));
	        				}
	        			}
	        			
		        		View view = (View) trackInfoView.findViewById(R.id.artist_heading);
		        		View line = (View) trackInfoView.findViewById(R.id.artist_line);
	        			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        			if (view != null) {
		        				view.setVisibility(View.VISIBLE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.VISIBLE);
		        			}
		        			if (textView != null) {
		        				textView.setText(trackInfoArtist);
		        				textView.setVisibility(View.VISIBLE);
		        			}
		        		} else {
		        			if (view != null) {
		        				view.setVisibility(View.GONE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.GONE);
		        			}
		        			if (textView != null) {
		        				textView.setVisibility(View.GONE);
		        			}
		        		}
	        		}
	        		{
		        		View view = (View) trackInfoView.findViewById(R.id.album_heading);
		        		View line = (View) trackInfoView.findViewById(R.id.album_line);
	        			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
		        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		        			if (view != null) {
		        				view.setVisibility(View.VISIBLE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.VISIBLE);
		        			}
		        			if (textView != null) {
		        				textView.setText(trackInfoAlbum);
		        				textView.setVisibility(View.VISIBLE);
		        			}
		        		} else {
		        			if (view != null) {
		        				view.setVisibility(View.GONE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.GONE);
		        			}
		        			if (textView != null) {
		        				textView.setVisibility(View.GONE);
		        			}
		        		}
	        		}
	        		{
		        		View view = (View) trackInfoView.findViewById(R.id.year_heading);
		        		View line = (View) trackInfoView.findViewById(R.id.year_line);
	        			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
		        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
		        			if (view != null) {
		        				view.setVisibility(View.VISIBLE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.VISIBLE);
		        			}
		        			if (textView != null) {
		        				textView.setText(trackInfoYear);
		        				textView.setVisibility(View.VISIBLE);
		        			}
		        		} else {
		        			if (view != null) {
		        				view.setVisibility(View.GONE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.GONE);
		        			}
		        			if (textView != null) {
		        				textView.setVisibility(View.GONE);
		        			}
		        		}
	        		}
	        		{
		        		View view = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
		        		View line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
	        			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		        			if (view != null) {
		        				view.setVisibility(View.VISIBLE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.VISIBLE);
		        			}
		        			if (textView != null) {
		        				textView.setText(trackInfoShoutcast);
		        				textView.setVisibility(View.VISIBLE);
		        			}
		        		} else {
		        			if (view != null) {
		        				view.setVisibility(View.GONE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.GONE);
		        			}
		        			if (textView != null) {
		        				textView.setVisibility(View.GONE);
		        			}
		        		}
	        		}
	        		{
		        		View view = (View) trackInfoView.findViewById(R.id.description_heading);
		        		View line = (View) trackInfoView.findViewById(R.id.description_line);
	        			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
		        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		        			if (view != null) {
		        				view.setVisibility(View.VISIBLE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.VISIBLE);
		        			}
		        			if (textView != null) {
		        				textView.setText(trackInfoDescription);
		        				textView.setVisibility(View.VISIBLE);
		        				
		        				final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		        				if (scrollView != null) {
		        			        // The scroll reset is posted so it runs after the new text is
		        			        // laid out.
		        			        scrollView.post(new ScrollToTopRunnable(this, scrollView));
		        				}
		        			}
		        		} else {
		        			if (view != null) {
		        				view.setVisibility(View.GONE);
		        			}
		        			if (line != null) {
		        				line.setVisibility(View.GONE);
		        			}
		        			if (textView != null) {
		        				textView.setVisibility(View.GONE);
		        			}
		        		}
	        		}
	        	}
        	}
        } else if (id == DIALOG_ID_TRACK_INFO_PROGRESS) {
        	// Each showing starts a new fetch: remote metadata for live streams, an asset file
        	// descriptor for asset tracks, or a file read otherwise.
        	AudioItem item = pendingTrackItem;
        	if (item != null) {
        		if (item.getTrackType().isLiveStream()) {
        			this.pendingTrackItem = item;
        			MetadataResultHandlerB callback = new MetadataResultHandlerB(this, item);
        			RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
			        trackInfoTask = task;
			        task.execute(new String[] { item.getUri() });
				} else {
	        		this.pendingTrackItem = item;
	        		TrackInfoHandlerB callback = new TrackInfoHandlerB(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
							// Example: folder "F" and file "a.mp3" give "F/a.mp3"; a null or empty
							// folder uses the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// Opening the asset failed: the task and pending item are dropped and
							// a failure runnable is posted for this item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailedRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item an error runnable is posted instead.
				handler.post(new TrackInfoErrorRunnableB(this));
			}
		}
    }

    /**
     * Use the Menu XML description to display the Android options menu. This Activity
     * will display either an action bar (Android 3+ devices) or the standard Android
     * options menu (Android 2.x devices).
     *
     * @param menu - The options menu to inflate.
     * @return true, if the menu is to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share text is built now, and again from what plays whenever Share is chosen.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                	provider.setShareHistoryFileName("share_history.xml");
                	provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshProgressPending) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu subMenu = shuffleItem.getSubMenu();
    		if (subMenu != null) {
    			// Each time the menu opens, the submenu entries matching the stored shuffle and
    			// repeat modes are checked.
    			MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
    					? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (checkedItem != null) {
    				checkedItem.setChecked(true);
    			}
    		}
    	}
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu subMenu = repeatItem.getSubMenu();
    		if (subMenu != null) {
    			int checkedId;
    			switch (getRepeatMode()) {
    				case OFF:
    					checkedId = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK:
    					checkedId = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS:
    					checkedId = R.id.repeat_mode_all;
    					break;
    				default:
    					checkedId = R.id.repeat_mode_off;
    					break;
    			}
    			MenuItem checkedItem = subMenu.findItem(checkedId);
    			if (checkedItem != null) {
    				checkedItem.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled;
    	switch (item.getItemId()) {
    		case R.id.stop:
    			if (audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			handled = true;
    			break;
    		case R.id.refresh:
    			// The scroll position is saved before rebuilding, so updateListAdapter can return
    			// the list there.
    			saveListPosition();
    			expandPlaylist();
    			handled = true;
    			break;
    		case R.id.share:
    			((ShareActionProvider) item.getActionProvider()).setShareIntent(buildShareIntent());
    			handled = true;
    			break;
    		case R.id.shuffle_mode_on:
    			setShuffleMode(PlayOrder.SHUFFLE, null);
    			// Shuffle choices return false, so the final line still passes them to
    			// ActionBarHelper and super.
    			handled = false;
    			break;
    		case R.id.shuffle_mode_off:
    			setShuffleMode(PlayOrder.SEQUENTIAL, null);
    			handled = false;
    			break;
    		case R.id.repeat_mode_off:
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.OFF, null);
    				handled = true;
    			} else {
    				handled = false;
    			}
    			break;
    		case R.id.repeat_mode_single:
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
    				handled = true;
    			} else {
    				handled = false;
    			}
    			break;
    		case R.id.repeat_mode_all:
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
    				handled = true;
    			} else {
    				handled = false;
    			}
    			break;
    		case R.id.goto_current_track:
    			// Selects the row of the service's current item, converting the playlist index to
    			// a list position with positionOffset; otherwise a toast says there is no current
    			// track.
    			if (isPlayingHostPlaylist() && playlist.indexOf(audioService.getCurrentItem()) != -1) {
    				getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()) - positionOffset);
    				handled = true;
    				break;
    			}
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			handled = true;
    			break;
    		default:
    			handled = false;
    			break;
    	}
    	// Items handled here are not passed on; the rest go to ActionBarHelper and then to the
    	// default handling.
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	int index = positionOffset + position;
    	// Negative playlist indexes are ignored; the default click handling runs either way.
    	if (index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(listView, view, position, id);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	ActivityTracker.onStart(this);
    	ActionBarHelper.refreshActionBar(getSupportActionBar(), themeStyle);
    	playerType = PodcastPreferences.getPlayerMode(this);
    	// serviceBinding stops a second bind while one is in progress; onStop clears both flags.
    	if (!serviceBound && !serviceBinding) {
    		serviceBinding = true;
    		Intent intent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
    		bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    	// Each receiver is registered once per start and is unregistered and nulled in onStop, so
    	// the null checks keep it from being registered twice.
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
    		filter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
    		filter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
    		filter.addAction("com.renvedor.surattalak.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio61802$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio61802$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}
    	if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.renvedor.surattalak.Audio61802.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio61802$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
    	}
    	// Refreshes from the service if it is already bound; otherwise the bar stays disabled for
    	// now.
    	refreshSeekBar();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only an expandable playlist reloads: an EXPANDED status runs the expansion again, and
    	// SAVED reloads with a one-day max age.
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Audio61802_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			requestPlaylistLoad(86400000L);
    		}
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume applies it to the list.
    	listState = savedInstanceState.getParcelable("listState");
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
    protected void onPause() {
    	ActivityTracker.onPause(this);
    	super.onPause();
    	// The list position is saved on every pause, and retainingConfig is reset.
    	saveListPosition();
    	retainingConfig = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state also goes into the field, which onResume applies and then clears.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (pendingTrackItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read from the live dialog view only while it is showing.
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null) {
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Saves an expandable playlist on every stop unless the manager is already saving.
    	if (playlistExpandable && !Audio61802_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}
    	if (backgroundTask != null) {
    		backgroundTask.cancel(true);
    		backgroundTask = null;
    	}
    	// Unbinds when bound or mid-bind and clears both flags, so the next onStart binds again.
    	if (serviceBound || serviceBinding) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	// View fields are cleared so setTrackTitle and refreshSeekBar look them up again after a
    	// restart.
    	trackTitleView = null;
    	seekBar = null;
    	hideRefreshProgress();
    	ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	// An unfinished track-info fetch is cancelled.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackItem = null;
    	audioService = null;
    	if (backgroundImage != null) {
    		// Drops the background image's drawables and the field when the activity is destroyed.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }
        
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Set while the activity is recreated for a configuration change and cleared again on the
    	// next onPause.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Set in onCreate from the default display.
     */
    private int displayRotation = -1;
    
    /**
     * Set while the activity is being recreated for a configuration change.
     */
    private boolean retainingConfig = false;
    
    @Override
    protected void onUserLeaveHint() {
    	// Nothing to do when the user leaves the activity.
    }
}
