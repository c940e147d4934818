package com.renvedor.surattalak;

/**
 * Told by an AudioCacheStore when the status of one of its items changes.
 */
public interface AudioCacheListener {
    void onItemStatusChanged(String uri, ItemStatus status);
}
