/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerB implements DialogInterface.OnCancelListener {

    final Audio61800 audio;

    ResetFlagOnCancelListenerB(Audio61800 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
