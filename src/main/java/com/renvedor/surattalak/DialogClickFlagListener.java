/*
 * Click listener for the dialog buttons on an Audio61802 screen; it marks the track info dialog as
 * closed by resetting the activity's flag.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
	final Audio61802 activity;
	
	DialogClickFlagListener(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears showingTrackInfo; which is ignored.
		activity.showingTrackInfo = false;
	}
}
