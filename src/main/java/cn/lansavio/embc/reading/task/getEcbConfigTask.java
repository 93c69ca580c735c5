/*
 * Each run uses the user and Network that were taken from the APP when the task was built, so a
 * user change after construction is not seen by the request. The Boolean result is true only when
 * the config was written. A null response, a body that fails to read or parse, a successFlag other
 * than "01" or a missing ecbConfig all give false.
 */
package cn.lansavio.embc.reading.task;

import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Fetches the department's usage-alert thresholds and saves them, as the JSON text
 * {remindFJ, remindJm} that EcbConfigData reads, with PreferenceUtils.saveEcbConfig.
 */
public class getEcbConfigTask extends AsyncTask<Void, Void, Boolean> {

    private BaseActivity activity;
    private User user;
    private Network network;

    public getEcbConfigTask(BaseActivity activity) {
        APP app = (APP) activity.getApplication();
        this.activity = activity;
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Response response = network.syncGetEcbConfig(user.getServerUrl(), user.getToken(), user.getDeptCode());
        // A null Response means no reply reached the task, so there is no body to read and the
        // task fails at once.
        if (response == null) {
            return false;
        }
        try {
            // body().string() reads the whole reply, and any read or JSON parse error is caught
            // below and ends in false.
            JSONObject resultJson = JSON.parseObject(response.body().string());
            // Only successFlag "01" with a config saves it; the config saved before stays otherwise.
            if (resultJson != null && "01".equals(resultJson.getString("successFlag"))
                    && resultJson.getJSONObject("ecbConfig") != null) {
                PreferenceUtils.saveEcbConfig(activity, resultJson.getJSONObject("ecbConfig").toJSONString());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
