/*
 * Lists the meter-reading points of one task for the current operator, with a Baidu map above the
 * list for locating points and navigating to them. Two cursor loaders query the same point table.
 * Loader 0 reads every point of the task to fill the region spinner and the counts shown in the
 * two status spinners. Loader 1 builds a filtered query from the three spinner positions and feeds
 * the list adapter, and every spinner selection restarts it. A location client updates the map's
 * own-position layer every two seconds and records the latest position, which an info-window tap
 * uses as the start of bike navigation.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.PointListAdapter;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PointListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "PointListActivity";
    /**
     * The current user's operator id restricts both loaders to rows belonging to that operator.
     */
    private User user;

    private MapView baiduMapView;
    private BaiduMap baiduMap;
    /**
     * Latest located position. It is null until the first fix, and the info-window click will not
     * navigate while it is null.
     */
    private LatLng nowPosition;

    private Spinner pointSpinner;
    private Spinner readStatusSpinner;
    private Spinner uploadStatusSpinner;

    private ListView pointListView;

    private String taskId;
    private String taskName;

    /**
     * Backing list of the region spinner. Position 0 always holds an "all" placeholder, so loader
     * 1 treats any other position's text as a region name to filter on.
     */
    private ArrayList<String> pointList;
    /**
     * Point ids collected by loader 0 and passed to the estimate dialog. The list is non-null from
     * construction but stays empty until loader 0 finishes.
     */
    private ArrayList<String> pointIdList = new ArrayList<>();
    private ArrayList<String> readTypeList;
    private ArrayList<String> uploadTypeList;

    private ArrayAdapter<String> pointArrayAdapter;
    private ArrayAdapter<String> readArrayAdapter;
    private ArrayAdapter<String> uploadArrayAdapter;

    private PointListAdapter pointListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_list);
        Log.i("TAG", "PointListActivity-onCreate");

        user = app.getCurrentUser();
        // The extras are read under these exact literal keys, so the starting activity must put
        // them under the same strings.
        taskId = getIntent().getStringExtra("Constants.Extra.TASK_ID");
        taskName = getIntent().getStringExtra("Constants.Extra.TASK_NAME");

        initToolbar(R.id.point_list_toolbar, taskName);
        setToolbarBack();


        baiduMapView = (MapView) findViewById(R.id.point_list_baidu_map);
        baiduMap = baiduMapView.getMap();

        pointSpinner = (Spinner) findViewById(R.id.point_list_read_point_spinner);
        readStatusSpinner = (Spinner) findViewById(R.id.point_list_read_status_spinner);
        uploadStatusSpinner = (Spinner) findViewById(R.id.point_list_upload_status_spinner);

        // This single placeholder entry stays until loader 0 replaces it with the real region
        // names.
        pointList = new ArrayList<>();
        pointList.add("抄表点");
        pointArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, pointList);
        pointSpinner.setAdapter(pointArrayAdapter);

        // onCreateLoader reads these positions: 0 adds no condition, 1 keeps points with meters
        // still unread, and 2 keeps fully read points. Loader 0 later rewrites the labels with
        // counts but keeps this order.
        readTypeList = new ArrayList<>();
        readTypeList.add("全部抄表点");
        readTypeList.add("抄表中");
        readTypeList.add("已抄完");

        readArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, readTypeList);
        readStatusSpinner.setAdapter(readArrayAdapter);


        // The positions work the same way as the read-status spinner, but they compare
        // upload_meters with total_meters.
        uploadTypeList = new ArrayList<>();
        uploadTypeList.add("全部上传");
        uploadTypeList.add("上传中");
        uploadTypeList.add("已上传");

        uploadArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, uploadTypeList);
        uploadStatusSpinner.setAdapter(uploadArrayAdapter);

        pointListView = (ListView) findViewById(R.id.point_list_view);
        // The adapter starts without a cursor; loader 1 supplies one when its query finishes.
        pointListAdapter = new PointListAdapter(PointListActivity.this, null, true,
                baiduMap, taskId);
        pointListView.setAdapter(pointListAdapter);

        // The own-location layer is enabled before the location client starts, so the first fix
        // can be drawn.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        mLocClient = new LocationClient(this);
        myListener = new MyLocationListener();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll keeps fixes in the coordinate system the Baidu map uses. The scan span asks for a
        // new fix every 2000 ms.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(2000);
        mLocClient.setLocOption(option);
        mLocClient.start();


        // Tapping a marker shows an info window labelled with the marker's title. Tapping that
        // window starts navigation to the marker.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                //构建InfoWindow
                LinearLayout markView = (LinearLayout) getLayoutInflater().inflate(R.layout.map_mark, null, false);
                TextView markName = (TextView) markView.findViewById(R.id.map_mark_name);
                markName.setText(marker.getTitle());

                //InfoWindow的点击事件监听
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        // Until the first fix arrives there is no start point, so the user only
                        // gets a "getting location" toast.
                        if (nowPosition == null) {
                            Toast.makeText(PointListActivity.this,
                                    getString(R.string.activity_point_list_getting_location), Toast.LENGTH_SHORT).show();
                        } else {
                            startBikeNavi(nowPosition, marker.getPosition());
                        }
                        // The window is hidden in both branches, so each tap on it is handled
                        // once.
                        baiduMap.hideInfoWindow();
                    }
                };

                //创建InfoWindow
                LatLng ll = marker.getPosition();
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markView), ll, -47, listener);

                baiduMap.showInfoWindow(mInfoWindow);

                // Returning true consumes the marker click, so the map does not handle it further.
                return true;
            }
        });

        pointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // restartLoader discards the previous query. onCreateLoader then reads all three
                // spinner positions again, so any single change refilters with every current
                // choice.
                getSupportLoaderManager().restartLoader(1, null, PointListActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        readStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSupportLoaderManager().restartLoader(1, null, PointListActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        uploadStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSupportLoaderManager().restartLoader(1, null, PointListActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselecting position 1 shows only points still being read by default. The spinner
        // selection callbacks restart loader 1, while loader 0 separately loads the totals and
        // regions.
        readStatusSpinner.setSelection(1);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.point_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.point_list_menu_map:
                // Toggles the map between visible and gone so the list can use the whole screen.
                if (baiduMapView.getVisibility() == View.VISIBLE) {
                    baiduMapView.setVisibility(View.GONE);
                } else {
                    baiduMapView.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.point_list_menu_estimate:
                // The estimate dialog gets the ids loader 0 collected. Points without a region
                // name are not among them.
                EstimateTaskDialog estimateTaskDialog = new EstimateTaskDialog(this, taskId, pointIdList);
                estimateTaskDialog.show();
                break;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens bike navigation in the Baidu map app from the given start point to the given end
     * point. If the app cannot handle navigation, the prompt dialog is shown instead.
     */
    private void startBikeNavi(LatLng startPoint, LatLng endPoint) {
        NaviParaOption para = new NaviParaOption().startPoint(startPoint).endPoint(endPoint);

        try {
            BaiduMapNavigation.openBaiduMapBikeNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            // 提示：没安装百度地图客户端或客户端版本过低
            showDialog();
        }
    }

    /**
     * 展示提示信息
     */
    public void showDialog() {
        // The positive button dismisses the prompt and sends the user to get the latest Baidu map
        // app. The negative button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.activity_point_list_not_install_map));
        builder.setTitle(getString(R.string.activity_point_list_warning));
        builder.setPositiveButton(getString(R.string.activity_point_list_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(PointListActivity.this);
            }
        });

        builder.setNegativeButton(getString(R.string.activity_point_list_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * These are static, so they can be read without an instance of this activity and keep their
     * values after it is destroyed. locationTime is in milliseconds since the epoch.
     */
    public static BDLocation bdLocation;
    public static long locationTime = 0;
    private LocationClient mLocClient;
    public MyLocationListener myListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and the map view nulled after the map is destroyed. A fix that
        // still arrives then returns early at the listener's null check.
        baiduMapView.onDestroy();
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
        baiduMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause events forwarded to it.
        baiduMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baiduMapView.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The base selection has two placeholders, bound to the task id and the operator id.
        String selection = "task_id=? AND oper_id=?";
        String[] selectionArgs = new String[]{taskId, user.getOperId()};

        switch (id) {
            case 0:
                return new CursorLoader(this, ReadingProvider.POINT_URI, null, selection, selectionArgs,
                        "point_name");
            case 1:
                // The positions are read at load time, so they reflect the selection that
                // triggered the restart.
                int pointStatus = pointSpinner.getSelectedItemPosition();
                int readStatus = readStatusSpinner.getSelectedItemPosition();
                int uploadStatus = uploadStatusSpinner.getSelectedItemPosition();

                StringBuilder sb = new StringBuilder();
                sb.append("task_id");
                sb.append("=?");
                sb.append(" AND ");
                sb.append("oper_id");
                sb.append("=?");

                // The argument array must match the number of placeholders. Only the region
                // condition adds one, making three arguments; the meter conditions compare columns
                // and need none.
                String[] filterArgs = selectionArgs;
                if (pointStatus != 0) {
                    String regionName = pointSpinner.getSelectedItem().toString();
                    sb.append(" AND ");
                    sb.append("region_name = ?");
                    filterArgs = new String[]{taskId, user.getOperId(), regionName};
                }

                // Example: region "all", read position 1 and upload position 2 build "task_id=?
                // AND oper_id=? AND read_meters < total_meters AND upload_meters >= total_meters"
                // with the two base arguments.
                switch (readStatus) {
                    case 1:
                        sb.append(" AND ");
                        sb.append("read_meters < total_meters");
                        break;
                    case 2:
                        sb.append(" AND ");
                        sb.append("read_meters >= total_meters");
                        break;
                }

                switch (uploadStatus) {
                    case 1:
                        sb.append(" AND ");
                        sb.append("upload_meters < total_meters");
                        break;
                    case 2:
                        sb.append(" AND ");
                        sb.append("upload_meters >= total_meters");
                        break;
                }

                return new CursorLoader(this, ReadingProvider.POINT_URI, null, sb.toString(), filterArgs,
                        "point_name");
            default:
                // Any other loader id gets the unfiltered query for the task, sorted by point name
                // like the others.
                return new CursorLoader(this, ReadingProvider.POINT_URI, null, selection, selectionArgs,
                        "point_name");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();
        switch (id) {
            case 0:
                // Loader 0 walks every row once, counting points per status and gathering distinct
                // regions and ids.
                int totalPoints = data.getCount();
                int readingNum = 0;
                int readFinishNum = 0;
                int uploadingNum = 0;
                int uploadFinishNum = 0;
                Set<String> pointNameSet = new HashSet<>();
                Set<String> pointIdSet = new HashSet<>();
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    String regionName = data.getString(data.getColumnIndex("region_name"));
                    String pointId = data.getString(data.getColumnIndex("point_id"));
                    // A row with a null region adds neither its region nor its id. The HashSets
                    // drop duplicates, and their iteration order decides the order of regions in
                    // the spinner.
                    if (regionName != null) {
                        pointNameSet.add(regionName);
                        pointIdSet.add(pointId);
                    }

                    int readMeters = data.getInt(data.getColumnIndex("read_meters"));
                    int totalMeters = data.getInt(data.getColumnIndex("total_meters"));

                    // Example: 5 read out of 5 counts as finished, while 3 of 5 counts as still
                    // reading. This is the same >= boundary that loader 1 filters with, so each
                    // count matches its filtered list.
                    if (readMeters >= totalMeters) {
                        readFinishNum++;
                    } else {
                        readingNum++;
                    }

                    int uploadNum = data.getInt(data.getColumnIndex("upload_meters"));
                    if (uploadNum >= totalMeters) {
                        uploadFinishNum++;
                    } else {
                        uploadingNum++;
                    }
                }

                // The lists are refilled in place because the adapters and the estimate dialog
                // hold these same objects. notifyDataSetChanged then redraws the spinners.
                pointIdList.clear();
                pointIdList.addAll(pointIdSet);

                pointList.clear();
                pointList.add("全部小区");
                pointList.addAll(pointNameSet);
                pointArrayAdapter.notifyDataSetChanged();

                readTypeList.clear();
                // Example: with 10 points of which 4 are fully read, the labels read "(10)", "(6)"
                // and "(4)".
                readTypeList.add("全部抄表点(" + totalPoints + ")");
                readTypeList.add("抄表中(" + readingNum + ")");
                readTypeList.add("已抄完(" + readFinishNum + ")");
                readArrayAdapter.notifyDataSetChanged();

                uploadTypeList.clear();
                uploadTypeList.add("全部上传(" + totalPoints + ")");
                uploadTypeList.add("上传中(" + uploadingNum + ")");
                uploadTypeList.add("已上传(" + uploadFinishNum + ")");
                uploadArrayAdapter.notifyDataSetChanged();
                break;

            case 1:
                // Only loader 1's cursor is shown in the list. Loader 0's cursor is used only for
                // counting.
                pointListAdapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset of either loader detaches the list adapter's cursor.
        pointListAdapter.changeCursor(null);
    }

    /**
     * Receives fixes from the location client, stores the latest one and moves the map's
     * own-position marker to it.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // baiduMapView is null after onDestroy, so fixes delivered after that are ignored.
                if (location == null || baiduMapView == null) {
                    return;
                }
                PointListActivity.bdLocation = location;
                PointListActivity.locationTime = System.currentTimeMillis();
                nowPosition = new LatLng(location.getLatitude(), location.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(100)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                // Only the first fix animates the map to the position at zoom 21. Later fixes move
                // the marker and leave the user's zoom and pan alone.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(21.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Set to false after the first fix, so the map is centred only once per activity instance.
     */
    boolean isFirstLoc = true; // 是否首次定位
}
