/*
 * Runnable that scrolls the given ScrollView to x 0 and the Audio61797 trackInfoScrollY offset,
 * read at the moment it runs.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToPositionTask2
        implements Runnable
{
    final Audio61797 audio;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio61797 activity, ScrollView scrollview)
    {
        audio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
