/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio61799 audio;

    ResetFlagOnCancelListener(Audio61799 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
