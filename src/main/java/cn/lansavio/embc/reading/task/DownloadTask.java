/*
 * Downloads meter-reading tasks by id on a background thread and stores them in the local SQLite
 * database. doInBackground fetches each id's JSON through the application's network object and
 * reports byte progress to MainActivity. It hands the parsed array of region entries to saveTask,
 * and every id in the run shares one transaction. saveTask either builds the task's meter and
 * point rows from scratch or merges the download into rows already on the device, then marks the
 * task row downloaded. onProgressUpdate and onPostExecute drive the activity's progress and
 * loading views, and observers of the task URI are notified when the run ends.
 */
package cn.lansavio.embc.reading.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Point;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Params are task ids; progress is a whole percentage of the current id's response body; the
 * result is true only when the run was committed.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "DownloadTask";
    /**
     * Application object, kept to reach the current user and network, and used as the context of
     * the toast shown for a meter with no address.
     */
    private APP app;
    /**
     * Operator captured once at construction. Its server URL, department code, token and operator
     * id are read throughout the run, so a user change after construction does not reach a task
     * already created.
     */
    private User user;
    /**
     * Network client from the application; its syncDownloadTask is called synchronously from the
     * worker thread, once per id.
     */
    private Network network;
    /**
     * Activity that serves as database context, content-resolver source and target of the progress
     * and loading views.
     */
    private MainActivity activity;
    /**
     * Id of the task being downloaded. It is set on the worker thread before each request and read
     * by onProgressUpdate for the progress label, and it is empty until the first id starts.
     */
    private String downloadingTaskId = "";
    int times = 0;

    /**
     * Resolves the application, its current user and its network object once, so the user in place
     * at creation is the one used for every id.
     */
    public DownloadTask(MainActivity activity) {
        this.app = (APP) activity.getApplication();
        this.user = app.getCurrentUser();
        this.network = app.getNetwork();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Date start = new Date();
        Log.i(TAG, "导入" + start);
        // A helper and a writable handle are opened for this run alone and are closed below, after
        // the transaction has ended.
        ReadingDbHelper readingDbHelper = new ReadingDbHelper(activity);
        SQLiteDatabase db = readingDbHelper.getWritableDatabase();
        db.beginTransaction();
        // One buffer serves every id; the reset before each download keeps one response from
        // running into the next.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean failed = false;
        // Ids are handled in the given order. After an exception the loop still goes on with the
        // remaining ids, but the rollback below discards their writes as well.
        for (String taskId : params) {
            downloadingTaskId = taskId;
            Response response;
            try {
                // Blocking request for one task, sent with the user's server URL, department code
                // and token.
                response = network.syncDownloadTask(user.getServerUrl(), user.getDeptCode(), taskId, user.getToken());
                Log.i("TAG", "DownloadTask-response-" + response);
                // A null response does not set the failure flag, so that id is skipped and the
                // other ids can still commit.
                if (response != null) {
                    ResponseBody body = response.body();
                    InputStream is = body.byteStream();
                    baos.reset();
                    long total = body.contentLength();
                    Log.i("test", "total = " + total);
                    long sum = 0;
                    // Reads 2048 bytes at a time, and each successful read publishes one progress
                    // update.
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        // Share of this body read so far, computed in float and then truncated:
                        // with total 10000 and 2048 bytes read it is 20.48, published as 20. sum
                        // is local to the id, so the bar restarts for each task.
                        int progress = (int) (sum * 1.0f / total * 100);
                        publishProgress(progress);
                        baos.write(buf, 0, len);
                        baos.flush();
                    }
                    // The body is decoded as UTF-8 only after the stream ends, so parsing always
                    // sees the whole response.
                    String responseStr = baos.toString("utf-8");
                    // The payload is an object whose taskDetail value is read back as text and
                    // parsed again as an array of region entries. Each entry carries regionCode,
                    // location fields and a custInfo array of meters.
                    String taskJsonDetailJsonStr = JSON.parseObject(responseStr).getString("taskDetail");
                    JSONArray taskJsonDetailJsonArray = JSON.parseArray(taskJsonDetailJsonStr);
                    // saveTask writes into the open transaction; any exception it throws lands in
                    // the catch below and marks the whole run failed.
                    saveTask(db, taskId, taskJsonDetailJsonArray);
                    Log.i("TAG", "responseStr-" + responseStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        // Commit happens only after every id has been processed, so a partial import is never
        // visible in the middle of a run. A run in which any id failed is rolled back whole, so
        // no task is left half imported.
        if (!failed) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        db.close();
        // Observers of TASK_URI are told to reload whether the run committed or rolled back.
        activity.getContentResolver().notifyChange(ReadingProvider.TASK_URI, null);
        // False when the run failed and nothing was stored; onPostExecute then says so.
        return !failed;
    }

    /**
     * Runs on the UI thread for each publishProgress call. values[0] is the single percentage that
     * was published, and the label shows whatever id downloadingTaskId holds when the update is
     * delivered.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        activity.showProgress("下载中任务" + downloadingTaskId, values[0]);
    }

    /**
     * Closes both the loading and the progress views whatever the outcome. Only a failed run shows
     * a toast; success is silent.
     */
    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        activity.dismissLoading();
        activity.dismissProgress();
        if (!isSuccess) {
            ToastUtils.show(activity, "下载任务失败");
        }
    }

    /**
     * Stores one task's regions for the current operator, choosing the path by the local task
     * row's download_status. TASK_NOT_DOWNLOAD inserts every meter and point afresh, and any other
     * status merges the download into existing rows by record id and point id. Both paths end by
     * writing the meter total and TASK_DOWNLOADED to the task row. With no task row for this id
     * and operator, nothing is written.
     */
    private void saveTask(SQLiteDatabase db, String taskId, JSONArray taskJsonDetailJsonArray) {
        String[] selectionArgs = {taskId, user.getOperId()};
        Cursor cursor = db.query("task", null, "task_id=? AND oper_id=?", selectionArgs, null, null, null);

        // Only the first matching task row is consulted for its status.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
            ContentValues values = new ContentValues();
            if (downloadStatus == Constants.TASK_NOT_DOWNLOAD) {
                // Sum of custInfo sizes over the regions that are kept, later stored as the task's
                // total_meters. Regions skipped for lacking regionCode add nothing.
                int taskMeterNum = 0;
                Log.e("TAG", "taskJsonDetailJsonArray.size() = " + taskJsonDetailJsonArray.size());
                for (int i = 0; i < taskJsonDetailJsonArray.size(); i++) {
                    JSONObject pointJsonObject = taskJsonDetailJsonArray.getJSONObject(i);
                    Log.i("test", "pointJsonObject = " + JSON.toJSONString(pointJsonObject));
                    //保存抄表点
                    values.clear();
                    // A region without regionCode is skipped whole, its meters included, because
                    // regionCode is the base of every point id built below.
                    if (pointJsonObject.getString("regionCode") == null) {
                        Log.e("TAG", "pointJsonObject = " + JSON.toJSONString(pointJsonObject));
                        Log.e("TAG", "getString(\"regionCode\")==null");
                        continue;
                    }
                    // pointId and regionCode come from the same key. pointId is the base that unit
                    // suffixes are appended to, while regionCode is stored as is.
                    String pointId = pointJsonObject.getString("regionCode");
                    pointJsonObject.getString("pointName");
                    String building = pointJsonObject.getString("building");
                    // The stored building always carries this suffix, so "3" becomes "3幢".
                    building = building + "幢";
                    String regionCode = pointJsonObject.getString("regionCode");
                    String regionName = pointJsonObject.getString("regionName");
                    // A missing regionName is stored as 无小区, both in region_name and in each
                    // meter's community column.
                    if (regionName == null) {
                        regionName = "无小区";
                    }
                    String gpsInfo = pointJsonObject.getString("gpsInfo");
                    String pointType = Constants.PROTOCOL_UNKNOWN;
                    double lat = 0;
                    double lon = 0;
                    String formatGpsInfo;
                    // gpsInfo is expected as "lat,lon": "30.5,120.1" is reparsed to "30.5,120.1".
                    // A null, malformed or one-part value falls back to "0.0,0.0", the way the
                    // zero doubles print. The result goes to the point rows and to every meter of
                    // the region.
                    try {
                        String[] gpsInfos = gpsInfo.split(",");
                        lat = Double.parseDouble(gpsInfos[0]);
                        lon = Double.parseDouble(gpsInfos[1]);
                        formatGpsInfo = lat + "," + lon;
                    } catch (Exception e) {
                        lat = 0;
                        lon = 0;
                        formatGpsInfo = lat + "," + lon;
                    }
                    // values holds the region fields shared by every point row written for this
                    // region; the point-specific keys are added in the insert loop further down.
                    values.put("regionCode", regionCode);
                    values.put("region_name", regionName);
                    values.put("point_lat_lon", formatGpsInfo);
                    values.put("remark", pointJsonObject.getString("remark"));
                    // New points start with zero read, uploaded and printed meters.
                    values.put("read_meters", 0);
                    values.put("upload_meters", 0);
                    values.put("print_meters", 0);
                    values.put("task_id", taskId);
                    values.put("oper_id", user.getOperId());
                    // Points met among this region's meters, rebuilt for each region, so counts
                    // group meters only within one region entry. Each entry becomes one point row
                    // carrying its meter count.
                    Set<Point> pointSet = new HashSet<>();
                    JSONArray custInfoJsonArray = pointJsonObject.getJSONArray("custInfo");
                    //保存抄表用户
                    ContentValues meterValues = new ContentValues();
                    // Each custInfo entry becomes one meter row, tagged with the task, the
                    // operator and the point derived from its address.
                    for (int j = 0; j < custInfoJsonArray.size(); j++) {
                        JSONObject meterJsonObject = custInfoJsonArray.getJSONObject(j);

                        meterValues.clear();
                        meterValues.put("meter_id", meterJsonObject.getString("meterId"));
                        meterValues.put("meter_code", meterJsonObject.getString("meterCode"));
                        String unit = "";
                        int roomId = 0;
                        String meterAddress = meterJsonObject.getString("custAddrDetail");
                        // A missing address only raises a toast naming the customer. The meter is
                        // still stored, under the region's own point with building name "幢".
                        if (meterAddress == null) {
                            String custName = meterJsonObject.getString("custName");
                            ToastUtils.show(app, custName + "用户的地址为空，请填写正确数据，然后下发任务", 3000);
                        }

                        // Address rule: "building-unit-room", where the building part may itself
                        // contain dashes. For example, "3-2-501" gives room 501, point id
                        // regionCode + "-2", point name "3幢2单元" and unit "2单元".
                        // Without one the meter goes to the region's own point, as a one-part address.
                        String[] meterAddresses = (meterAddress == null ? "" : meterAddress).split("-");
                        int meterAddressesLen = meterAddresses.length;
                        try {
                            // The last dash-separated part is taken as the room. A non-number such
                            // as "501A" leaves room 0. On this path it is tried for every address,
                            // so "5-301" also gives room 301.
                            roomId = Integer.parseInt(meterAddresses[meterAddressesLen - 1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String tempPointName;
                        String tempPointId;
                        // One or two parts name no unit: the meter joins the region's own point,
                        // and the first part becomes the point name, so "5-301" gives "5幢" and an
                        // empty unit.
                        if (meterAddressesLen <= 2) {
                            tempPointId = pointId;
                            tempPointName = meterAddresses[0] + "幢";
                        } else {
                            tempPointId = pointId + "-" + meterAddresses[meterAddressesLen - 2];
                            StringBuffer sb = new StringBuffer();
                            // Joins every part before the unit with dashes, skipping the separator
                            // after index len-3. For "A-3-2-501" this yields "A-3", then
                            // "A-3幢2单元", with point id regionCode-2.
                            for (int p = 0; p < meterAddressesLen - 2; p++) {
                                sb.append(meterAddresses[p]);
                                if (p != meterAddressesLen - 3) {
                                    sb.append("-");
                                }
                            }

                            unit = meterAddresses[meterAddressesLen - 2] + "单元";
                            sb.append("幢");
                            sb.append(meterAddresses[meterAddressesLen - 2]);
                            sb.append("单元");
                            tempPointName = sb.toString();
                        }
                        Point tempPoint = new Point(tempPointId, tempPointName);
                        boolean containsPoint = false;
                        // A matching point already in the set has its total incremented instead of
                        // being added again. The match uses Point.equals on the newly built point.
                        for (Point existPoint : pointSet) {
                            if (existPoint.equals(tempPoint)) {
                                containsPoint = true;
                                int existPointTotalMeters = existPoint.getTotalMeters();
                                existPointTotalMeters++;
                                existPoint.setTotalMeters(existPointTotalMeters);
                                break;
                            }
                        }
                        if (!containsPoint) {
                            pointSet.add(tempPoint);
                        }
                        // community and building come from the region entry, not from the parsed
                        // address.
                        meterValues.put("community", regionName);
                        meterValues.put("building", building);
                        meterValues.put("unit", unit);
                        meterValues.put("room_id", roomId);
                        meterValues.put("meter_address", meterAddress);
                        meterValues.put("read_lat_lon", formatGpsInfo);
                        meterValues.put("user_name", meterJsonObject.getString("custName"));
                        meterValues.put("user_code", meterJsonObject.getString("custCode"));
                        meterValues.put("cust_id", meterJsonObject.getString("custId"));
                        meterValues.put("measuring_point_id", meterJsonObject.getString("measuringPointId"));
                        meterValues.put("sc_info", meterJsonObject.getString("securityCheckInfo"));
                        meterValues.put("meter_remark", meterJsonObject.getString("mRemark"));
                        meterValues.put("public_code", meterJsonObject.getString("publicCode"));
                        meterValues.put("user_mobile", meterJsonObject.getString("mobile"));
                        meterValues.put("contact_mobile", meterJsonObject.getString("contactMobile"));
                        meterValues.put("last_read_time", meterJsonObject.getString("lastRecTime"));
                        meterValues.put("record_id", meterJsonObject.getString("recordId"));
                        meterValues.put("last_reading", meterJsonObject.getString("lastReading"));
                        meterValues.put("cumulate_buy_gas", meterJsonObject.getString("totalUsedAmount"));
                        meterValues.put("last_buy_gas_date", meterJsonObject.getString("lastBuyGasTime"));
                        meterValues.put("balance", meterJsonObject.getString("custBalance"));
                        meterValues.put("ic_meter_type", meterJsonObject.getString("icMeterType"));
                        meterValues.put("user_usage_tag", meterJsonObject.getString("custLabel"));
                        meterValues.put("longtime_not_use_gas", meterJsonObject.getString("custLabel"));
                        meterValues.put("gas_cust_type", meterJsonObject.getString("gasCustType"));
                        meterValues.put("gas_prop_type", meterJsonObject.getString("gasPropType"));
                        meterValues.put("new_msg_flag", "0");
                        meterValues.put("last_work_remark", meterJsonObject.getString("workRemark"));
                        meterValues.put("has_paid", Constants.HAS_NOT_PAID);
                        meterValues.put("out_time_meters", "0");
                        meterValues.put("reading_numb", meterJsonObject.getString("readingCode"));
                        meterValues.put("user_state", meterJsonObject.getString("userState"));
                        meterValues.put("is_gong_user", meterJsonObject.getString("gasPropType"));
                        meterValues.put("has_contract", meterJsonObject.getString("hasContract"));
                        JSONArray custBillListArr = meterJsonObject.getJSONArray("custBillList");
                        // orders is written only for a non-empty bill list; otherwise the column
                        // is left out of the insert.
                        if (custBillListArr != null && custBillListArr.size() > 0) {
                            meterValues.put("orders", custBillListArr.toJSONString());
                        }
                        String meterProtocol = meterJsonObject.getString("commProtocol");
                        String readType = meterJsonObject.getString("rmTypeCode");
                        meterValues.put("meter_protocol", meterProtocol);
                        // pointType takes the protocol of the last meter in this region that uses
                        // one of the three listed protocols. Other protocols leave it unchanged, a
                        // region with none keeps PROTOCOL_UNKNOWN, and the value is applied to all
                        // of the region's points.
                        if (Constants.PROTOCOL_KP.equals(meterProtocol)) {
                            pointType = meterProtocol;
                        } else if (Constants.PROTOCOL_WX34.equals(meterProtocol)) {
                            pointType = meterProtocol;
                        } else if (Constants.PROTOCOL_MESH_KP.equals(meterProtocol)) {
                            pointType = meterProtocol;
                        }
                        meterValues.put("read_type", readType);
                        // New meters start unread and not uploaded, with record_state set to
                        // RECORD_STATE_NOT_READ.
                        meterValues.put("read_state", Constants.METER_READ_NOT);
                        meterValues.put("upload_state", Constants.METER_NOT_UPLOAD);
                        meterValues.put("point_name", tempPointName);
                        meterValues.put("point_id", tempPointId);
                        meterValues.put("regionCode", regionCode);

                        meterValues.put("task_id", taskId);
                        meterValues.put("oper_id", user.getOperId());
                        meterValues.put("record_state", Constants.RECORD_STATE_NOT_READ);
                        // Each meter row is inserted as soon as it is built, before the region's
                        // point rows exist.
                        db.insert("meter", null, meterValues);
                    }
                    // Each point insert reuses values, overwriting only point_id, point_name and
                    // total_meters, so every point row of the region shares its region fields,
                    // counters and point_type.
                    values.put("point_type", pointType);
                    for (Point mPoint : pointSet) {
                        values.put("point_id", mPoint.getPointId());
                        values.put("point_name", mPoint.getPointName());
                        values.put("total_meters", mPoint.getTotalMeters());
                        db.insert("point", null, values);
                    }
                    // Counts every custInfo entry, including meters whose address was missing.
                    taskMeterNum += custInfoJsonArray.size();
                }
                values.clear();
                values.put("total_meters", taskMeterNum);
                values.put("download_status", Constants.TASK_DOWNLOADED);
                // The task row is keyed by task id and operator, the same pair used in the status
                // query above.
                db.update("task", values, "task_id=? AND oper_id=?", selectionArgs);
            } else {
                // Ids already stored for this task and operator. Each id seen in the download is
                // removed from these lists, so whatever remains at the end is deleted as
                // withdrawn.
                List<String> existRecordList = new ArrayList<>();
                List<String> existPointList = new ArrayList<>();

                String allMetersSelection = "task_id=? AND oper_id=?";
                String[] projection = {"record_id", "point_id"};
                String[] allMeterSelectionArgs = {taskId, user.getOperId()};
                Cursor data = db.query("meter", projection, allMetersSelection, allMeterSelectionArgs, null, null, null);
                // Duplicates are dropped while the lists are loaded, so each record id and each
                // point id appears once.
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    String recordId = data.getString(0);
                    String pointId = data.getString(1);
                    if (!existRecordList.contains(recordId)) {
                        existRecordList.add(recordId);
                    }
                    if (!existPointList.contains(pointId)) {
                        existPointList.add(pointId);
                    }
                }
                data.close();
                int taskMeterNum = 0;
                for (int i = 0; i < taskJsonDetailJsonArray.size(); i++) {
                    JSONObject pointJsonObject = taskJsonDetailJsonArray.getJSONObject(i);
                    //保存抄表点
                    values.clear();
                    // As on the first path, regionCode is required. The meters of a skipped region
                    // are neither counted nor removed from existRecordList, so their stored rows
                    // are deleted below.
                    if (pointJsonObject.getString("regionCode") == null) {
                        continue;
                    }
                    String pointId = pointJsonObject.getString("regionCode");
                    pointJsonObject.getString("pointName");
                    String building = pointJsonObject.getString("building");
                    building = building + "幢";
                    String regionCode = pointJsonObject.getString("regionCode");
                    String regionName = pointJsonObject.getString("regionName");
                    if (regionName == null) {
                        regionName = "无小区";
                    }
                    String gpsInfo = pointJsonObject.getString("gpsInfo");
                    String pointType = Constants.PROTOCOL_UNKNOWN;
                    double lat = 0;
                    double lon = 0;
                    // Same parsing as the first import, but here gpsInfo itself is replaced by the
                    // formatted pair or "0.0,0.0".
                    try {
                        String[] gpsInfos = gpsInfo.split(",");
                        lat = Double.parseDouble(gpsInfos[0]);
                        lon = Double.parseDouble(gpsInfos[1]);
                        gpsInfo = lat + "," + lon;
                    } catch (Exception e) {
                        lat = 0;
                        lon = 0;
                        gpsInfo = lat + "," + lon;
                    }
                    values.put("regionCode", regionCode);
                    values.put("region_name", regionName);
                    values.put("point_lat_lon", gpsInfo);
                    values.put("remark", pointJsonObject.getString("remark"));
                    values.put("task_id", taskId);
                    values.put("oper_id", user.getOperId());
                    Set<Point> pointSet = new HashSet<>();
                    JSONArray custInfoJsonArray = pointJsonObject.getJSONArray("custInfo");
                    //保存抄表用户
                    ContentValues meterValues = new ContentValues();
                    for (int j = 0; j < custInfoJsonArray.size(); j++) {
                        JSONObject meterJsonObject = custInfoJsonArray.getJSONObject(j);

                        // Matching is by recordId. A known id updates its row in place and is
                        // struck from existRecordList; an unknown id is inserted as a new meter.
                        String eachRecordId = meterJsonObject.getString("recordId");
                        //查找表册中是否已经包含此记录id
                        if (existRecordList.contains(eachRecordId)) {
                            existRecordList.remove(eachRecordId);

                            String unit = "";
                            int roomId = 0;
                            String meterAddress = meterJsonObject.getString("custAddrDetail");
                            String[] meterAddresses = (meterAddress == null ? "" : meterAddress).split("-");
                            int meterAddressesLen = meterAddresses.length;
                            String tempPointName;
                            String tempPointId;
                            // On this path room_id is parsed only when the address has three or
                            // more parts; one- or two-part addresses store room 0.
                            if (meterAddressesLen <= 2) {
                                tempPointId = pointId;
                                tempPointName = meterAddresses[0] + "幢";
                            } else {
                                try {
                                    roomId = Integer.parseInt(meterAddresses[meterAddressesLen - 1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tempPointId = pointId + "-" + meterAddresses[meterAddressesLen - 2];
                                StringBuffer sb = new StringBuffer();
                                for (int p = 0; p < meterAddressesLen - 2; p++) {
                                    sb.append(meterAddresses[p]);
                                    if (p != meterAddressesLen - 3) {
                                        sb.append("-");
                                    }
                                }
                                unit = meterAddresses[meterAddressesLen - 2] + "单元";
                                sb.append("幢");
                                sb.append(meterAddresses[meterAddressesLen - 2]);
                                sb.append("单元");
                                tempPointName = sb.toString();
                            }
                            Point tempPoint = new Point(tempPointId, tempPointName);
                            boolean containsPoint = false;
                            for (Point existPoint : pointSet) {
                                if (existPoint.equals(tempPoint)) {
                                    containsPoint = true;
                                    int existPointTotalMeters = existPoint.getTotalMeters();
                                    existPointTotalMeters++;
                                    existPoint.setTotalMeters(existPointTotalMeters);
                                    break;
                                }
                            }
                            if (!containsPoint) {
                                pointSet.add(tempPoint);
                            }
                            // The update sets no read_state, upload_state, record_state or
                            // out_time_meters, so the reading progress already stored for a meter
                            // survives a re-download. has_paid, however, is reset to HAS_NOT_PAID.
                            meterValues.clear();
                            meterValues.put("meter_id", meterJsonObject.getString("meterId"));
                            meterValues.put("meter_code", meterJsonObject.getString("meterCode"));
                            meterValues.put("record_id", eachRecordId);
                            meterValues.put("community", regionName);
                            meterValues.put("building", building);
                            meterValues.put("unit", unit);
                            meterValues.put("room_id", roomId);
                            meterValues.put("meter_address", meterAddress);
                            meterValues.put("read_lat_lon", gpsInfo);
                            meterValues.put("user_name", meterJsonObject.getString("custName"));
                            meterValues.put("user_code", meterJsonObject.getString("custCode"));
                            meterValues.put("cust_id", meterJsonObject.getString("custId"));
                            meterValues.put("measuring_point_id", meterJsonObject.getString("measuringPointId"));
                            meterValues.put("sc_info", meterJsonObject.getString("securityCheckInfo"));
                            meterValues.put("meter_remark", meterJsonObject.getString("mRemark"));
                            meterValues.put("public_code", meterJsonObject.getString("publicCode"));
                            meterValues.put("user_mobile", meterJsonObject.getString("mobile"));
                            meterValues.put("contact_mobile", meterJsonObject.getString("contactMobile"));
                            meterValues.put("last_read_time", meterJsonObject.getString("lastRecTime"));
                            meterValues.put("last_reading", meterJsonObject.getString("lastReading"));
                            meterValues.put("cumulate_buy_gas", meterJsonObject.getString("totalUsedAmount"));
                            meterValues.put("last_buy_gas_date", meterJsonObject.getString("lastBuyGasTime"));
                            meterValues.put("ic_meter_type", meterJsonObject.getString("icMeterType"));
                            meterValues.put("balance", meterJsonObject.getString("custBalance"));
                            meterValues.put("user_usage_tag", meterJsonObject.getString("custLabel"));
                            meterValues.put("longtime_not_use_gas", meterJsonObject.getString("custLabel"));
                            meterValues.put("gas_cust_type", meterJsonObject.getString("gasCustType"));
                            meterValues.put("gas_prop_type", meterJsonObject.getString("gasPropType"));
                            meterValues.put("new_msg_flag", "0");
                            meterValues.put("last_work_remark", meterJsonObject.getString("workRemark"));
                            meterValues.put("has_paid", Constants.HAS_NOT_PAID);
                            meterValues.put("reading_numb", meterJsonObject.getString("readingCode"));
                            meterValues.put("user_state", meterJsonObject.getString("userState"));
                            meterValues.put("is_gong_user", meterJsonObject.getString("gasPropType"));
                            meterValues.put("has_contract", meterJsonObject.getString("hasContract"));
                            String meterProtocol = meterJsonObject.getString("commProtocol");
                            String readType = meterJsonObject.getString("rmTypeCode");
                            meterValues.put("meter_protocol", meterProtocol);
                            if (Constants.PROTOCOL_KP.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            } else if (Constants.PROTOCOL_WX34.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            } else if (Constants.PROTOCOL_MESH_KP.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            }
                            JSONArray custBillListArr = meterJsonObject.getJSONArray("custBillList");
                            if (custBillListArr != null && custBillListArr.size() > 0) {
                                meterValues.put("orders", custBillListArr.toJSONString());
                            }
                            meterValues.put("read_type", readType);
                            meterValues.put("point_name", tempPointName);
                            meterValues.put("point_id", tempPointId);
                            meterValues.put("regionCode", regionCode);

                            meterValues.put("task_id", taskId);
                            meterValues.put("oper_id", user.getOperId());
                            String[] updateMeterSelectionArgs = {user.getOperId(), taskId, eachRecordId};
                            // Matches on operator, task and record id; every stored row sharing
                            // those three values is rewritten.
                            db.update("meter", meterValues, "oper_id=? AND task_id=? AND record_id=?", updateMeterSelectionArgs);
                        } else {
                            //没有找到，说明是新增的用户
                            meterValues.clear();
                            // A record id new to this task gets the same fresh states as on the
                            // first import: unread, not uploaded, and record_state
                            // RECORD_STATE_NOT_READ.
                            meterValues.put("meter_id", meterJsonObject.getString("meterId"));
                            meterValues.put("meter_code", meterJsonObject.getString("meterCode"));
                            meterValues.put("record_id", eachRecordId);
                            String unit = "";
                            int roomId = 0;
                            String meterAddress = meterJsonObject.getString("custAddrDetail");
                            String[] meterAddresses = (meterAddress == null ? "" : meterAddress).split("-");
                            int meterAddressesLen = meterAddresses.length;
                            String tempPointName;
                            String tempPointId;
                            if (meterAddressesLen <= 2) {
                                tempPointId = pointId;
                                tempPointName = meterAddresses[0] + "幢";
                            } else {
                                try {
                                    roomId = Integer.parseInt(meterAddresses[meterAddressesLen - 1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tempPointId = pointId + "-" + meterAddresses[meterAddressesLen - 2];
                                StringBuffer sb = new StringBuffer();
                                for (int p = 0; p < meterAddressesLen - 2; p++) {
                                    sb.append(meterAddresses[p]);
                                    if (p != meterAddressesLen - 3) {
                                        sb.append("-");
                                    }
                                }

                                unit = meterAddresses[meterAddressesLen - 2] + "单元";
                                sb.append("幢");
                                sb.append(meterAddresses[meterAddressesLen - 2]);
                                sb.append("单元");
                                tempPointName = sb.toString();
                            }
                            Point tempPoint = new Point(tempPointId, tempPointName);
                            boolean containsPoint = false;
                            for (Point existPoint : pointSet) {
                                if (existPoint.equals(tempPoint)) {
                                    containsPoint = true;
                                    int existPointTotalMeters = existPoint.getTotalMeters();
                                    existPointTotalMeters++;
                                    existPoint.setTotalMeters(existPointTotalMeters);
                                    break;
                                }
                            }
                            if (!containsPoint) {
                                pointSet.add(tempPoint);
                            }
                            meterValues.put("community", regionName);
                            meterValues.put("building", building);
                            meterValues.put("unit", unit);
                            meterValues.put("room_id", roomId);
                            meterValues.put("meter_address", meterAddress);
                            meterValues.put("read_lat_lon", gpsInfo);
                            meterValues.put("user_name", meterJsonObject.getString("custName"));
                            meterValues.put("user_code", meterJsonObject.getString("custCode"));
                            meterValues.put("cust_id", meterJsonObject.getString("custId"));
                            meterValues.put("measuring_point_id", meterJsonObject.getString("measuringPointId"));
                            meterValues.put("sc_info", meterJsonObject.getString("securityCheckInfo"));
                            meterValues.put("meter_remark", meterJsonObject.getString("mRemark"));
                            meterValues.put("public_code", meterJsonObject.getString("publicCode"));
                            meterValues.put("user_mobile", meterJsonObject.getString("mobile"));
                            meterValues.put("contact_mobile", meterJsonObject.getString("contactMobile"));
                            meterValues.put("last_read_time", meterJsonObject.getString("lastRecTime"));
                            meterValues.put("last_reading", meterJsonObject.getString("lastReading"));
                            meterValues.put("cumulate_buy_gas", meterJsonObject.getString("totalUsedAmount"));
                            meterValues.put("last_buy_gas_date", meterJsonObject.getString("lastBuyGasTime"));
                            meterValues.put("ic_meter_type", meterJsonObject.getString("icMeterType"));
                            meterValues.put("balance", meterJsonObject.getString("custBalance"));
                            meterValues.put("user_usage_tag", meterJsonObject.getString("custLabel"));
                            meterValues.put("longtime_not_use_gas", meterJsonObject.getString("custLabel"));
                            meterValues.put("gas_cust_type", meterJsonObject.getString("gasCustType"));
                            meterValues.put("gas_prop_type", meterJsonObject.getString("gasPropType"));
                            meterValues.put("new_msg_flag", "0");
                            meterValues.put("last_work_remark", meterJsonObject.getString("workRemark"));
                            meterValues.put("has_paid", Constants.HAS_NOT_PAID);
                            meterValues.put("out_time_meters", "0");
                            meterValues.put("reading_numb", meterJsonObject.getString("readingCode"));
                            meterValues.put("user_state", meterJsonObject.getString("userState"));
                            meterValues.put("is_gong_user", meterJsonObject.getString("gasPropType"));
                            meterValues.put("has_contract", meterJsonObject.getString("hasContract"));
                            String meterProtocol = meterJsonObject.getString("commProtocol");
                            String readType = meterJsonObject.getString("rmTypeCode");
                            meterValues.put("meter_protocol", meterProtocol);
                            if (Constants.PROTOCOL_KP.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            } else if (Constants.PROTOCOL_WX34.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            } else if (Constants.PROTOCOL_MESH_KP.equals(meterProtocol)) {
                                pointType = meterProtocol;
                            }
                            JSONArray custBillListArr = meterJsonObject.getJSONArray("custBillList");
                            if (custBillListArr != null && custBillListArr.size() > 0) {
                                meterValues.put("orders", custBillListArr.toJSONString());
                            }
                            meterValues.put("read_type", readType);
                            meterValues.put("read_state", Constants.METER_READ_NOT);
                            meterValues.put("upload_state", Constants.METER_NOT_UPLOAD);
                            meterValues.put("point_name", tempPointName);
                            meterValues.put("point_id", tempPointId);
                            meterValues.put("regionCode", regionCode);

                            meterValues.put("task_id", taskId);
                            meterValues.put("oper_id", user.getOperId());


                            meterValues.put("record_state", Constants.RECORD_STATE_NOT_READ);
                            db.insert("meter", null, meterValues);
                        }
                    }
                    // Here pointType reflects every meter of the region, updated and inserted
                    // alike.
                    values.put("point_type", pointType);
                    for (Point mPoint : pointSet) {
                        // A point id already stored is updated in place with the region fields,
                        // point_type, name and new total. It is struck from existPointList so that
                        // the delete pass below keeps it.
                        if (existPointList.contains(mPoint.getPointId())) {
                            existPointList.remove(mPoint.getPointId());
                            values.put("point_id", mPoint.getPointId());
                            values.put("point_name", mPoint.getPointName());
                            values.put("total_meters", mPoint.getTotalMeters());
                            String updatePointSelection = "task_id=? AND oper_id=? AND point_id=?";
                            String[] updatePointSelectionArgs = {taskId, user.getOperId(), mPoint.getPointId()};
                            db.update("point", values, updatePointSelection, updatePointSelectionArgs);
                        } else {
                            // The counter keys are taken out of values after the insert, so
                            // points updated afterwards keep their counts.
                            values.put("read_meters", 0);
                            values.put("upload_meters", 0);
                            values.put("print_meters", 0);
                            values.put("point_id", mPoint.getPointId());
                            values.put("point_name", mPoint.getPointName());
                            values.put("total_meters", mPoint.getTotalMeters());
                            // A point new to this task is inserted with zero counters, the same as
                            // on a first import.
                            db.insert("point", null, values);
                            values.remove("read_meters");
                            values.remove("upload_meters");
                            values.remove("print_meters");
                        }
                    }
                    taskMeterNum += custInfoJsonArray.size();
                }
                // total_meters counts every custInfo entry of the kept regions, updated and new
                // alike. Withdrawn records are absent from the download, so they never enter the
                // sum.
                values.clear();
                values.put("total_meters", taskMeterNum);
                values.put("download_status", Constants.TASK_DOWNLOADED);
                db.update("task", values, "task_id=? AND oper_id=?", selectionArgs);

                //数据库中还存在的记录id，代表已经取消的抄表用户，删除数据
                String deleteRecordSelection = "task_id=? AND oper_id=? AND record_id=?";
                // The argument array is shared across the loop; only the record-id slot changes
                // between deletes.
                String[] deleteRecordSelectionArgs = new String[3];
                deleteRecordSelectionArgs[0] = taskId;
                deleteRecordSelectionArgs[1] = user.getOperId();
                for (String recordId : existRecordList) {
                    deleteRecordSelectionArgs[2] = recordId;
                    db.delete("meter", deleteRecordSelection, deleteRecordSelectionArgs);
                }
                //数据库中还存在的抄表点，但已经从所有表册中移除，代表被取消的抄表点，删除数据
                String deletePointSelection = "task_id=? AND oper_id=? AND point_id=?";
                String[] deletePointSelectionArgs = new String[3];
                deletePointSelectionArgs[0] = taskId;
                deletePointSelectionArgs[1] = user.getOperId();
                // Point ids built from this download were struck above. For example, if no meter
                // address names unit 2 any more, regionCode-2 is not built again and its row is
                // removed here.
                for (String pointId : existPointList) {
                    deletePointSelectionArgs[2] = pointId;
                    db.delete("point", deletePointSelection, deletePointSelectionArgs);
                }
            }
        } else {
            // With no task row for this id and operator the download is dropped, and the run still
            // counts as successful.
            Log.i(TAG, "本地没有查到数据，说明任务已经上传或不属于用户");
        }

        // The cursor is closed on every branch once the status has been read and the rows written.
        if (cursor != null) {
            cursor.close();
        }
    }
}
