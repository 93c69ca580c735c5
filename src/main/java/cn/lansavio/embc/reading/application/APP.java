package cn.lansavio.embc.reading.application;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.lansavio.embc.reading.BuildConfig;
import cn.lansavio.embc.reading.beans.MeterDataBean;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.network.OSSConfig;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.baidu.mapapi.SDKInitializer;
import com.ld.blecardlibrarydes.ble.BLEUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in operator, the operator's preferences, the server connection, the
 * BLE collector, and the read and upload counters of points and tasks.
 */
public class APP extends Application {
    /**
     * Photo directory, ending with "/".
     */
    public static String picPath;
    /**
     * Search results in the order the search pager shows them.
     */
    public static List<MeterDataBean> mSearchMeterList = new ArrayList<>();
    public static FragmentStatePagerAdapter meterInfoAdapter;

    /**
     * Read and uploaded meters, counted as MetersListActivity counts them.
     */
    private static final String[] COUNTS = {
            "COUNT(CASE WHEN read_state!=0 THEN 1 END)",
            "COUNT(CASE WHEN upload_state!=0 THEN 1 END)"};

    private User user;
    private PreferenceUtils preferenceUtils;
    private Network network;
    private BLEUtil bleUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        Bugly.init(getApplicationContext(), BuildConfig.BUGLY_ID, BuildConfig.DEBUG);
        SDKInitializer.initialize(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        OSSConfig.init(this);
        network = new Network();
        picPath = getExternalFilesDir(null).getPath() + "/Reading/pic/";
        initStorage(picPath);
    }

    public static void initStorage(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * Keeps the operator and saves them as the remembered login.
     */
    public void login(User user) {
        this.user = user;
        PreferenceUtils.saveLogin(this, user);
        preferenceUtils = new PreferenceUtils(this, user.getOperId());
    }

    public void logout() {
        PreferenceUtils.logout(this);
        user = null;
        preferenceUtils = null;
    }

    /**
     * The operator of this session, else the one last saved.
     */
    public User getCurrentUser() {
        if (user == null) {
            user = PreferenceUtils.getLoginUser(this);
        }
        return user;
    }

    /**
     * The preferences of the current operator.
     */
    public PreferenceUtils getPreferenceUtils() {
        if (preferenceUtils == null) {
            preferenceUtils = new PreferenceUtils(this, getCurrentUser().getOperId());
        }
        return preferenceUtils;
    }

    public Network getNetwork() {
        return network;
    }

    public BLEUtil getBleUtil() {
        return bleUtil;
    }

    public void setBleUtil(BLEUtil bleUtil) {
        this.bleUtil = bleUtil;
    }

    /**
     * Recounts the read and uploaded meters of one point and of its task.
     */
    public void updatePointAndTask(String taskId, String pointId) {
        recount(ReadingProvider.POINT_URI, "task_id=? AND point_id=? AND oper_id=?", taskId, pointId, getCurrentUser().getOperId());
        recount(ReadingProvider.TASK_URI, "task_id=? AND oper_id=?", taskId, getCurrentUser().getOperId());
    }

    /**
     * Recounts the read and uploaded meters of every point of the task and of the task.
     */
    public void updateTask(String taskId) {
        String operId = getCurrentUser().getOperId();
        Cursor points = getContentResolver().query(ReadingProvider.POINT_URI, new String[]{"point_id"},
                "task_id=? AND oper_id=?", new String[]{taskId, operId}, null);
        while (points.moveToNext()) {
            recount(ReadingProvider.POINT_URI, "task_id=? AND point_id=? AND oper_id=?", taskId, points.getString(0), operId);
        }
        points.close();
        recount(ReadingProvider.TASK_URI, "task_id=? AND oper_id=?", taskId, operId);
    }

    /**
     * Counts the meters that the selection picks and writes the counts into the rows of uri that
     * the same selection picks.
     */
    private void recount(Uri uri, String selection, String... args) {
        ContentResolver resolver = getContentResolver();
        Cursor counts = resolver.query(ReadingProvider.METER_URI, COUNTS, selection, args, null);
        counts.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("read_meters", counts.getInt(0));
        values.put("upload_meters", counts.getInt(1));
        counts.close();
        resolver.update(uri, values, selection, args);
    }
}
