/*
 * Clears showingTrackInfo on the Audio61803 screen when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogClickFlagListenerAlt implements DialogInterface.OnClickListener {

    final Audio61803 audio;

    DialogClickFlagListenerAlt(Audio61803 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
