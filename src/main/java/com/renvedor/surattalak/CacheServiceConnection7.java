package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding. On connect, the cache switches to this activity's data file.
 */
final class CacheServiceConnection7 implements ServiceConnection {
    final Audio61794 activity;

    CacheServiceConnection7(Audio61794 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceStarted = true;
        // Switching right after binding makes later cache lookups from this activity use
        // Audio61794_cache.dat.
        this.activity.cacheService.switchCache("Audio61794_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag and the service reference are cleared, so isCached answers false until the
        // service is bound again.
        this.activity.serviceStarted = false;
        this.activity.cacheService = null;
    }
}
