/*
 * Refreshes the Audio61795's seek bar and current-time text from the service's position. While the
 * service plays it reposts activity.seekUpdater on the seek bar after 1000 ms, so the refresh
 * repeats until playback stops.
 */
package com.renvedor.surattalak;

final class SeekUpdater implements Runnable {
    final Audio61795 activity;

    SeekUpdater(Audio61795 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null)
            return;
        // Without a seek bar nothing is shown and no repeat is posted.
        if (activity.seekBar == null)
            return;
        int i = activity.audioService.getPosition();
        // A position of -1 still reaches setProgress as is, while the text shows 0:00 instead of
        // formatting -1.
        if (i != -1) {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText(TimeFormatter.format(i));
        } else {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText("0:00");
        }
        if (activity.audioService.isPlaying())
            activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
    }
}
