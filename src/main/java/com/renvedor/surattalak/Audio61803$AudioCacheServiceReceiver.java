/*
 * Broadcast receiver linked to an Audio61803 activity through its field; onReceive only reads that
 * field and changes nothing.
 */
package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61803$AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio61803 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio61803 activity = this.activity;
        }
    }
