/*
 * Tests log in through Session against its server and download the named tasks. They write
 * readings straight into the provider as the read dialogs do, then start uploads from the
 * different entry points. Each upload is checked twice: against the server's copy through sent,
 * and against the local upload_state and upload_time columns. setUp creates a new Session and
 * tearDown stops it. login must run first in each test because it sets main and app, which rows,
 * meter and read use. toast wraps an action, waits for the toast that ends it and settles pending
 * work, so the assertions after it see a finished upload.
 */
package cn.lansavio.embc.reading.activity.upload;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerActivity;
import cn.lansavio.embc.reading.activity.read.ReadMetersActivity;
import cn.lansavio.embc.reading.activity.settings.SettingsActivity;
import cn.lansavio.embc.reading.activity.settings.UploadRecordActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.database.ReadingProvider;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static cn.lansavio.embc.reading.Session.settle;
import static cn.lansavio.embc.reading.Session.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads (J17) from the upload screen, a point's menu, the detail pager's menu and the re-upload
 * button, and the upload records (J20), with operator sr001 (OP0011) logged in and its tasks
 * downloaded. Readings are written as the read dialogs write them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    private Session session;
    private MainActivity main;
    private APP app;

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * For each task id, waits until the task row exists, opens and accepts its download dialog,
     * then waits until its points are stored. Tasks are handled one at a time, in the given order.
     */
    private void login(String... taskIds) throws Exception {
        main = session.login("演示燃气一公司", "sr001", "sr123456");
        app = (APP) main.getApplication();
        for (String taskId : taskIds) {
            Session.waitFor(() -> rows(ReadingProvider.TASK_URI, taskId) > 0);
            main.showDownloadDialog(taskId, taskId);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Session.waitFor(() -> rows(ReadingProvider.POINT_URI, taskId) > 0);
        }
    }

    private int rows(android.net.Uri uri, String taskId) {
        // Counts the rows of uri whose task_id matches; the result is 0 when there are none.
        Cursor cursor = app.getContentResolver().query(uri, null, "task_id=?", new String[]{taskId}, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private String meter(String recordId, String column) {
        // The record must exist, because moveToFirst is not checked. task_id and point_id are also
        // projected, but only column 0, the requested one, is returned.
        Cursor cursor = app.getContentResolver().query(ReadingProvider.METER_URI, new String[]{column, "task_id", "point_id"},
                "record_id=?", new String[]{recordId}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** Saves a reading of the given state as the read dialogs do, counts included. */
    private void read(String recordId, int state, String... pairs) {
        ContentValues values = new ContentValues();
        // read_state and current_rec_time are put first, so a pair naming either column replaces
        // it.
        values.put("read_state", state);
        values.put("current_rec_time", System.currentTimeMillis());
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        app.getContentResolver().update(ReadingProvider.METER_URI, values, "record_id=?", new String[]{recordId});
        // updatePointAndTask is called with the record's own task and point, read back through
        // meter, so the list screens show the counts a real read leaves.
        app.updatePointAndTask(meter(recordId, "task_id"), meter(recordId, "point_id"));
    }

    /** A photo the manual read took, in the app's picture folder. */
    private String photo(String name) throws Exception {
        File file = new File(APP.picPath, name);
        // Each photo's content includes its file name, so the bytes differ between photos and can
        // be compared with what the server serves back.
        Files.write(file.toPath(), ("photo " + name).getBytes());
        return file.getPath();
    }

    /** Does the action and gives the toast that ends it. */
    private static String toast(Runnable action) throws InterruptedException {
        // The reset makes the wait below ignore any older toast.
        ShadowToast.reset();
        action.run();
        Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // settle lets work posted around the toast finish before the caller asserts.
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The reading the server holds: recordState/dataFrom/curReading/unReadType. */
    private String sent(String recordId) {
        // Joins four fields with slashes; a field the server copy lacks prints as null. The record
        // must already be on the server, or getString is called on null.
        JSONObject reading = session.server.reading("OP0011", recordId);
        return reading.getString("recordState") + "/" + reading.getString("dataFrom") + "/" + reading.getString("curReading")
                + "/" + reading.getString("unReadType");
    }

    private ReadMetersActivity point(String taskId, String pointId) throws InterruptedException {
        // The point's name extra is set to its id.
        Intent intent = new Intent(app, ReadMetersActivity.class).putExtra("Constants.Extra.TASK_ID", taskId)
                .putExtra("Constants.Extra.POINT_ID", pointId).putExtra("Constants.Extra.POINT_NAME", pointId);
        ReadMetersActivity meters = Robolectric.buildActivity(ReadMetersActivity.class, intent).setup().get();
        // settle lets the screen load its meters before the caller uses it.
        settle();
        return meters;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole body at url; the stream is closed even when reading throws.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void readingsAndPhotosReachTheServerFromAPointThePagerAndTheUploadScreen() throws Exception {
        // Both tasks are downloaded; T2405B is uploaded later from the upload screen.
        login("T2405A", "T2405B");
        String photo = photo("REC102.jpg");
        // State 1 is a plain reading, and state 2 adds a photo path.
        read("REC101", 1, "current_reading", "5678");
        read("REC102", 2, "current_reading", "23460", "pic_path", photo);
        ReadMetersActivity meters = point("T2405A", "R001-2");
        assertEquals("任务上传成功", toast(() -> shadowOf(meters).clickMenuItem(R.id.action_single_upload)));
        // State 1 arrives as recordState 01 and dataFrom 01 with the reading, and with no unread
        // type.
        assertEquals("01/01/5678/null", sent("REC101"));
        String url = meter("REC102", "pic_url");
        assertEquals(url, session.server.reading("OP0011", "REC102").getString("picUrl"));
        // The bytes served at pic_url must equal the local file, so the image reaches the server
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), fetch(url));
        assertEquals("1", meter("REC101", "upload_state"));
        assertNotNull(meter("REC102", "upload_time"));
        // The point's uploaded count now reads 2, one for each of REC101 and REC102.
        assertEquals("2", text(meters, R.id.read_meters_upload_meter));

        read("REC103", 2, "current_reading", "1250", "pic_path", photo("REC103.jpg"));
        read("REC104", 3, "unread_type", "4");
        ReadMetersActivity other = point("T2405A", "R001-1");
        ((ListView) other.findViewById(R.id.read_meters_list)).performItemClick(null, 0, 0);
        ReadMeterPagerActivity pager = next(other, ReadMeterPagerActivity.class);
        assertEquals("任务上传成功", toast(() -> shadowOf(pager).clickMenuItem(R.id.action_single_upload)));
        assertNotNull(session.server.reading("OP0011", "REC103").getString("picUrl"));
        assertNull(session.server.reading("OP0011", "REC104"));

        read("REC201", 1, "current_reading", "15300");
        read("REC202", 4, "current_reading", "2250", "remain_gas", "88", "cumulate_gas", "1800");
        read("REC203", 3, "unread_type", "1");
        shadowOf(main).clickMenuItem(R.id.action_upload);
        UploadActivity upload = next(main, UploadActivity.class);
        ListView tasks = upload.findViewById(R.id.upload_list_view);
        Spinner uploadFilter = upload.findViewById(R.id.upload_upload_status_spinner);
        // The list starts with the two downloaded tasks.
        assertEquals(2, tasks.getCount());
        assertEquals("任务上传成功", toast(() -> tasks.performItemClick(null, 0, 0))); // 2024-05 商业街
        // State 4 goes as recordState 01 and dataFrom 03 with its reading. State 3 goes as 02,
        // with only unReadType 1 set.
        assertEquals("01/03/2250/null", sent("REC202"));
        assertEquals("02/null/null/1", sent("REC203"));
        // The count falls from 2 to 1 and the filter's third entry now counts 1, so the uploaded
        // task has left the current filter for that entry.
        assertEquals(1, tasks.getCount());
        assertEquals("已上传(1)", uploadFilter.getItemAtPosition(2));
        assertEquals("已抄完(1)", ((Spinner) upload.findViewById(R.id.upload_read_status_spinner)).getItemAtPosition(2));
        uploadFilter.setSelection(2);
        settle();
        // Under the uploaded filter the task shows all three of its meters as read and uploaded.
        assertEquals("总数:3 已抄:3 已上传:3", ((TextView) tasks.getAdapter().getView(0, null, tasks)
                .findViewById(R.id.upload_list_item_task_content)).getText().toString());
    }

    @Test
    public void eachReadStateIsSentInItsShapeOnceAndOnlyAcknowledgedRowsAreMarked() throws Exception {
        session.server.issueToken("sr001", "langXin");
        login("T2405A");
        String photo = photo("REC102.jpg");
        read("REC101", 1, "current_reading", "5678");
        read("REC102", 2, "current_reading", "23460", "pic_path", photo);
        read("REC103", 3, "unread_type", "4");
        read("REC104", 4, "current_reading", "420", "remain_gas", "30", "cumulate_gas", "450");
        // REC999 belongs to the task and operator and is waiting for upload, so it is sent. It
        // must stay at upload_state 0 because only rows the server acknowledges are marked.
        ContentValues unknown = new ContentValues();
        unknown.put("record_id", "REC999");
        for (String[] pair : new String[][]{{"task_id", "T2405A"}, {"point_id", "R001-1"}, {"oper_id", "OP0011"}, {"read_state", "1"},
                {"upload_state", "0"}, {"current_reading", "7"}}) {
            unknown.put(pair[0], pair[1]);
        }
        app.getContentResolver().insert(ReadingProvider.METER_URI, unknown);
        shadowOf(main).clickMenuItem(R.id.action_upload);
        UploadActivity upload = next(main, UploadActivity.class);
        ListView tasks = upload.findViewById(R.id.upload_list_view);
        assertEquals("任务上传成功", toast(() -> tasks.performItemClick(null, 0, 0)));
        assertEquals("01/01/5678/null", sent("REC101"));
        assertEquals(meter("REC102", "pic_url"), session.server.reading("OP0011", "REC102").getString("picUrl"));
        assertEquals("02/null/null/4", sent("REC103"));
        assertEquals("01/03/420/null", sent("REC104"));
        // REC105 was never read, so nothing of it is sent and it stays at 0.
        assertNull(session.server.reading("OP0011", "REC105"));
        for (String recordId : new String[]{"REC101", "REC102", "REC103", "REC104"}) {
            assertEquals("1", meter(recordId, "upload_state"));
            // Every uploaded row carries the same upload_time as REC101, so one batch is stamped
            // with one time.
            assertEquals(meter("REC101", "upload_time"), meter(recordId, "upload_time"));
        }
        assertEquals("0", meter("REC105", "upload_state"));
        assertEquals("0", meter("REC999", "upload_state"));

        // An uploaded row is not sent again, unless the point's re-upload button sends them all.
        app.getContentResolver().update(ReadingProvider.METER_URI, contentValues("current_reading", "5680"), "record_id='REC101'", null);
        // A second list upload must leave the server copy of REC101 at 5678, because REC101 is
        // already marked uploaded.
        assertEquals("任务上传成功", toast(() -> tasks.performItemClick(null, 0, 0)));
        assertEquals("01/01/5678/null", sent("REC101"));
        ReadMetersActivity meters = point("T2405A", "R001-2");
        String firstTime = meter("REC102", "upload_time");
        meters.findViewById(R.id.upload_again).performClick();
        // The re-upload button asks for confirmation first. Only the OK click sends the point's
        // rows again, including the changed reading.
        assertEquals("任务上传成功", toast(() -> ShadowDialog.getLatestDialog().findViewById(R.id.warning_read_dialog_ok).performClick()));
        assertEquals("01/01/5680/null", sent("REC101"));
        // The resend also stamps a new upload_time on REC102.
        assertNotEquals(firstTime, meter("REC102", "upload_time"));
    }

    private static ContentValues contentValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Test
    public void aMissingPhotoARefusalAndADeactivatedAccountGiveTheCodesMessages() throws Exception {
        login("T2405A", "T2405B");
        // pic_path names a file that is never written.
        read("REC101", 2, "current_reading", "5678", "pic_path", new File(APP.picPath, "gone.jpg").getPath());
        read("REC201", 1, "current_reading", "15300");
        shadowOf(main).clickMenuItem(R.id.action_upload);
        UploadActivity upload = next(main, UploadActivity.class);
        ListView tasks = upload.findViewById(R.id.upload_list_view);
        // The missing photo stops the upload of row 1 before REC101 reaches the server.
        assertEquals("图片上传失败", toast(() -> tasks.performItemClick(null, 1, 0))); // 2024-05 幸福小区
        assertNull(session.server.reading("OP0011", "REC101"));

        session.server.withdrawTask("OP0011", "T2405B");
        // After the task is withdrawn, the server's refusal is shown with the task id in the
        // message.
        assertEquals("任务T2405B不存在", toast(() -> tasks.performItemClick(null, 0, 0)));
        session.server.deactivate("sr001");
        assertEquals("抄表员失效或已停用", toast(() -> tasks.performItemClick(null, 0, 0)));
        // A deactivated account leads to LoginActivity after the message.
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        // Neither refused upload marks its rows.
        assertEquals("0", meter("REC101", "upload_state"));
        assertEquals("0", meter("REC201", "upload_state"));
    }

    @Test
    public void uploadRecordsFromTheSettingsListTheOperatorsMetersAndSearchOneUploadedToday() throws Exception {
        login("T2405A");
        read("REC101", 1, "current_reading", "5678");
        read("REC102", 1, "current_reading", "23460");
        ReadMetersActivity meters = point("T2405A", "R001-2");
        assertEquals("任务上传成功", toast(() -> shadowOf(meters).clickMenuItem(R.id.action_single_upload)));
        // X1 belongs to another operator, OP0024, so it must not be among the records listed.
        ContentValues others = contentValues("record_id", "X1");
        others.put("task_id", "T2405A");
        others.put("point_id", "R001-2");
        others.put("oper_id", "OP0024");
        app.getContentResolver().insert(ReadingProvider.METER_URI, others);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_upload_record).performClick();
        ActivityController<UploadRecordActivity> screen = Robolectric.buildActivity(UploadRecordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        settle();
        UploadRecordActivity records = screen.get();
        ListView list = records.findViewById(R.id.upload_record_list_view);
        // Five records of the logged-in operator are listed.
        assertEquals(5, list.getCount());

        // A search with every field left blank or on "all" lists them all.
        shadowOf(records).clickMenuItem(R.id.upload_record_menu_search);
        settle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        // Searching with the dialog as it opened must still list all five.
        search.findViewById(R.id.search_dialog_search).performClick();
        settle();
        assertEquals(5, list.getCount());

        shadowOf(records).clickMenuItem(R.id.upload_record_menu_search);
        ((EditText) search.findViewById(R.id.search_dialog_task_name)).setText("2024-05 幸福小区");
        ((EditText) search.findViewById(R.id.search_dialog_point_name)).setText("3幢2单元");
        ((EditText) search.findViewById(R.id.search_dialog_meter_code)).setText("34000001");
        for (int id : new int[]{R.id.search_dialog_start_date, R.id.search_dialog_stop_date}) {
            search.findViewById(id).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ((Spinner) search.findViewById(R.id.search_dialog_read_state)).setSelection(2);
        ((Spinner) search.findViewById(R.id.search_dialog_upload_state)).setSelection(2);
        settle();
        search.findViewById(R.id.search_dialog_search).performClick();
        settle();
        // Only the record matching every field remains, meter 34000001.
        assertEquals(1, list.getCount());
        assertEquals("34000001", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.upload_record_list_item_meter_code)).getText().toString());

        // Turned, the screen draws the records of its open cursor.
        screen.recreate();
        settle();
        list = screen.get().findViewById(R.id.upload_record_list_view);
        assertEquals(5, list.getCount());
        // Building the view for position 4 reads the fifth row, so the recreated screen's cursor
        // is still open and holds all five.
        assertNotNull(list.getAdapter().getView(4, null, list));
    }
}
