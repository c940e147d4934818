/*
 * Clears showingTrackInfo on the Audio61803 screen when the dialog it is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelFlagListenerAlt implements DialogInterface.OnCancelListener {

    final Audio61803 audio;

    DialogCancelFlagListenerAlt(Audio61803 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
