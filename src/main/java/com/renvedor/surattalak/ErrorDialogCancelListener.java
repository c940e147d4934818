/*
 * Cancel listener that clears the Audio61797 showingTrackInfo flag, which the track-info callbacks
 * set just before showing dialog 2.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ErrorDialogCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio61797 audio;

    ErrorDialogCancelListener(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
