package com.renvedor.surattalak;

import android.os.Handler;

/**
 * Runs a screen's runnable every half second between start and stop, on the thread that created
 * it; the screens use it to blink the elapsed time while paused.
 */
final class ProgressSpinner implements Runnable {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler();
    private final Runnable action;
    private boolean running;

    ProgressSpinner(Runnable action) {
        this.action = action;
    }

    /**
     * Starts the runs; a second call while running changes nothing.
     */
    void startBlinking() {
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }

    void stopBlinking() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            action.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }
}
