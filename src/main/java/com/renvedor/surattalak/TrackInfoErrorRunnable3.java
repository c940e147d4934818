/*
 * On an Audio61798 screen, closes progress dialog 3 and reports in a long toast that the track
 * info could not be read; no info dialog follows.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
        implements Runnable
{
    final Audio61798 audio;

    TrackInfoErrorRunnable3(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
