/*
 * Cancel listener for the Audio61792 loading dialog. If a track-info task is pending, it cancels
 * the task with interrupt allowed, resets the track info, dismisses the loading dialog and removes
 * dialog 3.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio61792 activity;

    CancelTaskListener2(Audio61792 audio_61792) {
        this.activity = audio_61792;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio61792.resetTrackInfo(this.activity);
            Audio61792.dismissLoadingDialog(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
