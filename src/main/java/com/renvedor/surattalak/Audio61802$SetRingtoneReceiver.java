package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * IntentReceiver registered with our SetRingtoneService in order to receive
 * broadcasts indicating success (RINGTONE_SET) or failure (ERROR) of the
 * Set Ringtone operation.
 */
public class Audio61802$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio61802 activity;
	
	public Audio61802$SetRingtoneReceiver(Audio61802 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Both result actions are recognised, but neither branch changes the activity.
		if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
