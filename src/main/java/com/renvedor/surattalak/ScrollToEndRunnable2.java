/*
 * When run, puts the given ScrollView back at the Audio61795's trackInfoScrollY, read at that
 * moment, with the horizontal offset fixed at 0.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
    final Audio61795 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio61795 activity, ScrollView scrollview) {
        this.activity = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
