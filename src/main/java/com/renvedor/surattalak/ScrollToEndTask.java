/*
 * Restores a ScrollView to Audio61793's saved trackInfoScrollY, at x 0, when run.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    final Audio61793 activity;
    final ScrollView scrollView;

    ScrollToEndTask(Audio61793 audio_61793, ScrollView scrollView) {
        this.activity = audio_61793;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
