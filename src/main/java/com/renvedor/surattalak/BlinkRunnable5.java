/*
 * Each run toggles Audio61801's current-time view between visible and invisible, using
 * trackInfoLoading as the phase; a null view leaves the flag unchanged.
 */
package com.renvedor.surattalak;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	final Audio61801 activity;
	
	BlinkRunnable5(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void run() {
		if(activity.timeCurrentView != null) {
			if(activity.trackInfoLoading) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.trackInfoLoading = !activity.trackInfoLoading;
		}
	}
}
