/*
 * Builds the settings screen as a set of rows, each wired to one action in onCreate. A row either
 * opens another settings activity, starts a background task that takes this activity as its
 * context, or, for the history row, opens a confirmation dialog. The dialog's confirm listener is
 * the deleteHistoryListener field. It shares the warningReadDialog field with the row's click
 * handler, so it can dismiss the dialog it was attached to.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.dialog.WarningReadDialog;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.task.DownloadRepairTask;
import cn.lansavio.embc.reading.task.UploadExceptionTask;
import cn.lansavio.embc.reading.utils.ToastUtils;

public class SettingsActivity extends BaseActivity {

    private WarningReadDialog warningReadDialog;

    // 上传异常抄表信息
    private RelativeLayout exceptionUpload;

    // 修复抄表信息
    private RelativeLayout repairData;

    // 离线地图
    private RelativeLayout offlineMap;

    // 删除历史数据
    private RelativeLayout deleteHistoryData;

    //地图半径
    private RelativeLayout radiusParam;

    // 版本检测
    private RelativeLayout version;

    /**
     * On confirm, clears three tables in one pass on the main thread: every row of meter_hi, only
     * the meter rows whose upload_state is 1, and only the task rows whose out_time_meters is 1.
     * Meter rows with any other upload state are kept.
     */
    private View.OnClickListener deleteHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReadingDbHelper readingDbHelper = new ReadingDbHelper(SettingsActivity.this);
            SQLiteDatabase database = readingDbHelper.getWritableDatabase();
            // 直接删除历史抄表数据
            database.delete("meter_hi", null, null);
            // 只删除已上传数据
            String whereClauseMeter = "upload_state = 1";
            database.delete("meter", whereClauseMeter, null);
            // 删除超时任务
            String whereClauseTask = "out_time_meters = 1";
            database.delete("task", whereClauseTask, null);
            // The helper and its connection are opened for each tap, so closing here releases them
            // before the toast appears.
            database.close();
            // Dismissed only after the deletes return. The null and showing checks keep the call
            // harmless if the dialog was already closed.
            if (warningReadDialog != null && warningReadDialog.isShowing()) {
                warningReadDialog.dismiss();
            }
            ToastUtils.show(SettingsActivity.this, "历史抄表数据删除成功！");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initToolbar(R.id.settings_toolbar, "更多设置");
        setToolbarBack();

        exceptionUpload = (RelativeLayout) findViewById(R.id.settings_upload_exception);
        exceptionUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadExceptionTask task = new UploadExceptionTask(SettingsActivity.this);
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of queuing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        findViewById(R.id.settings_upload_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, UploadRecordActivity.class));
            }
        });

        repairData = (RelativeLayout) findViewById(R.id.settings_repair_data);
        repairData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadRepairTask task = new DownloadRepairTask(SettingsActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        radiusParam = (RelativeLayout) findViewById(R.id.settings_radius_param);
        radiusParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, RadiusParamActivity.class);
                startActivity(i);
            }
        });

        offlineMap = (RelativeLayout) findViewById(R.id.settings_offline_map);
        offlineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, OfflineMapActivity.class);
                startActivity(i);
            }
        });

        deleteHistoryData = (RelativeLayout) findViewById(R.id.settings_delete_history);
        deleteHistoryData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and replaces the field, so the listener
                // dismisses the most recent one.
                warningReadDialog = new WarningReadDialog(SettingsActivity.this, "确定删除历史抄表数据？", deleteHistoryListener);
                warningReadDialog.show();
            }
        });

        version = (RelativeLayout) findViewById(R.id.settings_version);
        version.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, VersionActivity.class);
                startActivity(i);
            }
        });
    }

}
