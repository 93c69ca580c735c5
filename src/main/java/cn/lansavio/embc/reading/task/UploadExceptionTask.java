package cn.lansavio.embc.reading.task;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Reports the operator's readings that are stuck on the device to the server: rows that were read
 * (read_state 1 to 4) but are not marked uploaded, e.g. after a failed upload or one the server
 * only saved (successFlag "02"). Each row is sent with the columns below; no row is changed.
 */
public class UploadExceptionTask extends AsyncTask<Void, Void, Integer> {

    private static final String[] COLUMNS = {"task_id", "point_id", "record_id", "meter_id", "meter_code", "user_code",
            "read_state", "unread_type", "last_reading", "current_reading", "current_rec_time", "upload_state"};

    private BaseActivity activity;
    private User user;
    private Network network;

    public UploadExceptionTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading("正在上传异常抄表信息");
    }

    /**
     * Returns the number of rows reported, 0 when there is none, or -1 on failure.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        Cursor cursor = activity.getContentResolver().query(ReadingProvider.METER_URI, COLUMNS,
                "oper_id=? AND read_state IN (1, 2, 3, 4) AND upload_state!=1", new String[]{user.getOperId()}, null);
        JSONArray exceptionData = new JSONArray();
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < COLUMNS.length; i++) {
                row.put(COLUMNS[i], cursor.getString(i));
            }
            exceptionData.add(row);
        }
        cursor.close();
        if (exceptionData.isEmpty()) {
            return 0;
        }
        Response response = network.uploadException(user.getServerUrl(), user.getOperId(), user.getToken(), user.getDeptCode(),
                exceptionData.toJSONString());
        try {
            if (response != null && "01".equals(JSON.parseObject(response.body().string()).getString("successFlag"))) {
                return exceptionData.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        if (result > 0) {
            ToastUtils.show(activity, "异常抄表信息上传成功，共" + result + "条");
        } else if (result == 0) {
            ToastUtils.show(activity, "没有异常抄表信息");
        } else {
            ToastUtils.show(activity, "异常抄表信息上传失败");
        }
    }
}
