/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, whatever button
 * index is passed.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio61791 activity;

    DialogClickListener(Audio61791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
