/*
 * Holds the reading module's shared codes: integer and zero-padded string codes for companies,
 * protocols, read and meter types, task, record and upload states, plus keys for broadcasts and
 * extras. Most code groups have a matching map from code to Chinese display label, built by
 * double-brace initialization, so each map is an anonymous TreeMap subclass filled when the class
 * initializes. protocolMap instead resolves protocol codes to library Protocol values, and
 * serverURLMap resolves company selectors to server base URLs. Every map is a public, mutable
 * static, so one writer changes what all readers see.
 */
package cn.lansavio.embc.reading.utils;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

import java.util.Map;
import java.util.TreeMap;

public class Constants {
    /**
     * Integer selectors for serverURLMap; each of the five values has an entry there.
     */
    public static final int GAS_COM_CHANGJIU = 0;
    public static final int GAS_COM_179 = 1;
    public static final int GAS_COM_181 = 2;
    public static final int GAS_COM_PERSONAL = 3;
    public static final int GAS_COM_ALIYUN_YS = 4;

    /**
     * Position filter levels take the values 0 to 2 and have no label map here.
     */
    public static final int FILTER_POSITION_TYPE_COMMUNITY = 0;
    public static final int FILTER_POSITION_TYPE_BUILDING = 1;
    public static final int FILTER_POSITION_TYPE_UNIT = 2;

    /**
     * Protocol codes are the keys of protocolMap and protocolNameMap, and both maps hold all five.
     */
    public static final String PROTOCOL_UNKNOWN = "9999";
    public static final String PROTOCOL_MACHINE = "9901";
    public static final String PROTOCOL_WX34 = "8801";
    public static final String PROTOCOL_KP = "8802";
    public static final String PROTOCOL_MESH_KP = "8803";

    public static final String USAGE_0 = "02";

    public static final String PAY_TYPE_MONEY = "0";
    public static final String PAY_TYPE_BANK = "1";

    /**
     * Read-type codes key readTypeMap; as two-digit strings they keep leading zeros, and the
     * TreeMap orders them numerically.
     */
    public static final String READ_TYPE_CJQ = "01";        //采集器抄表
    public static final String READ_TYPE_YC = "02";         //远传抄表
    public static final String READ_TYPE_ZD = "03";         //主动上报
    public static final String READ_TYPE_RG = "04";         //人工抄表
    public static final String READ_TYPE_DB = "05";         //大表远传
    public static final String READ_TYPE_IC = "06";         //IC卡抄表

    /**
     * Meter-type codes key meterTypeMap, which labels all five.
     */
    public static final String METER_TYPE_NORMAL = "01";    //基表
    public static final String METER_TYPE_RFYC = "02";      //RF远传表
    public static final String METER_TYPE_RFDC = "03";      //RF点抄表
    public static final String METER_TYPE_WLW = "04";       //物联网表
    public static final String METER_TYPE_IC = "05";       //IC卡表

    public static final String NEW_POINT = "_NEW";
    /**
     * NEW_POINT_TRUE and NEW_POINT_FALSE are the keys of newPointState.
     */
    public static final String NEW_POINT_TRUE = "01";
    public static final String NEW_POINT_FALSE = "00";

    //低保卡类型编号
    public static final String CUST_TYPE_LOW_SECURITY = "12";
    public static final String CUST_TYPE_ECONOMIC_DIFFICULTIES = "13";


    //部门编号
    public static final String DEPT_CODE_DYSN = "0351";
    /**
     * Department codes are four or six digits and compared as strings, so leading zeros count:
     * "0351" does not equal "351".
     */
    public static final String DEPT_CODE_PINGXIANG = "0024";
    public static final String DEPT_CODE_DATONG = "0011";
    public static final String DEPT_CODE_XYCR = "0303";
    public static final String DEPT_CODE_YANSHI = "000301";
    public static final String DEPT_CODE_TAIRAN = "015001";
    public static final String DEPT_CODE_DALIANXINSHIJI = "0257";


    //是否需要拍照
    public static final String READ_NEED_PIC = "1";
    public static final String READ_NOT_NEED_PIC = "0";

    //是否上传标志
    public static final int METER_NOT_UPLOAD = 0;
    /**
     * METER_NOT_UPLOAD and METER_UPLOAD are the keys of meterUploadState.
     */
    public static final int METER_UPLOAD = 1;

