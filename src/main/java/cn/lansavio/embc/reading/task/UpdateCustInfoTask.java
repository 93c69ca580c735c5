/*
 * Shows a loading dialog and fetches one record's customer info in the background. The balance and
 * bill list are written into that record's row for the current operator through the content
 * resolver, and the dialog closes with a success or failure toast.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.CustInfoBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import okhttp3.Response;

/**
 * Refreshes one record's customer balance and owed bills (the balance and orders columns) from the
 * server. The update goes through METER_URI, so the meter pages reload.
 */
public class UpdateCustInfoTask extends AsyncTask<String, Void, Boolean> {

    private BaseActivity activity;
    private User user;
    private Network network;

    public UpdateCustInfoTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading("正在更新用户信息...");
    }

    /**
     * params[0] is the record id.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        String recordId = params[0];
        try {
            // Unlike the other Network calls in these tasks, the dept code comes before the record
            // id and the token comes last.
            Response response = network.syncGetCustInfo(user.getServerUrl(), user.getDeptCode(), recordId, user.getToken());
            if (response == null) {
                return false;
            }
            CustInfoBean custInfo = JSON.parseObject(response.body().string(), CustInfoBean.class);
            // Success is respCode "01"; respMsg carries the bill list, not a message.
            if (custInfo == null || !"01".equals(custInfo.getRespCode())) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("balance", custInfo.getCustBalance());
            // No bills left means none is owed: the pages then hide the owed amount.
            values.put("orders", custInfo.getRespMsg() == null ? "" : JSON.toJSONString(custInfo.getRespMsg()));
            // The number of rows changed is not checked, so a record missing on this device still
            // returns true.
            activity.getContentResolver().update(ReadingProvider.METER_URI, values, "record_id=? AND oper_id=?",
                    new String[]{recordId, user.getOperId()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a body that is not valid JSON, returns false.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        ToastUtils.show(activity, result ? "用户信息更新成功" : "用户信息更新失败");
    }
}
