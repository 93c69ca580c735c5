/*
 * Drives the reading dialogs of the meter detail pager the way a user would. The tests log in and
 * download tasks through `Session`, walk from the task home to a point's pager, take photos by
 * running `SimpleActivity` and handing its result back, type values, press OK, and check the
 * toasts, the provider rows and the page texts. The last test calls
 * `ReadMeterBaseActivity.checkReadingLessOrMore` and `CheckReadingUtils.checkWarningNew` directly.
 * `login` sets the fields `session`, `main` and `operId`, so it must run before any helper that
 * uses them. Native graphics lets `assertPhoto` decode the saved JPEG files.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.CheckReadingUtils;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;

import org.devio.takephoto.app.SimpleActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import static cn.lansavio.embc.reading.Session.settle;
import static cn.lansavio.embc.reading.Session.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading dialogs of the detail page (J11 manual, J12 IC manual, J13 self reads) with photos
 * from the take-photo screen, and the reading checks after a save (J15), run from the task home as
 * a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingDialogsTest {
    /**
     * Null until `login` runs; the last test never calls it, which is why `tearDown` checks for
     * null.
     */
    private Session session;
    private MainActivity main;
    /**
     * Meter rows are queried by record and by this operator, since rows of other logins share the
     * same record ids.
     */
    private String operId;

    private void login(String workCode, String password, String... tasks) throws Exception {
        session = new Session();
        // ds001 logs in with the second company name, and every other work code with the first.
        main = session.login(workCode.equals("ds001") ? "演示燃气二公司" : "演示燃气一公司", workCode, password);
        operId = ((APP) main.getApplication()).getCurrentUser().getOperId();
        for (String task : tasks) {
            Session.download(main, task);
        }
    }

    @After
    public void tearDown() {
        // Stops the server of this test's login.
        if (session != null) {
            session.stop();
        }
    }

    /** The detail pager of the first meter of the task's point, by rows as the task home and point list show them. */
    private ReadMeterPagerActivity openPager(int task, int point) throws InterruptedException {
        // Lets downloads that are still running finish before the task home list is read.
        settle();
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        tasks.getAdapter().getView(task, null, tasks).findViewById(R.id.main_task_item_read).performClick();
        PointListActivity points = next(main, PointListActivity.class);
        ListView list = points.findViewById(R.id.point_list_view);
        list.getAdapter().getView(point, null, list).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        ((ListView) meters.findViewById(R.id.read_meters_list)).performItemClick(null, 0, 0);
        return next(meters, ReadMeterPagerActivity.class);
    }

    private static View page(ReadMeterPagerActivity pager, int position) {
        ViewPager viewPager = pager.findViewById(R.id.activity_read_meter_pager_view_pager);
        // Gets the fragment for the given page from the adapter and returns its view, so that both
        // the visible page and a neighbouring page can be reached.
        return ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, position)).getView();
    }

    /** Taps the page's button and returns the dialog it opens. */
    private static Dialog open(ReadMeterPagerActivity pager, int position, int button) throws InterruptedException {
        // Settles after the click so that a dialog that loads data has finished before it is
        // returned.
        page(pager, position).findViewById(button).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the photo slot, runs the take-photo screen it starts and hands its result back as the host does. */
    private static void photo(Dialog dialog, int slot, Activity host) {
        dialog.findViewById(slot).performClick();
        // The slot's click starts the take-photo screen for a result from the host activity.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Running the take-photo screen through `setup()` produces its result code and intent.
        SimpleActivity camera = Robolectric.buildActivity(SimpleActivity.class, started.intent).setup().get();
        // Delivers that result to the host, which passes it on to the open dialog.
        shadowOf(host).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toastAfter(View button) throws InterruptedException {
        // The toast returned is the latest one shown, which may be older than the click if the
        // click showed none; the manual-read test resets the toasts before checking for none.
        button.performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Joins the requested columns with slashes, printing NULL as "null"; the record must exist for
     * this operator.
     */
    private String meter(String recordId, String... columns) {
        Cursor cursor = main.getContentResolver().query(ReadingProvider.METER_URI, columns, "record_id=? AND oper_id=?",
                new String[]{recordId, operId}, null);
        cursor.moveToFirst();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            row.append(i > 0 ? "/" : "").append(cursor.getString(i));
        }
        cursor.close();
        return row.toString();
    }

    private int readMeters(String taskId) {
        Cursor cursor = main.getContentResolver().query(ReadingProvider.TASK_URI, new String[]{"read_meters"}, "task_id=?",
                new String[]{taskId}, null);
        // Returns the task's `read_meters` counter, which each new reading raises by one.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** The photo exists as a JPEG the size the take-photo screen took it. */
    private static void assertPhoto(String path, String name) {
        // The path must end in the `Reading/pic` folder with the given name pattern.
        assertTrue(path, path.matches(".*/Reading/pic/" + name));
        // A width of 640 shows that a real image was saved.
        assertEquals(640, BitmapFactory.decodeFile(path).getWidth());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void manualReadTakesFourPhotosSavesTheReadingAndListsAReadingBelowTheLast() throws Exception {
        // Downloads T2405A during login, then opens the second point of the first task.
        login("sr001", "sr123456", "T2405A");
        ReadMeterPagerActivity pager = openPager(0, 1);
        Dialog dialog = open(pager, 0, R.id.meter_info_dialog_manual_read_button);
        View ok = dialog.findViewById(R.id.manual_read_meter_dialog_ok);
        // OK with no photo is refused before the reading is checked.
        assertEquals("请拍照", toastAfter(ok));
        // All four photo slots are filled for the first meter.
        photo(dialog, R.id.manual_read_meter_dialog_pic_layout, pager);
        photo(dialog, R.id.manual_read_meter_dialog_pic_layout2, pager);
        photo(dialog, R.id.manual_read_meter_dialog_pic_layout3, pager);
        photo(dialog, R.id.manual_read_meter_dialog_pic_layout4, pager);
        // "5680.50" is stored and shown as "5680.5"; the trailing zero does not survive.
        type(dialog, R.id.manual_read_meter_dialog_number, "5680.50");
        type(dialog, R.id.manual_read_meter_dialog_controller_reading, "12.5");
        assertEquals("拍照抄表成功", toastAfter(ok));
        // pic_upload_state 0 means the new photos are not yet uploaded.
        assertEquals("2/5680.5/12.5/0", meter("REC101", "read_state", "current_reading", "controller_reading", "pic_upload_state"));
        // Manual-read photos are named after the record followed by digits; the fourth slot adds
        // "_4".
        assertPhoto(meter("REC101", "pic_path"), "T2405A/REC101\\d+\\.jpg");
        assertPhoto(meter("REC101", "pic_path4"), "T2405A/REC101\\d+_4\\.jpg");
        // One meter of the task is now read.
        assertEquals(1, readMeters("T2405A"));
        assertEquals("5680.5", text(page(pager, 0), R.id.meter_info_dialog_current_reading));

        // The second meter, below its last reading of 23420: the exception list and the page's warning.
        dialog = open(pager, 1, R.id.meter_info_dialog_manual_read_button);
        // A single photo in the second slot is enough for OK to accept the reading.
        photo(dialog, R.id.manual_read_meter_dialog_pic_layout2, pager);
        type(dialog, R.id.manual_read_meter_dialog_number, "23000.5");
        // 23000.5 is below 23420, so OK opens the exception list instead of just saving.
        dialog.findViewById(R.id.manual_read_meter_dialog_ok).performClick();
        // The list names the room 3-2-502 and shows an empty warning.
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("3-2-502", text(list, R.id.exception_meters_list_dialog_exception));
        assertEquals("", text(list, R.id.exception_meters_list_dialog_warning));
        settle();
        // After settling, the reading is saved even though it is low.
        assertEquals("2/23000.5", meter("REC102", "read_state", "current_reading"));
        assertTrue(meter("REC102", "pic_path2").matches(".*/REC102\\d+_2\\.jpg"));
        assertEquals(2, readMeters("T2405A"));
        assertEquals("本次读数小于上次", text(page(pager, 1), R.id.meter_info_dialog_warning_text));

        // With the photos stored, an empty reading is refused; a stored photo that is gone leaves the others shown.
        assertTrue(new File(meter("REC101", "pic_path")).delete());
        // Reset so that the null check below proves that reopening shows no toast.
        ShadowToast.reset();
        dialog = open(pager, 0, R.id.meter_info_dialog_manual_read_button);
        assertNull(ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.manual_read_meter_dialog_number, "");
        // An empty reading is refused even though photos are already stored.
        assertEquals("请输入抄表读数", toastAfter(dialog.findViewById(R.id.manual_read_meter_dialog_ok)));
        // The refused save leaves the earlier reading in place.
        assertEquals("5680.5", meter("REC101", "current_reading"));
    }

    /** Makes REC201 of T2405B an IC volume meter whose gas was bought today, before the task is downloaded. */
    private void icVolumeMeter() throws InterruptedException {
        // Changes the first customer of the first detail in the server's T2405B task before it is
        // downloaded, so the change reaches the local rows. It needs `login` to have set `operId`
        // and `main`.
        JSONObject customer = session.server.task(operId, "T2405B").getJSONArray("taskDetail").getJSONObject(0)
                .getJSONArray("custInfo").getJSONObject(0);
        // Sets read type 06, IC meter type 10001, total used amount 15300, and today's time as the
        // last purchase.
        customer.fluentPut("rmTypeCode", "06").fluentPut("icMeterType", "10001").fluentPut("totalUsedAmount", "15300")
                .fluentPut("lastBuyGasTime", DateUtils.dateTimeFormat.format(new Date()));
        Session.download(main, "T2405B");
    }

    @Test
    public void icManualReadWarnsOfPurchasesTakesThreePhotosInOrderAndSavesTheAmounts() throws Exception {
        // Logs in without downloading; `icVolumeMeter` downloads T2405B.
        login("sr001", "sr123456");
        icVolumeMeter();
        ReadMeterPagerActivity pager = openPager(0, 0);
        // REC202 bought 1800 in March 2024, more than 90 days ago.
        Dialog dialog = open(pager, 1, R.id.meter_info_dialog_manual_read_button);
        // Page 1 is REC202, whose values are checked below.
        View buyWarning = dialog.findViewById(R.id.ic_read_meter_dialog_buy_gas_warning);
        assertEquals("1800", text(dialog.getWindow().getDecorView(), R.id.ic_read_meter_dialog_buy_gas));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ic_read_meter_dialog_last_buy_gas_warning).getVisibility());
        // A cumulative amount of 1900, above the 1800 bought, shows the purchase warning; 1750
        // hides it.
        type(dialog, R.id.ic_read_meter_dialog_cumulate_gas, "1900");
        assertEquals(View.VISIBLE, buyWarning.getVisibility());
        type(dialog, R.id.ic_read_meter_dialog_cumulate_gas, "1750");
        assertEquals(View.GONE, buyWarning.getVisibility());
        // The photo slots must be filled in order: the second slot is refused before the first is
        // taken, and the third before the second.
        assertEquals("请先拍第一张", toastAfter(dialog.findViewById(R.id.ic_read_meter_dialog_pic_layout2)));
        photo(dialog, R.id.ic_read_meter_dialog_pic_layout, pager);
        assertEquals("请先拍第二张", toastAfter(dialog.findViewById(R.id.ic_read_meter_dialog_pic_layout3)));
        photo(dialog, R.id.ic_read_meter_dialog_pic_layout2, pager);
        photo(dialog, R.id.ic_read_meter_dialog_pic_layout3, pager);
        View ok = dialog.findViewById(R.id.ic_read_meter_dialog_ok);
        // With all three photos taken, OK still needs the readings.
        assertEquals("请输入抄表读数", toastAfter(ok));
        type(dialog, R.id.ic_read_meter_dialog_remain_gas, "50");
        type(dialog, R.id.ic_read_meter_dialog_cur_reading, "2250");
        type(dialog, R.id.ic_read_meter_dialog_controller_reading, "3");
        type(dialog, R.id.ic_read_meter_dialog_flow_reading, "7");
        // Every field of the dialog is stored: remain, cumulate, current, controller and flow.
        assertEquals("读数保存成功", toastAfter(ok));
        assertEquals("2/50/1750/2250/3/7", meter("REC202", "read_state", "remain_gas", "cumulate_gas", "current_reading",
                "controller_reading", "flow_reading"));
        // IC photos are named after the record alone, without digits, and "_3" marks the third
        // slot.
        assertPhoto(meter("REC202", "pic_path"), "T2405B/REC202\\.jpg");
        assertPhoto(meter("REC202", "pic_path3"), "T2405B/REC202_3\\.jpg");

        // The volume meter bought today: volume labels and no purchase warning; a photo is required.
        dialog = open(pager, 0, R.id.meter_info_dialog_manual_read_button);
        // The volume meter's labels use volume units, and the warning about an old purchase is
        // hidden because the purchase was today.
        assertEquals("剩余气量(m³)：", text(dialog.getWindow().getDecorView(), R.id.ic_read_meter_dialog_remain_gas_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.ic_read_meter_dialog_last_buy_gas_warning).getVisibility());
        ok = dialog.findViewById(R.id.ic_read_meter_dialog_ok);
        type(dialog, R.id.ic_read_meter_dialog_remain_gas, "20");
        type(dialog, R.id.ic_read_meter_dialog_cumulate_gas, "15200");
        type(dialog, R.id.ic_read_meter_dialog_cur_reading, "15250");
        // Readings alone are refused without a photo; one photo in the first slot then suffices.
        assertEquals("请拍照", toastAfter(ok));
        photo(dialog, R.id.ic_read_meter_dialog_pic_layout, pager);
        assertEquals("读数保存成功", toastAfter(ok));
        assertEquals("2/20/15200/15250", meter("REC201", "read_state", "remain_gas", "cumulate_gas", "current_reading"));
        // Both meters of T2405B are now read.
        assertEquals(2, readMeters("T2405B"));
    }

    @Test
    public void selfReadsOfOrdinaryAndIcMetersSaveTheirPhotos() throws Exception {
        // Downloads T2405A at login and T2405B through `icVolumeMeter`, so the task home lists
        // both tasks.
        login("sr001", "sr123456", "T2405A");
        icVolumeMeter();
        // Tasks by name: 2024-05 商业街 (T2405B), then 2024-05 幸福小区 (T2405A).
        ReadMeterPagerActivity pager = openPager(1, 1);
        // Both ordinary meters of the point go through the self-read dialog, which reuses the
        // manual dialog's OK and number fields but has its own two photo slots.
        for (int meter = 0; meter < 2; meter++) {
            Dialog dialog = open(pager, meter, R.id.meter_info_dialog_self_read_button);
            View ok = dialog.findViewById(R.id.manual_read_meter_dialog_ok);
            assertEquals("请拍照", toastAfter(ok));
            photo(dialog, R.id.self_read_meter_dialog_pic_layout, pager);
            photo(dialog, R.id.self_read_meter_dialog_pic_layout2, pager);
            // Each reading is above its meter's last reading, so no exception list interrupts the
            // save.
            type(dialog, R.id.manual_read_meter_dialog_number, meter == 0 ? "5670" : "23430");
            assertEquals("拍照抄表成功", toastAfter(ok));
        }
        // Self reads of ordinary meters are stored with read_state 2, like manual reads.
        assertEquals("2/5670/2/23430", meter("REC101", "read_state", "current_reading") + "/" + meter("REC102", "read_state", "current_reading"));
        // The second slot's photo is named with "_2", as in manual reads.
        assertPhoto(meter("REC102", "pic_path2"), "T2405A/REC102\\d+_2\\.jpg");
        assertEquals(2, readMeters("T2405A"));

        // The IC meters: photos in order, each reaching the self-read IC dialog; read_state 4.
        pager = openPager(0, 0);
        // The IC pager is walked from the second meter to the first; both open the self-read IC
        // dialog.
        for (int meter = 1; meter >= 0; meter--) {
            Dialog dialog = open(pager, meter, R.id.meter_info_dialog_self_read_button);
            // The photo order is enforced here as in the manual IC dialog.
            assertEquals("请先拍第一张", toastAfter(dialog.findViewById(R.id.ic_read_meter_dialog_pic_layout2)));
            photo(dialog, R.id.ic_read_meter_dialog_pic_layout, pager);
            photo(dialog, R.id.ic_read_meter_dialog_pic_layout2, pager);
            photo(dialog, R.id.ic_read_meter_dialog_pic_layout3, pager);
            // The IC self-read dialog takes the manual dialog's OK id.
            View ok = dialog.findViewById(R.id.manual_read_meter_dialog_ok);
            assertEquals("请输入抄表读数", toastAfter(ok));
            type(dialog, R.id.ic_read_meter_dialog_remain_gas, "40");
            type(dialog, R.id.ic_read_meter_dialog_cumulate_gas, meter == 1 ? "1760" : "15210");
            type(dialog, R.id.ic_read_meter_dialog_cur_reading, meter == 1 ? "2260" : "15260");
            assertEquals("读数保存成功", toastAfter(ok));
        }
        // IC self reads are stored with read_state 4 and keep the remain and cumulate amounts.
        assertEquals("4/40/1760/2260", meter("REC202", "read_state", "remain_gas", "cumulate_gas", "current_reading"));
        assertEquals("4/15260", meter("REC201", "read_state", "current_reading"));
        assertPhoto(meter("REC201", "pic_path"), "T2405B/REC201\\.jpg");
        assertPhoto(meter("REC202", "pic_path3"), "T2405B/REC202_3\\.jpg");
        // The task counts both IC meters as read.
        assertEquals(2, readMeters("T2405B"));
    }

    @Test
    public void department0351GetsTheHintDialogInsteadOfTheList() throws Exception {
        // ds001 logs in to department 0351 for this test.
        login("ds001", "ds123456", "T2405A");
        ReadMeterPagerActivity pager = openPager(0, 1);
        // A residential customer (gas property 04) 60 m³ above the last reading: over remindJm, 50.
        Dialog dialog = open(pager, 0, R.id.meter_info_dialog_manual_read_button);
        // 5710 is 60 above the last reading, over the threshold of 50, so a hint dialog opens
        // instead of the exception list.
        type(dialog, R.id.manual_read_meter_dialog_number, "5710");
        dialog.findViewById(R.id.manual_read_meter_dialog_ok).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ExceptionHintDialog);
        assertEquals("用户抄表超过50方，是否继续完成抄表！", text(hint.getWindow().getDecorView(), R.id.exception_hint_dialog_message));
        // Confirming the hint saves the reading, and the page shows the hint's message as its
        // warning.
        hint.findViewById(R.id.exception_hint_dialog_ok).performClick();
        settle();
        assertEquals("用户抄表超过50方，是否继续完成抄表！", text(page(pager, 0), R.id.meter_info_dialog_warning_text));

        dialog = open(pager, 1, R.id.meter_info_dialog_manual_read_button);
        type(dialog, R.id.manual_read_meter_dialog_number, "23000");
        // A reading below the last one gets the lower-reading hint.
        dialog.findViewById(R.id.manual_read_meter_dialog_ok).performClick();
        assertEquals("本次读数小于上次读数，是否继续完成抄表！",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.exception_hint_dialog_message));
        // No exception list dialog was shown at any point in this department.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ExceptionMetersListDialog);
        }
        // The reading is already saved even though the second hint was left unanswered.
        assertEquals("2/23000", meter("REC102", "read_state", "current_reading"));
    }

    @Test
    public void rangeChecksFollowTheDepartmentsRules() {
        // Runs without `Session`: it logs in to the application directly and builds a bare
        // `ReadMeterBaseActivity`.
        APP app = (APP) RuntimeEnvironment.getApplication();
        // Configures thresholds of 30 (remindFJ) and 50 (remindJm), used by department 0351.
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"30\",\"remindJm\":\"50\"}");
        app.login(new User("抄表员", "w1", "p", "营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        // Sets a gas usage of 50, the threshold that the checks for department 0011 apply.
        app.getPreferenceUtils().saveGasUsage(50);
        ReadMeterBaseActivity reader = Robolectric.buildActivity(ReadMeterBaseActivity.class).setup().get();
        // Read states 1, 2 and 4 only; a decimal reading is compared by its integer part; 3 for text.
        assertEquals(1, reader.checkReadingLessOrMore(reader, 1, "100", "99.5", "04"));
        // The result is 1 for a lower reading and 2 for a higher one. 99.5 counts as 99, below
        // 100, so it returns 1; with read state 4, 151 − 100 = 51 exceeds 50 and returns 2.
        assertEquals(2, reader.checkReadingLessOrMore(reader, 4, "100", "151", "04"));
        // 150.9 counts as 150, which is exactly 50 above 100 and not over, so it returns 0.
        assertEquals(0, reader.checkReadingLessOrMore(reader, 2, "100", "150.9", "04"));
        // A current reading that is not a number returns 3.
        assertEquals(3, reader.checkReadingLessOrMore(reader, 2, "100", "abc", "04"));
        // Read state 3 returns 0 whatever the readings are.
        assertEquals(0, reader.checkReadingLessOrMore(reader, 3, "100", "20", "04"));
        // An empty last reading returns 0.
        assertEquals(0, reader.checkReadingLessOrMore(reader, 2, "", "20", "04"));

        // Department 0351: the threshold by gas property (04 residential: remindJm), fractions count.
        app.login(new User("抄表员", "w1", "p", "营业所", "0351", "OP1", "t", true, "127.0.0.1"));
        // A new activity is built so that it picks up the new login's department.
        reader = Robolectric.buildActivity(ReadMeterBaseActivity.class).setup().get();
        // Gas property 04 uses remindJm, 50, and 140 − 100 = 40 is within it.
        assertEquals(0, reader.checkReadingLessOrMore(reader, 2, "100", "140", "04"));
        // Gas property 01 uses a threshold of 30 here; the fraction counts, so 30.5 is over it and
        // returns 2.
        assertEquals(2, reader.checkReadingLessOrMore(reader, 2, "100", "130.5", "01"));
        // 99.9 is below 100 and returns 1, because fractions are not dropped in this department.
        assertEquals(1, reader.checkReadingLessOrMore(reader, 1, "100", "99.9", "04"));
        // An empty current reading returns 0.
        assertEquals(0, reader.checkReadingLessOrMore(reader, 2, "100", "", "04"));

        // The third argument is the threshold: 99 below 100 gives the lower-reading message.
        assertEquals("本次读数小于上次读数，是否继续完成抄表！", CheckReadingUtils.checkWarningNew("100", "99", "30"));
        // An empty last reading with 30.5 gives the over-30 message, which 30.5 − 0 exceeding 30
        // fits.
        assertEquals("用户抄表超过30方，是否继续完成抄表！", CheckReadingUtils.checkWarningNew("", "30.5", "30"));
        // 130 is exactly 30 above 100, which is not over the threshold, so no message is returned;
        // an empty current reading also returns none.
        assertEquals("", CheckReadingUtils.checkWarningNew("100", "130", "30"));
        assertEquals("", CheckReadingUtils.checkWarningNew("100", "", "30"));
    }
}
