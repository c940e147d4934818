package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for audio cache service broadcasts; it takes no action. */
public class Audio61794$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * This class never assigns or reads it.
	 */
	Audio61794 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
