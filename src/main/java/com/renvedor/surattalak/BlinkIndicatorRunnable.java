/*
 * Each run shows the Audio61803's time view when loadPending is set, hides it otherwise, then
 * flips the flag, so repeated runs make it blink.
 */
package com.renvedor.surattalak;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    
    final Audio61803 audio;

    BlinkIndicatorRunnable(Audio61803 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Without a view, the flag stays unflipped.
        if (audio.timeCurrentView != null) {
            if (audio.loadPending) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.loadPending = !audio.loadPending;
        }
    }
}
