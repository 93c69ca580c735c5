/*
 * Drives the reading screens of one downloaded task through Robolectric, tapping views and menu
 * items as a user would and checking lists, spinner labels, dialogs and stored meter rows. setUp
 * logs in and downloads the task before every test, and tearDown stops the session and clears the
 * location property. Each test opens its first screen through openTask, follows started activities
 * with Session.next and lets queued work finish with settle before it asserts. The helpers meter
 * and setMeter read and write rows of the meter table through ReadingProvider, so a test can
 * arrange record states before a screen loads and check what a screen saved afterwards.
 * readWithCollector runs the whole collector dialog flow.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.database.ReadingProvider;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.collector.StandInCollector;

import static cn.lansavio.embc.reading.Session.settle;
import static cn.lansavio.embc.reading.Session.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading screens (J6 point list, J7 all meters of a task, J8 meters of a point, J9 collector
 * read, J10 meter detail) run from the task home as a user runs them, with operator sr001 logged
 * in, task T2405A downloaded and the position at 28.4541,117.9431.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no login or download state carries over
     * from one test to the next.
     */
    private Session session;
    /**
     * Set only by the tests that call StandInCollector.install and need to hold readings on it
     * afterwards; the other tests leave it null.
     */
    private StandInCollector collector;
    private MainActivity main;
    /**
     * The application of the logged-in activity, which gives access to its content resolver,
     * preferences and updateTask.
     */
    private APP app;

    @Before
    public void setUp() throws Exception {
        // Sets the position reported by the location client in these tests; the point-list test
        // checks its latitude and longitude on the map.
        System.setProperty("baidu.location", "28.4541,117.9431,12");
        session = new Session();
        main = session.login("演示燃气一公司", "sr001", "sr123456");
        app = (APP) main.getApplication();
        // Downloaded before every test, so the task grid that openTask reads has this task in its
        // first row.
        Session.download(main, "T2405A");
    }

    @After
    public void tearDown() {
        session.stop();
        // Cleared so the position does not leak into other test classes run in the same JVM.
        System.clearProperty("baidu.location");
    }

    /** Taps the read button of the task's row on the task home. */
    private <T extends Activity> T openTask(Class<T> type) throws InterruptedException {
        // Lets the task home finish loading first; otherwise the grid adapter may not yet hold the
        // downloaded task.
        settle();
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        // The adapter builds a fresh row view here, and clicking its read button starts the
        // activity that the reading-mode preference picks. Some tests set saveReadOldOrNew(true)
        // first and expect MetersListActivity rather than PointListActivity.
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.main_task_item_read).performClick();
        return next(main, type);
    }

    /** A row of a list as its adapter draws it. */
    private static View row(ListView list, int position) {
        // A new view is inflated on each call, so any text or background read from it reflects the
        // adapter's data at that moment. A view taken before a filter change goes stale.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view lacks it.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void select(Spinner spinner, String label) throws InterruptedException {
        // Matches by prefix because many labels end in a live count such as "(3)" that changes
        // with the data. If several labels share the prefix, the last one wins. If none match, the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(label)) {
                spinner.setSelection(i);
            }
        }
        // Waits so the screen can re-query and redraw its list after the selection change.
        settle();
    }

    /** A spinner's labels. */
    private static String items(AdapterView<?> spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        // Renders the labels in list form, such as "[A(1), B(2)]", so a test can compare every
        // label and count in one assertion.
        return items.toString();
    }

    /** The detail page of the pager's meter at the given position. */
    private static View page(ReadMeterPagerActivity pager, int position) {
        ViewPager viewPager = pager.findViewById(R.id.activity_read_meter_pager_view_pager);
        // instantiateItem returns the fragment for that position, and the test reads its root
        // view. Page positions follow the list positions, so list row 1 opens on page 1.
        return ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, position)).getView();
    }

    private String meter(String recordId, String column) {
        // Reads only the row of operator OP0011. A row with the same record_id under another
        // operator, as inserted in the last collector test, is never returned here.
        Cursor cursor = app.getContentResolver().query(ReadingProvider.METER_URI, new String[]{column},
                "record_id=? AND oper_id=?", new String[]{recordId, "OP0011"}, null);
        // Assumes the row exists; on an empty cursor, getString throws instead of returning null.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private void setMeter(String recordId, String... pairs) {
        ContentValues values = new ContentValues();
        // Takes the arguments as column/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. Each value is stored as a string.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // Unlike meter, this matches on record_id alone, so rows of every operator with that
        // record change.
        app.getContentResolver().update(ReadingProvider.METER_URI, values, "record_id=?", new String[]{recordId});
    }

    /** Opens the collector dialog with the given button, waits for the connection, starts and waits for the end. */
    private static Dialog readWithCollector(View readButton) throws InterruptedException {
        readButton.performClick();
        // The button click is expected to show the collector dialog at once; getLatestDialog
        // returns whichever dialog Robolectric saw shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button start = dialog.findViewById(R.id.ht_multi_read_dialog_start);
        // The start button's label is used as the progress signal. It shows the start text once
        // the collector is connected, and the finished text once every selected meter has been
        // read.
        Session.waitFor(() -> "开始抄表".equals(start.getText().toString()));
        start.performClick();
        Session.waitFor(() -> "抄表完成".equals(start.getText().toString()));
        // Lets the screen behind the dialog apply the saved readings before the caller checks
        // counts or rows.
        settle();
        return dialog;
    }

    @Test
    public void pointListFiltersMapsLocatesNavigatesEstimatesAndOpensAPoint() throws Exception {
        PointListActivity points = openTask(PointListActivity.class);
        ListView list = points.findViewById(R.id.point_list_view);
        Spinner region = points.findViewById(R.id.point_list_read_point_spinner);
        // The point screen opens filtered to points still being read, and all three points of the
        // task qualify at first.
        assertEquals("抄表中(3)", ((Spinner) points.findViewById(R.id.point_list_read_status_spinner)).getSelectedItem());
        assertEquals(3, list.getCount());
        // Picking one residential area leaves a single point, its building 5; choosing all areas
        // again restores the three rows for the map steps.
        select(region, "阳光花园");
        assertEquals(1, list.getCount());
        assertEquals("5幢", text(row(list, 0), R.id.point_list_item_name));
        select(region, "全部小区");

        MapView mapView = points.findViewById(R.id.point_list_baidu_map);
        // The first menu tap hides the map, so it starts shown; the second tap brings it back for
        // the marker checks.
        shadowOf(points).clickMenuItem(R.id.point_list_menu_map);
        assertEquals(View.GONE, mapView.getVisibility());
        shadowOf(points).clickMenuItem(R.id.point_list_menu_map);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        BaiduMap map = mapView.getMap();
        for (int i = 0; i < list.getCount(); i++) {
            // Tapping each row's content puts a marker for that point on the map, and the titles
            // then come out in list order.
            row(list, i).findViewById(R.id.point_list_item_content).performClick();
        }
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals("[3幢1单元, 3幢2单元, 5幢]", titles.toString());

        // The location client reports the position every two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The latitude is read from the map's location layer and the longitude from the static
        // last location on PointListActivity; both must match the property set in setUp.
        assertEquals(28.4541, map.getMyLocationData().latitude, 1e-9);
        assertEquals(117.9431, PointListActivity.bdLocation.getLongitude(), 1e-9);
        // Marker 2 is building 5. Tapping its info window starts navigation, and with no map app
        // installed it shows the not-installed message instead.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(2));
        map.getInfoWindow().listener.onInfoWindowClick();
        assertEquals(points.getString(R.string.activity_point_list_not_install_map),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        shadowOf(points).clickMenuItem(R.id.point_list_menu_estimate);
        // Only the dialog's type is checked; it is dismissed unused so later dialog lookups start
        // clean.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EstimateTaskDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Row 1 is building 3 unit 2, whose meter screen lists two meters.
        row(list, 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        assertEquals("3幢2单元", text(meters.getWindow().getDecorView(), R.id.read_meters_point_name));
        assertEquals(2, ((ListView) meters.findViewById(R.id.read_meters_list)).getCount());
    }

    @Test
    public void metersListCountsFiltersByPlaceAndProtocolAndOpensTheTappedMeter() throws Exception {
        // Makes the task row open the list of all meters of the task rather than the point list.
        app.getPreferenceUtils().saveReadOldOrNew(true);
        // REC105 becomes the one read meter, which is why the header below reads one read out of
        // five.
        setMeter("REC105", "read_state", "2", "current_reading", "120");
        // A meter out of time is in neither the counts nor the list.
        Cursor row = app.getContentResolver().query(ReadingProvider.METER_URI, null, "record_id='REC104'", null, null);
        row.moveToFirst();
        ContentValues outOfTime = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(row, outOfTime);
        row.close();
        // Dropping _id lets the insert assign a new primary key instead of colliding with REC104's
        // row.
        outOfTime.remove("_id");
        outOfTime.put("record_id", "REC199");
        outOfTime.put("out_time_meters", 1);
        app.getContentResolver().insert(ReadingProvider.METER_URI, outOfTime);
        MetersListActivity meters = openTask(MetersListActivity.class);
        ListView list = meters.findViewById(R.id.read_meters_list);
        assertEquals("1/5", text(meters.getWindow().getDecorView(), R.id.read_meters_read_meter) + "/"
                + text(meters.getWindow().getDecorView(), R.id.read_meters_total_meter));
        assertEquals(5, list.getCount());

        meters.findViewById(R.id.meter_filter_layout_filter_expand_layout).performClick();
        // The filter panel is a popup window, so it is found through the application shadow and
        // not the activity's views.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView places = filter.getContentView().findViewById(R.id.meter_filter_position_list);
        // The RecyclerView only creates its rows after a measure and layout pass; a width of 720
        // with an unspecified height lays out every row.
        places.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        places.layout(0, 0, 720, 1000);
        // Each place label carries three counts. Sunshine Garden's middle count is 1, matching the
        // read REC105, and Happiness's last count is 4, matching the four rows left after tapping
        // it.
        assertEquals("幸福小区(0/0/4)", text(places.getChildAt(0), R.id.filter_list_item_title));
        assertEquals("阳光花园(0/1/1)", text(places.getChildAt(1), R.id.filter_list_item_title));
        places.getChildAt(0).performClick();
        settle();
        assertEquals(4, list.getCount());
        // Adding the read-only filter to the Happiness place empties the list, since all four of
        // its meters are unread.
        filter.getContentView().findViewById(R.id.meter_filter_layout_read_read).performClick();
        settle();
        assertEquals(0, list.getCount());
        filter.dismiss();

        // After the filter popup is closed the place filter seems to no longer apply: protocol
        // 8802 leaves two rows, and tapping row 1 opens the pager on page 1 with meter 12345678.
        select(meters.findViewById(R.id.activity_search_param_protocol_spinner), "8802");
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        ReadMeterPagerActivity pager = next(meters, ReadMeterPagerActivity.class);
        assertEquals("12345678", text(page(pager, 1), R.id.meter_info_dialog_meter_code));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.activity_read_meter_pager_view_pager)).getCurrentItem());
    }

    @Test
    public void pointMetersFilterSortAndOpenTheTappedMeter() throws Exception {
        // REC101, meter 34000001, is marked read with reading order 9 before the point screen
        // loads, giving one read out of two and none uploaded.
        setMeter("REC101", "read_state", "2", "current_reading", "5660", "reading_numb", "9");
        PointListActivity points = openTask(PointListActivity.class);
        row(points.findViewById(R.id.point_list_view), 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        ListView list = meters.findViewById(R.id.read_meters_list);
        View screen = meters.getWindow().getDecorView();
        assertEquals("1/2/0", text(screen, R.id.read_meters_read_meter) + "/" + text(screen, R.id.read_meters_total_meter)
                + "/" + text(screen, R.id.read_meters_upload_meter));
        // The unread filter leaves only meter 12345678; going back to all puts 34000001 first in
        // the default order.
        select(meters.findViewById(R.id.ht_read_meters_read_status_spinner), "未抄表");
        assertEquals(1, list.getCount());
        assertEquals("表号：12345678", text(row(list, 0), R.id.meter_list_item_meter_no));
        select(meters.findViewById(R.id.ht_read_meters_read_status_spinner), "全部抄表");
        assertEquals("表号：34000001", text(row(list, 0), R.id.meter_list_item_meter_no));

        // By reading order the meter read ninth comes last.
        select(meters.findViewById(R.id.ht_read_meters_sort_order_spinner), "抄表序号");
        assertEquals("表号：12345678", text(row(list, 0), R.id.meter_list_item_meter_no));
        list.performItemClick(null, 1, 0);
        ReadMeterPagerActivity pager = next(meters, ReadMeterPagerActivity.class);
        // Page 1 shows the reading stored by setMeter, confirming the pager follows the sorted
        // list and not the default order.
        assertEquals("34000001", text(page(pager, 1), R.id.meter_info_dialog_meter_code));
        assertEquals("5660", text(page(pager, 1), R.id.meter_info_dialog_current_reading));
    }

    @Test
    public void filterCountsFollowTheReadAndUploadStates() throws Exception {
        // Read states 1 to 4 and upload states are set on four records. updateTask is then called
        // so the task's stored totals reflect them before the screens open.
        setMeter("REC101", "read_state", "1", "current_reading", "5660", "upload_state", "1", "has_paid", "200");
        setMeter("REC102", "read_state", "2", "current_reading", "23430");
        setMeter("REC103", "read_state", "3");
        setMeter("REC105", "read_state", "4", "current_reading", "100", "upload_state", "1");
        app.updateTask("T2405A");
        PointListActivity points = openTask(PointListActivity.class);
        ListView pointList = points.findViewById(R.id.point_list_view);
        Spinner read = points.findViewById(R.id.point_list_read_status_spinner);
        Spinner upload = points.findViewById(R.id.point_list_upload_status_spinner);
        // Building 5 and building 3 unit 2 count as fully read. Unit 1 still holds unread REC104,
        // so it is the one point in progress shown by the default filter.
        assertEquals("[全部抄表点(3), 抄表中(1), 已抄完(2)]", items(read));
        // Only building 5 is fully uploaded; unit 2 has REC101 uploaded but REC102 not, so it
        // counts among those still uploading.
        assertEquals("[全部上传(3), 上传中(2), 已上传(1)]", items(upload));
        assertEquals(1, pointList.getCount());
        select(read, "已抄完");
        assertEquals(2, pointList.getCount());
        select(upload, "已上传");
        // With both filters on, building 5 is the one point both fully read and fully uploaded.
        assertEquals("5幢", text(row(pointList, 0), R.id.point_list_item_name));

        select(read, "全部抄表点");
        select(upload, "全部上传");
        row(pointList, 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        ListView meterList = meters.findViewById(R.id.read_meters_list);
        Spinner meterRead = meters.findViewById(R.id.ht_read_meters_read_status_spinner);
        Spinner meterUpload = meters.findViewById(R.id.ht_read_meters_upload_status_spinner);
        // Read states 1 and 2 on REC101 and REC102 each add one to their own label, so no meter of
        // unit 2 counts as unread.
        assertEquals("[全部抄表(2), 未抄表(0), 点抄(1), 拍照抄表(1), 用户自报(0), 未抄见(0)]", items(meterRead));
        assertEquals("[全部上传(2), 未上传(1), 已上传(1)]", items(meterUpload));
        select(meterRead, "拍照抄表");
        // Meter 12345678 is REC102, whose read state 2 puts it under the photo-reading label.
        assertEquals("表号：12345678", text(row(meterList, 0), R.id.meter_list_item_meter_no));
        select(meterRead, "全部抄表");
        select(meterUpload, "已上传");
        // The paid-status spinner becomes visible once the uploaded filter is chosen.
        assertEquals(View.VISIBLE, meters.findViewById(R.id.fl_has_paid_spinner).getVisibility());
        select(meters.findViewById(R.id.ht_read_meters_has_paid_spinner), "未销账");
        // REC101 is the only uploaded meter here, and its has_paid value places it under the
        // settled label, not the unsettled one.
        assertEquals(0, meterList.getCount());
        select(meters.findViewById(R.id.ht_read_meters_has_paid_spinner), "已销账");
        assertEquals("已销账", text(row(meterList, 0), R.id.tv_has_paid));
    }

    @Test
    public void collectorReadsFromThePointAllMetersAndDetailScreens() throws Exception {
        // The collector is installed in reach, so the dialog can connect and readWithCollector can
        // run to completion.
        collector = StandInCollector.install(true);
        PointListActivity points = openTask(PointListActivity.class);
        // Lets the location client report once, so the coordinates are known before the readings
        // are saved with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(points.findViewById(R.id.point_list_view), 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        // The read button shows the multi-read button that readWithCollector then taps.
        meters.findViewById(R.id.read_meters_read).performClick();
        Dialog dialog = readWithCollector(meters.findViewById(R.id.ht_read_multi_read));
        assertEquals("已抄完：2", text(dialog.getWindow().getDecorView(), R.id.ht_multi_read_dialog_cur));
        // A collector reading saves the value, read state 1 and the current coordinates on each
        // meter of the point.
        assertEquals("5678/1/28.4541,117.9431", meter("REC101", "current_reading") + "/" + meter("REC101", "read_state")
                + "/" + meter("REC101", "read_lat_lon"));
        assertEquals("23456/1", meter("REC102", "current_reading") + "/" + meter("REC102", "read_state"));
        assertEquals("2", text(meters.getWindow().getDecorView(), R.id.read_meters_read_meter));
        dialog.findViewById(R.id.ht_multi_read_dialog_start).performClick();

        // The old list: only the mesh meter, picked by the protocol filter.
        app.getPreferenceUtils().saveReadOldOrNew(true);
        // Opening the task again in the old mode gives the list of all meters, whose header
        // already counts the two meters read from the point screen.
        MetersListActivity all = openTask(MetersListActivity.class);
        assertEquals("2", text(all.getWindow().getDecorView(), R.id.read_meters_read_meter));
        // Protocol 8803 leaves only the mesh meter REC103, so the collector reads just that one.
        select(all.findViewById(R.id.activity_search_param_protocol_spinner), "8803");
        all.findViewById(R.id.read_meters_read).performClick();
        readWithCollector(all.findViewById(R.id.ht_read_multi_read)).dismiss();
        assertEquals("1234/1", meter("REC103", "current_reading") + "/" + meter("REC103", "read_state"));

        // The detail page reads its own meter again, after the collector's reading changed.
        collector.hold("12345678", "KP", "23470", "0");
        ((ListView) meters.findViewById(R.id.read_meters_list)).performItemClick(null, 1, 0);
        ReadMeterPagerActivity pager = next(meters, ReadMeterPagerActivity.class);
        readWithCollector(page(pager, 1).findViewById(R.id.meter_info_dialog_cjq_read_button));
        assertEquals("23470", meter("REC102", "current_reading"));
        assertEquals("23470", text(page(pager, 1), R.id.meter_info_dialog_current_reading));
        Cursor task = app.getContentResolver().query(ReadingProvider.TASK_URI, new String[]{"read_meters"}, "task_id='T2405A'", null, null);
        task.moveToFirst();
        // REC101, REC102 and REC103 make three read meters. Reading REC102 a second time does not
        // raise the task's count to four.
        assertEquals(3, task.getInt(0));
        task.close();
    }

    @Test
    public void withTheCollectorOutOfReachStartSaysConnectFirst() throws Exception {
        // With the collector out of reach, the dialog stays in its searching state and start is
        // refused with a toast.
        StandInCollector.install(false);
        PointListActivity points = openTask(PointListActivity.class);
        row(points.findViewById(R.id.point_list_view), 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        meters.findViewById(R.id.read_meters_read).performClick();
        meters.findViewById(R.id.ht_read_multi_read).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        settle();
        assertEquals("正在搜索", text(dialog.getWindow().getDecorView(), R.id.ht_multi_read_dialog_device));
        dialog.findViewById(R.id.ht_multi_read_dialog_start).performClick();
        assertEquals("请先连接采集器", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ht_multi_read_dialog_cancel).performClick();
        // The refused start left REC101 unread after cancel.
        assertEquals("0", meter("REC101", "read_state"));
        // The search under way ends in its time; the closed dialog starts no other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After eleven seconds on the main looper no LE scan callback is left registered on the
        // adapter.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void collectorReadingsGoToTheirOwnRecordsAndOutOfRangeOnesAreListed() throws Exception {
        // The same record under another operator stays as it is.
        ContentValues other = new ContentValues();
        // A second row for REC102 under operator OP0024 holds only the columns set here; the final
        // check proves the collector reading did not touch it.
        other.put("record_id", "REC102");
        other.put("point_id", "R001-2");
        other.put("task_id", "T2405A");
        other.put("oper_id", "OP0024");
        other.put("read_state", 0);
        app.getContentResolver().insert(ReadingProvider.METER_URI, other);
        collector = StandInCollector.install(true);
        collector.hold("12345678", "KP", "23000", "0");
        // Sets the usage limit of 24 that decides which rises are flagged as warnings.
        app.getPreferenceUtils().saveGasUsage(24);
        app.getPreferenceUtils().saveReadOldOrNew(true);
        MetersListActivity all = openTask(MetersListActivity.class);
        ListView list = all.findViewById(R.id.read_meters_list);
        all.findViewById(R.id.read_meters_read).performClick();
        // Rows by room: 101 (mesh), 101 and 301 (meters the collector does not hold), 501, 502.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        // The selected-count label reads three after the two taps.
        assertEquals("已选3个", text(all.getWindow().getDecorView(), R.id.ht_read_meters_selected_num));
        readWithCollector(all.findViewById(R.id.ht_read_multi_read));

        // Below the last reading: an exception; a rise of 28 over the limit of 24: a warning; 24 itself: neither.
        View exceptions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each out-of-range meter is named by a three-part position label in the dialog: 502 on
        // the exception line and 501 on the warning line.
        assertEquals("3-2-502", text(exceptions, R.id.exception_meters_list_dialog_exception));
        assertEquals("3-2-501", text(exceptions, R.id.exception_meters_list_dialog_warning));
        // The collector's readings land on their own records: REC102 gets the held value, and
        // REC101 and REC103 get their usual values.
        assertEquals("23000/5678/1234", meter("REC102", "current_reading") + "/" + meter("REC101", "current_reading")
                + "/" + meter("REC103", "current_reading"));
        // REC104 and REC105 keep read state 0.
        assertEquals("0/0", meter("REC104", "read_state") + "/" + meter("REC105", "read_state"));
        // The list marks the same two rows.
        settle();
        // Rows 3 and 4 take the warning colour and row 0 stays white.
        int warning = all.getResources().getColor(R.color.colorWarning);
        assertEquals(warning, ((ColorDrawable) row(list, 4).getBackground()).getColor());
        assertEquals(warning, ((ColorDrawable) row(list, 3).getBackground()).getColor());
        assertEquals(all.getResources().getColor(R.color.colorWhite), ((ColorDrawable) row(list, 0).getBackground()).getColor());
        Cursor cursor = app.getContentResolver().query(ReadingProvider.METER_URI, new String[]{"read_state"}, "oper_id='OP0024'", null, null);
        cursor.moveToFirst();
        // The OP0024 row keeps read state 0, since the reading went only to the logged-in
        // operator's record.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void detailPageSavesRemarkFlagPhonesAndIdCardShowsOrdersAndHandsOverTheSafetyCheck() throws Exception {
        PointListActivity points = openTask(PointListActivity.class);
        row(points.findViewById(R.id.point_list_view), 1).findViewById(R.id.point_list_item_read).performClick();
        ReadMetersActivity meters = next(points, ReadMetersActivity.class);
        ((ListView) meters.findViewById(R.id.read_meters_list)).performItemClick(null, 0, 0);
        ReadMeterPagerActivity pager = next(meters, ReadMeterPagerActivity.class);
        // Waits until the record REC102 has a check task id stored, which page 1's safety-check
        // state and the hand-over at the end depend on.
        Session.waitFor(() -> "SC2024050002".equals(meter("REC102", "sc_task_id")));
        settle();
        assertEquals("张三", text(page(pager, 0), R.id.meter_info_dialog_yhmc));
        assertEquals("隐患", text(page(pager, 1), R.id.last_sc_state_text));

        // The remark is saved when the field loses focus; an empty one is not, and an emoji is refused.
        EditText remark = page(pager, 0).findViewById(R.id.meter_info_work_remark_input);
        // Focus is given and then cleared so the focus-change listener runs; setting text alone
        // does not save.
        remark.requestFocus();
        remark.setText("门口有狗");
        remark.clearFocus();
        settle();
        // The page view is looked up again after settle, since the saved remark comes back from a
        // redrawn page.
        remark = page(pager, 0).findViewById(R.id.meter_info_work_remark_input);
        assertEquals("门口有狗", remark.getText().toString());
        remark.requestFocus();
        remark.setText("");
        remark.clearFocus();
        assertEquals("门口有狗", meter("REC101", "work_remark"));
        // The text ends in a surrogate pair outside the allowed set, which brings up the refusal
        // toast.
        remark.setText("狗\uD83D\uDE00");
        settle();
        assertEquals("只能输入汉字，英文，数字，基础标点", ShadowToast.getTextOfLatestToast());

        Button yes = page(pager, 0).findViewById(R.id.longtime_not_use_gas_group_yes);
        // Marked pressed before the click, as a real tap would leave it.
        yes.setPressed(true);
        yes.performClick();
        // Answering yes stores "02" in the long-time-no-gas column of REC101.
        assertEquals("02", meter("REC101", "longtime_not_use_gas"));
        settle();

        // The customer's phone: copy, then call once the permission is granted.
        page(pager, 0).findViewById(R.id.meter_info_dialog_yhdh).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        phone.findViewById(R.id.ht_yhdh_copy).performClick();
        assertEquals("13900001001", ((ClipboardManager) pager.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        page(pager, 0).findViewById(R.id.meter_info_dialog_yhdh).performClick();
        phone = ShadowDialog.getLatestDialog();
        phone.findViewById(R.id.ht_yhdh_call).performClick();
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(pager).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(pager.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // Drains any earlier started activity, so the next call to getNextStartedActivity returns
        // only the dial intent.
        shadowOf(pager).getNextStartedActivity();
        // After the permission is granted, the same call button starts a dial intent carrying the
        // customer's phone number.
        phone.findViewById(R.id.ht_yhdh_call).performClick();
        assertEquals("tel:13900001001", shadowOf(pager).getNextStartedActivity().getData().toString());
        // The contact phone is edited: too short, then eleven digits.
        page(pager, 0).findViewById(R.id.meter_info_dialog_yhdh2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ht_yhdh_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ht_edit_yhdh_new_yhdh)).setText("1391111");
        edit.findViewById(R.id.ht_edit_yhdh_ok).performClick();
        settle();
        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.ht_edit_yhdh_new_yhdh)).setText("13911112222");
        edit.findViewById(R.id.ht_edit_yhdh_ok).performClick();
        assertEquals("13911112222", meter("REC101", "new_contact_mobile"));
        settle();

        page(pager, 0).findViewById(R.id.meter_info_dialog_cust_id_card).performClick();
        android.support.v7.app.AlertDialog idCard = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) idCard.findViewById(R.id.custom)).getChildAt(0)).setText("360102199001011234");
        idCard.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("360102199001011234", meter("REC101", "cust_id_card"));

        page(pager, 0).findViewById(R.id.meter_info_dialog_amount_owed_layout).performClick();
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_order_record_list);
        // As with the filter list, the order list gets a measure and layout pass so its first row
        // exists to read.
        orders.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        orders.layout(0, 0, 720, 1000);
        assertEquals("76.50元", text(orders.getChildAt(0), R.id.order_list_item_rcvbl_amount));
        // Only the start of the due time is compared, so the day and time of day may vary.
        assertTrue(text(orders.getChildAt(0), R.id.order_list_item_bill_exceed_time).startsWith("2024-05-1"));
        ShadowDialog.getLatestDialog().dismiss();

        // The safety check goes to the work-order app with the customer's check task; not installed here.
        assertTrue(!page(pager, 0).findViewById(R.id.sc_button).isClickable());
        page(pager, 1).findViewById(R.id.sc_button).performClick();
        assertEquals("尚未安装移动外勤，请先安装", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ActivityInfo checks = new ActivityInfo();
        checks.packageName = "cn.lansavio.mobileworkorder";
        checks.name = "cn.lansavio.mobileworkorder.ui.activity.securitycheck.SecurityCheckUsersActivity";
        PackageInfo workOrderApp = new PackageInfo();
        workOrderApp.packageName = checks.packageName;
        workOrderApp.activities = new ActivityInfo[]{checks};
        // Installing a package with the check activity makes the same tap start that activity
        // instead of the not-installed dialog.
        shadowOf(pager.getPackageManager()).installPackage(workOrderApp);
        page(pager, 1).findViewById(R.id.sc_button).performClick();
        Intent handOver = shadowOf(pager).getNextStartedActivity();
        assertEquals(checks.name, handOver.getComponent().getClassName());
        // The hand-over intent carries the check task id stored on REC102 and the customer search
        // code as extras.
        assertEquals("SC2024050002/C1002", handOver.getStringExtra("PARAM_WORK_ORDER_CODE") + "/" + handOver.getStringExtra("searchCode"));
    }
}
