/*
 * Shows the meters of one reading task at one point for the logged-in operator. The screen has
 * summary counts, filter and sort spinners, a multi-select mode for batch reading, and menu
 * actions to upload or refresh bill data. Two cursor loaders query the same provider URI: loader 0
 * fetches every meter for the point, task and operator and feeds the counters, progress circle and
 * spinner labels, while loader 1 applies the spinner filters and feeds the list adapter. Every
 * spinner change restarts loader 1, which rebuilds its WHERE clause from the current spinner
 * positions. Selection state lives in a map of list positions owned by the adapter; the click
 * handlers change it, then call notifyDataSetChanged and updateSelectedNum to redraw the rows and
 * the counter.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.activity.dialog.WarningReadDialog;
import cn.lansavio.embc.reading.adapter.HtMeterListAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.PointUploadBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.task.SingleUploadTask;
import cn.lansavio.embc.reading.task.UpdateBillInfoTask;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.ld.blecardlibrarydes.read.ReadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Acts as its own loader callback and click listener; onClick tells the multi-read button, the
 * read button and the select-all icon apart by object identity.
 */
public class ReadMetersActivity extends ReadMeterBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * 表具列表
     */
    private ListView meterList;

    /**
     * 当前抄表任务id
     */
    private String taskId;
    /**
     * 当前抄表小区id
     */
    private String pointId;
    /**
     * 当前抄表小区名称
     */
    private String pointName;

    /**
     * save the user logining
     */
    private User user;

    private TextView pointNameText;

    private TextView readNumText;
    private TextView totalNumText;
    private TextView uploadNumText;
    private TextView selectedNumText;

    private CircleProgress progress;

    private Button readButton;
    private Button multiReadButton;

    private RelativeLayout readLayout;

    private ImageView selectAll;
    private Button uploadAgain;
    private HtMeterListAdapter meterListAdapter;

    /**
     * True while multi-select mode is on; it decides whether a row tap toggles the row's mark or
     * opens the meter's detail page.
     */
    private boolean isSelecting;

    private ProgressDialog progDialog;

    /**
     * Keys are row positions in the filtered cursor held in data; this class writes SELECTED,
     * UNSELECTED or NOT_SELECTING as values. It is re-read from the adapter after each cursor
     * change so both sides work on the same map.
     */
    private HashMap<Integer, Integer> selectedMap;

    private AlertDialog newRemarkDialog;

    private EditText newRemarkText;

    private ArrayAdapter<String> readArrayAdapter;

    private ArrayAdapter<String> uploadArrayAdapter;

    private ArrayAdapter<String> sortOrderArrayAdapter;

    private ArrayList<String> readTypeList;

    private ArrayList<String> uploadTypeList;

    private ArrayList<String> sortOrderTypeList;

    private Spinner readStatusSpinner;

    private Spinner uploadStatusSpinner;

    private Spinner sortOrderSpinner;

    /**
     * Sort column chosen in onCreateLoader; it is passed to the detail page along with the filter
     * so that page gets the same ordering as the list.
     */
    private String sortOrderStr;

    /**
     * WHERE clause last built for loader 1; it is handed to goMeterInfoActivity together with
     * selectionArgs and the tapped row position.
     */
    private String selection;

    /**
     * Replaced in every onCreateLoader call by a three-entry array of point id, task id and
     * operator id, in the order the ? placeholders appear.
     */
    private String[] selectionArgs = new String[2];

    private APP app;

    /**
     * Cursor from loader 1, holding the filtered rows shown in the list; getSelectedMeters reads
     * meter fields from it by position.
     */
    private Cursor data;
    /**
     * Cursor from loader 0 with all meters of the point, task and operator, whatever the filters
     * show; the upload and refresh menu actions check it for rows.
     */
    private Cursor meterInfo;
    private PreferenceUtils preferenceUtils;
    private Spinner hasPaidSpinner;
    private FrameLayout fl_has_paid_spinner;
    private WarningReadDialog warningReadDialog;

    /**
     * Order matters here: the adapter and selectedMap exist before any listener can use them, and
     * loader 0 starts last, after every view it updates has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_meters);
        Log.i("TAG", "ReadMetersActivity-onCreate");
        app = (APP) getApplication();
        user = app.getCurrentUser();
        preferenceUtils = app.getPreferenceUtils();
        // The value from getGasUsage is handed to the list adapter as its last constructor
        // argument.
        int warning = preferenceUtils.getGasUsage();
        // Task id, point id and point name come from the launching intent; pointId and taskId
        // become the first two query arguments of every loader.
        taskId = getIntent().getStringExtra("Constants.Extra.TASK_ID");
        pointId = getIntent().getStringExtra("Constants.Extra.POINT_ID");
        pointName = getIntent().getStringExtra("Constants.Extra.POINT_NAME");
        initToolbar(R.id.read_meters_toolbar, pointName);
        setToolbarBack();
        uploadAgain = (Button) findViewById(R.id.upload_again);
        // The re-upload button appears only for a user whose token equals a fixed value. It asks
        // for confirmation and then runs SingleUploadTask with the again flag set, which the menu
        // upload action does not set.
        if ("langXin".equals(user.getToken())) {
            uploadAgain.setVisibility(View.VISIBLE);
            uploadAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    warningReadDialog = new WarningReadDialog(ReadMetersActivity.this, "确定重新上传已上传过的抄表数据吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PointUploadBean pointUploadBean = new PointUploadBean();
                            pointUploadBean.setTaskId(taskId);
                            pointUploadBean.setPointId(pointId);
                            pointUploadBean.setAgain(true);
                            SingleUploadTask singleUploadTask = new SingleUploadTask(ReadMetersActivity.this);
                            // Runs on the thread pool executor, so the upload does not queue
                            // behind other AsyncTasks on the default serial executor.
                            singleUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pointUploadBean);
                            warningReadDialog.dismiss();
                        }
                    });
                    warningReadDialog.show();
                }
            });
        } else {
            uploadAgain.setVisibility(View.GONE);
        }

        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage(getString(R.string.activity_read_meters_reading));

        readButton = (Button) findViewById(R.id.read_meters_read);
        readButton.setOnClickListener(this);
        // Starts with no cursor; rows arrive when loader 1 finishes.
        meterListAdapter = new HtMeterListAdapter(this, null, true, warning);
        // The adapter keeps this map for its life, so the buttons work before the first load.
        selectedMap = meterListAdapter.getSelectedMap();
        isSelecting = false;
        meterList = (ListView) findViewById(R.id.read_meters_list);
        meterList.setAdapter(meterListAdapter);

        selectedNumText = (TextView) findViewById(R.id.ht_read_meters_selected_num);
        selectAll = (ImageView) findViewById(R.id.ht_read_meters_select_all);
        selectAll.setOnClickListener(this);

        pointNameText = (TextView) findViewById(R.id.read_meters_point_name);
        pointNameText.setText(pointName);
        readNumText = (TextView) findViewById(R.id.read_meters_read_meter);
        totalNumText = (TextView) findViewById(R.id.read_meters_total_meter);
        uploadNumText = (TextView) findViewById(R.id.read_meters_upload_meter);
        progress = (CircleProgress) findViewById(R.id.read_meters_progress);

        readStatusSpinner = (Spinner) findViewById(R.id.ht_read_meters_read_status_spinner);
        uploadStatusSpinner = (Spinner) findViewById(R.id.ht_read_meters_upload_status_spinner);
        sortOrderSpinner = (Spinner) findViewById(R.id.ht_read_meters_sort_order_spinner);
        hasPaidSpinner = (Spinner) findViewById(R.id.ht_read_meters_has_paid_spinner);
        fl_has_paid_spinner = (FrameLayout) findViewById(R.id.fl_has_paid_spinner);

        // Initial five labels without counts. When loader 0 finishes, onLoadFinished replaces them
        // with six labels carrying counts, inserting 用户自报 at position 4 and moving 未抄见 to position
        // 5, one label for each of the six cases in onCreateLoader.
        readTypeList = new ArrayList<String>();
        readTypeList.add("全部抄表");
        readTypeList.add("未抄表");
        readTypeList.add("点抄");
        readTypeList.add("拍照抄表");
        readTypeList.add("未抄见");
        readArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, readTypeList);

        readStatusSpinner.setAdapter(readArrayAdapter);

        // Positions 0 to 2 mean no upload filter, upload_state = 0 and upload_state = 1 in
        // onCreateLoader; loader 0 later adds counts to these labels.
        uploadTypeList = new ArrayList<String>();
        uploadTypeList.add("全部上传");
        uploadTypeList.add("未上传");
        uploadTypeList.add("已上传");

        uploadArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, uploadTypeList);
        uploadStatusSpinner.setAdapter(uploadArrayAdapter);

        meterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap flips the row's mark, and a position with no entry in
                // the map is ignored. Outside selection mode the tap opens the detail page with
                // the current filter, arguments, position and sort column.
                if (isSelecting) {
                    Integer value = selectedMap.get(position);
                    if (value != null) {
                        if (value == 1) {
                            //未选中的表，改为选中
                            selectedMap.put(position, HtMeterListAdapter.SELECTED);
                        } else {
                            // Any other stored value, not only SELECTED, is turned into
                            // UNSELECTED.
                            selectedMap.put(position, HtMeterListAdapter.UNSELECTED);
                        }
                        // Redraws the rows, then refreshes the counter, the select-all icon and
                        // the multi-read button state.
                        meterListAdapter.notifyDataSetChanged();
                        updateSelectedNum();
                    }
                } else {
                    //跳转到表计信息页面
                    goMeterInfoActivity(selection, selectionArgs, position, sortOrderStr);
                }
            }
        });

        multiReadButton = (Button) findViewById(R.id.ht_read_multi_read);
        multiReadButton.setOnClickListener(this);

        readLayout = (RelativeLayout) findViewById(R.id.activity_search_read_layout);

        // Each filter spinner calls restartLoader rather than initLoader, so onCreateLoader runs
        // again and reads the new positions; loader 0 and its counts are left as they are.
        readStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getSupportLoaderManager().restartLoader(1, null, ReadMetersActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        uploadStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getSupportLoaderManager().restartLoader(1, null, ReadMetersActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sortOrderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSupportLoaderManager().restartLoader(1, null, ReadMetersActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Unlike the other spinners, the sort spinner also reloads when nothing is
                // selected; onCreateLoader then reads position -1 and falls back to room_id.
                getSupportLoaderManager().restartLoader(1, null, ReadMetersActivity.this);
            }
        });

        // The paid filter only takes effect while the upload spinner is at position 2; at any
        // other upload position onCreateLoader ignores its choice.
        hasPaidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSupportLoaderManager().restartLoader(1, null, ReadMetersActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loader 0 is started once here; it is the unfiltered query behind the counters, the
        // progress circle and the menu actions.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.read_meters_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.read_meters_menu_multi:
                // The menu entry toggles selection mode like the read button does. However, it
                // enters the mode with every row UNSELECTED instead of SELECTED, and it renames
                // the menu item rather than the button.
                if (isSelecting) {
                    cancelRead();
                } else {
                    item.setTitle("取消抄表");
                    readLayout.setVisibility(View.VISIBLE);
                    for (int key : selectedMap.keySet()) {
                        selectedMap.put(key, HtMeterListAdapter.UNSELECTED);
                    }
                    isSelecting = true;
                }
                meterListAdapter.notifyDataSetChanged();
                return true;
            case R.id.action_single_upload:
                // Checks loader 0's cursor, so the upload runs whenever the point has any meters,
                // whatever the list filters currently show.
                if (meterInfo != null && meterInfo.getCount() > 0) {
                    PointUploadBean pointUploadBean = new PointUploadBean();
                    pointUploadBean.setTaskId(taskId);
                    pointUploadBean.setPointId(pointId);
                    SingleUploadTask singleUploadTask = new SingleUploadTask(ReadMetersActivity.this);
                    singleUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pointUploadBean);
                } else {
                    ToastUtils.show(ReadMetersActivity.this, "无抄表数据");
                }
                return true;
            case R.id.action_single_refresh:
                // Joins every record_id in loader 0's cursor with commas and no trailing comma;
                // ids a, b and c give the string a,b,c.
                String recordId = "";
                if (meterInfo != null && meterInfo.getCount() > 0) {
                    for (int i = 0; i < meterInfo.getCount(); i++) {
                        meterInfo.moveToPosition(i);
                        String id_ = meterInfo.getString(meterInfo.getColumnIndex("record_id"));
                        if (i == meterInfo.getCount() - 1) {
                            recordId += id_;
                        } else {
                            recordId += id_ + ",";
                        }
                    }
                    Log.i("test", "刷新页面得：recordId = " + recordId);
                    UpdateBillInfoTask updateBillInfoTask = new UpdateBillInfoTask(ReadMetersActivity.this);
                    updateBillInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId);
                } else {
                    ToastUtils.show(ReadMetersActivity.this, "无抄表数据");
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called synchronously by initLoader and restartLoader, so it can read spinner positions and
     * change view visibility directly.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A fresh array on each call; its three values bind to the ? placeholders in order, which
        // is why loader 1 appends oper_id=? after its fixed-value conditions.
        selectionArgs = new String[3];
        selectionArgs[0] = pointId;
        selectionArgs[1] = taskId;
        selectionArgs[2] = user.getOperId();

        // Spinner positions 0 to 3 pick room_id, user_code, last_read_time or reading_numb; any
        // other position, such as -1 when nothing is selected, keeps room_id.
        int sortOrder = sortOrderSpinner.getSelectedItemPosition();
        sortOrderStr = "room_id";
        if (sortOrder == 0) {
            sortOrderStr = "room_id";
        } else if (sortOrder == 1) {
            sortOrderStr = "user_code";
        } else if (sortOrder == 2) {
            sortOrderStr = "last_read_time";
        } else if (sortOrder == 3) {
            sortOrderStr = "reading_numb";
        }

        // The paid-filter spinner is hidden on every query build and shown again only in the
        // uploaded case below.
        fl_has_paid_spinner.setVisibility(View.GONE);
        switch (id) {
            // Loader 0 ignores every filter spinner and applies only the sort column.
            case 0:
                return new CursorLoader(this, ReadingProvider.METER_URI,
                        null,
                        "point_id=? AND task_id=? AND oper_id=?",
                        selectionArgs,
                        sortOrderStr);
            case 1:
                // Spinner positions become fixed conditions, and position 0 of each spinner adds
                // nothing. For example, read position 1, upload position 2 and paid position 2
                // give point_id=? AND task_id=? AND read_state = 0 AND upload_state = 1 AND
                // has_paid = 200 AND oper_id=?.
                int readStatus = readStatusSpinner.getSelectedItemPosition();
                int uploadStatus = uploadStatusSpinner.getSelectedItemPosition();
                int hasPaid=hasPaidSpinner.getSelectedItemPosition();
                StringBuilder sb = new StringBuilder();
                sb.append("point_id=? AND task_id=?");
                switch (readStatus) {
                    case 0:
                        break;
                    case 1:
                        sb.append(" AND ");
                        sb.append("read_state = 0");
                        break;
                    case 2:
                        sb.append(" AND ");
                        sb.append("read_state = 1");
                        break;
                    case 3:
                        sb.append(" AND ");
                        sb.append("read_state = 2");
                        break;
                    case 4:
                        sb.append(" AND ");
                        sb.append("read_state = 4");
                        break;
                    case 5:
                        //未抄见
                        sb.append(" AND ");
                        sb.append("read_state = 3");
                        break;
                }

                switch (uploadStatus) {
                    case 0:
                        break;
                    case 1:
                        sb.append(" AND ");
                        sb.append("upload_state = 0");
                        fl_has_paid_spinner.setVisibility(View.GONE);
                        break;
                    case 2:
                        sb.append(" AND ");
                        sb.append("upload_state = 1");
                        fl_has_paid_spinner.setVisibility(View.VISIBLE);
                        // Paid position 1 keeps rows whose has_paid differs from 200, position 2
                        // keeps those equal to 200, and position 0 adds no condition.
                        if(hasPaid==1){
                            sb.append(" AND ");
                            sb.append("has_paid <> 200");
                        }else if(hasPaid==2){
                            sb.append(" AND ");
                            sb.append("has_paid = 200");
                        }
                        break;
                }

                sb.append(" AND ");
                sb.append("oper_id" + "=?");
                selection = sb.toString();
                return new CursorLoader(this, ReadingProvider.METER_URI,
                        null,
                        selection,
                        selectionArgs,
                        sortOrderStr);
            default:
                return new CursorLoader(this, ReadingProvider.METER_URI,
                        null,
                        "point_id=? AND task_id=? AND oper_id=? AND has_paid=?",
                        selectionArgs,
                        sortOrderStr);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                //计算完成数
                meterInfo = data;
                int total = data.getCount();
                totalNumText.setText("" + total);
                int readNum = 0;
                int notReadNum = 0;
                int captureReadNum = 0;
                int cjqReadNum = 0;
                int estimateNum = 0;
                int uploadNum = 0;
                int notUploadNum = 0;
                int selfReadNum = 0;

                // One pass counts each row's read_state and upload_state; a state not named in
                // either switch is counted only in total.
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    int readState = data.getInt(data.getColumnIndex("read_state"));
                    // Every listed read state except METER_READ_NOT adds to readNum, which drives
                    // the read counter and the progress circle.
                    switch (readState) {
                        case Constants.METER_READ_NOT:
                            notReadNum++;
                            break;
                        case Constants.METER_READ_CJQ_SUCCESS:
                            readNum++;
                            cjqReadNum++;
                            break;
                        case Constants.METER_READ_CAPTURE_SUCCESS:
                            readNum++;
                            captureReadNum++;
                            break;
                        case Constants.METER_READ_ESTIMATE:
                            readNum++;
                            estimateNum++;
                            break;
                        case Constants.METER_READ_SELF:
                            readNum++;
                            selfReadNum++;

                    }
                    int uploadState = data.getInt(data.getColumnIndex("upload_state"));
                    switch (uploadState) {
                        case Constants.METER_NOT_UPLOAD:
                            notUploadNum++;
                            break;
                        case Constants.METER_UPLOAD:
                            uploadNum++;
                            break;
                    }
                }
                // The labels are rebuilt in the same list objects the spinner adapters hold, and
                // then the adapters are notified. The result is six read entries, one for each
                // read position handled in onCreateLoader.
                readTypeList.clear();
                readTypeList.add("全部抄表(" + total + ")");
                readTypeList.add("未抄表(" + notReadNum + ")");
                readTypeList.add("点抄(" + cjqReadNum + ")");
                readTypeList.add("拍照抄表(" + captureReadNum + ")");
                readTypeList.add("用户自报(" + selfReadNum + ")");
                readTypeList.add("未抄见(" + estimateNum + ")");
                readArrayAdapter.notifyDataSetChanged();

                uploadTypeList.clear();
                uploadTypeList.add("全部上传(" + total + ")");
                uploadTypeList.add("未上传(" + notUploadNum + ")");
                uploadTypeList.add("已上传(" + uploadNum + ")");
                uploadArrayAdapter.notifyDataSetChanged();

                readNumText.setText(String.valueOf(readNum));
                uploadNumText.setText(String.valueOf(uploadNum));

                // Integer percentage rounded down: 7 read out of 9 gives 700 / 9 = 77. A point
                // with no meters shows 0 instead of dividing by zero.
                if (total != 0) {
                    progress.setProgress(readNum * 100 / total);
                } else {
                    progress.setProgress(0);
                }
                break;
            case 1:
                // Kept so getSelectedMeters can read the rows that the positions in selectedMap
                // refer to.
                this.data = data;
                // Only the first row decides. The read button shows when that row's protocol is
                // one of three protocol constants or its read type is the CJQ read type; it is
                // hidden for an empty or null result.
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    String protocol = data.getString(data.getColumnIndex("meter_protocol"));
                    String readType = data.getString(data.getColumnIndex("read_type"));
                    if (Constants.PROTOCOL_MESH_KP.equals(protocol) || Constants.PROTOCOL_KP.equals(protocol) || Constants.PROTOCOL_WX34.equals(protocol) || Constants.READ_TYPE_CJQ.equals(readType)) {
                        readButton.setVisibility(View.VISIBLE);
                    } else {
                        readButton.setVisibility(View.GONE);
                    }
                } else {
                    readButton.setVisibility(View.GONE);
                }
                // changeCursor closes the previous cursor. selectedMap is read again so this
                // activity uses whatever map the adapter holds after the swap.
                meterListAdapter.changeCursor(data);
                selectedMap = meterListAdapter.getSelectedMap();
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is about to become invalid, so the adapter drops it before that
        // happens.
        meterListAdapter.changeCursor(null);
        selectedMap = meterListAdapter.getSelectedMap();
    }

    @Override
    public void onClick(View view) {
        // Builds read requests from the marked rows and hands them to the base-class dialog;
        // selection mode ends in either case.
        if (view == multiReadButton) {
            ArrayList<ReadRequest> readRequests = getSelectedMeters();
            if (readRequests.size() > 0) {
                showReadDialog(this, readRequests, pointName);
            } else {
                Toast.makeText(this, "没有选择抄表任务", Toast.LENGTH_SHORT).show();
            }
            cancelRead();
        } else if (view == readButton) {
            // Entering selection mode through this button marks every row SELECTED at once, so a
            // batch read of the whole filtered list needs only one more tap.
            if (isSelecting) {
                cancelRead();
            } else {
                readButton.setText("取消抄表");
                readLayout.setVisibility(View.VISIBLE);
                for (int key : selectedMap.keySet()) {
                    selectedMap.put(key, HtMeterListAdapter.SELECTED);
                }
                isSelecting = true;
                updateSelectedNum();
            }
            meterListAdapter.notifyDataSetChanged();
        } else if (view == selectAll) {//点击全选
            //遍历集合判断当前是否是全选状态，如果不是将其修改为全选，否则清除全选状态
            boolean isAllSelected = true;
            // An empty map counts as all selected, so the branch below only sets the unselected
            // icon.
            for (int key : selectedMap.keySet()) {
                if (selectedMap.get(key) != HtMeterListAdapter.SELECTED) {
                    isAllSelected = false;
                    break;
                }
            }
            if (isAllSelected) {
                for (int key : selectedMap.keySet()) {
                    selectedMap.put(key, HtMeterListAdapter.UNSELECTED);
                }
                selectAll.setImageResource(R.drawable.unselected);
            } else {
                for (int key : selectedMap.keySet()) {
                    selectedMap.put(key, HtMeterListAdapter.SELECTED);
                }
                selectAll.setImageResource(R.drawable.selected);
            }
            meterListAdapter.notifyDataSetChanged();
            updateSelectedNum();
        }
    }

    /**
     * Turns each SELECTED position into a ReadRequest built from that row of the filtered cursor,
     * mapping the protocol name through Constants.protocolMap. Iteration follows HashMap key
     * order, so the requests need not come out in list order. It needs data to be the cursor the
     * map's positions were built from.
     */
    public ArrayList<ReadRequest> getSelectedMeters() {
        ArrayList<ReadRequest> readRequests = new ArrayList<ReadRequest>();
        Set<Integer> keys = selectedMap.keySet();
        ReadRequest readRequest;
        for (int key : keys) {
            if (selectedMap.get(key) == HtMeterListAdapter.SELECTED) {
                data.moveToPosition(key);
                String meterCode = data.getString(data.getColumnIndex("meter_code"));
                String recordId = data.getString(data.getColumnIndex("record_id"));
                String address = data.getString(data.getColumnIndex("meter_address"));
                String taskId = data.getString(data.getColumnIndex("task_id"));
                String pointId = data.getString(data.getColumnIndex("point_id"));
                String lastReading = data.getString(data.getColumnIndex("last_reading"));
                String meterProtocol = data.getString(data.getColumnIndex("meter_protocol"));
                readRequest = new ReadRequest(meterCode, Constants.protocolMap.get(meterProtocol), recordId, lastReading, address, taskId, pointId);
                readRequests.add(readRequest);
            }
        }
        return readRequests;
    }

    /**
     * Leaves selection mode: restores the button label, hides the batch bar and marks every row
     * NOT_SELECTING before redrawing. updateSelectedNum then counts zero, which greys out and
     * disables the multi-read button. isSelecting is cleared last.
     */
    private void cancelRead() {
        readButton.setText("批量抄表");
        // The menu is built again, so its item reads 批量抄表 too.
        invalidateOptionsMenu();
        readLayout.setVisibility(View.GONE);
        for (int key : selectedMap.keySet()) {
            selectedMap.put(key, HtMeterListAdapter.NOT_SELECTING);
        }
        meterListAdapter.notifyDataSetChanged();
        updateSelectedNum();
        isSelecting = false;
    }

    /**
     * Counts SELECTED entries, enables the multi-read button only when at least one is marked, and
     * checks the select-all icon only when the map is non-empty and every entry is SELECTED.
     */
    private void updateSelectedNum() {
        int selectedNum = 0;
        for (int position : selectedMap.keySet()) {
            if (selectedMap.get(position) == HtMeterListAdapter.SELECTED) {
                selectedNum++;
            }
        }
        if (selectedNum > 0) {
            multiReadButton.setBackgroundResource(R.drawable.ht_read_meters_yellow_background);
            multiReadButton.setClickable(true);
        } else {
            multiReadButton.setBackgroundResource(R.drawable.ht_read_meters_gray_background);
            multiReadButton.setClickable(false);
        }

        if (selectedNum > 0 && selectedNum == selectedMap.size()) {
            selectAll.setImageResource(R.drawable.selected);
        } else {
            selectAll.setImageResource(R.drawable.unselected);
        }
        String str = "已选" + selectedNum + "个";
        SpannableString ss = new SpannableString(str);
//设置指定位置文字的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // The span runs from index 2, just after the two-character prefix, up to the 个, so in
        // 已选12个 only 12 turns red.
        ss.setSpan(colorSpan, 2, str.indexOf("个"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedNumText.setText(ss);
    }
}
