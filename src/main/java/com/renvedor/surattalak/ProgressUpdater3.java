package com.renvedor.surattalak;

/**
 * Moves the seek bar to the service position and updates the time label. Without a seek bar, it
 * does nothing and posts no repeat.
 */
final class ProgressUpdater3 implements Runnable {
    final Audio61794 activity;

    ProgressUpdater3(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label reads 0:00 instead of
                // a formatted -1.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reposts progressRunnable 1000 ms ahead only while playing. Once playback
                    // stops, the chain ends until progressRunnable is posted again.
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            }
        }
    }
}
