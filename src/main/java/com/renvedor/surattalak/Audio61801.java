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

/** Activity that displays a simple list of audio files and allows the user to
 * control playback.
 */
public class Audio61801 extends SherlockListActivity implements View.OnClickListener {

	/** Decides whether the action bar shows the home-as-up option */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/** The theme index, as read from shared prefs.
	 * -1 means it hasn't been read in yet.
	 */
	int themeIndex = -1;

	private static boolean sFirstRun = true;

	/* Status text to display */
	String statusText;

	/* Offset added to list positions to get playlist indexes */
	private int listOffset;

	/** The saved state of the list view; restored in onResume(), then set to null */
	private Parcelable listState;

	/** Our playlist */
	Playlist playlist;

	/** Set while the activity is recreated for a configuration change */
	private boolean retainingConfig;

	/* Controls and views */
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;

	/** Our background image */
	private ImageView backgroundImage;

	/** The audio service, once bound */
	AudioService audioService;

	/** Whether playback should be synced with the service on the first list refresh */
	boolean needsSync;

	/** Whether the track info dialog is showing */
	boolean showingTrackInfo;

	boolean pendingStart;

	/** The audio cache service; null before it is bound */
	AudioCacheService audioCacheService;

	/** Whether the service is bound.
	 * Used to know if we can unbind when we stop.
	 */
	boolean serviceBound = false;

	/** Whether we have already requested a bind */
	private boolean serviceBindRequested = false;

	/** Whether features that are only for ringtones are enabled */
	private boolean ringtoneEnabled = true;

	/** Whether features that are only for setting the notification sound are enabled */
	private boolean notificationEnabled = true;

	/** Whether features that are only for setting the alarm sound are enabled */
	private boolean alarmEnabled = true;

	/** Share features are enabled */
	private boolean shareEnabled = true;

	/** Whether the menu shows a share option */
	private boolean shareMenuEnabled = true;

    /** Shows and hides the playback progress animation */
    ProgressSpinner progressHelper = new ProgressSpinner(new BlinkRunnable5(this));

    boolean trackInfoLoading = false;

    /** Dialog view for track info */
    private View trackInfoView;
    /** Scroll position of track info view */
    int trackInfoScrollY;
    /** The title of the track for trackInfoView */
    String trackInfoTitle;
    /** The album of the track for trackInfoView */
    String trackInfoAlbum;
    /** The artist of the track for trackInfoView */
    String trackInfoArtist;
    /** The year of the track for trackInfoView */
    String trackInfoYear;
    /** The shoutcast of the track for trackInfoView */
    String trackInfoShoutcast;
    /** The description of the track for trackInfoView */
    String trackInfoDescription;
    /** Task cancelled when the activity stops */
    private CacheRefreshTaskB trackInfoTask;
    /** The item for track info dialog */
    AudioItem trackInfoItem;

    /** Object used to report info to the UI */
    private final Handler uiHandler = new Handler();

    PlaylistLoadTask playlistLoadTask;
    /** The task preparing track info dialog data */
    AsyncLoader infoLoadTask;

    /** The ActionBar refresh item */
    private MenuItem refreshMenuItem;
    /** Show the refresh item as progress */
    private boolean progressRequested;

    /** Whether the menu shows the refresh action */
    private boolean needRefreshAction;
    /** Whether the playlist is expanded at runtime by the playlist manager */
    private boolean playlistExpandable;

    /** The AudioServiceReceiver waiting for AudioService broadcasts */
    private Audio61801$AudioServiceReceiver audioServiceReceiver;
    /** The SetRingtoneReceiver waiting for SetRingtoneService broadcasts */
    private Audio61801$SetRingtoneReceiver setRingtoneReceiver;
    /** The PlaylistManagerReceiver waiting for Audio61801_PlaylistManager broadcasts */
    private Audio61801$PlaylistManagerReceiver playlistManagerReceiver;

