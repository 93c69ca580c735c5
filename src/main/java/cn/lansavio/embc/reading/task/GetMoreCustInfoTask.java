/*
 * Fetches extra customer details for one meter record from the server on a background thread and
 * writes them back into the local meter row. doInBackground reads the first matching row of the
 * "meter" table to get the customer, meter and measuring point ids. It sends those ids with the
 * current user's credentials through the network, and when the reply code is "01" it maps the
 * reply data into ContentValues that update the same row through the content provider. The task
 * shows a loading message as progress, and onPostExecute hides it and shows a toast chosen by the
 * integer result.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.CustMsgBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * A regular task for loading user details
 *
 */

public class GetMoreCustInfoTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Result codes passed from doInBackground to onPostExecute; UPDATING is only sent as a
     * progress value through publishProgress, never returned.
     */
    private static final int UPDATING = 0;
    private static final int UPDATE_RESULT_SUCCESS = 1;
    private static final int UPDATE_RESULT_FAILURE = 2;
    private static final int UPDATE_RESULT_NO = 3;

    private BaseActivity activity;
    private User user;
    private Network network;
    private APP app;

    /**
     * The user, network and application are read once here, when the task is created, and the
     * background thread then uses these references.
     */
    public GetMoreCustInfoTask(BaseActivity activity) {
        this.activity = activity;
        app = (APP) activity.getApplication();
        user = app.getCurrentUser();
        network = app.getNetwork();
    }

    @Override
    protected Integer doInBackground(String... params) {
        publishProgress(UPDATING);
        // Callers must pass at least the record id and the customer code; with fewer params this
        // throws before the try block, so it is not turned into UPDATE_RESULT_FAILURE.
        String recordId = params[0];
        String custCode = params[1];
        ContentValues values = new ContentValues();
        ReadingDbHelper readingDbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase db = readingDbHelper.getWritableDatabase();
        // Rows whose out_time_meters equals 1 are skipped, and only the first remaining row's ids
        // are used even if several match.
        String selection = "record_id=? AND oper_id=? AND out_time_meters!= 1";
        String[] selectionArg = new String[]{recordId, user.getOperId()};
        Log.i("TAG","recordId-"+recordId+"/getOperId-"+user.getOperId());
        Cursor meterListData = db.query("meter", null, selection, selectionArg, null, null, null);

        String custId;
        String meter_id;
        String point_id;
        try {
            // An empty result counts as failure; the finally block still closes the cursor and the
            // database.
            if (meterListData.getCount() == 0) {
                return UPDATE_RESULT_FAILURE;
            }
            meterListData.moveToFirst();
            custId = meterListData.getString(meterListData.getColumnIndex("cust_id"));
            meter_id = meterListData.getString(meterListData.getColumnIndex("meter_id"));
            point_id = meterListData.getString(meterListData.getColumnIndex("measuring_point_id"));
            // A missing measuring point id is sent to the server as an empty string rather than
            // null.
            if (point_id == null)
                point_id = "";
            /*进行网络请求**/
            Response response = network.syncUpdateMsgCustInfo(user.getOperId(), custCode, user.getServerUrl(), meter_id, custId, user.getToken(), point_id, user.getDeptCode());
            String result = response.body().string();
            JSONObject resultObj = JSON.parseObject(result);
            Log.i("test", "syncUpdateMsgCustInfo:\n" + result);
            String respCode = resultObj.getString("code");
            // Any code other than "01", including a missing one, ends with UPDATE_RESULT_NO and
            // leaves the local row untouched. The reply is parsed twice: once as a generic object
            // to read the code, then below into the bean.
            if (respCode == null || !"01".equals(respCode)) {
                return UPDATE_RESULT_NO;
            }

            CustMsgBean custInfoBean = JSON.parseObject(result, CustMsgBean.class);
            CustMsgBean.DataBean data = custInfoBean.getData();
            String changDate = data.getChangDate(); //过户时间
            String ventDate = data.getVentDate(); //通气日
            String ventFireTime = data.getVentFireTime();//点火日期
            String lastScTime = data.getLastScTime();
            String lastScStatus = data.getLastScStatus();
            // These two values are read but their results are not used.
            data.getWhetherExistScTask();
            data.getScTaskId();
            String custLabel = data.getCustLabel();

            // These six fields are stored exactly as returned, null included, while the three
            // fields below are replaced by an empty string when null.
            values.put("change_data", changDate);  //过户时间
            values.put("install_data", ventDate);  //通气日
            values.put("start_fire_time", ventFireTime);//点火日期
            values.put("last_sc_time", lastScTime);
            values.put("last_sc_state", lastScStatus);
            values.put("custLabel", custLabel); //客户标签
            String totalNum = data.getTotalUsedAmount();  //金额累计
            if (totalNum == null) {
                totalNum = "";
            }
            values.put("cumulate_buy_gas",totalNum);

            String lastBuyGasDate = data.getLastBuyGasTime(); //购气日期
            if (lastBuyGasDate == null)
                lastBuyGasDate = "";
            values.put("last_buy_gas_date", lastBuyGasDate);
            String paymentType = data.getLastPaymentMethod();  //缴费类型
            if (paymentType == null) {
                paymentType = "";
            }
            values.put("last_payment_method", paymentType);
            // Sets the update flag on the row alongside the new details.
            values.put("new_msg_flag", "01");//更新标志
            // The row is matched by the meter id read above plus operator and record id, and the
            // update goes through the provider rather than the database handle opened at the
            // start.
            String selection2 = "meter_id=? AND oper_id =? AND record_id=?";
            String[] selectionArg2 = new String[]{meter_id, user.getOperId(), recordId};
            activity.getContentResolver().update(ReadingProvider.METER_URI, values, selection2, selectionArg2);
            return UPDATE_RESULT_SUCCESS;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("TAG","Exception-"+ex.getMessage());
            return UPDATE_RESULT_FAILURE;
        } finally {
            meterListData.close();
            db.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values == null || values.length <= 0)
            return;
        // Only the UPDATING value shows the loading message; any other value is ignored.
        if (values[0] == UPDATING) {
            activity.showLoading("正在加载用户信息...");
            return;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Both indicators are dismissed whatever the result, before the toast is chosen.
        activity.dismissLoading();
        activity.dismissProgress();
        // A result value not listed here produces no toast.
        switch (result) {
            case UPDATE_RESULT_FAILURE:
                ToastUtils.show(activity, "加载失败");
                break;
            case UPDATE_RESULT_SUCCESS:
                ToastUtils.show(activity, "加载成功");
                break;
            case UPDATE_RESULT_NO:
                ToastUtils.show(activity, "加载完成");
                break;
        }
    }
}
