/*
 * Periodic seek-bar updater. It reads the service position and moves the seek bar and current-time
 * text. It reposts seekBarUpdater after 1000 ms only while the service is playing, so updates stop
 * by themselves once playback stops or pauses.
 */
package com.renvedor.surattalak;

final class ProgressUpdateRunnable implements Runnable {
    final Audio61793 activity;

    ProgressUpdateRunnable(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the bar is still given -1 as its
                // progress.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reposts the activity's seekBarUpdater, not necessarily this instance.
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000);
                }
            } else {
                // With no seek bar, it refreshes playback state and does not repost.
                Audio61793.refreshPlaybackState();
            }
        }
    }
}