	/** The playback mode, as read from PodcastPreferences */
	private PlayerMode streamMode = PlayerMode.STREAM;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);

	/** Moves the seek bar along while playing */
	Runnable seekUpdater = new ProgressUpdater2(this);
    /** A toast used when an in-place toast is sufficient */
    private Toast toast = null;

    /** The display rotation when the activity was created */
    private int displayRotation = -1;

    /** Our connection to the audio cache service */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
                // Start playing the current track
                if (audioService != null) {
    				// The service is given our playlist before every play request, so play always
    				// starts from this list.
    				audioService.setPlaylist(playlist);
    				audioService.syncPlaylist();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				    // With no playlist the play request asks for track 0.
				    intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				    intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
				    startService(intent);
                }
			} else if (id == R.id.pause) {
                // Pause playing...
                if (audioService != null) {
        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(intent);
                }
			} else if (id == R.id.stop) {
                // Stop playing...
                if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(intent);
                }
			} else if (id == R.id.prev) {
                // When the service plays our playlist, stepping is left to the service; otherwise
                // only our playlist's cursor moves and the list is redrawn.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Step to previous track
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Step to next track
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.indicator_shuffle_box) {
			    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			    if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
			    	setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			    } else {
			    	setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			    }
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
				switch (mode) {
					case OFF:
						// Set it to repeat a single track
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						// Set it to "repeat all"
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						// Set it off
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/** Clean up references and the background image */
    @Override
    protected void onDestroy() {
	    ActivityTracker.onDestroy(this);

    	super.onDestroy();

    	AudioService service = this.audioService;

		// Stop our task preparing track info dialog
		if (infoLoadTask != null) {
		    infoLoadTask.cancel(true);
		    infoLoadTask = null;
		}

		// Clear this one to prevent loading it when an item is selected
		trackInfoItem = null;
		// Cleared after super so later calls find no service; unbinding itself happens in onStop.
		this.audioService = null;

	    // Clean up our background image
	    if (backgroundImage != null) {
	    	// Both the image and the background drawable are cleared so the view no longer
	    	// references them.
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
    }

	/** Play the track that was clicked */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Row positions map to playlist indexes by adding listOffset; a negative result plays
		// nothing.
		int index = position + listOffset;

		if (index >= 0) {
            playTrack(index);
		}

    	super.onListItemClick(listView, v, position, id);
	}

	/** Bind to the service and register our receivers */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeIndex);

        // Load preference
        streamMode = PodcastPreferences.getPlayerMode(this);

        // Bind to the service unless we were already bound
        if (!serviceBound && !serviceBindRequested) {
        	// Set before bindService so a second onStart before the connection arrives does not
        	// bind again; onStop clears both flags after unbinding.
        	serviceBindRequested = true;
    		Intent intent = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
    		bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Create and register the receiver for AudioService events
	    if (audioServiceReceiver == null) {
	        // Each receiver is created and registered only while its field is null; onStop
	        // unregisters and nulls it, so every start registers it exactly once.
	        IntentFilter filter = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
	        filter.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
	        filter.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
	        filter.addAction("com.renvedor.surattalak.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioServiceReceiver = new Audio61801$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
	    }

	    // Create and register the receiver for SetRingtoneService events
	    if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        setRingtoneReceiver = new Audio61801$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, filter);
	        }
	    }

	    // Create and register the receiver for PlaylistManager events
	    if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.renvedor.surattalak.Audio61801.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistManagerReceiver = new Audio61801$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, filter);
	        }
	    }

	    // See if we are currently playing and update the controls
	    updateSeekBar();
    }

    /** Refresh the track list.
     * @param list the ListView whose data source we are refreshing.
     */
    /*package*/ void refreshList(ListView list) {
        if (list != null) {
	        // Set the list adapter and configure it
        	if (getListAdapter() == null) {
		        // The adapter is created once; later calls swap its playlist in place.
		        setListAdapter(new PlaylistAdapter(this, playlist,
		        		R.layout.audio_list_row_audio61801));
        	} else {
        		// replace the data source
        		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        		if (adapter != null) {
        		    adapter.setPlaylist(playlist);
        		}
        	}
			// Scroll back to where we were
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
	    		// Restores what savePlaybackState stored: the first visible row and its pixel
	    		// offset from the top; both default to 0.
	    		int listIndex = prefs.getInt("listIndex", 0);
	    		int listTop = prefs.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
        	}

			/*
			 * On a fresh start, restart playback if the service is playing,
			 * or if it is paused on a different playlist.
			 */
			if (needsSync && playlist != null && audioService != null) {
					// needsSync is cleared only once both a playlist and the service exist, so a
					// refresh before the service binds leaves it set for the next one.
					boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

					// Playback restarts from track 0 when the service is playing anything, or is
					// paused on other tracks; paused on these same tracks is left alone.
					if (audioService.isPlaying() || (audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(0);
					}

            	needsSync = false;
			}
        }
    }

    /** Start playback of the specified track */
    void playTrack(int position) {

        // Let the playlist know the current track
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem currentItem = (AudioItem) getListAdapter().getItem(position);
        if (currentItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the reference makes updateSeekBar reload the title from the service.
                trackTitleView = null;
                // When not yet bound, the same play intent is used to bind; otherwise the controls
                // are refreshed right away.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /** Hand a newly loaded playlist to the service.
     * If the service is playing the same tracks, its current track and state are kept.
     * If it is playing other tracks, the service is left alone.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
    	// With no bound service or no new playlist, nothing is handed over. When the service holds
    	// no playlist yet, the new one goes in with its own current index and playback state.
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.clearCache();
    			// isSameAs compares against the activity's current playlist, not newPlaylist; in
    			// that case the index recovery below is skipped and only the playback state is
    			// copied.
    			if (!servicePlaylist.equals(playlist)) {
    				// Returning here leaves the service on its own, different tracks; neither its
    				// playlist nor the new playlist's index is touched.
    				if (!servicePlaylist.matches(newPlaylist)) {
    					return;
    				}
    				// Try a couple of tricks to find the right selection
    				int currentIndex = servicePlaylist.getCurrentIndex();
    				// The service's index is kept only if newPlaylist holds the item the service
    				// is actually playing there; otherwise that item is looked up in newPlaylist, first
    				// as an item and then by URI.
    				if (!newPlaylist.isValidIndex(currentIndex) || !AudioItem.isSame(
    						newPlaylist.getItem(currentIndex),
    						audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						currentIndex = newPlaylist.indexOf(currentItem);
    						// if it still fails, fall back to a uri match
    						if (currentIndex == -1) {
    							currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						currentIndex = -1;
    					}
    				}
    				// A lookup that found nothing leaves -1, and hasIndex then keeps the new
    				// playlist's own current index.
    				if (newPlaylist.isValidIndex(currentIndex)) {
    					newPlaylist.setCurrentIndex(currentIndex);
    				}
    			}
    			// Copying the state lets the list show the same playing or paused status the
    			// service already has.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.syncPlaylist();
    	}
    }

    /** Whether the audio cache holds a local copy of the given URI */
    boolean isCached(String uri) {
    	// Needs a bound cache service and a non-empty URI; the cached file is checked on disk on
    	// every call.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

    @Override
    protected void onRestart() {
     	super.onRestart();
		// Only expandable playlists are reloaded on restart: EXPANDED rebuilds from the resources,
		// SAVED reloads the file if it is at most a day old, any other status does nothing.
		if (playlistExpandable){
			ActivityTracker.onRestart();
			// Trigger a new load
			PlaylistStatus status = Audio61801_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// At most one day old
				requestPlaylistLoad(86400000L);
			}
		}
     }

    /**
     * Results come back as PlaylistManager broadcasts handled by PlaylistManagerReceiver;
     * PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void requestPlaylistLoad(long staleAfterMillisecs) {
		Intent intent = new Intent("com.renvedor.surattalak.Audio61801.PlaylistManager.action.LOAD", null, this,
				Audio61801_PlaylistManager.class);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61801_playlist.json");
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", staleAfterMillisecs);
		startService(intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Update the seek bar, the time texts and the play/pause buttons from the service.
     */
    final void updateSeekBar(){
    	// Looked up on every call because onStop drops the field.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is live only while the service plays our playlist; otherwise it is disabled.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null){
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A value of -1 from the service means no position or duration; either then
                    // shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        // Reset the progress bar, nothing is playing
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1){
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Keep the seek bar moving while playing
                    if (audioService.isPlaying()) {
                        // Reposted with a 1000 ms delay only while playback is progressing.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    // Reset the progress bar, nothing is playing
                    seekBar.setProgress(0);
                }
				// Listen for the user dragging the seek bar
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                // Inactivate this control
                seekBar.setEnabled(false);
            }
        }
    }

    void updatePlayPauseButtons(boolean includePause){
        // Exactly one of play and pause is visible: pause only when includePause is true and the
        // service plays our playlist.
        int mode = (!includePause || !isPlayingPlaylist()) ? 0 : 1;
        if (playButton == null){
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (mode == 1) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null){
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null){
            if (mode == 1){
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /** Test whether this device has a phone.
     * @return True unless the phone type is PHONE_TYPE_NONE.
     */
    private boolean isGsmPhone(){

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

        // Also true when no TelephonyManager is available, so ringtone options stay on then.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Create a share intent.
     * @return The intent ready to set as a share intent or to launch.
     */
    private Intent buildShareIntent() {
		// Text precedence: the service's active track title and URI, then our playlist's current
		// item, then the theme name.
		String trackInfo = "";
		if (audioService != null &&
				audioService.hasTrack()) {
			// Try the title first
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, trackTitle);
			}
			// Add the URI if the item is a live stream
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
				if (trackInfo.length() > 0) {
					trackInfo = trackInfo + " ";
				}
				// Title and URI are joined by one space; with no title the URI stands alone.
				trackInfo = trackInfo + currentItem.getUri();
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			trackInfo = describeItem(playlist.getCurrentItem());
		}
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		}
		// ACTION_SEND with text/plain so any app that accepts shared text can receive it.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
    }

    /** Describe the item for sharing */
    private String describeItem(AudioItem item) {
    	// Example: title "T", artist "A", year "1999", no album gives "T (A, 1999)"; with only
    	// album "B" it gives "T (B)".
    	String trackInfo = "";
    	if (item != null) {
			// Try the title first
			trackInfo = item.getTitle();
			if (trackInfo != null && trackInfo.length() > 0) {
        		//  Get other info available, if any
        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		String year = item.getYear();
        		boolean hasArtist = artist != null && artist.length() > 0;
        		boolean hasAlbum = album != null && album.length() > 0;
        		boolean hasYear = year != null && year.length() > 0;
        		// Append other info to the title, if any
        		if (hasArtist || hasAlbum || hasYear) {
        			trackInfo = trackInfo + " (";
        			if (hasArtist) {
        				trackInfo = trackInfo + artist;
        				if (hasAlbum) {
        					trackInfo = trackInfo + ", " + album;
        				}
        				if (hasYear) {
        					trackInfo = trackInfo + ", " + year;
        				}
        			} else if (hasAlbum) {
        				trackInfo = trackInfo + album;
        				if (hasYear) {
        					trackInfo = trackInfo + ", " + year;
        				}
        			} else {
        				// tested above if no hasArtist and no hasAlbum, then hasYear
        				trackInfo = trackInfo + year;
        			}
        			trackInfo = trackInfo + ")";
        		}
				// Add the URI if the item is a live stream
				if (item.getTrackType().isLiveStream()) {
					if (trackInfo.length() > 0) {
						trackInfo = trackInfo + " ";
					}
					trackInfo = trackInfo + item.getUri();
				}
			} else {
				// Without a title the URI is used alone, and a null or empty URI becomes "".
				trackInfo = item.getUri();
				if (trackInfo == null || trackInfo.length() == 0) {
					trackInfo = "";
				} else {
					trackInfo = item.getUri();
				}
			}
    	}
    	// The result always passes through R.string.listening_to, including the empty case.
    	trackInfo = getString(R.string.listening_to, trackInfo);
    	return trackInfo;
    } // describeItem()

    /**
     * Set the shuffle indicator image for the given mode.
     * @param mode
     */
	void updateShuffleIndicator(PlayOrder mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
        	// Change the image
			switch (mode) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
			}
        }
	}

    /**
     * Set the repeat indicator image for the given mode.
     * @param mode
     */
	void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
        	// Change the image
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
			}
        }
	}

	/**
     * Apply the play order to our playlist and the service's playlist,
     * update the indicator and remember the mode in shared prefs.
     *
     * @param mode the new play order
     * @param toastString text to show in a toast, if not empty
	 */
	private void setShuffleMode(PlayOrder mode, String toastString) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Choosing SHUFFLE reshuffles every time, even when the playlist was already shuffled.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is not reshuffled here when it has the same tracks as
				// ours.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// Save the current playlist mode to shared prefs
        SharedPreferences preferences = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name; getShuffleMode reads it back with valueOf, so a renamed
				// constant breaks saved values.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the value is stored before the toast shows.
				editor.commit();
			}
	    }
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
     * Apply the repeat mode to the service and our playlist,
     * update the indicator and remember the mode in shared prefs.
     *
     * @param mode the new repeat mode
     * @param toastString text to show in a toast, if not empty
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		// The service gets the mode directly as well as through our playlist, so it applies even
		// while the service plays other tracks.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// Save the current repeat mode to shared prefs
        SharedPreferences preferences = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Same rule as PLAYLIST_MODE: getRepeatMode reads this name back with valueOf.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
	    }
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused and its text replaced, so quick taps update the message rather
			// than adding a toast each.
			if (toast == null) {
            	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
	            toast.setText(message);
	            toast.show();
			}
        }
	}

    /** Set the player status text.
     * Also remember the message in statusText.
     * @param trackTitle The caption string.
     */
    /* package */ final void setTrackTitle(String trackTitle) {
    	// statusText is what onSaveInstanceState stores and onCreate restores.
    	statusText = trackTitle;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
        	trackTitleView.setText(trackTitle);
        }
    }

    /** Set the current time text.
     * @param timeString The caption string.
     */
    /* package */ void setCurrentTimeText(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    private String ringtoneTypeName(int type) {
    	String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types have a name; every caller here passes one of
			// them.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
    }

    /** Set the item as a ringtone
     * @param position Row number in the list.
     * @param type Ringtone type: e.g. RingtoneManager.TYPE_RINGTONE.
     * @see android.media.RingtoneManager
     */
    private void setAsRingtone(int position, int type) {

		// Without mounted external storage nothing else is checked, whatever the type.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

    	if (playlist != null) {
            AudioItem anItem = null;
            // An out-of-range position leaves anItem null and ends in the could-not-get-item
            // toast.
            if (playlist.isValidIndex(position)) {
                anItem = playlist.getItem(position);
            }
    		if (anItem != null) {
    			if (anItem.getTrackType().isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
									ringtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
    			} else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
					.show();
    			} else {
        			Intent intent = new Intent(this, SetRingtoneService.class);
        			// Item, folder and type travel as extras; the outcome comes back as a
        			// SetRingtoneService broadcast.
        			intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", anItem);
        			intent.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        			intent.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", type);
        			startService(intent);
    			}
    		} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		}
    	} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	}
    }

    /** Ask the playlist manager to expand the playlist from the track resources,
     * and save it afterwards.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.renvedor.surattalak.Audio61801.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Audio61801_PlaylistManager.class);
		Playlist initialPlaylist = new PlaylistExpander(this)
								.setFolder("Audio61801/playlist_464304_378700_61801")
								.setBuildMode(PlaylistBuildMode.AUTOMATIC)
								.setPlayOrder(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(this.getClass().getName()).build();
		if (initialPlaylist != null) {
			// Set before startService so the playlist is in place when the manager handles EXPAND.
			Audio61801_PlaylistManager.setPlaylist(initialPlaylist);
			// Resource ids of the track arrays are sent, not their contents.
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61801_track_files);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61801_track_titles);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61801_track_descriptions);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61801_track_types);
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61801_playlist.json");
			// The expanded result is written to the same file that load and save use.
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// After a failed build the list is refreshed with whatever playlist is held, which may
			// be null.
			refreshList(getListView());
		}
    }

    /**
     * Read the repeat mode from shared prefs,
     * falling back to the playlist, the service or OFF.
     *
     * @return The repeat mode
     */
    final RepeatMode getRepeatMode(){
        RepeatMode repeatMode = null;
        // The modes live in this shared file, separate from the activity-private prefs that hold
        // the list position.
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
            // constant; a missing key yields OFF.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null){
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

    /**
     * Read the play order from shared prefs,
     * falling back to the playlist, the service or SEQUENTIAL.
     *
     * @return The play order
     */
    final PlayOrder getShuffleMode(){
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.renvedor.surattalak.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a PlayOrder
            // constant; a missing key yields SEQUENTIAL.
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null){
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

 	/*
 	 * Remember the list position and the playlist state in the preferences.
 	 */
	private void savePlaybackState() {
		// The first visible row and its top edge in pixels are what refreshList passes to
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no rows laid out, the offset is 0.
		int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null){
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    /**
     * Test if we have a playlist that matches the service's playlist
     *
     * @return True if our playlist matches the service, false otherwise
     */
    final boolean isPlayingPlaylist(){
        // Most controls and every AudioServiceReceiver update depend on this check.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Set up the views, restore the saved state and load or build the playlist.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set the layout
		setContentView(R.layout.audio_list);

        // The buttons live in the music_controls layout, so the stub must be inflated before the
        // play, pause, prev and next lookups below.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it with the
            // stub's.
            viewStub.setInflatedId(View.NO_ID);
            View music_controls = viewStub.inflate();
            if (music_controls == null){
                viewStub.setVisibility(View.GONE);
            } else {
                // Set the title color
                TextView trackTitle = (TextView) music_controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure throws IllegalArgumentException, which leaves the title
                        // in the layout's default color.
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // Set up receivers for the user to press some buttons
        if (playButton == null){
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null){
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
    	ImageButton oneButton = (ImageButton) findViewById(R.id.prev);
        if (oneButton != null) {
        	oneButton.setOnClickListener(this);
        }

        oneButton = (ImageButton) findViewById(R.id.next);
        if (oneButton != null) {
        	oneButton.setOnClickListener(this);
        }

        // Set up the control box to cycle the playlist mode
        View playlistModeBox = findViewById(R.id.indicator_shuffle_box);
        if (playlistModeBox != null) {
        	playlistModeBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }

		// -1 means not yet read; onStart applies themeIndex too, so it has to be resolved here
		// first.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

        // Context menu (click and hold)
        ListView lv = getListView();
        registerForContextMenu(lv);

		// Load the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
            BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.audio61801_background_image);
		}

        // Whether track info was being fetched when the activity was destroyed
        boolean trackInfoInput = false;

        // Restore what we were doing if the activity is restarting
        if (savedInstanceState != null){
            // Every key read here must match the one written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
            	// A non-null item means a track info fetch was in progress, which forces a fresh
            	// playlist load below.
            	trackInfoInput = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null){
                setTrackTitle(statusText);
            }
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Only a fresh start syncs with the service on the first refreshList; a recreated activity
		// leaves the service's playback as it is.
		needsSync = savedInstanceState == null;

        // While the manager is already loading or expanding, no second request is made; its
        // broadcast delivers the playlist.
        if (!Audio61801_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio61801_track_types, R.array.Audio61801_track_files);

			if (playlistExpandable) {
                // At most one day old
				long maxAge = 86400000L;
				if (showingTrackInfo || trackInfoInput) {
					// Insist on getting the freshest one
                    maxAge = 0;
				}
                // Expandable playlists get the refresh action so the user can rebuild them.
                needRefreshAction = true;
				// The one-day default is 86,400,000 ms (24 × 60 × 60 × 1000); the playlist arrives
				// later through PlaylistManagerReceiver, not in this method.
				requestPlaylistLoad(maxAge);
			} else {
				// Build the playlist in memory from the track resources
				PlaylistExpander playlistExpander = new PlaylistExpander(this)
														.setFolder("Audio61801/playlist_464304_378700_61801")
														.addTracks(this,
																R.array.Audio61801_track_files,
																R.array.Audio61801_track_titles,
																R.array.Audio61801_track_descriptions, R.array.Audio61801_track_types)
														.setBuildMode(PlaylistBuildMode.AUTOMATIC)
														.setPlayOrder(getShuffleMode())
														.setRepeatMode(getRepeatMode())
														.setOwner(this.getClass().getName());
				// Non-expandable playlists are built synchronously and shown at once.
				playlist = playlistExpander.build();
		    	refreshList(lv);
			}
		} else {
			// On recreation both flags were restored from the bundle, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio61801_track_types, R.array.Audio61801_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Restores the refresh spinner for an expansion that outlived the previous instance.
			if (Audio61801_PlaylistManager.isExpanding(this)) {
				// Restore the progress indicator
				showRefreshProgress();
			}
		}

        // Let the volume keys adjust the music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
        AnalyticsReporter.start(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

	/** Capture list view longpress to generate a context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the raw adapter position, and onContextItemSelected adds listOffset
        // again; both sides must use the same offset.
        int position = adapterMenuInfo.position + listOffset;
        // Make sure the follow-on actions use this as a safety to avoid index mismatches
        if (playlist != null && playlist.isValidIndex(position)) {
        	// Set the title to the selected track name if possible
        	AudioItem selectedItem = playlist.getItem(position);
        	if (selectedItem != null) {
        		menu.setHeaderTitle(selectedItem.getTitle());
        		// Provide a track info option
                if (selectedItem != null) {
                    // The group id picks the action in onContextItemSelected: 1 ringtone, 2
                    // notification sound, 3 alarm sound, 4 share, 6 track info.
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                }
        	} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Only the ringtone entry needs a device with a phone; notification and alarm sounds
			// are offered on any device.
			if (ringtoneEnabled && isGsmPhone()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
        }
	}

	/** Handle a context menu selection; the group id tells the action */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// An id of -1 is not a row position, so it goes straight to the superclass.
		if (itemId != -1) {
			// Same mapping as onCreateContextMenu: playlist index = listOffset + adapter position.
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String trackInfo = describeItem(selectedItem);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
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
			case 6: {
				// Track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog loads info for
						// trackInfoItem, so that field must be set before showDialog.
						showDialog(3);
					}
				}
				break;
			}
			case 11: {
				// Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// Live streams and non-downloadable items are skipped. The AUTOPLAY extra
					// carries the same flag the bound call passes as its third argument: true
					// here, false for plain download.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12: {
				// Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			case 13: {
				// Cancel the download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Go back to the start of the track
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the service's current track the player seeks to 0; for any other row
					// only the cached resume position is reset. With no cache service and another
					// row, nothing changes and the list is not redrawn.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: {
				// Delete the downloaded copy
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialogs shown with showDialog are created here once per id and cached; onPrepareDialog
		// runs before every showing. Ids: 0 about, 2 track info, 3 progress while info loads.
		switch(id) {
    	case 0:
    		// About
    		dialog = AboutDialogs.createAboutDialog(this);
    		break;
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
			break;
		case 3: {
			// Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		}
		default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional field shows its heading, separator line and text together, or hides all
		// three when the value is null or empty.
		if (id == 2) {
			// Track info
			if (showingTrackInfo && trackInfoView != null) {
				// Title
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the scroll position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now so the scroll happens once the view is
							// laid out.
							scrollView.post(new ScrollRunnable2(this, scrollView));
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
		} else if (id == 3) {
			// Start loading the info for the selected item
			AudioItem item = trackInfoItem;
			// Loading starts on every showing of dialog 3, and infoLoadTask holds the latest task
			// so onDestroy can cancel it.
			if (item != null) {
				// Live items are queried remotely by URI; others read metadata from an asset or
				// from a file.
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					MetadataResultHandler handler = new MetadataResultHandler(this, item);
					RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(handler);
					infoLoadTask = remoteTrackInfoTask;
					String description = item.getUri();
					remoteTrackInfoTask.execute(description);
				} else {
					trackInfoItem = item;
					TrackInfoHandler handler = new TrackInfoHandler(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTrackInfoTask = new AssetTrackInfoTask(handler);
						infoLoadTask = assetTrackInfoTask;
                        try {
                            // Read the track from the assets
                            String trackInfo = item.getUri();
                            // Example: folder "f" and URI "x.mp3" open asset "f/x.mp3"; a null or
                            // empty folder leaves the URI unchanged.
                            String playlistFolder = playlist != null ? playlist.getFolder() : "Audio61801/playlist_464304_378700_61801";
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                trackInfo = playlistFolder + "/" + trackInfo;
                            }
                            // openFd throws FileNotFoundException, an IOException, for a missing
                            // or compressed asset; the catch then clears the task and item and
                            // posts TrackInfoFallback.
                            AssetFileDescriptor description = getAssets().openFd(trackInfo);
                            assetTrackInfoTask.execute(description);
                        } catch (IOException e) {
                            e.printStackTrace();
	    					infoLoadTask = null;
	    					trackInfoItem = null;
	    					if (uiHandler != null) {
	    						uiHandler.post(new TrackInfoFallback(this, item));
	    					}
                        }
                    } else {
                        FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(handler);
						infoLoadTask = fileTrackInfoTask;
                        String description = item.getUri();
                        fileTrackInfoTask.execute(description);
                    }
			    }
			} else {
				// With no item selected, an error runnable is posted instead of loading.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

    /**
     * Save the state of the current activity.
     *
     * @param outState New bundle to use if the activity needs to be rebuilt
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the place in the list
        listState = this.getListView().onSaveInstanceState();
        // The list state goes into the bundle and into listState; onResume applies it once.
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Save the scroll offset if possible
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog shows; otherwise onCreate falls
        // back to 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRequested);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, which applies listState.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore the place in the list
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Set the share intent for the current track
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
		            provider.setShareHistoryFileName("share_history.xml");
		            // The share intent is built when the menu is created, and again each time
		            // Share is chosen, so it describes the track playing then.
		            Intent shareIntent = buildShareIntent();
		            provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

    	inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
            // The reference is held only while the refresh action exists; when it is null,
            // showRefreshProgress sets a flag instead.
            refreshMenuItem = menu.findItem(R.id.refresh);
			// Show the progress if it was requested before the menu was ready
			if (progressRequested) {
				// Replays a spinner requested before the menu existed.
				showRefreshProgress();
			}
		} else {
			/* No refresh button;
			 * Make sure we aren't keeping our menu reference around
			 */
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/** Handle the user's menu option selection.
	 * @param item The menu item which the user selected.
	 * @return Return true to consume the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (isPlayingPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
					getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
			break;

        case R.id.refresh:
        	// The position is saved first so the rebuilt list can scroll back to it.
        	savePlaybackState();
        	expandPlaylist();
			handled = true;
			break;

        case R.id.share:
        	Intent intent = buildShareIntent();
        	((ShareActionProvider) item.getActionProvider()).setShareIntent(intent);
			handled = true;
			break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat items count as handled only with a playlist; shuffle items never set handled,
            // so those go on to ActionBarHelper and then the superclass.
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
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				// Let our parent see if it wants to do anything
				return super.onOptionsItemSelected(item);
			}
		    return true;
		}
		return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Check the current shuffle mode
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				// The checked items follow the saved modes each time the menu is prepared.
				MenuItem item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		// Check the current repeat mode
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				int id = -1;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

        // Saved on every pause so the next refreshList can restore the list position.
        savePlaybackState();

		retainingConfig = false;
	}

	private void showRefreshProgress() {
		// Before the menu exists the request is only remembered in progressRequested, which is
		// saved across recreation and replayed in onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			// Set directly from a menu item
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	final void hideRefreshProgress() {
			if (refreshMenuItem != null) {
				refreshMenuItem.setActionView(null);
			}
			// Clearing the flag too keeps a pending request from being replayed later.
			progressRequested = false;
	}

	/*
	 * Save the current playlist
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.renvedor.surattalak.Audio61801.PlaylistManager.action.SAVE", null, this,
				Audio61801_PlaylistManager.class);
		saveIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61801_playlist.json");
		// The playlist goes through the manager's static slot and must be set before startService.
		Audio61801_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

    /** Save the playlist, unbind the service and unregister the receivers */
    @Override
    protected void onStop() {

    	super.onStop();

        // Save the playlist unless the manager is busy with it
    	if (playlistExpandable) {
	    	if (!Audio61801_PlaylistManager.isSavingOrExpanding(this)) {
	    		savePlaylist();
	    	}
    	}
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
        // Unbinding clears both flags so the next onStart binds again.
        if (serviceBound || serviceBindRequested){
			unbindService(audioServiceConnection);
        	serviceBound = false;
            serviceBindRequested = false;
        }

        // Clean up receivers
        if (audioServiceReceiver != null) {
            // Unregistered and nulled here so onStart registers fresh receivers.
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

        // View references are dropped so updates after a restart look them up again.
        trackTitleView = null;
        seekBar = null;

        // Also drops any pending spinner request.
        hideRefreshProgress();

		ActivityTracker.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig stays true from here until the next onPause.
		retainingConfig  = true;
		return super.onRetainNonConfigurationInstance();
	}

	// The helpers' hooks into this activity.

	/** A static flag; the helpers call it without using the result */
	static boolean getPlaybackMode() {
		return sFirstRun;
	}

	// Constant switch; the helpers call it without using the result.
	static boolean updateAudioState() {
		return false;
	}

	/** A service found paused on connect gets the paused indicator, as the receivers give it on Paused */
	static void onPlayerPaused(Audio61801 activity) {
		if (activity.progressHelper != null) {
			activity.progressHelper.startBlinking();
		}
	}

	/**
	 * On a fresh start the list is refreshed once the service is bound, so the pending sync
	 * (refreshList) can run and the saved list position is restored.
	 */
	static void restoreSavedPlaylist(Audio61801 activity) {
		activity.refreshList(activity.getListView());
	}

	static void refreshListAfterRestore(Audio61801 activity) {
		activity.updateSeekBar();
	}

	/** Shows the stored shuffle and repeat modes once the service is bound */
	static void finishServiceConnect(Audio61801 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/** Losing the cache service stops the cache refresh, as onStop does */
	static void onCacheServiceLost(Audio61801 activity) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
	}

	/** Whether the item's file is in the cache; the cache refresh keeps its flag only then */
	static boolean isItemInUse(Audio61801 activity, String uri) {
		return activity.isCached(uri);
	}

	/** The track-info loader has ended or was cancelled */
	static void clearTrackInfoLoading(Audio61801 activity) {
		activity.infoLoadTask = null;
	}

	/** New track info is shown from the top */
	static void prepareTrackInfo(Audio61801 activity) {
		activity.trackInfoScrollY = 0;
	}

	/** The track-info request is over, so it is not saved for a restart */
	static void refreshTrackInfo(Audio61801 activity) {
		activity.trackInfoItem = null;
	}
}
