/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picked by the intent action, and reports each outcome as a broadcast whose action names the
 * result. Each step records its progress through setStatus, both in a field and in a private
 * preference file, so getStatus and the is... helpers can read it from any context. The static
 * currentPlaylist links the steps: LOAD fills it, EXPAND reads it and replaces it with the
 * expanded result, and SAVE writes whatever it holds. A CANCEL request is handled in
 * onStartCommand before it is queued, by raising flags that the running task and the queued
 * handlers check.
 */
package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio61792_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; it is null until a playlist has been loaded,
	 * expanded or set.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Raised by a CANCEL start request on the main thread and read by the LOAD and EXPAND handlers
	 * on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * The expander of the latest EXPAND; it stays set across later intents in this instance, so
	 * onStartCommand and onDestroy can cancel it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * The file task of the latest load or save, kept so a cancel or onDestroy can mark it
	 * cancelled while it runs.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Mirrors the last value written by setStatus; the error and not-loaded broadcasts send its
	 * name, and onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio61792_PlaylistManager() {
		super("Audio61792_PlaylistManager");
	}
	
	static  Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the file loads and is fresh. Otherwise it returns null and
	 * leaves the status at STALE, NOT_FOUND or ERROR_LOADING. If the load was cancelled or failed
	 * without throwing, the status stays at the LOADING value the caller set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// Taken before load, so the time spent loading does not count toward the file's
				// age.
				long loadingTime = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// Example: loadingTime 1,000,000 and timestamp 900,000 give age 100,000, fresh
					// under the default maximum of 86,400,000. A timestamp of 1,200,000 gives age
					// -200,000, which counts as stale just like an over-age file.
					long age = loadingTime - storage.timestamp;
					// A non-positive maximum age means the file never goes stale
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);

					} else {
						// Only a fresh file is read into a Playlist; a stale one is left unread.
						playlist = storage.read(this);
						setStatus(PlaylistStatus.FRESH);
					}

				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status, so receivers of PLAYLIST_NOT_LOADED can tell
				// it from other I/O errors by the STATUS extra.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		return playlist;
	}
	
	/**
	 * Reads the status that setStatus last committed, so any component can poll progress. It
	 * returns UNKNOWN when nothing has been stored yet. The stored text must be a PlaylistStatus
	 * constant name, or valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				contextWrapper.getSharedPreferences(
						"com.renvedor.surattalak.Audio61792.PlaylistManager",
						Context.MODE_PRIVATE);
		if (settings != null) {
			String statusName = 
					settings.contains("STATUS") ?
							settings.getString("STATUS", 
									PlaylistStatus.UNKNOWN.name()) : null;
			status = statusName == null ?
					PlaylistStatus.UNKNOWN :
					PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * onHandleIntent calls this before each success broadcast, so receivers calling
	 * getCurrentPlaylist see the new playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING plus an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null &&
				!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Held in the field so onDestroy can leave a save under way alone while status is
			// SAVING.
			storage = new PlaylistFile(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Returning here skips the shared failure path below, which every other route
					// reaches.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	/**
	 * Sets the field first, then commits the name under "STATUS". commit writes synchronously, so
	 * a later getStatus sees the value. Callers set the status before broadcastError, because that
	 * method sends the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = 
				getSharedPreferences(
						"com.renvedor.surattalak.Audio61792.PlaylistManager",
						Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * filename and playlistId are added only when non-null, so each caller passes just the key it
	 * has.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", 
				status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", 
					filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}	
	
	/**
	 * Like isExpanding and isSavingOrExpanding, this reads the persisted status, so it reflects
	 * the last committed setStatus even from another context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
						|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
						|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * On shutdown, a load in progress is marked cancelled but a save is not, so a save under way
	 * can finish writing. An expand in progress is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order. CANCEL intents also arrive
	 * here, after onStartCommand has acted on them, and do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.renvedor.surattalak.Audio61792.PlaylistManager.action.LOAD".equals(
					action)) {
				setStatus(PlaylistStatus.LOADING);
				// Retrieve extras from the launching intent
				final String filename = intent.getStringExtra(
						"com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				// When the extra is absent the maximum is 86,400,000 ms; a value of 0 or less
				// turns off the staleness check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(
						"com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if (cancelled || storage != null && storage.isCancelled() ||
							expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast goes out.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// A null result without a cancel: STATUS gives the reason, for example
						// STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the load failed without
						// an exception.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.renvedor.surattalak.PlaylistManager.extra.STATUS", 
								status.name());
						broadcastIntent.putExtra(
								"com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.action.EXPAND".equals(
					action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once, so a setCurrentPlaylist call from elsewhere during expansion does not
				// change which playlist is expanded.
				final Playlist unexpandedPlaylist = currentPlaylist;
				String unexpandedPlaylistId = null;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null) {
					unexpandedPlaylistId = unexpandedPlaylist.getId();
					// Each resource id defaults to 0 when its extra is absent; the getStringArray
					// calls below need every id to name a string-array resource.
					final int filesResId = 
							intent.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = 
							intent.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = 
							intent.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
							intent.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = 
							intent.getStringExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so with the flag set a successful
					// expansion still calls savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanded =
							!"".equals(filename) && 
							intent.getBooleanExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false);
					// A cancel that arrived earlier reports CANCELLED_EXPANDING and skips
					// expansion. With expandedPlaylist still null, the !cancelled test below stops
					// a second ERROR_EXPANDING report.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, 
								unexpandedPlaylist.getId());
					}
					else if (unexpandedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = 
									new PlaylistExpander(
											unexpandedPlaylist.getId(), 
											unexpandedPlaylist.getFolder());
							if (expander != null) {
								final String[] files = 
										resources.
										getStringArray(filesResId);
								final String[] titles = 
										resources.
										getStringArray(titlesResId);
								final String[] descriptions = 
										resources.
										getStringArray(descriptionsResId);
								final String[] trackTypes = 
										resources.
										getStringArray(trackTypesResId);
								// The expander takes the loaded playlist's id, folder, name,
								// subfolder, url and format plus the four label arrays, and build
								// returns the expanded playlist.
								expandedPlaylist = 
										expander.
										withName(unexpandedPlaylist.getName()).
										withSubfolder(unexpandedPlaylist.getSubfolder()).
										withUrl(unexpandedPlaylist.getUrl()).
										withFormat(unexpandedPlaylist.getFormat()).
										withLabels(files, titles, 
												descriptions, 
												trackTypes).build();
				

							}
						}
					}
					// This catches a cancel delivered while build ran, which onStartCommand passes
					// to the expander.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.renvedor.surattalak.Audio61792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// A later SAVE therefore writes the expanded form.
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra(
								"com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", 
								expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving follows the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
					// first and then PLAYLIST_SAVED or an error.
					if (saveAfterExpanded) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else if (!cancelled) {
					// Reached when build returned null without any cancel.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
				}
				} else {
					// Nothing was loaded or set, so the error broadcast carries no playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
				}
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.action.SAVE".equals(
					action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(
						"com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				// savePlaylist sets SAVING again and handles a null playlist or filename itself.
				savePlaylist(playlist, filename);
			} else if ("com.renvedor.surattalak.Audio61792.PlaylistManager.action.CANCEL".
					equals(action)) {
			}
		}
	}
	
	/**
	 * Runs on the main thread as soon as the start request arrives, so a CANCEL reaches a task
	 * already running on the worker thread instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(final Intent startIntent, 
			final int flags, final int startId) {
		if (startIntent != null) {
			if ("com.renvedor.surattalak.Audio61792.PlaylistManager.action.CANCEL".equals(
					startIntent.getAction())) {
				// Besides the flag, the storage and expander in use are marked cancelled so the
				// handlers' isCancelled checks see it.
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still handed to super here, so it is queued and later reaches the
		// empty CANCEL branch of onHandleIntent.
		return super.onStartCommand(startIntent, flags, startId);
	}

}
