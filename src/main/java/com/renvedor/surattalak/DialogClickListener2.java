/*
 * Clears Audio61801's showingTrackInfo on a click of any dialog button, since the which argument
 * is ignored.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio61801 activity;
	
	DialogClickListener2(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
