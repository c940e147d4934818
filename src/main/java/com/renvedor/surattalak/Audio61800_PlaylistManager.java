package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving a playlist.
 */
public class Audio61800_PlaylistManager extends IntentService {

	////////////////////////////////////////////////////////////////////////////////
	// STATIC METHODS AND MEMBERS FOR INTERFACE TO CLIENTS

	// INTENT ACTIONS

	/**
	 * Action used to perform a playlist loading event from a file. Expected
	 * parameters:<br>
	 * {@link #EXTRA_FILENAME},<br>
	 * {@link #EXTRA_MAX_AGE_MILLISECS}.
	 */
	private static final String ACTION_LOAD = "com.renvedor.surattalak.Audio61800.PlaylistManager.action.LOAD";

	/**
	 * Action used to perform the expansion of a previously loaded Playlist with
	 * missing resources. Expected parameters:<br>
	 * {@link #EXTRA_FILES_RES_ID},<br>
	 * {@link #EXTRA_TITLES_RES_ID},<br>
	 * {@link #EXTRA_DESCRIPTIONS_RES_ID},<br>
	 * {@link #EXTRA_TRACK_TYPES_RES_ID},<br>
	 * {@link #EXTRA_FILENAME},<br>
	 * {@link #EXTRA_SAVE_AFTER_EXPANDING}.
	 */
	private static final String ACTION_EXPAND = "com.renvedor.surattalak.Audio61800.PlaylistManager.action.EXPAND";

	/**
	 * Action used to save a Playlist that has been previously loaded or
	 * expanded. Expected parameter: {@link #EXTRA_FILENAME}.
	 */
	private static final String ACTION_SAVE = "com.renvedor.surattalak.Audio61800.PlaylistManager.action.SAVE";

	/**
	 * Action used to cancel a load or expand event in progress.
	 */
	private static final String ACTION_CANCEL = "com.renvedor.surattalak.Audio61800.PlaylistManager.action.CANCEL";

	// INTENT EXTRAS

	// input extras used by ACTION_LOAD and ACTION_EXPAND

	/**
	 * The name of the requested file that is to be loaded or saved.
	 * <p>
	 * Type: String.
	 */
	private static final String EXTRA_FILENAME = "com.renvedor.surattalak.PlaylistManager.extra.FILENAME";

	/**
	 * Maximum age of playlist in milliseconds. Default:
	 * {@link #DEFAULT_MAX_AGE_MILLISECS}.
	 * <p>
	 * Type: long.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Default maximum age of a loaded playlist: 86400000L (1 day).
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	// resource identifier extras used by ACTION_EXPAND

	/**
	 * Resource identifier for string array of filenames.
	 * <p>
	 * Type: int.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Resource identifier for string array of track titles.
	 * <p>
	 * Type: int.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Resource identifier for string array of track descriptions.
	 * <p>
	 * Type: int.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Resource identifier for string array of track types.
	 * <p>
	 * Type: int.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// extra used by ACTION_EXPAND

	/**
	 * Indicates whether to save the full Playlist to file after it is expanded.
	 * Default: false.
	 * <p>
	 * Type: boolean.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// output extras used by the broadcasts

	/**
	 * The current PlaylistStatus represented by its name.
	 * <p>
	 * Type: String.
	 */
	private static final String EXTRA_STATUS = "com.renvedor.surattalak.PlaylistManager.extra.STATUS";

	/**
	 * The ID of the latest playlist held in memory.
	 * <p>
	 * Type: String.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID";

	// SHARED PREFERENCES

	/**
	 * Name of the shared preferences in which the status is persisted.
	 */
	private static final String PREFS_NAME = "com.renvedor.surattalak.Audio61800.PlaylistManager";

	/**
	 * Shared preferences key of the persisted status.
	 */
	private static final String PLAYLIST_STATUS = "STATUS";

	// INTENT BROADCASTS

