/*
 * Keeps one shared model per history file name that lists the activities able to handle an Intent,
 * ranked by a sorter using a list of chosen-component records. getInstance finds or creates the
 * model in a static registry and queues a background history read. setIntent asks the package
 * manager for the activities and sorts them. chooseActivity and setDefaultActivity add a record,
 * which trims the history, queues a background persist and re-sorts. Both lists are guarded by
 * mInstanceLock, and observers are notified after each re-sort or when the intent is cleared.
 */
package com.renvedor.surattalak;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Data model for choosing a component capable of handling a given
 * {@link Intent}. The activities are sorted using a history of chosen
 * components that is read from and persisted to an XML file whenever an
 * activity is chosen. Records beyond the maximum history size are discarded.
 * <p>
 * To use this class, invoke {@link #setIntent(Intent)},
 * {@link #setOnChooseActivityListener(OnChooseActivityListener)}, and then
 * {@link #chooseActivity(int)}.
 * </p>
 */
class ActivityChooserHistory extends DataSetObservable implements ResolveInfoRanker {

    static final String LOG_TAG = ActivityChooserHistory.class.getSimpleName();
    /**
     * Maps the raw file name given to getInstance to its single instance, so "history" and
     * "history.xml" give two separate models; guarded by sRegistryLock.
     */
    private static final Map sDataModelRegistry = new HashMap();
    private static final Object sRegistryLock = new Object();
    final Object mInstanceLock = new Object();
    final String mHistoryFileName;
    final Context mContext;
    /**
     * One background thread shared by every instance, so read and persist tasks run one at a time
     * in submission order.
     */
    private static final Executor sPersistExecutor = Executors.newSingleThreadExecutor();
    private final List mActivities = new ArrayList();
    final List mHistoricalRecords = new ArrayList();
    private OnChooseActivityListener mListener;
    private ActivitySorter mActivitySorter = new WeightSorter(this);
    private int mHistoryMaxSize = 50;
    /**
     * getInstance schedules a read only while this and mHistoryChanged are both true; a queued
     * persist sets it true again.
     */
    private boolean mReadShouldRead = true;
    private boolean mHasReadHistory = false;
    /**
     * Starts true so that the first getInstance call schedules a read.
     */
    boolean mHistoryChanged = true;
    final Handler mHandler = new Handler();
    private Intent mIntent;
    private ActivityChooserHistory(Context context, String historyFileName) {
        mContext = context.getApplicationContext();
        // Adds the missing suffix, e.g. "history" becomes "history.xml"; a null or empty name is
        // kept, and then no read or persist task is ever queued.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            mHistoryFileName = historyFileName + ".xml";
        } else {
            mHistoryFileName = historyFileName;
        }
    }

    public static ActivityChooserHistory getInstance(Context context, String historyFileName) {
        synchronized (sRegistryLock) {
            ActivityChooserHistory dataModel = (ActivityChooserHistory) sDataModelRegistry
                    .get(historyFileName);
            if (dataModel == null) {
                dataModel = new ActivityChooserHistory(context, historyFileName);
                sDataModelRegistry.put(historyFileName, dataModel);
            }
            synchronized (dataModel.mInstanceLock) {
            // A fresh instance passes this check, so the first lookup queues ReadHistoryTask and
            // sets mHasReadHistory even when no file name is set.
            if (dataModel.mReadShouldRead && dataModel.mHistoryChanged) {
                    dataModel.mReadShouldRead = false;
                    dataModel.mHasReadHistory = true;
                    if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                        sPersistExecutor.execute(new ReadHistoryTask(dataModel));
                    }
                }
            }
           return dataModel;
        }
    }
    
    /**
     * Append, prune, queue a persist and re-sort all run under mInstanceLock; the inner
     * synchronized block re-enters the same monitor, which Java allows.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        synchronized (mInstanceLock) {
            final boolean added = mHistoricalRecords.add(historicalRecord);
            if (added) {
                mHistoryChanged = true;
                pruneHistoricalRecords();
                synchronized (mInstanceLock) {
                        // Throws IllegalStateException unless getInstance has taken its read
                        // branch for this instance.
                        if (!mHasReadHistory) {
                            throw new IllegalStateException("No preceding call to #readHistoricalData");
                        }
                        if (mHistoryChanged) {
                            mHistoryChanged = false;
                            mReadShouldRead = true;
                            if (!TextUtils.isEmpty(mHistoryFileName)) {
                                sPersistExecutor.execute(new PersistHistoryTask(this));
                            }
                        }
                }
                sortActivitiesIfNeeded();
            }
            return added;
        }
    }

    /**
     * Gives the sorter the mutable activity list and a read-only view of the history; with no
     * sorter or no activities, observers are not notified.
     */
    final void sortActivitiesIfNeeded() {
        synchronized (mInstanceLock) {
            if (mActivitySorter != null && !mActivities.isEmpty()) {
                final ActivitySorter sorter = mActivitySorter;
                sorter.sort(mActivities, Collections.unmodifiableList(mHistoricalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Records are appended at the end, so removing index 0 drops the earliest ones; e.g. 53
     * records with a maximum of 50 give a pruneCount of 3.
     */
    final void pruneHistoricalRecords() {
        List historicalRecords = mHistoricalRecords;
        final int pruneCount = historicalRecords.size() - mHistoryMaxSize;
        if (pruneCount <= 0) {
            return;
        }
        mHistoryChanged = true;
        for (int i = 0; i < pruneCount; i++) {
            mHistoricalRecords.remove(0);
        }
    }
    
    public final int getActivityCount() {
        int count;
        synchronized (mInstanceLock) {
            count = mActivities.size();
        }

        return count;
    }

   
   
    /**
     * Matches by reference, so an equal but distinct ResolveInfo gives -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List activities = mActivities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
    
    public final ResolveInfo getActivity(int index) {
        synchronized (mInstanceLock) {
            return ((WeightedResolveInfo) mActivities.get(index)).resolveInfo;
        }
    }
    
    /**
     * Passing the same Intent object again does nothing. A new intent rebuilds the list with one
     * weighted entry per resolved activity, then sorts. Null only empties the list and notifies
     * observers.
     */
    public final void setIntent(Intent intent) {
        synchronized (mInstanceLock) {
            if (mIntent == intent) {
                return;
            }
            mIntent = intent;
            mActivities.clear();
            if (mIntent != null) {
                List resolveInfos = mContext.getPackageManager()
                    .queryIntentActivities(mIntent,  0);
                for (int i = 0, count = resolveInfos.size(); i < count; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                sortActivitiesIfNeeded();
            } else {
                notifyChanged();
            }
        }
    }
    
    public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
        mListener = listener;
    }
    
    /**
     * Returns an explicit copy of the current intent aimed at the chosen component. If the
     * listener's onChooseActivity returns true, null is returned and no record is added; otherwise
     * a record of weight 1 is stored.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) mActivities.get(index);
        ComponentName chosenName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName,
                weightedResolveInfo.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(chosenName);
        if (mListener != null) {
            Intent choiceIntentCopy = new Intent(choiceIntent);
            if (mListener.onChooseActivity()) {
                return null;
            }
        }
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName,
                System.currentTimeMillis(), 1f);
        addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }
   
    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            if (!mActivities.isEmpty()) {
                return ((WeightedResolveInfo) mActivities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * The record weight is the first entry's weight minus the chosen entry's weight, plus 5; e.g.
     * weights 3 and 1 give 3 - 1 + 5 = 7.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo  newDefaultActivity = 
            (WeightedResolveInfo) mActivities.get(index);
        WeightedResolveInfo oldDefaultActivity = 
            (WeightedResolveInfo) mActivities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5;
        } else {
            weight = 1;
        }
        ComponentName defaultName = new ComponentName(
                newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
        HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
}
