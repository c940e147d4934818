/*
 * When run, scrolls the given view to x 0 and to the activity's trackInfoScrollY, which is read at
 * run time, not at construction.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	final Audio61801 activity;
	final ScrollView scrollView;
	
	ScrollRunnable2(Audio61801 act, ScrollView scroll) {
		super();
		activity = act;
		scrollView = scroll;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
