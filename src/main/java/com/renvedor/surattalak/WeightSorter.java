package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default {@link ActivitySorter}: an activity's weight is the sum of the weights of its
 * historical records, and the heaviest comes first. With weight 1 per ordinary choice this is the
 * number of times it was chosen. Activities of equal weight keep the package manager's order.
 */
final class WeightSorter implements ActivitySorter {

    /**
     * The model passes itself, which is not needed to sort.
     */
    WeightSorter(ActivityChooserHistory history) {
    }

    @Override
    public void sort(List activities, List historicalRecords) {
        Map activitiesByName = new HashMap();
        for (int i = 0, count = activities.size(); i < count; i++) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
            activity.weight = 0;
            ActivityInfo info = activity.resolveInfo.activityInfo;
            activitiesByName.put(new ComponentName(info.packageName, info.name), activity);
        }
        // Records of activities that can no longer take the intent are skipped.
        for (int i = 0, count = historicalRecords.size(); i < count; i++) {
            HistoricalRecord record = (HistoricalRecord) historicalRecords.get(i);
            WeightedResolveInfo activity = (WeightedResolveInfo) activitiesByName.get(record.activity);
            if (activity != null) {
                activity.weight += record.weight;
            }
        }
        // WeightedResolveInfo sorts by descending weight; Collections.sort is stable.
        Collections.sort(activities);
    }
}
