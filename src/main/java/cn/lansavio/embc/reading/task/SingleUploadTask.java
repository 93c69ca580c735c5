/*
 * Uploads one reading task's locally captured meter data in two stages. First, any meter photo
 * that has a local file path but no remote URL is pushed to OSS object storage, and the returned
 * URL is written back onto that meter row. Then the SQLite "point" and "meter" tables are turned
 * into a JSON array of points, each holding its meter readings, which is posted to the server; on
 * an accepted response the matching meter rows are marked uploaded. doInBackground drives both
 * stages, while the fields currentStep, curPicNum and totalPicNum are written on the worker thread
 * and read by onProgressUpdate to choose between a percentage dialog and a loading message.
 * getTaskJson and updateUpload both read pointUploadBean, so they depend on doInBackground having
 * stored the first bean before calling them.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Point;
import cn.lansavio.embc.reading.beans.PointUploadBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.network.OSSConfig;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.LogUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * Takes one PointUploadBean, publishes integer percentages and returns one of the UPLOAD_RESULT
 * codes below, which onPostExecute turns into a toast or a login redirect. The warning suppression
 * covers the deprecated platform AsyncTask API.
 */
@SuppressWarnings("deprecation")
public class SingleUploadTask extends AsyncTask<PointUploadBean, Integer, Integer> {

    private static final String TAG = "SingleUploadTask";

    /**
     * Result codes are plain distinct ints returned by doInBackground and matched by the switch in
     * onPostExecute, so a new code needs a case there or it shows nothing.
     */
    private static final int UPLOAD_RESULT_FAILURE_FROM_READER = 7;//无抄表权限
    private static final int UPLOAD_RESULT_NOT_NEED = 4;       //不需要上传数据
    private static final int UPLOAD_RESULT_FAILURE_FROM_SERVER = 6;//服务器报错
    private static final int UPLOAD_RESULT_FAILURE = 2;    //失败
    private static final int UPLOAD_RESULT_SUCCESS = 1;    //成功
    private static final int UPLOAD_RESULT_PIC_FAILURE = 3;    //失败
    private static final int UPLOAD_RESULT_SAVE_SUCCESS= 5;    //成功

    /**
     * Values stored in currentStep. Because a Java int field starts at 0, a fresh task is already
     * in UPLOADING_PIC before doInBackground sets it.
     */
    private static final int UPLOADING_TASK = 1;
    private static final int UPLOADING_PIC = 0;
    /**
     * Set from beans[0] in doInBackground and read again by getTaskJson and updateUpload, so those
     * helpers must only run after that assignment.
     */
    private PointUploadBean pointUploadBean;

    private BaseActivity activity;
    private User user;
    private APP app;
    private Network network;
    /**
     * totalPicNum is the number of matched meter rows, not photos, since each row can carry up to
     * four; curPicNum is the 1-based row being processed, shown as "(3/5)" for the third of five
     * rows.
     */
    private int totalPicNum = 0;
    private int curPicNum = 0;
    /**
     * Message shown by onPostExecute for UPLOAD_RESULT_FAILURE and UPLOAD_RESULT_SAVE_SUCCESS;
     * when it stays null a fixed fallback text is shown instead.
     */
    private String returnMsg;
    private String objectKey;
    private int currentStep;

    /**
     * The current user is captured once here, and its oper id, dept code, token and server URL are
     * used for every query and request this task makes.
     */
    public SingleUploadTask(BaseActivity activity) {
        this.activity = activity;
        app = (APP) activity.getApplication();
        user = app.getCurrentUser();
        network = app.getNetwork();
    }

