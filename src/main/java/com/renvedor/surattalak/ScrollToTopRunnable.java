/*
 * When run, scrolls the ScrollView to the Audio61802's current trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.renvedor.surattalak;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
	final Audio61802 activity;
	final ScrollView scrollView;
	
	ScrollToTopRunnable(Audio61802 act, ScrollView scroll) {
		super();
		activity = act;
		scrollView = scroll;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
