/*
 * Tracks the cache service binding for Audio61801. On connect it stores the service, raises
 * pendingStart and switches the service to this activity's cache file. On disconnect it lowers
 * pendingStart and calls onCacheServiceLost. Both paths end with getPlaybackMode.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio61801 activity;
	
	CacheServiceConnection5(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.pendingStart = true;
		activity.audioCacheService.switchCache("Audio61801_cache.dat");
		Audio61801.getPlaybackMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.pendingStart = false;
		Audio61801.onCacheServiceLost(activity);
		Audio61801.getPlaybackMode();
	}
}
