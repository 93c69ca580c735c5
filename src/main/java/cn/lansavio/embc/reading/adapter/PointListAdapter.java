/*
 * Lists the meter-reading points of one task from a database Cursor and links each row to a Baidu
 * map and to the reading screen. newView inflates a row and caches its views in a ViewHolder tag.
 * bindView runs for every row shown: it reads the current cursor row and writes counts, progress
 * and click handlers into the cached views. Tapping a row's content marks the point on the shared
 * BaiduMap and centers it there; tapping the read button opens ReadMetersActivity for that point
 * under the task id given at construction.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.read.ReadMetersActivity;
import cn.lansavio.embc.reading.utils.Constants;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.github.lzyzsd.circleprogress.CircleProgress;

public class PointListAdapter extends CursorAdapter{

    /**
     * Task the listed points belong to; sent with every read-button launch.
     */
    private String taskId;

    /**
     * Map that row clicks draw on; all rows share it.
     */
    private BaiduMap baiduMap;

    public PointListAdapter(Context context, Cursor c, boolean autoRequery, BaiduMap baiduMap, String taskId) {
        super(context, c, autoRequery);
        this.baiduMap = baiduMap;
        this.taskId = taskId;
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.point_list_item,parent,false);

        viewHolder.contentView = (RelativeLayout) v.findViewById(R.id.point_list_item_content);
        viewHolder.progress = (CircleProgress) v.findViewById(R.id.point_list_item_progress);
        viewHolder.pointName = (TextView) v.findViewById(R.id.point_list_item_name);
        viewHolder.totalMeters = (TextView) v.findViewById(R.id.point_list_item_total_meter);
        viewHolder.readMeters = (TextView) v.findViewById(R.id.point_list_item_finish_meter);
        viewHolder.uploadMeters = (TextView) v.findViewById(R.id.point_list_item_upload_meter);
        viewHolder.readButton = (TextView) v.findViewById(R.id.point_list_item_read);
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // Lookups by name need the cursor's query to select these exact column names, because
        // getColumnIndex returns -1 for a missing one.
        final String pointId = cursor.getString(cursor.getColumnIndex("point_id"));
        final String pointName = cursor.getString(cursor.getColumnIndex("point_name"));
        final String pointType = cursor.getString(cursor.getColumnIndex("point_type"));
        cursor.getString(cursor.getColumnIndex("remark"));
        int totalMeters = cursor.getInt(cursor.getColumnIndex("total_meters"));
        int readMeters = cursor.getInt(cursor.getColumnIndex("read_meters"));
        int uploadMeters = cursor.getInt(cursor.getColumnIndex("upload_meters"));
        String pointLatLonStr = cursor.getString(cursor.getColumnIndex("point_lat_lon"));
        // point_lat_lon is read as "latitude,longitude": for "30.5,114.3" the array is {30.5,
        // 114.3}, and LatLng gets 30.5 as latitude. A value with no comma or a non-numeric part
        // throws here, and the row is not bound.
        String[] pointLatLonStrArray = pointLatLonStr.split(",");
        final double[] pointLatLon = new double[]{Double.parseDouble(pointLatLonStrArray[0]), Double.parseDouble(pointLatLonStrArray[1])};

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Listeners are set again on every bind because rows are recycled; each closure captures
        // the final locals of the row being bound, so a reused view never acts on the point it
        // showed before.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng ptCenter = new LatLng(pointLatLon[0], pointLatLon[1]);
                // 构建Marker图标
                OverlayOptions option = new MarkerOptions()
                        .position(ptCenter)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark))
                        .title(pointName);
                // 在地图上添加Marker，并显示
                baiduMap.addOverlay(option);
                // After the marker is added, the map is moved so the point sits at its center.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
                baiduMap.setMapStatus(u);
            }
        });

      viewHolder.uploadMeters.setText(String.valueOf(uploadMeters));
      viewHolder.pointName.setText(pointName);
      viewHolder.totalMeters.setText(totalMeters+"");
      viewHolder.readMeters.setText(readMeters+"");
        // Progress is the read share in whole percent, rounded down by integer division: 7 read of
        // 20 gives 700/20 = 35. A point with no meters shows 100, which also avoids dividing by
        // zero.
        if(totalMeters!=0){
            viewHolder.progress.setProgress((readMeters*100)/totalMeters);
        }else{
            viewHolder.progress.setProgress(100);
        }

      viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // The point's id, name and type travel as extras along with this adapter's task id,
              // and the activity is started from the context passed to bindView.
              Intent i = new Intent(context,ReadMetersActivity.class);
              // ReadMetersActivity has to read the extras under these same keys.
              i.putExtra(Constants.EXTRA_POINT_ID,pointId);
              i.putExtra(Constants.EXTRA_POINT_NAME,pointName);
              i.putExtra(Constants.EXTRA_POINT_TYPE,pointType);
              i.putExtra(Constants.EXTRA_TASK_ID,taskId);
              context.startActivity(i);

          }
      });


    }

    /**
     * One per inflated row; newView stores it as the row's tag and bindView reads it back.
     */
    private class ViewHolder{
        RelativeLayout contentView;
        CircleProgress progress;
        TextView pointName;
        TextView totalMeters;
        TextView readMeters;
        TextView uploadMeters;
        TextView readButton;
    }

}
