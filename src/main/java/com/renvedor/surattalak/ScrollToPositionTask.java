/*
 * Runnable that scrolls the given ScrollView to x 0 and the Audio61796 trackInfoScrollY offset,
 * read at the moment it runs.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToPositionTask
        implements Runnable
{
    final Audio61796 audio;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio61796 activity, ScrollView scrollview)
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
