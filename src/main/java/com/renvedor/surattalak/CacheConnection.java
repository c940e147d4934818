/*
 * Binds Audio61791 to the AudioCacheService. On connect it stores the service, sets startPending
 * and switches the cache to this activity's own file. On disconnect it clears the flag and the
 * cache state. Both paths end by calling Audio61791.getListPosition.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio61791 activity;

    CacheConnection(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.startPending = true;
        // The file name is fixed per activity, so each of the two activities keeps its own cache
        // file.
        activity.audioCacheService.switchCache("Audio61791_cache.dat");
        Audio61791.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.startPending = false;
        Audio61791.clearCacheState(activity);
        Audio61791.getListPosition();
    }
}
