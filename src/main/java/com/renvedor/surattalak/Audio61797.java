/*
 * Runs one playlist screen whose rows, buttons, seek bar and mode indicators follow a bound
 * AudioService. User actions reach the service as start intents built from its action names, or
 * only move the local playlist when the service plays another list. Shuffle and repeat modes live
 * in the AudioActivity shared preferences and are read back on demand. The list scroll position
 * goes to the activity's own preferences in onPause and returns in updateListAdapter. Receivers
 * write straight into fields such as seekBar, statusText and playlist, so those fields are looked
 * up lazily and null-checked.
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

/**
 * List screen for one playlist. onStart binds AudioService and registers three receivers, and
 * onStop undoes both. The playlist is either built directly from resource arrays or loaded or
 * expanded by Audio61797_PlaylistManager and delivered by broadcast.
 */
public class Audio61797 extends SherlockListActivity implements View.OnClickListener {

// ACCESSORS FOR THE HELPERS

	// The track index a stopped service takes when this screen binds to it, as last saved.
	static int savedPosition = 0;

	/**
	 * Returns the index saveListPosition last stored. It stays 0 until a playlist exists and a
	 * pause has saved it.
	 */
	static int getSavedPosition() {
		return savedPosition;
	}

	// Stops the blinking of the current time; a paused player starts it again.
	static void stopProgressUpdates(Audio61797 audio) {
		audio.progressTimer.stopBlinking();
	}

	// A paused player blinks the current time.
	static void showPausedState(Audio61797 audio) {
		audio.progressTimer.startBlinking();
	}

	/**
	 * Hands the activity's playlist to the service, carrying over the service's current track and
	 * state where the lists match; see syncServicePlaylist.
	 */
	static void loadInitialPlaylist(Audio61797 audio) {
		audio.syncServicePlaylist(audio.playlist);
	}

	/**
	 * Re-attaches the playlist to the list adapter. The same call scrolls back to the saved list
	 * position and may start the initial playback.
	 */
	static void restoreListPosition(Audio61797 audio) {
		audio.updateListAdapter(audio.getListView());
	}

