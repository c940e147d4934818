/*
 * Tracks the cache service binding for Audio61802. Connecting stores the service, sets
 * bindingPending and selects this activity's cache file; disconnecting clears bindingPending and
 * drops the reference.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Audio61802 activity;
	
	CacheServiceConnectionB(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.bindingPending = true;
		// This name differs from the one CacheServiceConnection5 passes for Audio61801.
		activity.audioCacheService.switchCache("Audio61802_cache.dat");
		Audio61802.getPlaybackMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// bindingPending is cleared before the service reference is dropped.
		activity.bindingPending = false;
		activity.audioCacheService = null;
		Audio61802.getPlaybackMode();
	}
}
