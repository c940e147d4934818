package com.renvedor.surattalak;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file of an {@link ActivityChooserHistory} (the format
 * {@link PersistHistoryTask} writes) and puts its records before any made since the model was
 * created, as they are older. The records are pruned to the size limit, and the activities are
 * re-sorted on the model's handler thread, where observers are notified. A missing file is an
 * empty history; an unreadable one is logged and ignored.
 */
final class ReadHistoryTask implements Runnable {

    private final ActivityChooserHistory mHistory;

    ReadHistoryTask(ActivityChooserHistory history) {
        mHistory = history;
    }

    @Override
    public void run() {
        FileInputStream in;
        try {
            in = mHistory.mContext.openFileInput(mHistory.mHistoryFileName);
        } catch (FileNotFoundException e) {
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG
                        || !PersistHistoryTask.TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                    continue;
                }
                ComponentName activity = ComponentName.unflattenFromString(
                        parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_ACTIVITY));
                long time = Long.parseLong(
                        parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_TIME));
                float weight = Float.parseFloat(
                        parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_WEIGHT));
                if (activity != null) {
                    records.add(new HistoricalRecord(activity, time, weight));
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // RuntimeException covers a missing or malformed time or weight.
            Log.e(ActivityChooserHistory.LOG_TAG,
                    "Error reading history file " + mHistory.mHistoryFileName, e);
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        synchronized (mHistory.mInstanceLock) {
            mHistory.mHistoricalRecords.addAll(0, records);
            mHistory.pruneHistoricalRecords();
        }
        mHistory.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHistory.sortActivitiesIfNeeded();
            }
        });
    }
}
