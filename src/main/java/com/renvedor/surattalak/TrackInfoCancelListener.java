/*
 * When the track-info dialog of an Audio61795 screen is cancelled, for example with the back key,
 * clears showingTrackInfo.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio61795 activity;

    TrackInfoCancelListener(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
