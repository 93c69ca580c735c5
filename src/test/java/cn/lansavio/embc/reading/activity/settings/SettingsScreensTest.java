/*
 * Robolectric tests for the collector, print format, map radius and offline map screens. Each test
 * types or selects a value, presses the screen's own control, and reads the result back from
 * PreferenceUtils, from the displayed text, or from the bytes StandInPrinter received. Outcomes
 * that depend on time are reached by advancing the main looper's clock instead of waiting. The
 * print test is the exception and also sleeps in real time.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.task.PrintTask;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.ld.blecardlibrarydes.ble.BLEUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.collector.StandInCollector;
import standin.printer.StandInPrinter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collector, print and more settings (J23, J24, J25), each saved where its readers find it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private APP app;

    @Before
    public void logIn() {
        app = (APP) RuntimeEnvironment.getApplication();
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
    }

    /**
     * Both helpers look up a view by id in any view tree, so they work on a window's decor view
     * and on a list row alike. A missing id or a different view type throws.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void collectorSettingsAreSavedAndConnectingWithNoCollectorTimesOut() {
        // StandInCollector is installed and a new BLEUtil is set on the app before the screen is
        // built.
        StandInCollector.install(false);
        app.setBleUtil(new BLEUtil(app));
        // The decor view is kept so the helpers can search the whole window.
        View screen = Robolectric.setupActivity(CjqSettingsActivity.class).getWindow().getDecorView();
        assertEquals("未连接", text(screen, R.id.activity_cjq_settings_state));

        type(screen, R.id.activity_cjq_settings_read_rate, "4800");
        type(screen, R.id.activity_cjq_settings_read_long, "8");
        type(screen, R.id.activity_cjq_settings_read_times, "3");
        screen.findViewById(R.id.activity_cjq_settings_save).performClick();
        // A new PreferenceUtils for OP1 reads what the screen stored, so the values are checked
        // where another reader would find them rather than in the screen's fields.
        PreferenceUtils saved = new PreferenceUtils(app, "OP1");
        assertEquals(Arrays.asList(4800, 8, 3), Arrays.asList(saved.getReadRate(), saved.getReadLong(), saved.getReadTimes()));

        screen.findViewById(R.id.activity_cjq_settings_connect).performClick();
        // The looper clock is advanced by exactly BLEUtil.CONNECT_TIME_OUT, so the connect timeout
        // fires and the state text changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BLEUtil.CONNECT_TIME_OUT));
        assertEquals("连接超时，未找到采集器", text(screen, R.id.activity_cjq_settings_state));
    }

    @Test
    public void printTypeIsWhatPrintDataTaskReadsAndTheTestSlipReachesThePrinter() throws Exception {
        StandInPrinter printer = StandInPrinter.install(true);
        // PrintTask.close() runs after the printer is installed and before the print screen is
        // opened.
        PrintTask.close();

        PrintFormatActivity activity = Robolectric.setupActivity(PrintFormatActivity.class);
        ((Spinner) activity.findViewById(R.id.activity_print_format_type)).setSelection(2);
        // Idling lets the spinner's selection callback run before the saved print type is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, app.getPreferenceUtils().getPrintType());

        activity.findViewById(R.id.activity_print_format_test).performClick();
        // The loop sleeps 20 ms in real time between idles, so work outside the main looper can
        // finish. It stops at the success toast or after 5 seconds, and the assertion after the
        // loop reports a timeout.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !"打印成功".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        byte[] bytes = printer.take();
        byte[] text = "打印测试\n\n\n".getBytes("GBK");
        // The expected slip is ESC @ (0x1B 0x40), then the GBK text, then ESC J 1 (0x1B 0x4A
        // 0x01). A text of n bytes gives n+5 bytes in all, with the tail at positions n+2 to n+4.
        byte[] expected = new byte[text.length + 5];
        expected[0] = 0x1B;
        expected[1] = 0x40;
        System.arraycopy(text, 0, expected, 2, text.length);
        expected[text.length + 2] = 0x1B;
        expected[text.length + 3] = 0x4A;
        expected[text.length + 4] = 0x01;
        assertArrayEquals(expected, bytes);
    }

    @Test
    public void mapRadiusIsSaved() {
        RadiusParamActivity activity = Robolectric.setupActivity(RadiusParamActivity.class);
        // 200 is the value shown before anything is saved.
        assertEquals("200", text(activity.getWindow().getDecorView(), R.id.activity_radius_param_radius));
        type(activity.getWindow().getDecorView(), R.id.activity_radius_param_radius, "500");
        activity.findViewById(R.id.activity_radius_param_save).performClick();
        assertEquals(500, app.getPreferenceUtils().getLocateRadius());
        // Saving also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineCityDownloadShowsItsProgressUntilFinished() {
        OfflineMapActivity activity = Robolectric.setupActivity(OfflineMapActivity.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.activity_offline_map_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The row is rebuilt from the adapter after each clock step, so the asserted text is what
        // the adapter binds for group 0 at that moment.
        View row = adapter.getGroupView(0, false, null, list);
        assertEquals("全国基础包", text(row, R.id.offline_cities_group_name));
        assertEquals("下载", text(row, R.id.offline_cities_group_status));

        row.findViewById(R.id.offline_cities_group_status).performClick();
        // After 350 ms the download is part way through: 1.2M of 4.0M.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        row = adapter.getGroupView(0, false, null, list);
        assertEquals("下载中", text(row, R.id.offline_cities_group_status));
        assertEquals("1.2M/4.0M", text(row, R.id.offline_cities_group_size));

        // One more second of looper time reaches the finished state.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已下载", text(adapter.getGroupView(0, false, null, list), R.id.offline_cities_group_status));
    }
}
