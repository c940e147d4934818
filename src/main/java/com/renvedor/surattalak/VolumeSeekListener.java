/*
 * Turns a user drag on Audio61792's seek bar into a playback seek and updates the current-time
 * text. Changes set from code are ignored.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio61792 activity;

    VolumeSeekListener(Audio61792 audio_61792) {
        this.activity = audio_61792;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (fromTouch && this.activity.service != null) {
            // The service seeks only when this playlist is playing, but the label still tracks the
            // drag.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.service.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
