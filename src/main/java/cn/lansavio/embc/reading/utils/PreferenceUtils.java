/*
 * Keeps the reading app's settings in Android SharedPreferences across three stores: the static
 * login and gas-company methods use the file named by LOGIN_INFO, the ECB methods use the file
 * named by SP_ECB, and the instance methods use the file named by the opName given to the
 * constructor. Each getter supplies a fallback when its key is absent, so a first run still gets
 * usable values. The protocol settings objects are split into plain values on save and rebuilt
 * from those values, with defaults, on read.
 */
package cn.lansavio.embc.reading.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lansavio.embc.reading.beans.User;

import com.ld.blecardlibrarydes.settings.HTDZProtocolSettings;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;
import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;
import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

public class PreferenceUtils {

    /**
     * Name of the preference file opened by saveLogin, getLoginUser, logout, saveGasCom and
     * getGasCom; the login keys and GAS_COM are stored there, not in the instance store.
     */
    public static final String LOGIN_INFO = "login_info";
    public static final String WORK_CODE = "work_code";
    public static final String OPER_NAME = "oper_name";
    public static final String OPER_PASSWORD = "oper_password";
    public static final String DEPT_CODE = "deptCode";
    public static final String DEPT_NAME = "deptName";
    public static final String OPER_ID = "operId";
    private static final String TOKEN = "token";
    public static final String LOGIN_STATUS = "loginStatus";
    public static final String BAUD_RATE = "readRate";
    public static final String READ_LONG = "readLong";
    public static final String READ_TIMES = "readTimes";
    public static final String GAS_COM = "gasCom";//所用供气公司列表，json数组
    public static final String SERVER_URL = "serverUrl";//派单服务器地址
    public static final String GAS_USAGE = "gasUsage";
    public static final String NEED_TAKE_PIC = "needTakePic";//是否强制拍照
    public static final String TRY_OTHERS = "tryOthers";//尝试非本厂的水表进行抄表

    public static final String SP_HTKP_USE = "SP_HTKP_USE";
    public static final String SP_HTKP_RETRY_TIMES = "SP_HTKP_RETRY_TIMES";
    public static final String SP_HTKP_CHANNEL1 = "SP_HTKP_CHANNEL1";
    public static final String SP_HTKP_CHANNEL2 = "SP_HTKP_CHANNEL2";

    public static final String SP_MESHKP_USE = "SP_MESHKP_USE";
    public static final String SP_MESHKP_RETRY_TIMES = "SP_MESHKP_RETRY_TIMES";
    public static final String SP_MESHKP_CHANNEL1 = "SP_MESHKP_CHANNEL1";
    public static final String SP_MESHKP_CHANNEL2 = "SP_MESHKP_CHANNEL2";

    public static final String SP_WX34_USE = "SP_WX34_USE";
    public static final String SP_WX34_RETRY_TIMES = "SP_WX34_RETRY_TIMES";

    public static final String SP_HTKP_OUT_TIME = "SP_HTKP_OUT_TIME";
    public static final String SP_MESHKP_OUT_TIME = "SP_MESHKP_OUT_TIME";
    public static final String SP_WX34_OUT_TIME = "SP_WX34_OUT_TIME";

    public static final String SP_HTZY_USE = "SP_HTZY_USE";
    public static final String SP_HTZY_RETRY_TIMES = "SP_HTZY_RETRY_TIMES ";
    public static final String SP_HTZY_OUT_TIME = "SP_HTZY_OUT_TIME";
    public static final String SP_HTZY_CHANNEL = "SP_HTZY_CHANNEL";
    public static final String SP_HTZY_FACTOR = "SP_HTZY_FACTOR";
    public static final String SP_HTZY_KEY = "SP_HTZY_KEY";

    public static final String SP_ECB = "spEcb";

    public static final String PRINT_FORMAT = "printFormat";//打印格式：0、表格；1、Lable

    public static final String READ_OLD_OR_NEW = "read_old_or_new";//0：new,1:old

    public static final String PRINT_TYPE = "PRINT_TYPE";//打印类型:0,不打印,1打印,2提示打印

