/*
 * On dialog cancel, stops a running Audio61796 track-info task with interruption, resets its info
 * state and removes dialog 3. With no task set, it does nothing.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class InfoTaskCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    final Audio61796 audio;

    InfoTaskCancelListener(Audio61796 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio61796.resetTrackInfo(audio);
            Audio61796.stopInfoLoading(audio);
            audio.removeDialog(3);
        }
    }
}
