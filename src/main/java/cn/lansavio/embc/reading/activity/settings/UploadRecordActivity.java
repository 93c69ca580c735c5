/*
 * Lists the current operator's meter records with their upload time, read state and upload state,
 * and lets the user narrow the list through a search dialog. The activity is its own loader
 * callback. Loader 0, started at the end of onCreate, loads every record of the operator. Each
 * search restarts loader 1 with the dialog's values in a Bundle, and onCreateLoader turns them
 * into a parameterised query on ReadingProvider.RECORD_URI. Every finished cursor is swapped into
 * the one adapter, so the list shows whichever load delivered last.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.UploadRecordListAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UploadRecordActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ListView uploadList;
    private UploadRecordListAdapter uploadRecordListAdapter;

    private APP app;
    private User user;

    private AlertDialog searchDialog;
    private EditText num;

    /**
     * The last searched text for each field. Empty means no filter for that field, and the search
     * button overwrites all three each time.
     */
    private String taskName = "";
    private String pointName = "";
    private String meterCode = "";
    /**
     * -1 means no choice yet. The spinners set 0, 1 or 2 from their positions, and onCreateLoader
     * maps each to a LIKE pattern.
     */
    private int readState = -1;
    private int uploadState = -1;
    /**
     * Upload time bounds in milliseconds. -1 means unbounded, because onCreateLoader binds only
     * values above 0.
     */
    private long start = -1;
    private long end = -1;

    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_record);

        app = (APP) this.getApplication();
        user = app.getCurrentUser();

        initToolbar(R.id.upload_record_toolbar, getString(R.string.activity_title_upload_record));

        uploadList = (ListView) findViewById(R.id.upload_record_list_view);
        uploadRecordListAdapter = new UploadRecordListAdapter(this, null, true);
        uploadList.setAdapter(uploadRecordListAdapter);

        searchDialog = new AlertDialog.Builder(UploadRecordActivity.this).create();
        // Formats only the date for the labels; the bounds kept in start and end also carry the
        // time of day.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        View searchDialogView = getLayoutInflater().inflate(R.layout.search_dialog, null, false);

        final EditText taskNameText = (EditText) searchDialogView.findViewById(R.id.search_dialog_task_name);
        if (taskName.length() > 0) {
            taskNameText.setText(taskName);
        }
        final EditText pointNameText = (EditText) searchDialogView.findViewById(R.id.search_dialog_point_name);
        if (pointName.length() > 0) {
            pointNameText.setText(pointName);
        }
        final EditText meterCodeText = (EditText) searchDialogView.findViewById(R.id.search_dialog_meter_code);
        if (meterCode.length() > 0) {
            meterCodeText.setText(meterCode);
        }

        // Shared by both pickers, each of which opens at the date the calendar last held. After a
        // start date is picked, the stop picker opens on that same day.
        calendar = Calendar.getInstance(Locale.CHINA);
        final TextView startDate = (TextView) searchDialogView.findViewById(R.id.search_dialog_start_date);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(UploadRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // DatePicker passes a 0-based month, which Calendar.set expects.
                                // The search starts at the beginning of the chosen day.
                                calendar.set(year, month, day, 0, 0, 0);
                                // Stored at once, so a picked date stays in effect for the next
                                // search even if the dialog is then cancelled.
                                start = calendar.getTimeInMillis();
                                startDate.setText(dateFormatter.format(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)).show();
            }
        });
        // With no start bound, the calendar is reset to the current date so the pickers open on
        // today.
        if (start > 0) {
            calendar.setTimeInMillis(start);
            startDate.setText(dateFormatter.format(calendar.getTime()));
        } else {
            calendar.setTime(new Date());
        }

        final TextView stopDate = (TextView) searchDialogView.findViewById(R.id.search_dialog_stop_date);
        stopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(UploadRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The search ends at the end of the chosen day.
                                calendar.set(year, month, day, 23, 59, 59);
                                // Picking the same day in both pickers gives start at 00:00:00 and
                                // end at 23:59:59 of that day, which limits the search to that one
                                // day.
                                end = calendar.getTimeInMillis();
                                stopDate.setText(dateFormatter.format(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)).show();
            }
        });
        if (end > 0) {
            calendar.setTimeInMillis(end);
            stopDate.setText(dateFormatter.format(calendar.getTime()));
        } else {
            calendar.setTime(new Date());
        }

        final Spinner readStateSpinner = (Spinner) searchDialogView.findViewById(R.id.search_dialog_read_state);
        readStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position is copied as is: 0, 1 and 2 become readState 0, 1 and 2, and any
                // other position leaves the previous value.
                switch (position) {
                    case 0:
                        readState = 0;
                        break;
                    case 1:
                        readState = 1;
                        break;
                    case 2:
                        readState = 2;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        readStateSpinner.setSelection(readState);

        final Spinner uploadStateSpinner = (Spinner) searchDialogView.findViewById(R.id.search_dialog_upload_state);
        uploadStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                switch (position) {
                    case 0:
                        uploadState = 0;
                        break;
                    case 1:
                        uploadState = 1;
                        break;
                    case 2:
                        uploadState = 2;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        uploadStateSpinner.setSelection(uploadState);

        TextView searchBt = (TextView) searchDialogView.findViewById(R.id.search_dialog_search);
        searchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects every filter into a Bundle under fixed keys that onCreateLoader reads
                // back by the same names, so renaming a key means changing it in both places.
                Bundle data = new Bundle();

                taskName = taskNameText.getText().toString().trim();
                data.putString("taskName", taskName);

                pointName = pointNameText.getText().toString().trim();
                data.putString("pointName", pointName);

                meterCode = meterCodeText.getText().toString().trim();
                data.putString("meterCode", meterCode);

                data.putLong("uploadTimeStart", start);
                data.putLong("uploadTimeEnd", end);

                data.putInt("readState", readState);

                data.putInt("uploadState", uploadState);

                // restartLoader drops any earlier loader 1 and builds a new one from this Bundle,
                // so each search runs fresh instead of reusing old arguments.
                getSupportLoaderManager().restartLoader(1, data, UploadRecordActivity.this);
                searchDialog.dismiss();
            }
        });

        TextView cancelBt = (TextView) searchDialogView.findViewById(R.id.search_dialog_is_cancel);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });

        searchDialog.setView(searchDialogView);
        searchDialog.setCancelable(true);

        // No Bundle is passed, because loader 0 needs only the operator id of the current user.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_record_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.upload_record_menu_search:
                searchDialog.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {

        // meter._id gives the cursor the _id column that a CursorAdapter needs. The other columns
        // are qualified by table because meter, task and point columns come back together.
        String[] projection = new String[]{
                "meter._id",
                "task.task_name",
                "point.point_name",
                "meter.meter_code",
                "meter.upload_time",
                "meter.read_state",
                "meter.upload_state",};

        String selections = null;
        String[] selectionArgs = null;
        switch (id) {
            case 0:
                // Loader 0 filters only by operator, so it shows all of this operator's records.
                selections = "meter.oper_id=?";
                selectionArgs = new String[]{user.getOperId()};
                break;
            case 1:
                // Eight placeholders, bound in order by selectionArgs[0] to [7]. Adding or
                // reordering a condition means shifting the array to match. A field left blank or
                // "all" is bound to "%", which LIKE matches with any value; a record not uploaded
                // has no upload time and counts as 0.
                selections = "meter.oper_id = ? AND "
                        + "task.task_name LIKE ? AND "
                        + "point.point_name LIKE ? AND "
                        + "meter.meter_code LIKE ? AND "

                        + "IFNULL(meter.upload_time, 0) > CAST(? AS INTEGER) AND "
                        + "IFNULL(meter.upload_time, 0) < CAST(? AS INTEGER) AND "

                        + "meter.read_state LIKE ? AND "
                        + "meter.upload_state LIKE ? ";

                // one argument per placeholder, the operator id first
                selectionArgs = new String[8];

                selectionArgs[0] = user.getOperId();

                // No wildcards are added around typed text. So "A12" matches only a value equal to
                // "A12" (SQLite's LIKE ignores ASCII case), not one that merely contains it.
                selectionArgs[1] = TextUtils.isEmpty(data.getString("taskName")) ? "%" : data.getString("taskName");

                selectionArgs[2] = TextUtils.isEmpty(data.getString("pointName")) ? "%" : data.getString("pointName");

                selectionArgs[3] = TextUtils.isEmpty(data.getString("meterCode")) ? "%" : data.getString("meterCode");

                // getLong returns 0 for a missing key, and the > 0 check treats that like -1: no
                // lower bound. With "-1" bound, a record with no upload time counts as 0, and 0 >
                // -1 keeps it.
                long timeStart = data.getLong("uploadTimeStart");
                if (timeStart > 0) {
                    // Bound as text. The CAST in the query turns it back into a number, so the
                    // comparison with the integer upload time is numeric and not decided by
                    // SQLite's ordering of types.
                    selectionArgs[4] = String.valueOf(timeStart);
                } else {
                    selectionArgs[4] = "-1";
                }

                long timeEnd = data.getLong("uploadTimeEnd");
                if (timeEnd > 0) {
                    selectionArgs[5] = String.valueOf(timeEnd);
                } else {
                    // Long.MAX_VALUE as the missing upper bound keeps every upload time below it,
                    // including the 0 used for records not uploaded.
                    selectionArgs[5] = String.valueOf(Long.MAX_VALUE);
                }

                int readState = data.getInt("readState");
                // Spinner position 0 means any state and maps to "%"; positions 1 and 2 bind the
                // stored values "0" and "1". For example, position 2 gives readState 2 and
                // selectionArgs[6] = "1", so only rows with read_state 1 remain.
                switch (readState) {
                    case 0:
                        selectionArgs[6] = "%";
                        break;
                    case 1:
                        selectionArgs[6] = "0";
                        break;
                    case 2:
                        selectionArgs[6] = "1";
                        break;
                }

                int uploadState = data.getInt("uploadState");
                // Same mapping for the upload state: position 1 keeps rows with upload_state 0,
                // and position 2 keeps rows with upload_state 1.
                switch (uploadState) {
                    case 0:
                        selectionArgs[7] = "%";
                        break;
                    case 1:
                        selectionArgs[7] = "0";
                        break;
                    case 2:
                        selectionArgs[7] = "1";
                        break;
                }

                break;
        }

        // The sort argument asks for rows in ascending upload time.
        return new CursorLoader(this, ReadingProvider.RECORD_URI, projection,
                selections, selectionArgs, "meter.upload_time");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursors belong to their loaders, which close them, so the adapter only swaps them.
        uploadRecordListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset keeps the adapter from touching a cursor that the loader is
        // about to close.
        uploadRecordListAdapter.swapCursor(null);
    }

}