    /**
     * Returned by getGasCom until saveGasCom stores a list: a JSON array with one company entry
     * holding deptName, domainName and deptCode.
     */
    private static final String defaultGasComs = "[{\"deptName\":\"演示单位\",\"domainName\":\"utility.example\",\"deptCode\":\"0001\"}]";

    public static final String LOCATE_RADIUS = "locateRadius";

    /**
     * Returned by getUnreadType until saveUnreadType stores a list: a JSON array of eleven
     * entries, each with an enunCode, a display text, and page and rows set to 0; the entries keep
     * the order written here, not numeric code order.
     */
    private static final String defaultReason = "[{\"enunCode\":\"4\",\"enunValue\":\"空置户\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"5\",\"enunValue\":\"无法入户\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"10\",\"enunValue\":\"长期务工\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"11\",\"enunValue\":\"报停\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"1\",\"enunValue\":\"已换表\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"2\",\"enunValue\":\"电池欠压\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"3\",\"enunValue\":\"号段问题\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"6\",\"enunValue\":\"装修拆除\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"7\",\"enunValue\":\"基表\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"8\",\"enunValue\":\"换表后账目未更新\",\"page\":0,\"rows\":0}," +
            "{\"enunCode\":\"9\",\"enunValue\":\"排查中\",\"page\":0,\"rows\":0}]";


    private static final String UNREAD_TYPE = "unreadType";
    public static final String LAST_REFRESH = "last_refresh";

    /**
     * Fallback server address that getLoginUser puts into the User when no SERVER_URL has been
     * saved.
     */
    private static final String defaultServerUrl = "utility.example";
    /**
     * Store opened for the constructor's opName; every instance getter reads from it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Created once and reused by every instance saver; each saver commits before returning, so no
     * puts are left pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * opName selects the preference file, so instances built with the same name share settings and
     * instances with different names keep separate ones.
     */
    public PreferenceUtils(Context context, String opName) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(opName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param user
     * @return
     */
    public static boolean saveLogin(Context context, User user) {
        // Static methods open the login file on each call instead of using the instance store, so
        // they work without constructing a PreferenceUtils.
        SharedPreferences loginPrefs = context.getApplicationContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPrefs.edit();
        loginEditor.putString(WORK_CODE, user.getWorkCode());
        // The password is not kept on the device; one kept by an earlier version is removed.
        loginEditor.remove(OPER_PASSWORD);
        loginEditor.putString(OPER_NAME, user.getOperName());
        loginEditor.putString(OPER_ID, user.getOperId());
        loginEditor.putString(DEPT_NAME, user.getDeptName());
        loginEditor.putString(DEPT_CODE, user.getDeptCode());
        loginEditor.putString(TOKEN, user.getToken());
        loginEditor.putBoolean(LOGIN_STATUS, user.isLogin());
        loginEditor.putString(SERVER_URL, user.getServerUrl());
        loginEditor.putBoolean(NEED_TAKE_PIC, user.getIsNeedTakePic());
        // commit writes synchronously and returns false if the write failed; that result is passed
        // back to the caller.
        return loginEditor.commit();
    }

    /**
     * 获取保存的已登录的用户信息
     *
     * @param context
     * @return
     */
    public static User getLoginUser(Context context) {
        SharedPreferences loginPrefs = context.getApplicationContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);

        String workCode = loginPrefs.getString(WORK_CODE, "");
        // saveLogin removes this key, so after any saveLogin the password read here is the
        // default.
        String operPassword = loginPrefs.getString(OPER_PASSWORD, "");
        String operName = loginPrefs.getString(OPER_NAME, "");
        String operId = loginPrefs.getString(OPER_ID, "");
        String deptName = loginPrefs.getString(DEPT_NAME, "");
        String deptCode = loginPrefs.getString(DEPT_CODE, "");
        String token = loginPrefs.getString(TOKEN, "");
        boolean isNeedTakePic = loginPrefs.getBoolean(NEED_TAKE_PIC, false);
        boolean isLogin = loginPrefs.getBoolean(LOGIN_STATUS, false);
        // Falls back to defaultServerUrl when no address has been stored.
        String serverUrl = loginPrefs.getString(SERVER_URL, defaultServerUrl);
        User user = new User(operName, workCode, operPassword, deptName, deptCode, operId, token, isLogin, serverUrl);
        // The need-to-take-picture flag is not among the constructor's arguments, so it is set on
        // the built User afterwards.
        user.setIsNeedTakePic(isNeedTakePic);
        return user;
    }

