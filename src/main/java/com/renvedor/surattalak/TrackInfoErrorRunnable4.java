/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; it touches
 * the UI, so it must run on the UI thread.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
	final Audio61801 activity;
	
	TrackInfoErrorRunnable4(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			 .show();
	}
}
