/*
 * Fetches the unread-type list for the user's department prefix and stores it as a JSON string in
 * preferences. Nothing is shown afterwards, and onPostExecute only calls super.
 */
package cn.lansavio.embc.reading.task;

import android.os.AsyncTask;

import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

public class SyncUnReadType extends AsyncTask<Void,Void,Boolean> {

    private BaseActivity activity;
    private APP app;
    private Network network;
    private User user;
    private PreferenceUtils preferenceUtils;

    public SyncUnReadType(BaseActivity activity){
        this.app= (APP) activity.getApplication();
        this.network=app.getNetwork();
        this.user = app.getCurrentUser();
        this.activity=activity;
        this.preferenceUtils= app.getPreferenceUtils();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String deptCode = user.getDeptCode();
        // Example: "12345678" is cut to "1234"; a null code or one shorter than four characters is
        // sent unchanged.
        if(deptCode!=null&&deptCode.length()>=4){
            deptCode=deptCode.substring(0,4);
        }
        Response response =  network.syncUnReadTypeList(user.getServerUrl(),user.getToken(),deptCode);
        if(response==null){
            return false;
        }

        try{
            String responseStr = response.body().string();
            JSONObject resultJson = JSON.parseObject(responseStr);
            if(resultJson!=null){
                // On "01" the stored string is replaced with the new array; a reply without
                // successFlag throws, and the exception is caught.
                if(resultJson.get("successFlag").equals("01")){
                   JSONArray unreadList = resultJson.getJSONArray("unReadTypeList");
                   preferenceUtils.saveUnreadType(unreadList.toString());
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
