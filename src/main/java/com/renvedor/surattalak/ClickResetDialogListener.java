/*
 * Button listener for the Audio61793 track-info dialog. Any button clears showingTrackInfo, and
 * which button was pressed is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ClickResetDialogListener implements DialogInterface.OnClickListener {
    final Audio61793 activity;

    ClickResetDialogListener(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
