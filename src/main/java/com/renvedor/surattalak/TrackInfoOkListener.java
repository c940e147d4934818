/*
 * When the track-info dialog of an Audio61795 screen is confirmed with its button, clears
 * showingTrackInfo.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio61795 activity;

    TrackInfoOkListener(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
