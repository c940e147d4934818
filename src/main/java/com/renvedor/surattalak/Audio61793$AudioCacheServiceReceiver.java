/*
 * Broadcast receiver for the audio cache service that takes no action on any intent it receives.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61793$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio61793 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
