/*
 * Loads, expands and saves playlists as jobs queued on the IntentService worker thread, with one
 * broadcast per outcome. setStatus stores each PlaylistStatus both in a field and in shared
 * preferences, and the static helpers read it back so any component can tell what the service is
 * doing. The static current playlist is what ties the jobs together: a load or expand replaces it,
 * an expand builds from it, and a save writes it to a file. A CANCEL intent is handled in
 * onStartCommand on the main thread, which flags the running task through the volatile fields and
 * stops the service; each EXPAND ends in one outcome broadcast, possibly followed by a save
 * report.
 */
package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio61797_PlaylistManager extends IntentService {

	/**
	 * Mirror of the latest setStatus value, read by onDestroy and when building broadcasts.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Task of the latest load or save; volatile since the main thread can set it to CANCELLED
	 * while the worker thread runs it.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Becomes true on CANCEL and is never reset, so it holds for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Expander of the latest EXPAND job, kept so a cancel or onDestroy can call cancel() on it.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * The most recently loaded or expanded playlist during the life of the
	 * application process.
	 */
	private static Playlist currentPlaylist;

	// Actions handled
	private static final String ACTION_LOAD = "com.renvedor.surattalak.Audio61797.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.renvedor.surattalak.Audio61797.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.renvedor.surattalak.Audio61797.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.renvedor.surattalak.Audio61797.PlaylistManager.action.SAVE";

	// Extras accepted by this service
	private static final String PACKAGED_NAME = "com.renvedor.surattalak";
	private static final String SVC_ID = PACKAGED_NAME + ".Audio61797";
	private static final String EXTRAS_NAME = PACKAGED_NAME + ".PlaylistManager.extra";
	private static final String BCAST_NAME = SVC_ID
			+ ".PlaylistManager.broadcast";
	public static final String EXTRA_FILENAME = EXTRAS_NAME + ".FILENAME";
	public static final String EXTRA_STATUS = EXTRAS_NAME + ".STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRAS_NAME
			+ ".MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_NAME
			+ ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRAS_NAME
			+ ".PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRAS_NAME
			+ ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRAS_NAME
			+ ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_NAME
			+ ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_NAME
			+ ".TRACK_TYPES_RES_ID";

	// Broadcasts notified by this service
	public static final String BCAST_PLAYLIST_LOADED = BCAST_NAME
			+ ".PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_NAME
			+ ".PLAYLIST_NOT_LOADED";

	public static final String BCAST_PLAYLIST_EXPANDED = BCAST_NAME
			+ ".PLAYLIST_EXPANDED";
	public static final String BCAST_PLAYLIST_SAVED = BCAST_NAME
			+ ".PLAYLIST_SAVED";

	public static final String BCAST_ERROR = BCAST_NAME + ".ERROR";

	private static final String PLAYLIST_MGR_SHARED_PREFS_NAME = SVC_ID
			+ ".PlaylistManager";
	private static final String PLAYLIST_MGR_SHARED_PREFS_KEY_STATUS = "STATUS";

	/**
	 * The persisted status is not touched here, so getStatus still returns the last value from an
	 * earlier instance until a job starts.
	 */
	public Audio61797_PlaylistManager() {
		super("Audio61797_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only if the file loads, is not cancelled or failed, and passes the age
	 * check; otherwise it returns null and, except for a cancel or failure reported without an
	 * exception, sets a status naming the reason.
	 */
	private Playlist loadPlaylist(final String paramFilename,
			final long paramMaxAgeMillis) {
		Playlist playlistLoaded = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Captured before load so a slow load does not make the data look older.
				long nowMillis = System.currentTimeMillis();
				playlistFile.load(this, paramFilename);
				// While loading, check status: it might have been cancelled
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					/*
					 * Do not load the playlist if the age of the data in the
					 * file is older than permitted; a max age of zero or less
					 * means age has no limit
					 */
					long ageOfDataInFile = nowMillis - playlistFile.timestamp;
					// Age below zero, from a future timestamp, also counts as stale. Example: max
					// age 86,400,000 ms and data 90,000,000 ms old gives STALE; data 3,600,000 ms
					// old is read and marked FRESH.
					if ((0 < paramMaxAgeMillis)
							&& ((0 > ageOfDataInFile) || (paramMaxAgeMillis < ageOfDataInFile))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlistLoaded = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} // not cancelled
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		} // if instance of PlaylistFile was created ok
		return playlistLoaded;
	}

	/**
	 * Returns the last committed status, or UNKNOWN when the key is absent; valueOf needs an exact
	 * constant name, which setStatus guarantees by writing name().
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				Audio61797_PlaylistManager.PLAYLIST_MGR_SHARED_PREFS_NAME, 0);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if ((null != settings)
				&& (settings
						.contains(Audio61797_PlaylistManager.PLAYLIST_MGR_SHARED_PREFS_KEY_STATUS))) {
			String statusName = settings.getString(
					Audio61797_PlaylistManager.PLAYLIST_MGR_SHARED_PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		Audio61797_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty name; success broadcasts PLAYLIST_SAVED and
	 * returns early, while rejection or an IOException ends in ERROR_SAVING and an error
	 * broadcast. SAVING is set here as well because expansion calls this directly.
	 */
	private void savePlaylist(final Playlist playlist,
			final String paramFilename) {
		if ((null != playlist) && (null != paramFilename)
				&& (!"".equals(paramFilename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, paramFilename);
				setStatus(PlaylistStatus.SAVED);
				Intent bcast = new Intent();
				bcast.setAction(BCAST_PLAYLIST_SAVED);
				bcast.addCategory(Intent.CATEGORY_DEFAULT);
				bcast.putExtra(
						Audio61797_PlaylistManager.EXTRA_FILENAME,
						paramFilename);
				sendBroadcast(bcast);
				return;
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		// Invalid arguments or failed write
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(paramFilename, null);
	}

	/**
	 * Uses commit, which writes synchronously, so status readers see the change once this returns.
	 */
	private void setStatus(final PlaylistStatus _status) {
		status = _status;
		SharedPreferences settings = getSharedPreferences(
				Audio61797_PlaylistManager.PLAYLIST_MGR_SHARED_PREFS_NAME, 0);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(
						Audio61797_PlaylistManager.PLAYLIST_MGR_SHARED_PREFS_KEY_STATUS,
						_status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the status field, so every caller sets the error status before calling; null file
	 * name or id is omitted.
	 */
	private void broadcastError(final String paramFilename,
			final String playlistId) {
		Intent bcast = new Intent();
		bcast.setAction(BCAST_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(
				Audio61797_PlaylistManager.EXTRA_STATUS, status.name());

		if (null != paramFilename) {
			bcast.putExtra(
					Audio61797_PlaylistManager.EXTRA_FILENAME, paramFilename);
		}

		if (null != playlistId) {
			bcast.putExtra(
					Audio61797_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(bcast);
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (Audio61797_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio61797_PlaylistManager
				.getStatus(contextWrapper);
		return (((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)));
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio61797_PlaylistManager.getStatus(
				contextWrapper);
		return (((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is left alone so the file can be written; a pending or running load or
	 * expansion is set to cancelled.
	 */
	@Override
	public void onDestroy() {
		// If we are not saving, set a pending or running playlistFile task
		// to cancelled
		if ((status != PlaylistStatus.SAVING) && (null != playlistFile)) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel(); // set status to cancelled
		super.onDestroy();
	}

	/**
	 * Executes on the worker thread for each queued intent in turn; CANCEL is also delivered here
	 * but needs no work.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String paramFilename = intent
						.getStringExtra(Audio61797_PlaylistManager.EXTRA_FILENAME);
				final long paramMaxAgeMillis = intent
						.getLongExtra(
								Audio61797_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
								24 * 60 * 60 * 1000L);

				if ((null != paramFilename) && (!"".equals(paramFilename))) {
					Playlist playlist = loadPlaylist(paramFilename,
							paramMaxAgeMillis);
					// The load counts as cancelled if the service flag, the load task or an
					// earlier expander of this instance says so, and then even a loaded playlist
					// is not made current.
					if (!cancelled
							&& ((playlistFile == null) || (!playlistFile
									.isCancelled()))
							&& ((expander == null) || (!expander.isCancelled()))) {
						if (playlist != null) {
							if (null != playlist) {
								Intent bcast = new Intent();
								bcast.setAction(BCAST_PLAYLIST_LOADED);
								bcast.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								bcast.putExtra(
										Audio61797_PlaylistManager.EXTRA_FILENAME,
										paramFilename);
								sendBroadcast(bcast);
							}

						} // if playlist was loaded ok
						else {
							// loadPlaylist returned null; the status extra tells receivers why,
							// for example STALE or NOT_FOUND.
							Intent bcast = new Intent();
							bcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							bcast.putExtra(
									Audio61797_PlaylistManager.EXTRA_STATUS,
									status.name());
							bcast.putExtra(
									Audio61797_PlaylistManager.EXTRA_FILENAME,
									paramFilename);
							sendBroadcast(bcast);
						}
					} // if playlist loading was not cancelled
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(paramFilename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(paramFilename, null);
				}
			} // if intent is for loading playlist
			else if (ACTION_EXPAND.equals(action)) {
				// The current playlist is the template; if nothing has been loaded or expanded
				// yet, this job reports ERROR_EXPANDING without ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist templatePlaylist = Audio61797_PlaylistManager
						.getCurrentPlaylist();
				if (null != templatePlaylist) {
					String templatePlaylistId = templatePlaylist.getId();
					// Each resource extra defaults to 0 and must be the id of a string-array
					// resource, because getStringArray throws Resources.NotFoundException
					// otherwise.
					int resIdFiles = intent.getIntExtra(
							Audio61797_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int resIdTitles = intent.getIntExtra(
							Audio61797_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int resIdDescr = intent.getIntExtra(
							Audio61797_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int resIdTrackTypes = intent
							.getIntExtra(
									Audio61797_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
									0);
					String paramFilename = intent
							.getStringExtra(Audio61797_PlaylistManager.EXTRA_FILENAME);
					// A missing file name is null, not empty, so save may still be true;
					// savePlaylist then reports ERROR_SAVING after the EXPANDED broadcast.
					boolean save = (!"".equals(paramFilename)) ? intent
							.getBooleanExtra(
									Audio61797_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
									false) : false;
					Playlist expandedPlaylist = null;
					// Snapshot taken once so the report just below and the outcome chain later
					// agree on whether expansion was skipped; a CANCEL during the build is seen
					// through the expander.
					final boolean cancelledBeforeExpanding = cancelled;
					if (!cancelledBeforeExpanding) {
						if (templatePlaylist != null) {
							Resources res = getResources();
							if (null != res) {
								expander = new PlaylistExpander(
										templatePlaylist.getId(), templatePlaylist.getFolder());
								if (expander != null) {
									String[] files = res
											.getStringArray(resIdFiles);
									String[] titles = res
											.getStringArray(resIdTitles);
									String[] descriptions = res
											.getStringArray(resIdDescr);
									String[] trackTypes = res
											.getStringArray(resIdTrackTypes);

									// Template name, subfolder, URL and format plus the four
									// resource label arrays go into the builder; id and folder
									// were passed to the constructor.
									expandedPlaylist = expander
											.withName(
													templatePlaylist.getName())
											.withSubfolder(templatePlaylist
													.getSubfolder())
											.withUrl(templatePlaylist
													.getUrl())
											.withFormat(templatePlaylist.getFormat())
											.withLabels(files, titles,
													descriptions, trackTypes)
											.build();
								}
							}
						} // if template playlist is present
					} // if expanding was not cancelled
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylist.getId());
					}

					// Outcomes in order: a skipped expansion was already reported, a cancelled
					// expander gives CANCELLED_EXPANDING, a built playlist gives EXPANDED, and
					// anything else gives ERROR_EXPANDING.
					if (cancelledBeforeExpanding) {
						// already reported as cancelled above
					} else if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != expandedPlaylist) {
							Intent bcast = new Intent();
							bcast.setAction(BCAST_PLAYLIST_EXPANDED);
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Makes the result current so that a later SAVE or EXPAND uses it.
							setCurrentPlaylist(expandedPlaylist);
							bcast.putExtra(
									Audio61797_PlaylistManager.EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId());
							sendBroadcast(bcast);
						}
						if (save) {
							savePlaylist(expandedPlaylist, paramFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templatePlaylistId);
					}
				} // if templatePlaylist != null
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} // if intent is expanding playlist
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Audio61797_PlaylistManager.getCurrentPlaylist();
				final String paramFilename = intent
						.getStringExtra(Audio61797_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, paramFilename);
			} // if intent is for saving a playlist
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			} // if intent is for cancelling
		} //if (intent != null)
	}

	/**
	 * Called on the main thread for each intent before it is queued, so a CANCEL reaches a job
	 * already running in onHandleIntent; stopSelf then ends the service and onDestroy flags what
	 * is left.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		if ((intent != null)
				&& ((Audio61797_PlaylistManager.ACTION_CANCEL).equals(intent
						.getAction()))) {
			cancelled = true;
			if (playlistFile != null)
				playlistFile.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startID);
	}
}
