/*
 * On dialog cancel, interrupts the Audio61797 track-info task, resets the info state and removes
 * dialog 3. If trackInfoTask is null, nothing happens.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class InfoTaskCancelListener2
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio61797 audio;

    InfoTaskCancelListener2(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio61797.resetTrackInfo(audio);
            Audio61797.stopInfoLoading(audio);
            audio.removeDialog(3);
        }
    }
}
