/*
 * Handles user drags on the seek bar. With a playback service present, it seeks only when the
 * activity is playing its own playlist, and it always updates the time label.
 */
package com.renvedor.surattalak;

import android.widget.SeekBar;

final class PlaybackSeekListenerB implements SeekBar.OnSeekBarChangeListener {

    final Audio61800 audio;

    PlaybackSeekListenerB(Audio61800 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, such as by ProgressUpdateRunnable3, has fromUser false and is
        // ignored, so it never feeds back into a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            String timeFormatted = TimeFormatter.format(progress);
            audio.setCurrentTime(timeFormatted);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

}
