/*
 * Shows upload-status rows for reading tasks from a Cursor. newView inflates a row and caches its
 * views in a ViewHolder tag. bindView fills those views from the current cursor row with the task
 * name, a summary of total, read and uploaded meter counts, and a read-progress circle.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;

import com.github.lzyzsd.circleprogress.CircleProgress;

public class UploadListAdapter extends CursorAdapter{

    public UploadListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        View view = LayoutInflater.from(context).inflate(R.layout.upload_list_item,parent,false);

        viewHolder.taskTitle = (TextView) view.findViewById(R.id.upload_list_item_task_title);
        viewHolder.taskContent = (TextView) view.findViewById(R.id.upload_list_item_task_content);
        viewHolder.progress = (CircleProgress) view.findViewById(R.id.upload_list_item_task_progress);
        viewHolder.uploadButton = (TextView) view.findViewById(R.id.upload_list_item_upload);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are looked up by name, so the cursor must select task_name, total_meters,
        // read_meters and upload_meters.
        String taskTitle = cursor.getString(cursor.getColumnIndex("task_name"));
        cursor.getString(cursor.getColumnIndex("task_id"));
        int totalMeters = cursor.getInt(cursor.getColumnIndex("total_meters"));
        int readMeters = cursor.getInt(cursor.getColumnIndex("read_meters"));
        int uploadMeters = cursor.getInt(cursor.getColumnIndex("upload_meters"));

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.taskTitle.setText(taskTitle);
        // The labels stand for total, read and uploaded, giving for example "总数:20 已抄:7 已上传:5".
        viewHolder.taskContent.setText("总数:"+ totalMeters + " 已抄:" + readMeters + " 已上传:" + uploadMeters);
        // Percent read, rounded down by integer division: 3 read of 8 gives 300/8 = 37. A task
        // with no meters shows 0, which also avoids dividing by zero.
        if(totalMeters>0){
            viewHolder.progress.setProgress(readMeters*100/totalMeters);
        }else{
            viewHolder.progress.setProgress(0);
        }
    }

    private class ViewHolder{
        TextView taskTitle;
        TextView taskContent;
        CircleProgress progress;
        TextView uploadButton;
    }

}
