package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio61797 instance through its activity field.
 */
public class Audio61797$AudioCacheServiceReceiver extends BroadcastReceiver {

	// Activity
	Audio61797 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio61797 activity = this.activity;
	} 
}
