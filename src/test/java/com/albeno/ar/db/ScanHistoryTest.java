/*
 * Checks through the Robolectric app's content resolver that DBUtils.updateScanHistory keeps one
 * row per scanned topic, updating its praise flag when the topic is scanned again. It also checks
 * that a delete on DBHelper.CONTENT_URI with no selection empties the history.
 */
package com.albeno.ar.db;

import android.content.ContentResolver;
import android.database.Cursor;

import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.HSScanDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The scan history: a scanned topic is stored once, its praise follows, settings clear it. */
@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    /**
     * Every call builds the same scan, so two calls differ only in the praised flag, and the store
     * must treat them as one topic.
     */
    private static HSScanDetail scan(boolean praised) {
        return new HSScanDetail("md5a", "sim", 1, 160, 120, "zip", 0, "", "", "", "Topic", "t1", 3, praised, "e1", "head", "");
    }

    private static Cursor rows(ContentResolver resolver) {
        return resolver.query(DBHelper.CONTENT_URI, null, null, null, null);
    }

    @Test
    public void aScanIsStoredOnceItsPraiseUpdatedAndTheHistoryCleared() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        DBUtils.updateScanHistory(RuntimeEnvironment.getApplication(), scan(false));
        // This is the second write of the same scan. The row count must stay at 1 while isPraise
        // changes from 0 to 1.
        DBUtils.updateScanHistory(RuntimeEnvironment.getApplication(), scan(true));
        try (Cursor c = rows(resolver)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Topic", c.getString(c.getColumnIndex("topicName")));
            assertEquals(1, c.getInt(c.getColumnIndex("isPraise")));
        }
        resolver.delete(DBHelper.CONTENT_URI, null, null);
        try (Cursor c = rows(resolver)) {
            assertEquals(0, c.getCount());
        }
    }
}
