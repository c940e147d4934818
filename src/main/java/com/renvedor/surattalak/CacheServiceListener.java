package com.renvedor.surattalak;

/**
 * Attached by AudioCacheService to the cache it owns: every status change goes out as an
 * AudioCache STATUS_CHANGE broadcast.
 */
class CacheServiceListener implements AudioCacheListener {
    final AudioCacheService service;

    CacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onItemStatusChanged(String uri, ItemStatus status) {
        service.broadcastStatusChange(uri, status);
    }
}
