/*
 * Names the SQLite table meter and each of its columns as string constants, so queries, inserts
 * and cursor lookups share one spelling. Implementing BaseColumns adds the inherited _ID and
 * _COUNT names alongside them. The class holds names only and sets no column types or constraints.
 * Five names, task_id, point_id, regionCode, point_name and oper_id, are spelled the same way in
 * PointContract.
 */
package cn.lansavio.embc.reading.database;

import android.provider.BaseColumns;

public class MeterContract implements BaseColumns {
    /**
     * This is the table argument for database calls; renaming it changes which table every query
     * built from this class reads.
     */
    public static final String TABLE_NAME = "meter";

    public static final String COLUMN_NAME_CUST_ID = "cust_id";         //用户编号
    public static final String COLUMN_NAME_USER_NAME = "user_name";        //用户名称
    public static final String COLUMN_NAME_ROOM_ID = "room_id";         //户号

    public static final String COLUMN_NAME_CUST_ID_CARD = "cust_id_card";          //身份证号

    /**
     * The stored name is install_data, not install_date, so hand-written SQL or cursor lookups
     * must use this value and not the constant's name.
     */
    public static final String COLUMN_NAME_INSTALL_DATE = "install_data";        //安装日期

    public static final String COLUMN_NAME_IS_GONG_USER = "is_gong_user";          //是否工商用户

    public static final String COLUMN_NAME_NEW_MSG_FLAG = "new_msg_flag";          //新消息数量

    public static final String COLUMN_NAME_GAS_CUST_TYPE = "gas_cust_type";         //燃气用户分类（居民、登记、工商）;

    public static final String COLUMN_NAME_GAS_PROP_TYPE = "gas_prop_type";           //燃气用气性质

    public static final String COLUMN_NAME_NEW_CONTACT_MOBILE = "new_contact_mobile";       //开户人联系方式

    /**
     * meter_code and meter_id are separate columns, so filling one leaves the other untouched.
     */
    public static final String COLUMN_NAME_METER_CODE = "meter_code";
    public static final String COLUMN_NAME_METER_REMARK = "meter_remark";        //表档案信息

    public static final String COLUMN_NAME_USER_USAGE_TAG = "user_usage_tag";       // 用户用气状态

    public static final String COLUMN_NAME_USER_STATE = "user_state";            //用户状态

    public static final String COLUMN_NAME_BUILDING = "building";     //楼栋号

    public static final String COLUMN_NAME_UNIT = "unit";            //单元号

    public static final String COLUMN_NAME_POINT_ID = "point_id";
    /**
     * This name is camelCase, unlike most columns here, and matches the point table's column of
     * the same name. SQLite compares identifiers without regard to case.
     */
    public static final String COLUMN_NAME_REGION_CODE = "regionCode";
    public static final String COLUMN_NAME_READING_NUMB = "reading_numb";
    public static final String COLUMN_NAME_READ_STATE = "read_state";
    public static final String COLUMN_NAME_UNREAD_TYPE = "unread_type";


    /**
     * last_reading and current_reading are distinct columns, so one row holds both the previous
     * and the newly entered reading at once.
     */
    public static final String COLUMN_NAME_LAST_READING = "last_reading";        //上次示数
    public static final String COLUMN_NAME_CURRENT_READING = "current_reading";      //现在示数

    public static final String COLUMN_NAME_LAST_SC_STATE = "last_sc_state";     //上次报修状态
    public static final String COLUMN_NAME_LAST_SC_TIME = "last_sc_time";       //上次维修时间
    public static final String COLUMN_NAME_EXIST_SC_TASK = "exist_sc_task";      //存在的报修任务
    public static final String COLUMN_NAME_SC_TASK_ID = "sc_task_id";        //报修任务id
    public static final String COLUMN_NAME_SC_INFO = "sc_info";              //报修记录提示信息

    public static final String COLUMN_NAME_METER_TYPE = "meter_type";              //表类型（usb/ic）
    public static final String COLUMN_NAME_IC_METER_TYPE = "ic_meter_type";          //IC表类型

    public static final String COLUMN_NAME_METER_ID = "meter_id";               //表编号

    /**
     * task_id, point_id and oper_id share names with point table columns, so a query joining the
     * two tables must qualify them, for example meter.point_id.
     */
    public static final String COLUMN_NAME_TASK_ID = "task_id";

    public static final String COLUMN_NAME_CUMULATE_GAS = "cumulate_gas";         //累计用气量

