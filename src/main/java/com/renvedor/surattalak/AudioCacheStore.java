package com.renvedor.surattalak;

/**
 * What the audio cache holds for each URI: the path of its file, whether the file is downloaded,
 * its status and a saved playback position. Implemented by AudioCacheMap and, delegating to one,
 * by AudioCacheService.
 */
public interface AudioCacheStore {
    /**
     * The item for the URI, or CacheItem.empty() for a URI the cache does not hold.
     */
    CacheItem getItem(String uri);

    /**
     * Folder that holds the cached files.
     */
    String getCacheFolder();

    void setListener(AudioCacheListener cacheListener);

    ItemStatus getItemStatus(String uri);

    /**
     * Name of the item's cached file, empty when it has none.
     */
    String getItemTitle(String uri);

    /**
     * The setters add an item for a URI the cache does not hold yet.
     */
    void setItemStatus(String uri, ItemStatus status);

    /**
     * Full path of the item's cached file, empty when it has none.
     */
    String getFilePath(String uri);

    boolean hasItem(String uri);

    /**
     * Whether the item is flagged as downloaded.
     */
    boolean isCached(String uri);

    void setItemFlag(String uri, boolean cached);

    void setItemPath(String uri, String path);

    void setItemPositionStatus(String uri, int position, ItemStatus status);

    void setItemPosition(String uri, int position);

    /**
     * A new path in the cache folder for the URI's file, used by no file or item yet.
     */
    String generateFileName(String uri);
}
