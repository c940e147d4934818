/*
 * Sets an Audio61799 screen's seek bar and time label from its audio service's position through
 * the screen's static helpers, and posts audio.progressRunnable a second ahead while playing.
 */
package com.renvedor.surattalak;

final class ProgressUpdateRunnable5 implements Runnable {

    final Audio61799 audio;

    ProgressUpdateRunnable5(Audio61799 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still set on the bar, but the label reads 0:00 instead of
                // being formatted.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio61799.setCurrentTime(audio, Audio61799.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio61799.setCurrentTime(audio, "0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // With a service but no seek bar, the run calls updateSeekBar instead of doing
                // nothing.
                audio.updateSeekBar();
            }
        }
    }
}
