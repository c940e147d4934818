/*
 * Binds Audio61793 to the cache service. On connect it stores the service, sets
 * cacheServiceConnected and switches the service to the cache file named for this activity. On
 * disconnect it clears the flag and the activity's cache state. Both paths end with
 * Audio61793.getCurrentIndex().
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio61793 activity;

    CacheServiceConnection(Audio61793 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceConnected = true;
        // Runs on every connect, so each binding selects this activity's cache file.
        this.activity.audioCacheService.switchCache("Audio61793_cache.dat");
        Audio61793.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheServiceConnected = false;
        Audio61793.clearCacheState(this.activity);
        Audio61793.getCurrentIndex();
    }
}