	/**
	 * Broadcast used by clients to detect the completed loading of an existing Playlist.
	 * Extra:<br>
	 * {@link #EXTRA_FILENAME}.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * Broadcast used by clients to detect that a Playlist has not been loaded
	 * from file, for instance because its time-stamp exceeds the maximum age.
	 * Extras:<br>
	 * {@link #EXTRA_FILENAME},<br>
	 * {@link #EXTRA_STATUS}.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast used by clients to detect the completed save of a Playlist.
	 * Extra: {@link #EXTRA_FILENAME} equal to the name of the file to which
	 * the playlist was saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast used by clients to detect the completed expansion of a Playlist.
	 * Extra: {@link #EXTRA_PLAYLIST_ID} equal to the ID of the current Playlist held in memory.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Error status broadcast to clients to trap errors and cancellations of
	 * loading, expanding or saving operations that require the UI to be updated
	 * accordingly. <br>
	 * The accompanying {@link #EXTRA_STATUS} value should be one of:<br>
	 * {@link PlaylistStatus#ERROR_LOADING},<br>
	 * {@link PlaylistStatus#CANCELLED_LOADING},<br>
	 * {@link PlaylistStatus#ERROR_EXPANDING},<br>
	 * {@link PlaylistStatus#CANCELLED_EXPANDING},<br>
	 * {@link PlaylistStatus#ERROR_SAVING},<br>
	 * and either {@link #EXTRA_FILENAME} for a file operation or
	 * {@link #EXTRA_PLAYLIST_ID} for an in-memory operation.
	 */
	public static final String BROADCAST_ERROR = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.ERROR";

	/**
	 * Gets the Playlist currently held in memory. In order to access this,
	 * clients are expected to wait for the Playlist-loading or expansion
	 * broadcast.
	 * 
	 * @return the Playlist object currently held in memory.
	 */
	static Playlist getPlaylist() {
		// The playlist is static, so all instances share it and it outlives the service between
		// intents. In this class it is replaced only after a successful load or expansion, or by
		// setPlaylist.
		return playlist;
	}

	/**
	 * Replaces the Playlist currently held in memory.
	 */
	static void setPlaylist(Playlist playlist) {
		Audio61800_PlaylistManager.playlist = playlist;
	}
	
	/**
	 * Static playlist, set once a playlist has been loaded or expanded.
	 */
	private static Playlist playlist;

