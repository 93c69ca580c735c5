/*
 * Binds rows of a meter-reading cursor to list items, showing meter number, address, codes, read
 * result, upload and payment status, and a selection indicator for some meters. changeCursor swaps
 * in a new cursor and rebuilds selectedMap, giving each row whose meter_protocol matches one of
 * three protocol constants a NOT_SELECTING entry keyed by its row position. newView inflates a row
 * and caches its child views in a ViewHolder, and bindView reads the current cursor row by column
 * name and fills those views. Callers change selection by writing states into the map from
 * getSelectedMap, and bindView turns each state into the indicator image. The hosting activity
 * decides each row's warning background through checkReadingLessOrMore.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.LogUtils;

import java.util.HashMap;

/**
 * Description: list adapter for meter
 */

public class HtMeterListAdapter extends CursorAdapter {

    /**
     * Selection states stored as values in selectedMap. NOT_SELECTING is the start value for every
     * selectable row and hides the indicator. UNSELECTED and SELECTED show the matching image.
     */
    public static final int NOT_SELECTING = 0;
    public static final int UNSELECTED = 1;
    public static final int SELECTED = 2;

    /**
     * Row position to selection state. Only rows whose protocol allows selection have an entry, so
     * a missing key means the row cannot be selected and its indicator stays hidden.
     */
    private HashMap<Integer, Integer> selectedMap;

    private int warning;

    /**
     * Used both as the source of the usage check in bindView and as the context passed back into
     * that check.
     */
    private ReadMeterBaseActivity activity;

