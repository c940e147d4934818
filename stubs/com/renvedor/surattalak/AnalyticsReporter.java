package com.renvedor.surattalak;

import android.app.Activity;

/**
 * Stand-in for the analytics service, which is not rebuilt: the screens report their start here,
 * and nothing is recorded or sent.
 */
final class AnalyticsReporter {
    private AnalyticsReporter() {
    }

    static void start(Activity activity) {
    }
}
