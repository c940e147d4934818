/*
 * Runs when track info could not be fetched for Audio61793. It removes dialog 3 and shows a long
 * toast, so it must run on the UI thread.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio61793 activity;

    TrackInfoErrorRunnable2(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
