/*
 * Checks that APP recounts the read and uploaded meter totals stored on point and task rows after
 * meter rows change. A user is logged in first, then task, point and meter rows are inserted
 * through the content resolver. The test sets state columns on single meters with setMeter, calls
 * APP's recount methods and reads the totals back with counts. The recount has to come after the
 * meter updates, because the totals are stored columns and the asserted values only hold once they
 * are rewritten.
 */
package cn.lansavio.embc.reading.application;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class APPTest {
    private ContentResolver resolver;

    /**
     * Builds ContentValues from alternating column and value arguments, storing every value as a
     * string; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.insert(uri, values);
    }

    /**
     * Returns the first matching row's read_meters and upload_meters as "read/uploaded", for
     * example "2/0"; the selection must match a row, since the cursor is read without checking
     * moveToFirst.
     */
    private String counts(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, new String[]{"read_meters", "upload_meters"}, selection, args, null);
        cursor.moveToFirst();
        String counts = cursor.getInt(0) + "/" + cursor.getInt(1);
        cursor.close();
        return counts;
    }

    /**
     * Sets one state column to 1 on the meter with the given record_id; the recounts below then
     * count that meter.
     */
    private void setMeter(String recordId, String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        resolver.update(ReadingProvider.METER_URI, values, "record_id=?", new String[]{recordId});
    }

    @Test
    public void recountsPointAndTaskAfterMeterRowsChange() {
        APP app = (APP) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The expected totals leave out X1, whose oper_id is OP0024, while every other meter row
        // carries this user's OP0011.
        app.login(new User("上饶抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP0011", "t", true, "127.0.0.1"));
        insert(ReadingProvider.TASK_URI, "task_id", "T1", "oper_id", "OP0011", "read_meters", "0", "upload_meters", "0");
        for (String point : new String[]{"P1", "P2"}) {
            insert(ReadingProvider.POINT_URI, "point_id", point, "task_id", "T1", "oper_id", "OP0011");
        }
        insert(ReadingProvider.METER_URI, "record_id", "R1", "point_id", "P1", "task_id", "T1", "oper_id", "OP0011", "read_state", "0", "upload_state", "0");
        insert(ReadingProvider.METER_URI, "record_id", "R2", "point_id", "P1", "task_id", "T1", "oper_id", "OP0011", "read_state", "0", "upload_state", "0");
        insert(ReadingProvider.METER_URI, "record_id", "R3", "point_id", "P2", "task_id", "T1", "oper_id", "OP0011", "read_state", "2", "upload_state", "0");
        insert(ReadingProvider.METER_URI, "record_id", "X1", "point_id", "P1", "task_id", "T1", "oper_id", "OP0024", "read_state", "1", "upload_state", "1");

        setMeter("R1", "read_state");
        // After the recount, P1 holds R1 read and R2 unread, giving 1/0. The task counts R1 and
        // also R3, whose read_state is 2, giving 2/0.
        app.updatePointAndTask("T1", "P1");
        assertEquals("1/0", counts(ReadingProvider.POINT_URI, "point_id=?", "P1"));
        assertEquals("2/0", counts(ReadingProvider.TASK_URI, "task_id=?", "T1"));

        setMeter("R1", "upload_state");
        setMeter("R3", "upload_state");
        // updateTask has to recount every point of T1, including P2, which no earlier call
        // recounted; R3 is read and uploaded, so P2 becomes 1/1.
        app.updateTask("T1");
        assertEquals("1/1", counts(ReadingProvider.POINT_URI, "point_id=?", "P1"));
        assertEquals("1/1", counts(ReadingProvider.POINT_URI, "point_id=?", "P2"));
        assertEquals("2/2", counts(ReadingProvider.TASK_URI, "task_id=?", "T1"));
    }
}
