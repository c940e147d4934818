/*
 * Clears showingTrackInfo on a click of any button of the dialog, whichever button it is.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerB implements DialogInterface.OnClickListener {

    final Audio61800 audio;

    ResetFlagOnClickListenerB(Audio61800 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
