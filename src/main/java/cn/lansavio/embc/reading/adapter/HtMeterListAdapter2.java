/*
 * Adapts an in-memory list of MeterDataBean rows to the same list-item layout and display rules
 * used by the cursor-backed meter adapter. setDatas copies the given rows into the adapter's own
 * list, rebuilds selectedMap with a NOT_SELECTING entry for each row whose protocol allows
 * selection, and asks the list to redraw. getView reuses or inflates a row view with a cached
 * ViewHolder, then fills it from the bean at that position, including read state, upload and
 * payment labels, the warning background and the selection indicator. Selection is changed by
 * callers through the map from getSelectedMap, keyed by position in the current list.
 */
package cn.lansavio.embc.reading.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.beans.MeterDataBean;
import cn.lansavio.embc.reading.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: list adapter for meter
 */

public class HtMeterListAdapter2 extends BaseAdapter {

    /**
     * Selection states stored as values in selectedMap. NOT_SELECTING is the start value and hides
     * the indicator.
     */
    public static final int NOT_SELECTING = 0;
    public static final int UNSELECTED = 1;
    public static final int SELECTED = 2;


    /**
     * Position in datas to selection state. Only rows with a selectable protocol have an entry,
     * and a missing key hides the indicator.
     */
    private HashMap<Integer, Integer> selectedMap;

    private ReadMeterBaseActivity activity;

    /**
     * The adapter's own list; setDatas replaces its contents rather than keeping the caller's list
     * object.
     */
    List<MeterDataBean> datas = new ArrayList<>();
    /**
     * HtMeterListAdapter2 constructor
     *
     * @param activity activity hosting the list
     */
    public HtMeterListAdapter2(ReadMeterBaseActivity activity) {
        this.activity = activity;
        selectedMap = new HashMap<>();
    }

    /**
     * The argument must be non-null, because addAll is called on it. Copying the elements means
     * later adds or removes on the caller's list do not change what is shown.
     */
    public void setDatas(List<MeterDataBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);

        // The map is keyed by list position, so it is reset whenever the rows change. Example:
        // beans with protocols MESH_KP, null and KP give {0=0, 2=0}.
        selectedMap.clear();
        // only meters with these protocols can be selected
        for(int i = 0; i < datas.size(); i++){
            String meterProtocol = datas.get(i).getMeterProtocol();
            if(Constants.PROTOCOL_KP.equals(meterProtocol)
                    || Constants.PROTOCOL_WX34.equals(meterProtocol)
                    || Constants.PROTOCOL_MESH_KP.equals(meterProtocol)){

                selectedMap.put(i,NOT_SELECTING);

            }
        }

        // Triggers getView for the visible rows, which reads the new list and map together.
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changing it without a later notifyDataSetChanged leaves
     * the list and selectedMap out of step.
     */
    public List<MeterDataBean> getDatas() {

        return datas;

    }


    /**
     * Live map, not a copy; new states show after the list redraws, for example via
     * notifyDataSetChanged.
     */
    public HashMap<Integer, Integer> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public int getCount() {
        return datas==null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers that need a row's bean read it from getDatas at the same
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning whenever setDatas loads a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new view is inflated only when the list has no recycled one; otherwise the views
        // cached in its tag are reused.
        if (convertView == null) {
            view = View.inflate(activity, R.layout.ht_meter_list_item, null);
            viewHolder = new ViewHolder();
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

            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        MeterDataBean meterDataBean = datas.get(position);
        String lastReadingStr = meterDataBean.getLastReadingStr();
        String meterCode = meterDataBean.getMeterCode();
        String curReadingStr = meterDataBean.getCurReadingStr();
        String remainGasStr = meterDataBean.getRemainGasStr();
        String cumulateGasStr = meterDataBean.getCumulateGasStr();
        String custAddrDetail = meterDataBean.getCustAddrDetail();
        String userName = meterDataBean.getUserName();
        String userCode = meterDataBean.getUserCode();
        String publicCode = meterDataBean.getPublicCode();
        String readType = meterDataBean.getReadType();
        String meterProtocol = meterDataBean.getMeterProtocol();
        int readState = meterDataBean.getReadState();
        int uploadState = meterDataBean.getUploadState();
        String userUsageTag = meterDataBean.getUserUsageTag();
        String lastReadTime = meterDataBean.getLastReadTime();
        String gasPropType = meterDataBean.getGasPropType();

        // A null address or user name is printed as the text null by string concatenation.
        viewHolder.meterAddr.setText(custAddrDetail + "(" + userName + ")");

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

        // getMeterCode must be non-null, since trim is called on it directly.
        viewHolder.meterNo.setText("表号：" + meterCode.trim());

        // getReadType must be non-null, since equals is called on it. The final branch clears the
        // icon so a recycled row with an unknown type shows none.
        if (readType.equals(Constants.READ_TYPE_RG)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_normal);
        } else if (readType.equals(Constants.READ_TYPE_CJQ)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_cjq);
        } else if (readType.equals(Constants.READ_TYPE_IC)) {
            viewHolder.meterTypeIcon.setImageResource(R.drawable.meter_type_ic);
        } else {
            viewHolder.meterTypeIcon.setImageDrawable(null);
        }