    //退出登录
    public static boolean logout(Context context) {
        SharedPreferences loginPrefs = context.getApplicationContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor loginEditor = loginPrefs.edit();
        // Only the status flag changes. Work code, token and server URL stay stored, so
        // getLoginUser after logout returns the same user with isLogin false.
        loginEditor.putBoolean(LOGIN_STATUS, false);
        return loginEditor.commit();
    }


    /**
     * 保存异常项
     *
     * @param unreadTypeString
     */
    public void saveUnreadType(String unreadTypeString) {
        // Stores the string as given, with no parsing; from then on getUnreadType returns it in
        // place of defaultReason.
        editor.putString(UNREAD_TYPE, unreadTypeString);
        editor.commit();
    }

    /**
     * 获得异常项
     *
     * @return
     */
    public String getUnreadType() {
        return sharedPreferences.getString(UNREAD_TYPE, defaultReason);
    }


    /**
     * 获得上次从服务器获取派单数据的时间
     *
     * @return
     */
    public long getLastRefresh() {
        // Returns 0 until saveLastRefresh has stored a time.
        return sharedPreferences.getLong(LAST_REFRESH, 0L);
    }

    /**
     * 保存上次从服务器获取派单数据的时间
     *
     * @param lastRefresh
     */
    public void saveLastRefresh(long lastRefresh) {
        editor.putLong(LAST_REFRESH, lastRefresh);
        editor.commit();
    }


    /**
     * 保存气量信息
     *
     * @param gasUsage
     */
    public boolean saveGasUsage(int gasUsage) {
        editor.putInt(GAS_USAGE, gasUsage);
        return editor.commit();
    }

    /**
     * 获得气量信息
     *
     * @return 默认为1000
     */
    public int getGasUsage() {
        return sharedPreferences.getInt(GAS_USAGE, 1000);
    }

    /**
     * 保存是否尝试非本厂的表进行抄表
     *
     * @param tryOthers
     */
    public boolean saveTryOthers(boolean tryOthers) {
        editor.putBoolean(TRY_OTHERS, tryOthers);
        return editor.commit();
    }

    /**
     * 获得是否尝试非本厂的表进行抄表
     *
     * @return 默认false
     */
    public boolean getTryOthers() {
        return sharedPreferences.getBoolean(TRY_OTHERS, false);
    }


    /**
     * 保存多个供气公司
     *
     * @param context
     * @param gasComStr
     * @return
     */
    public static boolean saveGasCom(Context context, String gasComStr) {
        SharedPreferences loginPrefs = context.getApplicationContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor loginEditor = loginPrefs.edit();
        // Stored in the login file beside the user fields; logout changes only LOGIN_STATUS, so
        // the list stays after logout.
        loginEditor.putString(GAS_COM, gasComStr);
        return loginEditor.commit();
    }

    /**
     * 所有供气公司
     *
     * @param context
     * @return
     */
    public static String getGasCom(Context context) {
        SharedPreferences loginPrefs = context.getApplicationContext().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
        // Returns defaultGasComs until saveGasCom has run.
        return loginPrefs.getString(GAS_COM, defaultGasComs);
    }

    /**
     * 获得定位半径
     */
    public int getLocateRadius() {
        // 200 is returned whenever saveLocateRadius has not stored a value.
        int defaultRadius = 200;
        return sharedPreferences.getInt(LOCATE_RADIUS, defaultRadius);
    }

    /**
     * 保存定位半径
     */
    public boolean saveLocateRadius(int localRadius) {
        editor.putInt(LOCATE_RADIUS, localRadius);
        return editor.commit();
    }


