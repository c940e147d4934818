/*
 * Scrolls the given ScrollView to x 0 and to Audio61792's saved trackInfoScrollY, restoring that
 * vertical offset when run.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Audio61792 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio61792 audio_61792, ScrollView scrollView) {
        this.activity = audio_61792;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
