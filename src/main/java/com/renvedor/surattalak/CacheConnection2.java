package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
    final Audio61795 activity;

    CacheConnection2(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // Stores the cache service, marks a restore as pending and selects the cache file named
        // after this activity.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.pendingRestore = true;
        activity.audioCacheService.switchCache("Audio61795_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Losing the service clears the pending restore and the service reference.
        activity.pendingRestore = false;
        activity.audioCacheService = null;
    }
}
