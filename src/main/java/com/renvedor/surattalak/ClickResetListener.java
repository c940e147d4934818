/*
 * Button listener for the Audio61792 track-info dialog. It clears showingTrackInfo for whichever
 * button is pressed.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Audio61792 activity;

    ClickResetListener(Audio61792 audio_61792) {
        this.activity = audio_61792;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
