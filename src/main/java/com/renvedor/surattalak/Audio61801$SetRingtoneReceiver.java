/*
 * Receives ringtone-service results for the list activity, which it holds from construction;
 * onReceive reads the broadcast's action but changes no activity state.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receive results from the SetRingtoneService broadcasts */
public class Audio61801$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio61801 activity;

    public Audio61801$SetRingtoneReceiver(Audio61801 activity) {
    	super();
    	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Nothing is shown for either result
        if (!"com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action);
        }
    }
}
