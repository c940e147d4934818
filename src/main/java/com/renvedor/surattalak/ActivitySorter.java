package com.renvedor.surattalak;

import java.util.List;

/**
 * Orders the activities of an {@link ActivityChooserHistory} by its historical records.
 */
interface ActivitySorter {

    /**
     * Reorders activities (a list of {@link WeightedResolveInfo}) in place, using
     * historicalRecords (a read-only list of {@link HistoricalRecord}, oldest first).
     */
    void sort(List activities, List historicalRecords);
}
