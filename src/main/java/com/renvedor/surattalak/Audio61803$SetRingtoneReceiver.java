/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio61803 activity,
 * which registers it in onStart and unregisters it in onStop. Both actions are recognised but
 * leave the screen unchanged.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61803$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio61803 activity;

        public Audio61803$SetRingtoneReceiver(Audio61803 activity) {
            this.activity = activity;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
