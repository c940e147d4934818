package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass to perform longer-running, background,
 * operations on playlists. Requests are made through intents passed to
 * startService. The operations include loading a playlist from local app
 * storage, expanding the current playlist from resource arrays and saving it.
 * 
 * Intents with the CANCEL action are handled as soon as they arrive, in
 * onStartCommand: they flag the service as cancelled, cancel any running
 * load or expansion and stop the service.
 * 
 * Most intents sent to this service should make use of extras. No attempt to
 * validate data is made, except that some values are required for certain
 * intents.
 * 
 * If an intent has not completed and a new intent of the same type is received,
 * any work in progress will be duplicated. The status of the service is saved
 * in a shared preferences file, so callers can use {@link #isExpanding},
 * {@link #isLoadingOrExpanding} and {@link #isSavingOrExpanding} to check that
 * the service is not busy before sending an appropriate intent.
 * 
 * After completion of the required work, the service broadcasts an Intent
 * with an action naming the result (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR).
 */

public class Audio61798_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance and is shared with callers in the same
	 * process. LOAD and EXPAND replace it; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. This
	 * class never resets it, so later LOAD or EXPAND intents handled by the same instance report
	 * cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // to
																		// indicate
																		// action
																		// currently
																		// in
																		// progress

	public Audio61798_PlaylistManager() {
		// This name is given to the worker thread that runs onHandleIntent.
		super("Audio61798_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loads and is fresh. It returns null on cancel,
	 * failure, stale, not found or read error. On cancel or hasFailed the status is left as it
	 * was, normally LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		store = new PlaylistFile();
		long currentTimestamp;
		long ageOfExpandedPlaylist;

		if (store != null) {
			try {
				// sets timestamp to time file was saved
				currentTimestamp = System.currentTimeMillis();
				store.load(this, filename);

				if (store.isCancelled()) {
					return result; // user has cancelled
				} else if (store.hasFailed()) {
					return result; // error loading file
				} else {
					// Example: maxAge 86400000 and a file saved 25 hours ago gives an age of
					// 90000000, so the result is STALE. A negative age, from a saved time in the
					// future, also counts as stale. A maxAge of 0 or less turns the check off.
					ageOfExpandedPlaylist = currentTimestamp - store.timestamp;
					if (maxAge > 0
							&& (ageOfExpandedPlaylist < 0 || ageOfExpandedPlaylist > maxAge)) {
						// Indicate the time interval has passed and an
						// expanded playlist already exists
						setStatus(PlaylistStatus.STALE);
						// leave result as null--report that status is stale
						return result;
					} else {
						result = store.read(this);
						setStatus(PlaylistStatus.FRESH);
						return result;
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return result; // file doesn't exist
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return result; // bad read of expanded file
			}
		}
		return result;
	}

	/**
	 * Reads the persisted status, so it survives process restarts. It returns UNKNOWN if no status
	 * was ever written. The stored string must be a PlaylistStatus name, or valueOf throws.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		SharedPreferences settings;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// This file name must match the one in setStatus.
		settings = context.getSharedPreferences(
				"com.renvedor.surattalak.Audio61798.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				status = PlaylistStatus
						.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and reports ERROR_SAVING.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(pl);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Activity that receives broadcast request must decide whether
				// to update
				// status in PlayService, instead of doing it here
				Intent intent = new Intent();
				intent.setAction("com.renvedor.surattalak.Audio61798.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(intent);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on invalid arguments or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field used by broadcastError as well as the persisted copy read by the static
	 * status checks.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences settings;
		settings = getSharedPreferences(
				"com.renvedor.surattalak.Audio61798.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the new status is readable before any broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the current field, so callers set the status first.
	 */
	private void broadcastError(String filename, String playlist_id) {
		// Activity that receives broadcast request must decide whether to
		// update
		// status in PlayService, instead of doing it here
		Intent intent = new Intent();
		intent.setAction("com.renvedor.surattalak.Audio61798.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",filename);
		}
		if (playlist_id != null) {
			intent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID",playlist_id);
		}
		sendBroadcast(intent);
	}

	/**
	 * This and the two checks below read the persisted value, not the running instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Load tasks are cancelled, but a save in progress is left to finish. Cancelling an expansion
	 * makes the worker report CANCELLED_EXPANDING.
	 */
	@Override
	public void onDestroy() {
		if ((this.status != PlaylistStatus.SAVING)
				&& (store != null)
				&& ((store.isRunning() || (store.isPending())))) {
			// cannot cancel a save operation, so if it's in progress, let it
			// continue; a file load is cancelled
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			// cancel a playlist expansion in progress
			expander.cancel();
		}
		super.onDestroy();
		// The service is no longer used and is being destroyed
	}

	/**
	 * Runs on one worker thread, one intent at a time. Each action records its status before doing
	 * any work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.renvedor.surattalak.Audio61798.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				// The default is 24 hours in milliseconds.
				final long maxAge = intent
						.getLongExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if ((filename != null) && !"".equals(filename)) {
					final Playlist expandedPlaylist = loadPlaylist(filename,
							maxAge);
					// Checked after the load returns because a CANCEL can arrive while it runs. A
					// cancelled load broadcasts ERROR even if a playlist was read.
					if (cancelled || ((store != null) && store.isCancelled())
							|| (expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
						// ignore expanded playlist returned
					}
					if (expandedPlaylist != null) {
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.renvedor.surattalak.Audio61798.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers calling getCurrentPlaylist see
							// the loaded playlist.
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",filename);
							sendBroadcast(broadcastIntent);
							return;
						}
					} else {
						// STATUS here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when
						// the store reported failure.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.renvedor.surattalak.Audio61798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS",status.name());
						broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",filename);
						sendBroadcast(broadcastIntent);
						return;
					}
				}
				// Reached only when the filename is null or empty.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			} else if ("com.renvedor.surattalak.Audio61798.PlaylistManager.action.EXPAND".equals(action)) {
				boolean saveAfterExpanding = false;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = getCurrentPlaylist();
				Playlist expandedPlaylist = null;

				if (pl != null) {
					final String unexpandedPlaylistID = pl.getId();
					// Callers must supply all four array ids; the 0 default names no resource.
					final int FilesId = intent
							.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int TitlesId = intent
							.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int DescriptionsId = intent
							.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int TrackTypesId = intent
							.getIntExtra(
									"com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent
							.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
								.getBooleanExtra(
										"com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					} else if (pl != null) { // have something to expand

						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(pl.getId(), pl.getFolder());

							if (expander != null) {
								final String[] files = res
										.getStringArray(FilesId);
								final String[] titles = res
										.getStringArray(TitlesId);
								final String[] descriptions = res
										.getStringArray(DescriptionsId);
								final String[] trackTypes = res
										.getStringArray(TrackTypesId);

								// Description, tracks, timestamp and settings are copied from the
								// current playlist into the expansion.
								expandedPlaylist = expander.withName(pl.getName()).withSubfolder(pl.getSubfolder())
										.withUrl(pl.getUrl()).withFormat(pl.getFormat())
										.withLabels(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Tested before the result because a cancel during expand must win over any
					// playlist it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.renvedor.surattalak.Audio61798.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so receivers read the expanded
							// playlist.
							setCurrentPlaylist(expandedPlaylist);
							// filename of expanded playlist is irrelevant
							broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens only after the EXPANDED broadcast. Status then moves to
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
						return;
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.renvedor.surattalak.Audio61798.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist pl = getCurrentPlaylist();
				final String filename = intent
						.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				savePlaylist(pl, filename);
			} else if ("com.renvedor.surattalak.Audio61798.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL takes effect without waiting
	 * behind queued work. super still queues the intent, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.renvedor.surattalak.Audio61798.PlaylistManager.action.CANCEL".equals(intent
					.getAction())) {
				cancelled = true;
				if (store != null) {
					// Assigned directly; onDestroy sets the same state again when the service
					// stops.
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
