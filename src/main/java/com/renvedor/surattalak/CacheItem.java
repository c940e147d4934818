package com.renvedor.surattalak;

/**
 * One entry of the audio cache, keyed by its URI in AudioCacheMap.
 */
public class CacheItem {
    /**
     * Full path of the cached file; empty until a download is started.
     */
    String path = "";
    /**
     * Set once the file has been downloaded, cleared when it is deleted.
     */
    boolean cached;
    ItemStatus status = ItemStatus.NONE;
    /**
     * Playback position saved for the track, in milliseconds.
     */
    int position;

    /**
     * What the cache answers for a URI it does not hold.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public final boolean isFlagged() {
        return cached;
    }

    public final ItemStatus getStatus() {
        return status;
    }
}
