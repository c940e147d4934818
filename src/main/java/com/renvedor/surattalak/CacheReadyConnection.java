/*
 * Hands the bound AudioCacheService to an Audio61796, marks it bound and points it at the cache
 * file named after that activity; disconnection clears both the flag and the reference.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheReadyConnection
        implements ServiceConnection
{
    final Audio61796 audio;

    CacheReadyConnection(Audio61796 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService; any other binder or
        // service throws ClassCastException here.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio61796_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the service reference is dropped.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
    }
}
