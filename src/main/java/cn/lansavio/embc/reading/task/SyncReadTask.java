/*
 * Downloads the operator's task list and merges it into the local task table. Unknown tasks are
 * inserted as not downloaded. Ids of new tasks, and of tasks whose meter count grew, are
 * collected. Local tasks the server no longer lists get out_time_meters = 1. onPostExecute
 * notifies task observers and closes the loading UI. When ids were collected, it offers a dialog
 * whose confirm button starts DownloadTask with them. A reply marking the account as ended opens
 * LoginActivity instead.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Task;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.FileUtil;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Response;

public class SyncReadTask extends AsyncTask<Void,Void,Boolean> {

    private static final String TAG = "SyncReadTask";

    private APP app;
    private User user;
    private Network network;

    private MainActivity activity;
    /**
     * The empty default keeps the length check in onPostExecute working when no new ids are found;
     * it is replaced only when saveTaskList returns some.
     */
    private String[] taskIds=new String[0];

    public SyncReadTask(MainActivity activity){
        this.app= (APP) activity.getApplication();
        this.user = app.getCurrentUser();
        this.network=app.getNetwork();
        this.activity=activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The full department code is sent here.
        Response taskListResponse = network.syncGetTaskList(user.getServerUrl(), user.getOperId(), user.getToken(), user.getDeptCode());
        if(taskListResponse==null){
            return false;
        }

        try{
            String responseStr = taskListResponse.body().string();
            Log.i(TAG, "responseStr-"+responseStr);
            Log.i(TAG, responseStr);
            JSONObject resultJson = JSON.parseObject(responseStr);
            if(resultJson!=null){
                // Checked only when the key exists. The string "false" sends the user to the login
                // screen and returns false, so onPostExecute also shows the failure toast.
                if(resultJson.containsKey("effective")&&resultJson.getString("effective").equals("false")){
                    ToastUtils.show(activity.getApplicationContext(),"账户已停用/注销");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    return false;
                }else if(resultJson.getString("successFlag").equals("01")){
                    String taskListJsonStr = resultJson.getString("taskList");
                    JSONArray taskListJsonArray = JSON.parseArray(taskListJsonStr);
                    ArrayList<String> newTasks = saveTaskList(taskListJsonArray);
                    //更新数据库
                    int newTaskNum = newTasks.size();
                    // The list is copied into an array because DownloadTask takes the ids as
                    // varargs.
                    if(newTaskNum>0){
                        taskIds=new String[newTaskNum];
                        for(int i=0;i<newTaskNum;i++){
                            taskIds[i] = newTasks.get(i);
                        }
                    }
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Sent whether or not the sync succeeded, so task list observers reload. It also covers
        // rows changed directly through the database in markOutTimeTasks.
        activity.getContentResolver().notifyChange(ReadingProvider.TASK_URI,null);
        activity.completeRefresh();
        activity.dismissLoading();
        activity.dismissProgress();
        if(isSuccess){

            if(taskIds.length>0){
                // Not cancelable, so the user must press one of the two buttons.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                activity.showLoading("正在下载");
                                    //执行下载任务
                                    DownloadTask downloadTask = new DownloadTask(activity);
                                    // THREAD_POOL_EXECUTOR lets the download start even if another
                                    // AsyncTask is still running on the default serial executor.
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskIds);

                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setTitle("新增任务");
                // The message includes the id count, e.g. 3 for three new or grown tasks.
                alertDialog.setMessage("是否下载全部" + taskIds.length + "个新增任务？");

                activity.dismissLoading();
                if (!alertDialog.isShowing())
                    alertDialog.show();
            }else{
                ToastUtils.show(activity,"当前没有新增任务");
            }
        }else{
            ToastUtils.show(activity,"更新任务失败");
        }
    }



    /**
     * 保存任务列表
     */
    private ArrayList<String> saveTaskList(JSONArray taskListJsonArray) {

        // Returns the ids to offer for download; rows are inserted only for tasks not found
        // locally.
        Log.i(TAG, "saveTaskList");
        ArrayList<String> newTasks = new ArrayList<>();
        ArrayList<Task> localTasks = new ArrayList<>();

        //当前时间
        Date now = new Date();
        String nowStr = DateUtils.dateTimeFormat(now);

        //加载本地任务
        String[] selectionArgs = new String[]{user.getOperId()};
        Cursor cursor = activity.getContentResolver().query(ReadingProvider.TASK_URI,null,"oper_id=?",selectionArgs,null);
        // Snapshot of this operator's local tasks with total_meters and download_status; the
        // cursor stays open for markOutTimeTasks.
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
            String taskName=cursor.getString(cursor.getColumnIndex("task_name"));
            int taskTotalMeterNum=cursor.getInt(cursor.getColumnIndex("total_meters"));
            int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
            Task task = new Task(taskId,taskName);
            task.setTotalNum(taskTotalMeterNum);
            task.setDownloadStatus(downloadStatus);
            localTasks.add(task);
        }
        Log.i(TAG, "loadLocalTasks-"+JSONObject.toJSONString(localTasks));

        for (int i = 0; i < taskListJsonArray.size(); i++){

            JSONObject taskJsonObject = taskListJsonArray.getJSONObject(i);
            //获取任务信息
            String taskId = taskJsonObject.getString("taskId");
            String taskName = taskJsonObject.getString("taskName");
            String recordNumStr = taskJsonObject.getString("recordNum");
            String startDateStr=taskJsonObject.getString("startDate");
            String endDateStr=taskJsonObject.getString("endDate");
            Task task=new Task(taskId,taskName);
            try{
                // A missing or non-numeric recordNum gives -1, which turns off the growth check
                // below and is stored as total_meters for a new task.
                int recordNum=Integer.parseInt(recordNumStr);
                Log.i(TAG, recordNum+"");
                task.setTotalNum(recordNum);
            }catch (Exception e){
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
                task.setTotalNum(-1);
            }

            boolean isTaskExist=false;
            for(Task localTask:localTasks){
                Log.e(TAG, "localTask-" + JSONObject.toJSONString(localTasks));
                Log.e(TAG, "task-" + JSONObject.toJSONString(task));
                // Local and server tasks are matched with Task.equals.
                if(localTask.equals(task)){
                    isTaskExist=true;
                    //判断表册任务是否发生变化
                    localTasks.remove(task);
                    // Example: local total 10 and server 12 adds the id; server 8 does not. The
                    // existing row is not rewritten, so its stored total stays at the old value.
                    if(task.getTotalNum()!=-1&&localTask.getTotalNum()<task.getTotalNum()){
                        Log.e(TAG, "addnewTasks" + JSONObject.toJSONString(task));
                        newTasks.add(task.getTaskId());
                    }
                    break;
                }
            }

            Log.i(TAG, "localTasks-"+JSONObject.toJSONString(localTasks));
            Log.i(TAG, "isTaskExist-"+isTaskExist);
            //如果本地任务不存在，则记录新增任务,并下载
            if(!isTaskExist){
                // New tasks start with zero counters, not-downloaded status, the current time and
                // no out-of-time flag.
                newTasks.add(task.getTaskId());
                ContentValues values = new ContentValues();
                values.put("task_id",task.getTaskId());
                values.put("task_name",task.getTaskName());
                values.put("start_date",startDateStr);
                values.put("end_date",endDateStr);
                values.put("download_status",Constants.TASK_NOT_DOWNLOAD);
                values.put("print_meters",0);
                values.put("upload_meters",0);
                values.put("total_meters",task.getTotalNum());
                values.put("read_meters",0);
                values.put("oper_id",user.getOperId());
                values.put("cust_update_time",nowStr);
                values.put("out_time_meters",0);
                activity.getContentResolver().insert(ReadingProvider.TASK_URI,values);
            }

        }

        // Tasks left after matching are the ones the server no longer sends.
        if(localTasks.size()>0){
            Log.i(TAG, "getOutTimeTask-"+JSONObject.toJSONString(localTasks));
            markOutTimeTasks(localTasks,cursor);
        }
        cursor.close();
        return newTasks;
    }






    /**
     * Writes straight to the "task" table through its own SQLiteDatabase rather than through the
     * provider. For each leftover task, every cursor row with that task_id gets out_time_meters =
     * 1, limited to the current operator.
     */
    private void markOutTimeTasks(ArrayList<Task> localTasks,Cursor cursor){

        ReadingDbHelper readingDbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase db = readingDbHelper.getWritableDatabase();


        for(int i=0;i<localTasks.size();i++){
            for(int j=0;j<cursor.getCount();j++){
                cursor.moveToPosition(j);
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                if(localTasks.get(i).getTaskId().equals(taskId)){
                    Log.i(TAG, "setTimeOutTaskId-" + taskId);
                    ContentValues values=new ContentValues();
                    values.put("task_id",taskId);
                    values.put("out_time_meters",1);
                    String[] selectionArgs={taskId,user.getOperId()};
                    db.update("task",values,"task_id =? AND oper_id =? ",selectionArgs);
                }
            }
        }
        // Closes only the connection opened here; the caller still owns and closes the cursor.
        db.close();

    }

    /**
     * 删除本地任务
     */
    private void deleteLocalTasks(ArrayList<Task> localTasks) {

        // Deletes each task row for the current operator and that task's picture folder under
        // APP.picPath.
        ReadingDbHelper readingDbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase db = readingDbHelper.getWritableDatabase();
        for(Task task:localTasks){
            String[] selectionArgs = new String[]{task.getTaskId(),user.getOperId()};
            String deleteSelection = "task_id=? AND oper_id=?";
            db.delete("task",deleteSelection,selectionArgs);
            FileUtil.deleteDir(APP.picPath+task.getTaskId()+"/");
        }
        db.close();
    }

}
