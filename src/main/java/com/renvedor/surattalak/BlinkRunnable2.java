/*
 * Toggles the visibility of the current-time text on each run, which makes it blink when posted
 * repeatedly. progressRunning is read as the current phase and then flipped for the next run.
 */
package com.renvedor.surattalak;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio61793 activity;

    BlinkRunnable2(Audio61793 audio_61793) {
        this.activity = audio_61793;
    }

    @Override
    public final void run() {
        // Trace: with the flag true the text becomes VISIBLE and the flag becomes false; on the
        // next run the text becomes INVISIBLE and the flag true. A null text view changes nothing.
        boolean nextState = false;
        if (this.activity.currentTimeText != null) {
            if (this.activity.progressRunning) {
                this.activity.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeText.setVisibility(View.INVISIBLE);
            }
            Audio61793 audio_61793 = this.activity;
            boolean wasRunning = this.activity.progressRunning;
            if (!wasRunning) {
                nextState = true;
            }
            audio_61793.progressRunning = nextState;
        }
    }
}
