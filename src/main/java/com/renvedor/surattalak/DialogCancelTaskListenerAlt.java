/*
 * When the dialog is cancelled, stops the Audio61803 screen's running infoTask with interruption,
 * clears trackInfoItem and removes dialog 3; with no task it does nothing.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class DialogCancelTaskListenerAlt implements DialogInterface.OnCancelListener {

     final Audio61803 audio;

     DialogCancelTaskListenerAlt(Audio61803 audio) {
         this.audio = audio;
     }

     @Override
     public final void onCancel(DialogInterface dialog) {
         if (audio.infoTask != null) {
             audio.infoTask.cancel(true);
             audio.infoTask = null;
             audio.trackInfoItem = null;
             audio.removeDialog(3);
         }
     }
}
