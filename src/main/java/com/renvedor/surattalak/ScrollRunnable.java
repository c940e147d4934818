/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY when run, keeping x at 0.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio61791 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio61791 activity, ScrollView scrollview) {
        this.activity = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
