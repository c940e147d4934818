/*
 * Failure path for Audio61792 track info. It removes dialog 3 and shows a long toast saying the
 * info is unavailable.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable {
    final Audio61792 activity;

    TrackInfoFailedTask(Audio61792 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