    //用量检测
    public static final int USAGE_CHECK_NORMAL = 0;
    /**
     * Each usage-check result has a label in usageCheckMap.
     */
    public static final int USAGE_CHECK_LESS = 1;
    public static final int USAGE_CHECK_MORE = 2;
    public static final int USAGE_CHECK_CUR_ERROR = 3;//本次读数异常
    /**
     * Entries are put out of order, but TreeMap iterates by key, so any list built from it reads
     * NORMAL, LESS, MORE, CUR_ERROR.
     */
    public static Map<Integer, String> usageCheckMap = new TreeMap<Integer, String>() {
        /** 用量数值检查标志 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(USAGE_CHECK_LESS, "本次读数小于上次");
            put(USAGE_CHECK_MORE, "本次用气量超过告警量");
            put(USAGE_CHECK_NORMAL, "用气量正常");
            put(USAGE_CHECK_CUR_ERROR, "本次读数异常");
        }
    };

    //本地定位半径
    public static String locateRadius;

    /**
     * These values double as indexes into taskStatus, so they must stay 0, 1 and 2 in this order.
     */
    public static final int TASK_STATUS_DOWNLOAD = 0;
    public static final int TASK_STATUS_ON = 1;
    public static final int TASK_STATUS_UPLOAD = 2;

    /**
     * Login status codes are the keys of loginStatusMap.
     */
    public static final String LOGIN_STATUS_IN = "1";
    public static final String LOGIN_STATUS_OUT = "0";

    /**
     * 抄表模式
     */
    public static final int MODE_READ = 0;
    /**
     * The three modes are the keys of readMode.
     */
    public static final int MODE_MODIFY = 1;
    public static final int MODE_HAND = 2;

    /**
     * 拍照抄表的服务器
     */
    public static String serverIp;
    /**
     * serverIp and serverPort are non-final and stay null until assigned; serverURLMap does not
     * read them.
     */
    public static String serverPort;
    /**
     * Keyed by GAS_COM_*; each base URL ends with a slash, so a relative path can be appended
     * directly. A selector without an entry returns null.
     */
    public static Map<Integer, String> serverURLMap = new TreeMap<Integer, String>() {
        // Each double-brace map is an anonymous subclass of the Serializable TreeMap and so
        // declares its own serialVersionUID; sharing one value is allowed because each anonymous
        // class is versioned on its own.
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(GAS_COM_CHANGJIU, "https://tenant-one.meter-service.example/ygp/meterReadMachine/");
            put(GAS_COM_179, "http://192.168.18.179:8047/ygp/meterReadMachine/");
            put(GAS_COM_181, "http://192.168.18.181:8080/ygp/meterReadMachine/");
            put(GAS_COM_ALIYUN_YS, "http://203.0.113.24:6080/ygp/meterReadMachine/");
            put(GAS_COM_PERSONAL, "http://192.168.3.195:8080/ygp/meterReadMachine/");
        }
    };

