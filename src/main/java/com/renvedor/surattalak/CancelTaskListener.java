/*
 * When the dialog is cancelled and a loader task exists, it cancels that task with interruption
 * allowed, resets the track info, dismisses the loading dialog and removes dialog 3. With no
 * loader task it does nothing.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio61791 activity;

    CancelTaskListener(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.loaderTask != null) {
            activity.loaderTask.cancel(true);
            Audio61791.resetTrackInfo(activity);
            Audio61791.dismissLoadingDialog(activity);
            activity.removeDialog(3);
        }
    }
}
