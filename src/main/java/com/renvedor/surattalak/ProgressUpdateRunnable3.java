/*
 * Copies the playback position into the seek bar and time label. It reposts audio.progressRunnable
 * every 1000 ms only while the service is playing, so the loop ends by itself when playback stops.
 */
package com.renvedor.surattalak;

final class ProgressUpdateRunnable3 implements Runnable {

    final Audio61800 audio;

    ProgressUpdateRunnable3(Audio61800 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still written to the bar, while the label shows "0:00".
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    String timeFormatted = TimeFormatter.format(position);
                    audio.setCurrentTime(timeFormatted);
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, updateSeekBar is called and nothing is reposted.
                audio.updateSeekBar();
            }
        }
    }
}
