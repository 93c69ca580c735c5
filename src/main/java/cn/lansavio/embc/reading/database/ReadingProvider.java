/*
 * Exposes the meter-reading SQLite tables to other components through a ContentResolver: each call
 * maps its URI through uriMatcher to a table code and runs the matching SQLiteDatabase operation.
 * Meter, point and task can be queried, inserted, updated and deleted, while record is a
 * query-only join of all three. Every operation opens the database through the helper built in
 * onCreate, so onCreate must run first, and each write notifies observers of the URI it was given.
 */
package cn.lansavio.embc.reading.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * 抄表内容提供者
 */
public class ReadingProvider extends ContentProvider{
    public static final String AUTHORITY = "cn.lansavio.embc.reading.provider";
    /**
     * Clients pass these URIs; each path has one code registered in the static block, and a URI
     * only matches when its authority is this exact string.
     */
    public static final Uri METER_URI = Uri.parse("content://" + AUTHORITY + "/meter");
    public static final Uri POINT_URI = Uri.parse("content://" + AUTHORITY + "/point");
    public static final Uri TASK_URI = Uri.parse("content://" + AUTHORITY + "/task");
    public static final Uri RECORD_URI = Uri.parse("content://" + AUTHORITY + "/record");
    private ReadingDbHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Codes 0 to 3 are what uriMatcher returns for the meter, point, task and record paths, and
     * they select the branch in each switch below.
     */
    private static final int TABLE_METER = 0;
    private static final int TABLE_POINT = 1;
    private static final int TABLE_TASK = 2;
    private static final int TABLE_RECORD = 3;
    private static final int TABLE_HT_TASK = 4;
    private static final int TABLE_HT_REPEAT = 6;
    private static final UriMatcher uriMatcher;

    static {
        // Unregistered paths match as NO_MATCH (-1) and fall through every switch; this includes
        // item URIs such as meter/5, the kind that insert returns.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "meter", TABLE_METER);
        uriMatcher.addURI(AUTHORITY, "point", TABLE_POINT);
        uriMatcher.addURI(AUTHORITY, "task", TABLE_TASK);
        uriMatcher.addURI(AUTHORITY, "record", TABLE_RECORD);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new ReadingDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The database is fetched again on each call and kept in the shared field; dbHelper is
        // null until onCreate has run.
        db = dbHelper.getWritableDatabase();
        // Stays null for an unmatched URI, so the caller gets no cursor.
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case TABLE_METER:{
                cursor = db.query("meter", projection, selection, selectionArgs, null, null, sortOrder, null);
            }break;
            case TABLE_POINT:{
                cursor = db.query("point", projection, selection, selectionArgs, null, null, sortOrder, null);
            }break;
            case TABLE_TASK:{
                cursor = db.query(TaskContract.TABLE_NAME, projection, selection, selectionArgs, null,null, sortOrder,null);
            }break;
            case TABLE_RECORD:{
                // The inner joins keep only meter rows whose task_id has a task row and whose
                // point_id has a point row; for example, a meter with task_id 3 is absent when no
                // task 3 exists.
                cursor = db.query("meter INNER JOIN point," + TaskContract.TABLE_NAME
                                  +" ON meter.task_id = "+TaskContract.TABLE_NAME+"."+TaskContract.COLUMN_NAME_TASK_ID
                                  +" AND meter.point_id = point.point_id",projection,selection,selectionArgs, null, null,sortOrder,null);
                // A null projection gives all columns of the join.
            }break;
        }
        if (cursor != null) {
            // Registers the cursor for changes on the queried URI only; writes notify just the URI
            // they came through, so a record cursor is not told of meter, point or task writes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case TABLE_METER:
                return "vnd.android.cursor.dir/vnd."+AUTHORITY+".meter";
            case TABLE_POINT:
                return "vnd.android.cursor.dir/vnd."+AUTHORITY+".point";
            case TABLE_TASK:
                return "vnd.android.cursor.dir/vnd."+AUTHORITY+".task";
            case TABLE_RECORD:
                return "vnd.android.cursor.dir/vnd."+AUTHORITY+".record";
        }
        // Unmatched URIs have no MIME type.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uriMatcher.match(uri)){
            case TABLE_METER:{
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // still ends up in the returned URI; row id 7 gives .../meter/7.
                id = db.insert("meter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse("content://" + AUTHORITY + "/meter/" + id);
            }
            case TABLE_POINT:{
                id = db.insert("point",null,values);
                getContext().getContentResolver().notifyChange(uri,null);
                return Uri.parse("content://"+AUTHORITY+"/point/"+id);
            }
            case TABLE_TASK:{
                id = db.insert(TaskContract.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri,null);
                return Uri.parse("content://"+AUTHORITY+"/task/"+id);
            }
        }
        // Record and unmatched URIs insert nothing and return null without notifying.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for record and unmatched URIs, which delete nothing.
        int deleteCount = 0;
        db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case TABLE_METER:{
                // A null selection deletes every row of the table, as SQLiteDatabase.delete does.
                deleteCount = db.delete("meter", selection, selectionArgs);
                // Observers are notified even when no row matched the selection.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case TABLE_POINT:{
                deleteCount = db.delete("point",selection,selectionArgs);
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            }
            case TABLE_TASK:{
                deleteCount = db.delete(TaskContract.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
        }
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        switch (uriMatcher.match(uri)) {
            case TABLE_METER:{
                updateCount = db.update("meter", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case TABLE_POINT:{
                updateCount = db.update("point", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case TABLE_TASK:{
                updateCount = db.update(TaskContract.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            // Reached by record and unmatched URIs; it logs the zero count and updates nothing.
            default:{
                Log.i("test","updateCount = "+updateCount);
                break;
            }
        }
        return updateCount;
    }
}
