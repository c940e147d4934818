/*
 * Listener on the Audio61793 position seek bar. A user drag becomes a seek in the playback
 * service, and the current-time text follows the thumb.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio61793 activity;

    VolumeSeekBarListener(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the periodic updater, has fromUser false and is
        // ignored, so updates never loop back into seeks.
        if (!fromUser || this.activity.audioService == null) {
            return;
        }
        // The seek applies only when this activity's playlist is the one playing, but the time
        // text updates either way.
        if (this.activity.isPlayingThisPlaylist()) {
            this.activity.audioService.seekTo(progress);
        }
        this.activity.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
