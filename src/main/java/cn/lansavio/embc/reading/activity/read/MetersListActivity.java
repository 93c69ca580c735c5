/*
 * Shows the meters of one reading task for the current operator, with header progress counts, a
 * location and state filter, a protocol spinner and a batch read mode. Four loader ids on the same
 * meter table split the work: loader 0 counts the header totals, loader 2 returns per community,
 * building and unit counts that FilterWindow turns into a three-level tree, and loaders 1 and 3
 * fill the list. Loaders 1 and 3 also write the shared selection and selectionArgs fields that a
 * row tap passes on, so whichever of them ran last decides which query a tap opens. FilterWindow
 * keeps the chosen community, building, unit, read state and upload state, and calls
 * updateFilterContent after every change, which restarts loader 1 with them. Batch reading works
 * through selectedMap, the adapter's map from cursor position to a selection state: the read
 * button fills it with SELECTED, row taps and select-all flip entries, and getSelectedMeters turns
 * the SELECTED positions of mData into ReadRequest objects.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.activity.dialog.BasePopupWindow;
import cn.lansavio.embc.reading.adapter.FilterViewHolder;
import cn.lansavio.embc.reading.adapter.HtMeterListAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.BuildingBean;
import cn.lansavio.embc.reading.beans.CommunityBean;
import cn.lansavio.embc.reading.beans.FilterItem;
import cn.lansavio.embc.reading.beans.UnitBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.ld.blecardlibrarydes.read.ReadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the loader callback for every loader id and as the click listener for the read button,
 * the batch read button, the select-all icon and the filter bar; onClick tells these apart by
 * comparing view identity.
 */
public class MetersListActivity extends ReadMeterBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {

    private APP app;
    private User mUser;

    private TextView pointNameText;
    private TextView readNumText;
    private TextView totalNumText;
    private TextView uploadNumText;
    private CircleProgress mProgress;

    private RelativeLayout mFilterLayout;
    /**
     * Chips in the filter bar; only the three location chips are ever made visible, and tapping
     * them does nothing here beyond reaching onClick, which matches none of them.
     */
    private TextView filterCommunityText,filterBuildingText,filterUnitText,filterReadStateText,filterUploadStateText;
    private View filterMask;

    private Button multiReadButton;
    private Button mReadButton;

    private ImageView selectAll;
    private TextView selectedNumText;
    /**
     * Map from list position to the adapter's UNSELECTED, SELECTED or NOT_SELECTING state; the
     * selected counter, the select-all toggle and getSelectedMeters all read it, so it has to be
     * the adapter's own map and not a copy.
     */
    private HashMap<Integer, Integer> selectedMap;
    /**
     * Arguments of the query that currently fills the list, paired with selection below; loader 1
     * and loader 3 overwrite both, and row taps hand both to goMeterInfoActivity together with the
     * tapped position.
     */
    private String[] selectionArgs = new String[2];
    private String selection;
    /**
     * True while batch read mode is on; it decides whether a row tap toggles a selection or opens
     * the meter, and whether the read button enters or leaves the mode.
     */
    private boolean isSelecting;

    /**
     * Cursor last handed to the adapter by loader 1 or 3, or null after a protocol query with no
     * rows; getSelectedMeters reads meter fields from it by position.
     */
    private Cursor mData;
    private PreferenceUtils preferenceUtils;
    private HtMeterListAdapter meterListAdapter;
    private ProgressDialog progDialog;
    private ListView mMeterList;
    private String taskId;
    private String taskName;

    /**
     * Distinct point_id values of the task's meters, rebuilt on each loader 0 result and passed to
     * the estimate dialog from the menu.
     */
    private ArrayList<String> pointIdList = new ArrayList<>();

    //新建抄表备注
    private AlertDialog mNewRemarkDialog;
    private EditText mNewRemarkText;

    /**
     * Created once in onCreate and reused; its tree and chosen path survive each time it is
     * dismissed and shown again.
     */
    private FilterWindow filterWindow;

    private RelativeLayout protocolLayout;
    /**
     * Read and upload state labels; after each loader 0 result every entry carries its count in
     * brackets.
     */
    private ArrayList<String> readTypeList;
    private ArrayList<String> uploadTypeList;

