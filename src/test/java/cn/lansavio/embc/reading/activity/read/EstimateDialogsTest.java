package cn.lansavio.embc.reading.activity.read;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstimateDialogsTest {
    private ContentResolver resolver;

    private void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.insert(uri, values);
    }

    private String meter(String recordId) {
        Cursor c = resolver.query(ReadingProvider.METER_URI, new String[]{"read_state", "unread_type", "guess_reading", "current_rec_time > 0"},
                "record_id=?", new String[]{recordId}, null);
        c.moveToFirst();
        String row = c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3);
        c.close();
        return row;
    }

    private int readMeters(String pointId) {
        Cursor c = resolver.query(ReadingProvider.POINT_URI, new String[]{"read_meters"}, "point_id=?", new String[]{pointId}, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Lets the loaders' background queries finish and their results reach the main thread. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Before
    public void setUp() {
        APP app = (APP) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"30\",\"remindJm\":\"50\"}");
        app.login(new User("抄表员", "w1", "p", "营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        insert(ReadingProvider.TASK_URI, "task_id", "T1", "task_name", "一月", "oper_id", "OP1", "read_meters", "0", "upload_meters", "0");
        insert(ReadingProvider.POINT_URI, "point_id", "P1", "point_name", "1号楼", "task_id", "T1", "oper_id", "OP1",
                "total_meters", "2", "read_meters", "1", "upload_meters", "0", "point_lat_lon", "28.4,117.9");
        insert(ReadingProvider.METER_URI, "record_id", "R1", "meter_code", "001", "room_id", "101", "user_name", "张三", "point_id", "P1",
                "task_id", "T1", "oper_id", "OP1", "read_state", "0", "upload_state", "0", "last_reading", "100", "read_type", "01", "out_time_meters", "0");
        insert(ReadingProvider.METER_URI, "record_id", "R2", "meter_code", "002", "room_id", "102", "user_name", "李四", "point_id", "P1",
                "task_id", "T1", "oper_id", "OP1", "read_state", "2", "upload_state", "0", "last_reading", "50", "current_reading", "60", "read_type", "01", "out_time_meters", "0");
        insert(ReadingProvider.METER_URI, "record_id", "X1", "point_id", "P9", "task_id", "T9", "oper_id", "OP1", "read_state", "0", "upload_state", "0");
    }

    @Test
    public void estimateButtonMarksTheMeterNotReadWithReasonAndGuess() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadMeterPagerActivity.class)
                .putExtra("selection", "task_id=? AND oper_id=?")
                .putExtra("selectionArgs", new String[]{"T1", "OP1"})
                .putExtra("position", 0);
        ReadMeterPagerActivity activity = Robolectric.buildActivity(ReadMeterPagerActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.meter_info_dialog_estimate_button).performClick();
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) dialog.findViewById(R.id.estimate_read_meter_dialog_reason);
        reasons.setSelection(1); // "无法入户", code 5 in the default list, which takes a guess
        settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.estimate_read_meter_dialog_guess_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.estimate_read_meter_dialog_guess_reading)).setText("120.50");
        dialog.findViewById(R.id.estimate_read_meter_dialog_ok).performClick();

        assertEquals("3/5/120.5/1", meter("R1"));
        assertEquals(2, readMeters("P1"));
    }

    @Test
    public void taskEstimateMarksOnlyTheTasksUnreadMeters() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointListActivity.class)
                .putExtra("Constants.Extra.TASK_ID", "T1").putExtra("Constants.Extra.TASK_NAME", "一月");
        PointListActivity activity = Robolectric.buildActivity(PointListActivity.class, intent).setup().get();
        settle();
        shadowOf(activity).clickMenuItem(R.id.point_list_menu_estimate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.estimate_task_dialog_ok).performClick();

        assertEquals("3/4/null/1", meter("R1"));
        assertEquals("2/null/null/null", meter("R2"));
        assertEquals("0/null/null/null", meter("X1"));
        assertEquals(2, readMeters("P1"));
    }
}
