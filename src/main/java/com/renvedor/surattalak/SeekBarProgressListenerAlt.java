package com.renvedor.surattalak;

import android.widget.SeekBar;

final class SeekBarProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio61803 audio;

    SeekBarProgressListenerAlt(Audio61803 audio) {
        this.audio = audio;
    }

    /**
     * Only user drags are handled. The service seeks only while this playlist is playing, but the
     * time label always follows the thumb.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            String timeFormatted = TimeFormatter.format(progress);
            audio.setTimeCurrent(timeFormatted);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

}
