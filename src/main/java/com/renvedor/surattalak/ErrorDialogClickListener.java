/*
 * Click listener that clears the Audio61797 showingTrackInfo flag for any button, since the button
 * index is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ErrorDialogClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final Audio61797 audio;

    ErrorDialogClickListener(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
