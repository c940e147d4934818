package com.renvedor.surattalak;

/**
 * Attached by the loader receiver to a cache that has just been loaded, so that its status changes
 * are broadcast by the service like those of the cache it replaces.
 */
final class LoadedCacheListener extends CacheServiceListener {
    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
