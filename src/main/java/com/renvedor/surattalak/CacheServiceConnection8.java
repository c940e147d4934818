/*
 * Binds the Audio61799 screen to the cache service. On connection it stores the service in
 * audioCacheService, sets sleepPending and switches the service to this screen's cache file. On
 * disconnection it clears sleepPending and drops the reference.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Audio61799 audio;

    CacheServiceConnection8(Audio61799 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.sleepPending = true;
        audio.audioCacheService.switchCache("Audio61799_cache.dat");
        int itemPosition = audio.getSelectedItemPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.sleepPending = false;
        audio.audioCacheService = null;
        int itemPosition = audio.getSelectedItemPosition();

    }
}