	/**
	 * Both indicators are redrawn from the stored preferences, not from the playlist object.
	 */
	static void updateButtons(Audio61797 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * With the reference gone, isTrackCached reports false for every item, and download and delete
	 * actions fall back to start intents.
	 */
	static void onCacheDisconnected(Audio61797 audio) {
		audio.cacheService = null;
	}

	// A track info fetch has ended, so no item is pending.
	static void stopInfoLoading(Audio61797 audio) {
		audio.pendingTrackItem = null;
	}

	// The track info task has ended, so it is dropped.
	static void resetTrackInfo(Audio61797 audio) {
		audio.trackInfoTask = null;
	}

	// New track info is shown from the top of the dialog.
	static void updateTrackInfoViews(Audio61797 audio) {
		audio.trackInfoScrollY = 0;
	}

	// Whether the item's file is in the cache; the cache refresh keeps its flag only then.
	static boolean isItemInUse(Audio61797 audio, String uri) {
		return audio.isTrackCached(uri);
	}

	static void setCurrentTime(Audio61797 audio, String time) {
		audio.setTimeCurrent(time);
	}

	// Milliseconds as the seek bar's time label shows them.
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

// PRIVATE FIELDS
	
	// Decides whether home acts as up
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	static boolean defaultFlag = true;
	
	
    // Theme
    int themeId = -1;

    // Playlist and expanding
    Playlist playlist = null;
	PlaylistLoadTask loadingTask = null;
	/**
	 * The refresh menu item while the options menu holds it. It is null before the menu is built
	 * or when the refresh action was removed. showProgress and hideProgress act through it.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when the playlist is expandable. onCreateOptionsMenu keeps the refresh item only then,
	 * and the flag is carried across recreation in the bundle.
	 */
	private boolean needRefreshAction = false;
	/**
	 * Records a progress request made before refreshItem existed, so onCreateOptionsMenu can show
	 * the spinner once the item is built.
	 */
	private boolean progressShowing = false;
	boolean cacheServiceBound;

    // Player
    AudioService audioService;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerMode playerType = PlayerMode.STREAM;

    // Notifications
	private Toast toast = null;

	// Receivers
	private Audio61797$AudioServiceReceiver audioServiceReceiver;
	private Audio61797$SetRingtoneReceiver setRingtoneReceiver;
	private Audio61797$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the track resource arrays describe a playlist that the playlist manager must
	 * expand. Such a playlist arrives by broadcast, is saved in onStop and may be reloaded in
	 * onRestart.
	 */
	private boolean playlistExpandable;

	// Initial load
	boolean needsInitialLoad;

	// Saving state
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the bundle or from the last save. onResume applies it once and
	 * then clears it.
	 */
	private Parcelable listState;
	
   	// Background image display
	private ImageView backgroundImage;

	// Service binding
    boolean serviceBound = false;
    /**
     * Set while a bindService call is outstanding, so onStart does not bind twice and onStop still
     * unbinds before the connection has arrived.
     */
    private boolean serviceBinding = false;
    boolean cacheServiceBinding = false;
    private ServiceConnection playerConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    AudioCacheService cacheService; 
	
	// Track info
	AudioItem pendingTrackItem;
	/**
	 * The running metadata loader. It is cancelled and cleared in onStop and onDestroy. A pending
	 * item with no task tells onRestart to open dialog 3 again.
	 */
	AsyncLoader trackInfoTask;
	private View trackInfoView;
	/**
	 * Whether dialog 2 fills its fields. It is saved and restored, and while it is set onCreate
	 * loads the playlist with a maximum age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of dialog 2's scroll view, saved in onSaveInstanceState and read back in
	 * onCreate, with 0 when absent.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	// The item's path; the dialog shows it in its description field.
	String trackInfoFile;

    // Interface
	private ImageButton playButton;
    private ImageButton pauseButton;

    // UI
	ProgressSpinner progressTimer = new ProgressSpinner(new StatusBlinkTask(this));
	TextView blinkIndicator;
	// Whether StatusBlinkTask's next run shows the current time (it flips on each run).
	boolean blinkVisible;
	SeekBar seekBar;
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask(this);
	private TextView timeTotalView;
	private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * the bundle and compared with no_track to decide whether a stop clears the title.
     */
    String statusText;

    // Context menu items
    private boolean ringtoneEnabled = true;
    /**
     * Each of these flags gates both its context menu entry and, again, its handler in
     * onContextItemSelected.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    // Share action in the options menu
    private boolean shareActionEnabled = true;

    // Offset of the list in the playlist
    private int listOffset; 
    
    // Handler for runnables
    private final Handler handler = new Handler();

    // Rotation
    private int lastRotation = -1;

// LISTENERS
    
	// Click handler
	public void onClick(View v) {
        if (v != null) {
        	int viewId = v.getId();
        	// Play gives the service this screen's playlist before starting it. The service then
        	// plays from the playlist's current index, or index 0 when there is no playlist.
        	if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(playlist);
                    this.audioService.syncPlaylist();
                    Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    i.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
            } else if (viewId == R.id.prev) {
				// When the service plays this list, previous and next go to the service. Otherwise
				// only the local current index moves and the rows are redrawn, so nothing starts
				// playing.
				if (this.isPlayingCurrentPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = ((BaseAdapter)getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
				}
			} else if (viewId == R.id.next) {
				if (this.isPlayingCurrentPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = ((BaseAdapter)this.getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
				}
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; any order other than SEQUENTIAL counts
                // as on and is switched to SEQUENTIAL.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
    			// Get repeat mode
    			RepeatMode repeatMode = this.getRepeatMode();           			
    			// Set repeat mode based on current mode
    			switch (repeatMode) {
    			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
    			// toast naming each new mode.
    			case OFF:
    				this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song)); 
    				break;
    			case ONE_TRACK:
    				this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs)); 
    				break;
    			case ALL_TRACKS:
    				this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off)); 
    				break;
    			default:
    				break;
    			}
            }
        }
	}		
	
//  ACTION BAR
    
	// Context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Call super
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu position is relative to the visible list, and listOffset turns it into a
		// playlist index. Each entry stores the list position as its item id and its action as its
		// group id, and onContextItemSelected reads both back.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemIndex = contextMenuInfo.position + this.listOffset;
    	// Without a playlist, or with an index out of range, no entries are added beyond what
    	// super added.
    	if (this.playlist != null && playlist.isValidIndex(itemIndex)) {
    		AudioItem item = playlist.getItem(itemIndex);
    		// An index whose item is null still gets the sound and share entries under a generic
    		// header, but no track info entry.
    		if (item != null) {
            	// Title
            	menu.setHeaderTitle(item.getTitle());

            	// Track info
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
        	} else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);            		
        	}
        	
            // Ringtone
            if (this.ringtoneEnabled && this.isCdmaPhone()) {
            	// The ringtone entry appears only when isCdmaPhone reports a phone, which is true
            	// for every phone type except NONE.
            	menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            // Notification sound
			if (this.notificationEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			// Alarm sound
			if (this.alarmEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// Share 
			if (this.shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
    	}
	}
	
	// Creates dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Build wait dialog
		switch (id) {
			// Dialog ids: 0 is the about dialog, 2 shows track info and 3 is the progress shown
			// while track info loads. Other ids go to super.
			case 0: {
				return AboutDialogs.createAboutDialog(this);
			}
			// The inflated view is kept in trackInfoView so onPrepareDialog can refill it each
			// time the dialog is shown.
			case 2: {
				// Layout Inflater
				LayoutInflater inflater = LayoutInflater.from(this);
		
				// Layout
				this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		
				// Build the dialog
				return new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new ErrorDialogClickListener(this))
		            .setOnCancelListener(new ErrorDialogCancelListener(this))
					.create();
			}
			case 3: {
				// The progress dialog loads nothing itself; onPrepareDialog starts the loader each
				// time it is shown, and cancelling it runs InfoTaskCancelListener2.
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new InfoTaskCancelListener2(this));
				return dialog;
			}	
		}
		
		// Call super
		return super.onCreateDialog(id);
	}
	
	// Create menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu inflater
		MenuInflater inflater = getSupportMenuInflater();

		// Audio menu
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Set up shared actions
		// Share menu item
        MenuItem item = menu.findItem(R.id.share);
        // The share intent reflects the track at the time the menu is built. Selecting share
        // builds the intent again.
        if (this.shareActionEnabled) {
	        if (item != null) {
	        	ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	        	if (provider != null) {
	            	provider.setShareHistoryFileName("share_history.xml");	            	
	            	// Set share intent
	            	Intent intent = this.createShareIntent();
	            	provider.setShareIntent(intent);
	        	}
			}
		} else {
            menu.removeItem(R.id.share);
		}

		// Default menu
		inflater.inflate(R.menu.default_options_menu, menu);
				
		// The refresh item exists only for expandable playlists. If progress was requested before
		// the menu existed, progressShowing carries that over and the spinner goes onto the item
		// now.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			// Refresh
			if (this.progressShowing) {
				this.showProgress(); 
			}	
		} else {
			this.refreshItem = null;
            menu.removeItem(R.id.refresh);			
		}
		
		// Let super have the last word
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
 		// Report
 		ActivityTracker.onDestroy(this);

 		super.onDestroy();

		// Clear references
 		AudioService service = this.audioService;
	    // A still-running metadata task is cancelled here, and the pending item and service
	    // reference are dropped along with it.
	    if (this.trackInfoTask != null) {
	    	this.trackInfoTask.cancel(true);
	    	this.trackInfoTask = null;
	    }
	    this.pendingTrackItem = null;
	    this.audioService = null;

		// Clean background
		if (backgroundImage != null) {
			// Set to null
			backgroundImage.setImageDrawable(null);
			// Unbind drawable
			backgroundImage.setBackgroundDrawable(null);
			// Clear link
	        backgroundImage = null;
		}
	}
	
	@Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Play the selected track
		int itemIndex = position + this.listOffset;
        // position is relative to the visible list. Adding listOffset gives the playlist index,
        // and a negative result plays nothing.
        if (itemIndex >= 0) {
        	this.playTrack(itemIndex);
        }
        
        // Call super
		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled
		boolean handled = false;
        
		// Get item id
	    int itemId = item.getItemId();
	    if (itemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
	    	handled = true;
	    } else if (itemId == R.id.refresh) {
            // Save list position
            this.saveListPosition();   		
	    	// Expand podcast list
	    	expandPlaylist();
	    	// Refresh saves the scroll position before expanding, so updateListAdapter can return
	    	// to it once the expanded playlist arrives.
	    	handled = true;
	    } else if (itemId == R.id.share) {
	    	Intent intent = this.createShareIntent();
	    	((ShareActionProvider) item.getActionProvider()).setShareIntent(intent);
	    	handled = true;
	    } else if (itemId == R.id.shuffle_mode_on) {
            // The shuffle menu entries change the order without a toast and leave handled false,
            // so the item also reaches ActionBarHelper and super.
            this.setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (itemId == R.id.shuffle_mode_off) {
            this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (itemId == R.id.repeat_mode_off) {
			// The repeat entries act, and count as handled, only when a playlist exists.
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
	    } else if (itemId == R.id.goto_current_track) {
    		if (playlist != null) {
    			AudioService service = this.audioService;
    			// Jumps the list to the service's current item when that item belongs to this
    			// playlist, turning its playlist index into a list position by subtracting
    			// listOffset. In every other case a toast reports that there is no current track.
    			if (isPlayingCurrentPlaylist() && playlist.indexOf(service.getCurrentItem()) != -1) {
    				getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - this.listOffset);
    				return true;
    			}
   			}   
	    	// Show error
   			Toast.makeText(Audio61797.this, R.string.no_current_track, Toast.LENGTH_LONG)
                 .show();
   			handled = true;
		}
		
		// Let super classes handle last
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each pause saves the scroll position together with the playlist's state and index. It also
	 * clears retainingInstance until onRetainNonConfigurationInstance sets it again.
	 */
	@Override
    protected void onPause() {
		// Report
		ActivityTracker.onPause(this);

		// Pause
    	super.onPause();
    	
    	// Save list position
     	saveListPosition();
    	
		// Reset save state
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Call super 
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is refilled on every show. Each metadata row (heading, divider and text) is
		// shown when its field is non-empty and hidden otherwise, so rows left over from an
		// earlier track do not remain.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Title
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// A missing or empty title shows the track_has_no_title string; the title
						// is the only row that is never hidden.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					// Artist
					View trackInfoViewItem = trackInfoView.findViewById(R.id.artist_heading);
					View trackInfoViewLine = trackInfoView.findViewById(R.id.artist_line);
					TextView infoTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.VISIBLE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.VISIBLE);
						}
						if (infoTextView != null) {
							infoTextView.setText(trackInfoArtist);
							infoTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.GONE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.GONE);
						}
						if (infoTextView != null) {
							infoTextView.setVisibility(View.GONE);
						}
					}
					// Album
					trackInfoViewItem = trackInfoView.findViewById(R.id.album_heading);
					trackInfoViewLine = trackInfoView.findViewById(R.id.album_line);
					infoTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.VISIBLE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.VISIBLE);
						}
						if (infoTextView != null) {
							infoTextView.setText(trackInfoAlbum);
							infoTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.GONE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.GONE);
						}
						if (infoTextView != null) {
							infoTextView.setVisibility(View.GONE);
						}
					}
					// Year
					trackInfoViewItem = trackInfoView.findViewById(R.id.year_heading);
					trackInfoViewLine = trackInfoView.findViewById(R.id.year_line);
					infoTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.VISIBLE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.VISIBLE);
						}
						if (infoTextView != null) {
							infoTextView.setText(trackInfoYear);
							infoTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.GONE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.GONE);
						}
						if (infoTextView != null) {
							infoTextView.setVisibility(View.GONE);
						}
					}
					// Shoutcast
					trackInfoViewItem = trackInfoView.findViewById(R.id.shoutcast_heading);
					trackInfoViewLine = trackInfoView.findViewById(R.id.shoutcast_line);
					infoTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.VISIBLE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.VISIBLE);
						}
						if (infoTextView != null) {
							infoTextView.setText(trackInfoShoutcast);
							infoTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.GONE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.GONE);
						}
						if (infoTextView != null) {
							infoTextView.setVisibility(View.GONE);
						}
					}
					// Description
					trackInfoViewItem = trackInfoView.findViewById(R.id.description_heading);
					trackInfoViewLine = trackInfoView.findViewById(R.id.description_line);
					infoTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoFile != null && trackInfoFile.length() > 0) {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.VISIBLE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.VISIBLE);
						}
						if (infoTextView != null) {
							infoTextView.setText(trackInfoFile);
							infoTextView.setVisibility(View.VISIBLE);
							// Scroll to position
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll is posted to the scroll view rather than done here,
								// so it runs after the text just set has been laid out.
								scroller.post(new ScrollToPositionTask2(this, scroller));
							}	
						}
					} else {
						if (trackInfoViewItem != null) {
							trackInfoViewItem.setVisibility(View.GONE);
						}
						if (trackInfoViewLine != null) {
							trackInfoViewLine.setVisibility(View.GONE);
						}
						if (infoTextView != null) {
							infoTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the metadata load for pendingTrackItem. Live streams use
			// RemoteTrackInfoTask with a status callback; other items use StreamInfoCallback2.
			if (this.pendingTrackItem != null) {
				// Both branches store the task in trackInfoTask before starting it. onStop can
				// then cancel it, and onRestart can tell a cancelled load from a running one.
				if (this.pendingTrackItem.getTrackType().isLiveStream()) {
					final AudioItem trackItem = this.pendingTrackItem;
					this.pendingTrackItem = trackItem;
					MetadataStatusCallback listener = new MetadataStatusCallback(this, trackItem);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
					this.trackInfoTask = remoteTask;
					remoteTask.execute(trackItem.getUri());
				} else {
					// Listener
					final AudioItem trackItem = this.pendingTrackItem;
					this.pendingTrackItem = trackItem;
					StreamInfoCallback2 listener = new StreamInfoCallback2(this, trackItem);
					// Execute
					if (trackItem.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
						this.trackInfoTask = assetTask;
						try {
							String fileName = trackItem.getUri();
							String audioFolder = this.playlist != null ? this.playlist.getFolder() : "Audio61797/playlist_464304_378700_61797";
							if (audioFolder != null && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							// openFd throws IOException when the asset is missing or stored
							// compressed. The task and pending item are then dropped, and
							// StreamInfoReadyTask is posted for the item instead.
							assetTask.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							// Print stack trace
							e.printStackTrace();
							// Clear pending item
							this.trackInfoTask = null;
							this.pendingTrackItem = null;
							// Schedule run (will run with new look)
							if (handler != null) {
								handler.post(new StreamInfoReadyTask(this, trackItem));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
						this.trackInfoTask = fileTask;
						fileTask.execute(trackItem.getUri());
					}
				}
			} else {
				// Schedule run (will run with new look)
				if (handler != null) {
					// Dialog 3 shown with no pending item posts ErrorToastTask instead of starting
					// a loader.
					handler.post(new ErrorToastTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shuffle indicators
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			// Submenu
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				// The checked entries follow the stored preference each time the menu opens, so
				// changes made through the indicators show up here.
				MenuItem modeItem = shuffleMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		// Repeat indicators
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			// Submenu
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				int repeatId;
				switch (this.getRepeatMode()) {
					case ALL_TRACKS: {
						repeatId = R.id.repeat_mode_all;
						break;
					}
					case ONE_TRACK: {
						repeatId = R.id.repeat_mode_single;
						break;
					}
					// OFF and any other mode check the off entry.
					case OFF:
					default: {
						repeatId = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem modeItem = repeatMenu.findItem(repeatId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		// Call super
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
        
        // Restart a track info load that was cancelled in onStop
        if (this.pendingTrackItem != null && this.trackInfoTask == null) {
        	this.showDialog(3);
        }
        
        // See if we can expand
        if (playlistExpandable) {
        	// Set flag
        	ActivityTracker.onRestart();
        	// Expand the playlist if needed
        	PlaylistStatus status = Audio61797_PlaylistManager.getStatus(this);
        	// On return, an expanded playlist is expanded again, and a saved one is reloaded if
        	// older than one day (1000 * 60 * 60 * 24 = 86400000 ms). Other statuses leave the
        	// list as it is.
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		// See if playlist is out of date
        		this.loadPlaylist(1000 * 60 * 60 * 24);
        	}
        }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Get list view state
		this.listState = savedInstanceState.getParcelable("listState");
	}	
	
	@Override
	protected void onResume() {
		// Call super 
		super.onResume();
		
        // If coming back from other activity, restore state of list
        if (listState != null) {
            // The state comes from onRestoreInstanceState or from the last save while this
            // instance stayed alive. It is applied once and then cleared.
            getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        // Report
        ActivityTracker.onResume(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
		// Save state
		retainingInstance = true;

		// Call super
        return super.onRetainNonConfigurationInstance();
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Call super
        super.onSaveInstanceState(savedInstanceState);

        // Save list view state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        
        // Save track info
        if (pendingTrackItem != null) {
        	// The pending item is saved only while a metadata load is outstanding; onCreate reads
        	// it back and then skips the cached playlist.
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
			if (trackInfoView != null) {
				// Get scroll view
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The dialog's scroll offset is read only while it is showing; otherwise the
					// TrackInfoScrollY key is left out and onCreate restores 0.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoFile);
        
        // Save refresh state
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressShowing);
        // progressShowing is saved under StartProgressWhenActionReady so the next instance shows
        // the spinner once its refresh item exists.
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        
        // Save playlist state
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        
        // Status text
        savedInstanceState.putString("StatusText", this.statusText);
	}
	
	@Override
	protected void onStart() {
		// Start the activity
		super.onStart();

		// Report
		ActivityTracker.onStart(this);
    	
		ActionBarHelper.refreshActionBar(this.getSupportActionBar(), this.themeId);
	
        playerType = PodcastPreferences.getPlayerMode(this);
        
		// Start playback service
		if (!serviceBound && !serviceBinding) {
			// serviceBinding is set before bindService so a second onStart before the connection
			// arrives does not bind again. The bind intent carries the start action and player
			// type 0.
			serviceBinding = true;
            Intent i = new Intent("com.renvedor.surattalak.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.renvedor.surattalak.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, BIND_AUTO_CREATE);
        }

		// Set receivers
		if (audioServiceReceiver == null) {
			// Set filter
			IntentFilter f = new IntentFilter("com.renvedor.surattalak.broadcast.STATE_CHANGED");
			f.addAction("com.renvedor.surattalak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			f.addAction("com.renvedor.surattalak.broadcast.POSITION_CHANGED");
			f.addAction("com.renvedor.surattalak.broadcast.TRACK_CHANGED");
			f.addAction("com.renvedor.surattalak.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
	    	// Each receiver is created and registered only while its field is null. onStop
	    	// unregisters it and clears the field, which keeps each registration paired with one
	    	// removal.
	    	audioServiceReceiver = new Audio61797$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {				
				this.registerReceiver(audioServiceReceiver, f);
			}
		}
		if (setRingtoneReceiver == null) {
			// Set filter
			IntentFilter f = new IntentFilter("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET");
			f.addAction("com.renvedor.surattalak.SetRingtoneService.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Audio61797$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {				
				this.registerReceiver(setRingtoneReceiver, f);
			}
		}
		if (playlistManagerReceiver == null) {
			// Set filter
			IntentFilter f = new IntentFilter("com.renvedor.surattalak.Audio61797.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f.addAction("com.renvedor.surattalak.Audio61797.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f.addAction("com.renvedor.surattalak.Audio61797.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f.addAction("com.renvedor.surattalak.Audio61797.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f.addAction("com.renvedor.surattalak.Audio61797.PlaylistManager.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Audio61797$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {				
				this.registerReceiver(playlistManagerReceiver, f);
			}
		}
		
		// Set up the view
		this.updateSeekBar();
	}

	@Override
    protected void onStop() {
        super.onStop();
        
        // Save playlist in background
		if (playlistExpandable && !Audio61797_PlaylistManager.isSavingOrExpanding(this)) {
			// Only an expandable playlist is saved, and only when the manager is not already
			// saving or expanding.
			this.savePlaylist();
		}

		// Stop running task
		if (this.trackInfoTask != null) {
			// pendingTrackItem is kept while the task is cancelled.
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		// Unbind from the service
		if (serviceBound || serviceBinding) {
        	// This also undoes a bind still in progress. audioService itself is not cleared here,
        	// only in onDestroy.
        	this.unbindService(playerConnection);
            serviceBound = false;
			serviceBinding = false;
        }

		// Clear receivers
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear references
		trackTitleView = null;
		// Views are dropped so they are looked up afresh. updateSeekBar resets the title only
		// while trackTitleView is null.
		seekBar = null;

		// Hide progress
		this.hideProgress();

		// Report
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

// METHODS
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed() {
		// Report
		ActivityTracker.onBackPressed(this);
		// Call super
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
		// Inflate music controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	// The controls layout replaces the stub. An inflated id of -1 (View.NO_ID) keeps the
        	// layout's own root id, and the stub is hidden if inflation gives no view.
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View mainView = stub.inflate();

        	// Set colors
            if (mainView != null) {
            	// Set text color
                TextView nowPlayingText = (TextView) mainView.findViewById(R.id.track_title);
				if (nowPlayingText != null) {
		        	try {
						// If the colour parser throws IllegalArgumentException, the title keeps
						// its default colour.
						int textColor = com.renvedor.surattalak.ColorParser.parseColor("#bebebe");
				    	nowPlayingText.setTextColor(textColor);
				    } catch (IllegalArgumentException e) {
				    }
				}
            } else {
            	stub.setVisibility(View.GONE);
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
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null) {        
            button.setOnClickListener(this);
        }
        button = (ImageButton)this.findViewById(R.id.next);
        if (button != null) {        
            button.setOnClickListener(this);
        }

        // Set listeners on shuffle and repeat
        View indicator = this.findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
        	indicator.setOnClickListener(this);
        }
        indicator = this.findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
        	indicator.setOnClickListener(this);
        }
        
		// Get theme
		if (this.themeId == -1) {
			// The theme is read once; -1 marks it as not yet set.
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		// Set up action bar
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
 			// Set up Home as Up
			ActionBarHelper.setupActionBar(actionBar, false, Audio61797.homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}	

		// Build views
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
        
		// Set background image
		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (this.backgroundImage != null) {			
			BackgroundImageHelper.setImage(this.backgroundImage, this.getResources(), R.drawable.audio61797_background_image);
		}

		// Init
        boolean infoCheckPending = false;

        // Restore?
        if (savedInstanceState != null) {
        	// Get show status
        	this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      	    // Get pending info item
        	this.pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A restored pending item means a metadata load was interrupted, which makes the
        	// playlist load below ignore the cached copy.
        	if (this.pendingTrackItem != null) {
        		infoCheckPending = true;
        	}
		    // Restore track info
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoFile = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restore status text
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
            	this.setTrackTitle(this.statusText);
            }	
    		// Get progress state
			this.progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			// Get expandable state
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        
        // Initial load
        this.needsInitialLoad = savedInstanceState == null;

		// Age limit passed to loadPlaylist: one day (86400000 ms) normally, and 0 while track info
		// is showing or being fetched.
		final boolean useCached = !this.showingTrackInfo && !infoCheckPending;
    	// While the manager is loading or expanding, no playlist is built here; it arrives through
    	// the playlist manager receiver. A restored instance keeps the flags read from the bundle.
    	boolean isPlaylistExpanding = Audio61797_PlaylistManager.isLoadingOrExpanding(this);
		if (!isPlaylistExpanding) {
			// See if playlist is expandable
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio61797_track_types, R.array.Audio61797_track_files);			

			// Playlist expandable and not expanding
			if (this.playlistExpandable) {
				// Add indicator
				this.needRefreshAction = true;
		    	// Load playlist in background
		    	this.loadPlaylist(useCached ? 1000 * 60 * 60 * 24 : 0);
			} else {
		        // Set direct playlist
				this.playlist = new PlaylistExpander(this)
				   .setFolder("Audio61797/playlist_464304_378700_61797")
				   .addTracks(this, R.array.Audio61797_track_files, R.array.Audio61797_track_titles, R.array.Audio61797_track_descriptions, R.array.Audio61797_track_types)
				   .setBuildMode(PlaylistBuildMode.AUTOMATIC)
				   .setPlayOrder(this.getPlaylistMode())
				   .setRepeatMode(this.getRepeatMode())
				   .setOwner(this.getClass().getName())
                   .build();
		        // The direct playlist is built from the resource arrays with the stored order and
		        // repeat mode, and is shown at once.
		        this.updateListAdapter(listView);
			}
		} else {
			// See if playlist is expandable
			if (savedInstanceState == null) {
				// Only a fresh start works out expandability here, since a restored instance
				// already read it from the bundle.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio61797_track_types, R.array.Audio61797_track_files);
			}	
			// Get playlist and start showing progress
			if (Audio61797_PlaylistManager.isExpanding(this)) {
				this.showProgress();
			}
		}
		
		// Volume
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Report
		ActivityTracker.onCreate(this);
				
		AnalyticsReporter.start(this);
		
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
	}

	// Handle context menu click 
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		// Get info
	    int itemId = item.getItemId();
	    // The item id carries the list position set in onCreateContextMenu, with -1 skipped, and
	    // listOffset turns it into the playlist index. Each known group returns true even when its
	    // guard fails, so only unknown groups reach super.
	    if (itemId != -1) {
			// Get index
			int index = itemId + this.listOffset;
			  
			// Set selected item based on context menu
			switch (item.getGroupId()) {
			case 1: {
				// Set ringtone	
				if (this.ringtoneEnabled) {
					// Ringtone, notification and alarm differ only in the RingtoneManager type
					// passed to setRingtone.
					this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			}
			case 2: {
				// Set notification sound	
				if (this.notificationEnabled) {
					this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			}
			case 3: {
				// Set alarm sound	
				if (this.alarmEnabled) {
					this.setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				return true;
			}
			case 4: {
				// Share
				if (this.shareEnabled) {
		    		Intent intent = null;
	    			if (playlist != null) {
		    			AudioItem contextMenuItem = playlist.getItem(index);
						if (contextMenuItem != null) {
		    				String contextNowPlayingText = buildNowPlayingText(contextMenuItem);
		    				if (contextNowPlayingText.length() == 0) {
		    					contextNowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
		    				}
		    				// Share sends plain text through ACTION_SEND. Without a playlist or
		    				// item a toast is shown and no activity starts.
		    				intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		    	            intent.putExtra(Intent.EXTRA_TEXT, contextNowPlayingText);
						} else {
		   					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							     .show();
		    			}	
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					         .show();
	    			}	
	    			if (intent != null) {
						startActivity(intent);
		            }
				}
				return true;
			}
			case 6: {
				// Track info
				// Get item
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(index);
					if (infoItem != null) {
						// Live streams and other items both set the pending item and open dialog
						// 3; onPrepareDialog chooses the loader by the item's type.
						if (infoItem.getTrackType().isLiveStream()) {
							pendingTrackItem = infoItem;
							// Show dialog
							this.showDialog(3);
						} else {
							// Fetch track info in background
							this.pendingTrackItem = infoItem;
							// Show dialog
							this.showDialog(3);
						}
					}
				}
				return true;
			}
			case 11: {
				// Download
				if (this.playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					// Downloads apply only to cacheable items that are not live streams. A bound
					// cache service is called directly; otherwise a DOWNLOAD intent starts it.
					// Group 11 asks for playback after the download, group 12 does not.
					if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.startDownload(downloadItem.getUri(), false, true);
						} else {
							Intent i = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				            i.putExtra("com.renvedor.surattalak.extra.FROM_URI", downloadItem.getUri());
	    		    		i.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", true);
				            startService(i);
						}
					}
				}
				return true;
			}
			case 12: {
				// Download only
				if (this.playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.startDownload(downloadItem.getUri(), false, false);
						} else {
							Intent i = new Intent("com.renvedor.surattalak.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				            i.putExtra("com.renvedor.surattalak.extra.FROM_URI", downloadItem.getUri());
	    		    		i.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
				            startService(i);
						}
					}
				}
				return true;
			}
			case 13: {
				// Cancel download
				if (this.playlist != null && this.cacheService != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null) {
						this.cacheService.cancelDownload(downloadItem.getUri());
					}
				}
				return true;
			}
			case 14: {
				// Play
				this.playTrack(index);
				return true;
			}
			case 15: {
				// Start playlist
				this.playTrack(index);
				return true;
			}
			case 16: {
				// Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the track the service is playing from this list,
					// and automatic resume is switched off first.
					if (this.isPlayingCurrentPlaylist() && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					} 
				}
				return true;
			}
			case 17: {
				// Stop
				if (audioService != null && playlist != null) {
					if (this.isPlayingCurrentPlaylist() && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					} 
				}
				return true;
			}
			case 18: {
				// Start over
				if (audioService != null && playlist != null) {
					boolean changed;
					// When the item is playing here, start over seeks to 0 and also resets the
					// stored cache position. For any other item only the cache position is reset,
					// and with no cache service nothing changes. The rows redraw only after a
					// change.
					if (this.isPlayingCurrentPlaylist() && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);					
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(index), 0);	
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemPosition(playlist.getItemUri(index), 0);	
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			}
			case 19: {
				// Delete download
				if (this.playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null) {
						// Delete goes directly to a bound cache service, or otherwise through a
						// DELETE start intent.
						if (this.cacheService != null) {
							this.cacheService.deleteItem(downloadItem.getUri());	
						} else {
							Intent i = new Intent("com.renvedor.surattalak.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				            i.putExtra("com.renvedor.surattalak.extra.FROM_URI", downloadItem.getUri());
				            startService(i);
						}
					}
				}
				return true;
			}
	        }
	    }	
		
		return super.onContextItemSelected(item);
	}

    // Load playlist files and expand in background
    private void loadPlaylist(long maxAge) {
		// Start loading in background
		Intent i = new Intent("com.renvedor.surattalak.Audio61797.PlaylistManager.action.LOAD", null, this, Audio61797_PlaylistManager.class);
		// The manager loads the named JSON file and reports the result by broadcast. maxAge is in
		// milliseconds; callers here pass 86400000 for one day, or 0.
		i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61797_playlist.json");
		i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(i);
	}

	// Set or refresh list adapter
    void updateListAdapter(ListView listView) {
    	if (listView != null) {
    		// The first call creates the adapter. Later calls put the playlist into the existing
    		// adapter, so the list keeps its adapter.
    		if (this.getListAdapter() == null) {
       			this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio61797));
       	    } else {
       	    	// Get the adapter
       	    	PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
       	    	if (adapter != null) {
       	    		adapter.setPlaylist(this.playlist);
       	    	}
       	    }

            // Restore list position
       	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      		if (prefs != null) {
        		// Scroll position stored by saveListPosition, with index 0 and top 0 when nothing
        		// was saved.
        		int index = prefs.getInt("listIndex", 0);
      			int top = prefs.getInt("listTop", 0);
      			
      			// Set into view
      			ListView container = (ListView)this.getListView();
      			container.setSelectionFromTop(index, top);
      		}

      		// See if we need to start playing
      		if (this.needsInitialLoad && this.playlist != null && this.audioService != null) {
                // Automatic playback is considered only on the first adapter update after a fresh
                // start, not a restore, and only when both the playlist and the service are
                // present.
                boolean playingThis = this.playlist.matches(this.audioService.getPlaylist());
      			// && binds tighter than ||. Track 0 starts when the service is idle, or when it is
      			// stopped and holds a different playlist; otherwise the service is left as it is.
      			if (this.audioService.isIdle() || this.audioService.isStopped() && !playingThis) {
                    // Start playing
                    this.playTrack(0);
      			}
      			// No longer initial load
      			this.needsInitialLoad = false;
      		}
    	}
	}

	// Carry the current track and state over to the playlist and hand it to the audio service
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens.
		if (this.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = this.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.clearCache();
				// Restore current item
				if (!oldPlaylist.equals(this.playlist)) {
					// A service playing an unrelated playlist keeps it; the new playlist is
					// neither updated nor handed over.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int oldIndex = oldPlaylist.getCurrentIndex();
					// The stored index is trusted only while the new list holds the service's
					// current item there. Otherwise the item is searched for in the new list, first by
					// item and then by URI.
					if (!newPlaylist.isValidIndex(oldIndex) || !AudioItem.isSame(newPlaylist.getItem(oldIndex), this.audioService.getCurrentItem())) {
						// Look up the service's current item
						AudioItem oldAudioItem = this.audioService.getCurrentItem();
						if (oldAudioItem != null) {
							// Example: the service was at index 4, and the new list holds that
							// item at index 6. Index 4 fails the check, indexOf finds 6, and the
							// new list's current index becomes 6. If neither the item nor its URI
							// is found, -1 fails isValidIndex and the new list keeps its own
							// index.
							oldIndex = newPlaylist.indexOf(oldAudioItem);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(oldAudioItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// Set playlist state
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// Set new playlist in audio service
			this.audioService.setPlaylist(newPlaylist);
			// The service receives the new playlist even when it held none before.
			this.audioService.syncPlaylist();
		}
	}

	// Update shuffle indicator
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (playOrder) {
			case SHUFFLE:
	            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	            break;
	        case SEQUENTIAL:
	            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;
			// Any order other than SHUFFLE shows the off icon.
			default:
	            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	           	break;
			}
		}
	}

	// Set playlist mode (shuffle)
    private void setPlaylistMode(PlayOrder mode, String message) {
		// Set mode and shuffle list
		if (this.playlist != null) {
			// Choosing shuffle reshuffles the local list every time, even if it was already
			// shuffled.
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}	
		final Playlist apl = audioService != null ? audioService.getPlaylist() : null;
		if (apl != null) {
			apl.setPlayOrder(mode);
		    if (mode == PlayOrder.SHUFFLE) {
		    	// The service's list is shuffled only when it is not already in the local list's
		    	// order, or when there is no local list.
		    	if (playlist != null ? !apl.hasSameOrder(playlist) : true) {
					apl.shuffle();
		    	}
		    }	
		}
		this.updateShuffleIndicator(mode);
		// Save preference
		SharedPreferences preferences = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());	
				editor.commit();
			}
		}
		// A null message, as sent by the menu entries, changes the mode without a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// Update repeat indicator
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (repeatMode) {
				case ONE_TRACK:
		            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
		            break;
		        case ALL_TRACKS:
		            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
		            break;
				case OFF:
				default:
		            indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		           	break;
			}
		}
	}
	
	// Set repeat mode
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
    		// Repeat mode goes to the service directly, while play order goes to the service's
    		// playlist.
    		audioService.setRepeatMode(repeatMode);
    	}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}	
		this.updateRepeatIndicator(repeatMode);
		// Save preference
		SharedPreferences preferences = getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

    private void showToast(String message) {
		// Show message
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				// A single Toast is reused, so quick mode changes replace the shown text instead
				// of queueing new toasts.
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
		    	// Show toast
				this.toast.show();
			}
		}
	}

	// Update play/pause state from timer
    void updatePlayPauseButtons(boolean isPlaying) {
		// See if we can get control
		boolean showPause = isPlaying && this.isPlayingCurrentPlaylist();
    	// Get play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Pause is shown only while playing this screen's playlist; play is shown otherwise, even
		// when the service plays another list. Exactly one of the two buttons is visible when both
		// exist.
		if (playButton != null) {
			// Set based on current status
			if (showPause) {
				// Swap to Pause
				playButton.setVisibility(View.GONE);
			} else {
				// Swap to Play
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// Get pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			// Set based on current status
			if (showPause) {
				// Swap to Pause
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Swap to Play
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Play selected track
    private void playTrack(int trackIndex) {
    	// Display track as selected
        if (playlist != null) {
        	// The local current index moves first, so the row reads as selected even when the
        	// service is absent.
        	playlist.setCurrentIndex(trackIndex);
        }
		// Get track from list
		 AudioItem trackItem = (AudioItem)getListAdapter().getItem(trackIndex);
		// Start playback service if track valid
        if (trackItem != null && audioService != null) {
            // Set item in player service
        	audioService.setPlaylist(playlist); 
        	// The service gets this playlist before the play intent, so TRACK_INDEX refers to this
        	// list.
        	audioService.syncPlaylist();
        	audioService.setAutoResume(false);
			// Start player service
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		i.putExtra("com.renvedor.surattalak.extra.TRACK_INDEX", trackIndex);
			startService(i);
            // Clearing the view lets updateSeekBar set the new track's title.
            trackTitleView = null;
            // Bind to the service
            if (!serviceBound) {
                // Without a binding, the play intent also serves as the bind intent; with one, the
                // seek bar is refreshed at once.
                serviceBinding = true;
            	bindService(i, playerConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

 	// Set total time
    private void setTimeTotal(String time) {
    	if (this.timeTotalView == null) {
    		this.timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
    	if (this.timeTotalView != null) {
    		this.timeTotalView.setText(time);
    	}
	}

    // Display name of a ringtone type
	private String getRingtoneTypeName(int ringtoneType) {
    	String ringtoneName;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE: {
	    	ringtoneName = getString(R.string.ringtone);
	    	break;
    	}
		case RingtoneManager.TYPE_NOTIFICATION: {
			ringtoneName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			ringtoneName = getString(R.string.alarm_sound);
			break;
		}
		default: {
			// Only the three RingtoneManager types used by the context menu have names; any other
			// type throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType); 
		}
    	}
    	return ringtoneName;
    }
	
	// Set playback timer 
    void setTimeCurrent(String time) {
        // The current-time label is looked up lazily and shared with the blinking timer.
        if (blinkIndicator == null) {
            blinkIndicator = (TextView) findViewById(R.id.time_current);
        }
        if (blinkIndicator != null) {
            blinkIndicator.setText(time);
        }
    }

	// Set title
    final void setTrackTitle(String text) {
		// Save
		statusText = text;
    	// Get title view if needed
		if (trackTitleView == null) {
			// statusText is stored before the view lookup, so the text survives a missing view and
			// is saved with the instance.
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
        // Set text
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Expand playlist into multipart playlist 
    final void expandPlaylist() {
    	// Start expansion in background
		Intent i = new Intent("com.renvedor.surattalak.Audio61797.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio61797_PlaylistManager.class);
		// An empty playlist carrying the folder, stored modes and owner becomes the manager's
		// current playlist. The intent passes the four resource array ids and the JSON file name,
		// and asks for a save after expanding.
		Playlist p = new PlaylistExpander(this)
			.setFolder("Audio61797/playlist_464304_378700_61797")
			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			.setPlayOrder(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (p != null) {
			Audio61797_PlaylistManager.setCurrentPlaylist(p);
        	i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61797_track_files);
        	i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61797_track_titles);
        	i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61797_track_descriptions);
        	i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61797_track_types);
			i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61797_playlist.json");
			i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(i);
			
			// Show progress while the new playlist is built
			this.showProgress();
		} else {
			// When no playlist could be built, the current one stays and the adapter is refreshed
			// with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Update ListView
			updateListAdapter(getListView());
		}
	}

	// Get repeat mode
    final RepeatMode getRepeatMode() {
    	// Get shared prefs
    	android.content.SharedPreferences prefs = null;
		prefs = this.getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
		RepeatMode value = null;
    	if (prefs != null) {
        	// The preference holds an enum name and defaults to OFF; valueOf throws for a stored
        	// name that is no longer a constant.
        	value = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
		if (value == null) {
			if (this.playlist != null) {
				value = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				value = this.audioService.getRepeatMode();
			} else {
				value = RepeatMode.OFF;
			}
		}
		return value;
	}	
	
	// Get play order
    final PlayOrder getPlaylistMode() {
    	// Get shared prefs
    	android.content.SharedPreferences prefs = null;
		prefs = this.getSharedPreferences("com.renvedor.surattalak.AudioActivity", Context.MODE_PRIVATE);
		PlayOrder value = null;
    	if (prefs != null) {
        	// The preference holds an enum name and defaults to SEQUENTIAL, parsed the same way as
        	// the repeat mode.
        	value = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
		if (value == null) {
			if (this.playlist != null) {
				value = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				value = this.audioService.getPlayOrder();	
			} else {
				value = PlayOrder.SEQUENTIAL;
			}
		}
		return value;
	}
	
    private void saveListPosition() {
        // Get the current position of the list
        int index = getListView().getFirstVisiblePosition();
        // Get the top of the view
        View view = getListView().getChildAt(0);
        // top is the pixel offset of the first visible row, negative when that row is partly
        // scrolled off, and 0 when the list has no rows.
        int top = view == null ? 0 : view.getTop();
        // Save
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
    			
    			edit.putInt("listIndex", index);
        		edit.putInt("listTop", top);
        		// Besides the scroll position, the playlist's state name and current index are
        		// stored, and the index is also copied to savedPosition.
        		if (playlist != null) {
                	edit.putString("playerState", playlist.getPlaybackState().name());
                	edit.putInt("currentTrack", playlist.getCurrentIndex());
                	savedPosition = playlist.getCurrentIndex();
        		}	
    			edit.commit();
        	}
        }
	}

	// Whether the audio service is playing this playlist
    final boolean isPlayingCurrentPlaylist() {
    	// False while the service is unbound or no playlist is built yet.
    	return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

	// Whether the track has been downloaded to the cache
    boolean isTrackCached(String uri) {
    	// A file counts as cached only when the cache service is bound and the file at its path
    	// for this URI exists; a null or empty URI is never cached.
    	return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
    }

	// Set track as ringtone, notification sound or alarm sound
    private void setRingtone(int trackIndex, int ringtoneType) {
		// Make sure we have external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// See if we have a playlist
	    	if (this.playlist != null) {
	    		// Get selected track
	    		AudioItem trackItem = null;
	        	if (playlist.isValidIndex(trackIndex)) {
	        		trackItem = playlist.getItem(trackIndex);
	        	}
				if (trackItem != null) {
			        // Checks run in order: external storage, a playlist, a valid item, not a live
			        // stream and, for ringtones, a phone. Only then is SetRingtoneService started
			        // with the item, the playlist folder and the type.
			        if (trackItem.getTrackType().isLiveStream()) {
			           	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
	                         .show();
			        } else if (!this.isCdmaPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			           	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
	                         .show();
			        } else {
			            Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_ITEM", trackItem);
						i.putExtra("com.renvedor.surattalak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.renvedor.surattalak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
			        }
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
			             .show();
				}
	        } else {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
	    	}
		} else {
           	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                 .show();
		}
    }

    private String buildNowPlayingText(AudioItem trackItem) {
    	// Get now playing text
        String nowPlayingText = "";
        if (trackItem != null) {
        	String title = trackItem.getTitle();
        	if (title != null && title.length() > 0) {
        		nowPlayingText = title;
        		String album = trackItem.getAlbum();
        		String artist = trackItem.getArtist();
        		String year = trackItem.getYear();
        		boolean showAlbum = album != null && album.length() > 0;
        		boolean showArtist = artist != null && artist.length() > 0;
        		boolean showYear = year != null && year.length() > 0;
        		// Example: title T, album A, no artist and year Y give T (A, Y), and title T with
        		// only artist R gives T (R). Without a title, the URI alone is used.
        		if (showAlbum || showArtist || showYear) {
        			// Open parens
        			nowPlayingText += " (";
        			// Album
	        		if (showAlbum) {
	        			nowPlayingText += album;
	        			if (showArtist) {
	        				nowPlayingText += ", " + artist;
	        			}
	        			if (showYear) {
	        				nowPlayingText += ", " + year;
	        			}
	        		} else if (showArtist) {
	        			nowPlayingText += artist;
	        			if (showYear) {
	        				nowPlayingText += ", " + year;
	        			}
		        	} else {
	        			nowPlayingText += year;
		        	}
	        		// Close parens
	        		nowPlayingText += ")";
        		}
    			// Live streams also get their URI appended after a space.
    			if (trackItem.getTrackType().isLiveStream()) {
    				if (nowPlayingText.length() > 0) {
    					nowPlayingText += " ";
    				}
	        		nowPlayingText += trackItem.getUri();
	        	}	
        	} else {
        		String url = trackItem.getUri();
    			if (url != null && url.length() > 0) {
    				nowPlayingText = trackItem.getUri();
    			}
        	}
        }
        // The result is always wrapped in the listening_to format, even when the inner text is
        // empty.
        return this.getString(R.string.listening_to, nowPlayingText);
    }

    private boolean isCdmaPhone() {
		boolean isCdmaPhone = true;
		TelephonyManager phoneManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager != null) {
			int phoneType = phoneManager.getPhoneType();
			// Any phone type other than NONE counts as a phone, GSM included, and a missing
			// TelephonyManager also counts as one.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				isCdmaPhone = false;
			}
		}
    	return isCdmaPhone;
    }
    
    private Intent createShareIntent() {
		// Get the current playing text
		String contextNowPlayingText = "";
		// A prepared service supplies the text. The no_track placeholder is not shared, and the
		// URI is appended when the item is a live stream.
		if (this.audioService != null && this.audioService.hasTrack()) {
			// Get current item
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
				contextNowPlayingText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
				if (contextNowPlayingText.length() > 0) {
					contextNowPlayingText += " ";
				}
				contextNowPlayingText +=currentItem.getUri();
			}
		} else {
			// With no prepared track in the service, the playlist's current item is described
			// instead. An empty result then falls back to listening_to with the app title.
			if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = this.playlist.getCurrentItem();
				contextNowPlayingText = buildNowPlayingText(currentItem);
			}	
		}	
		
		if (contextNowPlayingText.length() == 0) {
			contextNowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
		}
		
		// Share intent
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, contextNowPlayingText);
		
		return intent;
    }
    
    private void showProgress() {
		// If the refresh item exists, the spinner is shown at once and the flag cleared; otherwise
		// progressShowing defers the spinner to onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	       	progressShowing = false;
		} else {
			// Set flag until we have the action
		   	progressShowing = true;
		}
    }

	final void hideProgress() {
		// The flag is cleared in both branches, so a deferred spinner is cancelled as well.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
	       	progressShowing = false;
		} else {
			// Already hidden
	       	progressShowing = false;
		}
    }

	// Refresh playback UI
    final void updateSeekBar() {
		// Seek bar
    	seekBar = (SeekBar)findViewById(R.id.seekbar); 
        if (seekBar != null) {
        	// The seek bar is looked up on every call and enabled only while the service plays
        	// this playlist; otherwise it is disabled with its progress left as it was.
        	if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
        		// Enable the seek bar
        		seekBar.setEnabled(true);
        		if (this.audioService.hasTrack()) {
        			// Set max
        			seekBar.setMax(this.audioService.getDuration());  			
					// The title is taken from the service only when the view was dropped, as
					// onStop and playTrack do, so a title set by a broadcast is not overwritten on
					// every refresh.
					if (trackTitleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
					// Set progress
					int seekPosition = this.audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						this.setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
					}
					// Set duration
					int podcastDuration = this.audioService.getDuration();
					if (podcastDuration != -1) {
						this.setTimeTotal(TimeFormatter.format(podcastDuration));
					} else {
						this.setTimeTotal("0:00");
					}
					if (this.audioService.isPlaying()) {
						// progressUpdater is posted once, one second later, and only while the
						// service is playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
        		} else {
        			seekBar.setProgress(0);
        		}
        		// Set listener
        		seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
        		this.updatePlayPauseButtons(this.audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
	}

	// Save current playlist
    final void savePlaylist() {
		// Start save in background
   		Intent i = new Intent("com.renvedor.surattalak.Audio61797.PlaylistManager.action.SAVE", null, this, Audio61797_PlaylistManager.class);
		i.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", "Audio61797_playlist.json");
		// This activity's playlist becomes the manager's current playlist before the SAVE intent,
		// carrying the JSON file name, starts the manager.
		Audio61797_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(i);
	}

} // END CLASS
