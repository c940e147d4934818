package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the AudioCacheService.
 */
public class Audio61802$AudioCacheServiceReceiver extends BroadcastReceiver {
		
	/**
	 * The activity this receiver belongs to, as in the other receivers.
	 */
	Audio61802 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity.
	}
}