    /**
     * 保存采集器设置：波特率、读取时长(秒)、读取次数
     */
    public boolean saveCjqSettings(int readRate, int readLong, int readTimes) {
        // All three values are applied in one commit, so they are written together.
        editor.putInt(BAUD_RATE, readRate);
        editor.putInt(READ_LONG, readLong);
        editor.putInt(READ_TIMES, readTimes);
        return editor.commit();
    }

    /**
     * 获得采集器波特率，默认9600
     */
    public int getReadRate() {
        return sharedPreferences.getInt(BAUD_RATE, 9600);
    }

    /**
     * 获得采集器读取时长(秒)，默认5，同协议设置的超时
     */
    public int getReadLong() {
        return sharedPreferences.getInt(READ_LONG, 5);
    }

    /**
     * 获得采集器读取次数，默认2，同协议设置的重试次数
     */
    public int getReadTimes() {
        return sharedPreferences.getInt(READ_TIMES, 2);
    }

    /**
     * 保存WX34协议设置
     *
     * @param wx34ProtocolSettings
     */
    public void saveWx34Settings(WX34ProtocolSettings wx34ProtocolSettings) {
        // Only the use flag and the retry count are stored; any other value held by the settings
        // object is not kept.
        editor.putBoolean(SP_WX34_USE, wx34ProtocolSettings.isUse());
        editor.putInt(SP_WX34_RETRY_TIMES, wx34ProtocolSettings.getRetryTimes());
        editor.commit();
    }

    /**
     * 得到WX34协议设置
     */
    public WX34ProtocolSettings getWx34Settings() {
        // First-run defaults: the protocol is enabled, with 2 retries.
        boolean use = sharedPreferences.getBoolean(SP_WX34_USE, true);
        int retryTimes = sharedPreferences.getInt(SP_WX34_RETRY_TIMES, 2);
        // The third constructor argument is fixed at 6 on every read; it is not taken from
        // storage.
        return new WX34ProtocolSettings(use, retryTimes, 6);
    }

    /**
     * 保存手抄蓝牙表
     *
     * @param kpProtocolSettings
     */
    public void saveKPSettings(KPProtocolSettings kpProtocolSettings) {
        editor.putBoolean(SP_HTKP_USE, kpProtocolSettings.isUse());
        editor.putInt(SP_HTKP_RETRY_TIMES, kpProtocolSettings.getRetryTimes());
        // The channels are stored as strings, exactly as the settings object returns them.
        editor.putString(SP_HTKP_CHANNEL1, kpProtocolSettings.getChannel1());
        editor.putString(SP_HTKP_CHANNEL2, kpProtocolSettings.getChannel2());
        editor.commit();
    }

    /**
     * 获取手抄蓝牙表
     */
    public KPProtocolSettings getKPSettings() {
        boolean use = sharedPreferences.getBoolean(SP_HTKP_USE, true);
        int retryTimes = sharedPreferences.getInt(SP_HTKP_RETRY_TIMES, 2);
        // When unsaved, the channels default to "495" and "491" and are passed on as strings.
        String channel1 = sharedPreferences.getString(SP_HTKP_CHANNEL1, "495");
        String channel2 = sharedPreferences.getString(SP_HTKP_CHANNEL2, "491");

        // The third constructor argument is fixed at 5 on every read; it is not taken from
        // storage.
        return new KPProtocolSettings(use, retryTimes, 5, channel1, channel2);
    }

    /**
     * 保存网蓝
     *
     * @param meshKPProtocolSettings
     */
    public void saveMeshKPSettings(MeshKPProtocolSettings meshKPProtocolSettings) {
        editor.putBoolean(SP_MESHKP_USE, meshKPProtocolSettings.isUse());
        editor.putInt(SP_MESHKP_RETRY_TIMES, meshKPProtocolSettings.getRetryTimes());
        editor.putString(SP_MESHKP_CHANNEL1, meshKPProtocolSettings.getChannel1());
        editor.putString(SP_MESHKP_CHANNEL2, meshKPProtocolSettings.getChannel2());
        editor.commit();
    }

