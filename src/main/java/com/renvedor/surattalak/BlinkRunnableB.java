/*
 * Each run flips Audio61802's current-time view: shown when trackInfoRequested is true, hidden
 * otherwise, then the flag inverts; nothing changes while the view is null.
 */
package com.renvedor.surattalak;

import android.view.View;

final class BlinkRunnableB implements Runnable {
	final Audio61802 activity;
	
	BlinkRunnableB(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void run() {
		if(activity.currentTimeView != null) {
			if(activity.trackInfoRequested) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.trackInfoRequested = !activity.trackInfoRequested;
		}
	}
}
