package com.renvedor.surattalak;

import android.widget.SeekBar;

final class SeekBarChangeHandler
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio61798 audio;

    SeekBarChangeHandler(Audio61798 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags act, so setProgress calls from the progress updater don't seek back into
        // the service.
        if(!flag || audio.audioService == null)
            return;
        // Seeks only when this list is the playing one, but the time label follows the drag either
        // way.
        if(audio.isPlayingThisPlaylist())
            audio.audioService.seekTo(i);
        audio.setTimeCurrent(TimeFormatter.format(i));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
