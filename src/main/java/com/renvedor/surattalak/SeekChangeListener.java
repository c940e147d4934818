/*
 * Turns a user's drag of a seek bar into a seek on the Audio61794's audioService and shows the new
 * time. The early return skips progress set by code and any change while audioService is null.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio61794 activity;

    SeekChangeListener(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || this.activity.audioService == null) {
            return;
        }
        // The seek is made only while the playlist is playing, while the label always shows the
        // dragged position.
        if (this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
        }
        this.activity.setCurrentTimeText(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
