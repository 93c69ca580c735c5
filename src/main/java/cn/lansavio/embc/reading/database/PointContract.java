/*
 * Names the SQLite table point and its columns as string constants, with _ID and _COUNT inherited
 * from BaseColumns. task_id, point_id, point_name, regionCode and oper_id are spelled exactly as
 * in MeterContract.
 */
package cn.lansavio.embc.reading.database;

import android.provider.BaseColumns;

public class PointContract implements BaseColumns {
    public static final String TABLE_NAME = "point";

    public static final String COLUMN_NAME_TASK_ID = "task_id";
    public static final String COLUMN_NAME_POINT_ID = "point_id";
    public static final String COLUMN_NAME_POINT_NAME = "point_name";
    public static final String COLUMN_NAME_REGION_CODE = "regionCode";
    public static final String COLUMN_NAME_POINT_LAT_LON = "point_lat_lon";
    public static final String COLUMN_NAME_POINT_TYPE = "point_type";
    /**
     * total_meters, read_meters, print_meters and upload_meters are four separate columns. Nothing
     * here keeps their values consistent with each other or with the meter table.
     */
    public static final String COLUMN_NAME_TOTAL_METERS = "total_meters";
    public static final String COLUMN_NAME_READ_METERS = "read_meters";
    public static final String COLUMN_NAME_PRINT_METERS = "print_meters";
    public static final String COLUMN_NAME_UPLOAD_METERS = "upload_meters";
    public static final String COLUMN_NAME_REMARK = "remark";
    public static final String COLUMN_NAME_OPER_ID = "oper_id";
    public static final String COLUMN_NAME_REGION_NAME = "region_name";
}
