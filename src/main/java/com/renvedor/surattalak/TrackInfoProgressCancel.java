/*
 * Cancelling progress dialog 3 on an Audio61795 screen stops the info read that is under way.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class TrackInfoProgressCancel implements DialogInterface.OnCancelListener {
    final Audio61795 activity;

    TrackInfoProgressCancel(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no task running nothing happens, so a second cancel is harmless. Otherwise the task
        // is cancelled with interruption and forgotten along with the pending item, and the dialog
        // is removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
