/*
 * Seek bar listener for Audio61797 that acts only on user drags, seeking the service if this
 * playlist is playing and always updating the time label.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class SeekBarProgressListener2
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio61797 audio;

    SeekBarProgressListener2(Audio61797 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes made from code return here, so progress updates applied with setProgress never
        // seek the service.
        if(!fromUser || audio.audioService == null)
            return;
        if(audio.isPlayingCurrentPlaylist())
            audio.audioService.seekTo(progress);
        Audio61797.setCurrentTime(audio, Audio61797.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
