/*
 * Each run shows the Audio61799's time view when pendingRefresh is set, hides it otherwise, then
 * flips the flag, so repeated runs make it blink.
 */
package com.renvedor.surattalak;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    
    final Audio61799 audio;

    BlinkRunnable3(Audio61799 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Without a view, the flag stays unflipped.
        if (audio.timeCurrentView != null) {
            if (audio.pendingRefresh) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.pendingRefresh = !audio.pendingRefresh;
        }
    }

}
