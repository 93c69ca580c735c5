/*
 * Shows a two-level list for choosing which meters to upload: each group row is a point, and each
 * child row is one of that point's meters whose read_state is 1, 2 or 3. changeCursor builds
 * selectedMap, which holds one map per point_id that links child position to SELECTED or
 * UNSELECTED. The group and child click listeners change those maps and then call
 * notifyDataSetChanged, so every visible row is bound again from the new state. Callers read the
 * selection through getSelectedMap.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.Constants;

import com.github.lzyzsd.circleprogress.CircleProgress;

import java.util.HashMap;
import java.util.Set;

public class UploadPointListAdapter extends CursorTreeAdapter{

    /**
     * Values stored in each child map; isAllSelected and the bind methods compare against these
     * codes.
     */
    public static final int SELECTED=2;
    public static final int UNSELECTED=1;
    private Context context;
    /**
     * Maps point_id to a map from child cursor position to SELECTED or UNSELECTED; changeCursor
     * rebuilds it and the click listeners change it in place.
     */
    private HashMap<String,HashMap<Integer,Integer>> selectedMap;

    private class GroupViewHolder{
        TextView pointName;
        TextView uploadState;
        TextView readState;
        CircleProgress progress;
        TextView totalMeters;
        ImageView selectState;
    }

    private class ChildViewHolder{
        TextView meterCode;
        ImageView uploadState;
        ImageView readState;
        TextView addressText;
        ImageView selectIcon;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller and by the listeners are
     * visible to each other.
     */
    public HashMap<String,HashMap<Integer,Integer>> getSelectedMap(){
        return this.selectedMap;
    }

    public UploadPointListAdapter(Cursor cursor, Context context,boolean autoRequery) {
        super(cursor, context,autoRequery);
        this.context=context;
        selectedMap=new HashMap<String,HashMap<Integer,Integer>>();
    }

    /**
     * Selection is cleared on every cursor change and then built again from the group rows, all
     * entries UNSELECTED. For example, a row with read_meters 3 gives {0:1, 1:1, 2:1}. If two rows
     * share a point_id, the later row replaces the earlier one. A null cursor leaves the map
     * empty.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        selectedMap.clear();
        if(cursor!=null){
            // This loop moves the group cursor itself and leaves it on the last row.
            for(int x=0;x<cursor.getCount();x++){
                cursor.moveToPosition(x);
                int readNums=cursor.getInt(cursor.getColumnIndex("read_meters"));
                String pointId=cursor.getString(cursor.getColumnIndex("point_id"));
                HashMap<Integer,Integer> childMap=new HashMap<>();
                for(int i=0;i<readNums;i++){
                    childMap.put(i,UNSELECTED);
                }
                selectedMap.put(pointId,childMap);
            }
        }


    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        String pointId=groupCursor.getString(groupCursor.getColumnIndex("point_id"));
        String taskId=groupCursor.getString(groupCursor.getColumnIndex("task_id"));
        String[] selectionArgs={pointId,taskId};
        return context.getContentResolver().query(ReadingProvider.METER_URI,null,"point_id =? AND task_id=? AND read_state IN (1,2,3)",selectionArgs,null);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        GroupViewHolder viewHolder=new GroupViewHolder();
        View v= LayoutInflater.from(context).inflate(R.layout.upload_point_list_item,parent,false);
        viewHolder.pointName=(TextView)v.findViewById(R.id.upload_point_list_item_point_name);
        viewHolder.uploadState=(TextView)v.findViewById(R.id.upload_point_list_item_point_upload_state);
        viewHolder.readState=(TextView)v.findViewById(R.id.upload_point_list_item_point_read_state);
        viewHolder.progress=(CircleProgress)v.findViewById(R.id.upload_point_list_item_progress);
        viewHolder.totalMeters=(TextView)v.findViewById(R.id.upload_point_list_item_point_total_meters);
        viewHolder.selectState=(ImageView)v.findViewById(R.id.upload_point_list_item_point_select_state);
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Returns false at the first UNSELECTED entry. An empty map (read_meters 0) counts as all
     * selected.
     */
    private boolean isAllSelected(HashMap<Integer,Integer> childMap){
        Set<Integer> list= childMap.keySet();
        for(Integer index:list){
            if(childMap.get(index)==UNSELECTED){
                return false;
            }
        }
        return true;
    }


    /**
     * Only overwrites keys that already exist and never adds entries, so the number of children
     * stays as changeCursor built it.
     */
    private void setAllSelect(HashMap<Integer,Integer> childMap,boolean isAllSelected){
        Set<Integer> list= childMap.keySet();
        if(isAllSelected){
            for(Integer index:list){
                childMap.put(index,SELECTED);
            }
        }else{
            for(Integer index:list){
                childMap.put(index,UNSELECTED);
            }
        }
    }

    @Override
    protected void bindGroupView(View view, Context context, final Cursor cursor, boolean isExpanded) {
        int position=cursor.getPosition();
        String pointName=cursor.getString(cursor.getColumnIndex("point_name"));
        String pointId=cursor.getString(cursor.getColumnIndex("point_id"));
        final HashMap<Integer,Integer> childMap=selectedMap.get(pointId);
        int readNums=cursor.getInt(cursor.getColumnIndex("read_meters"));
        int uploadNums=cursor.getInt(cursor.getColumnIndex("upload_meters"));
        int totalNums=cursor.getInt(cursor.getColumnIndex("total_meters"));

        GroupViewHolder viewHolder=(GroupViewHolder) view.getTag();
        viewHolder.pointName.setText(pointName);
        viewHolder.totalMeters.setText("总数:"+totalNums+"");
        viewHolder.uploadState.setText("已上传:"+uploadNums+"");
        viewHolder.readState.setText("已抄:"+readNums+"");
        // Works as a toggle for the whole group: if every child is selected, all are cleared;
        // otherwise all are selected. notifyDataSetChanged then binds the group and child icons
        // again.
        viewHolder.selectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAllSelected(childMap)){
                    setAllSelect(childMap,false);
                }else{
                    setAllSelect(childMap,true);
                }
                notifyDataSetChanged();
            }
        });
        if(isAllSelected(childMap)){
            viewHolder.selectState.setImageResource(R.drawable.selected);
        }else{
            viewHolder.selectState.setImageResource(R.drawable.unselected);
        }
        // Read share shown as a whole-number percent: 7 read of 9 total gives 700/9 = 77. Zero
        // total shows 0 so the division is never made.
        if(totalNums>0){
            viewHolder.progress.setProgress(readNums*100/totalNums);
        }else{
            viewHolder.progress.setProgress(0);
        }
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        ChildViewHolder viewHolder=new ChildViewHolder();
        View v=LayoutInflater.from(context).inflate(R.layout.upload_meter_list_item,parent,false);
        viewHolder.meterCode=(TextView) v.findViewById(R.id.upload_meter_list_item_meter_code);
        viewHolder.uploadState=(ImageView) v.findViewById(R.id.upload_meter_list_item_meter_upload_state);
        viewHolder.readState=(ImageView) v.findViewById(R.id.upload_meter_list_item_meter_read_state);
        viewHolder.addressText=(TextView) v.findViewById(R.id.upload_meter_list_item_meter_address);
        viewHolder.selectIcon=(ImageView)v.findViewById(R.id.upload_meter_list_item_meter_select_state);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        final int position;
        final String pointId=cursor.getString(cursor.getColumnIndex("point_id"));
        final HashMap<Integer,Integer> childMap=selectedMap.get(pointId);
        position=cursor.getPosition();
        // Unboxed when bound; the listener below uses this captured value, not one read again at
        // click time.
        final int selectState=childMap.get(position);

        String _id=cursor.getString(cursor.getColumnIndex("record_id"));
        String meterCode=cursor.getString(cursor.getColumnIndex("meter_code"));
        String address=cursor.getString(cursor.getColumnIndex("meter_address"));
        int uploadState=cursor.getInt(cursor.getColumnIndex("upload_state"));
        int readState=cursor.getInt(cursor.getColumnIndex("read_state"));

        ChildViewHolder viewHolder=(ChildViewHolder)view.getTag();
        viewHolder.meterCode.setText(meterCode);
        // The same cloud icon is tinted with the upload color or the not-uploaded color, depending
        // on upload_state.
        if(uploadState==Constants.METER_UPLOAD){
            // mutate() gives this row its own drawable state, so the tint does not reach other rows.
            Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_cloud_upload_white_24dp).mutate();
            int color=ContextCompat.getColor(context,R.color.colorUpload);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            viewHolder.uploadState.setImageDrawable(drawable);
        }else{
            Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_cloud_upload_white_24dp).mutate();
            int color=ContextCompat.getColor(context,R.color.colorUploadNot);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            viewHolder.uploadState.setImageDrawable(drawable);
        }
        // The icon depends on how the meter was read; not-read and unknown states clear the image
        // so a reused row shows no old icon.
        switch (readState){
            case Constants.METER_READ_CJQ_SUCCESS:{
                Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_settings_input_antenna_white_24dp);
                int color=ContextCompat.getColor(context,R.color.colorCjqRead);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable);
                break;
            }
            case Constants.METER_READ_CAPTURE_SUCCESS:{
                Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_photo_camera_white_24dp);
                int color=ContextCompat.getColor(context,R.color.colorManualRead);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable);
                break;
            }
            case Constants.METER_READ_ESTIMATE:{
                Drawable drawable=ContextCompat.getDrawable(context,R.drawable.ic_do_not_disturb_alt_white_24dp);
                int color=ContextCompat.getColor(context,R.color.colorEstimateRead);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable);
                break;
            }
            case Constants.METER_READ_NOT:{
                viewHolder.readState.setImageDrawable(null);
                break;
            }
            default:{
                viewHolder.readState.setImageDrawable(null);
                break;
            }
        }

        viewHolder.addressText.setText(address);
        // Flips only this child's entry using the state captured at bind time, then binds again so
        // the icon and the group's all-selected icon update.
        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectState==SELECTED){
                    childMap.put(position,UNSELECTED);
                }else{
                    childMap.put(position,SELECTED);
                }
                notifyDataSetChanged();
            }
        });
        if(selectState==SELECTED){
            viewHolder.selectIcon.setImageResource(R.drawable.selected);
        }else{
            viewHolder.selectIcon.setImageResource(R.drawable.unselected);
        }
    }
}
