/*
 * Binds an Audio61797 activity to the AudioCacheService: on connect it stores the service, marks
 * it bound and switches it to the activity's own cache file. On disconnect it clears the flag and
 * calls the activity's disconnect handler.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
        implements ServiceConnection
{
    final Audio61797 audio;

    CacheServiceConnection2(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio61797_cache.dat");
        Audio61797.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio61797.onCacheDisconnected(audio);
        Audio61797.getSavedPosition();
    }
}
