package com.renvedor.surattalak;

import android.content.ComponentName;

/**
 * One choice in the history of an {@link ActivityChooserHistory}: the activity chosen, when, and
 * how much the choice weighs in the ranking.
 */
final class HistoricalRecord {

    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
