/*
 * Runs playlist work queued as LOAD, EXPAND and SAVE intents one at a time on the IntentService
 * worker thread, while a CANCEL intent is caught on the main thread in onStartCommand and flags
 * the running job through volatile fields. Each step records a PlaylistStatus in a field and,
 * through setStatus, in private shared preferences that the static query methods read from any
 * context. Outcomes are broadcast with filename, playlist id or status extras. A loaded or
 * expanded playlist becomes the process-wide static current playlist that SAVE and later EXPAND
 * intents use.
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
 * An {@link IntentService} that loads, expands and saves the current playlist
 * on a separate handler thread, reporting the outcome through broadcasts and a
 * status kept in the shared preferences.
 */
public class Audio61803_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance and is the one playlist that LOAD, EXPAND and
     * SAVE and the static accessors share.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;
    /**
     * Last status this instance set; broadcastError and the NOT_LOADED broadcast read it, and
     * onDestroy checks it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The expander and file task are held in fields so onStartCommand and onDestroy can cancel
     * them from the main thread while the worker uses them.
     */
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistFile store = null;


    public Audio61803_PlaylistManager() {
        super("Audio61803_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the file, then reads it only when the load was neither cancelled nor failed and the
     * timestamp passes the age check; otherwise returns null with the reason in status, such as
     * STALE, NOT_FOUND, ERROR_LOADING, or the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long ttl) {
        Playlist playlist = null;
        // Stored before loading so a CANCEL arriving meanwhile can mark this task.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before load so the time the load takes is not added to the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Example: with ttl 86400000 and a file stamped 100000000 ms before now, age
                    // 100000000 exceeds ttl and the file is STALE; a ttl of 0 or less accepts any
                    // age.
                    long age = now - store.timestamp;
                    // A positive ttl rejects files older than ttl or dated in the future
                    if ((ttl > 0) && ((age < 0) || (age > ttl))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a context can query it
     * whether the service runs or not; UNKNOWN when none has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPref = context.getSharedPreferences("com.renvedor.surattalak.Audio61803.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPref != null) && sharedPref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * Saves only with a playlist and a non-empty filename; a null or empty one, or an IOException
     * from save, falls through to ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field so onStartCommand can mark it cancelled; onDestroy leaves it alone
            // while status is SAVING.
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            else {
                try {

                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the ERROR_SAVING tail that all other paths reach.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the name under STATUS; commit writes synchronously, so a
     * receiver of any following broadcast already sees the new value through getStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPref = getSharedPreferences("com.renvedor.surattalak.Audio61803.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Puts the current status field in the ERROR broadcast, so callers set the failure status
     * first; filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading as well as LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Also true while EXPANDING, which can end in a save when the intent asks for one.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.renvedor.surattalak.Audio61803.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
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

    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        final String action;
        long ttl;

        if (intent != null) {
            action = intent.getAction();
            // Defaults to one day
            ttl = intent.getLongExtra("com.renvedor.surattalak.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if ("com.renvedor.surattalak.Audio61803.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, ttl);
                    // Checked before the result, so a CANCEL during the load wins even if a
                    // playlist was read; expander may still hold one from an earlier EXPAND on
                    // this instance, and its cancelled state counts too.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful, uncancelled load replaces the shared current
                            // playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // status here is whatever loadPlaylist left, such as STALE or NOT_FOUND.
                        broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename fails before any file task is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever the shared current playlist is at this moment, such as one set
                // by an earlier LOAD.
                Playlist playlist = currentPlaylist;
                String[] filenames;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                Resources res;
                boolean saveAfterExpanding = false;

                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each label array comes from a string-array resource whose id the sender
                    // passes; a missing extra gives 0.
                    int fileResourceId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResourceId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResourceId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResourceId = intent.getIntExtra("com.renvedor.surattalak.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.renvedor.surattalak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before this point ends the intent here, after its
                    // error broadcast, so none of the outcome checks below run.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        res = getResources();
                        if (res != null) {
                            // Stored in the field before build so a CANCEL during the build
                            // reaches it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getFolder());
                            if (expander != null) {
                                filenames = res.getStringArray(fileResourceId);
                                titles = res.getStringArray(titleResourceId);
                                descriptions = res.getStringArray(descriptionResourceId);
                                trackTypes = res.getStringArray(trackTypeResourceId);
                                // Builds from the current playlist's name, subfolder, URL and
                                // format plus the four label arrays.
                                playlist = expander
                                        .withName(playlist.getName())
                                        .withSubfolder(playlist.getSubfolder())
                                        .withUrl(playlist.getUrl())
                                        .withFormat(playlist.getFormat())
                                        .withLabels(filenames, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // Reached only after the early cancel check passed: a cancel during build
                    // wins, and only then does a null result count as an error.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.renvedor.surattalak.Audio61803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before receivers hear
                            // of it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.renvedor.surattalak.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs inline on the same worker thread after the EXPANDED
                        // broadcast, so SAVED or ERROR_SAVING overwrites EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // There is no current playlist, so the error broadcast carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again on valid input, or ERROR_SAVING when the current
                // playlist or filename is missing.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.renvedor.surattalak.PlaylistManager.extra.FILENAME"));
            } else if ("com.renvedor.surattalak.Audio61803.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
                ;
            }
        }
    }
}
