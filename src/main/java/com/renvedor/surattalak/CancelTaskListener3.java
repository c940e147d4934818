/*
 * When the dialog is cancelled, stops the Audio61798 screen's running info loader with
 * interruption, forgets the pending track and removes dialog 3; with no loader it does nothing.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelTaskListener3
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio61798 audio;

    CancelTaskListener3(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.infoLoader != null)
        {
            audio.infoLoader.cancel(true);
            audio.infoLoader = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
