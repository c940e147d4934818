/*
 * Scrolls the given ScrollView to the Audio61794's saved trackInfoScrollY when run, with x always
 * 0; the offset is read at run time, not at construction.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Audio61794 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio61794 audio_61794, ScrollView scrollView) {
        this.activity = audio_61794;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
