/*
 * Refreshes the seek bar and time text from the service position. It reposts
 * activity.positionUpdater after 1000 ms only while the service is playing, so the updates stop
 * once playback stops.
 */
package com.renvedor.surattalak;

final class ProgressUpdater implements Runnable {
    final Audio61791 activity;

    ProgressUpdater(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null)
            return;
        // With no seek bar yet, it syncs the player state instead and does not repost.
        if (activity.seekBar == null) {
            Audio61791.syncPlayerState();
            return;
        }
        int i = activity.audioService.getPosition();
        // A position of -1 is still passed to the bar, but the text shows 0:00.
        if (i != -1) {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText(TimeFormatter.format(i));
        } else {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText("0:00");
        }
        if (activity.audioService.isPlaying())
            activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
    }
}
