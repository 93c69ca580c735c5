/*
 * Shows meter records from a search as a swipeable pager with upload, refresh and back-result menu
 * actions, but the pages and actions index the static list APP.mSearchMeterList rather than the
 * loaded cursor. onCreate adds an oper_id = ? clause and an out_time_meters filter to the caller's
 * selection, then starts a CursorLoader. onLoadFinished builds a SortCursor over the result, with
 * mode 1 when sorting by meter_code and 0 otherwise, and then calls initData. initData rebuilds
 * the adapter, jumps on the first load to the page whose record id matches the intent's, and
 * publishes the adapter through APP.meterInfoAdapter.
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
import cn.lansavio.embc.reading.utils.SortCursor;
import cn.lansavio.embc.reading.utils.ToastUtils;

import java.util.List;

/**
 * 多表的viewPager
 */
public class ReadMeterPagerBySearchActivity extends ReadMeterBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ReadMeterPagerBySearch";
    private ViewPager readMeterPager;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private FragmentManager fm;
    private String sortOrderStr;
    private String selection;
    private String[] selectionArgs;
    public static Cursor meterInfo;   // 满足条件的抄表信息
    /**
     * Index of the page on screen. It comes from saved state, the intent or the record match in
     * initData, and the page listener updates it.
     */
    private int position;
    private String recordId;
    private User user;
    private APP app;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, toString() + "onCreate");
        setContentView(R.layout.activity_read_meter_pager);
        app = (APP) getApplication();
        user = app.getCurrentUser();
        initToolbar(R.id.activity_read_meter_pager_toolbar, "抄表");
        setToolbarBack();

        // Saved state wins, and the intent is read only when selection or selectionArgs is
        // missing. recordId comes only from the intent, so after a restore it stays null, no list
        // entry matches it, and the saved position is kept.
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

        if(TextUtils.isEmpty(sortOrderStr)){
            sortOrderStr = "room_id";
        }

        // Two clauses are added, e.g. "task_id=?" becomes "task_id=? AND oper_id= ? AND
        // out_time_meters!= 1". Placeholders bind to selectionArgs in order, so the array must end
        // with the value for oper_id.
        if (null != selection && selection.length() > 0){
            StringBuffer sb = new StringBuffer();
            sb.append(selection).append(" AND ")
                    .append("oper_id= ?")
                    .append(" AND ")
                    .append("out_time_meters!= 1");
            selection = sb.toString();
        }else {
            selection = "oper_id= ?" + " AND " + "out_time_meters!= 1";
        }
        Log.i("TAG","selection-"+selection);
        readMeterPager = (ViewPager) findViewById(R.id.activity_read_meter_pager_view_pager);

        fm = getSupportFragmentManager();

        // Loader id 0. On recreation the LoaderManager reattaches the existing loader and delivers
        // its cursor again.
        getSupportLoaderManager().initLoader(0, null, this);
    }


    /**
     * Cleared after the first non-empty initData, so only that load jumps to the intent's record
     * and later reloads keep the current page.
     */
    private boolean isFirst = true;
    private void initData() {
        Log.i("TAG","initData-APP.mSearchMeterList"+APP.mSearchMeterList.size());
        if(null == APP.mSearchMeterList || APP.mSearchMeterList.size() ==0){
            setTitle("");
        }else{
            // On the first load, jump to the record the activity was opened for
            if(isFirst){
                // There is no break, so if several entries share the record id the last one wins,
                // e.g. matches at 2 and 5 leave position at 5. With no match, position keeps its
                // earlier value.
                for (int i = 0; i < APP.mSearchMeterList.size();i++){
                    String recordId = APP.mSearchMeterList.get(i).getRecordId();
                    if(recordId.equals(this.recordId)){
                        Log.i("TAG","recordId-"+recordId);
                        position = i;
                    }
                }
                isFirst = false;
            }
        }

        // The outgoing adapter is notified before a fresh one replaces it. The new adapter's page
        // count follows the static list and is 0 when the list is null.
        if (null != fragmentStatePagerAdapter){
            fragmentStatePagerAdapter.notifyDataSetChanged();
        }
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return MeterInfoFragment2.newInstance(position);
            }

            @Override
            public int getCount() {
                if(null != APP.mSearchMeterList){
                    Log.i("TAG","getSize-"+APP.mSearchMeterList.size());
                    return APP.mSearchMeterList.size();
                }else {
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
                ReadMeterPagerBySearchActivity.this.position = position;
                Log.i("TAG","onPageSelected(int position)");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fragments the manager kept from before the reload are told to rebuild their views. The
        // cast requires each of them to be a MeterInfoFragment2.
        List<Fragment> fragmentList = fm.getFragments();
        Log.i("test", "fragmentList size：" + fragmentList.size());
        if (fragmentList.size() > 0) {
            for (Fragment f : fragmentList) {
                ((MeterInfoFragment2) f).noticeInitView();
            }
        }
        // Publishes the adapter through a static field of APP, so code outside this activity can
        // reach it.
        APP.meterInfoAdapter = fragmentStatePagerAdapter;
        readMeterPager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, toString() + "onSaveInstanceState");
        outState.putString("sortOrderStr", sortOrderStr);
        // The selection as it came, since onCreate adds the operator clause and its placeholder.
        outState.putString("selection", getIntent().getStringExtra("selection"));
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
        // The page index is also the index into APP.mSearchMeterList, since the adapter makes one
        // page per entry.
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
                // The size check keeps the index in range. E.g. with 3 entries and page 3 the
                // branch is skipped and the no-data toast shows.
                if (null != APP.mSearchMeterList && APP.mSearchMeterList.size() > currentItem) {
                    recordId = APP.mSearchMeterList.get(currentItem).getRecordId();
                    pointId = APP.mSearchMeterList.get(currentItem).getPointId();
                    taskId = APP.mSearchMeterList.get(currentItem).getTaskId();
                    curReading = APP.mSearchMeterList.get(currentItem).getCurReadingStr();
                    lastReading = APP.mSearchMeterList.get(currentItem).getLastReadingStr();
                    readState = APP.mSearchMeterList.get(currentItem).getReadState();
                    uploadState = APP.mSearchMeterList.get(currentItem).getUploadState();
                    picPath = APP.mSearchMeterList.get(currentItem).getPicPath();
                    thisUse = 0;
                    int thisReading = 0;
                    int lastTimeReading = 0;
                    // Usage is derived only for meters already read. A current reading of "1250"
                    // and a last reading of "1200.0" give 1250 - 1200 = 50. A current reading that
                    // is not an integer throws NumberFormatException, which is caught, so thisUse
                    // stays 0. An empty last reading counts as 0.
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
                    // that fails shows its toast and returns before any upload task starts.
                    if (null == picPath || picPath.equals("")) {
                        ToastUtils.show(this,"请拍照");
                        return true;
                    }

                    if (0==readState) {
                        ToastUtils.show(this,"请先抄表");
                        return true;
                    }

                    if (1==uploadState) {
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
                if (null != APP.mSearchMeterList && APP.mSearchMeterList.size() > currentItem) {
                    recordId = APP.mSearchMeterList.get(currentItem).getRecordId();
                    UpdateCustInfoTask updateCustInfoTask = new UpdateCustInfoTask(ReadMeterPagerBySearchActivity.this);
                    // The customer info update always runs for the current record. The extra fetch
                    // runs only when the entry's flag is exactly "0", and the constant-first
                    // equals makes a null flag skip it without a NullPointerException.
                    updateCustInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId);
                    if ("0".equals(APP.mSearchMeterList.get(currentItem).getNewMsgFlag())){
                        recordId = APP.mSearchMeterList.get(currentItem).getRecordId();
                        String userCode = APP.mSearchMeterList.get(currentItem).getUserCode();
                        GetMoreCustInfoTask getMoreCustInfoTask = new GetMoreCustInfoTask(ReadMeterPagerBySearchActivity.this);
                        getMoreCustInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{recordId,userCode});
                    }
                } else {
                    ToastUtils.show(this,"无抄表数据");
                }
                return true;
            case android.R.id.home:
                Log.i("test","点击返回 = 点击返回");
                // The result FLAG is "100" when the current entry has a non-empty current reading,
                // and "-1" otherwise, including when the list is null or shorter than the page
                // index.
                if (null != APP.mSearchMeterList && APP.mSearchMeterList.size() > currentItem) {

                    String reading = APP.mSearchMeterList.get(currentItem).getCurReadingStr();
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
        // A null projection returns all columns. The query runs with the selection that already
        // carries the two added clauses.
        return new CursorLoader(this, ReadingProvider.METER_URI, null, selection, selectionArgs, sortOrderStr);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader,  Cursor data) {
        Log.d(TAG, toString() + "onLoadFinished");
        Log.d("test", "onLoadFinished");
        // sortOrderStr cannot be null here, since onCreate defaults it to room_id. The SortCursor
        // instance is not kept, and initData then reads APP.mSearchMeterList rather than data.
        if(sortOrderStr.equals("meter_code")){
            new SortCursor(data,1);
        }else{
            new SortCursor(data,0);
        }
        initData();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Only logs, so the list and the adapter keep their current contents.
        Log.i("TAG","ReadMeterPagerBySearchActivity-onLoaderReset");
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
