/*
 * Tests estimated readings made in two ways: with the estimate dialog on a meter's detail page,
 * and with the task-wide estimate from the point list menu. The first test logs in through
 * `Session`, downloads a task, walks from the task home to the detail pager, estimates one meter
 * and then the rest of the task, uploads, and checks what the server recorded. The second test
 * starts `PointListActivity` directly on the rows that `setUp` inserts, which exist in both tests.
 * `meter` and `readMeters` read the provider rows back. `settle` must run after any step that
 * starts a loader or a background query, before its result is asserted.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstimateDialogsTest {
    /**
     * Taken from the application in `setUp`; every insert and query in these tests goes through it
     * to `ReadingProvider`.
     */
    private ContentResolver resolver;

    /**
     * Takes alternating column names and values and stores each value as a string; an odd number
     * of arguments throws on the missing value.
     */
    private void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.insert(uri, values);
    }

    /**
     * Joins read_state, unread_type, guess_reading and the SQL expression `current_rec_time > 0`
     * with slashes. A NULL column prints as "null", and the expression is 1, 0 or NULL; for R2,
     * whose time is never set, it is NULL. The record must exist, because `moveToFirst` is not
     * checked.
     */
    private String meter(String recordId) {
        Cursor c = resolver.query(ReadingProvider.METER_URI, new String[]{"read_state", "unread_type", "guess_reading", "current_rec_time > 0"},
                "record_id=?", new String[]{recordId}, null);
        c.moveToFirst();
        String row = c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3);
        c.close();
        return row;
    }

    /**
     * Returns the point's `read_meters` counter, which the estimates are expected to raise.
     */
    private int readMeters(String pointId) {
        Cursor c = resolver.query(ReadingProvider.POINT_URI, new String[]{"read_meters"}, "point_id=?", new String[]{pointId}, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Lets the loaders' background queries finish and their results reach the main thread. */
    private void settle() throws InterruptedException {
        // Each round sleeps 50 ms of real time so that worker threads can run, then advances the
        // main looper by 50 ms so that their posted results are delivered; 20 rounds give about
        // one second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Before
    public void setUp() {
        APP app = (APP) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Stores remindFJ 30 and remindJm 50 as the configuration, then logs in as operator OP1,
        // whose rows follow.
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"30\",\"remindJm\":\"50\"}");
        app.login(new User("抄表员", "w1", "p", "营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        // Task T1 has point P1 with 2 meters, of which 1 is read: R1 is unread (read_state 0) and
        // R2 is read (read_state 2). X1 belongs to another task and point (T9/P9) under the same
        // operator, so a task estimate that reached beyond its task would change it.
        insert(ReadingProvider.TASK_URI, "task_id", "T1", "task_name", "一月", "oper_id", "OP1", "read_meters", "0", "upload_meters", "0");
        insert(ReadingProvider.POINT_URI, "point_id", "P1", "point_name", "1号楼", "task_id", "T1", "oper_id", "OP1",
                "total_meters", "2", "read_meters", "1", "upload_meters", "0", "point_lat_lon", "28.4,117.9");
        insert(ReadingProvider.METER_URI, "record_id", "R1", "meter_code", "001", "room_id", "101", "user_name", "张三", "point_id", "P1",
                "task_id", "T1", "oper_id", "OP1", "read_state", "0", "upload_state", "0", "last_reading", "100", "read_type", "01", "out_time_meters", "0");
        insert(ReadingProvider.METER_URI, "record_id", "R2", "meter_code", "002", "room_id", "102", "user_name", "李四", "point_id", "P1",
                "task_id", "T1", "oper_id", "OP1", "read_state", "2", "upload_state", "0", "last_reading", "50", "current_reading", "60", "read_type", "01", "out_time_meters", "0");
        insert(ReadingProvider.METER_URI, "record_id", "X1", "point_id", "P9", "task_id", "T9", "oper_id", "OP1", "read_state", "0", "upload_state", "0");
    }

    /** Follows the activity that the given one started and lets it load. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Builds the activity from the intent that `from` last started; `setup()` runs it to the
        // resumed state, and `settle` waits for its lists to load.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    @Test
    public void estimatesOfTheDetailPageAndThePointListAreUploadedWithTheGuess() throws Exception {
        // The server that `Session` runs must be stopped even when an assertion fails, which the
        // `finally` block ensures.
        Session session = new Session();
        try {
            MainActivity main = session.login("演示燃气一公司", "sr001", "sr123456");
            Session.download(main, "T2405A");
            // Lets the downloaded task reach the database and the task home list before its row is
            // clicked.
            settle();
            ListView tasks = main.findViewById(R.id.content_main_gridview);
            // Opens the first task, then the second point row (index 1), then the first meter,
            // reaching the detail pager.
            tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.main_task_item_read).performClick();
            PointListActivity points = next(main, PointListActivity.class);
            ListView list = points.findViewById(R.id.point_list_view);
            list.getAdapter().getView(1, null, list).findViewById(R.id.point_list_item_read).performClick();
            ReadMetersActivity meters = next(points, ReadMetersActivity.class);
            ((ListView) meters.findViewById(R.id.read_meters_list)).performItemClick(null, 0, 0);
            ReadMeterPagerActivity pager = next(meters, ReadMeterPagerActivity.class);

            // REC101 from its detail page, with a reason from the list the server sent and a guess.
            pager.findViewById(R.id.meter_info_dialog_estimate_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Spinner reasons = (Spinner) dialog.findViewById(R.id.estimate_read_meter_dialog_reason);
            // The reason spinner is filled from the reasons the server sent; position 2 must hold
            // this entry for the selection below to mean it.
            assertEquals("无法入户", reasons.getItemAtPosition(2));
            reasons.setSelection(2);
            // Gives the spinner's selection time to be delivered before the guess is typed and OK
            // is pressed.
            settle();
            ((EditText) dialog.findViewById(R.id.estimate_read_meter_dialog_guess_reading)).setText("5700");
            dialog.findViewById(R.id.estimate_read_meter_dialog_ok).performClick();
            // Position 2 is stored as unread_type 5 with read_state 3, the typed guess is kept,
            // and current_rec_time is set; the row is written by the time the click returns.
            assertEquals("3/5/5700/1", meter("REC101"));
            settle();
            // After the loader reruns, the pager's guess field shows the stored 5700.
            assertEquals("5700", ((TextView) pager.findViewById(R.id.guss_reading)).getText().toString());

            // The rest of the task from the point list, for the same reason, without a guess.
            shadowOf(points).clickMenuItem(R.id.point_list_menu_estimate);
            // Opens the task-level estimate dialog on the point list opened earlier, which is
            // still live.
            dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.estimate_task_dialog_reason)).setSelection(2);
            dialog.findViewById(R.id.estimate_task_dialog_ok).performClick();
            // REC105 gets the same state and reason, but no guess was typed, so guess_reading is
            // stored as an empty string rather than NULL.
            assertEquals("3/5//1", meter("REC105"));
            // Point R001-2 is expected to report 2 read meters once the estimates are counted.
            assertEquals(2, readMeters("R001-2"));

            // The point's upload sends the reason of both and the guess of the first.
            shadowOf(meters).clickMenuItem(R.id.action_single_upload);
            // Waits until the toast "任务上传成功" is the latest toast before the server's records are
            // read.
            Session.waitFor(() -> "任务上传成功".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject sent = session.server.reading("OP0011", "REC101");
            JSONObject sent2 = session.server.reading("OP0011", "REC102");
            // The server receives local read_state 3 as recordState "02" and the reason code 5
            // unchanged; curReading is the guess 5700.
            assertEquals("02/5/5700", sent.getString("recordState") + "/" + sent.getString("unReadType") + "/" + sent.getString("curReading"));
            // REC102 was estimated from the point list without a guess, so curReading is absent
            // and concatenates as "null".
            assertEquals("02/5/null", sent2.getString("recordState") + "/" + sent2.getString("unReadType") + "/" + sent2.getString("curReading"));
        } finally {
            session.stop();
        }
    }

    @Test
    public void taskEstimateMarksOnlyTheTasksUnreadMeters() throws InterruptedException {
        // The extras are keyed by these literal strings, and the task id selects T1 from the rows
        // of `setUp`.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointListActivity.class)
                .putExtra("Constants.Extra.TASK_ID", "T1").putExtra("Constants.Extra.TASK_NAME", "一月");
        PointListActivity activity = Robolectric.buildActivity(PointListActivity.class, intent).setup().get();
        settle();
        shadowOf(activity).clickMenuItem(R.id.point_list_menu_estimate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK is pressed without changing the spinner, so the default reason applies.
        dialog.findViewById(R.id.estimate_task_dialog_ok).performClick();

        // The default selection stores unread_type 4, compared with 5 for position 2 above;
        // guess_reading stays NULL because no guess field was set.
        assertEquals("3/4/null/1", meter("R1"));
        // R2 was already read, so the task estimate leaves it untouched.
        assertEquals("2/null/null/null", meter("R2"));
        // X1 belongs to task T9 and keeps read_state 0.
        assertEquals("0/null/null/null", meter("X1"));
        // P1's counter goes from 1 to 2, one step for the single meter that was estimated.
        assertEquals(2, readMeters("P1"));
    }
}
