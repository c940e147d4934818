/*
 * Clears showingTrackInfo on the Audio61794 screen when the dialog it is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio61794 activity;

    DialogCancelListener2(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
