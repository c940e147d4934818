/*
 * Broadcast receiver with a package-visible Audio61791 field; onReceive only copies that field
 * into a local and makes no change to the activity.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61791$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio61791 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio61791 activity = this.activity;
	}

}
