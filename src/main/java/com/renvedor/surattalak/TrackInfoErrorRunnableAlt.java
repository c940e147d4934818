/*
 * On an Audio61803 screen, closes progress dialog 3 and shows a long toast saying the track info
 * could not be read, with no info dialog.
 */
package com.renvedor.surattalak;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

    final Audio61803 audio;

    TrackInfoErrorRunnableAlt(Audio61803 audio) {
        this.audio = audio;
    }

     @Override
     public final void run() {
         audio.removeDialog(3);
         Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
     }
}