    public static final String COLUMN_NAME_BALANCE = "balance";              //余量
    public static final String COLUMN_NAME_REMAIN_GAS = "remain_gas";         //剩余气量
    public static final String COLUMN_NAME_OUT_TIME_METERS = "out_time_meters";        //超时用气
    public static final String COLUMN_NAME_OPER_ID = "oper_id";
    public static final String COLUMN_NAME_CUMULATE_BUY_GAS = "cumulate_buy_gas";      //累计购气量
    public static final String COLUMN_NAME_CONTACT_MOBILE = "contact_mobile";        //联系电话

    public static final String COLUMN_NAME_USER_MOBILE = "user_mobile";

    public static final String COLUMN_NAME_NEW_USER_MOBILE = "new_user_mobile";       //新预留手机号

    /**
     * The four photo paths run pic_path, pic_path2, pic_path3, pic_path4. The first has no numeral
     * suffix, so code building these names from an index must treat index 1 separately.
     */
    public static final String COLUMN_NAME_PIC_PATH = "pic_path";

    public static final String COLUMN_NAME_PIC_PATH2 = "pic_path2";        //照片2

    public static final String COLUMN_NAME_PIC_PATH3 = "pic_path3";        //照片3

    public static final String COLUMN_NAME_PIC_PATH4 = "pic_path4";       //照片4

    public static final String COLUMN_NAME_READ_LAT_LON = "read_lat_lon";

    public static final String COLUMN_NAME_LAST_READ_TIME = "last_read_time";
    public static final String COLUMN_NAME_UPLOAD_TIME = "upload_time";
    public static final String COLUMN_NAME_USER_CODE = "user_code";


    public static final String COLUMN_NAME_GUESS_READING = "guess_reading";       //估抄量

    public static final String COLUMN_NAME_UPLOAD_STATE = "upload_state";
    public static final String COLUMN_NAME_RECORD_STATE = "record_state";

    public static final String COLUMN_NAME_WORK_REMARK = "work_remark";
    public static final String COLUMN_NAME_LONGTIME_NOT_USE_GAS = "longtime_not_use_gas";      //长时间未用气

    public static final String COLUMN_NAME_PIC_UPLOAD_STATE = "pic_upload_state";

    /**
     * pic_url to pic_url4 follow the same pattern as the path columns, again with no suffix on the
     * first.
     */
    public static final String COLUMN_NAME_PIC_URL = "pic_url";

    public static final String COLUMN_NAME_PIC_URL2 = "pic_url2";
    public static final String COLUMN_NAME_PIC_URL3 = "pic_url3";
    public static final String COLUMN_NAME_PIC_URL4 = "pic_url4";
    public static final String COLUMN_NAME_FLOW_READING = "flow_reading";       //流量表读数

    public static final String COLUMN_NAME_PUBLIC_CODE = "public_code";         //公共编码

    public static final String COLUMN_NAME_METER_PROTOCOL = "meter_protocol";   //表协议

    public static final String COLUMN_NAME_START_FIRE_TIME = "start_fire_time";      //点火时间

    public static final String COLUMN_NAME_PRINT_STATE = "print_state";         //打印状态

    public static final String COLUMN_NAME_PRINT_TIME = "print_time";     //打印时间

    public static final String COLUMN_NAME_CONTROLLER_READING = "controller_reading";       //控制器读数

    public static final String COLUMN_NAME_HAS_PAID = "has_paid";      //本月是否已划扣费

    public static final String COLUMN_NAME_HAS_CONTRACT = "has_contract";       //是否为合同用户

    /**
     * Stored as custLabel in camelCase, unlike the snake_case columns around it.
     */
    public static final String COLUMN_NAME_CUST_LABEL = "custLabel";     //用户标签

    public static final String COLUMN_NAME_POINT_NAME = "point_name";
    public static final String COLUMN_NAME_METER_ADDRESS = "meter_address";
    public static final String COLUMN_NAME_LAST_BUY_GAS_DATE = "last_buy_gas_date";     //末次购气日期
    /**
     * The stored name is change_data, so lookups must go through this constant rather than a name
     * guessed from CHANGE_DATE.
     */
    public static final String COLUMN_NAME_CHANGE_DATE = "change_data";      //换表日期
    public static final String COLUMN_NAME_LAST_WORK_REMARK = "last_work_remark";    //上次备注
    public static final String COLUMN_NAME_CURRENT_REC_TIME = "current_rec_time";
    public static final String COLUMN_NAME_ORDERS = "orders";        //工单号
    public static final String COLUMN_NAME_LAST_PAYMENT_METHOD = "last_payment_method";    //上次缴费方式
    public static final String COLUMN_NAME_MEASURING_POINT_ID = "measuring_point_id";  //计量点编号
}
