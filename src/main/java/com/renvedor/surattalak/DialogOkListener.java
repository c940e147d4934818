/*
 * Clears showingTrackInfo on the Audio61794 screen when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio61794 activity;

    DialogOkListener(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
