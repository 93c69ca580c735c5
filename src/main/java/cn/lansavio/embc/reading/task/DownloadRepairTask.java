/*
 * Shows a loading dialog while a background step fetches the operator's server readings and writes
 * them into matching meter rows inside one SQLite transaction. It then recounts each touched task
 * through APP.updateTask and sends one change notice on METER_URI. onPostExecute closes the dialog
 * and reports the restored count, or failure when -1 comes back.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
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
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * Restores the readings the server holds for this operator into local meter rows that have lost
 * them (read_state 0, e.g. after a reinstall and a new download), as uploaded rows. The read state
 * comes back from what SingleUploadTask sent: recordState "02" is an estimate (3), dataFrom "03" a
 * self read (4), a reading with photos a manual read (2), any other a collector read (1).
 */
public class DownloadRepairTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Photo fields of an uploaded reading and their columns; picUrlList holds a JSON array text.
     */
    private static final String[][] PICS = {{"picUrl", "pic_url"}, {"picUrl2", "pic_url2"}, {"picUrlList", "pic_url3"},
            {"picUrl4", "pic_url4"}};

    private BaseActivity activity;
    private APP app;
    private User user;
    private Network network;

    public DownloadRepairTask(BaseActivity activity) {
        this.app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading("正在修复抄表信息");
    }

    /**
     * Returns the number of rows restored, or -1 on failure.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        int repaired = 0;
        // Distinct task ids of restored rows, so each task is recounted once however many of its
        // readings were restored.
        Set<String> taskIds = new HashSet<>();
        // One timestamp for the whole run: every restored row gets it as upload_time, and also as
        // current_rec_time when the server time gives no date.
        long now = System.currentTimeMillis();
        SQLiteDatabase db = new ReadingDbHelper(activity).getWritableDatabase();
        // If any step throws, endTransaction runs without setTransactionSuccessful and every
        // update of this run is rolled back.
        db.beginTransaction();
        try {
            Response response = network.syncDownloadRepair(user.getServerUrl(), user.getOperId(), user.getToken(), user.getDeptCode());
            JSONObject resultJson = response == null ? null : JSON.parseObject(response.body().string());
            // A null response or any successFlag other than "01" returns -1; the finally below
            // still ends the empty transaction and closes the database, and no task is recounted.
            if (resultJson == null || !"01".equals(resultJson.getString("successFlag"))) {
                return -1;
            }
            JSONArray readingData = resultJson.getJSONArray("readingData");
            ContentValues values = new ContentValues();
            for (int i = 0; i < readingData.size(); i++) {
                JSONObject reading = readingData.getJSONObject(i);
                // The values are reused, so they are cleared per reading; otherwise an estimate's
                // unread_type or guess_reading would carry over to the next row.
                values.clear();
                // Only manual reads (read_state 2) are uploaded with photo URLs.
                boolean hasPhoto = false;
                for (String[] pic : PICS) {
                    String url = reading.getString(pic[0]);
                    // picUrlList is a JSON array text and only its first URL is kept, e.g.
                    // ["a.jpg","b.jpg"] puts a.jpg in pic_url3.
                    if (url != null && pic[0].equals("picUrlList")) {
                        url = JSON.parseArray(url).getString(0);
                    }
                    values.put(pic[1], url);
                    hasPhoto |= url != null;
                }
                if (Constants.RECORD_STATE_NOT_READ.equals(reading.getString("recordState"))) {
                    values.put("read_state", Constants.METER_READ_ESTIMATE);
                    values.put("unread_type", reading.getString("unReadType"));
                    values.put("guess_reading", reading.containsKey("curReading") ? reading.getString("curReading") : "");
                } else {
                    // dataFrom "03" wins over photos: a self read that carries a picUrl is still
                    // stored as a self read.
                    values.put("read_state", "03".equals(reading.getString("dataFrom")) ? Constants.METER_READ_SELF
                            : hasPhoto ? Constants.METER_READ_CAPTURE_SUCCESS : Constants.METER_READ_CJQ_SUCCESS);
                    values.put("current_reading", reading.getString("curReading"));
                    values.put("remain_gas", reading.getString("remainGas"));
                    values.put("cumulate_gas", reading.getString("cumulateGas"));
                }
                Date recTime = DateUtils.dateTimeParser(reading.getString("curRecTime"));
                values.put("current_rec_time", recTime == null ? now : recTime.getTime());
                values.put("upload_state", Constants.METER_UPLOAD);
                values.put("upload_time", now);
                String taskId = reading.getString("taskId");
                // read_state=0 limits the write to rows with no local reading, so rows read on the
                // device are never overwritten and a second run finds nothing left to restore; a
                // reading counts once when it matches at least one row.
                if (db.update("meter", values, "task_id=? AND oper_id=? AND record_id=? AND read_state=0",
                        new String[]{taskId, user.getOperId(), reading.getString("recordId")}) > 0) {
                    repaired++;
                    taskIds.add(taskId);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
            db.close();
        }
        // The read and upload counters of the points and tasks follow the restored rows.
        for (String taskId : taskIds) {
            // Runs after the transaction has ended, so the recount sees the committed rows.
            app.updateTask(taskId);
        }
        // The rows were written straight through SQLiteDatabase, not through the provider, so
        // observers of METER_URI learn of them only from this notice.
        activity.getContentResolver().notifyChange(ReadingProvider.METER_URI, null);
        return repaired;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        // Zero restored rows still counts as success and shows a count of 0.
        ToastUtils.show(activity, result < 0 ? "修复抄表信息失败" : "修复完成，共修复" + result + "条抄表信息");
    }
}
