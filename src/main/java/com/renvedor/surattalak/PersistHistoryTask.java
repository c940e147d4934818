package com.renvedor.surattalak;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the historical records of an {@link ActivityChooserHistory} to its history file in the
 * app's private files, replacing the file:
 * <pre>
 * &lt;historical-records&gt;
 *     &lt;historical-record activity="package/class" time="millis" weight="1.0" /&gt;
 * &lt;/historical-records&gt;
 * </pre>
 * Records are written oldest first, the order {@link ReadHistoryTask} reads them back in. The
 * task copies the records when it runs, so it writes the list as it is then.
 */
final class PersistHistoryTask implements Runnable {

    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    private final ActivityChooserHistory mHistory;

    PersistHistoryTask(ActivityChooserHistory history) {
        mHistory = history;
    }

    @Override
    public void run() {
        List records;
        synchronized (mHistory.mInstanceLock) {
            records = new ArrayList(mHistory.mHistoricalRecords);
        }
        FileOutputStream out = null;
        try {
            out = mHistory.mContext.openFileOutput(mHistory.mHistoryFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_HISTORICAL_RECORDS);
            for (int i = 0, count = records.size(); i < count; i++) {
                HistoricalRecord record = (HistoricalRecord) records.get(i);
                serializer.startTag(null, TAG_HISTORICAL_RECORD);
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserHistory.LOG_TAG,
                    "Error writing history file " + mHistory.mHistoryFileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