	/**
	 * Reads the current PlaylistStatus from shared preferences, and may return
	 * UNKNOWN if none can be found.
	 */
	static PlaylistStatus readStatus(ContextWrapper cwrap) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cwrap.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		// Only names written by setStatus are expected here; valueOf throws
		// IllegalArgumentException for any other string.
		if (prefs != null && prefs.contains(PLAYLIST_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	/**
	 * Gets value indicating whether a playlist is being expanded.
	 * 
	 * @param caller	Calling context.
	 */
	static boolean isExpanding(ContextWrapper caller) {
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets value indicating whether a playlist is being loaded from file or expanded.
	 * 
	 * @param caller	Calling context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets value indicating whether a playlist is being saved or expanded.
	 * 
	 * @param caller	Calling context.
	 */
	static boolean isSavingOrExpanding(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	////////////////////////////////////////////////////////////////////////////////
	// INSTANCE-LEVEL MEMBERS
	
	/**
	 * Object used to track the loading or saving of a playlist file.
	 */
	private volatile PlaylistFile loader;

	/**
	 * The current PlaylistStatus of this PlaylistManager.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Object used to track any ongoing expansion operation.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Flag to signal cancellation of playlist loading operation.
	 */
	private volatile boolean cancelled;
	
	////////////////////////////////////////////////////////////////////////////////
	// CLASS INTERFACE AND IMPLEMENTATION

	public Audio61800_PlaylistManager() {
		super("Audio61800_PlaylistManager");
		// Starting at UNKNOWN keeps the status non-null, since the broadcasts call status.name().
		// This value is not persisted; readStatus still returns whatever was last committed.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Attempts to load the given file if it is not too old; otherwise, or if
	 * the loader is still busy, a null playlist is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		// Each load uses a new PlaylistFile, so onStartCommand and onDestroy act only on the most
		// recent load or save.
		loader = new PlaylistFile();
		if (loader != null) {
			try {
				// The time is taken before load() so that the time spent loading does not add to
				// the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader is still busy, no status is set here and the result stays null, so
				// the status stays LOADING.
				if (!loader.isLoading() && !loader.isSaving()) {
					long age = now - loader.timestamp;
					// A maxAge of zero or less disables the age check. Otherwise a file whose
					// timestamp is in the future (negative age), or older than maxAge, is STALE.
					// With the default 86400000, an age of 90000000 is stale and an age of 3600000
					// is fresh.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Saves the given Playlist data to file. If any problem is
	 * encountered that prevents a successful save operation, a broadcast alert
	 * will be sent.
	 * 
	 * @param playlist
	 *            the list object to be saved.
	 * 
	 * @param filename
	 *            the name of the file to be saved.
	 * 
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (!(playlist == null || filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader means that onDestroy and a cancel request now act on this save.
			loader = new PlaylistFile(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the playlist or filename is null or empty, or when save() threw. The
		// filename in the broadcast may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets this status of this PlaylistManager to the given value and persists
	 * the latter to shared preferences.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The status is kept in memory for broadcasts and written to shared preferences so that
		// readStatus can report it to other components through the static queries.
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_STATUS, newStatus.name());
				// commit() writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts a PlaylistManager error event.
	 * 
	 * @param filename   filename, if error relates to a file operation, or null
	 *            if not applicable.
	 * @param playlistId ID of the playlist if error relates to an in-memory operation,
	 *            or null if not applicable.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Clients receive the current value of the status field, so callers set it with setStatus
		// before calling this.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);	
	}
	
	/*
	 (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// just in case, let's cancel anything that got left behind
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
			loader.state = TaskState.CANCELLED;
		// The loader check above skips the SAVING status so that a file write in progress is not
		// cut off. The expander is cancelled whenever it has started or is running.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAge);
					// A loader that still reports loading after load() has returned, or a
					// cancelled expander, counts as a cancellation even when the flag was never
					// set.
					if (cancelled || (loader != null && loader.isLoading())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loaded != null) {
						if (loaded != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast is sent, so
							// receivers calling getPlaylist already get the new one.
							playlist = loaded;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING from loadPlaylist, and
						// for LOADING when the loader was busy. An IOException on load is
						// therefore reported through this broadcast, not through BROADCAST_ERROR.
						// The status extra tells clients which case applies.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever static playlist is current, whether it was loaded
				// from file or set through setPlaylist.
				final Playlist unexpanded = playlist;
				if (unexpanded != null) {
					final String unexpandedId = unexpanded.getId();
					// obtain extra parameters
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// target filename and save-flag for playlist once expanded
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off here; savePlaylist also rejects a null
					// filename.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// the playlist expanded eventually in memory
					Playlist expanded = null;
					// start expanding or cancel
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						return;
					}
					else if (unexpanded != null) {
						// expand playlist file by file
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(
								unexpanded.getId(), unexpanded.getFolder());
							if (expander != null) {
								// Each of the four extras must name a string-array resource. An
								// absent extra yields 0, which getStringArray rejects with
								// Resources.NotFoundException.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] description = res.getStringArray(descResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expanded = expander
									.withName(unexpanded.getName())
									.withSubfolder(unexpanded.getSubfolder())
									.withUrl(unexpanded.getUrl())
									.withFormat(unexpanded.getFormat())
									.withLabels(files, titles, description, trackTypes)
									.build();
							}
						}
					}
					// check for cancellation
					if (expander != null && expander.isCancelled()) {
						// A cancelled expander takes precedence over any result build() returned,
						// so a cancelled expansion never replaces the static playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedId);
					}
					else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedId);
					}
					else {
						// expanded playlist was returned and we can broadcast it
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded broadcast goes out before the optional save below. Clients
						// therefore see PLAYLIST_EXPANDED first, then either PLAYLIST_SAVED or an
						// ERROR broadcast carrying ERROR_SAVING.
						if (expanded != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Same order as for loading: getPlaylist must return the expanded
							// playlist by the time the broadcast is received.
							playlist = expanded;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(broadcast);
						}
						// save expanded playlist, broadcast completion only if okay
						if (save)
							savePlaylist(expanded, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No playlist is in memory, so there is no ID to report and the broadcast
					// carries only the status.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its arguments are valid, and ERROR_SAVING
				// otherwise.
				setStatus(PlaylistStatus.SAVING);
				final Playlist unsaved = playlist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(unsaved, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// will instead be handled by onStartCommand(Intent, int, int)
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here, not in onHandleIntent, because onStartCommand runs on the
			// main thread as soon as the intent arrives. onHandleIntent takes queued intents one
			// at a time on the worker thread, only after the current one has finished. Setting the
			// flag and the task states here lets a load or expansion that is already running
			// notice the cancel.
			if (ACTION_CANCEL.equals(action)) {
				// Nothing in this class clears this flag, so once it is set, every later LOAD or
				// EXPAND handled by this instance takes its cancelled branch.
				cancelled = true;
				if (loader != null)
					loader.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