    /**
     * PROTOCOL_UNKNOWN and PROTOCOL_MACHINE map to null, so get returns null both for them and for
     * any unlisted code; containsKey tells the two cases apart.
     */
    public static Map<String, Protocol> protocolMap = new TreeMap<String, Protocol>() {
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(Constants.PROTOCOL_UNKNOWN, null);
            put(Constants.PROTOCOL_MACHINE, null);
            put(Constants.PROTOCOL_WX34, Protocol.WX34_READ);
            put(Constants.PROTOCOL_KP, Protocol.KP_READ);
            put(Constants.PROTOCOL_MESH_KP, Protocol.MESH_KP_READ);
        }
    };
    /**
     * Names all five protocol codes, including the two that have no Protocol value.
     */
    public static Map<String, String> protocolNameMap = new TreeMap<String, String>() {
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(Constants.PROTOCOL_UNKNOWN, "未知");
            put(Constants.PROTOCOL_MACHINE, "基表");
            put(Constants.PROTOCOL_WX34, "34代");
            put(Constants.PROTOCOL_KP, "扩频");
            put(Constants.PROTOCOL_MESH_KP, "mesh扩频");
        }
    };


    public static Map<String, String> meterTypeMap = new TreeMap<String, String>() {
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(Constants.METER_TYPE_NORMAL, "基表");
            put(Constants.METER_TYPE_RFYC, "RF远程表");
            put(Constants.METER_TYPE_RFDC, "RF点抄表");
            put(Constants.METER_TYPE_WLW, "物联网表");
            put(Constants.METER_TYPE_IC, "IC卡表");
        }
    };

    public static Map<String, String> readTypeMap = new TreeMap<String, String>() {
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(Constants.READ_TYPE_CJQ, "采集器抄表");
            put(Constants.READ_TYPE_YC, "远传抄表");
            put(Constants.READ_TYPE_ZD, "主动上告");
            put(Constants.READ_TYPE_RG, "人工抄表");
            put(Constants.READ_TYPE_DB, "大表远传");
            put(Constants.READ_TYPE_IC, "IC卡抄表");
        }
    };


    public static final int HAS_NOT_PAID = 0;   //未完成
    public static final int HAS_PAID = 200;     //完成 包括未抄表成功，已完成抄表状态

    /**
     * TASK_NOT_DOWNLOAD and TASK_DOWNLOADED are the keys of taskDownloadState.
     */
    public static final int TASK_NOT_DOWNLOAD = 0;  //任务未下载
    public static final int TASK_DOWNLOADED = 1;    //任务已下载

    /**
     * Indexed by TASK_STATUS_*; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] taskStatus = {"未下载", "进行中", "已上传"};
    public static Map<Integer, String> taskDownloadState = new TreeMap<Integer, String>() {
        /** 任务下载状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(TASK_NOT_DOWNLOAD, "未下载");
            put(TASK_DOWNLOADED, "已下载");
        }
    };


    /**
     * These three states are the keys of taskReadState.
     */
    public static final int TASK_NOT_READ = 0;  //任务未读表
    public static final int TASK_PART_READ = 1;  //任务部分抄表
    public static final int TASK_ALL_READ = 2;  //任务已抄完
    public static Map<Integer, String> taskReadState = new TreeMap<Integer, String>() {
        /** 抄表状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(TASK_NOT_READ, "未抄表");
            put(TASK_PART_READ, "部分抄表");
            put(TASK_ALL_READ, "全部抄完");
        }
    };


    /**
     * String keys sort lexicographically, so NEW_POINT_FALSE ("00") iterates before NEW_POINT_TRUE
     * ("01").
     */
    public static Map<String, String> newPointState = new TreeMap<String, String>() {
        /** 是否新增状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(Constants.NEW_POINT_TRUE, "是新增抄表点");
            put(Constants.NEW_POINT_FALSE, "不是新增抄表点");

        }
    };

    /**
     * The METER_READ_* keys are declared below; as compile-time constants their values are
     * inlined, so they are already set when this map is built. Iteration follows key value, so the
     * capture entry (2) comes before the estimate entry (3) despite insertion order.
     */
    public static Map<Integer, String> meterReadState = new TreeMap<Integer, String>() {
        /** 抄表状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(METER_READ_NOT, "未抄表");
            put(METER_READ_CJQ_SUCCESS, "蓝牙抄表成功");
            put(METER_READ_ESTIMATE, "手工抄表成功");
            put(METER_READ_CAPTURE_SUCCESS, "拍照抄表成功");
            put(METER_READ_SELF, "用户自报抄表成功");

        }
    };

    /**
     * Keys of meterReadState.
     */
    public static final int METER_READ_NOT = 0;
    public static final int METER_READ_CJQ_SUCCESS = 1;
    public static final int METER_READ_CAPTURE_SUCCESS = 2;
    public static final int METER_READ_ESTIMATE = 3;
    public static final int METER_READ_SELF = 4;

    public static Map<String, String> loginStatusMap = new TreeMap<String, String>() {
        /** 登录状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(LOGIN_STATUS_IN, "已登录");
            put(LOGIN_STATUS_OUT, "未登录");
        }
    };

    /**
     * Keyed by literal 0 and 1 rather than named constants; these equal METER_NOT_UPLOAD and
     * METER_UPLOAD.
     */
    public static Map<Integer, String> taskUploadState = new TreeMap<Integer, String>() {
        /** 任务上传状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(0, "未上传");
            put(1, "已上传");

        }
    };
    /**
     * METER_PIC_* share the values 0 and 1 with METER_NOT_UPLOAD and METER_UPLOAD, so
     * meterUploadState labels them too.
     */
    public static final int METER_PIC_NOT_UPLOAD = 0;
    public static final int METER_PIC_UPLOAD = 1;
    public static Map<Integer, String> meterUploadState = new TreeMap<Integer, String>() {
        /** 抄表信息上传状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(METER_NOT_UPLOAD, "未上传");
            put(METER_UPLOAD, "已上传");

        }
    };

    /**
     * Record state codes are the keys of recordState; two-digit strings keep iteration in numeric
     * order.
     */
    public static final String RECORD_STATE_INIT = "00";
    public static final String RECORD_STATE_NORMAL = "01";
    public static final String RECORD_STATE_NOT_READ = "02";
    public static final String RECORD_STATE_EXCEPTION = "03";
    public static Map<String, String> recordState = new TreeMap<String, String>() {
        /** 抄表记录状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(RECORD_STATE_INIT, "初始状态");
            put(RECORD_STATE_NORMAL, "正常");
            put(RECORD_STATE_NOT_READ, "未抄到");
            put(RECORD_STATE_EXCEPTION, "抄表异常");
        }
    };

    public static Map<Integer, String> readMode = new TreeMap<Integer, String>() {
        /** 抄表模式 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put(MODE_READ, "机器识别");
            put(MODE_MODIFY, "机器识别后手工修改");
            put(MODE_HAND, "手工录入");

        }
    };

    /**
     * Meter status codes exist only as literals here, so a lookup must pass the exact two-digit
     * string, e.g. "03" and not "3"; a miss returns null.
     */
    public static Map<String, String> meterStatusMap = new TreeMap<String, String>() {
        /** 表状态 */
        private static final long serialVersionUID = -2217733373024776141L;

        {
            put("01", "开户未装表");
            put("02", "装表未开通");
            put("03", "正常");
            put("04", "已销户");
            put("05", "停用");

        }
    };

    public static final String USE_TAG_LONG_TIME_NO_USE = "01";//长期未用气标记

    public static final String IC_GAS_10001 = "10001";
    public static final String IC_GAS_10002 = "10002";
    public static final String IC_GAS_10003 = "10003";
    public static final String IC_GAS_10004 = "10004";
    public static final String IC_GAS_10005 = "10005";
    public static final String IC_GAS_10006 = "10006";
    public static final String IC_GAS_10007 = "10007";
    public static final String IC_GAS_10008 = "10008";

    //-----------------------------------广播的key----------------------------------------------
    public static final String LOGIN_FLAG = "Constants.LOGIN_FLAG";
    /**
     * These keys and the BROADCAST_* and EXTRA_* strings below share the "Constants." prefix and
     * must stay distinct, since a duplicate would make two keys indistinguishable.
     */
    public static final String LOGIN_MSG = "Constants.LOGIN_MSG";
    public static final String TASK_LIST = "Constants.TASK_LIST";
    public static final String TASK_DETAIL = "Constants.TASK_DETAIL";
    public static final String UPLOAD_FLAG = "Constants.UPLOAD_FLAG";
    public static final String UPLOAD_MSG = "Constants.UPLOAD_MSG";
    public static final String UPLOAD_RECORD = "Constants.UPLOAD_RECORD";

    //-----------------------------------传递的extra----------------------------------------------
    public static final String EXTRA_TASK_ID = "Constants.Extra.TASK_ID";
    /**
     * Extra names sit under "Constants.Extra.", so they cannot collide with the broadcast keys
     * above.
     */
    public static final String EXTRA_TASK_TYPE = "Constants.Extra.TASK_TYPE";
    public static final String EXTRA_TASK_NAME = "Constants.Extra.TASK_NAME";
    public static final String EXTRA_POINT_ID = "Constants.Extra.POINT_ID";
    public static final String EXTRA_POINT_TYPE = "Constants.Extra.POINT_TYPE";
    public static final String EXTRA_POINT_NAME = "Constants.Extra.POINT_NAME";
    public static final String EXTRA_POINT_LAT_LON = "Constants.Extra.POINT_LAT_LON";
    public static final String EXTRA_RECORD_ID = "Constants.Extra.RECORD_ID";


    //-----------------------------------广播----------------------------------------------

    public static final String BROADCAST_LOGIN = "Constants.LOGIN";
    public static final String BROADCAST_DOWNLOAD_TASKS = "Constants.BROADCAST_DOWNLOAD_TASKS";
    public static final String BROADCAST_DOWNLOAD_TASK = "Constants.BROADCAST_DOWNLOAD_TASK";
    public static final String BROADCAST_UPLOAD_TASK = "Constants.BROADCAST_UPLOAD_TASK";
    public static final String BROADCAST_UPLOAD_RECORD = "Constants.BROADCAST_UPLOAD_RECORD";
    public static final String BROADCAST_READ_FINISH = "Constants.BROADCAST_READ_FINISH";
    public static final String BROADCAST_READ_METER = "Constants.BROADCAST_READ_METER";
    public static final String BROADCAST_GET_TASK_LIST = "Constants.BROADCAST_GET_TASK_LIST";
}
