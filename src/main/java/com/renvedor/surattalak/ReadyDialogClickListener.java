/*
 * Click listener that clears the Audio61796 showingTrackInfo flag for any button, since the index
 * is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class ReadyDialogClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final Audio61796 audio;

    ReadyDialogClickListener(Audio61796 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
