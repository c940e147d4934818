package com.renvedor.surattalak;

import android.view.View;

/**
 * Each run shows the time label if pendingRefresh is true and hides it otherwise, then inverts
 * pendingRefresh. Repeated runs make the label blink.
 */
final class ProgressTimerCallback implements Runnable {
    final Audio61794 activity;

    ProgressTimerCallback(Audio61794 audio_61794) {
        this.activity = audio_61794;
    }

    @Override
    public final void run() {
        // While the label is null, pendingRefresh is not toggled either.
        if (this.activity.currentTimeView != null) {
            if (this.activity.pendingRefresh) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.pendingRefresh = !this.activity.pendingRefresh;
        }
    }
}
