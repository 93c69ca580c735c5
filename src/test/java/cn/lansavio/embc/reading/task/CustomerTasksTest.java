package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.CustOrderBean;
import cn.lansavio.embc.reading.beans.EcbConfigData;
import cn.lansavio.embc.reading.beans.Task;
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

import standin.server.StandInServer;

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
    private BaseActivity activity;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = (APP) RuntimeEnvironment.getApplication();
        final String[] answer = new String[1];
        app.getNetwork().login("sr001", "sr123456", server.host(), "0001", new BaseCallback() {
            public void onSuccess(JSONObject response) {
                answer[0] = response.getString("token");
            }

            public void onFailure(JSONObject response, int type) {
            }
        });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        token = answer[0];
        app.login(new User("上饶抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP0011", token, true, server.host()));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a task as its screen does and lets its onPostExecute run; params must be typed (String[], Task[], Void[]). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object run(AsyncTask task, Object[] params) throws Exception {
        Object result = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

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

    private String value(android.net.Uri uri, String column, String selection, String arg) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** A reading of the record uploaded as SingleUploadTask sends it. */
    private void upload(String taskId, String reading) throws Exception {
        String taskData = "[{\"pointId\":\"R\",\"readingData\":[" + reading + "]}]";
        assertTrue(app.getNetwork().uploadTask(server.host(), taskId, taskData, token, "OP0011", "0011").isSuccessful());
    }

    @Test
    public void updateCustTaskRefreshesTheCustomersOfDownloadedTasksAndStampsThem() throws Exception {
        ContentValues task = new ContentValues();
        task.put("task_id", "T2405A");
        task.put("oper_id", "OP0011");
        task.put("download_status", 1);
        task.put("cust_update_time", "2024-05-01 08:00:00");
        app.getContentResolver().insert(ReadingProvider.TASK_URI, task);
        meter("T2405A", "REC101", "user_mobile", "13900001001", "balance", "0", "read_state", "1", "current_reading", "5700");
        upload("T2405A", "{\"recordId\":\"REC101\",\"mobile\":\"13911112222\",\"recordState\":\"01\",\"curReading\":\"5700\"}");

        run(new UpdateCustTask(activity), new Task[]{new Task("T2405A", "2024-05 幸福小区", 1, 5, 1, 0, 0)});
        assertEquals("13911112222", meterColumn("REC101", "user_mobile"));
        assertEquals("20.00", meterColumn("REC101", "balance"));
        assertEquals("5700", meterColumn("REC101", "current_reading"));
        assertNotEquals("2024-05-01 08:00:00", value(ReadingProvider.TASK_URI, "cust_update_time", "task_id=?", "T2405A"));
    }

    @Test
    public void customerAndBillRefreshesWriteBalanceOrdersPaidStateAndSecurityCheck() throws Exception {
        meter("T2405A", "REC101", "balance", "0", "orders", "");
        meter("T2405A", "REC102", "balance", "0", "orders", "[{\"rcvblAmount\":\"9\"}]", "has_paid", "0");
        assertEquals(true, run(new UpdateCustInfoTask(activity), new String[]{"REC101"}));
        assertEquals("20.00", meterColumn("REC101", "balance"));
        assertEquals("76.50", JSON.parseArray(meterColumn("REC101", "orders"), CustOrderBean.class).get(0).getRcvblAmount());

        run(new UpdateBillInfoTask(activity), new String[]{"REC101,REC102"});
        // The paid filter of ReadMetersActivity picks the paid record only.
        assertEquals("REC102", value(ReadingProvider.METER_URI, "record_id", "has_paid = 200 AND oper_id=?", "OP0011"));
        assertEquals("150.00", meterColumn("REC102", "balance"));
        assertTrue(JSON.parseArray(meterColumn("REC102", "orders")).isEmpty());
        assertEquals("76.50", JSON.parseArray(meterColumn("REC101", "orders"), CustOrderBean.class).get(0).getRcvblAmount());

        assertEquals(true, run(new GetCustScInfoTask(activity), new String[]{"REC102", "C1002"}));
        assertEquals("SC2024050002", meterColumn("REC102", "sc_task_id"));
        assertEquals(false, run(new GetCustScInfoTask(activity), new String[]{"REC101", "C1001"}));
        assertEquals("N", meterColumn("REC101", "exist_sc_task"));
    }

    @Test
    public void unuploadedReadingsAreReportedAndLostReadingsRestored() throws Exception {
        meter("T2405B", "REC201", "read_state", "2", "upload_state", "0", "current_reading", "15300");
        meter("T2405B", "REC202", "read_state", "1", "upload_state", "1", "current_reading", "2250");
        meter("T2405B", "REC203", "read_state", "0", "upload_state", "0");
        assertEquals(1, run(new UploadExceptionTask(activity), new Void[0]));
        JSONArray sent = JSON.parseArray(server.exceptionUploads().get(0).getString("exceptionData"));
        assertEquals(1, sent.size());
        assertEquals("15300", sent.getJSONObject(0).getString("current_reading"));

        upload("T2405B", "{\"recordId\":\"REC203\",\"recordState\":\"01\",\"dataFrom\":\"03\",\"curReading\":\"760\","
                + "\"curRecTime\":\"2024-05-20 10:00:00\"}");
        upload("T2405B", "{\"recordId\":\"REC201\",\"recordState\":\"01\",\"dataFrom\":\"01\",\"curReading\":\"15290\"}");
        assertEquals(1, run(new DownloadRepairTask(activity), new Void[0]));
        assertEquals("760", meterColumn("REC203", "current_reading"));
        assertEquals("4", meterColumn("REC203", "read_state"));
        assertEquals("1", meterColumn("REC203", "upload_state"));
        assertEquals("15300", meterColumn("REC201", "current_reading"));
    }

    @Test
    public void usageAlertConfigIsSavedForTheReadingScreens() throws Exception {
        assertEquals(true, run(new getEcbConfigTask(activity), new Void[0]));
        EcbConfigData config = JSON.parseObject(PreferenceUtils.getEcbConfig(activity), EcbConfigData.class);
        assertEquals("50", config.remindJm);
        assertEquals("200", config.remindFJ);
    }
}
