/*
 * Defines the SQLite schema for the reading data (the tables task, point, meter and meter_hi) and
 * brings an installed database up to version 153. SQLiteOpenHelper calls onCreate when no database
 * exists, which runs the four CREATE statements built from the string constants. It calls
 * onUpgrade when the stored version is lower, which runs, in ascending order, every ALTER block
 * whose threshold is above that stored version. The two paths must end with the same columns,
 * because a fresh install never passes through onUpgrade. meter and meter_hi share most of their
 * columns, and many blocks alter both.
 */
package cn.lansavio.embc.reading.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lansavio.embc.reading.utils.DateUtils;

import java.util.Date;

/**
 * Keeps no state beyond what SQLiteOpenHelper holds. Callers reach the database through the
 * inherited getWritableDatabase or getReadableDatabase, whose first call opens the file and
 * triggers onCreate or onUpgrade.
 */
public class ReadingDbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the database file and compares it on every open; a
	 * stored value below 153 runs onUpgrade with that value as oldVersion. A schema change needs
	 * this raised and a new block guarded by the new value. Lowering it on a device already at 153
	 * reaches the inherited onDowngrade, which is not overridden here and throws, so the open
	 * fails.
	 */
	public static final int DATABASE_VERSION = 153;
	/**
	 * Changing this name makes the helper start a new, empty file through onCreate and leaves the
	 * old file unused.
	 */
	public static final String DATABASE_NAME = "Reading.db";

	private static final String TAG = "ReadingDbHelper";

	/**
	 * Each fragment starts with a space, so a column name followed by its type reads, for example,
	 * "task_id TEXT". In the CREATE strings below, each line joins the previous column's type to
	 * the next column's name, so a column's type sits on the line after its name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String PRIMARY_KEY = " PRIMARY KEY";
	private static final String COMMA_SEP = ",";

	/**
	 * Declaring _id INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so an insert that
	 * leaves it out gets the next free integer. No column has NOT NULL, UNIQUE or a foreign key,
	 * so nothing in the schema ties the same-named task_id, point_id and oper_id values across
	 * tables.
	 */
	private static final String SQL_CREATE_TABLE_TASK = "CREATE TABLE task (_id" + INTEGER_TYPE
			+ PRIMARY_KEY + COMMA_SEP + "task_id"
			+ TEXT_TYPE + COMMA_SEP + "task_name"
			+ TEXT_TYPE  + COMMA_SEP + "start_date"
			+ TEXT_TYPE  + COMMA_SEP + "end_date"
			+ TEXT_TYPE + COMMA_SEP + "task_type"
			+ INTEGER_TYPE + COMMA_SEP + "total_meters"
			+ INTEGER_TYPE + COMMA_SEP + "read_meters"
			+ INTEGER_TYPE + COMMA_SEP + "upload_meters"
			+ INTEGER_TYPE + COMMA_SEP + "print_meters"
			+ INTEGER_TYPE + COMMA_SEP + "download_status"
			+ INTEGER_TYPE + COMMA_SEP + "cust_update_time"
			+ TEXT_TYPE + COMMA_SEP + "out_time_meters"
			+ INTEGER_TYPE + COMMA_SEP + "oper_id"
			+ TEXT_TYPE + " )";

	/**
	 * The same layout rules as task apply here. regionCode and region_name reached upgraded
	 * installs through the blocks for 103 and 105, so they must stay in this string for a fresh
	 * install to match.
	 */
	private static final String SQL_CREATE_TABLE_POINT = "CREATE TABLE point (_id" + INTEGER_TYPE
			+ PRIMARY_KEY + COMMA_SEP + "point_id"
			+ TEXT_TYPE + COMMA_SEP + "point_name"
			+ TEXT_TYPE + COMMA_SEP + "region_name"
			+ TEXT_TYPE + COMMA_SEP + "regionCode"
			+ TEXT_TYPE + COMMA_SEP + "point_lat_lon"
			+ TEXT_TYPE + COMMA_SEP + "remark"
			+ TEXT_TYPE + COMMA_SEP + "total_meters"
			+ INTEGER_TYPE + COMMA_SEP + "read_meters"
			+ INTEGER_TYPE + COMMA_SEP + "upload_meters"
			+ INTEGER_TYPE + COMMA_SEP + "print_meters"
			+ INTEGER_TYPE + COMMA_SEP + "point_type"
			+ TEXT_TYPE + COMMA_SEP + "task_id"
			+ TEXT_TYPE + COMMA_SEP + "oper_id"
			+ TEXT_TYPE + " )";

	/**
	 * Every column an onUpgrade block adds to meter must also be listed here, because a fresh
	 * install reaches version 153 through onCreate alone. ADD COLUMN appends at the end, so an
	 * upgraded table's column order differs from this one. Code reading rows should therefore look
	 * columns up by name, not by position.
	 */
	private static final String SQL_CREATE_TABLE_METER = "CREATE TABLE meter (_id" + INTEGER_TYPE
			+ PRIMARY_KEY + COMMA_SEP + "meter_id"
			+ TEXT_TYPE + COMMA_SEP + "meter_code"
			+ TEXT_TYPE + COMMA_SEP + "user_name"
			+ TEXT_TYPE + COMMA_SEP + "user_code"
			+ TEXT_TYPE + COMMA_SEP + "cust_id"
			+ TEXT_TYPE + COMMA_SEP + "meter_remark"
			+ TEXT_TYPE + COMMA_SEP + "sc_info"
			+ TEXT_TYPE + COMMA_SEP + "public_code"
			+ TEXT_TYPE + COMMA_SEP + "user_mobile"
			+ TEXT_TYPE + COMMA_SEP + "contact_mobile"
			+ TEXT_TYPE + COMMA_SEP + "last_read_time"
			+ TEXT_TYPE + COMMA_SEP + "meter_type"
			+ TEXT_TYPE + COMMA_SEP + "read_type"
			+ TEXT_TYPE + COMMA_SEP + "meter_protocol"
			+ TEXT_TYPE + COMMA_SEP + "meter_address"
			+ TEXT_TYPE + COMMA_SEP + "record_id"
			+ TEXT_TYPE + COMMA_SEP + "read_lat_lon"
			+ TEXT_TYPE + COMMA_SEP + "last_reading"
			+ TEXT_TYPE + COMMA_SEP + "current_reading"
			+ TEXT_TYPE + COMMA_SEP + "remain_gas"
			+ TEXT_TYPE + COMMA_SEP + "cumulate_gas"
			+ TEXT_TYPE + COMMA_SEP + "cumulate_buy_gas"
			+ TEXT_TYPE + COMMA_SEP + "last_buy_gas_date"
			+ TEXT_TYPE + COMMA_SEP + "current_rec_time"
			+ INTEGER_TYPE + COMMA_SEP + "record_state"
			+ TEXT_TYPE + COMMA_SEP + "pic_path"
			+ TEXT_TYPE + COMMA_SEP + "pic_url"
			+ TEXT_TYPE + COMMA_SEP + "pic_path2"
			+ TEXT_TYPE + COMMA_SEP + "pic_url2"
			+ TEXT_TYPE + COMMA_SEP + "pic_upload_state"
			+ INTEGER_TYPE + COMMA_SEP + "read_state"
			+ INTEGER_TYPE + COMMA_SEP + "unread_type"
			+ INTEGER_TYPE + COMMA_SEP + "upload_state"
			+ INTEGER_TYPE + COMMA_SEP + "upload_time"
			+ INTEGER_TYPE + COMMA_SEP + "print_state"
			+ INTEGER_TYPE + COMMA_SEP + "print_time"
			+ INTEGER_TYPE + COMMA_SEP + "task_id"
			+ TEXT_TYPE + COMMA_SEP + "point_id"
			+ TEXT_TYPE + COMMA_SEP + "regionCode"
			+ TEXT_TYPE + COMMA_SEP + "community"
			+ TEXT_TYPE + COMMA_SEP + "building"
			+ TEXT_TYPE + COMMA_SEP + "unit"
			+ TEXT_TYPE + COMMA_SEP + "room_id"
			+ INTEGER_TYPE + COMMA_SEP + "point_name"
			+ TEXT_TYPE + COMMA_SEP + "controller_reading"
			+ TEXT_TYPE + COMMA_SEP + "balance"
			+ TEXT_TYPE + COMMA_SEP + "ic_meter_type"
			+ TEXT_TYPE + COMMA_SEP + "orders"
			+ TEXT_TYPE + COMMA_SEP + "oper_id"
			+ TEXT_TYPE + COMMA_SEP + "new_user_mobile"
			+ TEXT_TYPE + COMMA_SEP + "new_contact_mobile"
			+ TEXT_TYPE + COMMA_SEP + "user_usage_tag"
			+ TEXT_TYPE + COMMA_SEP + "work_remark"
			+ TEXT_TYPE + COMMA_SEP + "pic_path3"
			+ TEXT_TYPE + COMMA_SEP + "pic_url3"
			+ TEXT_TYPE + COMMA_SEP + "pic_path4"
			+ TEXT_TYPE + COMMA_SEP + "pic_url4"
			+ TEXT_TYPE + COMMA_SEP + "longtime_not_use_gas"
			+ TEXT_TYPE + COMMA_SEP + "flow_reading"
			+ TEXT_TYPE + COMMA_SEP + "new_msg_flag"
			+ TEXT_TYPE + COMMA_SEP + "last_work_remark"
			+ TEXT_TYPE + COMMA_SEP + "install_data"
			+ TEXT_TYPE + COMMA_SEP + "start_fire_time"
			+ TEXT_TYPE + COMMA_SEP + "change_data"
			+ TEXT_TYPE + COMMA_SEP + "guess_reading"
			+ TEXT_TYPE + COMMA_SEP + "last_sc_time"
			+ TEXT_TYPE + COMMA_SEP + "last_sc_state"
			+ TEXT_TYPE + COMMA_SEP + "exist_sc_task"
			+ TEXT_TYPE + COMMA_SEP + "sc_task_id"
			+ TEXT_TYPE + COMMA_SEP + "measuring_point_id"
			+ TEXT_TYPE + COMMA_SEP + "last_payment_method"
			+ TEXT_TYPE + COMMA_SEP + "has_paid"
			+ INTEGER_TYPE + COMMA_SEP + "custLabel"
			+ TEXT_TYPE + COMMA_SEP + "out_time_meters"
			+ INTEGER_TYPE + COMMA_SEP + "reading_numb"
			+ INTEGER_TYPE + COMMA_SEP + "user_state"
			+ TEXT_TYPE + COMMA_SEP + "is_gong_user"
			+ TEXT_TYPE + COMMA_SEP + "cust_id_card"
			+ TEXT_TYPE + COMMA_SEP + "has_contract"
			+ TEXT_TYPE + COMMA_SEP + "gas_prop_type"
			+ TEXT_TYPE + COMMA_SEP + "gas_cust_type"
			+ TEXT_TYPE + " )";


	/**
	 * Here _id is declared without PRIMARY KEY, so it is an ordinary column: SQLite does not fill
	 * it in, and several rows can share one value. The table repeats most meter columns but not
	 * reading_numb, user_state, is_gong_user, cust_id_card, has_contract, pic_path4 or pic_url4,
	 * which the blocks for 148 to 152 add only to meter.
	 */
	private static final String SQL_CREATE_TABLE_METER_HI = "CREATE TABLE meter_hi (_id" + INTEGER_TYPE
			+ COMMA_SEP + "meter_id"
			+ TEXT_TYPE + COMMA_SEP + "meter_code"
			+ TEXT_TYPE + COMMA_SEP + "user_name"
			+ TEXT_TYPE + COMMA_SEP + "user_code"
			+ TEXT_TYPE + COMMA_SEP + "cust_id"
			+ TEXT_TYPE + COMMA_SEP + "meter_remark"
			+ TEXT_TYPE + COMMA_SEP + "sc_info"
			+ TEXT_TYPE + COMMA_SEP + "public_code"
			+ TEXT_TYPE + COMMA_SEP + "user_mobile"
			+ TEXT_TYPE + COMMA_SEP + "last_read_time"
			+ TEXT_TYPE + COMMA_SEP + "meter_type"
			+ TEXT_TYPE + COMMA_SEP + "read_type"
			+ TEXT_TYPE + COMMA_SEP + "meter_protocol"
			+ TEXT_TYPE + COMMA_SEP + "meter_address"
			+ TEXT_TYPE + COMMA_SEP + "record_id"
			+ TEXT_TYPE + COMMA_SEP + "read_lat_lon"
			+ TEXT_TYPE + COMMA_SEP + "last_reading"
			+ TEXT_TYPE + COMMA_SEP + "current_reading"
			+ TEXT_TYPE + COMMA_SEP + "remain_gas"
			+ TEXT_TYPE + COMMA_SEP + "cumulate_gas"
			+ TEXT_TYPE + COMMA_SEP + "cumulate_buy_gas"
			+ TEXT_TYPE + COMMA_SEP + "last_buy_gas_date"
			+ TEXT_TYPE + COMMA_SEP + "current_rec_time"
			+ INTEGER_TYPE + COMMA_SEP + "record_state"
			+ TEXT_TYPE + COMMA_SEP + "pic_path"
			+ TEXT_TYPE + COMMA_SEP + "pic_url"
			+ TEXT_TYPE + COMMA_SEP + "pic_path2"
			+ TEXT_TYPE + COMMA_SEP + "pic_url2"
			+ TEXT_TYPE + COMMA_SEP + "pic_upload_state"
			+ INTEGER_TYPE + COMMA_SEP + "read_state"
			+ INTEGER_TYPE + COMMA_SEP + "unread_type"
			+ INTEGER_TYPE + COMMA_SEP + "upload_state"
			+ INTEGER_TYPE + COMMA_SEP + "upload_time"
			+ INTEGER_TYPE + COMMA_SEP + "print_state"
			+ INTEGER_TYPE + COMMA_SEP + "print_time"
			+ INTEGER_TYPE + COMMA_SEP + "task_id"
			+ TEXT_TYPE + COMMA_SEP + "point_id"
			+ TEXT_TYPE + COMMA_SEP + "regionCode"
			+ TEXT_TYPE + COMMA_SEP + "community"
			+ TEXT_TYPE + COMMA_SEP + "building"
			+ TEXT_TYPE + COMMA_SEP + "unit"
			+ TEXT_TYPE + COMMA_SEP + "room_id"
			+ INTEGER_TYPE + COMMA_SEP + "point_name"
			+ TEXT_TYPE + COMMA_SEP + "controller_reading"
			+ TEXT_TYPE + COMMA_SEP + "balance"
			+ TEXT_TYPE + COMMA_SEP + "ic_meter_type"
			+ TEXT_TYPE + COMMA_SEP + "orders"
			+ TEXT_TYPE + COMMA_SEP + "oper_id"
			+ TEXT_TYPE + COMMA_SEP + "new_user_mobile"
			+ TEXT_TYPE + COMMA_SEP + "contact_mobile"
			+ TEXT_TYPE + COMMA_SEP + "new_contact_mobile"
			+ TEXT_TYPE + COMMA_SEP + "user_usage_tag"
			+ TEXT_TYPE + COMMA_SEP + "work_remark"
			+ TEXT_TYPE + COMMA_SEP + "pic_path3"
			+ TEXT_TYPE + COMMA_SEP + "pic_url3"
			+ TEXT_TYPE + COMMA_SEP + "longtime_not_use_gas"
			+ TEXT_TYPE + COMMA_SEP + "flow_reading"
			+ TEXT_TYPE + COMMA_SEP + "new_msg_flag"
			+ TEXT_TYPE + COMMA_SEP + "last_work_remark"
			+ TEXT_TYPE + COMMA_SEP + "install_data"
			+ TEXT_TYPE + COMMA_SEP + "start_fire_time"
			+ TEXT_TYPE + COMMA_SEP + "change_data"
			+ TEXT_TYPE + COMMA_SEP + "guess_reading"
			+ TEXT_TYPE + COMMA_SEP + "last_sc_time"
			+ TEXT_TYPE + COMMA_SEP + "last_sc_state"
			+ TEXT_TYPE + COMMA_SEP + "exist_sc_task"
			+ TEXT_TYPE + COMMA_SEP + "sc_task_id"
			+ TEXT_TYPE + COMMA_SEP + "measuring_point_id"
			+ TEXT_TYPE + COMMA_SEP + "last_payment_method"
			+ TEXT_TYPE + COMMA_SEP + "has_paid"
			+ INTEGER_TYPE + COMMA_SEP + "custLabel"
			+ TEXT_TYPE + COMMA_SEP + "out_time_meters"
			+ INTEGER_TYPE + COMMA_SEP + "gas_prop_type"
			+ TEXT_TYPE + COMMA_SEP + "gas_cust_type"
			+ TEXT_TYPE + " )";

	/**
	 * meter_hi with the columns it had at version 116. The onUpgrade blocks from 120 on add the
	 * others, so an install upgraded from below 116 ends with the columns onCreate gives.
	 */
	private static final String SQL_CREATE_TABLE_METER_HI_116 = "CREATE TABLE meter_hi (_id INTEGER, meter_id TEXT,"
			+ " meter_code TEXT, user_name TEXT, user_mobile TEXT, last_read_time TEXT, meter_type TEXT, read_type TEXT,"
			+ " meter_protocol TEXT, meter_address TEXT, record_id TEXT, read_lat_lon TEXT, last_reading TEXT,"
			+ " current_reading TEXT, remain_gas TEXT, cumulate_gas TEXT, cumulate_buy_gas TEXT, last_buy_gas_date TEXT,"
			+ " current_rec_time INTEGER, record_state TEXT, pic_path TEXT, pic_url TEXT, pic_upload_state INTEGER,"
			+ " read_state INTEGER, unread_type INTEGER, upload_state INTEGER, upload_time INTEGER, print_state INTEGER,"
			+ " print_time INTEGER, task_id TEXT, point_id TEXT, regionCode TEXT, room_id INTEGER, point_name TEXT,"
			+ " oper_id TEXT, start_fire_time TEXT )";


	/**
	 * Passes a null CursorFactory, so queries return SQLite's default cursors. Nothing is opened
	 * here; the file is opened when a get...Database method is first called.
	 */
	public ReadingDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet. SQLiteOpenHelper wraps it in a
	 * transaction and then records version 153, so no onUpgrade block runs after it. No table
	 * references another, so the order of these four statements carries no dependency.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_TASK);
		db.execSQL(SQL_CREATE_TABLE_POINT);
		db.execSQL(SQL_CREATE_TABLE_METER);
		// Creates meter_hi in its full current form; the version-116 string is used only by
		// onUpgrade.
		db.execSQL(SQL_CREATE_TABLE_METER_HI);
	}

	/**
	 * Each block is guarded by oldVersion being below its threshold, not equal to it, so no block
	 * is skipped. An install at 145 runs the blocks for 146 through 153 in turn, and one at 102
	 * runs every block. newVersion is never read; the end state is whatever the last block
	 * produces. SQLiteOpenHelper runs this method in one transaction. A failing statement, such as
	 * ADD COLUMN for a column that already exists, rolls back all blocks and leaves the stored
	 * version unchanged, so the next open retries from the same oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// No block creates task, point or meter, so an install below 103 must already have all
		// three tables. They must also lack the columns this block and the later ones add, since
		// ADD COLUMN throws for a column that is already present.
		if (oldVersion < 103) {
			db.execSQL("ALTER TABLE point ADD COLUMN regionCode TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN regionCode TEXT");
		}
		if (oldVersion < 104) {
			db.execSQL("ALTER TABLE meter ADD COLUMN remain_gas TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN cumulate_gas TEXT");
		}
		if (oldVersion < 105) {
			db.execSQL("ALTER TABLE point ADD COLUMN region_name TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN room_id INTEGER");
		}
		// meter_hi is created as it was at version 116; the later blocks add its other columns.
		if (oldVersion < 116) {
			// This must run before the block for 120, the first one that alters meter_hi. An
			// install at 116 or later skips this block and already has the table.
			db.execSQL(SQL_CREATE_TABLE_METER_HI_116);
			db.execSQL("ALTER TABLE meter ADD COLUMN cumulate_buy_gas TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN last_buy_gas_date TEXT");
		}
		if (oldVersion < 120) {
			db.execSQL("ALTER TABLE meter ADD COLUMN community TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN building TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN unit TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN user_code TEXT");

			db.execSQL("ALTER TABLE meter_hi ADD COLUMN community TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN building TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN unit TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN user_code TEXT");
		}
		if(oldVersion < 121){
			db.execSQL("ALTER TABLE meter ADD COLUMN public_code TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN public_code TEXT");
		}
		if(oldVersion < 124){
			db.execSQL("ALTER TABLE task ADD COLUMN start_date TEXT");
			db.execSQL("ALTER TABLE task ADD COLUMN end_date TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN cust_id TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN cust_id TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN meter_remark TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN meter_remark TEXT");
		}
		if(oldVersion < 126){
			db.execSQL("ALTER TABLE meter ADD COLUMN sc_info TEXT");
		}
		// Split from the block above: an install at 126 or 127 runs only this one and gets sc_info
		// in meter_hi, while an install below 126 runs both.
		if(oldVersion < 128){
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN sc_info TEXT");
		}
		if(oldVersion < 129){
			db.execSQL("ALTER TABLE task ADD COLUMN cust_update_time TEXT");
			// Fills cust_update_time in every existing task row with the upgrade moment, formatted
			// by DateUtils.dateTimeFormat and wrapped in single quotes as an SQL literal, so rows
			// from before 129 do not read NULL. A fresh install never runs this, and its column
			// stays NULL until code writes it.
			db.execSQL("UPDATE task SET cust_update_time = '" + DateUtils.dateTimeFormat(new Date()) + "'");
		}
		if(oldVersion < 130){
			db.execSQL("ALTER TABLE meter ADD COLUMN controller_reading TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN controller_reading TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN balance TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN balance TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN orders TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN orders TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN ic_meter_type TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN ic_meter_type TEXT");
		}
		if(oldVersion < 131){
			db.execSQL("ALTER TABLE meter ADD COLUMN new_user_mobile TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN new_user_mobile TEXT");

			db.execSQL("ALTER TABLE meter ADD COLUMN user_usage_tag TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN user_usage_tag TEXT");

			db.execSQL("ALTER TABLE meter ADD COLUMN pic_path2 TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN pic_path2 TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN pic_url2 TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN pic_url2 TEXT");
		}
		if(oldVersion < 132){
			db.execSQL("ALTER TABLE meter ADD COLUMN gas_cust_type TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN gas_cust_type TEXT");
		}
		if(oldVersion < 133){
			db.execSQL("ALTER TABLE meter ADD COLUMN contact_mobile TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN contact_mobile TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN new_contact_mobile TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN new_contact_mobile TEXT");
		}
		if(oldVersion < 134){
			db.execSQL("ALTER TABLE meter ADD COLUMN work_remark TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN pic_path3 TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN pic_url3 TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN longtime_not_use_gas TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN flow_reading TEXT");

			db.execSQL("ALTER TABLE meter_hi ADD COLUMN work_remark TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN pic_path3 TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN pic_url3 TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN longtime_not_use_gas TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN flow_reading TEXT");
		}
		if(oldVersion < 140){
			db.execSQL("ALTER TABLE meter ADD COLUMN new_msg_flag TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN last_work_remark TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN install_data TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN change_data TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN guess_reading TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN last_sc_time TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN last_sc_state TEXT");

			db.execSQL("ALTER TABLE meter_hi ADD COLUMN new_msg_flag TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN last_work_remark TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN install_data TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN change_data TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN guess_reading TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN last_sc_time TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN last_sc_state TEXT");
		}
		if(oldVersion < 141){
			db.execSQL("ALTER TABLE meter ADD COLUMN measuring_point_id TEXT");

			db.execSQL("ALTER TABLE meter_hi ADD COLUMN measuring_point_id TEXT");
		}
		if(oldVersion < 142){
			db.execSQL("ALTER TABLE meter ADD COLUMN last_payment_method TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN last_payment_method TEXT");

			// With DEFAULT 0, rows already in either table read 0 for has_paid instead of NULL. On
			// upgraded installs, later inserts that leave the column out also get 0.
			db.execSQL("ALTER TABLE meter ADD COLUMN has_paid INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN has_paid INTEGER DEFAULT 0");
		}
		if(oldVersion < 143){
			db.execSQL("ALTER TABLE meter ADD COLUMN exist_sc_task TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN sc_task_id TEXT");

			db.execSQL("ALTER TABLE meter_hi ADD COLUMN exist_sc_task TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN sc_task_id TEXT");
		}
		if(oldVersion < 144){
			// meter_hi is not altered here because its 116 definition already includes
			// start_fire_time, and adding the column again would throw.
			db.execSQL("ALTER TABLE meter ADD COLUMN start_fire_time TEXT");
		}
		if(oldVersion < 145){
			db.execSQL("ALTER TABLE meter ADD COLUMN custLabel TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN custLabel TEXT");	
		}
		if(oldVersion < 146){
			// DEFAULT 0 makes existing task rows read 0 for this count instead of NULL. meter and
			// meter_hi get the same column one version later, so an install at 146 runs only the
			// next block.
			db.execSQL("ALTER TABLE task ADD COLUMN out_time_meters INTEGER DEFAULT 0");	
		}
		if(oldVersion < 147){
			db.execSQL("ALTER TABLE meter ADD COLUMN out_time_meters INTEGER DEFAULT 0");	
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN out_time_meters INTEGER DEFAULT 0");
		}
		if(oldVersion < 148){
			// The blocks from here to 152 alter only meter, matching the columns that meter_hi's
			// CREATE string leaves out. Giving meter_hi one of these columns later would need a
			// new block and an edit to that string.
			db.execSQL("ALTER TABLE meter ADD COLUMN reading_numb INTEGER");	
		}
		if(oldVersion < 149){
			db.execSQL("ALTER TABLE meter ADD COLUMN user_state INTEGER");	
			db.execSQL("ALTER TABLE meter ADD COLUMN is_gong_user INTEGER");	
		}
		if(oldVersion < 150){
			db.execSQL("ALTER TABLE meter ADD COLUMN cust_id_card TEXT");	
		}
		if(oldVersion < 151){
			db.execSQL("ALTER TABLE meter ADD COLUMN pic_path4 TEXT");
			db.execSQL("ALTER TABLE meter ADD COLUMN pic_url4 TEXT");
		}
		if(oldVersion < 152){
			db.execSQL("ALTER TABLE meter ADD COLUMN has_contract TEXT");
		}
		// This block is the last and the one that reaches DATABASE_VERSION. The next schema change
		// goes after it with a threshold of 154, along with raising DATABASE_VERSION to match and
		// adding the column to each affected CREATE string.
		if(oldVersion < 153){
			db.execSQL("ALTER TABLE meter ADD COLUMN gas_prop_type TEXT");
			db.execSQL("ALTER TABLE meter_hi ADD COLUMN gas_prop_type TEXT");
		}
	}
}
