/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * picking the job from the intent's action string and reporting results as broadcasts. LOAD reads
 * a PlaylistFile, rejects it when it is older than a maximum age, and stores the result in the
 * static currentPlaylist. EXPAND rebuilds that playlist through a PlaylistExpander from four
 * string-array resources and can chain into a save; SAVE writes currentPlaylist to a named file.
 * Each step writes its PlaylistStatus to private SharedPreferences, so static helpers can query
 * progress from any ContextWrapper. CANCEL is acted on in onStartCommand, which flags the live
 * store and expander and then stops the service.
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

public class Audio61794_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives each service instance: LOAD and EXPAND replace it, EXPAND and SAVE
	 * read it, and other code can swap it through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * nothing in this class resets it to false.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the PlaylistFile of the latest load or save, so that cancellation and onDestroy can
	 * mark it CANCELLED while it is working.
	 */
	private volatile PlaylistFile playlistStore;

	private volatile PlaylistExpander playlistExpander;

	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;



	public Audio61794_PlaylistManager()
	{
		super("Audio61794_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it loaded without cancel or failure and is fresh;
	 * otherwise it returns null and leaves the reason in status. A maxAgeMillisecs of zero or less
	 * turns the age check off. With the default of 86,400,000 ms, a file stamped 90,000,000 ms ago
	 * becomes STALE and yields null, while one stamped 1,000 ms ago is read and marked FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist p;
		long playlistAge, currentTime;

		p = null;
		playlistStore = new PlaylistFile();
		if (playlistStore == null)
			return p;

		// Taken before load, so time spent loading does not count toward the age.
		currentTime = System.currentTimeMillis();
		try
		{
			playlistStore.load(this, filename);
			// Returns without touching status, so a load that failed without throwing still reads
			// as LOADING.
			if (playlistStore.isCancelled() || playlistStore.hasFailed())
				return p;

			playlistAge = currentTime - playlistStore.timestamp;
			// A negative age, meaning a timestamp later than now, is also treated as stale.
			if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs))
					setStatus(PlaylistStatus.STALE);
			else
			{
				p = playlistStore.read(this);
				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch(FileNotFoundException nf)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException io)
		{
			io.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return p;
	}

	/**
	 * Reads the same preferences file and key that setStatus writes, so the status can be checked
	 * from any context, with no service instance needed. It returns UNKNOWN when nothing has been
	 * stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs;

		prefs = cw.getSharedPreferences("com.renvedor.surattalak.Audio61794.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			storedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return storedStatus;
	}

	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}

	/**
	 * Writes p to the file and broadcasts PLAYLIST_SAVED with the filename. It sets ERROR_SAVING
	 * and broadcasts ERROR instead for a null playlist, a null or empty name, or an IOException.
	 */
	private void savePlaylist(Playlist p, String file)
	{
		Intent resultIntent;

		if (p == null || file == null || "".equals(file))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistFile(p);
		if (playlistStore == null)
			return;

		try
		{
			playlistStore.save(this, file);
			setStatus(PlaylistStatus.SAVED);

			resultIntent = new Intent();
			resultIntent.setAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_SAVED");
			resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",  file);
			sendBroadcast(resultIntent);
		}
		catch(IOException io)
		{
			io.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
		}
	}

	/**
	 * Uses commit, which writes synchronously, so a readStatus call made after this returns sees
	 * the new value. Callers set status before calling broadcastError because that method reports
	 * this field.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		SharedPreferences.Editor edit;
		SharedPreferences prefs;

		status = newStatus;
		prefs = getSharedPreferences("com.renvedor.surattalak.Audio61794.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("STATUS", newStatus.name());
				edit.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status name, plus whichever of the filename and
	 * playlist id are non-null.
	 */
	private void broadcastError(String file, String playlistId)
	{
		Intent resultIntent;

		resultIntent = new Intent();
		resultIntent.setAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());
		if (file != null) resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", file);
		if (playlistId != null) resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(resultIntent);
	}

	/**
	 * These checks read only the persisted status, not the live task objects, so they reflect
	 * whatever setStatus last committed.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus storedStatus = readStatus(cw);
		return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus storedStatus = readStatus(cw);
		return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A store is cancelled only while it is loading or saving and the status is not SAVING, so
		// a save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving()))
			playlistStore.state = TaskState.CANCELLED;

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		String action;
		Intent resultIntent;
		String filename, playlistId;
		Playlist p;
		long maxPlaylistAgeMillisecs;
		int audioFilesResId, audioTitlesResId, audioDescriptionsResId, audioTrackTypesResId;
		Resources resources;
		String[] audioFiles, audioTitles, audioDescriptions, audioTrackTypes;
		boolean saveAfterExpanding;

		if (workIntent == null) return;
		action = workIntent.getAction();
		// LOAD: when the intent carries no age limit, it defaults to 24 hours (1000*60*60*24 =
		// 86,400,000 ms).
		if ("com.renvedor.surattalak.Audio61794.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			filename = workIntent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
			maxPlaylistAgeMillisecs = workIntent.getLongExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				p = loadPlaylist(filename, maxPlaylistAgeMillisecs);
				// Any cancel flag wins over the load result, so a playlist read just before a
				// cancel is discarded and reported as CANCELLED_LOADING.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					if (p != null)
					{
						if (p != null)
						{
							resultIntent = new Intent();
							resultIntent.setAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only on success, so a stale or missing
							// file leaves the previous playlist in place.
							currentPlaylist = p;
							resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",  filename);
							sendBroadcast(resultIntent);
						}
					}
					else
					{
						resultIntent = new Intent();
						resultIntent.setAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store reported failure without
						// throwing.
						resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME",  filename);
						sendBroadcast(resultIntent);
					}
				}
			}
		}
		else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.action.EXPAND".equals(action))
		{
			// EXPAND works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must
			// have set it first; otherwise ERROR_EXPANDING is broadcast with no id.
			setStatus(PlaylistStatus.EXPANDING);
			p = currentPlaylist;
			if (p != null)
			{
				// The id is saved here because p is later replaced by the built playlist, and it
				// may be set to null.
				playlistId = p.getId();
				// Each resource id defaults to 0 when the intent lacks it.
				audioFilesResId = workIntent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", 0);
				audioTitlesResId = workIntent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", 0);
				audioDescriptionsResId = workIntent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				audioTrackTypesResId = workIntent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = workIntent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
				// Only an empty string blocks saving here; a null filename gets through, and
				// savePlaylist then reports ERROR_SAVING.
				saveAfterExpanding = ! "".equals(filename) && workIntent.getBooleanExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				// On cancel this method returns at once, skipping the status checks below.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.getId());
					p = null;
					return;
				}
				else
				{
					resources = getResources();
					if (resources != null)
					{
						playlistExpander = new PlaylistExpander(p.getId(), p.getFolder());
						if (playlistExpander != null)
						{
							audioFiles = resources.getStringArray(audioFilesResId);
							audioTitles = resources.getStringArray(audioTitlesResId);
							audioDescriptions = resources.getStringArray(audioDescriptionsResId);
							audioTrackTypes = resources.getStringArray(audioTrackTypesResId);

							// The expander starts from the old playlist's id and folder, copies
							// its name, subfolder, url and format, and takes the four arrays as
							// track labels; build() returns the new playlist.
							p = playlistExpander.withName(p.getName()).withSubfolder(p.getSubfolder()).withUrl(p.getUrl()).withFormat(p.getFormat()).
									withLabels(audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
						}
						else
							p = null;
					}
					else
						p = null;
				}

				// The expander's cancel flag is checked before p, so a cancelled expansion is
				// reported as CANCELLED_EXPANDING even if build() returned a playlist.
				if (playlistExpander != null && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (p != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					if (p != null)
					{
						resultIntent = new Intent();
						resultIntent.setAction("com.renvedor.surattalak.Audio61794.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						resultIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID",  p.getId());
						sendBroadcast(resultIntent);
					}

					// The EXPANDED broadcast goes out before the save, so receivers get it before
					// the SAVED or ERROR broadcast.
					if (saveAfterExpanding)
						savePlaylist(p, filename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.action.SAVE".equals(action))
		{
			// SAVING is set before savePlaylist validates its inputs, so an invalid request shows
			// SAVING only until savePlaylist replaces it with ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, workIntent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.renvedor.surattalak.Audio61794.PlaylistManager.action.CANCEL".equals(action))
		{
		}
	}

	/**
	 * Runs on the main thread even while onHandleIntent is busy on the worker thread. The cancel
	 * intent is still handed to super, which queues it, and its branch in onHandleIntent does
	 * nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// cancel requests are handled here so they take effect before queued work finishes
		if (intent != null && "com.renvedor.surattalak.Audio61794.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
			if (playlistExpander != null)  playlistExpander.cancel();
			// Asks the system to stop the service; onDestroy then runs its own checks on any store
			// or expander still active.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
