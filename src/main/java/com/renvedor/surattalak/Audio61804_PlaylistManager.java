/*
 * Handles load, expand and save requests one intent at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast in the default category. Every step records its progress
 * through setStatus, both in a volatile field and under the "STATUS" key of private shared
 * preferences, so the static helpers can query progress from any ContextWrapper. The loaded or
 * expanded playlist is kept in a static field that EXPAND and SAVE read, so those actions rely on
 * an earlier LOAD, EXPAND or setCurrentPlaylist call. A CANCEL intent takes effect in
 * onStartCommand on the main thread, while a queued job may still be running.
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

/**
 * Loads, expands and saves playlists in the background and reports the outcome through broadcasts.
 */
public class Audio61804_PlaylistManager extends IntentService {

	/**
	 * Set only to true here, by a CANCEL intent, so later jobs handled by the same service
	 * instance also see it as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Holds the last value passed to setStatus; the error and not-loaded broadcasts report its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives this service instance and is shared with any code calling
	 * getCurrentPlaylist in the process.
	 */
	private static Playlist currentPlaylist;
	
	public Audio61804_PlaylistManager() {
		super("Audio61804_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads, is neither cancelled nor failed, and is fresh enough.
	 * For example, with maxAgeMillis 86400000 and a timestamp 90000000 ms old, age exceeds the
	 * limit, so the result is STALE with no playlist read. A timestamp in the future gives a
	 * negative age and is also STALE. A maxAgeMillis of zero or less skips the age check.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist loaded = null;

		playlistFile = new PlaylistFile();

		if (playlistFile != null) {
			try {
				// Taken before load so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();

				playlistFile.load(this, fileName);

				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.timestamp;

					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						loaded = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException notFound) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loaded;
	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences("com.renvedor.surattalak.Audio61804.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus
			// constant.
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty name skips saving and falls through to ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// Save the playlist.
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistFile(playlist);

			if (playlistFile == null) {
				return;
			}

			try {
				playlistFile.save(this, fileName);

				setStatus(PlaylistStatus.SAVED);

				Intent savedIntent = new Intent();

				savedIntent.setAction("com.renvedor.surattalak.Audio61804.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", fileName);

				sendBroadcast(savedIntent);

				// Returning here keeps a successful save from reaching the error path below.
				return;
			}
			catch (IOException ioException) {
				ioException.printStackTrace();

			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences("com.renvedor.surattalak.Audio61804.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();

		errorIntent.setAction("com.renvedor.surattalak.Audio61804.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set just before the call; the file name and playlist id are
		// added only when non-null.
		errorIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());

		if (fileName != null) {
			errorIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", fileName);
		}

		if (playlistId != null) {
			errorIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = readStatus(wrapper);

		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = readStatus(wrapper);

		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;

		if (intent != null) {
			String action = intent.getAction();

			if ("com.renvedor.surattalak.Audio61804.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the extra is absent.
				long maxAgeMillis = intent.getLongExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMillis);

					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist came back.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null) {
						// The playlist was loaded: make it current and notify listeners.
	
						if (playlist != null) {
							Intent loadedIntent = new Intent();
	
							loadedIntent.setAction("com.renvedor.surattalak.Audio61804.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Made current before the broadcast is sent, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", fileName);
	
							sendBroadcast(loadedIntent);
						}
					}
					else {
						// Inform any interested listeners that the playlist could not be loaded.
	
						Intent notLoadedIntent = new Intent();
	
						notLoadedIntent.setAction("com.renvedor.surattalak.Audio61804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why, for example STALE or NOT_FOUND; it stays
						// LOADING when the file task failed without throwing.
						notLoadedIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", fileName);
	
						sendBroadcast(notLoadedIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.renvedor.surattalak.Audio61804.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so the whole expansion works on one playlist even if the static field
				// changes meanwhile.
				Playlist source = currentPlaylist;

				if (source != null) {
					String playlistId = source.getId();
					// Each resource id defaults to 0 when absent, so callers need to supply all
					// four string-array ids.
					int filesResId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
					// Only an empty name turns this off; a null name leaves the flag to decide,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else {
						Resources resources = getResources();

						if (resources != null) {
							// Built from the source id and folder; the chained calls below copy
							// its remaining attributes and attach the four label arrays.
							expander = new PlaylistExpander(source.getId(), source.getFolder());

							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.withName(source.getName()).withSubfolder(source.getSubfolder())
										.withUrl(source.getUrl()).withFormat(source.getFormat())
										.withLabels(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// An expander cancelled during build is reported as CANCELLED_EXPANDING even
					// if build returned a playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent expandedIntent = new Intent();

							expandedIntent.setAction("com.renvedor.surattalak.Audio61804.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the current playlist before the broadcast, as in the load
							// path.
							currentPlaylist = playlist;
							expandedIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

							sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast, moving the status on to SAVING
							// and then SAVED or ERROR_SAVING.
							savePlaylist(playlist, fileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.renvedor.surattalak.Audio61804.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist this ends in ERROR_SAVING and an error broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME"));
			}
			else {
				// Cancellation is handled in onStartCommand.
				if ("com.renvedor.surattalak.Audio61804.PlaylistManager.action.CANCEL".equals(action)) {
					// By the time CANCEL is dequeued here, onStartCommand has already acted on it,
					// so nothing is left to do.
					;
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.renvedor.surattalak.Audio61804.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Read after a load finishes and before an expansion begins, so a cancel can stop
				// work between steps.
				cancelled = true;

				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Asks the service to stop; onDestroy then repeats the cancellation checks on
				// whatever task is still pending or running.
				stopSelf();
			}
		}

		// The base call still queues the intent, so CANCEL also reaches onHandleIntent later.
		return super.onStartCommand(intent, flags, startId);
	}
}
