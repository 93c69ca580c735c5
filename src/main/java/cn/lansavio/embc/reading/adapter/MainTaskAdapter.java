/*
 * Binds rows of a task cursor into list items on the main screen, one item per task, and keeps the
 * index of one highlighted row. newView inflates the item layout and stores its child views in a
 * ViewHolder tag. bindView reads that holder back for each row and fills in the names, dates,
 * progress, status icon and action button. changeCursor resets the highlight to the first row or
 * to none, and setSelect moves it; either change shows only when rows are bound again. The action
 * button either asks MainActivity to show a download dialog or starts one of two reading screens,
 * chosen by a user preference.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.read.MetersListActivity;
import cn.lansavio.embc.reading.activity.read.PointListActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;

import java.util.Date;

public class MainTaskAdapter extends CursorAdapter {

    /**
     * Cursor position of the highlighted row, or -1 when no row is highlighted; bindView compares
     * it with each row's cursor position.
     */
    private int select;
    /**
     * Typed as MainActivity rather than a plain Context so the click handlers can call its
     * showDownloadDialog.
     */
    private MainActivity activity;
    private APP app;

    public MainTaskAdapter(MainActivity activity, Cursor c, boolean autoRequery) {
        super(activity, c, autoRequery);
        this.activity = activity;
        // The application object supplies the preference that decides which reading screen the
        // read button opens.
        this.app = (APP) activity.getApplication();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder caches the child views so a recycled row can be rebound without calling
        // findViewById again.
        ViewHolder viewHolder = new ViewHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.main_task_item_view, parent, false);
        viewHolder.taskStatus = v.findViewById(R.id.main_task_item_status);
        viewHolder.contentView = v.findViewById(R.id.main_task_item_content);
        viewHolder.taskName = v.findViewById(R.id.main_task_item_name);
        viewHolder.taskProgress = v.findViewById(R.id.main_task_item_progress);
        viewHolder.taskId = v.findViewById(R.id.main_task_item_task_id);
        viewHolder.readButton = v.findViewById(R.id.main_task_item_read);
        viewHolder.startDateText = v.findViewById(R.id.main_task_item_start_date);
        viewHolder.endDateText = v.findViewById(R.id.main_task_item_end_date);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // A non-empty cursor highlights row 0 and an empty or null one clears the highlight, so
        // the old index does not carry over to the new rows.
        if (cursor != null && cursor.getCount() > 0) {
            select = 0;
        } else {
            select = -1;
        }
        super.changeCursor(cursor);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        //绑定数据
        final String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        // Columns are looked up by name on every bind, so the query behind the cursor has to
        // supply each of these columns.
        final String taskName = cursor.getString(cursor.getColumnIndex("task_name"));
        int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
        int totalMeters = cursor.getInt(cursor.getColumnIndex("total_meters"));
        int readMeters = cursor.getInt(cursor.getColumnIndex("read_meters"));
        int uploadMeters = cursor.getInt(cursor.getColumnIndex("upload_meters"));
        // out_time_meters is used only as a flag: a value of 1 hides the action button below.
        int outTime = cursor.getInt(cursor.getColumnIndex("out_time_meters"));
        String startDateStr = cursor.getString(cursor.getColumnIndex("start_date"));
        String endDateStr = cursor.getString(cursor.getColumnIndex("end_date"));

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.taskName.setText(taskName);
        viewHolder.taskId.setText(taskId);
        // A null date column shows a dash after the label instead of the text null.
        if (startDateStr != null) {
            viewHolder.startDateText.setText("开始日期：" + startDateStr);
        } else {
            viewHolder.startDateText.setText("开始日期：-");
        }
        if (endDateStr != null) {
            viewHolder.endDateText.setText("截止日期：" + endDateStr);
        } else {
            viewHolder.endDateText.setText("截止日期：-");
        }
        // The end date turns red once the current time is past it. Any exception while parsing or
        // comparing leaves it black, so a missing or malformed date does not stop the bind. Both
        // branches set a colour because the view may be recycled from a row that was red.
        try {
            Date now = new Date();
            Date endDate = DateUtils.dateParser(endDateStr);
            if (now.after(endDate)) {
                viewHolder.endDateText.setTextColor(ContextCompat.getColor(activity, R.color.colorRed));
            } else {
                viewHolder.endDateText.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.endDateText.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }

        // Both branches set a background because a recycled view keeps the colour from its
        // previous row; only the highlighted position gets the gray one.
        if (cursor.getPosition() == select) {
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayLine));
        } else {
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));
        }
        // Visibility is set in both cases for the same recycling reason.
        if (outTime == 1) {
            viewHolder.readButton.setVisibility(View.GONE);
        } else {
            viewHolder.readButton.setVisibility(View.VISIBLE);
        }
        // A task not yet downloaded clears the progress text and turns the button into a download
        // action. Its click passes this row's id and name, captured as finals, to MainActivity's
        // dialog.
        if (downloadStatus == Constants.TASK_NOT_DOWNLOAD) {
            viewHolder.taskProgress.setText("");
            viewHolder.taskStatus.setImageResource(R.drawable.task_download);
            viewHolder.readButton.setText("下载");
            viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDownloadDialog(taskId, taskName);
                }
            });
        } else if (downloadStatus == Constants.TASK_DOWNLOADED) {
            //已经下载
            viewHolder.taskProgress.setText(context.getString(R.string.activity_main_viewpager_read_all_upload, readMeters, totalMeters, uploadMeters));
            // For downloaded tasks, the progress line above fills the string resource with the
            // read, total and uploaded counts, in that order.
            viewHolder.readButton.setText("抄表");

            viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is read at click time, so changing it takes effect without a
                    // rebind. True opens MetersListActivity and false opens PointListActivity;
                    // both receive the task id and name as extras.
                    if (app.getPreferenceUtils().getReadOldOrNew()) {
                        //旧抄表界面
                        Intent intent = new Intent(context, MetersListActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                        intent.putExtra(Constants.EXTRA_TASK_NAME, taskName);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, PointListActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                        intent.putExtra(Constants.EXTRA_TASK_NAME, taskName);
                        context.startActivity(intent);
                    }
                }
            });
            //还未抄过
            if (readMeters == 0) {
                // The icon depends on the counts. For example, with 10 meters: 0 or 5 read gives
                // task_0, 10 read with 4 uploaded gives task_100, and 10 read with 10 uploaded
                // gives task_upload.
                viewHolder.taskStatus.setImageResource(R.drawable.task_0);
            }
            //正在抄表中
            else if (readMeters > 0 && readMeters < totalMeters) {
                viewHolder.taskStatus.setImageResource(R.drawable.task_0);
            }
            //抄完,未上传
            else if (readMeters == totalMeters && uploadMeters < totalMeters) {
                viewHolder.taskStatus.setImageResource(R.drawable.task_100);
            } else if (readMeters == totalMeters && uploadMeters == totalMeters) {
                viewHolder.taskStatus.setImageResource(R.drawable.task_upload);
            }
        }
    }

    /**
     * Only stores the index; the list has to bind its rows again before the new highlight appears.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Filled once in newView and kept as the view's tag for the life of that row view.
     */
    private class ViewHolder {
        RelativeLayout contentView;
        ImageView taskStatus;
        TextView taskName;
        TextView taskProgress;
        TextView taskId;
        TextView readButton;
        TextView startDateText;
        TextView endDateText;
    }

}
