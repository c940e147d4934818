/*
 * Each hook passes a fixed step word to log, so every line reads as the step followed by the
 * activity's simple class name.
 */
package com.renvedor.surattalak;

import android.app.Activity;
import android.util.Log;

/**
 * The screens report their lifecycle here; each step is written to the log under the tag
 * "ActivityTracker".
 */
final class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    private ActivityTracker() {
    }

    static void onCreate(Activity activity) {
        log("create", activity);
    }

    static void onStart(Activity activity) {
        log("start", activity);
    }

    /**
     * Takes no activity, so its line holds only the step word.
     */
    static void onRestart() {
        Log.d(TAG, "restart");
    }

    static void onResume(Activity activity) {
        log("resume", activity);
    }

    static void onPause(Activity activity) {
        log("pause", activity);
    }

    static void onStop(Activity activity) {
        log("stop", activity);
    }

    static void onDestroy(Activity activity) {
        log("destroy", activity);
    }

    static void onBackPressed(Activity activity) {
        log("back", activity);
    }

    /**
     * For example, onPause on MainActivity logs "pause MainActivity" at debug level.
     */
    private static void log(String step, Activity activity) {
        Log.d(TAG, step + " " + activity.getClass().getSimpleName());
    }
}
