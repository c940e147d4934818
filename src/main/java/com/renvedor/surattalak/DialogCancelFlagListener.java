/*
 * Clears showingTrackInfo on the Audio61802 screen when the dialog it is attached to is cancelled.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
	final Audio61802 activity;
	
	DialogCancelFlagListener(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
