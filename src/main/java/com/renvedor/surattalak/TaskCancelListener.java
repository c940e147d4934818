/*
 * On dialog cancel, cancels Audio61801's infoLoadTask with interruption, refreshes and clears the
 * track-info loading state, and removes dialog 3; with no task it does nothing.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio61801 activity;
	
	TaskCancelListener(Audio61801 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(activity.infoLoadTask != null) {
			activity.infoLoadTask.cancel(true);
			Audio61801.refreshTrackInfo(activity);
			Audio61801.clearTrackInfoLoading(activity);
			activity.removeDialog(3);
		}
	}
}
