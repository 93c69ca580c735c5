/*
 * Tests bill printing from the meter detail page. Each test logs in through `Session` and accepts
 * the new-task prompt. `print` then writes reading columns into one of the operator's meter rows,
 * opens `ReadMeterPagerActivity` on that row, presses print, compares the toast, and returns what
 * the printer recorded. `right` and `assertLines` build and match the slip's lines, which are 32
 * columns wide and right-aligned. A new `Session` and printer are created before each test, and
 * the session is stopped after it.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.database.ReadingProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.printer.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J16: the detail page's print button has the stand-in server calculate the bill and prints it on
 * the paired stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintBillTest {
    /**
     * Created before each test; `tearDown` stops it so that its server does not outlive the test.
     */
    private Session session;
    /**
     * The printer installed as paired in `setUp`; its `takeSlip` returns what was printed on it.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        // `true` installs a paired printer; the last test installs with `false` to get the
        // missing-printer message.
        printer = StandInPrinter.install(true);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Logs in and downloads the tasks that the new-task prompt offers. */
    private void loginAndDownload(String workCode, String password) throws Exception {
        // Counts the rows before logging in, so that the wait below ends only when this login's
        // download adds rows, even when an earlier login in the same test left rows behind.
        int before = meters();
        session.login("演示燃气一公司", workCode, password);
        // Waits until the latest dialog is the download prompt, then accepts it.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitFor(() -> meters() > before);
    }

    private int meters() {
        // A null projection and selection count every meter row of every operator.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ReadingProvider.METER_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Writes the columns into the operator's meter row (as a read dialog does), opens its page, taps
     * print and checks the toast; returns what the printer printed.
     */
    private String print(String recordId, String toast, String... columns) throws Exception {
        // Selection arguments that limit the update and the pager to this record for the logged-in
        // operator; several logins in one test leave rows of several operators.
        String[] meter = {recordId, ((APP) RuntimeEnvironment.getApplication()).getCurrentUser().getOperId()};
        ContentValues values = new ContentValues();
        // Every call sets this fixed time. Columns given in earlier calls stay in the row, because
        // the update writes only the columns passed.
        values.put("current_rec_time", 1715558400000L);
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        // Writes the row directly, as a saved reading would.
        RuntimeEnvironment.getApplication().getContentResolver().update(ReadingProvider.METER_URI, values, "record_id=? AND oper_id=?", meter);
        // The pager reads its rows with the selection and arguments passed as these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadMeterPagerActivity.class)
                .putExtra("selection", "record_id=? AND oper_id=?").putExtra("selectionArgs", meter);
        ReadMeterPagerActivity page = Robolectric.buildActivity(ReadMeterPagerActivity.class, intent).setup().get();
        // Waits until the page's fragment has created its views.
        Session.waitFor(() -> page.findViewById(R.id.meter_info_dialog_print_button) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.meter_info_dialog_print_button).getVisibility());
        // Clears the toasts so that the wait below sees only the toast of this press.
        ShadowToast.reset();
        page.findViewById(R.id.meter_info_dialog_print_button).performClick();
        Session.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Returns what the printer took; the last test expects an empty string when nothing was
        // printed.
        return printer.takeSlip();
    }

    /** The value right-aligned in the slip's 32 columns, a Chinese character taking two. */
    private static String right(String value) throws Exception {
        // Pads to 32 GBK bytes, where ASCII takes one byte and a Chinese character takes two. For
        // example, "C1001" has 5 bytes and gets 27 spaces, and "40立方米" has 2 + 3×2 = 8 bytes and
        // gets 24 spaces. A value over 32 bytes throws.
        return "                                ".substring(value.getBytes("GBK").length) + value;
    }

    private static void assertLines(String slip, String... lines) {
        // Checks only that each expected line occurs somewhere in the slip, not their order or how
        // often they occur; the whole slip becomes the failure message.
        assertTrue(slip, Arrays.asList(slip.split("\n")).containsAll(Arrays.asList(lines)));
    }

    @Test
    public void printsTheBillsOfTwoMetersThatTheServerCalculated() throws Exception {
        // In the first slip, 5690 − 5650 gives the 40, 30 × 2.5 = 75 plus 10 × 3 = 30 gives
        // 105.00, and 105.00 + 75.00 + 1.50 gives 181.50. 161.50 is 181.50 less the 20.00.
        loginAndDownload("dl001", "dl123456");
        // 40 m³ over tiers of 30 at 2.50 and 30 at 3.00; 75.00 + 1.50 still owed, 20.00 paid ahead
        assertLines(print("REC101", "打印成功", "read_state", "2", "current_reading", "5690"), right("C1001"), right("张三"),
                right("3-2-501"), right("20.00"), right("161.50"), right("5650"), right("5690"), right("40立方米"),
                right("2.50元/立方米"), "2024", "30    2.5    75", "10    3    30", right("105.00元"), right("181.50元"), right("大连抄表员"));
        // 110.5 − 98 = 12.5, all of it in the first tier: 12.5 × 2.5 = 31.25.
        assertLines(print("REC105", "打印成功", "read_state", "2", "current_reading", "110.5"), right("C1005"), right("赵六"),
                right("60.00"), right("0"), right("98"), right("110.5"), right("12.5立方米"), "12.5    2.5    31.25", right("31.25元"));
    }

    @Test
    public void eachDepartmentFamilyPrintsItsSlip() throws Exception {
        loginAndDownload("sr001", "sr123456");
        // This login's slip is checked in part; the printer records an image as a line naming its
        // size.
        assertLines(print("REC101", "打印成功", "read_state", "2", "current_reading", "5690"), right("张三"), right("5690"), "30    2.5    75", right("181.50元"), "[image 240x240]");
        loginAndDownload("dt001", "dt123456");
        // Here the lines are not right-aligned, and the tier rows use their own fixed-width layout
        // with trailing spaces.
        assertLines(print("REC101", "打印成功", "read_state", "2", "current_reading", "5690"), "C1001", "张三", "5650", "5690",
                "40立方米", "2.50元/立方米", "105.00元", "1    30     2.5    75      ", "2    10     3      30      ", "181.50元");
        loginAndDownload("px001", "px123456");
        // Here the numbers appear bare, with no trailing zeros and no units.
        assertLines(print("REC101", "打印成功", "read_state", "2", "current_reading", "5690"), "C1001", "张三", "5690", "40", "2.5", "105", "181.5");
    }

    @Test
    public void unreadEstimatedAndIcMetersAndAMissingPrinterGiveTheCodesMessages() throws Exception {
        loginAndDownload("dl001", "dl123456");
        // No columns are written, so REC102 keeps the state it was downloaded with.
        print("REC102", "请先抄表再打印");
        // read_state 3 remains set in the calls below, which change it to 2.
        print("REC102", "未抄见不能打印", "read_state", "3");
        // read_type 06 is refused even with a reading stored.
        print("REC102", "IC卡表不能打印", "read_state", "2", "current_reading", "23500", "read_type", "06");
        // REC103 is refused until the other meters of its household are read.
        print("REC103", "该用户为一户多表，请抄完全部表后再打印账单", "read_state", "2", "current_reading", "1230");
        // Installing without pairing makes the next print report that no printer is paired.
        StandInPrinter.install(false);
        print("REC101", "没有配对打印机", "read_state", "2", "current_reading", "5690");
        // Nothing reached the printer installed in `setUp` during this test, since each earlier
        // print was refused.
        assertEquals("", printer.takeSlip());
    }
}
