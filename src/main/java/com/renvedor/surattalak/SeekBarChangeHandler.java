/*
 * Turns user drags of a seek bar into seeks on the Audio61798's audioService and keeps its
 * current-time label in step. Progress set by code, or any change while audioService is null, is
 * ignored.
 */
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
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(!fromUser || audio.audioService == null)
            return;
        // The service seeks only while this playlist is playing, but the label follows the thumb
        // either way.
        if(audio.isPlayingThisPlaylist())
            audio.audioService.seekTo(progress);
        audio.setTimeCurrent(TimeFormatter.format(progress));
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
