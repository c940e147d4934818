/*
 * Removes dialog 3 from the Audio61794 screen and shows the unable_to_get_track_info message as a
 * long toast. It must run on a thread with a Looper.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Audio61794 activity;

    NoItemRunnable(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
