/*
 * Cancelling the dialog clears showingTrackInfo, with the same effect as a button click in
 * DialogClickListener.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio61791 activity;

    DismissCancelListener(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
