/*
 * On an Audio61802 screen, closes progress dialog 3 and shows a long toast saying the track info
 * could not be read.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable {
	final Audio61802 activity;
	
	TrackInfoErrorRunnableB(Audio61802 act) {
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
