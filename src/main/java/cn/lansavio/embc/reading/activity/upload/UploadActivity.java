/*
 * Shows the current operator's tasks that have at least one meter read, and lets each task be
 * uploaded with a tap. Loader 0 reads all such tasks once to count how many are still being read
 * or fully read, and how many are still uploading or fully uploaded, then writes those counts into
 * the two spinners' labels. Loader 1 builds its where clause from the two spinner positions and
 * feeds the list. Loader 1 is started only from the spinners' selection callbacks, so the list
 * stays empty until a selection fires. Tapping a row runs a background upload for that row's task
 * id.
 */
package cn.lansavio.embc.reading.activity.upload;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.UploadListAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.PointUploadBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.task.SingleUploadTask;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private String TAG = "UploadActivity";
    private APP app;
    /**
     * Current user; its oper id is the only selection argument of every query built in
     * onCreateLoader.
     */
    private User user;
    private PreferenceUtils preferenceUtils;
    private int radius;
    private ProgressDialog progDialog;
    private ListView uploadList;
    private UploadListAdapter uploadListAdapter;
    /**
     * Read-status labels. Their order (all, reading, finished) must match the position cases in
     * onCreateLoader, and onLoadFinished rewrites them with counts in the same order.
     */
    private ArrayList<String> readTypeList;
    private ArrayAdapter<String> readArrayAdapter;
    private Spinner readStatusSpinner;
    private Spinner uploadStatusSpinner;
    /**
     * Upload-status labels, kept in the same order as the upload cases in onCreateLoader (all,
     * uploading, uploaded).
     */
    private ArrayList<String> uploadTypeList;
    private ArrayAdapter<String> uploadArrayAdapter;

    /**
     * Wires the list and spinners before starting loader 0. The list adapter starts with no cursor
     * and gets one only when loader 1 delivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        app = (APP) this.getApplication();
        user = app.getCurrentUser();
        preferenceUtils = app.getPreferenceUtils();
        radius = preferenceUtils.getLocateRadius();

        super.initToolbar(R.id.upload_list_toolbar, getString(R.string.activity_title_upload));
        super.setToolbarBack();

        // 初始化进度框
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage(getString(R.string.activity_upload_uploading));

        // 上传列表
        uploadList = (ListView) findViewById(R.id.upload_list_view);
        uploadListAdapter = new UploadListAdapter(this, null, true);
        uploadList.setAdapter(uploadListAdapter);
        uploadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the task id from the adapter's current cursor at the tapped row, so the
                // row order and the cursor order are the same; the cursor comes from loader 1.
                Cursor cursor = uploadListAdapter.getCursor();
                cursor.moveToPosition(position);
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                PointUploadBean pointUploadBean = new PointUploadBean();
                pointUploadBean.setTaskId(taskId);
                // Each tap starts its own task on the shared thread pool, so uploads for several
                // rows can run at the same time instead of queuing on the serial executor.
                SingleUploadTask uploadTask = new SingleUploadTask(UploadActivity.this);
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pointUploadBean);
            }
        });
        // 初始化 spinner
        readStatusSpinner = (Spinner) findViewById(R.id.upload_read_status_spinner);
        uploadStatusSpinner = (Spinner) findViewById(R.id.upload_upload_status_spinner);
        readTypeList = new ArrayList<>();
        readTypeList.add("全部抄表点");
        readTypeList.add("抄表中");
        readTypeList.add("已抄完");
        readArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, readTypeList);
        readStatusSpinner.setAdapter(readArrayAdapter);

        uploadTypeList = new ArrayList<>();
        uploadTypeList.add("全部上传");
        uploadTypeList.add("上传中");
        uploadTypeList.add("已上传");
        uploadArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, uploadTypeList);
        uploadStatusSpinner.setAdapter(uploadArrayAdapter);
        // 选择状态后重新过滤列表
        readStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both spinners restart the same loader id, so a change in either one rebuilds the
                // query from both current positions and replaces any earlier filtered load.
                getSupportLoaderManager().restartLoader(1, null, UploadActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        uploadStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getSupportLoaderManager().restartLoader(1, null, UploadActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Starts with the uploading filter, so by default the list shows only tasks whose uploaded
        // count is below their total.
        uploadStatusSpinner.setSelection(1);
        // Loader 0 only feeds the spinner counts and is not restarted when a filter changes.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    // 状态栏按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity; any other item goes to the base class.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the task query for the given loader id. Every branch keeps oper_id=? AND
     * read_meters>0, so the single selection argument always fits, and rows are sorted by
     * task_name. For id 1 with read position 1 and upload position 2, the clause becomes oper_id=?
     * AND read_meters>0  AND read_meters < total_meters AND upload_meters >= total_meters.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = null;
        String sortOrder = "task_name";
        String[] selectionArgs = new String[]{user.getOperId()};
        switch (id) {
            case 1:
                // 获取状态，然后过滤
                int readStatus = readStatusSpinner.getSelectedItemPosition();
                int uploadStatus = uploadStatusSpinner.getSelectedItemPosition();
                StringBuilder whereBuffer = new StringBuilder();
                whereBuffer.append("oper_id=? AND read_meters>0 ");
                switch (readStatus) {
                    case 0:
                        break;
                    case 1:
                        whereBuffer.append(" AND ");
                        whereBuffer.append("read_meters < total_meters");
                        break;
                    case 2:
                        whereBuffer.append(" AND ");
                        whereBuffer.append("read_meters >= total_meters");
                        break;
                }
                switch (uploadStatus) {
                    case 0:
                        break;
                    case 1:
                        whereBuffer.append(" AND ");
                        whereBuffer.append("upload_meters < total_meters");
                        break;
                    case 2:
                        whereBuffer.append(" AND ");
                        whereBuffer.append("upload_meters >= total_meters");
                        break;
                }
                where = whereBuffer.toString();
                break;
            // Id 0 and unknown ids use the unfiltered clause, which is the same set that the all
            // position of each spinner shows.
            case 0:
                where = "oper_id=? AND read_meters>0";
                break;
            default:
                where = "oper_id=? AND read_meters>0";
                break;
        }
        return new CursorLoader(
                this,
                ReadingProvider.TASK_URI,
                null,
                where,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Loader 0's cursor is only counted and never shown; loader 1's cursor becomes the list's
     * data.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case 0:
                int readingNum = 0;
                int readFinishNum = 0;
                int uploadingNum = 0;
                int uploadFinishNum = 0;
                int totalTasks = data.getCount();
                // Each task counts once in each pair. It is read-finished when read_meters >=
                // total_meters and otherwise reading, and upload_meters is split the same way. For
                // example, tasks read 5/10, 10/10 and 12/10 give reading 1 and finished 2.
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    int readMeters = data.getInt(data.getColumnIndex("read_meters"));
                    int totalMeters = data.getInt(data.getColumnIndex("total_meters"));
                    if (readMeters >= totalMeters) {
                        readFinishNum++;
                    } else {
                        readingNum++;
                    }
                    int uploadNum = data.getInt(data.getColumnIndex("upload_meters"));
                    if (uploadNum >= totalMeters) {
                        uploadFinishNum ++;
                    } else {
                        uploadingNum ++;
                    }
                }
                // Labels are rebuilt in place in the same order, so each spinner's selected
                // position keeps its meaning; notifying the adapter redraws them with the counts.
                readTypeList.clear();
                readTypeList.add("全部抄表(" + totalTasks + ")");
                readTypeList.add("抄表中(" + readingNum + ")");
                readTypeList.add("已抄完(" + readFinishNum + ")");
                readArrayAdapter.notifyDataSetChanged();

                uploadTypeList.clear();
                uploadTypeList.add("全部上传(" + totalTasks + ")");
                uploadTypeList.add("上传中(" + uploadingNum + ")");
                uploadTypeList.add("已上传(" + uploadFinishNum + ")");
                uploadArrayAdapter.notifyDataSetChanged();
                break;
            case 1:
                // Hands the new filtered cursor to the list adapter, replacing the previous one.
                uploadListAdapter.changeCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called for either loader; it drops the list's cursor so the adapter no longer reads one
        // that the loader is releasing.
        uploadListAdapter.changeCursor(null);
    }
}