    /**
     * HtMeterListAdapter constructor
     *
     * @param context activity hosting the list
     * @param c cursor
     * @param autoRequery auto requery flag
     * @param warning warning status
     */
    public HtMeterListAdapter(ReadMeterBaseActivity context, Cursor c, boolean autoRequery, int warning) {
        super(context, c, autoRequery);
        this.activity = context;
        this.warning = warning;
        // Starts empty, so no indicator is shown until changeCursor fills the map.
        selectedMap = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy. A state written here shows only when the affected rows are
     * bound again, for example after notifyDataSetChanged.
     */
    public HashMap<Integer, Integer> getSelectedMap() {
        return selectedMap;
    }

    /**
     * A null or closed cursor is ignored: the previous cursor stays and the map keeps its old
     * entries. Otherwise every selection is reset, because the map is keyed by row position and
     * old positions do not match the new cursor's rows. The cursors come from the screens'
     * loaders, which close them, so the one replaced is not closed here.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // Guarding before the swap means a bad cursor leaves the adapter exactly as it was, with
        // no partial reset of the map.
        if(cursor != null && !cursor.isClosed()){
            // swapCursor returns the old cursor instead of closing it, unlike the base
            // changeCursor.
            super.swapCursor(cursor);
            selectedMap.clear();
            // only meters with these protocols can be selected
            for(int i = 0; i < cursor.getCount(); i++){
                // Walking every row moves the cursor, and it is left on the last row. This does
                // not upset binding, because CursorAdapter moves the cursor to each row's position
                // before calling bindView.
                cursor.moveToPosition(i);
                String meterProtocol = cursor.getString(cursor.getColumnIndex("meter_protocol"));
                LogUtils.e("meterProtocol::" + meterProtocol);
                // The constant is the receiver of equals, so a null protocol simply fails every
                // test and that row gets no map entry. Example: three rows with protocols KP, some
                // other value and WX34 give the map {0=0, 2=0}.
                if(Constants.PROTOCOL_KP.equals(meterProtocol)
                        || Constants.PROTOCOL_WX34.equals(meterProtocol)
                        || Constants.PROTOCOL_MESH_KP.equals(meterProtocol)){
                    // Logs the size before the put, so it shows how many selectable rows were
                    // found before this one.
                    LogUtils.e("selectedMap:size:" + selectedMap.size());
                    selectedMap.put(i,NOT_SELECTING);
                }
            }
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Passing parent with attachToRoot false applies the list's layout params to the row
        // without adding it, since the list view attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ht_meter_list_item, parent, false);

        viewHolder.meterNo = (TextView) view.findViewById(R.id.meter_list_item_meter_no);
        viewHolder.readResult = (TextView) view.findViewById(R.id.meter_list_item_read_result);
        viewHolder.meterAddr = (TextView) view.findViewById(R.id.meter_list_item_meter_addr);
        viewHolder.publicCode = (TextView) view.findViewById(R.id.meter_list_item_public_code);
        viewHolder.userCode = (TextView) view.findViewById(R.id.meter_list_item_user_code);
        viewHolder.readState = (ImageView) view.findViewById(R.id.meter_list_item_read_status);
        viewHolder.selectedState = (ImageView) view.findViewById(R.id.meter_list_item_selected_status);
        viewHolder.meterTypeIcon = (ImageView) view.findViewById(R.id.meter_list_item_pic);
        viewHolder.uploadState = (ImageView) view.findViewById(R.id.meter_list_item_upload_status);
        viewHolder.userUseTag = (TextView) view.findViewById(R.id.meter_list_item_use_tag);
        viewHolder.lastReadTime = (TextView) view.findViewById(R.id.meter_list_item_last_read_time);
        viewHolder.tvHasPaid = (TextView) view.findViewById(R.id.tv_has_paid);

        // The tag is how bindView gets these cached views back when the row is recycled, avoiding
        // a findViewById for each child on every bind.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to the row being bound, so this position is
        // the same key changeCursor used for selectedMap.
        int position = cursor.getPosition();
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String lastReadingStr = cursor.getString(cursor.getColumnIndex("last_reading"));
        String meterCode = cursor.getString(cursor.getColumnIndex("meter_code"));
        String curReadingStr = cursor.getString(cursor.getColumnIndex("current_reading"));
        String remainGasStr = cursor.getString(cursor.getColumnIndex("remain_gas"));
        String cumulateGasStr = cursor.getString(cursor.getColumnIndex("cumulate_gas"));
        String custAddrDetail = cursor.getString(cursor.getColumnIndex("meter_address"));
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        String userCode = cursor.getString(cursor.getColumnIndex("user_code"));
        String publicCode = cursor.getString(cursor.getColumnIndex("public_code"));
        String readType = cursor.getString(cursor.getColumnIndex("read_type"));
        String meterProtocol = cursor.getString(cursor.getColumnIndex("meter_protocol"));
        int readState = cursor.getInt(cursor.getColumnIndex("read_state"));
        int uploadState = cursor.getInt(cursor.getColumnIndex("upload_state"));
        String userUsageTag = cursor.getString(cursor.getColumnIndex("user_usage_tag"));
        String lastReadTime = cursor.getString(cursor.getColumnIndex("last_read_time"));
        String gasPropType = cursor.getString(cursor.getColumnIndex("gas_prop_type"));

        // String concatenation turns a null address or user name into the text null rather than
        // skipping it.
        viewHolder.meterAddr.setText(custAddrDetail + "(" + userName + ")");

        // A missing external code, user code or last read time still shows its label, just with no
        // value after it.
        if (publicCode == null) {
            viewHolder.publicCode.setText("外部编号：");
        } else {
            viewHolder.publicCode.setText("外部编号：" + publicCode);
        }

        if (userCode == null) {
            viewHolder.userCode.setText("用户编号：");
        } else {
            viewHolder.userCode.setText("用户编号：" + userCode);
        }

        if (lastReadTime == null) {
            viewHolder.lastReadTime.setText("上次抄表时间：");
        } else {
            viewHolder.lastReadTime.setText("上次抄表时间：\n" + lastReadTime);
        }

        // meter_code must be non-null here, since trim is called on it directly.
        viewHolder.meterNo.setText("表号：" + meterCode.trim());

        // read_type must be non-null, since equals is called on it. A value matching none of the
        // three constants leaves whatever icon the recycled view last showed.
        if (readType.equals(Constants.READ_TYPE_RG)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_normal);
        } else if (readType.equals(Constants.READ_TYPE_CJQ)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_cjq);
        } else if (readType.equals(Constants.READ_TYPE_IC)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_ic);
        }

        // The upload icon only matters once the meter has some reading, whether collected,
        // captured, estimated or self-reported. For any other state it is cleared so a recycled
        // row shows none.
        if (readState == Constants.METER_READ_CJQ_SUCCESS || readState == Constants.METER_READ_CAPTURE_SUCCESS
                || readState == Constants.METER_READ_ESTIMATE || readState == Constants.METER_READ_SELF) {

            if (uploadState == Constants.METER_UPLOAD) {
                viewHolder.uploadState.setImageResource(R.drawable.ic_upload);
            }else {
                viewHolder.uploadState.setImageResource(R.drawable.ic_not_upload);
            }
        }else {
            viewHolder.uploadState.setImageDrawable(null);
        }

        // Each read state picks a status icon and the result text. Unknown states are handled like
        // METER_READ_NOT, with no icon and the not-read text.
        switch (readState) {
            case Constants.METER_READ_NOT:
                viewHolder.readState.setImageDrawable(null);
                viewHolder.readResult.setText("抄表状态：未抄表");
                break;
            case Constants.METER_READ_CJQ_SUCCESS:
                Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.ic_settings_input_antenna_white_24dp);
                int color1 = ContextCompat.getColor(context, R.color.colorCjqRead);
                // MULTIPLY tints the white icon with the state's color, so one white asset serves
                // every color.
                drawable1.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable1);
                viewHolder.readResult.setText("抄表读数：" + curReadingStr);
                break;
            case Constants.METER_READ_CAPTURE_SUCCESS:
                Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.ic_photo_camera_white_24dp);
                int color2 = ContextCompat.getColor(context, R.color.colorManualRead);
                drawable2.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable2);
                // For IC meters a captured reading is shown as remaining gas plus cumulative gas
                // instead of the current reading.
                if (Constants.READ_TYPE_IC.equals(readType)) {
                    viewHolder.readResult.setText("剩余气量：" + remainGasStr
                            + "，累计气量：" + cumulateGasStr);
                } else {
                    viewHolder.readResult.setText("抄表读数：" + curReadingStr);
                }
                break;
            case Constants.METER_READ_ESTIMATE:
                Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.ic_do_not_disturb_alt_white_24dp);
                int color3 = ContextCompat.getColor(context, R.color.colorEstimateRead);
                drawable3.setColorFilter(color3, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable3);
                // An estimated read shows a status text rather than a reading value.
                viewHolder.readResult.setText("抄表状态：未抄见");
                break;
            case Constants.METER_READ_SELF:
                Drawable drawable4 = ContextCompat.getDrawable(context, R.drawable.baseline_speaker_notes_white_24);
                int color4 = ContextCompat.getColor(context, R.color.colorManualRead);
                drawable4.setColorFilter(color4, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable4);
                if (Constants.READ_TYPE_IC.equals(readType)) {
                    viewHolder.readResult.setText("剩余气量：" + remainGasStr
                            + "，累计气量：" + cumulateGasStr);
                } else {
                    viewHolder.readResult.setText("抄表读数：" + curReadingStr);
                }
                break;
            default:
                viewHolder.readState.setImageDrawable(null);
                viewHolder.readResult.setText("抄表状态：未抄表");
                break;
        }
        // The activity compares the last and current readings for this gas property type and
        // returns one of the USAGE_CHECK constants.
        int checkResult = activity.checkReadingLessOrMore(activity, readState, lastReadingStr, curReadingStr, gasPropType);
        // Normal usage resets the row to white and the three abnormal results paint it with the
        // warning color. Any other result leaves the background as it was.
        switch (checkResult) {
            case Constants.USAGE_CHECK_NORMAL:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case Constants.USAGE_CHECK_LESS:
            case Constants.USAGE_CHECK_MORE:
            case Constants.USAGE_CHECK_CUR_ERROR:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWarning));
                break;
            default:
                break;
        }
        // A row shows the indicator only if it has a map entry and its protocol is one of the
        // three allowed ones. SELECTED and UNSELECTED pick the matching image, and NOT_SELECTING
        // hides it.
        if(selectedMap.get(position) != null){
            if(Constants.PROTOCOL_KP.equals(meterProtocol)
                    || Constants.PROTOCOL_WX34.equals(meterProtocol)
                    || Constants.PROTOCOL_MESH_KP.equals(meterProtocol)){
                // The map value is an Integer; comparing with the int constant unboxes it, which
                // is safe here because the null case was ruled out just above.
                if(SELECTED == selectedMap.get(position)){
                    viewHolder.selectedState.setVisibility(View.VISIBLE);
                    viewHolder.selectedState.setImageResource(R.drawable.selected);
                }else if(UNSELECTED == selectedMap.get(position)){
                    viewHolder.selectedState.setVisibility(View.VISIBLE);
                    viewHolder.selectedState.setImageResource(R.drawable.unselected);
                }else{
                    viewHolder.selectedState.setVisibility(View.GONE);
                }
            }else{
                viewHolder.selectedState.setVisibility(View.GONE);
            }
        }else{
            viewHolder.selectedState.setVisibility(View.GONE);
        }
        // Only this exact usage-tag value shows the tag view; null or any other value hides it.
        if ("02".equals(userUsageTag)) {
            viewHolder.userUseTag.setVisibility(View.VISIBLE);
        }else {
            viewHolder.userUseTag.setVisibility(View.GONE);
        }

        int has_paid = cursor.getInt(cursor.getColumnIndex("has_paid"));
        Log.i("test","has_paid = " + has_paid);
        // Reads the same upload_state column as uploadState above.
        int uploadProgress = cursor.getInt(cursor.getColumnIndex("upload_state"));
        // The payment label appears only for uploaded meters, but its text is set on every bind so
        // a recycled view never keeps the other row's wording.
        if (uploadProgress == Constants.METER_UPLOAD) {
            viewHolder.tvHasPaid.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvHasPaid.setVisibility(View.GONE);
        }
        // Any has_paid value other than HAS_PAID, including a null column read as 0 by getInt,
        // gets the unpaid text.
        if (Constants.HAS_PAID == has_paid) {
            viewHolder.tvHasPaid.setText("已销账");
        } else {
            viewHolder.tvHasPaid.setText("未销账");
        }
    }
    /**
     * ViewHolder
     */
    private class ViewHolder {
        /**
         * Fields are filled once in newView and reused on every later bind of the same row view.
         */
        TextView meterNo;
        TextView readResult;
        TextView meterAddr;
        TextView publicCode;
        TextView userCode;
        TextView userUseTag;
        ImageView readState;
        ImageView selectedState;
        ImageView uploadState;
        ImageView meterTypeIcon;
        TextView lastReadTime;
        TextView tvHasPaid;
    }

}