        // The upload icon is shown only for the four states that carry a reading result, and
        // cleared otherwise.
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

        // Picks the status icon and result text per read state; unknown states fall back to the
        // not-read display.
        switch (readState) {
            case Constants.METER_READ_NOT:
                viewHolder.readState.setImageDrawable(null);
                viewHolder.readResult.setText("抄表状态：未抄表");
                break;
            case Constants.METER_READ_CJQ_SUCCESS:
                Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.ic_settings_input_antenna_white_24dp);
                int color1 = ContextCompat.getColor(activity, R.color.colorCjqRead);
                // MULTIPLY tints the white icon with the state color, letting one white asset
                // serve every state.
                drawable1.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable1);
                viewHolder.readResult.setText("抄表读数：" + curReadingStr);
                break;
            case Constants.METER_READ_CAPTURE_SUCCESS:
                Drawable drawable2 = ContextCompat.getDrawable(activity, R.drawable.ic_photo_camera_white_24dp);
                int color2 = ContextCompat.getColor(activity, R.color.colorManualRead);
                drawable2.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable2);
                // IC meters show remaining and cumulative gas instead of the current reading.
                if (Constants.READ_TYPE_IC.equals(readType)) {
                    viewHolder.readResult.setText("剩余气量：" + remainGasStr
                            + "，累计气量：" + cumulateGasStr);
                } else {
                    viewHolder.readResult.setText("抄表读数：" + curReadingStr);
                }
                break;
            case Constants.METER_READ_ESTIMATE:
                Drawable drawable3 = ContextCompat.getDrawable(activity, R.drawable.ic_do_not_disturb_alt_white_24dp);
                int color3 = ContextCompat.getColor(activity, R.color.colorEstimateRead);
                drawable3.setColorFilter(color3, PorterDuff.Mode.MULTIPLY);
                viewHolder.readState.setImageDrawable(drawable3);
                viewHolder.readResult.setText("抄表状态：未抄见");
                break;
            case Constants.METER_READ_SELF:
                Drawable drawable4 = ContextCompat.getDrawable(activity, R.drawable.baseline_speaker_notes_white_24);
                int color4 = ContextCompat.getColor(activity, R.color.colorManualRead);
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
        // The hosting activity compares the readings and returns a USAGE_CHECK constant that
        // selects the row background.
        int checkResult = activity.checkReadingLessOrMore(activity, readState, lastReadingStr, curReadingStr, gasPropType);
        switch (checkResult) {
            case Constants.USAGE_CHECK_NORMAL:
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorWhite));
                break;
            case Constants.USAGE_CHECK_LESS:
            case Constants.USAGE_CHECK_MORE:
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorWarning));
                break;
            // Same warning color as the less and more cases. Results outside the listed constants
            // leave the background unchanged.
            case Constants.USAGE_CHECK_CUR_ERROR:
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorWarning));
                break;
            default:
                break;
        }
        // The indicator needs both a map entry and an allowed protocol. SELECTED and UNSELECTED
        // choose the image, and NOT_SELECTING hides it.
        if(selectedMap.get(position) != null){
            if(Constants.PROTOCOL_KP.equals(meterProtocol)
                    || Constants.PROTOCOL_WX34.equals(meterProtocol)
                    || Constants.PROTOCOL_MESH_KP.equals(meterProtocol)){
                // Unboxing the stored Integer is safe here because the null case was handled by
                // the enclosing test.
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
        // Only this exact tag value shows the usage tag; null or any other value hides it.
        if ("02".equals(userUsageTag)) {
            viewHolder.userUseTag.setVisibility(View.VISIBLE);
        }else {
            viewHolder.userUseTag.setVisibility(View.GONE);
        }

        int has_paid = meterDataBean.getHasPaid();
        Log.i("test","has_paid = " + has_paid);
        // Same value as uploadState read earlier from the bean.
        int uploadProgress = meterDataBean.getUploadState();
        // The payment label is visible only for uploaded meters, while its text is still set every
        // time so recycled views stay correct.
        if (uploadProgress == Constants.METER_UPLOAD) {
            viewHolder.tvHasPaid.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvHasPaid.setVisibility(View.GONE);
        }
        // Any value other than HAS_PAID is shown with the unpaid text.
        if (Constants.HAS_PAID == has_paid) {
            viewHolder.tvHasPaid.setText("已销账");
        } else {
            viewHolder.tvHasPaid.setText("未销账");
        }

        return view;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        /**
         * Filled once when the row view is inflated and reused on every later getView for that
         * view.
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
