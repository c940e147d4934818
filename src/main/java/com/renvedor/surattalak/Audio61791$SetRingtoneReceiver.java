/*
 * Receives the ringtone service's success and error broadcasts for Audio61791, which registers it
 * in onStart and unregisters it in onStop; both action branches are empty, so neither broadcast
 * changes the screen.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61791$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio61791 activity;

	public Audio61791$SetRingtoneReceiver(final Audio61791 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();

		if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(actionString)) {
		} else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(actionString)) {
		}
	}
}
