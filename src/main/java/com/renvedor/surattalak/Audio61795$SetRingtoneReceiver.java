package com.renvedor.surattalak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The BroadcastReceiver that tracks ringtone setting in the SetRingtoneService.
 */
public class Audio61795$SetRingtoneReceiver extends BroadcastReceiver {
    /** The enclosing ListActivity class. */
    final Audio61795 activity;

    /**
     * Constructor. Records the enclosing class to allow calling of
     * methods in that class.
     * 
     * @param list The enclosing ListActivity class.
     */
    public Audio61795$SetRingtoneReceiver(Audio61795 list) {
        this.activity = list;
    }

    /**
     * Both the success and the error broadcast are received; neither changes anything in the
     * activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the intent action.
        String action = intent.getAction();
        if ("com.renvedor.surattalak.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action is taken when the ringtone is set.
        } else if ("com.renvedor.surattalak.SetRingtoneService.ERROR".equals(action)) {
            // No action is taken on an error.
        }
    }
}
