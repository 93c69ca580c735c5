/*
 * Shows the logged-in operator's meter-reading tasks as both a swipeable pager and a list,
 * filtered by a spinner, with a side drawer that opens settings screens or logs out. Choosing a
 * spinner entry restarts loader 0, whose query reads task rows for the current operator.
 * onLoadFinished then rebuilds the tasks list that the pager adapter shares and hands the cursor
 * to the list adapter. The first finished load, and each pull-to-refresh, calls update, which
 * starts background syncs, including one built from the task ids loaded so far. Pager and list
 * selection follow each other through their listeners, so both show the same index.
 */
package cn.lansavio.embc.reading.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.settings.CjqSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.PrintFormatActivity;
import cn.lansavio.embc.reading.activity.settings.ReadSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.SettingsActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.ProtocolsSettingsActivity;
import cn.lansavio.embc.reading.activity.upload.UploadActivity;
import cn.lansavio.embc.reading.adapter.MainTaskAdapter;
import cn.lansavio.embc.reading.adapter.MainTaskPagerAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.Task;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.task.DownloadTask;
import cn.lansavio.embc.reading.task.SyncOutTimeTask;
import cn.lansavio.embc.reading.task.SyncReadTask;
import cn.lansavio.embc.reading.task.SyncUnReadType;
import cn.lansavio.embc.reading.task.UpdateCustTask;
import cn.lansavio.embc.reading.task.getEcbConfigTask;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.ld.blecardlibrarydes.ble.BLEUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends BaseActivity
                          implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

  private static final String TAG = "MainActivity";
  /**
   * Static, so the time of the last back press outlives the activity instance; onBackPressed
   * compares it with the current time to need two presses within 2000 ms.
   */
  private static long mExitTime;

  private LinearLayout readSettingsButton;
  private LinearLayout cjqSettingsButton;
  private LinearLayout protocolButton;
  private LinearLayout printButton;
  private LinearLayout settingsButton;
  private Button logoutButton;
  private RelativeLayout navView;
  private RelativeLayout pullLayout;
  /**
   * Stays true until the first onLoadFinished, which clears it and runs update once; later loads,
   * such as those after a spinner change, don't start a sync.
   */
  private boolean isFirstLaunch = true;
  private AlertDialog downloadDialog;
  private APP app;
  private BLEUtil bleUtil;
  private ProgressDialog progDialog;
  private Handler uiHandler;
  private ViewPager viewPager;
  /**
   * The same list object is given to mainTaskPagerAdapter in onCreate, and onLoadFinished clears
   * and refills it in place, so the field must keep pointing at that instance.
   */
  private ArrayList<Task> tasks;
  private MainTaskPagerAdapter mainTaskPagerAdapter;
  private ImageView leftButton;
  private ImageView rightButton;
  private ListView taskListView;
  private MainTaskAdapter mainTaskAdapter;
  private Spinner spinner;
  private Calendar calendar;
  private User user;
  private TextView userName;
  private TextView userNo;
  private TextView userDept;
  private PreferenceUtils preferenceUtils;

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Created per activity, stored on the application object, and released in onDestroy.
    bleUtil = new BLEUtil(this);
    app = (APP) getApplication();
    // user is dereferenced later in onCreate and again in onCreateLoader, so a null current user
    // at this point would crash the screen.
    user = app.getCurrentUser();
    app.setBleUtil(bleUtil);
    preferenceUtils = app.getPreferenceUtils();

    // Set up UI.
    setContentView(R.layout.activity_main);

    initToolbar(R.id.appbar_toolbar, getString(R.string.activity_title_main));
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle =
        new ActionBarDrawerToggle(this, drawer, getToolbar(), R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    initPGYer();

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navView = (RelativeLayout) navigationView.findViewById(R.id.main_nav_view);

    logoutButton = (Button) navView.findViewById(R.id.nav_header_main_logout);
    logoutButton.setOnClickListener(this);
    readSettingsButton = (LinearLayout) navView.findViewById(R.id.nav_header_main_read_settings);
    readSettingsButton.setOnClickListener(this);
    cjqSettingsButton = (LinearLayout) navView.findViewById(R.id.nav_header_main_cjq_settings);
    cjqSettingsButton.setOnClickListener(this);
    protocolButton = (LinearLayout) findViewById(R.id.nav_header_main_protocol);
    protocolButton.setOnClickListener(this);
    printButton = (LinearLayout) findViewById(R.id.nav_header_main_print);
    printButton.setOnClickListener(this);
    settingsButton = (LinearLayout) navView.findViewById(R.id.nav_header_main_more_settings);
    settingsButton.setOnClickListener(this);

    pullLayout = (RelativeLayout) findViewById(R.id.appbar_main_pull_layout);
    // Returning false consumes no event, so touches keep reaching the views inside the pull
    // layout.
    pullLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

    // A single dialog reused by every showDownloadDialog call; its title, message and both buttons
    // are overwritten each time before it is shown.
    downloadDialog = new AlertDialog.Builder(MainActivity.this).create();
    progDialog = new ProgressDialog(this);

    viewPager = (ViewPager) findViewById(R.id.content_main_viewpager);
    tasks = new ArrayList<>();
    mainTaskPagerAdapter = new MainTaskPagerAdapter(tasks, MainActivity.this);
    viewPager.setAdapter(mainTaskPagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // mainTaskAdapter and taskListView are assigned further down in onCreate. This relies on no
        // page being selected before then. That holds because tasks is still empty when
        // setCurrentItem(0) runs below.
        mainTaskAdapter.setSelect(position);
        taskListView.smoothScrollToPosition(position);
        mainTaskAdapter.notifyDataSetChanged();
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    viewPager.setCurrentItem(0, true);

    leftButton = (ImageView) findViewById(R.id.content_main_viewpager_left);
    // ImageView.setAlpha(int) takes 0 to 255, so 50 leaves both arrows mostly transparent.
    leftButton.setAlpha(50);
    leftButton.setOnClickListener(this);
    rightButton = (ImageView) findViewById(R.id.content_main_viewpager_right);
    rightButton.setAlpha(50);
    rightButton.setOnClickListener(this);

    taskListView = (ListView) findViewById(R.id.content_main_gridview);
    // Starts with no cursor; onLoadFinished supplies one through changeCursor and onLoaderReset
    // removes it.
    mainTaskAdapter = new MainTaskAdapter(this, null, true);
    // A row tap moves the pager to the same index, which also fires onPageSelected; indices match
    // because pager and list are filled from the same cursor in the same order.
    taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        viewPager.setCurrentItem(position, true);
        mainTaskAdapter.setSelect(position);
        mainTaskAdapter.notifyDataSetChanged();
      }
    });

    uiHandler = new Handler();

    // Inflated without a parent, then added beside the list with the list's own layout params, so
    // it takes the list's place whenever the adapter has no rows.
    LinearLayout emptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.empty_content, null);
    ((ViewGroup) taskListView.getParent()).addView(emptyView, taskListView.getLayoutParams());
    taskListView.setEmptyView(emptyView);

    taskListView.setAdapter(mainTaskAdapter);

    spinner = (Spinner) findViewById(R.id.content_main_task_type);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // restartLoader drops the previous query and calls onCreateLoader again, which reads the
        // newly selected position to build the filter.
        getSupportLoaderManager().restartLoader(0, null, MainActivity.this);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    calendar = Calendar.getInstance();

    refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_header_pull_refresh);
    // Keeps pull-to-refresh from starting during horizontal drags, so swipes across the pager are
    // not taken as pulls.
    refreshLayout.disableWhenHorizontalMove(true);
    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A refresh may begin only when the task list itself can't scroll further up, rather than
        // checking the frame's content view.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, taskListView, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // The refresh header stays visible until completeRefresh is called; update does not end
        // it.
        update();
      }
    });

    userName = (TextView) findViewById(R.id.nav_header_main_user_name);
    userNo = (TextView) findViewById(R.id.nav_header_main_user_no);
    userDept = (TextView) findViewById(R.id.nav_header_main_user_dept);

    userName.setText(user.getOperName());
    userNo.setText(user.getWorkCode());
    userDept.setText(user.getDeptName());
  }

  private PtrClassicFrameLayout refreshLayout;

  private void initPGYer() {
  }

  /**
   * Shows a loading message, starts three sync tasks on the thread pool and then the out-of-time
   * sync through getOutTimeTask.
   */
  private void update() {

    // The four syncs below run concurrently on the shared pool, so none of them may rely on
    // another having finished.
    showLoading("正在更新任务");

    SyncReadTask syncTask = new SyncReadTask(this);
    syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    SyncUnReadType syncUnReadType = new SyncUnReadType(this);
    syncUnReadType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    getEcbConfigTask ecbConfigTask = new getEcbConfigTask(MainActivity.this);
    ecbConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    // Uses whatever tasks holds now, so before the first load finishes the id string it builds is
    // empty.
    getOutTimeTask();
  }

  /**
   * Public so code outside this activity can end the pull animation; the null check covers a call
   * before onCreate has assigned refreshLayout.
   */
  public void completeRefresh() {
    if (refreshLayout != null) {
      refreshLayout.refreshComplete();
    }
  }

  @Override public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // An open drawer is closed first; only with the drawer shut does back count toward exiting.
    if (drawer.isDrawerOpen(Gravity.START)) {
      drawer.closeDrawer(Gravity.START);
    } else {
      // A press more than 2000 ms after the last one shows a hint and records the time; a press
      // within 2000 ms kills the process. Example: presses at 10000 and 11500 ms differ by 1500,
      // so the app exits; at 10000 and 12500 the gap is 2500, so the hint shows again.
      if ((System.currentTimeMillis() - mExitTime) > 2000) {
        Toast.makeText(this, getString(R.string.activity_main_exit_hint), Toast.LENGTH_SHORT).show();
        mExitTime = System.currentTimeMillis();
      } else {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
      }
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_update_cust:
        // With no loaded tasks there is nothing to send, so a toast is shown and true marks the
        // item as handled.
        if (tasks.size() == 0) {
          ToastUtils.show(MainActivity.this, "没有任务需要更新");
          return true;
        }
        // toArray fills this array sized to the list, and its elements become the task's execute
        // parameters.
        Task[] taskArr = new Task[tasks.size()];
        UpdateCustTask updateCustTask = new UpdateCustTask(this);
        updateCustTask.execute(tasks.toArray(taskArr));
        return true;
      case R.id.action_upload:

        Intent uploadIntent = new Intent(this, UploadActivity.class);
        startActivity(uploadIntent);
        return true;
      case R.id.action_search:

        Intent searchIntent = new Intent(this, SearchActivity.class);
        startActivity(searchIntent);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Matches the clicked view by identity against the stored fields; whatever was clicked,
   * including a pager arrow, the drawer is closed afterward.
   */
  @Override public void onClick(View v) {

    if (v == readSettingsButton) {
      Intent i = new Intent(this, ReadSettingsActivity.class);
      startActivity(i);
    } else if (v == cjqSettingsButton) {
      Intent i = new Intent(this, CjqSettingsActivity.class);
      startActivity(i);
    } else if (v == protocolButton) {
      Intent i = new Intent(this, ProtocolsSettingsActivity.class);
      startActivity(i);
    } else if (v == printButton) {
      Intent i = new Intent(MainActivity.this, PrintFormatActivity.class);
      startActivity(i);
    } else if (v == settingsButton) {
      Intent i = new Intent(MainActivity.this, SettingsActivity.class);
      startActivity(i);
    } else if (v == leftButton) {
      // arrowScroll moves the pager one page back, or forward below, and does nothing past the
      // first or last page.
      viewPager.arrowScroll(View.FOCUS_BACKWARD);
    } else if (v == rightButton) {
      viewPager.arrowScroll(View.FOCUS_FORWARD);
    } else if (v == logoutButton) {
      // Logs out before opening the login screen, and finish removes this activity so back doesn't
      // return to it.
      app.logout();
      Intent i = new Intent(this, LoginActivity.class);
      startActivity(i);
      this.finish();
    }

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);
  }

  /**
   * taskIdStr is final because the positive button's listener captures it and passes it as the
   * DownloadTask parameter.
   */
  public void showDownloadDialog(final String taskIdStr, String taskNameStr) {
    downloadDialog.setTitle(getString(R.string.activity_main_viewpager_warning));
    downloadDialog.setMessage(
        getString(R.string.activity_main_viewpager_download_task, taskNameStr));
    downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
        getString(R.string.activity_main_viewpager_yes), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showLoading("正在下载");
            DownloadTask downloadTask = new DownloadTask(MainActivity.this);
            // The loading message shown just before is not hidden here.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskIdStr);
          }
        });
    downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    downloadDialog.show();
  }

  @Override public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    // The spinner's current position picks the extra filter; every case keeps the oper_id filter
    // bound to the current operator's id.
    int pos = spinner.getSelectedItemPosition();

    String[] selectionArgs = new String[] { user.getOperId()};
    StringBuffer selection = new StringBuffer();
    selection.append("oper_id")
        .append("=?");

    // Position 0: downloaded, not fully uploaded, not out of time. 2: downloaded and fully
    // uploaded, not out of time. 3: not downloaded. 4: downloaded and out of time. Any other
    // position, including 1, keeps only the operator filter.
    switch (pos) {
      case 0:
        // total_meters is appended unquoted, so SQL compares the two columns; a task with 30 of 40
        // meters uploaded passes here, one with 40 of 40 passes in case 2.
        selection.append(" AND ")
            .append("download_status")
            .append("=")
            .append(1)
            .append(" AND ")
            .append("upload_meters")
            .append("!=")
            .append("total_meters")
            .append(" AND ")
            .append("out_time_meters")
            .append("!=")
            .append(1);
        break;
      case 2:
        selection.append(" AND ")
            .append("download_status")
            .append("=")
            .append(1)
            .append(" AND ")
            .append("upload_meters")
            .append("=")
            .append("total_meters")
            .append(" AND ")
            .append("out_time_meters")
            .append("!=")
            .append(1);
        break;
      case 3:
        selection.append(" AND ")
            .append("download_status")
            .append("=")
            .append(0);
        break;
      case 4:
        selection.append(" AND ")
            .append("download_status")
            .append("=")
            .append(1)
            .append(" AND ")
            .append("out_time_meters")
            .append("=")
            .append(1);
        break;
      default:
        break;
    }

    // Sorting by task_name fixes the order that both the pager, through tasks, and the list,
    // through the cursor, show.
    return new CursorLoader(this, ReadingProvider.TASK_URI, null, selection.toString(),
        selectionArgs, "task_name");

  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    // Cleared first so each load replaces the previous results instead of adding to them.
    tasks.clear();
    // Moves to each position explicitly, so the loop doesn't depend on where the cursor was left.
    for (int i = 0; i < cursor.getCount(); i++) {
      cursor.moveToPosition(i);
      String taskId =
          cursor.getString(cursor.getColumnIndex("task_id"));
      String taskName = cursor.getString(
          cursor.getColumnIndex("task_name"));
      String updateTime = cursor.getString(
          cursor.getColumnIndex("cust_update_time"));
      int downloadStatus = cursor.getInt(cursor.getColumnIndex(
          "download_status"));
      int totalNum = cursor.getInt(
          cursor.getColumnIndex("total_meters"));
      int readNum = cursor.getInt(
          cursor.getColumnIndex("read_meters"));
      int uploadNum = cursor.getInt(cursor.getColumnIndex("upload_meters"));
      int outTime = cursor.getInt(cursor.getColumnIndex("out_time_meters"));

      // Copies each row's values into a Task, so the pager reads from tasks and not from the
      // cursor.
      Task task =
          new Task(taskId, taskName, downloadStatus, totalNum, readNum, uploadNum, outTime);
      task.setUpdateTime(updateTime);
      tasks.add(task);
    }

    mainTaskPagerAdapter.notifyDataSetChanged();
    // Goes back to the first page only when rows exist; with none the pager keeps its state.
    if (cursor.getCount() > 0) viewPager.setCurrentItem(0, true);

    // The list adapter reads rows straight from this cursor, while the pager uses the copied
    // tasks.
    mainTaskAdapter.changeCursor(cursor);

    if (isFirstLaunch) {
      isFirstLaunch = false;
      update();
    }
  }

  /*
   *  获取超时户数
   */
  private void getOutTimeTask() {
    // Joins the task ids with commas and no trailing comma: ids A, B and C give "A,B,C", and with
    // no tasks nothing is appended.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < tasks.size(); i++) {
      if (i == 0) {
        sb.append(tasks.get(i).getTaskId());
      } else {
        sb.append("," + tasks.get(i).getTaskId());
      }
    }
    SyncOutTimeTask syncTask = new SyncOutTimeTask(this);
    syncTask.setRecordIds(sb.toString());
    syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {

    // Takes the cursor away from the list adapter when the loader is reset, so the list stops
    // reading it.
    mainTaskAdapter.changeCursor(null);
  }

  @Override protected void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
    // Releases the BLE helper created in onCreate once the activity is destroyed.
    bleUtil.Destroy();
  }
}
