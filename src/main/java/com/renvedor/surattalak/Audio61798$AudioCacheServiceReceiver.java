/*
 * A broadcast receiver holding a reference to the activity; onReceive copies that reference into a
 * local and changes no state.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61798$AudioCacheServiceReceiver extends BroadcastReceiver {

	// Activity
	Audio61798 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio61798 activity = this.activity;
	} 
}
