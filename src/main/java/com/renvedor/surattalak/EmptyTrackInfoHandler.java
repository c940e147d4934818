/*
 * Removes dialog 3 from the Audio61795 screen and shows the unable_to_get_track_info message as a
 * long toast. It must run on a thread with a Looper, such as the main thread.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class EmptyTrackInfoHandler implements Runnable {
    final Audio61795 activity;

    EmptyTrackInfoHandler(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
