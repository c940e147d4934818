/*
 * Clears showingTrackInfo on the Audio61798 screen when the dialog it is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CommonCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio61798 audio;

    CommonCancelListener(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
