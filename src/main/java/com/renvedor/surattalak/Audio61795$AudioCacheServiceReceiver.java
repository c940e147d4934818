package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The BroadcastReceiver that tracks changes in the cache service.
 */
public class Audio61795$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio61795 activity;

    /**
     * Every cache broadcast is accepted and ignored; nothing in the activity changes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Do nothing at the moment.
        Audio61795 activity = this.activity;
    }
	
}
