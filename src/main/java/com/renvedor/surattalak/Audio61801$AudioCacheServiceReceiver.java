package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receive results from the download broadcasts */
public class Audio61801$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio61801 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is done with these broadcasts
    }
}
