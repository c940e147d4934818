package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

    final Audio61803 audio;

    CacheServiceConnection6(Audio61803 audio) {
        this.audio = audio;
    }

    /**
     * Stores the cache service, marks it as started, and points the service at this screen's own
     * cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.playerServiceStarted = true;
        audio.cacheService.switchCache("Audio61803_cache.dat");
    }

    /**
     * Clears the started flag and the screen's reference to the service.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.playerServiceStarted = false;
        audio.cacheService = null;
    }
}
