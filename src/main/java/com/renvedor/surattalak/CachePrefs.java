package com.renvedor.surattalak;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's cache settings, read from the default shared preferences.
 */
final class CachePrefs {
    private CachePrefs() {
    }

    /**
     * Whether downloaded tracks keep their cached flag while in use; on by default.
     */
    static boolean isKeepCached(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_cached", true);
    }

    /**
     * Whether queued tracks are downloaded without being asked; off by default.
     */
    static boolean isAutoCacheEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_cache", false);
    }
}
