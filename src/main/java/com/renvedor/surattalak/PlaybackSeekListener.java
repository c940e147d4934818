/*
 * Handles user drags on the seek bar. With a playback service present, it seeks only when the
 * activity is playing its own playlist, and it always updates the time label.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio61799 audio;

    PlaybackSeekListener(Audio61799 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code has fromUser false and is ignored, so it never triggers a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            Audio61799.setCurrentTime(audio, Audio61799.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

}
