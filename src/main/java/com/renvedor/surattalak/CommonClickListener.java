/*
 * Clears showingTrackInfo on the Audio61798 screen when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CommonClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final Audio61798 audio;

    CommonClickListener(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