    /**
     * 获取网蓝
     */
    public MeshKPProtocolSettings getMeshKPSettings() {
        // Same defaults as getKPSettings but under separate keys, so the two protocols are
        // configured independently.
        boolean use = sharedPreferences.getBoolean(SP_MESHKP_USE, true);
        int retryTimes = sharedPreferences.getInt(SP_MESHKP_RETRY_TIMES, 2);
        String channel1 = sharedPreferences.getString(SP_MESHKP_CHANNEL1, "495");
        String channel2 = sharedPreferences.getString(SP_MESHKP_CHANNEL2, "491");

        return new MeshKPProtocolSettings(use, retryTimes, 5, channel1, channel2);
    }

    /*
     * 保存HTDZ协议设置
     */
    public void saveHTDZSettings(HTDZProtocolSettings htdzProtocolSettings) {
        // All six values are stored here, including the out time, unlike the WX34 and KP savers,
        // which drop it.
        editor.putBoolean(SP_HTZY_USE, htdzProtocolSettings.isUse());
        editor.putInt(SP_HTZY_RETRY_TIMES, htdzProtocolSettings.getRetryTimes());
        editor.putInt(SP_HTZY_OUT_TIME, htdzProtocolSettings.getOutTime());
        editor.putInt(SP_HTZY_CHANNEL, htdzProtocolSettings.getChannel());
        editor.putInt(SP_HTZY_FACTOR, htdzProtocolSettings.getFactor());
        editor.putString(SP_HTZY_KEY, htdzProtocolSettings.getKey());
        editor.commit();
    }

    /**
     * Rebuilds the HTDZ settings from stored values. When nothing is saved it returns: use true, 2
     * retries, out time 10, channel 14, factor 2, and the fixed key string below.
     */
    public HTDZProtocolSettings getHTDZSettings() {
        boolean use = sharedPreferences.getBoolean(SP_HTZY_USE, true);
        int retryTimes = sharedPreferences.getInt(SP_HTZY_RETRY_TIMES, 2);
        int outTime = sharedPreferences.getInt(SP_HTZY_OUT_TIME, 10);
        int channel = sharedPreferences.getInt(SP_HTZY_CHANNEL, 14);
        int factor = sharedPreferences.getInt(SP_HTZY_FACTOR, 2);
        // When unsaved, the key falls back to a fixed 16-character string.
        String key = sharedPreferences.getString(SP_HTZY_KEY, "0102030405060708");

        return new HTDZProtocolSettings(use, retryTimes, outTime, channel, factor, key);
    }

    /**
     * 保存是读新表还是旧表
     * 0：读新表，1读旧表
     */
    public void saveReadOldOrNew(boolean oldOrNew) {
        // true means the old meter and false the new one, matching the 1 and 0 on READ_OLD_OR_NEW,
        // so the false default in getReadOldOrNew reads the new meter.
        editor.putBoolean(READ_OLD_OR_NEW, oldOrNew);
        editor.commit();
    }

    /**
     * 获得是读新表还是旧表
     * 0：读新表，1读旧表,默认读新表
     */
    public boolean getReadOldOrNew() {
        return sharedPreferences.getBoolean(READ_OLD_OR_NEW, false);
    }

    /**
     * 保存打印类型
     */
    public void savePrintType(int type) {
        // The value is stored without a range check, so any int is kept as given.
        editor.putInt(PRINT_TYPE, type);
        editor.commit();
    }

    /**
     * 获得打印类型，默认为0
     */
    public int getPrintType() {
        return sharedPreferences.getInt(PRINT_TYPE, 0);
    }

    /**
     * 保存capx的ecb设置
     *
     * @param context
     * @param ecbConfig
     */
    public static void saveEcbConfig(Context context, String ecbConfig) {
        // Kept in its own SP_ECB file under the literal key ecbConfig, apart from both the login
        // file and the instance store.
        SharedPreferences spEcb = context.getApplicationContext().getSharedPreferences(SP_ECB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spEcb.edit();
        editor.putString("ecbConfig", ecbConfig);
        editor.commit();
    }

    /**
     * 获取capx的ecb设置
     *
     * @param context
     * @return
     */
    public static String getEcbConfig(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_ECB, Context.MODE_PRIVATE);
        // Returns an empty string until saveEcbConfig has run.
        return sharedPreferences.getString("ecbConfig", "");
    }

}
