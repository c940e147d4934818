package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the set ringtone success and error broadcasts; it takes no action.
 */
public class Audio61794$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio61794 activity;

	public Audio61794$SetRingtoneReceiver(Audio61794 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
