/*
 * Drives the task home screen from a real login. setUp logs operator sr001 in through Session and
 * waits until the first sync's prompt to download both new tasks is on screen. Each test then
 * declines or accepts that prompt, may change the server's task data between syncs, and checks
 * provider rows, list and pager counts, dialogs, icons and toasts. showTasks, value, refresh and
 * alertShown are the shared probes. tearDown stops the session so that loaders started by one test
 * never reach the next.
 */
package cn.lansavio.embc.reading.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.activity.read.MetersListActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task home screen of operator sr001 (OP0011) with the stand-in's tasks T2405A (5 customers)
 * and T2405B (3): sync, download and the rules a second sync rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application; tests write provider rows through it directly and call its task
     * and point recount methods.
     */
    private final APP app = (APP) RuntimeEnvironment.getApplication();
    private Session session;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        main = session.login("演示燃气一公司", "sr001", "sr123456");
        // Every test starts with this prompt as the latest dialog, so button2 declines it and
        // button1 accepts it.
        Session.waitFor(() -> "是否下载全部2个新增任务？".equals(alertShown()));
    }

    @After
    public void tearDown() {
        // Session.stop waits for the screens' loaders before stopping the server.
        session.stop();
    }

    @Test
    public void firstSyncOffersTheNewTasksAndTheListsFilterRefreshAndLogOut() throws Exception {
        assertEquals("上饶抄表员", ((TextView) main.findViewById(R.id.nav_header_main_user_name)).getText().toString());
        assertTrue(app.getPreferenceUtils().getUnreadType().contains("排查中"));
        // Declining leaves both tasks undownloaded: type 0 then lists none and type 3 lists both.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(0, showTasks(0));
        assertEquals(2, showTasks(3));

        // A second pull finds the same tasks on the server, so it shows the no-new-tasks toast
        // instead of a prompt.
        refresh();
        Session.waitFor(() -> "当前没有新增任务".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = main.findViewById(R.id.content_main_gridview);
        // Tapping list row 1 moves the pager to page 1, which shows the list and pager stay in
        // step.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.content_main_viewpager)).getCurrentItem());

        // Logging out starts the login screen, finishes this one and clears the saved login flag.
        main.findViewById(R.id.nav_header_main_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtils.getLoginUser(app).isLogin());
    }

    @Test
    public void aTasksRowAndPagerPageDownloadItsPointsAndMetersWithProgress() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        showTasks(3);
        ListView list = main.findViewById(R.id.content_main_gridview);
        // Row 0 of type 3 is T2405B, as the prompt's task name shows; its read button asks to
        // download just that task.
        list.getChildAt(0).findViewById(R.id.main_task_item_read).performClick();
        assertEquals("是否下载任务：2024-05 商业街？", alertShown());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // download_status turns "1" only after the import, so the counts below are final: 3 meters
        // over 2 points.
        Session.waitFor(() -> "1".equals(value(ReadingProvider.TASK_URI, "download_status", "task_id=?", "T2405B")));
        assertEquals("3", value(ReadingProvider.METER_URI, "count(*)", "task_id=?", "T2405B"));
        assertEquals("2", value(ReadingProvider.POINT_URI, "count(*)", "task_id=?", "T2405B"));
        // The progress dialog may already be gone by now, so every dialog ever shown is searched,
        // not only the latest.
        shadowOf(Looper.getMainLooper()).idle();
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ProgressDialog
                    && "下载中任务T2405B".equals(shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        assertTrue(progressShown);

        // With T2405B downloaded, type 3 lists only T2405A, whose pager page opens the same
        // prompt.
        assertEquals(1, showTasks(3));
        ((ViewPager) main.findViewById(R.id.content_main_viewpager)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Session.waitFor(() -> "5".equals(value(ReadingProvider.METER_URI, "count(*)", "task_id=?", "T2405A")));
        assertEquals("5", value(ReadingProvider.TASK_URI, "total_meters", "task_id=?", "T2405A"));
        assertEquals("1", value(ReadingProvider.TASK_URI, "download_status", "task_id=?", "T2405A"));

        // The status icon of a task being read, read through, and uploaded.
        int[] icons = new int[3];
        // Each entry gives the column, its new value and the record_id LIKE pattern. REC201 alone
        // read gives a partly read task, then all read, then all uploaded.
        String[][] states = {{"read_state", "1", "REC201"}, {"read_state", "1", "%"}, {"upload_state", "1", "%"}};
        for (int i = 0; i < states.length; i++) {
            ContentValues state = new ContentValues();
            state.put(states[i][0], states[i][1]);
            // The meters change behind the task, so updateTask must recount it before the list
            // reflects the change.
            app.getContentResolver().update(ReadingProvider.METER_URI, state, "task_id='T2405B' AND record_id LIKE ?", new String[]{states[i][2]});
            app.updateTask("T2405B");
            showTasks(1);
            ListView tasks = main.findViewById(R.id.content_main_gridview);
            // A fresh row from the adapter with no convertView avoids relying on laid-out children
            // after the reload.
            View row = tasks.getAdapter().getView(0, null, tasks);
            assertEquals("T2405B", ((TextView) row.findViewById(R.id.main_task_item_task_id)).getText().toString());
            // getCreatedFromResId tells which drawable resource the status icon was loaded from.
            icons[i] = shadowOf(((ImageView) row.findViewById(R.id.main_task_item_status)).getDrawable()).getCreatedFromResId();
        }
        // Expected icons: partly read gives task_0, fully read gives task_100, and uploaded gives
        // task_upload.
        assertArrayEquals(new int[]{R.drawable.task_0, R.drawable.task_100, R.drawable.task_upload}, icons);
    }

    @Test
    public void aCustomerWithoutAnAddressIsStoredAndATaskThatFailsToImportLeavesNoRows() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // The first customer of T2405B loses its address field, yet all 3 of its meters are still
        // stored.
        session.server.task("OP0011", "T2405B").getJSONArray("taskDetail").getJSONObject(0).getJSONArray("custInfo")
                .getJSONObject(0).remove("custAddrDetail");
        // The second region of T2405A comes without its customers.
        session.server.task("OP0011", "T2405A").getJSONArray("taskDetail").getJSONObject(1).remove("custInfo");
        ListView list = main.findViewById(R.id.content_main_gridview);
        showTasks(3);
        list.getChildAt(0).findViewById(R.id.main_task_item_read).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // A missing address does not stop the import, so the status still reaches "1" with 3
        // meters.
        Session.waitFor(() -> "1".equals(value(ReadingProvider.TASK_URI, "download_status", "task_id=?", "T2405B")));
        assertEquals("3", value(ReadingProvider.METER_URI, "count(*)", "task_id=?", "T2405B"));

        assertEquals(1, showTasks(3));
        // Only T2405A is left undownloaded, so row 0 is now T2405A.
        list.getChildAt(0).findViewById(R.id.main_task_item_read).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // A region without custInfo fails the import. Neither meters nor a download status are
        // kept for T2405A, so a failed import leaves nothing behind.
        Session.waitFor(() -> "下载任务失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", value(ReadingProvider.METER_URI, "count(*)", "task_id=?", "T2405A"));
        assertEquals("0", value(ReadingProvider.TASK_URI, "download_status", "task_id=?", "T2405A"));
    }

    @Test
    public void downloadingATaskAgainMergesChangedNewAndGoneCustomersAndKeepsReadings() throws Exception {
        // downloadBoth also checks that both tasks are stored before the server data is changed.
        downloadBoth();
        ContentValues read = new ContentValues();
        read.put("read_state", 1);
        // REC101 is marked read and its point R001-2 and task are recounted, so the merge below
        // has a reading to keep.
        app.getContentResolver().update(ReadingProvider.METER_URI, read, "record_id=?", new String[]{"REC101"});
        app.updatePointAndTask("T2405A", "R001-2");
        // Changes the task's first region on the server: a new mobile for the first customer, two
        // added customers REC106 and REC107, and removal of the second one (REC102).
        JSONArray customers = session.server.task("OP0011", "T2405A").getJSONArray("taskDetail").getJSONObject(0).getJSONArray("custInfo");
        customers.getJSONObject(0).put("mobile", "13700000000");
        JSONObject added = (JSONObject) customers.getJSONObject(0).clone();
        // fluentPut changes added itself, so the clone taken next already has REC106's fields,
        // including MP106, before its own recordId and address are set.
        customers.add(added.fluentPut("recordId", "REC106").fluentPut("custAddrDetail", "3-9-901").fluentPut("measuringPointId", "MP106"));
        customers.add(((JSONObject) added.clone()).fluentPut("recordId", "REC107").fluentPut("custAddrDetail", "3-2-601"));
        customers.remove(1);

        refresh();
        // The changed task counts as one new task on the next sync.
        Session.waitFor(() -> "是否下载全部1个新增任务？".equals(alertShown()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Session.waitFor(() -> "1".equals(value(ReadingProvider.METER_URI, "count(*)", "record_id=?", "REC106")));
        assertEquals("MP106", value(ReadingProvider.METER_URI, "measuring_point_id", "record_id=?", "REC106"));
        // The merge updates REC101's mobile but keeps its read_state. It deletes the gone REC102,
        // leaves R001-2 with 1 of 2 meters read and creates R001-9 with 1 meter.
        assertEquals("13700000000", value(ReadingProvider.METER_URI, "user_mobile", "record_id=?", "REC101"));
        assertEquals("1", value(ReadingProvider.METER_URI, "read_state", "record_id=?", "REC101"));
        assertEquals("0", value(ReadingProvider.METER_URI, "count(*)", "record_id=?", "REC102"));
        assertEquals("1", value(ReadingProvider.POINT_URI, "read_meters", "point_id=?", "R001-2"));
        assertEquals("2", value(ReadingProvider.POINT_URI, "total_meters", "point_id=?", "R001-2"));
        assertEquals("1", value(ReadingProvider.POINT_URI, "total_meters", "point_id=?", "R001-9"));

        Intent meters = new Intent(main, MetersListActivity.class).putExtra("Constants.Extra.TASK_ID", "T2405A")
                .putExtra("Constants.Extra.TASK_NAME", "2024-05 幸福小区");
        MetersListActivity list = Robolectric.buildActivity(MetersListActivity.class, meters).setup().get();
        // The meter list total is 5 - 1 + 2 = 6.
        Session.waitFor(() -> "6".equals(((TextView) list.findViewById(R.id.read_meters_total_meter)).getText().toString()));
    }

    @Test
    public void aTaskTheServerNoLongerListsIsMarkedOutOfTimeWithItsMeters() throws Exception {
        downloadBoth();
        // The server stops listing T2405B for this operator.
        session.server.withdrawTask("OP0011", "T2405B");

        refresh();
        // The next sync marks all 3 of T2405B's meters out of time and none of T2405A's.
        Session.waitFor(() -> "3".equals(value(ReadingProvider.METER_URI, "count(*)", "task_id=? AND out_time_meters=1", "T2405B")));
        assertEquals("0", value(ReadingProvider.METER_URI, "count(*)", "task_id=? AND out_time_meters=1", "T2405A"));
        // Type 0 now lists only T2405A, while type 4 lists T2405B with its read button hidden.
        assertEquals(1, showTasks(0));
        assertEquals(1, showTasks(4));
        View row = ((ListView) main.findViewById(R.id.content_main_gridview)).getChildAt(0);
        assertEquals("T2405B", ((TextView) row.findViewById(R.id.main_task_item_task_id)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.main_task_item_read).getVisibility());
    }

    /** Takes the first sync's offer and lets both tasks download. */
    private void downloadBoth() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // 8 meters = 5 from T2405A + 3 from T2405B.
        Session.waitFor(() -> "8".equals(value(ReadingProvider.METER_URI, "count(*)", "oper_id=?", "OP0011")));
        assertEquals(2, showTasks(0));
    }

    /** A pull on the task list; the pull's animations are made instant, as Robolectric's clock stands still within a task. */
    private void refresh() {
        // Without zero durations, the pull header's closing animation would wait on a clock that
        // does not advance.
        PtrClassicFrameLayout pull = main.findViewById(R.id.main_header_pull_refresh);
        pull.setDurationToClose(0);
        pull.setDurationToCloseHeader(0);
        pull.autoRefresh();
    }

    /** Picks the task type and gives the number of tasks that both the list and the pager show. */
    private int showTasks(int type) throws InterruptedException {
        ((Spinner) main.findViewById(R.id.content_main_task_type)).setSelection(type);
        // About half a second of main-looper time and real sleep, so the list's background reload
        // can deliver.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        int listed = ((ListView) main.findViewById(R.id.content_main_gridview)).getCount();
        // The list and the pager must agree on the count, so a mismatch fails here rather than
        // later.
        assertEquals(listed, ((ViewPager) main.findViewById(R.id.content_main_viewpager)).getAdapter().getCount());
        return listed;
    }

    private String value(android.net.Uri uri, String column, String selection, String... args) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        // Gives null when no row matches, and only the first row's value otherwise.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** The message of the alert on the screen. */
    private static String alertShown() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, it is hidden, or it has no message view, so a
        // waitFor polling this never throws.
        return alert != null && alert.isShowing() && alert.findViewById(android.R.id.message) != null
                ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
