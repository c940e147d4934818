package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio61802 activity;
	
	DialogCancelTaskListener(Audio61802 act) {
		super();
		activity = act;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// This does nothing when no track info task exists; otherwise the task is cancelled with
		// interruption and the loading state is cleared.
		if(activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}
	}
}
