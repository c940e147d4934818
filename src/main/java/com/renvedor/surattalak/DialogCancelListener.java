/*
 * Marks Audio61801's track info as no longer showing when the dialog this listens to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio61801 activity;
	
	DialogCancelListener(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
