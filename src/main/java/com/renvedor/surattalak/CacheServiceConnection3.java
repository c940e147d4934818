/*
 * Binds the Audio61798 screen to the cache service. On connection it stores the service, sets
 * cacheServiceBound and points the service at this screen's own cache file; on disconnection it
 * clears both.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
        implements ServiceConnection
{
    final Audio61798 audio;

    CacheServiceConnection3(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        // The switch comes after the reference is stored, so the screen already holds the service
        // whose cache file is set.
        audio.audioCacheService.switchCache("Audio61798_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the service reference is dropped.
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
