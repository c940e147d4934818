package com.renvedor.surattalak;

import android.content.DialogInterface;

/**
 * On cancel, stops the track info task and clears its state. With no task set, nothing happens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio61794 activity;

    ProgressCancelListener(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            // Passing true allows the loading thread to be interrupted.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
