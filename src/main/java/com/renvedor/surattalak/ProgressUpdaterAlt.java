/*
 * Refreshes the seek bar and time text from the service position. It reposts activity.seekRunnable
 * after 1000 ms only while the service is playing, so the updates stop once playback stops.
 */
package com.renvedor.surattalak;

final class ProgressUpdaterAlt implements Runnable {
    final Audio61792 activity;

    ProgressUpdaterAlt(Audio61792 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.service == null)
            return;
        // With no seek bar yet, it calls handlesSeekWithoutBar instead and does not repost.
        if (activity.seekBar == null) {
            Audio61792.handlesSeekWithoutBar();
            return;
        }
        int i = activity.service.getPosition();
        // A position of -1 is still passed to the bar, but the text shows 0:00.
        if (i != -1) {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText(TimeFormatter.format(i));
        } else {
            activity.seekBar.setProgress(i);
            activity.setCurrentTimeText("0:00");
        }
        if (activity.service.isPlaying())
            activity.seekBar.postDelayed(activity.seekRunnable, 1000L);
    }
}
