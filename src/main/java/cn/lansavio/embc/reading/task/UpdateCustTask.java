/*
 * Shows a progress dialog while a background loop walks the given tasks. For each downloaded task
 * it requests the customer list, and saveCustList writes every entry into its meter row and stamps
 * the task, in one transaction per task. One database handle serves the whole loop, and after it
 * one notice each goes out on METER_URI and TASK_URI. The three result codes merge the per-task
 * outcomes, and onPostExecute turns them into a toast or, when nothing was done, into silence.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Task;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import okhttp3.Response;

/**
 * Refreshes the customer data of the meter rows of each given downloaded task from the server, and
 * stamps the task's cust_update_time. Rows are matched as DownloadTask's merge matches them (task,
 * operator, record id); addresses, points and the local reading and upload states are left as they
 * are.
 */
public class UpdateCustTask extends AsyncTask<Task, Integer, Integer> {

    /**
     * No downloaded task was processed; onPostExecute then shows no toast.
     */
    private static final int UPDATE_RESULT_NOT_NEED = 0;
    private static final int UPDATE_RESULT_SUCCESS = 1;
    /**
     * Once set, failure stays: a later successful task does not turn the result back to success.
     */
    private static final int UPDATE_RESULT_FAILURE = 2;

    /**
     * Customer fields of a custInfo entry and the meter columns DownloadTask writes them to.
     */
    private static final String[][] CUST_COLUMNS = {
            {"meterId", "meter_id"}, {"meterCode", "meter_code"}, {"custName", "user_name"}, {"custCode", "user_code"},
            {"custId", "cust_id"}, {"measuringPointId", "measuring_point_id"}, {"securityCheckInfo", "sc_info"},
            {"mRemark", "meter_remark"}, {"publicCode", "public_code"}, {"mobile", "user_mobile"},
            {"contactMobile", "contact_mobile"}, {"lastRecTime", "last_read_time"}, {"lastReading", "last_reading"},
            {"totalUsedAmount", "cumulate_buy_gas"}, {"lastBuyGasTime", "last_buy_gas_date"}, {"custBalance", "balance"},
            {"icMeterType", "ic_meter_type"}, {"custLabel", "user_usage_tag"}, {"custLabel", "longtime_not_use_gas"},
            {"gasCustType", "gas_cust_type"}, {"gasPropType", "gas_prop_type"}, {"workRemark", "last_work_remark"},
            {"readingCode", "reading_numb"}, {"userState", "user_state"}, {"gasPropType", "is_gong_user"},
            {"hasContract", "has_contract"}, {"commProtocol", "meter_protocol"}, {"rmTypeCode", "read_type"}};

    private BaseActivity activity;
    private User user;
    private Network network;
    /**
     * Written on the background thread before each publishProgress and read in onProgressUpdate,
     * so the dialog names the task whose percentage it shows.
     */
    private String updatingTaskName = "";

    public UpdateCustTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    /**
     * Tasks not yet downloaded have no meter rows and are skipped. A task whose request fails is
     * left unstamped; the others are still refreshed.
     */
    @Override
    protected Integer doInBackground(Task... tasks) {
        int result = UPDATE_RESULT_NOT_NEED;
        // Each task gets its own transaction in saveCustList, so a failing task rolls back only
        // its own rows and stamp.
        SQLiteDatabase db = new ReadingDbHelper(activity).getWritableDatabase();
        for (int i = 0; i < tasks.length; i++) {
            Task task = tasks[i];
            if (task.getDownloadStatus() != Constants.TASK_DOWNLOADED) {
                continue;
            }
            updatingTaskName = task.getTaskName();
            // The percentage is taken before the task runs, e.g. the third of 4 tasks (i = 2)
            // shows 50; 100 is never published, and skipped tasks publish nothing.
            publishProgress(i * 100 / tasks.length);
            try {
                Response response = network.syncUpdateCustList(user.getServerUrl(), user.getDeptCode(), task.getTaskId(), user.getToken());
                JSONObject resultJson = response == null ? null : JSON.parseObject(response.body().string());
                if (resultJson == null || !"01".equals(resultJson.getString("successFlag"))) {
                    result = UPDATE_RESULT_FAILURE;
                    continue;
                }
                // A missing custInfo array or a failing write throws inside saveCustList, which
                // rolls that task back before the catch below marks failure.
                saveCustList(db, task.getTaskId(), resultJson.getJSONArray("custInfo"));
                if (result == UPDATE_RESULT_NOT_NEED) {
                    result = UPDATE_RESULT_SUCCESS;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = UPDATE_RESULT_FAILURE;
            }
        }
        // Request and write failures are caught per task, so the database is closed and both
        // notices go out even after failures or when every task was skipped.
        db.close();
        activity.getContentResolver().notifyChange(ReadingProvider.METER_URI, null);
        activity.getContentResolver().notifyChange(ReadingProvider.TASK_URI, null);
        return result;
    }

    private void saveCustList(SQLiteDatabase db, String taskId, JSONArray custInfo) {
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            for (int j = 0; j < custInfo.size(); j++) {
                JSONObject cust = custInfo.getJSONObject(j);
                values.clear();
                // Every mapped column is written for each entry, so a field the entry lacks
                // becomes NULL; custLabel fills both user_usage_tag and longtime_not_use_gas, and
                // gasPropType fills both gas_prop_type and is_gong_user.
                for (String[] column : CUST_COLUMNS) {
                    values.put(column[1], cust.getString(column[0]));
                }
                JSONArray custBillList = cust.getJSONArray("custBillList");
                // An empty list clears bills that have been paid since the download.
                values.put("orders", custBillList == null ? "" : custBillList.toJSONString());
                // Entries whose record has no row for this operator and task match nothing; no row
                // is inserted.
                db.update("meter", values, "oper_id=? AND task_id=? AND record_id=?",
                        new String[]{user.getOperId(), taskId, cust.getString("recordId")});
            }
            values.clear();
            // The stamp is written in the same transaction, so it is set only when all of the
            // task's rows were written.
            values.put("cust_update_time", DateUtils.dateTimeFormat(new Date()));
            db.update("task", values, "task_id=? AND oper_id=?", new String[]{taskId, user.getOperId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        activity.showProgress("更新中任务" + updatingTaskName, values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        activity.dismissProgress();
        if (result == UPDATE_RESULT_SUCCESS) {
            ToastUtils.show(activity, "客户信息更新成功");
        } else if (result == UPDATE_RESULT_FAILURE) {
            ToastUtils.show(activity, "客户信息更新失败");
        }
    }
}
