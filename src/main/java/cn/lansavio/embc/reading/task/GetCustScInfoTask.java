package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Asks the server whether the customer has an open security-check task, writes the answer into the
 * record's meter row (exist_sc_task, sc_task_id, and the last check's time and state), and returns
 * whether such a task exists. Callers override onPostExecute to enable the hand-off to the
 * work-order app. A row that already holds the answer is not written again: the detail page asks on
 * every build and is rebuilt on every change of its rows, so it asks once more and stops.
 */
public class GetCustScInfoTask extends AsyncTask<String, Void, Boolean> {

    private BaseActivity activity;
    private User user;
    private Network network;

    public GetCustScInfoTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    /**
     * params[0] is the record id, params[1] the customer code. Any failure returns false, never
     * null, because callers unbox the result.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Response response = network.syncGetCustScInfo(user.getServerUrl(), params[1], user.getToken(), user.getDeptCode());
            if (response == null) {
                return false;
            }
            JSONObject resultJson = JSON.parseObject(response.body().string());
            if (resultJson == null || !"01".equals(resultJson.getString("successFlag")) || resultJson.getJSONObject("data") == null) {
                return false;
            }
            JSONObject data = resultJson.getJSONObject("data");
            ContentValues values = new ContentValues();
            values.put("exist_sc_task", data.getString("whetherExistScTask"));
            values.put("sc_task_id", data.getString("scTaskId"));
            values.put("last_sc_time", data.getString("lastScTime"));
            values.put("last_sc_state", data.getString("lastScStatus"));
            String[] args = {params[0], user.getOperId()};
            Cursor row = activity.getContentResolver().query(ReadingProvider.METER_URI,
                    values.keySet().toArray(new String[0]), "record_id=? AND oper_id=?", args, null);
            boolean same = row.moveToFirst();
            for (int i = 0; same && i < row.getColumnCount(); i++) {
                same = TextUtils.equals(row.getString(i), values.getAsString(row.getColumnName(i)));
            }
            row.close();
            if (!same) {
                activity.getContentResolver().update(ReadingProvider.METER_URI, values, "record_id=? AND oper_id=?", args);
            }
            return "Y".equals(data.getString("whetherExistScTask"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
