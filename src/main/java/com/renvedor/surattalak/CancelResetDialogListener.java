/*
 * Cancel listener for the Audio61793 track-info dialog. It clears showingTrackInfo, so a dialog
 * dismissed by back key or outside touch is no longer marked as shown.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelResetDialogListener implements DialogInterface.OnCancelListener {
    final Audio61793 activity;

    CancelResetDialogListener(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
