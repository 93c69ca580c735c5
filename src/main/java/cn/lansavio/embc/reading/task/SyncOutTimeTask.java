/*
 * Asks the server which tasks are out of time for the given record ids and flags them in the local
 * provider. The flag is out_time_meters = 1, set on the operator's task rows and then on their
 * meter rows. setRecordIds must be called before execute, because the value is sent unchanged.
 * doInBackground returns false when the network call gives no response and true after a "01" reply
 * has been applied. Any other outcome ends in the catch or fallthrough and returns null.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

public class SyncOutTimeTask extends AsyncTask<Void,Void,Boolean> {

    private static final String TAG = "SyncReadTask";

    private APP app;
    private User user;
    private Network network;


    private MainActivity activity;
    private String[] taskIds=new String[0];
    /**
     * Sent as the last argument of syncGetOutTimeTaskList; null until setRecordIds is called.
     */
    private String recordIds ;

    public SyncOutTimeTask(MainActivity activity){
        this.app= (APP) activity.getApplication();
        this.user = app.getCurrentUser();
        this.network=app.getNetwork();
        this.activity=activity;
    }

    public void setRecordIds(String recordIds){
        this.recordIds = recordIds;
    }



    @Override
    protected Boolean doInBackground(Void... params) {

       // Uses the current user's server URL, operator id and token.
       Response response = network.syncGetOutTimeTaskList(user.getServerUrl(),user.getOperId(),user.getToken(),recordIds);
        if(response==null){
            return false;
        }

        try{
            // Reading the body and parsing it can throw; the catch below handles this, and the
            // method then returns null.
            String responseStr = response.body().string();
            Log.i("TAG","response-"+responseStr.toString());
            JSONObject resultJson = JSON.parseObject(responseStr);
            if(resultJson!=null){
                // A reply without respCode makes get return null, and the resulting exception is
                // caught below.
                if(resultJson.get("respCode").equals("01")){
                    String dataJsonStr = resultJson.getString("data");
                    // Each id must arrive as a JSON string: fastjson turns JSON numbers into
                    // Integer, which never equals the String task_id read from the cursor.
                    JSONArray taskIdJsonArray = JSON.parseArray(dataJsonStr);
                    Object[] outTimeTaskIds = taskIdJsonArray.toArray();

                    markOutTimeTasks(outTimeTaskIds);


                   return true;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }




    /**
     * First pass: for every server id, scan the operator's task rows and update each row with a
     * matching task_id. Second pass: re-read the tasks, and for each flagged one, flag the meter
     * rows of the same task and operator.
     */
    private void markOutTimeTasks(Object[] outTimeTaskIds) {

          // Both queries, and every update, are limited to the current operator.
          String[] selectionArgs = new String[]{user.getOperId()};
        // Both queries run before any update; the task query runs again before the second pass.
        Cursor cursor = activity.getContentResolver().query(ReadingProvider.TASK_URI,null,"oper_id=?",selectionArgs,null);
        Cursor meterCursor = activity.getContentResolver().query(ReadingProvider.METER_URI,null,"oper_id=?",selectionArgs,null);

        for(int i=0;i<outTimeTaskIds.length;i++) {
            Log.i("TAG","i-"+i);
            // Runs ids × rows times; a row matches when its task_id equals the id.
            for (int j = 0; j < cursor.getCount(); j++) {
                Log.i("TAG","j-"+j);
                cursor.moveToPosition(j);
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                Log.i("TAG","taskId-"+taskId);

                if(outTimeTaskIds[i].equals(taskId)) {
                    String taskName = cursor.getString(cursor.getColumnIndex("task_name"));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                    String startDate = cursor.getString(cursor.getColumnIndex("start_date"));
                    String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                    int printMeters = cursor.getInt(cursor.getColumnIndex("print_meters"));
                    int uploadMeters = cursor.getInt(cursor.getColumnIndex("upload_meters"));
                    int totalMeters = cursor.getInt(cursor.getColumnIndex("total_meters"));
                    int readMeters = cursor.getInt(cursor.getColumnIndex("read_meters"));
                    String operId = cursor.getString(cursor.getColumnIndex("oper_id"));
                    String nowStr = cursor.getString(cursor.getColumnIndex("cust_update_time"));
                    Log.i("TAG", "insert-" + taskId);

                    // Every column is copied back from the cursor, so the update leaves them as
                    // they were and only out_time_meters changes, to 1.
                    ContentValues values = new ContentValues();
                    values.put("task_id", taskId);
                    values.put("task_name", taskName);
                    values.put("start_date", startDate);
                    values.put("end_date", endDate);
                    values.put("download_status", downloadStatus);
                    values.put("print_meters", printMeters);
                    values.put("upload_meters", uploadMeters);
                    values.put("total_meters", totalMeters);
                    values.put("read_meters", readMeters);
                    values.put("oper_id", operId);
                    values.put("cust_update_time", nowStr);
                    values.put("out_time_meters", 1);
                    String[] args = new String[]{taskId, operId};
                    activity.getContentResolver().update(ReadingProvider.TASK_URI, values, "task_id=? AND oper_id=?", args);
                    //更新数据库

                }
            }
        }
        // Queried again, so the tasks flagged above have their meters flagged in this same run.
        cursor.close();
        cursor = activity.getContentResolver().query(ReadingProvider.TASK_URI,null,"oper_id=?",selectionArgs,null);
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            // Picks every flagged row, including rows flagged by earlier runs, not only those
            // flagged just above.
            if(cursor.getInt(cursor.getColumnIndex("out_time_meters"))==1){
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                String operId = cursor.getString(cursor.getColumnIndex("oper_id"));
                String[] args=new String[]{taskId,operId};
                Log.i("TAG","cursor2-"+meterCursor.getCount());
                // meterCursor was read before the first pass, but the meter update does not depend
                // on task rows, so this is fine.
                for(int j=0;j<meterCursor.getCount();j++){
                    meterCursor.moveToPosition(j);
                    Log.i("TAG","---"+meterCursor.getString(meterCursor.getColumnIndex("task_id")));
                    if(taskId.equals(meterCursor.getString(meterCursor.getColumnIndex("task_id")))){
                        Log.i("TAG","setOutTimeTaskId-"+taskId);
                        ContentValues meterValues = new ContentValues();
                        meterValues.put("out_time_meters", 1);
                        // The update is keyed on task_id and oper_id, so it flags all of the
                        // task's meters at once; it repeats for each matching meter row. Example:
                        // a task with 3 meter rows gets 3 identical updates.
                        activity.getContentResolver().update(ReadingProvider.METER_URI, meterValues, "task_id=? AND oper_id=?", args);
                    }
                }
            }
        }

        cursor.close();
        meterCursor.close();

    }

}
