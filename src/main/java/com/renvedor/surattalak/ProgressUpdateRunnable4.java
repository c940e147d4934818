/*
 * Sets an Audio61803 screen's seek bar and elapsed-time label from its audio service's position,
 * and posts audio.progressUpdater 1000 ms ahead while the service plays.
 */
package com.renvedor.surattalak;

final class ProgressUpdateRunnable4 implements Runnable {

    final Audio61803 audio;

    ProgressUpdateRunnable4(Audio61803 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, nothing is shown and nothing is posted.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // rather than a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    String timeFormatted = TimeFormatter.format(position);
                    audio.setTimeCurrent(timeFormatted);
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                // When playback stops, no repeat is posted.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }
}
