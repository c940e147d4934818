/*
 * Restores the vertical scroll of the given ScrollView from the Audio61798's trackInfoScrollY when
 * run; x stays 0 and the offset is read at run time.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
        implements Runnable
{
    final Audio61798 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio61798 activity, ScrollView scrollview)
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