    private Spinner protocolSpinner;
    private TextView filterHintText;
    private ImageView filterHintIcon;
    private RelativeLayout readLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meters_list);
        Log.i("TAG","MetersListActivity");

        app = (APP)getApplication();
        mUser = app.getCurrentUser();
        preferenceUtils = app.getPreferenceUtils();
        //气量告警
        int warning = preferenceUtils.getGasUsage();
        Intent intent = getIntent();
        taskId = intent.getStringExtra("Constants.Extra.TASK_ID");
        taskName = intent.getStringExtra("Constants.Extra.TASK_NAME");

        initToolbar(R.id.read_meters_toolbar,taskName);
        setToolbarBack();

        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage(this.getString(R.string.activity_read_meters_reading));

        filterMask = findViewById(R.id.read_meters_list_mask);

        mReadButton = (Button)findViewById(R.id.read_meters_read);
        mReadButton.setOnClickListener(this);

        // Starts without a cursor; rows appear when loader 1 or 3 finishes and onLoadFinished
        // swaps a cursor in.
        meterListAdapter = new HtMeterListAdapter(this,null,true,warning);
        // The adapter keeps this map for its life, so the buttons work before the first load.
        selectedMap = meterListAdapter.getSelectedMap();
        isSelecting = false;

        mMeterList = (ListView)findViewById(R.id.read_meters_list);
        mMeterList.setAdapter(meterListAdapter);

        selectedNumText = (TextView)findViewById(R.id.ht_read_meters_selected_num);
        selectAll = (ImageView)findViewById(R.id.ht_read_meters_select_all);
        selectAll.setOnClickListener(this);

        pointNameText = (TextView)findViewById(R.id.read_meters_point_name);
        // The header shows the task id, while the toolbar title above shows the task name.
        pointNameText.setText(taskId);
        readNumText = (TextView)findViewById(R.id.read_meters_read_meter);
        totalNumText = (TextView)findViewById(R.id.read_meters_total_meter);
        uploadNumText = (TextView)findViewById(R.id.read_meters_upload_meter);

        mProgress = (CircleProgress)findViewById(R.id.read_meters_progress);

        mFilterLayout = (RelativeLayout) findViewById(R.id.meter_filter_layout_filter_expand_layout);
        mFilterLayout.setOnClickListener(this);

        filterCommunityText = findViewById(R.id.meter_filter_layout_filter_text_community);
        filterBuildingText = findViewById(R.id.meter_filter_layout_filter_text_building);
        filterUnitText = findViewById(R.id.meter_filter_layout_filter_text_unit);
        filterReadStateText = findViewById(R.id.meter_filter_layout_filter_text_read_state);
        filterUploadStateText = findViewById(R.id.meter_filter_layout_filter_text_upload_state);

        filterCommunityText.setOnClickListener(this);
        filterBuildingText.setOnClickListener(this);
        filterUnitText.setOnClickListener(this);

        filterHintIcon = findViewById(R.id.meter_filter_layout_filter_expand_icon);
        filterHintText = findViewById(R.id.meter_filter_layout_filter_expand_text);

        filterWindow = new FilterWindow(this);
        // The dismiss listener resets the mask and the expand hint however the window closes,
        // including a tap outside it, so onClick does not need to cover that case.
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterMask.setVisibility(View.GONE);
                filterHintText.setText("展开");
                filterHintIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
        });

        protocolLayout = (RelativeLayout)findViewById(R.id.protocol_layout_filter_expand_layout);

        // Placeholder labels until the first loader 0 result replaces them with six counted
        // labels.
        readTypeList = new ArrayList<>();
        readTypeList.add("全部抄表");
        readTypeList.add("未抄表");
        readTypeList.add("点抄");
        readTypeList.add("拍照抄表");
        readTypeList.add("未抄见");

        uploadTypeList = new ArrayList<>();
        uploadTypeList.add("全部上传");
        uploadTypeList.add("未上传");
        uploadTypeList.add("已上传");

        mMeterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In batch mode a tap flips the row between SELECTED and UNSELECTED, and positions
                // missing from the map are ignored; outside batch mode the tap opens the meter
                // instead.
                if(isSelecting){
                    Integer state = selectedMap.get(position);
                    if(state != null){
                        if (selectedMap.get(position) == HtMeterListAdapter.UNSELECTED){
                            selectedMap.put(position, HtMeterListAdapter.SELECTED);
                        }else {
                            selectedMap.put(position, HtMeterListAdapter.UNSELECTED);
                        }
                        meterListAdapter.notifyDataSetChanged();
                        updateSelectedNum();
                    }
                }else {
                    // Passes the query that built the list, the row position and the room_id order
                    // the list was sorted by, so the position refers to the same row in the opened
                    // screen's query.
                    goMeterInfoActivity(selection,selectionArgs,position,"room_id");
                }
            }
        });

        protocolSpinner = findViewById(R.id.activity_search_param_protocol_spinner);
        protocolSpinner.setSelection(0,true);

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions 0 to 5 map to an empty string, meaning all protocols, and to
                // five protocol constants; loader 3 reads the value back under the protocol key.
                Bundle searchP = new Bundle();
                switch (i) {
                    case 0:
                        searchP.putString("protocol","");
                        break;
                    case 1:
                        searchP.putString("protocol",Constants.PROTOCOL_UNKNOWN);
                        break;
                    case 2:
                        searchP.putString("protocol",Constants.PROTOCOL_MACHINE);
                        break;
                    case 3:
                        searchP.putString("protocol",Constants.PROTOCOL_WX34);
                        break;
                    case 4:
                        searchP.putString("protocol",Constants.PROTOCOL_KP);
                        break;
                    case 5:
                        searchP.putString("protocol",Constants.PROTOCOL_MESH_KP);
                        break;
                }
                // Batch mode is ended first because the list is about to get a new cursor, and any
                // selection refers to positions in the old one.
                cancelRead();
                Log.i("TAG","onItemSelected-"+i);
                // The protocol query has no location or read and upload state conditions, so
                // choosing a protocol replaces whatever FilterWindow had narrowed the list to,
                // while its chips stay as they were.
                getSupportLoaderManager().restartLoader(3,searchP,MetersListActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        multiReadButton = (Button)findViewById(R.id.ht_read_multi_read);
        multiReadButton.setOnClickListener(this);

        readLayout = (RelativeLayout)findViewById(R.id.activity_search_read_layout);

        // Loader 0 feeds the header counts and loader 2 the filter tree; the list itself is filled
        // by the restartLoader(1) call inside updateFilterContent below.
        getSupportLoaderManager().initLoader(0,null,this);
        getSupportLoaderManager().initLoader(2,null,this);

        // Nulls and zeros mean no location and all states, so the first list shows every meter of
        // the task for this operator and all location chips are hidden.
        updateFilterContent(null,null,null,0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meters_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.read_meters_menu_estimate){
            // The dialog gets the task id and the distinct point ids gathered from the last loader
            // 0 result; before that result arrives the list is empty.
            EstimateTaskDialog estimateTaskDialog = new EstimateTaskDialog(this,taskId,pointIdList);
            estimateTaskDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a chip for each chosen location level, hides the chip of any null level, and restarts
     * loader 1 with all five values so the list matches the chips. FilterWindow calls it after
     * every change, always passing its own current state.
     */
    public void updateFilterContent(String community,String building,String unit,int readState,int uploadState){
        if (community != null){
            filterCommunityText.setText(community);
            filterCommunityText.setVisibility(View.VISIBLE);
        }else {
            filterCommunityText.setVisibility(View.GONE);
        }

        if (building != null){
            filterBuildingText.setText(building);
            filterBuildingText.setVisibility(View.VISIBLE);
        }else {
            filterBuildingText.setVisibility(View.GONE);
        }

        if (unit != null){
            filterUnitText.setText(unit);
            filterUnitText.setVisibility(View.VISIBLE);
        }else {
            filterUnitText.setVisibility(View.GONE);
        }

        // The state labels are set, but both views are hidden right after, so only the location
        // chips ever show in the bar.
        filterReadStateText.setText(Constants.meterReadState.get(readState));
        filterUploadStateText.setText(Constants.meterUploadState.get(uploadState));

        filterReadStateText.setVisibility(View.GONE);
        filterUploadStateText.setVisibility(View.GONE);

        //按过滤条件重新加载表列表
        Bundle filterBundle = new Bundle();
        filterBundle.putInt("readStatus",readState);
        filterBundle.putInt("uploadStatus",uploadState);
        filterBundle.putString("community",community);
        filterBundle.putString("building",building);
        filterBundle.putString("unit",unit);

        // restartLoader rather than initLoader, so a fresh query is built from this bundle even
        // though loader 1 already exists after the first call.
        getSupportLoaderManager().restartLoader(1,filterBundle,this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 0: every meter of the task for this operator, counted in onLoadFinished for the
        // header; it leaves the shared selection fields untouched.
        if (id == 0){
            String[] selectionArgs = new String[]{taskId,mUser.getOperId()};
            return new CursorLoader(this,
                    ReadingProvider.METER_URI,
                    null,
                    "task_id=? AND oper_id=? AND out_time_meters!=1",
                    selectionArgs,
                    "room_id");
        } else if (id == 1){
            // Loader 1 writes the shared selection fields, so after it runs, row taps open meters
            // from this filtered query.
            selectionArgs[0] = taskId;
            selectionArgs[1] = mUser.getOperId();
            if (args == null){
                selection = "task_id=? AND oper_id=? AND out_time_meters!=1";
                return new CursorLoader(this, ReadingProvider.METER_URI,
                        null,
                        selection,
                        selectionArgs,
                        "room_id");
            }

            // Example: read state 1, upload state 2 and community X with no building or unit give
            // task_id=? AND read_state = 0 AND upload_state = 1 AND community =? AND oper_id=? AND
            // out_time_meters!=1, bound to task id, X and operator id in that order.
            int readState = args.getInt("readStatus");
            int uploadState = args.getInt("uploadStatus");

            String community = args.getString("community");
            String building = args.getString("building");
            String unit = args.getString("unit");

            ArrayList<String> selectionArgsList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();

            sb.append("task_id=?");
            selectionArgsList.add(taskId);

            // Read states 1 and 2 add a condition; 0, as well as any other value, leaves
            // read_state unconstrained. Upload state below follows the same scheme, with 2 meaning
            // upload_state = 1.
            switch (readState) {
                case 1:
                    //未抄表：
                    sb.append(" AND ");
                    sb.append("read_state = 0");
                    break;
                case 2:
                    //已抄表
                    sb.append(" AND ");
                    sb.append("read_state != 0");
                    break;
            }


            switch (uploadState) {
                case 1:
                    sb.append(" AND ");
                    //未上传
                    sb.append("upload_state = 0");
                    break;
                case 2:
                    sb.append(" AND ");
                    //已上传
                    sb.append("upload_state = 1");
                    break;
            }

            // The placeholder name that FilterWindow.updateFilter gives rows with no community
            // matches both empty and NULL columns and binds no argument; any other name is bound
            // as an argument in the same order as its placeholder.
            if (community != null) {
                if (community.equals("无小区")) {
                    sb.append(" AND (");
                    sb.append("community ='' OR community IS NULL)");
                } else {
                    selectionArgsList.add(community);
                    sb.append(" AND ");
                    sb.append("community =? ");
                }
            }

            // Building and unit follow the community pattern, each with its own placeholder name;
            // a null level adds no condition at all.
            if (building != null) {

                if (building.equals("无楼栋")) {
                    sb.append(" AND (");
                    sb.append("building ='' OR building IS NULL)");
                } else {
                    selectionArgsList.add(building);
                    sb.append(" AND ");
                    sb.append("building =? ");
                }
            }

            if (unit != null) {
                if (unit.equals("无单元")) {
                    sb.append(" AND (");
                    sb.append("unit ='' OR unit IS NULL)");
                } else {
                    selectionArgsList.add(unit);
                    sb.append(" AND ");
                    sb.append("unit =? ");
                }
            }

            // The operator clause always comes last, which is why its argument is added after the
            // location arguments. Meters out of time are left out, as from the totals.
            sb.append(" AND ");
            sb.append("oper_id=?");
            sb.append(" AND out_time_meters!=1");

            selection = sb.toString();
            selectionArgsList.add(mUser.getOperId());

            // Copied into a fresh array sized to the bound values: two when no location is chosen,
            // up to five when community, building and unit are all named.
            selectionArgs = new String[selectionArgsList.size()];
            for (int i = 0;i < selectionArgsList.size();i++){
                selectionArgs[i] = selectionArgsList.get(i);
            }

            return new CursorLoader(this, ReadingProvider.METER_URI,
                    null,
                    selection,
                    selectionArgs,
                    "room_id");
        } else if (id == 2){
            // Loader 2 returns one row per community, building and unit with three counts. COUNT
            // of a CASE that yields NULL when false counts only matching rows, so a unit with 8
            // meters of which 5 are read reports totalNum 8 and readNum 5. The GROUP BY rides
            // inside the selection text.
            String[] selectionArgs = new String[]{taskId,mUser.getOperId()};
            String[] columns = new String[]{
                    "community",
                    "building",
                    "unit",
                    "COUNT(*) AS totalNum",
                    "COUNT(CASE WHEN read_state!=0 then 1 else null end) AS readNum",
                    "COUNT(CASE WHEN upload_state!=0 then 1 else null end) AS uploadNum"};

            return new CursorLoader(this,
                    ReadingProvider.METER_URI,
                    columns,
                    "task_id=? AND oper_id=? AND out_time_meters!=1 GROUP BY community,building,unit",
                    selectionArgs,
                    "community,building,unit");
        } else if (id == 3){
            // Loader 3 comes only from the protocol spinner and reads the protocol value put there
            // by onItemSelected.
            String protocol = args.getString("protocol");

            // An empty protocol means the spinner is on "all", and the plain task and operator
            // query below is used. Either query becomes the list's selection, and its rows are in
            // room_id order, so a row tap opens the pager on the same row.
            if (!protocol.equals("")){
                // Three arguments with the protocol last, matching the order of the placeholders
                // in the selection below.
                selectionArgs = new String[]{taskId,mUser.getOperId(),protocol};
                selection = "task_id=? AND oper_id=? AND meter_protocol=? AND out_time_meters!=1";
                return new CursorLoader(this,
                        ReadingProvider.METER_URI,
                        null,
                        selection,
                        selectionArgs,
                        "room_id");
            }
            // Both branches replace the selectionArgs array outright rather than writing into it,
            // so its length always matches the placeholder count of the selection it sits beside.
            selectionArgs = new String[]{taskId,mUser.getOperId()};
            selection = "task_id=? AND oper_id=? AND out_time_meters!=1";
            return new CursorLoader(this,
                    ReadingProvider.METER_URI,
                    null,
                    selection,
                    selectionArgs,
                    "room_id");
        } else {
            String[] selectionArgs = new String[]{taskId,mUser.getOperId()};
            return new CursorLoader(
                    this,                   // 父activity
                    ReadingProvider.METER_URI,              // 数据表地址
                    null,                   // 要查询的列，所有列传空null
                    "point_id=? AND task_id=? AND oper_id=? AND out_time_meters!=1",                          // 行过滤条件，所有行传空null
                    selectionArgs,                   // 查询参数，其中?s被替换成这里的参数
                    "room_id");   // 排序，不排序传空null
        }
    }

    /**
     * Dispatches on loader id: 0 fills the header counts and labels, 1 and 3 swap the list cursor,
     * 2 rebuilds the filter tree.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        Log.i("TAG","onLoadFinished-case-"+id);
        switch (id){
            case 0:
                //获取表地数据
                int totalNum = data.getCount();
                totalNumText.setText("" + totalNum);
                int readNum = 0;
                int notReadNum = 0;
                int uploadNum = 0;
                int notUploadNum = 0;

                int cjqReadNum = 0;
                int captureReadNum = 0;
                int estimateNum = 0;
                int selfReadNum = 0;

                Set<String> pointIdSet = new HashSet<>();

                // Each row counts once for read state and once for upload state; a read state
                // outside the five handled constants lands in neither readNum nor notReadNum, so
                // those two need not add up to totalNum.
                for(int j = 0;j<data.getCount();j++){
                    data.moveToPosition(j);

                    String pointId = data.getString(data.getColumnIndex("point_id"));
                    // A set drops repeated point ids, so pointIdList ends up with each point once,
                    // in the set's iteration order.
                    pointIdSet.add(pointId);

                    int readState = data.getInt(data.getColumnIndex("read_state"));
                    switch (readState){
                        case Constants.METER_READ_NOT:
                            notReadNum++;
                            //未抄表
                            break;
                        case Constants.METER_READ_CJQ_SUCCESS:
                            readNum++;
                            cjqReadNum++;
                            break;
                        case Constants.METER_READ_CAPTURE_SUCCESS:
                            readNum++;
                            captureReadNum++;
                            //已抄表，拍照抄表
                            break;
                        case Constants.METER_READ_ESTIMATE:
                            readNum++;
                            estimateNum++;
                            //已抄表，未抄见
                            break;
                        case Constants.METER_READ_SELF:
                            readNum++;
                            selfReadNum++;
                            //已抄表，用户自报
                            break;
                    }

                    // Upload state is counted the same way; only the two handled constants change
                    // uploadNum or notUploadNum.
                    int uploadState = data.getInt(data.getColumnIndex("upload_state"));
                    switch (uploadState){
                        case Constants.METER_NOT_UPLOAD:
                            //未上传
                            notUploadNum++;
                            break;
                        case Constants.METER_UPLOAD:
                            //已上传
                            uploadNum++;
                            break;
                    }
                }
                pointIdList.clear();
                pointIdList.addAll(pointIdSet);

                // Rebuilt with counts in brackets; there are six read labels now, one more than
                // the placeholder list set up in onCreate.
                readTypeList.clear();
                readTypeList.add("全部抄表("+totalNum+")");
                readTypeList.add("未抄表("+notReadNum+")");
                readTypeList.add("点抄("+cjqReadNum+")");
                readTypeList.add("拍照抄表("+captureReadNum+")");
                readTypeList.add("用户自报("+selfReadNum+")");
                readTypeList.add("未抄见("+estimateNum+")");

                uploadTypeList.clear();
                uploadTypeList.add("全部上传("+totalNum+")");
                uploadTypeList.add("未上传("+notUploadNum+")");
                uploadTypeList.add("已上传("+uploadNum+")");

                readNumText.setText(String.valueOf(readNum));
                uploadNumText.setText(String.valueOf(uploadNum));

                // Integer percentage rounded down: 7 read of 9 gives 700 / 9 = 77. A task with no
                // meters shows 0 instead of dividing by zero.
                if (totalNum != 0){
                    mProgress.setProgress(readNum*100/totalNum);
                } else {
                    mProgress.setProgress(0);
                }
                break;
            case 1:
                // Loader 1 result: the filtered list becomes mData. The map is taken again from
                // the adapter after the swap, so the activity and the adapter keep reading the
                // same map.
                mData = data;
                meterListAdapter.changeCursor(mData);
                selectedMap = meterListAdapter.getSelectedMap();
                break;
            case 2:
                //更新楼栋过滤器
                filterWindow.updateFilter(data);
                break;
            case 3:
                // A protocol result with no rows clears the list by giving the adapter a null
                // cursor, and mData becomes null too; the selected counter is refreshed in both
                // cases.
                if (data.getCount() > 0){
                    mData = data;
                    meterListAdapter.changeCursor(mData);
                    selectedMap = meterListAdapter.getSelectedMap();
                } else {
                    mData = null;
                    meterListAdapter.changeCursor(mData);
                    selectedMap = meterListAdapter.getSelectedMap();
                }

                updateSelectedNum();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the list whichever loader is being reset, and takes the adapter's map again so
        // the selection state stays shared.
        meterListAdapter.changeCursor(null);
        selectedMap = meterListAdapter.getSelectedMap();
    }

    @Override
    public void onClick(View v) {
        // Collects the SELECTED rows; with at least one, the read dialog gets them, otherwise a
        // short toast appears. Batch mode ends afterwards in both cases.
        if(v == multiReadButton){
            ArrayList<ReadRequest> selectedMeters = getSelectedMeters();
            if(selectedMeters.size()>0){
                showReadDialog(this, selectedMeters,"");
            }else{
                Toast.makeText(this,"没有选择抄表任务",Toast.LENGTH_SHORT).show();
            }
            cancelRead();
        } else if (v == mReadButton){
            // The read button toggles batch mode. Entering it marks every position in the map
            // SELECTED, so all listed meters start out chosen and the user deselects the ones to
            // skip.
            if (isSelecting){
                cancelRead();
            } else {
                mReadButton.setText("取消抄表");
                readLayout.setVisibility(View.VISIBLE);
                for (int position:selectedMap.keySet()) {
                    selectedMap.put(position,HtMeterListAdapter.SELECTED);
                }
                isSelecting = true;
                updateSelectedNum();
            }

            // Rows are redrawn on both paths so their check marks match the map.
            meterListAdapter.notifyDataSetChanged();
        } else if(v == selectAll){
            // Select-all: if every entry is already SELECTED, all become UNSELECTED; otherwise all
            // become SELECTED. An empty map counts as all selected, so only the icon changes.
            boolean allIsSelected = true;
            for (int position:selectedMap.keySet()) {
                int selectedState = selectedMap.get(position);
                if(selectedState != HtMeterListAdapter.SELECTED){
                    allIsSelected = false;
                    break;
                }
            }
            if (allIsSelected){
                for (int position:selectedMap.keySet()) {
                    selectedMap.put(position,HtMeterListAdapter.UNSELECTED);
                }
                selectAll.setImageResource(R.drawable.unselected);
            }else {
                for (int position:selectedMap.keySet()) {
                    selectedMap.put(position,HtMeterListAdapter.SELECTED);
                }
                selectAll.setImageResource(R.drawable.selected);
            }
            meterListAdapter.notifyDataSetChanged();
            updateSelectedNum();
        } else if(v == mFilterLayout){
            // The bar toggles the filter window; the dismiss path resets the hint here too, though
            // the window's own dismiss listener also does.
            if (filterWindow.isShowing()){
                filterWindow.dismiss();
                filterHintText.setText("展开");
                filterHintIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);

            } else {
                // Opening the filter first ends batch mode, since any choice in it replaces the
                // list cursor.
                cancelRead();
                filterWindow.showAsDropDown(mFilterLayout);
                filterHintText.setText("收起");
                filterHintIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
                filterMask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drop-down that narrows the list by a three-level location path and by read and upload state.
     * updateFilter builds a community, building and unit tree with counts from loader 2; the
     * adapter below lists one level of it, and every choice calls updateFilterContent with the
     * window's current five values. curItemType is the level shown, and the cur fields hold the
     * chosen names, with null meaning no choice at that level.
     */
    public class FilterWindow extends BasePopupWindow implements View.OnClickListener{

        private RecyclerView positionList;
        private TextView filterHint;
        private TextView filterBackHint;

        private FilterListAdapter filterListAdapter;
        private int curItemType; //0:community;1:building;2:unit
        private String curCommunity;
        private String curBuilding;
        private String curUnit;
        /**
         * Root of the tree rebuilt by updateFilter; the level lists and the click handlers search
         * it by name.
         */
        private ArrayList<CommunityBean> communityBeanArrayList = new ArrayList<>();

        private Button allReadButton;
        private Button readButton;
        private Button notReadButton;
        private int readState = 0; //0:all;1:not;2:read

        private Button allUploadButton;
        private Button uploadButton;
        private Button notUploadButton;
        private int uploadState = 0; //0:all;1:not;2:upload

        public FilterWindow(BaseActivity activity){
            View contentView = LayoutInflater.from(activity).inflate(R.layout.meter_filter_window,null,false);
            setContentView(contentView);

            positionList = contentView.findViewById(R.id.meter_filter_position_list);
            filterHint = contentView.findViewById(R.id.meter_filter_position_hint);
            filterHint.setOnClickListener(this);
            filterBackHint = contentView.findViewById(R.id.meter_filter_position_back_hint);
            filterBackHint.setOnClickListener(this);

            allReadButton = contentView.findViewById(R.id.meter_filter_layout_read_all);
            allReadButton.setOnClickListener(this);
            readButton = contentView.findViewById(R.id.meter_filter_layout_read_read);
            readButton.setOnClickListener(this);
            notReadButton = contentView.findViewById(R.id.meter_filter_layout_read_not);
            notReadButton.setOnClickListener(this);
            allUploadButton = contentView.findViewById(R.id.meter_filter_layout_upload_all);
            allUploadButton.setOnClickListener(this);
            uploadButton = contentView.findViewById(R.id.meter_filter_layout_upload_uploaded);
            uploadButton.setOnClickListener(this);
            notUploadButton = contentView.findViewById(R.id.meter_filter_layout_upload_not);
            notUploadButton.setOnClickListener(this);

            // The initial highlight matches readState 0 and uploadState 0, the all entries.
            allReadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
            readButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
            notReadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
            allUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
            uploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
            notUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);

            // Two-column grid; the adapter holds one level of the tree at a time.
            positionList.setLayoutManager(new GridLayoutManager(MetersListActivity.this,2));
            filterListAdapter = new FilterListAdapter(MetersListActivity.this);
            positionList.setAdapter(filterListAdapter);

            // Starts at the community level with nothing chosen.
            curItemType = 0;

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and outside touchable, so a touch outside the window dismisses it and the
            // activity's dismiss listener resets the bar.
            setFocusable(true);
            this.setBackgroundDrawable(ContextCompat.getDrawable(activity,R.color.colorBackground));
            this.setOutsideTouchable(true);

            update();
        }

        /**
         * Rebuilds the tree from loader 2 rows, then sums counts upward and refreshes the level
         * now shown. Each row is placed under its community, building and unit, creating any bean
         * not yet present (found with equals); null or empty names become the placeholder names
         * that onCreateLoader maps back to empty-or-NULL conditions.
         */
        public void updateFilter(Cursor data){
            communityBeanArrayList.clear();
            for (int j = 0;j < data.getCount();j++){
                data.moveToPosition(j);

                String community = data.getString(data.getColumnIndex("community"));
                String building = data.getString(data.getColumnIndex("building"));
                String unit = data.getString(data.getColumnIndex("unit"));

                int totalNum = data.getInt(data.getColumnIndex("totalNum"));
                int readNum = data.getInt(data.getColumnIndex("readNum"));
                int uploadNum = data.getInt(data.getColumnIndex("uploadNum"));

                CommunityBean communityBean = new CommunityBean();
                if (community != null && community.length() > 0){
                    communityBean.setName(community);
                } else {
                    communityBean.setName("无小区");
                }

                // An existing bean with the same name is reused, so its building list grows
                // instead of a second community appearing.
                boolean communityExist = false;
                for (CommunityBean tempCommunityBean : communityBeanArrayList){
                    if (tempCommunityBean.equals(communityBean)){
                        communityBean = tempCommunityBean;
                        communityExist = true;
                        break;
                    }
                }

                if (!communityExist){
                    communityBeanArrayList.add(communityBean);
                }

                // Buildings are looked up only within this community, so two communities can each
                // have a building of the same name.
                ArrayList<BuildingBean> buildingBeanArrayList = communityBean.getBuildingBeans();
                BuildingBean buildingBean = new BuildingBean();
                if (building != null && building.length() > 0){
                    buildingBean.setName(building);
                } else {
                    buildingBean.setName("无楼栋");
                }

                boolean buildingExist = false;
                for (BuildingBean tempBuildingBean : buildingBeanArrayList) {
                    if (tempBuildingBean.equals(buildingBean)) {
                        buildingBean = tempBuildingBean;
                        buildingExist = true;
                        break;
                    }
                }

                if (!buildingExist){
                    buildingBeanArrayList.add(buildingBean);
                }

                // Units likewise are looked up only within this building.
                ArrayList<UnitBean> unitBeanArrayList = buildingBean.getUnitBeans();
                UnitBean unitBean = new UnitBean();
                if (unit != null && unit.length() > 0){
                    unitBean.setName(unit);
                } else {
                    unitBean.setName("无单元");
                }

                boolean unitExist = false;
                for (UnitBean tempUnitBean : unitBeanArrayList){
                    if (tempUnitBean.equals(unitBean)){
                        unitBean = tempUnitBean;
                        unitExist = true;
                        break;
                    }
                }

                // Two grouped rows can land on one unit bean: for example unit NULL and unit ''
                // under the same building both get the placeholder name. Their counts are then
                // added, so 3 and 2 meters give a total of 5.
                if (!unitExist){
                    unitBean.setTotalNum(totalNum);
                    unitBean.setReadNum(readNum);
                    unitBean.setUploadNum(uploadNum);

                    unitBeanArrayList.add(unitBean);
                } else {
                    unitBean.setTotalNum(unitBean.getTotalNum()+totalNum);
                    unitBean.setReadNum(unitBean.getReadNum()+readNum);
                    unitBean.setUploadNum(unitBean.getUploadNum()+uploadNum);
                }
            }

            // Second pass rolls unit counts up: each building gets the sum of its units and each
            // community the sum of its buildings. Example: units of 4 and 6 meters give a building
            // of 10.
            for (CommunityBean communityBean : communityBeanArrayList){
                int totalNum = 0;
                int readNum = 0;
                int uploadNum = 0;
                for (BuildingBean buildingBean : communityBean.getBuildingBeans()){
                    int buildingTotalNum = 0;
                    int buildingReadNum = 0;
                    int buildingUploadNum = 0;
                    for (UnitBean unitBean : buildingBean.getUnitBeans()){
                        buildingTotalNum = buildingTotalNum+unitBean.getTotalNum();
                        buildingReadNum = buildingReadNum+unitBean.getReadNum();
                        buildingUploadNum = buildingUploadNum+unitBean.getUploadNum();
                    }
                    buildingBean.setTotalNum(buildingTotalNum);
                    buildingBean.setReadNum(buildingReadNum);
                    buildingBean.setUploadNum(buildingUploadNum);

                    totalNum = totalNum+buildingTotalNum;
                    readNum = readNum+buildingReadNum;
                    uploadNum = uploadNum+buildingUploadNum;
                }
                communityBean.setTotalNum(totalNum);
                communityBean.setReadNum(readNum);
                communityBean.setUploadNum(uploadNum);
            }

            // Shows the level the user was on, so a reload keeps the window where it was; at
            // levels 1 and 2 the list comes from the chosen community and building, and stays
            // empty if that name is no longer in the tree.
            ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
            if (curItemType == 0){
                updateFilterHint(0);

                for (CommunityBean communityBean : communityBeanArrayList){
                    FilterItem filterItem = new FilterItem();
                    filterItem.setName(communityBean.getName());
                    filterItem.setItemType(0);
                    filterItem.setTotalNum(communityBean.getTotalNum());
                    filterItem.setReadNum(communityBean.getReadNum());
                    filterItem.setUploadNum(communityBean.getUploadNum());
                    filterItemArrayList.add(filterItem);
                }
                filterListAdapter.getFilterItemArrayList().clear();
                filterListAdapter.getFilterItemArrayList().addAll(filterItemArrayList);

                filterListAdapter.notifyDataSetChanged();
            } else if (curItemType == 1){
                updateFilterHint(1);

                //获取该小区下的所有楼栋
                for (CommunityBean communityBean : communityBeanArrayList){
                    if (communityBean.getName().equals(curCommunity)){
                        for (BuildingBean buildingBean : communityBean.getBuildingBeans()){
                            FilterItem filterItem = new FilterItem();
                            filterItem.setName(buildingBean.getName());
                            filterItem.setItemType(0);
                            filterItem.setTotalNum(buildingBean.getTotalNum());
                            filterItem.setReadNum(buildingBean.getReadNum());
                            filterItem.setUploadNum(buildingBean.getUploadNum());
                            filterItemArrayList.add(filterItem);
                        }
                        break;
                    }
                }
                filterListAdapter.getFilterItemArrayList().clear();
                filterListAdapter.getFilterItemArrayList().addAll(filterItemArrayList);

                filterListAdapter.notifyDataSetChanged();
            } else if (curItemType == 2){
                updateFilterHint(2);

                //获取该小区下楼栋的所有单元
                for (CommunityBean communityBean : communityBeanArrayList){
                    if (communityBean.getName().equals(curCommunity)){
                        ArrayList<BuildingBean> buildingBeanArrayList = communityBean.getBuildingBeans();
                        for (BuildingBean buildingBean: buildingBeanArrayList){
                            if (buildingBean.getName().equals(curBuilding)){
                                ArrayList<UnitBean> unitBeanArrayList = buildingBean.getUnitBeans();
                                for (UnitBean unitBean: unitBeanArrayList){
                                    FilterItem filterItem = new FilterItem();
                                    filterItem.setName(unitBean.getName());
                                    filterItem.setItemType(0);
                                    filterItem.setTotalNum(unitBean.getTotalNum());
                                    filterItem.setReadNum(unitBean.getReadNum());
                                    filterItem.setUploadNum(unitBean.getUploadNum());
                                    filterItemArrayList.add(filterItem);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                filterListAdapter.getFilterItemArrayList().clear();
                filterListAdapter.getFilterItemArrayList().addAll(filterItemArrayList);

                filterListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Sets the prompt and back-link text for a level; the back link is empty at level 0, and
         * onClick ignores taps on it there.
         */
        public void updateFilterHint(int itemType){
            if (itemType == 0){
                filterHint.setText("选择小区");
                filterBackHint.setText("");
            } else if (itemType == 1){
                filterHint.setText("，选择楼栋：");
                filterBackHint.setText("<修改小区");
            } else if (itemType == 2){
                filterHint.setText("，选择单元：");
                filterBackHint.setText("<修改楼栋");
            }
        }

        @Override
        public void onClick(View view) {
            // Back link: level 1 returns to communities and clears building and unit; level 2
            // returns to buildings and clears only the unit. The chosen community, or building, is
            // kept, so the list query still filters on it.
            if (view == filterBackHint){
                if (curItemType == 1){
                    curItemType = 0;
                    curBuilding = null;
                    curUnit = null;

                    ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
                    for (CommunityBean communityBean : communityBeanArrayList){
                        FilterItem filterItem = new FilterItem();
                        filterItem.setName(communityBean.getName());
                        filterItem.setItemType(0);
                        filterItem.setTotalNum(communityBean.getTotalNum());
                        filterItem.setReadNum(communityBean.getReadNum());
                        filterItem.setUploadNum(communityBean.getUploadNum());
                        filterItemArrayList.add(filterItem);
                    }
                    filterListAdapter.getFilterItemArrayList().clear();
                    filterListAdapter.getFilterItemArrayList().addAll(filterItemArrayList);

                    filterListAdapter.notifyDataSetChanged();
                    updateFilterHint(0);

                    //发起小区搜索
                    updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
                } else if (curItemType == 2){
                    curItemType = 1;
                    curUnit = null;

                    ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
                    //获取该小区下的所有楼栋
                    for (CommunityBean communityBean : communityBeanArrayList){
                        if (communityBean.getName().equals(curCommunity)){
                            ArrayList<BuildingBean> buildingBeanArrayList = communityBean.getBuildingBeans();
                            for (BuildingBean buildingBean: buildingBeanArrayList){
                                FilterItem filterItem = new FilterItem();
                                filterItem.setName(buildingBean.getName());
                                filterItem.setItemType(1);
                                filterItem.setTotalNum(buildingBean.getTotalNum());
                                filterItem.setReadNum(buildingBean.getReadNum());
                                filterItem.setUploadNum(buildingBean.getUploadNum());
                                filterItemArrayList.add(filterItem);
                            }
                            break;
                        }
                    }
                    filterListAdapter.getFilterItemArrayList().clear();
                    filterListAdapter.getFilterItemArrayList().addAll(filterItemArrayList);

                    filterListAdapter.notifyDataSetChanged();
                    updateFilterHint(1);

                    //发起楼栋搜索
                    updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
                }
            } else if (view == allReadButton){
                // Each state button sets the window's state, moves the highlight to itself and
                // requeries with the current location; readState 2 means read and 1 means not
                // read, matching the cases in onCreateLoader.
                readState = 0;
                allReadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
                readButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                notReadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            } else if (view == readButton){
                readState = 2;
                allReadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                readButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
                notReadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            } else if (view == notReadButton){
                readState = 1;
                allReadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                readButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                notReadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            } else if (view == allUploadButton){
                // Upload buttons work the same way: uploadState 2 means uploaded and 1 means not
                // uploaded.
                uploadState = 0;
                allUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
                uploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                notUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            } else if (view == uploadButton){
                uploadState = 2;
                allUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                uploadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);
                notUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            } else if (view == notUploadButton){
                uploadState = 1;
                allUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                uploadButton.setBackgroundResource(R.drawable.meter_info_dialog_print_button_disable);
                notUploadButton.setBackgroundResource(R.drawable.meter_info_dialog_manual_button);

                updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
            }
        }

        /**
         * Grid adapter over one level of the tree. The window refills filterItemArrayList in
         * place, emptying it before each refill, and binding reads the window's curItemType and
         * cur names to mark the chosen item.
         */
        class FilterListAdapter extends RecyclerView.Adapter<FilterViewHolder> {
            private BaseActivity baseActivity;
            private ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();

            public FilterListAdapter(BaseActivity baseActivity) {
                this.baseActivity = baseActivity;
            }

            /**
             * Returns the live list, not a copy; callers clear and refill it and then call
             * notifyDataSetChanged so the grid redraws.
             */
            public ArrayList<FilterItem> getFilterItemArrayList() {
                return filterItemArrayList;
            }

            @NonNull
            @Override
            public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.filter_list_item, parent, false);
                FilterViewHolder viewHolder = new FilterViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull FilterViewHolder holder, final int position) {
                FilterItem filterItem = filterItemArrayList.get(position);

                // The item whose name equals the choice at the shown level gets the stroked
                // background and a close icon; all others get a white background and no icon.
                if (curItemType == 0) {
                    //位置层级为小区时：
                    if (curCommunity != null && curCommunity.equals(filterItem.getName())){
                        holder.getFilterItemLayout().setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_strok_white_background));
                        holder.getCloseIcon().setVisibility(View.VISIBLE);
                    } else {
                        holder.getFilterItemLayout().setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.colorWhite));
                        holder.getCloseIcon().setVisibility(View.GONE);
                    }
                } else if (curItemType == 1) {
                    //位置层级为楼栋时：
                    if (curBuilding != null && curBuilding.equals(filterItem.getName())){
                        holder.getFilterItemLayout().setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_strok_white_background));
                        holder.getCloseIcon().setVisibility(View.VISIBLE);
                    } else {
                        holder.getFilterItemLayout().setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.colorWhite));
                        holder.getCloseIcon().setVisibility(View.GONE);
                    }
                } else if (curItemType == 2) {
                    //位置层级为单元时：
                    if (curUnit != null && curUnit.equals(filterItem.getName())){
                        holder.getFilterItemLayout().setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_strok_white_background));
                        holder.getCloseIcon().setVisibility(View.VISIBLE);
                    } else {
                        holder.getFilterItemLayout().setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.colorWhite));
                        holder.getCloseIcon().setVisibility(View.GONE);
                    }
                }

                // A tap moves one level deeper: a community opens its buildings, a building opens
                // its units, and a unit is chosen in place. Deeper choices are reset to null
                // whenever a higher one changes, so the query never keeps a building from another
                // community.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looked up again by the bound position when the tap happens, not captured
                        // when the row was bound.
                        FilterItem filterItem = filterItemArrayList.get(position);
                        if (curItemType == 0) {
                            //位置层级为小区时：
                            //发起楼栋搜索
                            updateFilterHint(1);
                            // The level is switched before the list is rebuilt, so the rebinding
                            // triggered by notifyDataSetChanged highlights against building
                            // choices, and none is chosen yet.
                            curItemType = 1;
                            curCommunity = filterItem.getName();
                            curBuilding = null;
                            curUnit = null;

                            ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
                            //获取该小区下的所有楼栋
                            for (CommunityBean communityBean : communityBeanArrayList){
                                if (communityBean.getName().equals(curCommunity)){
                                    ArrayList<BuildingBean> buildingBeanArrayList = communityBean.getBuildingBeans();
                                    for (BuildingBean buildingBean: buildingBeanArrayList){
                                        FilterItem tempFilterItem = new FilterItem();
                                        tempFilterItem.setName(buildingBean.getName());
                                        tempFilterItem.setItemType(1);
                                        tempFilterItem.setTotalNum(buildingBean.getTotalNum());
                                        tempFilterItem.setReadNum(buildingBean.getReadNum());
                                        tempFilterItem.setUploadNum(buildingBean.getUploadNum());
                                        filterItemArrayList.add(tempFilterItem);
                                    }
                                    break;
                                }
                            }
                            getFilterItemArrayList().clear();
                            getFilterItemArrayList().addAll(filterItemArrayList);

                            notifyDataSetChanged();

                            //发起楼栋搜索
                            updateFilterContent(curCommunity,curBuilding,curUnit,readState,uploadState);
                        } else if (curItemType == 1){
                            //位置层级为楼栋时：
                            //发起单元搜索
                            updateFilterHint(2);
                            // Same step one level down: the chosen building's units replace the
                            // list and the unit choice starts empty.
                            curItemType = 2;
                            curBuilding = filterItem.getName();
                            curUnit = null;

                            ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
                            //获取该小区下楼栋的所有单元
                            for (CommunityBean communityBean : communityBeanArrayList){
                                if (communityBean.getName().equals(curCommunity)){
                                    ArrayList<BuildingBean> buildingBeanArrayList = communityBean.getBuildingBeans();
                                    for (BuildingBean buildingBean: buildingBeanArrayList){
                                        if (buildingBean.getName().equals(curBuilding)){
                                            ArrayList<UnitBean> unitBeanArrayList = buildingBean.getUnitBeans();
                                            for (UnitBean unitBean: unitBeanArrayList){
                                                FilterItem tempFilterItem = new FilterItem();
                                                tempFilterItem.setName(unitBean.getName());
                                                tempFilterItem.setItemType(2);
                                                tempFilterItem.setTotalNum(unitBean.getTotalNum());
                                                tempFilterItem.setReadNum(unitBean.getReadNum());
                                                tempFilterItem.setUploadNum(unitBean.getUploadNum());
                                                filterItemArrayList.add(tempFilterItem);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            getFilterItemArrayList().clear();
                            getFilterItemArrayList().addAll(filterItemArrayList);

                            notifyDataSetChanged();

                            //发起楼栋搜索
                            updateFilterContent(curCommunity, curBuilding, curUnit, readState, uploadState);
                        } else if (curItemType == 2){
                            //位置层级为单元时：
                            curItemType = 2;
                            // At the unit level the list stays the same; only the highlight moves,
                            // and the query gains the unit.
                            curUnit = filterItem.getName();

                            notifyDataSetChanged();

                            //点击单元后直接发起搜索
                            updateFilterContent(curCommunity, curBuilding, curUnit, readState, uploadState);
                        }
                    }
                });

                // The title shows name(uploaded/read/total); a unit with 8 meters, 5 read and 2
                // uploaded shows its name followed by (2/5/8).
                holder.getFilterItemTitle().setText(filterItem.getName()+"(" + filterItem.getUploadNum() + "/" + filterItem.getReadNum() + "/" + filterItem.getTotalNum() + ")");
                // The close icon, visible only on the chosen item, clears the choice at the shown
                // level without changing level, then requeries.
                holder.getCloseIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (curItemType == 0){
                            curCommunity = null;
                        }else if (curItemType == 1) {
                            curBuilding = null;
                        } else if (curItemType == 2) {
                            curUnit = null;
                        }

                        notifyDataSetChanged();

                        //清除当前层级的选择后重新搜索
                        updateFilterContent(curCommunity, curBuilding, curUnit, readState, uploadState);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return filterItemArrayList.size();
            }
        }
    }

    /**
     * Builds one ReadRequest per SELECTED entry by moving mData to that position and reading the
     * meter code, record, address, task, point, last reading and protocol columns. It relies on
     * the map's keys being positions of mData, and the requests follow the key set's iteration
     * order.
     */
    public ArrayList<ReadRequest> getSelectedMeters(){
        ArrayList<ReadRequest> readRequests = new ArrayList<>();

        Set<Integer> cursorPositions = selectedMap.keySet();
        for (int position : cursorPositions){
            int state = selectedMap.get(position);
            if (state == HtMeterListAdapter.SELECTED){
                mData.moveToPosition(position);

                String meterCode = mData.getString(mData.getColumnIndex("meter_code"));
                String recordId = mData.getString(mData.getColumnIndex("record_id"));
                String address = mData.getString(mData.getColumnIndex("meter_address"));
                String taskId = mData.getString(mData.getColumnIndex("task_id"));
                String pointId = mData.getString(mData.getColumnIndex("point_id"));

                String lastReading = mData.getString(mData.getColumnIndex("last_reading"));

                String protocol = mData.getString(mData.getColumnIndex("meter_protocol"));

                // The protocol column text is turned into the reader library's protocol value
                // through Constants.protocolMap before the request is built.
                ReadRequest readRequest = new ReadRequest(meterCode,Constants.protocolMap.get(protocol),recordId,lastReading,address,taskId,pointId);
                readRequests.add(readRequest);
            }
        }
        return readRequests;
    }

    /**
     * Leaves batch mode: restores the button label, hides the batch bar and sets every entry to
     * NOT_SELECTING, then redraws the rows and the counter. Calling it outside batch mode repeats
     * the same reset.
     */
    private void cancelRead(){
        mReadButton.setText("批量抄表");
        readLayout.setVisibility(View.GONE);

        for (int position:selectedMap.keySet()) {
            selectedMap.put(position,HtMeterListAdapter.NOT_SELECTING);
        }

        meterListAdapter.notifyDataSetChanged();

        updateSelectedNum();

        // The flag is cleared only after the map and views are reset, so every path through here
        // ends in the non-selecting state.
        isSelecting = false;
    }

    /**
     * Counts SELECTED entries and updates the batch button, the select-all icon and the counter
     * from that count.
     */
    private void updateSelectedNum(){
        int selectedNum = 0;//选中的表地个数
        for (int position:selectedMap.keySet()) {
            int selectedState = selectedMap.get(position);
            if(selectedState == HtMeterListAdapter.SELECTED){
                selectedNum++;
            }
        }

        // The batch button is clickable only while at least one meter is selected.
        if (selectedNum > 0){
            multiReadButton.setBackgroundResource(R.drawable.ht_read_meters_yellow_background);
            multiReadButton.setClickable(true);
        }else {
            multiReadButton.setBackgroundResource(R.drawable.ht_read_meters_gray_background);
            multiReadButton.setClickable(false);
        }

        // The select-all icon shows selected when every entry is SELECTED, which also holds for an
        // empty map, where 0 equals the size 0.
        if (selectedNum == selectedMap.size()){
            selectAll.setImageResource(R.drawable.selected);
        }else {
            selectAll.setImageResource(R.drawable.unselected);
        }

        String selectedNumStr = "已选"+selectedNum+"个";
        SpannableString spannableString = new SpannableString(selectedNumStr);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Colours only the number: the span runs from index 2, after the two-character prefix, up
        // to the final character, so a count of 12 colours characters 2 and 3.
        spannableString.setSpan(span, 2, selectedNumStr.indexOf("个"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        selectedNumText.setText(spannableString);
    }
}
