/*
 * Binds Audio61792 to the AudioCacheService. On connect it stores the service, sets playerReady
 * and switches the cache to this activity's own file. On disconnect it clears the flag and the
 * cache state. Both paths end by calling Audio61792.getListPosition.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {
    final Audio61792 activity;

    CacheConnectionAlt(Audio61792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.playerReady = true;
        // The file name is fixed per activity, so each of the two activities keeps its own cache
        // file.
        activity.cacheService.switchCache("Audio61792_cache.dat");
        Audio61792.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.playerReady = false;
        Audio61792.clearCacheState(activity);
        Audio61792.getListPosition();
    }
}
