/*
 * Android service, bound and started, that owns the audio cache as an AudioCacheStore and forwards
 * the store interface to it, returning fallback values while it is null. Downloads, saves and
 * loads are handed to the FileDownloader, AudioCacheSaver and AudioCacheLoader services by intent;
 * their results return as broadcasts to the three receivers registered in onCreate, which update
 * this class's package-private fields and rebroadcast under AudioCache actions. One save and one
 * load are tracked at a time by file name, and switchCache saves the loaded cache before loading
 * another, holding the new name in pendingFileName until the save ends. onDestroy unregisters the
 * receivers, saves the loaded cache and drops it.
 */
package com.renvedor.surattalak;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Application cache gestion
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * Starts as an empty AudioCacheMap, is replaced by the loader receiver on each successful load
     * and becomes null in onDestroy; saveCache casts it to AudioCacheMap to parcel it.
     */
    AudioCacheStore cache;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Empty until a load succeeds; while empty, switchCache loads directly and onDestroy saves
     * nothing because saveCache ignores empty names.
     */
    String loadedFileName = "";
    /**
     * Name of the save in progress, or empty; saver results are matched against it and saveCache
     * drops a second request for the same name.
     */
    String savingFileName;
    /**
     * Name of the load in progress, or empty; loader results are matched against it and loadCache
     * drops a second request for the same name.
     */
    String loadingFileName;
    /**
     * Set when a load or save starts and cleared when its result arrives or the service is
     * destroyed.
     */
    boolean loading;
    boolean saving;
    private final Handler handler = new Handler();
    AudioCacheListener listener;
    /**
     * Load deferred by switchCache until the current save ends; empty means nothing is waiting.
     */
    String pendingFileName = "";

    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A null cache or the shared AudioCacheMap.EMPTY instance is swapped for a fresh map, so
        // the listener is never attached to the shared empty object.
        if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
        cache.setListener(new CacheServiceListener(this));
        // Each receiver is created and registered only while its field is null, so a repeated
        // onCreate does not register it twice; onDestroy nulls the fields after unregistering.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.renvedor.surattalak.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.renvedor.surattalak.FileDownloader.broadcast.ERROR");
            // The DEFAULT category is part of the filter, and every AudioCache broadcast this
            // class sends adds it too.
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, downloaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.renvedor.surattalak.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.renvedor.surattalak.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.renvedor.surattalak.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // A newly registered saver receiver starts with no save in progress.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.renvedor.surattalak.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.renvedor.surattalak.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.renvedor.surattalak.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits these receivers to broadcasts from
        // this app; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers go before the final save starts, so the SAVED result of that save is not
        // handled by this service.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // savingFileName was just emptied, so this save is not dropped as a repeat of an in-flight
        // one; an empty loadedFileName saves nothing.
        saveCache(loadedFileName);
        if (cache != null) cache.setListener(null);
        // From here the store methods return their fallbacks and startDownload and deleteItem
        // return false.
        cache = null;
    }

    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache == null) return;
            // A new name replaces savingFileName even while another save runs, so only the newest
            // save's result is matched by the receiver.
            if (!fileName.equals(savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The whole cache travels as a parcelable extra, so the saver writes the state as
                // it was at this moment.
                intent.putExtra("com.renvedor.surattalak.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                // The save runs in AudioCacheSaver; its outcome arrives later through
                // AudioCacheSaverReceiver.
                startService(intent);
            }
        }
    }

    /**
     * Package-private so the saver receiver can start a deferred load; the result arrives through
     * AudioCacheLoaderReceiver, which replaces cache on success.
     */
    void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache == null) return;
            if (!fileName.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(intent);
                // A pending target is cleared once its load starts, so the saver receiver will not
                // start it again.
                if (fileName.equals(pendingFileName)) pendingFileName = "";
            }
        }
    }

    /**
     * overwrite forces a new download even when the item is cached; autoplay is forwarded in the
     * broadcasts. Returns false with no cache, an empty URI or no network. A cached entry whose
     * file has vanished falls through to a fresh download.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
        if (cache == null) return false;
        if (uri == null) return false;
        if (uri.length() <= 0) return false;
        // A hit needs both the cached flag and the file on disk; the hit path sets READY,
        // broadcasts ALREADY_IN_CACHE and returns true without needing network.
        if (!overwrite && cache.isCached(uri)) {
            String cacheItemPath = cache.getFilePath(uri);
            if (new File(cacheItemPath).exists()) {
                cache.setItemStatus(uri, ItemStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
                intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", cacheItemPath);
                intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // Network is checked only on the download path, so a cache hit above works offline.
        if (NetworkUtils.isAvailable(this)) {
            cache.setItemStatus(uri, ItemStatus.QUEUED);
            (new File(cache.getCacheFolder())).mkdirs();
            // The generated name is stored on the item first, and TO_PATH is read back with
            // getFilePath, so the downloader writes where the cache records the item.
            String cacheItemPath = cache.generateFileName(uri);
            cache.setItemPath(uri, cacheItemPath);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
            intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", cache.getFilePath(uri));
            intent.putExtra("com.renvedor.surattalak.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", autoplay);
            // The downloader gets OVERWRITE false whatever the argument was; the argument only
            // decides whether the cache check above is skipped.
            intent.putExtra("com.renvedor.surattalak.extra.OVERWRITE", false);
            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.renvedor.surattalak.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            // True means the request was handed to FileDownloader; progress and completion come
            // back through FileDownloaderReceiver.
            startService(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String req;
        // START and SET_ITEM have no branch body; a START intent serves to create the service,
        // which registers its receivers in onCreate.
        if (action.equals("com.renvedor.surattalak.AudioCache.action.START")) {
        } else
        if (action.equals("com.renvedor.surattalak.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            // A missing or empty FILENAME falls back to this default name, for saving and for
            // loading alike.
            String defaultFileName = "com.renvedor.surattalak_cache.dat";
            if (fileName == null) req = defaultFileName;
            else if (fileName.length() == 0) req = defaultFileName;
            else req = fileName;
            saveCache(req);
        } else
        if (action.equals("com.renvedor.surattalak.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.renvedor.surattalak.extra.FILENAME");
            String defaultFileName = "com.renvedor.surattalak_cache.dat";
            if (fileName == null) req = defaultFileName;
            else if (fileName.length() == 0) req = defaultFileName;
            else req = fileName;
            loadCache(req);
        } else
        if (action.equals("com.renvedor.surattalak.AudioCache.action.SET_ITEM")) {
        } else
        if (action.equals("com.renvedor.surattalak.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.renvedor.surattalak.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.renvedor.surattalak.extra.AUTOPLAY", false);
            // The result is not reported: a false return, for example with no network, produces no
            // broadcast.
            startDownload(uri, overwrite, autoplay);
        } else
        if (action.equals("com.renvedor.surattalak.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI"));
        }
        // With START_NOT_STICKY the system does not restart the service after killing it unless
        // start intents are still pending.
        return 2;// START_NOT_STICKY
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public final CacheItem getItem(String uri) {
        // These delegating methods fall back to empty or false values once onDestroy has set cache
        // to null.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return cache != null ? cache.getCacheFolder() : "";
    }

    @Override
    public final void setListener(AudioCacheListener cacheListener) {
        // The listener stays in this service; the cache keeps the listener attached in onCreate or
        // by the loader receiver.
        listener = cacheListener;
    }

    final void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
        intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", path);
        intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
        intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
        intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    /**
     * FILE is sent as an empty string rather than left out, so receivers reading it get an empty
     * value instead of null.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Unlike the other error broadcasts this one also carries ERROR_MESSAGE, with the URI in FILE.
     */
    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.renvedor.surattalak.extra.FILE", uri);
        sendBroadcast(intent);
    }

    /**
     * Load and save cancellations share this action; only the FILENAME extra tells which file was
     * affected.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.renvedor.surattalak.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String uri, ItemStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.renvedor.surattalak.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        // The status travels as its enum constant name, which ItemStatus.valueOf turns back into
        // the constant.
        intent.putExtra("com.renvedor.surattalak.extra.STATUS", status.name());
        intent.putExtra("com.renvedor.surattalak.extra.FILE", uri);
        sendBroadcast(intent);
    }

    public final void cancelDownload(String uri) {
        if (cache == null) return;
        if (uri == null) return;
        if (uri.length() <= 0) return;
        // A CANCEL intent goes to FileDownloader only for a DOWNLOADING item; a QUEUED item or any
        // other status returns without sending anything, and the downloader's CANCELLED broadcast
        // later sets the item status through FileDownloaderReceiver.
        ItemStatus status = cache.getItemStatus(uri);
        if (status != ItemStatus.QUEUED) {
            if (status == ItemStatus.DOWNLOADING) {
                Intent intent = new Intent("com.renvedor.surattalak.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", uri);
                startService(intent);
                return;
            }
        }
    }

    public final boolean deleteItem(String uri) {
        if (cache == null) return false;
        if (uri == null) return false;
        if (uri.length() <= 0) return false;
        // Deletion needs network: offline it returns false before touching the cache.
        boolean available = NetworkUtils.isAvailable(this);
        if (!available) return false;
        if (!cache.isCached(uri)) return false;
        String cacheItemPath = cache.getFilePath(uri);
        // A cached item with no stored path counts as deleted and returns true with its flag and
        // status unchanged.
        if (cacheItemPath == null) return true;
        if (cacheItemPath.length() <= 0) return true;
        // An existing file is handed to FileDeleteTask with a callback holding this service, the
        // URI and the path; true is returned once the task is started, and the deletion outcome
        // goes to the callback.
        if (new File(cacheItemPath).exists()) {
            FileDeleteCallback callback = new FileDeleteCallback(this, uri, cacheItemPath);
            (new FileDeleteTask(callback)).execute(new String[] { cacheItemPath });
            return true;
        }

        // When the file is already gone, the item is marked uncached and READY right away.
        cache.setItemFlag(uri, false);
        cache.setItemStatus(uri, ItemStatus.READY);
        return true;
    }

    @Override
    public final ItemStatus getItemStatus(String uri) {
        return cache != null ? cache.getItemStatus(uri) : ItemStatus.NONE;
    }

    @Override
    public final String getItemTitle(String uri) {
        return cache != null ? cache.getItemTitle(uri) : "";
    }

    @Override
    public final void setItemStatus(String uri, ItemStatus status) {
        if (cache != null) cache.setItemStatus(uri, status);
    }

    @Override
    public final String getFilePath(String uri) {
        return cache != null ? cache.getFilePath(uri) : "";
    }

    @Override
    public final boolean hasItem(String uri) {
        return cache != null ? cache.hasItem(uri) : false;
    }

    @Override
    public final boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final void setItemFlag(String uri, boolean cached) {
        if (cache != null) cache.setItemFlag(uri, cached);
    }

    @Override
    public final void setItemPath(String uri, String path) {
        if (cache != null) cache.setItemPath(uri, path);
    }

    @Override
    public final void setItemPositionStatus(String uri, int position, ItemStatus status) {
        if (cache != null) cache.setItemPositionStatus(uri, position, status);
    }

    @Override
    public final void setItemPosition(String uri, int position) {
        if (cache != null) cache.setItemPosition(uri, position);
    }

    @Override
    public final String generateFileName(String uri) {
        return cache != null ? cache.generateFileName(uri) : "";
    }

    /**
     * Example: with "a.dat" loaded, switchCache("b.dat") sets pendingFileName to "b.dat" and saves
     * "a.dat"; when the saver reports SAVED, CANCELLED or ERROR for "a.dat", the receiver calls
     * loadCache("b.dat"). If a save of "a.dat" is already running, saveCache does nothing and that
     * save's result still starts the load.
     */
    public final void switchCache(String fileName) {
        if (fileName == null) return;
        if (fileName.length() <= 0) return;
        // Nothing loaded yet: load the requested cache directly
        if (loadedFileName == null || loadedFileName.length() == 0) {
            loadCache(fileName);
            return;
        }
        // Save the current cache first; the requested one is loaded once saving ends
        if (!fileName.equals(loadedFileName)) {
            pendingFileName = fileName;
            saveCache(loadedFileName);
            return;
        }

        // Asking for the file already loaded drops any earlier pending switch, so a save still in
        // progress will not be followed by a load.
        pendingFileName = "";
    }
}
