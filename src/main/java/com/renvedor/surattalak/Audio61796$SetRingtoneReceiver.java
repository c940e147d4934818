/*
 * Receives broadcasts for Audio61796, reads each action and compares it with the ringtone
 * service's RINGTONE_SET and ERROR actions; neither comparison changes the activity or any other
 * state.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61796$SetRingtoneReceiver extends BroadcastReceiver {
    	
	// Activity
	final Audio61796 activity;

	// Constructor
	public Audio61796$SetRingtoneReceiver(Audio61796 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
       // Get action
        String action = intent.getAction();
		// Check action
        if (!"com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action);
        }
	}
}
