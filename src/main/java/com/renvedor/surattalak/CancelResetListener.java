/*
 * Cancel listener for the Audio61792 track-info dialog. It clears showingTrackInfo when the dialog
 * is dismissed without a button press.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio61792 activity;

    CancelResetListener(Audio61792 audio_61792) {
        this.activity = audio_61792;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
