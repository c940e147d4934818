/*
 * Scrolls the given ScrollView to the Audio61803's trackInfoScrollY as it stands when run, keeping
 * the horizontal offset at 0.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToTopRunnableAlt implements Runnable {

    final ScrollView scrollView;
    final Audio61803 audio;

    ScrollToTopRunnableAlt(Audio61803 audio,
        ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