    @Override
    protected Integer doInBackground(PointUploadBean... beans) {
        Date picStartDate = new Date();
        Log.i(TAG, "开始上传图片" + picStartDate);
        // 将UI切换至上传图片
        currentStep = UPLOADING_PIC;
        if (beans == null || beans.length == 0) {
            return UPLOAD_RESULT_NOT_NEED;
        }
        // Shows the picture dialog at 0% straight away, even when no row needs a photo upload.
        publishProgress(0);
        try {
            // 第一步 检查图片是否上传，没有则上传图片
            pointUploadBean = beans[0];
            String taskId = this.pointUploadBean.getTaskId();
            String pointId = this.pointUploadBean.getPointId();
            String recordId = this.pointUploadBean.getRecordId();
            ReadingDbHelper dbHelper = new ReadingDbHelper(activity);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            String where = null;
            String[] paramValues = null;

            // Filter precedence is recordId, then pointId, then taskId; only the current
            // operator's rows in state METER_READ_CAPTURE_SUCCESS are photo candidates. If all
            // three ids are empty, where and paramValues stay null and SQLite returns every meter
            // row.
            if (recordId != null && recordId.length() > 0) {
                paramValues = new String[]{recordId, user.getOperId(), String.valueOf(Constants.METER_READ_CAPTURE_SUCCESS)};
                where = "record_id=? AND oper_id=? AND read_state=? ";
            } else if (pointId != null && pointId.length() > 0) {
                paramValues = new String[]{pointId, user.getOperId(), String.valueOf(Constants.METER_READ_CAPTURE_SUCCESS)};
                where = "point_id=? AND oper_id=? AND read_state=? ";
            } else if (taskId != null && taskId.length() > 0) {
                paramValues = new String[]{taskId, user.getOperId(), String.valueOf(Constants.METER_READ_CAPTURE_SUCCESS)};
                where = "task_id=? AND oper_id=? AND read_state=? ";
            }

            Cursor mrCursor = database.query("meter", null, where, paramValues, null, null, null);
            // Used only for the "(cur/total)" label; rows whose photos are all uploaded still
            // count toward it.
            totalPicNum = mrCursor.getCount();

            for (int i = 0; i < mrCursor.getCount(); i++) {
                mrCursor.moveToPosition(i);
                curPicNum = i + 1;
                String meterTaskId = mrCursor.getString(mrCursor.getColumnIndex("task_id"));
                String meterRecordId = mrCursor.getString(mrCursor.getColumnIndex("record_id"));
                // Each local path column pairs with the pic_url column of the same suffix. A slot
                // is uploaded only when its path is non-empty and its URL is empty, so running the
                // task again skips slots already stored.
                String picPath = mrCursor.getString(mrCursor.getColumnIndex("pic_path"));//本地第一张气表
                String picPath2 = mrCursor.getString(mrCursor.getColumnIndex("pic_path2"));//本地第二张气表
                String picPath3 = mrCursor.getString(mrCursor.getColumnIndex("pic_path3"));//本地单表读数
                String picPath4 = mrCursor.getString(mrCursor.getColumnIndex("pic_path4"));//本地不抄表照片

                String picUrl = mrCursor.getString(mrCursor.getColumnIndex("pic_url"));//网络第一张气表
                String picUrl2 = mrCursor.getString(mrCursor.getColumnIndex("pic_url2"));//网络第二张气表
                String picUrl3 = mrCursor.getString(mrCursor.getColumnIndex("pic_url3"));//网络单表读数
                String picUrl4 = mrCursor.getString(mrCursor.getColumnIndex("pic_url4"));//网络不抄表照片

                // An empty local path means this slot has no photo to send.
                if (picPath == null || picPath.length() == 0) {
                } else {
                    if (picUrl == null || picUrl.length() == 0) {
                        // For example, "/sdcard/pic/a.jpg" splits into four parts and gives
                        // fileName "a.jpg", but "/a.jpg" gives only two parts. With fewer than
                        // three parts, continue moves on to the next meter row, so this row's
                        // later slots are not processed in this pass.
                        String[] strings = picPath.split("/");
                        int length = strings.length;
                        if (length < 3) continue;
                        String fileName = strings[length - 1];
                        // Key layout is deptCode/current date from DateUtils/taskId/fileName, for
                        // example "D1/<date>/T9/a.jpg". Two photos with the same file name on the
                        // same day and task map to the same key.
                        objectKey = user.getDeptCode() + "/" + DateUtils.dateFormatNow() + "/" + meterTaskId + "/" + fileName;
                        try {
                            // The call returns the URL of the stored object. The callback turns
                            // byte counts into a percentage for the dialog.
                            picUrl = OSSConfig.getInstance().uploadAndGetUrl("vs-yichaobao", objectKey, picPath, new OSSProgressCallback<PutObjectRequest>() {

                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                    // The product is computed in long before the cast, so large
                                    // files don't overflow; for example 150000 * 100 / 600000
                                    // gives 25.
                                    publishProgress((int) (currentSize * 100 / totalSize));
                                }
                            });
                            // The update targets this row by its own task and record ids, not by
                            // the bean's filter, so only the meter that owns the photo is changed.
                            String where2 = "task_id=? AND oper_id=? AND record_id=?";
                            String[] paramValues2 = new String[]{meterTaskId, user.getOperId(), meterRecordId};
                            // A null URL leaves the column empty, so this slot is tried again on
                            // the next run.
                            if (picUrl != null) {
                                cv.clear();
                                cv.put("pic_url", picUrl);
                                database.update("meter", cv, where2, paramValues2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return UPLOAD_RESULT_PIC_FAILURE;
                        }
                    }
                }

                // The second photo slot follows the same rules as the first, writing pic_url2.
                if (picPath2 == null || picPath2.length() == 0) {
                } else {
                    if (picUrl2 == null || picUrl2.length() == 0) {
                        String[] strings = picPath2.split("/");
                        int length = strings.length;
                        if (length < 3) continue;
                        String fileName = strings[length - 1];
                        objectKey = user.getDeptCode() + "/" + DateUtils.dateFormatNow() + "/" + meterTaskId + "/" + fileName;
                        try {
                            picUrl2 = OSSConfig.getInstance().uploadAndGetUrl("vs-yichaobao", objectKey, picPath2,
                                    new OSSProgressCallback<PutObjectRequest>() {

                                        @Override
                                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                            publishProgress((int) (currentSize * 100 / totalSize));
                                        }
                                    });

                            String where2 = "task_id=? AND oper_id=? AND record_id=?";
                            String[] paramValues2 = new String[]{meterTaskId, user.getOperId(), meterRecordId};
                            if (picUrl2 != null) {
                                cv.clear();
                                cv.put("pic_url2", picUrl2);
                                database.update("meter", cv, where2, paramValues2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return UPLOAD_RESULT_PIC_FAILURE;
                        }
                    }
                }

                // The third photo slot, the single reading picture, writes pic_url3; getTaskJson
                // later sends it wrapped in picUrlList.
                if (picPath3 == null || picPath3.length() == 0) {
                } else {
                    if (picUrl3 == null || picUrl3.length() == 0) {
                        String[] strings = picPath3.split("/");
                        int length = strings.length;
                        if (length < 3) continue;
                        String fileName = strings[length - 1];
                        objectKey = user.getDeptCode() + "/" + DateUtils.dateFormatNow() + "/" + meterTaskId + "/" + fileName;
                        try {
                            picUrl3 = OSSConfig.getInstance().uploadAndGetUrl("vs-yichaobao", objectKey, picPath3,
                                    new OSSProgressCallback<PutObjectRequest>() {

                                        @Override
                                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                            publishProgress((int) (currentSize * 100 / totalSize));
                                        }
                                    });
                            String where2 = "task_id=? AND oper_id=? AND record_id=?";
                            String[] paramValues2 = new String[]{meterTaskId, user.getOperId(), meterRecordId};
                            if (picUrl3 != null) {
                                cv.clear();
                                cv.put("pic_url3", picUrl3);
                                database.update("meter", cv, where2, paramValues2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return UPLOAD_RESULT_PIC_FAILURE;
                        }
                    }
                }
                // The fourth photo slot, the no-reading picture, writes pic_url4.
                if (picPath4 == null || picPath4.length() == 0) {
                } else {
                    if (picUrl4 == null || picUrl4.length() == 0) {
                        String[] strings = picPath4.split("/");
                        int length = strings.length;
                        if (length < 3) continue;
                        String fileName = strings[length - 1];
                        objectKey = user.getDeptCode() + "/" + DateUtils.dateFormatNow() + "/" + meterTaskId + "/" + fileName;
                        try {
                            picUrl4 = OSSConfig.getInstance().uploadAndGetUrl("vs-yichaobao", objectKey, picPath4,new OSSProgressCallback<PutObjectRequest>() {
                                @Override
                                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                    publishProgress((int) (currentSize * 100 / totalSize));
                                }
                            });

                            String where2 = "task_id=? AND oper_id=? AND record_id=?";
                            String[] paramValues2 = new String[]{meterTaskId, user.getOperId(), meterRecordId};
                            if (picUrl4 != null) {
                                cv.clear();
                                cv.put("pic_url4", picUrl4);
                                database.update("meter", cv, where2, paramValues2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return UPLOAD_RESULT_PIC_FAILURE;
                        }
                    }
                }
            }

            // The cursor and database are closed only after every row has been handled; the early
            // returns above leave before these lines.
            mrCursor.close();
            database.close();
            Date sub = new Date();
            Log.i(TAG, "开始组JSON" + sub);
            // 第二步 生成对应任务的JSON
            currentStep = UPLOADING_TASK;
            publishProgress(100);
            // getTaskJson opens its own database connection. An empty array means no point had an
            // eligible meter, which is reported as a failure with its own message.
            JSONArray jsonArray = getTaskJson();
            if (jsonArray.size() == 0) {
                returnMsg ="无可上传数据";
                return UPLOAD_RESULT_FAILURE;
            }
            String requestJsonString = jsonArray.toString();
            Date startSub = new Date();
            Log.i(TAG, "JSON" + requestJsonString);
            Log.i(TAG, "上传开始" + startSub);
            Log.i(TAG, "user.getServerUrl()" + user.getServerUrl());
            Response response;
            // Users whose dept code starts with "0257" go through uploadTaskForDeal; all others go
            // through uploadTask. Both receive the same arguments.
            if (user.getDeptCode() != null && user.getDeptCode().startsWith("0257")) {
                response = network.uploadTaskForDeal(user.getServerUrl(), taskId, requestJsonString, user.getToken(),
                        user.getOperId(), user.getDeptCode());
            }else{
                response = network.uploadTask(user.getServerUrl(), taskId, requestJsonString, user.getToken(),user.getOperId(), user.getDeptCode());
            }
            Date endSub = new Date();
            Log.i(TAG, "上传结束" + endSub);
            JSONObject resultJson = null;
            String responseStr = null;
            try {
                // With no response, returnMsg stays null, so onPostExecute shows the generic
                // failure text.
                if (response == null){
                    Log.i("TAG", "UPLOAD_RESULT_FAILURE-0");
                    return UPLOAD_RESULT_FAILURE;
                }
                // An IOException while reading the body leaves responseStr null, and the parse
                // step below then yields no usable object.
                responseStr = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Parse errors are swallowed on purpose, leaving resultJson null so the else
                // branch reports UPLOAD_RESULT_FAILURE.
                resultJson = JSON.parseObject(responseStr);
            }  catch (Exception e) {
            }
            if (resultJson != null) {
                Log.i(TAG, "resultJson-" + resultJson);
                // effective == "false" sends the user back to login. successFlag "01" marks rows
                // uploaded. "02" returns the server's rstMsg and leaves upload_state unchanged. A
                // reply without successFlag throws here and ends in the outer catch as a failure.
                if (resultJson.containsKey("effective") && resultJson.getString("effective").equals("false")) {
                    // 需要重新登录处理
                    return UPLOAD_RESULT_FAILURE_FROM_READER;
                } else if (resultJson.getString("successFlag").equals("01")) {
                    // Passes the array that was actually sent together with the server's data
                    // list, so only meters present in both are marked uploaded.
                    updateUpload(taskId, jsonArray, resultJson.getJSONArray("data"));
                    return UPLOAD_RESULT_SUCCESS;
                } else if (resultJson.getString("successFlag").equals("02")) {
                    returnMsg = resultJson.getString("rstMsg");
                    return UPLOAD_RESULT_SAVE_SUCCESS;
                }else{
                    // For this token value, any flag other than "01" or "02" counts as failure and
                    // shows the server's msg.
                    if ("langXin".equals(user.getToken())){
                        returnMsg = resultJson.getString("msg");
                        return UPLOAD_RESULT_FAILURE;
                    }
                    returnMsg = resultJson.getString("msg");
                    // For other tokens, only the msg "系统错误" is treated as failure; every other
                    // flag falls through to marking rows uploaded.
                    if ("系统错误".equals(returnMsg)){
                        return UPLOAD_RESULT_FAILURE;
                    }
                    // Treated like "01". If data is absent, updateUpload marks every meter that
                    // was sent.
                    updateUpload(taskId, jsonArray, resultJson.getJSONArray("data"));
                    return UPLOAD_RESULT_SUCCESS;
                }
            } else {
                Log.i("TAG", "UPLOAD_RESULT_FAILURE-2");
                return UPLOAD_RESULT_FAILURE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "UPLOAD_RESULT_FAILURE-3"+e.getMessage());
            return UPLOAD_RESULT_FAILURE;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (currentStep) {
            case UPLOADING_PIC:
                // For example, row 2 of 4 at 40% shows "正在上传图片(2/4)" with progress 40.
                activity.showProgress("正在上传图片(" + curPicNum + "/" + totalPicNum + ")", values[0]);
                break;
            case UPLOADING_TASK:
                // In the task step the percentage is ignored: the dialog is closed and replaced by
                // an indeterminate loading view.
                activity.dismissProgress();
                activity.showLoading("正在上传任务");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.dismissLoading();
        activity.dismissProgress();
        switch (result) {
            case UPLOAD_RESULT_NOT_NEED:
                break;
            case UPLOAD_RESULT_SUCCESS:
                ToastUtils.show(activity, "任务上传成功");
                break;
            case UPLOAD_RESULT_FAILURE:
                // A message from the server, or the "no data" text set in doInBackground, takes
                // priority over the generic failure text.
                if (returnMsg != null){
                    ToastUtils.show(activity, returnMsg);
                }else{
                    ToastUtils.show(activity, "任务上传失败");
                }
                break;
            case UPLOAD_RESULT_SAVE_SUCCESS:
                // For "02" replies the server's rstMsg is normally shown; the fixed text is only a
                // fallback.
                if (returnMsg != null){
                    ToastUtils.show(activity, returnMsg);
                }else{
                    ToastUtils.show(activity, "任务上传成功，一户多表用户不能直接生成账单");
                }
                break;

            case UPLOAD_RESULT_FAILURE_FROM_READER:
                // The application context keeps the toast visible across the activity change.
                // LoginActivity is started on top without finishing the current screen.
                ToastUtils.show(activity.getApplicationContext(), "抄表员失效或已停用");
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                break;
            case UPLOAD_RESULT_PIC_FAILURE:
                ToastUtils.show(activity, "图片上传失败");
                break;
            // UPLOAD_RESULT_FAILURE_FROM_SERVER and UPLOAD_RESULT_NOT_NEED close the dialogs and
            // show nothing.
            case UPLOAD_RESULT_FAILURE_FROM_SERVER:
                break;
        }
    }

    /**
     * 根据状态拼装JsonArray
     */
    private JSONArray getTaskJson() {

        // Builds one JSON object per distinct point of the bean's task and operator, attaches each
        // eligible meter to its point, and finally drops points that received no meter.
        String taskId = this.pointUploadBean.getTaskId();
        String pointId = this.pointUploadBean.getPointId();
        String recordId = this.pointUploadBean.getRecordId();
        // Chooses the upload_state filter below: true selects rows whose upload_state equals 1,
        // and false selects all others.
        boolean isAgain = this.pointUploadBean.isAgain();

        ReadingDbHelper dbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor pointCursor;

        JSONArray pointsJSONArray = new JSONArray();


        // Points are always loaded for the whole task, even when the bean names one point or
        // record; the narrowing happens in the meter query, and unused points are pruned at the
        // end.
        String where = "task_id=? AND oper_id=?";
        String[] paramValues = new String[]{taskId, user.getOperId()};

        pointCursor = database.query("point", null, where, paramValues, null, null, null);

        //选取满足条件的未过滤的点，从而确认需要上传点的数量
        Set<Point> pointSet = new HashSet<>();
        Log.i("TAG", "pointListData-" + pointCursor.getCount());
        for (int i = 0; i < pointCursor.getCount(); i++) {
            pointCursor.moveToPosition(i);
            String readPointId = pointCursor.getString(pointCursor.getColumnIndex("point_id"));
            String regionCode = pointCursor.getString(pointCursor.getColumnIndex("regionCode"));
            String pointGpsInfo = pointCursor.getString(pointCursor.getColumnIndex("point_lat_lon"));
            String pointName = pointCursor.getString(pointCursor.getColumnIndex("point_name"));
            String remark = pointCursor.getString(pointCursor.getColumnIndex("remark"));
            // Keeps the part before the first "-", so rows "P1-1" and "P1-2" both become point
            // "P1"; an id without "-" is kept whole.
            readPointId = readPointId.split("-")[0];

            Point tempPoint = new Point(readPointId, pointName);
            tempPoint.setGpsInfo(pointGpsInfo);
            tempPoint.setRemark(remark);
            tempPoint.setRegionCode(regionCode);
            pointSet.add(tempPoint);
        }
        pointCursor.close();

        //填充pointsJSONArray
        for (Point mPoint : pointSet) {
            JSONObject readPointJsonObject = new JSONObject();
            try {
                readPointJsonObject.put("gpsInfo", mPoint.getGpsInfo());
                // Every point starts with an empty readingData array that putMeterToJSONNormal
                // fills, and the final loop removes points whose array is still empty.
                readPointJsonObject.put("addPointFlag", Constants.NEW_POINT_FALSE);
                readPointJsonObject.put("pointName", mPoint.getPointName());
                readPointJsonObject.put("regionCode", mPoint.getRegionCode());
                readPointJsonObject.put("pointId", mPoint.getPointId());
                readPointJsonObject.put("remark", mPoint.getRemark());
                JSONArray meterJSONArray = new JSONArray();
                readPointJsonObject.put("readingData", meterJSONArray);
                pointsJSONArray.add(readPointJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Cursor cursor;
        where = null;
        paramValues = null;
        // Same id precedence as the photo query, but always scoped to the bean's task and limited
        // to read_state 1 to 4. For example, isAgain false with a record id gives "... AND
        // record_id=? AND read_state IN (1, 2, 3, 4) AND upload_state != 1".
        if (recordId != null && recordId.length() > 0) {
            paramValues = new String[]{taskId, user.getOperId(), recordId};
            where = "task_id=? AND oper_id=? AND record_id=? AND read_state IN (1, 2, 3, 4) AND upload_state"
                    + (isAgain ? " == " : " != ") + 1;
        } else if (pointId != null && pointId.length() > 0) {
            paramValues = new String[]{taskId, user.getOperId(), pointId};
            where = "task_id=? AND oper_id=? AND point_id=? AND read_state IN (1, 2, 3, 4) AND upload_state"
                    + (isAgain ? " == " : " != ") + 1;
        } else if (taskId != null && taskId.length() > 0) {
            paramValues = new String[]{taskId, user.getOperId()};
            where = "task_id=? AND oper_id=? AND read_state IN (1, 2, 3, 4) AND upload_state"
                    + (isAgain ? " == " : " != ") + 1;
        }

        // If all ids are empty, where stays null and every meter row is read, whatever its task or
        // operator.
        cursor = database.query("meter", null, where, paramValues, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            String meterRegionCode = cursor.getString(cursor.getColumnIndex("regionCode"));
            String meterPointName = cursor.getString(cursor.getColumnIndex("point_name"));
            String meterGpsInfo = cursor.getString(cursor.getColumnIndex("read_lat_lon"));
            String meterPointId = cursor.getString(cursor.getColumnIndex("point_id"));
            String meter_recordId = cursor.getString(cursor.getColumnIndex("record_id"));
            String userId = cursor.getString(cursor.getColumnIndex("user_code"));
            String meterId = cursor.getString(cursor.getColumnIndex("meter_id"));
            String custId = cursor.getString(cursor.getColumnIndex("cust_id"));
            int readState = cursor.getInt(cursor.getColumnIndex("read_state"));
            long curRecTime = cursor.getLong(cursor.getColumnIndex("current_rec_time"));
            String readType = cursor.getString(cursor.getColumnIndex("read_type"));
            String userMobile = cursor.getString(cursor.getColumnIndex("user_mobile"));
            String meterProtocol = cursor.getString(cursor.getColumnIndex("meter_protocol"));
            String newUserMobile = cursor.getString(cursor.getColumnIndex("new_user_mobile"));
            String contactMobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
            String newContactMobile = cursor.getString(cursor.getColumnIndex("new_contact_mobile"));
            String controllerReading = cursor.getString(cursor.getColumnIndex("controller_reading"));
            String workRemark  = cursor.getString(cursor.getColumnIndex("work_remark"));
            String longtimenouse  = cursor.getString(cursor.getColumnIndex("longtime_not_use_gas"));
            String flowReading  = cursor.getString(cursor.getColumnIndex("flow_reading"));
            String custIdcard  = cursor.getString(cursor.getColumnIndex("cust_id_card"));

            // Trimmed the same way as the point ids so that putMeterToJSONNormal can match the
            // meter to its point.
            meterPointId = meterPointId.split("-")[0];
            JSONObject meterJSONObject = new JSONObject();
            try {
                // recordId must stay in the object, because updateUpload matches it against the
                // server's data list after the upload.
                meterJSONObject.put("recordId", meter_recordId);
                meterJSONObject.put("meterId", meterId);
                meterJSONObject.put("custId", custId);
                meterJSONObject.put("custCode", userId);
                meterJSONObject.put("commProtocol", meterProtocol);
                meterJSONObject.put("meterPointId", meterPointId);
                meterJSONObject.put("meterRegionCode", meterRegionCode);
                meterJSONObject.put("meterPointName", meterPointName);
                meterJSONObject.put("meterGpsInfo", meterGpsInfo);
                meterJSONObject.put("readState", readState);
                meterJSONObject.put("rmTypeCode",readType);
                meterJSONObject.put("custIDCard", custIdcard);
                meterJSONObject.put("controllerRemainingGasVolume", controllerReading);
                meterJSONObject.put("workRemark",workRemark);
                meterJSONObject.put("custLabel",longtimenouse);
                meterJSONObject.put("flowReading",flowReading);
                // A new mobile number is sent only when it is non-empty and differs from the
                // stored one; stored "111" with new "111" sends nothing.
                if (newUserMobile != null && newUserMobile.length() > 0 && !newUserMobile.equals(userMobile)){
                    meterJSONObject.put("mobile", newUserMobile);
                }
                if (newContactMobile != null && newContactMobile.length() > 0 && !newContactMobile.equals(contactMobile)){
                    meterJSONObject.put("contactMobile", newContactMobile);
                }
                // readState picks the extra fields. CJQ_SUCCESS and SELF send readings with
                // dataFrom "01" and "03", CAPTURE_SUCCESS also adds any photo URLs, ESTIMATE marks
                // the record as not read with its unReadType, and other states send only the
                // common fields.
                switch (readState) {
                    case Constants.METER_READ_CJQ_SUCCESS:
                        meterJSONObject.put("recordState", Constants.RECORD_STATE_NORMAL);
                        meterJSONObject.put("dataFrom", "01");
                        meterJSONObject.put("remainGas", cursor.getString(cursor.getColumnIndex("remain_gas")));
                        meterJSONObject.put("cumulateGas", cursor.getString(cursor.getColumnIndex("cumulate_gas")));
                        // current_rec_time holds epoch milliseconds and is formatted with the
                        // shared dateTimeFormat; a stored 0 formats as the epoch instant.
                        meterJSONObject.put("curRecTime", DateUtils.dateTimeFormat.format(new Date(curRecTime)));
                        meterJSONObject.put("curReading", cursor.getString(cursor.getColumnIndex("current_reading")));
                        break;
                    case Constants.METER_READ_CAPTURE_SUCCESS:
                        meterJSONObject.put("recordState", Constants.RECORD_STATE_NORMAL);
                        meterJSONObject.put("dataFrom", "01");
                        meterJSONObject.put("remainGas", cursor.getString(cursor.getColumnIndex("remain_gas")));
                        meterJSONObject.put("cumulateGas", cursor.getString(cursor.getColumnIndex("cumulate_gas")));
                        meterJSONObject.put("curReading", cursor.getString(cursor.getColumnIndex("current_reading")));
                        meterJSONObject.put("curRecTime", DateUtils.dateTimeFormat.format(new Date(curRecTime)));
                        String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));//照片
                        String picUrl2 = cursor.getString(cursor.getColumnIndex("pic_url2"));//第二张气表
                        String picUrl3 = cursor.getString(cursor.getColumnIndex("pic_url3"));//上传单抄读数
                        String picUrl4 = cursor.getString(cursor.getColumnIndex("pic_url4"));//上传不抄表照片
                        if (picUrl != null && picUrl.length() > 0) {
                            meterJSONObject.put("picUrl", picUrl);
                        }
                        if (picUrl2 != null && picUrl2.length() > 0) {
                            meterJSONObject.put("picUrl2", picUrl2);
                        }
                        if (picUrl3 != null && picUrl3.length() > 0) {
                            // The third photo is sent as a string holding a one-element JSON
                            // array, so URL u becomes the text ["u"], not a nested array.
                            String picUrlListJson = "[" + "\"" + picUrl3+"\"" + "]";
                            meterJSONObject.put("picUrlList", picUrlListJson);
                        }
                        if (picUrl4 != null && picUrl4.length() > 0) {
                            meterJSONObject.put("picUrl4", picUrl4);
                        }
                        break;
                    case Constants.METER_READ_ESTIMATE:
                        meterJSONObject.put("recordState", Constants.RECORD_STATE_NOT_READ);
                        meterJSONObject.put("curRecTime", DateUtils.dateTimeFormat.format(new Date(curRecTime)));
                        String unreadtype = cursor.getString(cursor.getColumnIndex("unread_type"));
                        meterJSONObject.put("unReadType", unreadtype);
                        String guessReading = cursor.getString(cursor.getColumnIndex("guess_reading"));
                        // A guessed reading is sent only for unread type 5 (read back from the
                        // INTEGER column without its leading zero) and only when there is one.
                        if ("5".equals(unreadtype) && !TextUtils.isEmpty(guessReading)) {
                            meterJSONObject.put("curReading", guessReading);
                        }
                        Log.i("test", "meterJSONObject  = " + JSON.toJSONString
                                (meterJSONObject));
                        break;
                    case Constants.METER_READ_SELF:
                        meterJSONObject.put("recordState", Constants.RECORD_STATE_NORMAL);
                        meterJSONObject.put("dataFrom", "03");
                        meterJSONObject.put("remainGas", cursor.getString(cursor.getColumnIndex("remain_gas")));
                        meterJSONObject.put("cumulateGas", cursor.getString(cursor.getColumnIndex("cumulate_gas")));
                        meterJSONObject.put("curReading", cursor.getString(cursor.getColumnIndex("current_reading")));
                        meterJSONObject.put("curRecTime", DateUtils.dateTimeFormat.format(new Date(curRecTime)));
                        break;
                    default:
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called outside the try, so a meter is still attached even if one of the put calls
            // above failed partway.
            putMeterToJSONNormal(pointsJSONArray, meterJSONObject);
        }
        cursor.close();
        // Closing the helper also closes the database it handed out; the point cursor was closed
        // earlier.
        dbHelper.close();

        // 去除没有抄表的表的点
        int totalLen = pointsJSONArray.size();
        // Walks backwards so that removing index i doesn't shift the entries not yet visited.
        // Meter counts [0, 2, 0] remove index 2, then index 0, leaving one point.
        for (int i = totalLen - 1; i >= 0; i--) {
            JSONObject object = pointsJSONArray.getJSONObject(i);
            JSONArray arr = object.getJSONArray("readingData");
            if (arr.size() == 0) {
                pointsJSONArray.remove(i);
            }
        }
        return pointsJSONArray;
    }


    /**
     * Reads meterPointId before stripping it, removes the four point-level or internal keys, then
     * appends the meter to the first point with an equal pointId. A meter whose point is not in
     * the array is not added anywhere.
     */
    private void putMeterToJSONNormal(JSONArray readPoints, JSONObject meterJSONObject) {
        String meterPointId = meterJSONObject.getString("meterPointId");
        meterJSONObject.remove("meterGpsInfo");
        meterJSONObject.remove("meterPointName");
        meterJSONObject.remove("meterPointId");
        meterJSONObject.remove("readState");
        for (int i = 0; i < readPoints.size(); i++) {
            JSONObject object = readPoints.getJSONObject(i);
            String pointId = object.getString("pointId");
            if (meterPointId.equals(pointId)) {
                JSONArray oldJSONArray = object.getJSONArray("readingData");
                oldJSONArray.add(meterJSONObject);
                return;
            }
        }

    }

    /**
     * Marks each sent meter with upload_state METER_UPLOAD and one shared upload_time. When the
     * server returned data, only meters whose recordId appears there are marked; when data is
     * null, every sent meter is. Afterwards the app-level point or task status is refreshed and
     * meter observers are notified.
     */
    private void updateUpload(String taskId, JSONArray taskJSONArray, JSONArray data) {
        long time = System.currentTimeMillis();
        ArrayList<String> pointIds = new ArrayList<>();

        ReadingDbHelper dbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // All updates run in one transaction and are committed together when
        // setTransactionSuccessful is followed by endTransaction.
        db.beginTransaction();
        for (int i = 0; i < taskJSONArray.size(); i++) {
            // Logs progress per point; for example, i = 1 of 4 points logs 25%.
            LogUtils.e("任务完成度" + i * 100 / taskJSONArray.size() + "%");
            JSONObject pointObject = taskJSONArray.getJSONObject(i);
            String pointId = pointObject.getString("pointId");
            pointIds.add(pointId);

            JSONArray meterJSONArray = pointObject.getJSONArray("readingData");
            for (int j = 0; j < meterJSONArray.size(); j++) {
                JSONObject meterObject = meterJSONArray.getJSONObject(j);
                String meterRecordId = meterObject.getString("recordId");
                if (data != null) {
                    // Each sent meter is compared against every data entry, so the work grows with
                    // meters times entries; duplicate record ids just repeat the same update.
                    for (int k = 0; k < data.size(); k++) {
                        String recordId = data.getJSONObject(k).getString("recordId");
                        if (meterRecordId.equals(recordId)) {
                            String where = "task_id=? AND oper_id =? AND record_id=?";
                            String[] paramValues = new String[]{taskId, user.getOperId(), meterRecordId};
                            cv.clear();
                            cv.put("upload_state", Constants.METER_UPLOAD);
                            cv.put("upload_time", time);
                            db.update("meter", cv, where, paramValues);
                        }
                    }
                } else {
                    String where = "task_id=? AND oper_id =? AND record_id=?";
                    String[] paramValues = new String[]{taskId, user.getOperId(), meterRecordId};
                    cv.clear();
                    cv.put("upload_state", Constants.METER_UPLOAD);
                    cv.put("upload_time", time);
                    db.update("meter", cv, where, paramValues);
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // A non-null point id, even an empty one, refreshes that point and its task; otherwise
        // only the task is refreshed.
        if (pointUploadBean.getPointId() != null) {
            app.updatePointAndTask(taskId, pointUploadBean.getPointId());
        } else {
            app.updateTask(taskId);
        }
        // The writes above went straight to SQLiteDatabase rather than through the provider, so
        // observers of METER_URI are notified here to reload.
        activity.getContentResolver().notifyChange(ReadingProvider.METER_URI, null);
    }

}
