/*
 * Runs the screens' refresh, upload and repair flows end to end. Each test starts a StandInServer,
 * logs operator sr001 in through Network to get a token, and records that user in APP with the
 * token and the server's host. Task and meter rows are seeded through ReadingProvider, and
 * server-side readings through upload. An activity is then built and one of its menu items or
 * buttons clicked. waitFor holds the test until a condition is true, and settle is called before
 * views are read, after which the rows, toasts and views are checked.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerActivity;
import cn.lansavio.embc.reading.activity.read.ReadMetersActivity;
import cn.lansavio.embc.reading.activity.settings.SettingsActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.CustOrderBean;
import cn.lansavio.embc.reading.beans.EcbConfigData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.BaseCallback;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

import static cn.lansavio.embc.reading.Session.settle;
import static cn.lansavio.embc.reading.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tasks that refresh customers, bills, settings and readings from the stand-in server, run as
 * their screens run them, with operator sr001 (OP0011) logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTasksTest {
    private StandInServer server;
    private APP app;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = (APP) RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand the token out. waitFor spins until
        // it is set, and a refused login never sets it.
        final String[] answer = new String[1];
        app.getNetwork().login("sr001", "sr123456", server.host(), "0001", new BaseCallback() {
            public void onSuccess(JSONObject response) {
                answer[0] = response.getString("token");
            }

            public void onFailure(JSONObject response, int type) {
            }
        });
        waitFor(() -> answer[0] != null);
        token = answer[0];
        // The stored user carries the current token and the server's host, so calls made from the
        // screens reach this server.
        app.login(new User("上饶抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP0011", token, true, server.host()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a task as the meter pages do and lets its onPostExecute run. */
    private Object run(AsyncTask<String, ?, ?> task, String... params) throws Exception {
        // get() blocks the test thread until doInBackground returns. onPostExecute is posted to
        // the main looper, so it runs only when idle() drains that looper.
        Object result = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Inserts a meter row for OP0011 under the given task and record; the extra arguments are
     * column and value pairs and must come in twos.
     */
    private void meter(String taskId, String recordId, String... pairs) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("record_id", recordId);
        values.put("oper_id", "OP0011");
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        app.getContentResolver().insert(ReadingProvider.METER_URI, values);
    }

    private String meterColumn(String recordId, String column) {
        return value(ReadingProvider.METER_URI, column, "record_id=?", recordId);
    }

    /**
     * Returns the first matching row's column as a string; the selection must match a row.
     */
    private String value(android.net.Uri uri, String column, String selection, String arg) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** A reading of the record uploaded as SingleUploadTask sends it. */
    private void upload(String taskId, String reading) throws Exception {
        // Wraps the reading in a single point entry, the shape taskData takes, and sends it
        // synchronously.
        String taskData = "[{\"pointId\":\"R\",\"readingData\":[" + reading + "]}]";
        assertTrue(app.getNetwork().uploadTask(server.host(), taskId, taskData, token, "OP0011", "0011").isSuccessful());
    }

    @Test
    public void mainScreenSavesTheUsageAlertConfigAndItsMenuRefreshesTheCustomers() throws Exception {
        ContentValues task = new ContentValues();
        task.put("task_id", "T2405A");
        task.put("task_name", "2024-05 幸福小区");
        task.put("start_date", "2024-05-01");
        task.put("end_date", "2024-05-31");
        task.put("oper_id", "OP0011");
        task.put("download_status", 1);
        task.put("total_meters", 5);
        task.put("upload_meters", 0);
        task.put("out_time_meters", 0);
        task.put("cust_update_time", "2024-05-01 08:00:00");
        app.getContentResolver().insert(ReadingProvider.TASK_URI, task);
        // The device holds an old mobile number and a zero balance for REC101. The upload below
        // gives the server a different mobile, which the customer refresh must write back.
        meter("T2405A", "REC101", "user_mobile", "13900001001", "balance", "0", "read_state", "1", "current_reading", "5700", "read_type", "01");
        upload("T2405A", "{\"recordId\":\"REC101\",\"mobile\":\"13911112222\",\"recordState\":\"01\",\"curReading\":\"5700\"}");

        // Building MainActivity fetches the usage alert config. waitFor holds the test until that
        // config has been saved to preferences.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !PreferenceUtils.getEcbConfig(app).isEmpty());
        EcbConfigData config = JSON.parseObject(PreferenceUtils.getEcbConfig(app), EcbConfigData.class);
        assertEquals("50", config.remindJm);
        assertEquals("200", config.remindFJ);

        shadowOf(main).clickMenuItem(R.id.action_update_cust);
        waitFor(() -> "客户信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13911112222", meterColumn("REC101", "user_mobile"));
        assertEquals("20.00", meterColumn("REC101", "balance"));
        assertEquals("5700", meterColumn("REC101", "current_reading"));
        // The reading stays at 5700. The refresh also rewrites the task's cust_update_time, so the
        // seeded value must have changed.
        assertNotEquals("2024-05-01 08:00:00", value(ReadingProvider.TASK_URI, "cust_update_time", "task_id=?", "T2405A"));
    }

    @Test
    public void refreshMenusWriteBalanceOrdersAndPaidStateAndTheSecurityCheckIsStored() throws Exception {
        // Saves the alert config directly, so the detail page has it without MainActivity running
        // first.
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"200\",\"remindJm\":\"50\"}");
        meter("T2405A", "REC101", "point_id", "R001-2", "meter_code", "34000001", "meter_id", "M101", "cust_id", "CID1001", "user_code", "C1001",
                "balance", "0", "orders", "", "new_msg_flag", "0", "out_time_meters", "0", "read_type", "01");
        // REC102 starts with one unpaid order and is already uploaded. The point refresh below
        // empties its orders and sets its balance.
        meter("T2405A", "REC102", "point_id", "R001-2", "meter_code", "12345678", "balance", "0", "orders", "[{\"rcvblAmount\":\"9\"}]", "has_paid", "0",
                "out_time_meters", "0", "read_type", "01", "upload_state", "1");
        // The pager receives the list's selection and the record to open, REC101.
        Intent pager = new Intent(app, ReadMeterPagerActivity.class).putExtra("selection", "task_id=? AND oper_id=?")
                .putExtra("selectionArgs", new String[]{"T2405A", "OP0011"}).putExtra("recordId", "REC101");
        ReadMeterPagerActivity detail = Robolectric.buildActivity(ReadMeterPagerActivity.class, pager).setup().get();
        settle();
        shadowOf(detail).clickMenuItem(R.id.action_single_refresh);
        // The test waits on both columns because the refresh writes them in the background. The
        // stored orders JSON is then parsed to check the amount owed.
        waitFor(() -> "20.00".equals(meterColumn("REC101", "balance")) && "01".equals(meterColumn("REC101", "new_msg_flag")));
        assertEquals("76.50", JSON.parseArray(meterColumn("REC101", "orders"), CustOrderBean.class).get(0).getRcvblAmount());
        // settle runs before the labels are read, so the page has redrawn from the updated row.
        settle();
        assertEquals("76.50元", ((TextView) detail.findViewById(R.id.meter_info_dialog_amount_owed)).getText().toString());
        assertEquals("20.00元", ((TextView) detail.findViewById(R.id.meter_info_dialog_balance)).getText().toString());

        Intent point = new Intent(app, ReadMetersActivity.class).putExtra("Constants.Extra.TASK_ID", "T2405A")
                .putExtra("Constants.Extra.POINT_ID", "R001-2").putExtra("Constants.Extra.POINT_NAME", "3幢2单元");
        ReadMetersActivity meters = Robolectric.buildActivity(ReadMetersActivity.class, point).setup().get();
        settle();
        shadowOf(meters).clickMenuItem(R.id.action_single_refresh);
        waitFor(() -> "账单信息刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The paid filter of ReadMetersActivity picks the paid record only.
        assertEquals("REC102", value(ReadingProvider.METER_URI, "record_id", "has_paid = 200 AND oper_id=?", "OP0011"));
        assertEquals("150.00", meterColumn("REC102", "balance"));
        assertTrue(JSON.parseArray(meterColumn("REC102", "orders")).isEmpty());
        settle();
        ListView list = meters.findViewById(R.id.read_meters_list);
        // Takes the list item at position 1. Text and visibility are combined into one string so a
        // failure shows both.
        TextView paid = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_has_paid);
        assertEquals("已销账 shown", paid.getText() + (paid.getVisibility() == View.VISIBLE ? " shown" : ""));

        // For C1002 the task returns true and stores the security check id. For C1001 it returns
        // false and leaves exist_sc_task "N".
        assertEquals(true, run(new GetCustScInfoTask(detail), "REC102", "C1002"));
        assertEquals("SC2024050002", meterColumn("REC102", "sc_task_id"));
        assertEquals(false, run(new GetCustScInfoTask(detail), "REC101", "C1001"));
        assertEquals("N", meterColumn("REC101", "exist_sc_task"));
    }

    @Test
    public void settingsUploadUnuploadedReadingsAndRestoreLostOnes() throws Exception {
        // Only REC201 is read but not uploaded. REC202 is already uploaded and REC203 is unread,
        // so the exception upload sends a single row.
        meter("T2405B", "REC201", "read_state", "2", "upload_state", "0", "current_reading", "15300");
        meter("T2405B", "REC202", "read_state", "1", "upload_state", "1", "current_reading", "2250");
        meter("T2405B", "REC203", "read_state", "0", "upload_state", "0");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settings_upload_exception).performClick();
        waitFor(() -> !server.exceptionUploads().isEmpty());
        // The server keeps every exception upload it receives. Its exceptionData field is a JSON
        // string of the rows sent.
        JSONArray sent = JSON.parseArray(server.exceptionUploads().get(0).getString("exceptionData"));
        assertEquals(1, sent.size());
        assertEquals("15300", sent.getJSONObject(0).getString("current_reading"));

        // The server holds a reading for REC203 while the device row is still unread, so the
        // repair is expected to restore it with reading 760, read_state 4 and upload_state 1.
        upload("T2405B", "{\"recordId\":\"REC203\",\"recordState\":\"01\",\"dataFrom\":\"03\",\"curReading\":\"760\","
                + "\"curRecTime\":\"2024-05-20 10:00:00\"}");
        // The server's older reading does not replace the one the device still holds.
        upload("T2405B", "{\"recordId\":\"REC201\",\"recordState\":\"01\",\"dataFrom\":\"01\",\"curReading\":\"15290\"}");
        // The toast reports a single repaired record, REC203, while REC201 keeps its 15300
        // reading.
        settings.findViewById(R.id.settings_repair_data).performClick();
        waitFor(() -> "修复完成，共修复1条抄表信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("760", meterColumn("REC203", "current_reading"));
        assertEquals("4", meterColumn("REC203", "read_state"));
        assertEquals("1", meterColumn("REC203", "upload_state"));
        assertEquals("15300", meterColumn("REC201", "current_reading"));
    }
}
