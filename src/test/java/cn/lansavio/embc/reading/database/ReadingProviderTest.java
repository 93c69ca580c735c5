/*
 * Exercises ReadingProvider through a ContentResolver, covering inserts, queries, updates and
 * deletes on the task, point and meter tables, a joined record query, and ReadingDbHelper's
 * upgrade of an old schema. setUp registers the provider under its authority before each test so
 * the resolver reaches it. Each insert asserts that the returned URI ends in a positive row id, so
 * a failed insert stops the test at the step that caused it.
 */
package cn.lansavio.embc.reading.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadingProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // A fresh provider instance is registered for each test method.
        Robolectric.setupContentProvider(ReadingProvider.class, ReadingProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insert(android.net.Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // The last path segment must be a positive decimal row id; an id of 0 or a negative value
        // fails the match.
        assertTrue(resolver.insert(uri, values).getLastPathSegment().matches("[1-9][0-9]*"));
    }

    @Test
    public void storesTaskPointAndMeterRowsAndJoinsThemAsRecords() {
        insert(ReadingProvider.TASK_URI, "task_id", "T1", "task_name", "一月抄表", "oper_id", "op1");
        insert(ReadingProvider.POINT_URI, "point_id", "P1", "point_name", "1号楼", "task_id", "T1", "oper_id", "op1");
        insert(ReadingProvider.METER_URI, "record_id", "R1", "meter_code", "00012345", "task_id", "T1",
                "point_id", "P1", "oper_id", "op1", "read_state", "1", "upload_state", "0");
        insert(ReadingProvider.METER_URI, "record_id", "R2", "meter_code", "00012346", "task_id", "T1",
                "point_id", "P1", "oper_id", "op1", "read_state", "0", "upload_state", "0");

        // Filters on two columns at once. Only R1 has read_state 1, so exactly one row comes back.
        Cursor read = resolver.query(ReadingProvider.METER_URI, null, "task_id=? AND read_state=?",
                new String[]{"T1", "1"}, null);
        assertEquals(1, read.getCount());
        read.moveToFirst();
        assertEquals("R1", read.getString(read.getColumnIndex("record_id")));
        read.close();

        // RECORD_URI joins meter rows to their task and point, so the projection, selection and
        // sort use table-qualified names. Sorting by meter_code puts R1 (00012345) before R2
        // (00012346).
        Cursor records = resolver.query(ReadingProvider.RECORD_URI,
                new String[]{"task.task_name", "point.point_name", "meter.meter_code"},
                "meter.oper_id=?", new String[]{"op1"}, "meter.meter_code");
        assertEquals(2, records.getCount());
        records.moveToFirst();
        assertEquals("一月抄表", records.getString(0));
        assertEquals("1号楼", records.getString(1));
        assertEquals("00012345", records.getString(2));
        records.close();
        // With no projection a record is every column of the join.
        Cursor whole = resolver.query(ReadingProvider.RECORD_URI, null, "meter.oper_id=?", new String[]{"op1"}, null);
        assertEquals(2, whole.getCount());
        whole.close();

        // Marks R1 uploaded, then deletes by that state. Exactly one row matches each step, so R2
        // is the only meter row left.
        ContentValues uploaded = new ContentValues();
        uploaded.put("upload_state", 1);
        assertEquals(1, resolver.update(ReadingProvider.METER_URI, uploaded, "record_id=?", new String[]{"R1"}));
        assertEquals(1, resolver.delete(ReadingProvider.METER_URI, "upload_state=1", null));
        Cursor left = resolver.query(ReadingProvider.METER_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void aDatabaseFromBeforeVersion116IsUpgradedToTheWholeMeterHistoryTable() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(ReadingDbHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        // Builds tables holding only key columns and marks the file as version 115, so opening it
        // through the helper runs the upgrade path rather than onCreate.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE task (_id INTEGER PRIMARY KEY, task_id TEXT)");
        old.execSQL("CREATE TABLE point (_id INTEGER PRIMARY KEY, point_id TEXT)");
        old.execSQL("CREATE TABLE meter (_id INTEGER PRIMARY KEY, record_id TEXT)");
        old.setVersion(115);
        old.close();

        // getWritableDatabase performs the upgrade. The version check shows the helper finished at
        // DATABASE_VERSION, and the query shows meter_hi now exists with all four named columns.
        SQLiteDatabase db = new ReadingDbHelper(context).getWritableDatabase();
        assertEquals(ReadingDbHelper.DATABASE_VERSION, db.getVersion());
        Cursor history = db.rawQuery("SELECT record_id, community, gas_prop_type, start_fire_time FROM meter_hi", null);
        assertEquals(4, history.getColumnCount());
        history.close();
        db.close();
    }
}
