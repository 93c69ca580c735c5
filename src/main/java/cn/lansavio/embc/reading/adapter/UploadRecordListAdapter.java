/*
 * Binds each upload-record cursor row to one list item showing task, point, meter code, upload
 * time, and read and upload state. newView inflates the layout and caches its text views in a
 * holder tag, and bindView fills them from the named columns.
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

import java.util.Date;

public class UploadRecordListAdapter extends CursorAdapter {
	public UploadRecordListAdapter(Context context, Cursor c,boolean autoRequery) {
		super(context, c,autoRequery);
	}

	private class ViewHolder{
		TextView taskName;
		TextView pointName;
		TextView meterCode;
		TextView uploadTime;
		TextView readState;
		TextView uploadState;
	}
	/**
	 * Each new row keeps its views in a holder tag so bindView avoids calling findViewById again.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder viewHolder=new ViewHolder();
		View view= LayoutInflater.from(context).inflate(R.layout.upload_record_list_item,parent,false);
		viewHolder.taskName=(TextView)view.findViewById(R.id.upload_record_list_item_task_name);
		viewHolder.pointName=(TextView)view.findViewById(R.id.upload_record_list_item_point_name);
		viewHolder.meterCode=(TextView)view.findViewById(R.id.upload_record_list_item_meter_code);
		viewHolder.uploadTime=(TextView)view.findViewById(R.id.upload_record_list_item_date);
		viewHolder.readState=(TextView)view.findViewById(R.id.upload_record_list_item_read_state);
		viewHolder.uploadState=(TextView)view.findViewById(R.id.upload_record_list_item_upload_state);
		view.setTag(viewHolder);
		return view;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String taskName=cursor.getString(cursor.getColumnIndex("task_name"));
		String pointName=cursor.getString(cursor.getColumnIndex("point_name"));
		String meterCode=cursor.getString(cursor.getColumnIndex("meter_code"));
		// upload_time is read as milliseconds since the epoch and shown with Date.toString, which
		// formats it in the device's default time zone.
		long uploadTimeLong=cursor.getLong(cursor.getColumnIndex("upload_time"));
		// read_state and upload_state are read as strings and shown as they are, with no mapping
		// to labels or icons.
		String readState=cursor.getString(cursor.getColumnIndex("read_state"));
		String uploadState=cursor.getString(cursor.getColumnIndex("upload_state"));
		ViewHolder viewHolder=(ViewHolder)view.getTag();
		viewHolder.taskName.setText(taskName);
		viewHolder.pointName.setText(pointName);
		viewHolder.meterCode.setText(meterCode);
		viewHolder.uploadTime.setText(new Date(uploadTimeLong).toString());
		viewHolder.readState.setText(readState);
		viewHolder.uploadState.setText(uploadState);
	}
}
