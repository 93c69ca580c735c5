/*
 * Shows a loading dialog and fetches, in one background request, the bill state of several
 * records. Each returned entry is written into the current operator's meter row inside one SQLite
 * transaction. One notice then goes out on METER_URI, and a toast reports success or failure.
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
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Refreshes the bill state of a list of records: has_paid (200 is the paid state the meter lists
 * show as 已销账 and filter on), the owed bills (orders) and the balance.
 */
public class UpdateBillInfoTask extends AsyncTask<String, Void, Boolean> {

    private BaseActivity activity;
    private User user;
    private Network network;

    public UpdateBillInfoTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading("正在刷新账单信息...");
    }

    /**
     * params[0] holds the record ids joined with commas, e.g. "a,b,c".
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Response response = network.syncGetBillInfo(user.getServerUrl(), params[0], user.getToken(), user.getDeptCode());
            if (response == null) {
                return false;
            }
            JSONObject resultJson = JSON.parseObject(response.body().string());
            if (resultJson == null || !"01".equals(resultJson.getString("successFlag"))) {
                return false;
            }
            // Records the server leaves out of data keep their old bill columns.
            JSONArray data = resultJson.getJSONArray("data");
            SQLiteDatabase db = new ReadingDbHelper(activity).getWritableDatabase();
            ContentValues values = new ContentValues();
            // One transaction and one change notice, so the list reloads once.
            db.beginTransaction();
            try {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject bill = data.getJSONObject(i);
                    JSONArray custBillList = bill.getJSONArray("custBillList");
                    values.clear();
                    // getIntValue gives 0 when hasPaid is missing, so such a row is not shown as
                    // paid (200).
                    values.put("has_paid", bill.getIntValue("hasPaid"));
                    values.put("balance", bill.getString("custBalance"));
                    // A missing bill list is stored as "" rather than NULL.
                    values.put("orders", custBillList == null ? "" : custBillList.toJSONString());
                    // The update count is not checked: an entry whose record is not on this device
                    // changes nothing.
                    db.update("meter", values, "record_id=? AND oper_id=?", new String[]{bill.getString("recordId"), user.getOperId()});
                }
                db.setTransactionSuccessful();
            } finally {
                // An exception in the loop ends the transaction uncommitted, rolling back every
                // entry; it then reaches the outer catch, so false is returned and no notice is
                // sent.
                db.endTransaction();
                db.close();
            }
            activity.getContentResolver().notifyChange(ReadingProvider.METER_URI, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        // result is never null, since doInBackground turns every exception into false.
        ToastUtils.show(activity, result ? "账单信息刷新成功" : "账单信息刷新失败");
    }
}
