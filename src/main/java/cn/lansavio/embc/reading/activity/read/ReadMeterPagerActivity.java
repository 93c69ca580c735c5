/*
 * Shows the meter records matched by a query from the caller as a swipeable pager, one page per
 * cursor row, with menu actions to upload or refresh the record on the current page. onCreate
 * builds the query from saved state or the launching intent, adds a filter that drops rows with
 * out_time_meters = 1, and starts a CursorLoader. onLoadFinished stores the result in the static
 * meterInfo cursor, rebuilds the adapter and returns to the remembered page. Pages get only their
 * index, and the menu actions read the row of the current page from meterInfo. The position field
 * is kept current by a page listener and saved with the query, so reloads and recreation reopen
 * the same page.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.PointUploadBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.task.GetMoreCustInfoTask;
import cn.lansavio.embc.reading.task.SingleUploadTask;
import cn.lansavio.embc.reading.task.UpdateCustInfoTask;
import cn.lansavio.embc.reading.utils.ToastUtils;

import java.util.List;

/**
 * 多表的viewPager
 */
public class ReadMeterPagerActivity extends ReadMeterBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ReadMeterPagerActivity";
    private ViewPager readMeterPager;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private FragmentManager fm;
    private String sortOrderStr;
    private String selection;
    private String[] selectionArgs;
    /**
     * Public and static, so the cursor outlives this instance and other classes can read it.
     * onLoadFinished replaces it and onLoaderReset sets it to null, so every reader here checks
     * for null and row count first.
     */
    public static Cursor meterInfo;   // 满足条件的抄表信息
    /**
     * Index of the page on screen. It comes from saved state or the intent, the page listener
     * updates it, and reloads and recreation return to it.
     */
    private int position;
    private String recordId;
    private User user;
    private APP app;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, toString() + "onCreate");
        setContentView(R.layout.activity_read_meter_pager);
        app = (APP) getApplication();
        user = app.getCurrentUser();
        initToolbar(R.id.activity_read_meter_pager_toolbar, "抄表");
        setToolbarBack();

        // Saved state wins. The intent is read only when selection or selectionArgs is still
        // missing, and then its position replaces any restored one.
        if(null != savedInstanceState){
            sortOrderStr = savedInstanceState.getString("sortOrderStr");
            selection = savedInstanceState.getString("selection");
            selectionArgs = savedInstanceState.getStringArray("selectionArgs");
            position = savedInstanceState.getInt("position",0);
        }

        if(null == selection || null == selectionArgs) {
            sortOrderStr = getIntent().getStringExtra("sortOrderStr");
            selection = getIntent().getStringExtra("selection");
            selectionArgs = getIntent().getStringArrayExtra("selectionArgs");
            position = getIntent().getIntExtra("position",0);
            recordId = getIntent().getStringExtra("recordId");
        }

        // With no sort order given, rows come ordered by room_id.
        if(TextUtils.isEmpty(sortOrderStr)){
            sortOrderStr = "room_id";
        }

        // The caller's filter is ANDed with the out_time_meters clause, e.g. "task_id=?" becomes
        // "task_id=? AND out_time_meters!= 1". A null or empty filter leaves only that clause.
        if (null != selection && selection.length() > 0){
            StringBuffer sb = new StringBuffer();
            sb.append(selection).append(" AND ").append("out_time_meters!= 1");
            selection = sb.toString();
        }else {
            selection = "out_time_meters!= 1";
        }
        Log.i("TAG","selection-"+selection);
        readMeterPager = (ViewPager) findViewById(R.id.activity_read_meter_pager_view_pager);

        fm = getSupportFragmentManager();

        // Loader id 0. On recreation the LoaderManager reattaches the existing loader and delivers
        // its cursor again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, toString() + "onSaveInstanceState");
        outState.putString("sortOrderStr", sortOrderStr);
        outState.putString("selection", selection);
        outState.putStringArray("selectionArgs", selectionArgs);
        outState.putInt("position",position);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.read_meter_pager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The page index is also the cursor row index, since the adapter makes one page per row.
        int currentItem = readMeterPager.getCurrentItem();
        String recordId;
        String pointId;
        String taskId;
        String curReading;
        String lastReading;
        int readState;
        int uploadState;
        String picPath;
        int thisUse;
        switch (item.getItemId()) {
            case R.id.action_single_upload:
                // The count check keeps the row index in range. E.g. with 3 rows and page 3 the
                // branch is skipped and the no-data toast shows.
                if (null != meterInfo && meterInfo.getCount() > currentItem) {
                    meterInfo.moveToPosition(currentItem);
                    recordId = meterInfo.getString(meterInfo.getColumnIndex("record_id"));
                    pointId = meterInfo.getString(meterInfo.getColumnIndex("point_id"));
                    taskId = meterInfo.getString(meterInfo.getColumnIndex("task_id"));
                    curReading = meterInfo.getString(meterInfo.getColumnIndex("current_reading"));
                    lastReading = meterInfo.getString(meterInfo.getColumnIndex("last_reading"));
                    readState = meterInfo.getInt(meterInfo.getColumnIndex("read_state"));
                    uploadState = meterInfo.getInt(meterInfo.getColumnIndex("upload_state"));
                    picPath = meterInfo.getString(meterInfo.getColumnIndex("pic_path"));
                    thisUse = 0;
                    int thisReading = 0;
                    int lastTimeReading = 0;
                    // Usage is derived only for meters already read. A current reading of "1250"
                    // and a last reading of "1200.0" give 1250 - 1200 = 50. A current reading that
                    // is not an integer throws NumberFormatException, which is caught here, so
                    // thisUse stays 0. An empty last reading counts as 0.
                    if(0 != readState){
                        try {
                            thisReading = Integer.valueOf(curReading);
                            if(null!=lastReading && lastReading.length()>0)
                                lastTimeReading = Double.valueOf(lastReading).intValue();
                            thisUse = thisReading - lastTimeReading;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        thisUse = thisReading - lastTimeReading;
                    }

                    // Checks run in this order: photo, read state, upload state. The first one
                    // that fails shows its toast and returns, so no upload task starts.
                    if (null == picPath || picPath.equals("")) {
                        ToastUtils.show(this,"请拍照");
                        return true;
                    }
                    if (0 == readState) {
                        ToastUtils.show(this,"请先抄表");
                        return true;
                    }
                    if (1 == uploadState) {
                        ToastUtils.show(this,"该表已上传");
                        return true;
                    }
                    PointUploadBean pointUploadBean = new PointUploadBean();
                    pointUploadBean.setTaskId(taskId);
                    pointUploadBean.setPointId(pointId);
                    pointUploadBean.setRecordId(recordId);

                    SingleUploadTask singleUploadTask = new SingleUploadTask(this);
                    // THREAD_POOL_EXECUTOR runs the upload alongside other AsyncTasks instead of
                    // queueing it on the default serial executor.
                    singleUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pointUploadBean);
                } else {
                    ToastUtils.show(this,"无抄表数据");
                }
                return true;
            case R.id.action_single_refresh:
                if (null != meterInfo && meterInfo.getCount() > currentItem) {
                    meterInfo.moveToPosition(currentItem);
                    recordId = meterInfo.getString(meterInfo.getColumnIndex("record_id"));
                    // The customer info update always runs for the current record. The extra fetch
                    // below runs only when new_msg_flag is exactly "0", and a null flag skips it.
                    UpdateCustInfoTask updateCustInfoTask = new UpdateCustInfoTask(ReadMeterPagerActivity.this);
                    updateCustInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId);
                    String newMsgFlag = meterInfo.getString(meterInfo.getColumnIndex("new_msg_flag"));
                    if (null != newMsgFlag && newMsgFlag.equals("0")){
                        Log.i("TAG"," getMoreCustInfoTask");
                        String userCode = meterInfo.getString(meterInfo.getColumnIndex("user_code"));
                        GetMoreCustInfoTask getMoreCustInfoTask = new GetMoreCustInfoTask(ReadMeterPagerActivity.this);
                        getMoreCustInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{recordId,userCode});
                    }
                } else {
                    ToastUtils.show(this,"无抄表数据");
                }
                return true;
            case android.R.id.home:
                Log.i("test","点击返回 = 点击返回");
                // The result FLAG is "100" when the current row has a non-empty current_reading.
                // It is "-1" otherwise, including when there are no rows or the cursor is closed.
                if (null != meterInfo && meterInfo.getCount() > currentItem && !meterInfo.isClosed()) {
                    meterInfo.moveToPosition(currentItem);
                    String reading = meterInfo.getString(meterInfo.getColumnIndex("current_reading"));
                    if (null != reading && !reading.isEmpty()){
                        Intent intent = new Intent();
                        intent.putExtra("FLAG","100");
                        setResult(RESULT_OK, intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("FLAG","-1");
                        setResult(RESULT_OK, intent);
                    }
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("FLAG","-1");
                    setResult(RESULT_OK, intent);
                }
                // break rather than return, so the base class still handles the home item after
                // the result is set.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d(TAG, toString() + "onCreateLoader");
        // A null projection returns all columns, which the menu actions and the logging read by
        // name.
        return new CursorLoader(this, ReadingProvider.METER_URI, null, selection, selectionArgs, sortOrderStr);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader,  Cursor data) {
        Log.d(TAG, toString() + "onLoadFinished");
        Log.d("test", "onLoadFinished");
        // The loop leaves the cursor on its last row, so every reader here calls moveToPosition
        // before reading.
        meterInfo = data;
        for (int i=0;i<meterInfo.getCount();i++){
            meterInfo.moveToPosition(i);
            Log.i("TAG",i+" ---- "+meterInfo.getString(meterInfo.getColumnIndex("user_name")));
        }
        // A new adapter is built on each load. Its page count follows the static cursor and is 0
        // when that cursor is null.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return MeterInfoFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                if (meterInfo != null) {
                    Log.i("TAG","meterInfo.getCount-"+meterInfo.getCount());
                    return meterInfo.getCount();
                } else {
                    return 0;
                }
            }
        };

        readMeterPager.setAdapter(fragmentStatePagerAdapter);

        // Each load adds its listener, so the one of the load before goes first.
        readMeterPager.clearOnPageChangeListeners();
        readMeterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReadMeterPagerActivity.this.position = position;
                Log.i("TAG","onPageSelected(int position)");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fragments the manager kept from before the reload are told to rebuild their views. The
        // cast requires each of them to be a MeterInfoFragment.
        List<Fragment> fragmentList = fm.getFragments();
        Log.i("test", "fragmentList size：" + fragmentList.size());
        if (fragmentList.size() > 0) {
            for (Fragment f : fragmentList) {
                ((MeterInfoFragment) f).noticeInitView();
            }
        }
        // Returns to the saved or last selected page.
        readMeterPager.setCurrentItem(position);
        fragmentStatePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // With the cursor cleared, the adapter reports 0 pages and the menu actions show the
        // no-data toast.
        meterInfo = null;
    }

    public static final int REQUEST_CALL_PERMISSION = 10111; //拨号请求码

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // Only the first grant result is checked. An empty permissions array, as returned
                // when the request is interrupted, shows nothing.
                if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
