/*
 * On dialog cancel, and only while a track-info task is running, cancels that task with true,
 * hides the refresh indicator, clears the gathered track info and removes dialog 3.
 */
package com.renvedor.surattalak;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancelListenerB implements DialogInterface.OnCancelListener {

     final Audio61800 audio;

     CancelTrackInfoOnCancelListenerB(Audio61800 audio) {
         this.audio = audio;
     }

     @Override
     public final void onCancel(DialogInterface dialog) {
         if (audio.runningTask != null) {
             audio.runningTask.cancel(true);
             audio.hideRefreshing();
             Audio61800.clearTrackInfo(audio);
             audio.removeDialog(3);
         }
     }
}
