/*
 * Cancel listener for the Audio61793 loading dialog. When a metadata task exists, it cancels the
 * task, resets the track-info layout and fields, and removes dialog 3. With no task, nothing
 * happens.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio61793 activity;

    CancelTaskDialogListener(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.metadataTask != null) {
            // Passing true lets the cancel interrupt the task's background thread.
            this.activity.metadataTask.cancel(true);
            Audio61793.refreshTrackInfoLayout(this.activity);
            Audio61793.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
