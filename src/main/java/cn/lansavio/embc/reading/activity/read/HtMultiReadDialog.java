/*
 * Runs a dialog that connects to a Bluetooth collector, reads a list of meter requests in one
 * batch and writes each meter's result into the meter table through the content provider. The
 * constructor caches the app, user, Bluetooth helper and gas-usage warning threshold; onCreate
 * binds the views, and initView either marks the link ready or starts connectDevice.
 * updateMultiRead drives the status text and the start button through numbered states, which the
 * connection and reading callbacks switch between on the UI thread. Pressing start queues all
 * requests with onReadCompleteListener, whose per-meter results fill exception and warning lists
 * that are shown at the end; for one department code a calibration pass follows.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ld.blecardlibrarydes.ble.BLEUtil;
import com.ld.blecardlibrarydes.ble.OnConnectDevice;
import com.ld.blecardlibrarydes.read.OnReadCompleteListener;
import com.ld.blecardlibrarydes.read.ReadRequest;
import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.Protocol;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;
import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;
import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

import java.util.ArrayList;

import lecho.lib.hellocharts.view.PieChartView;

/**
 * 说明：连续读表
 */

public class HtMultiReadDialog extends Dialog implements View.OnClickListener {

    /**
     * The owning activity, used for UI-thread posting, the content resolver and the final dialog
     * listing flagged meters.
     */
    private ReadMeterBaseActivity context;

    private APP app;
    /**
     * Current user: the operator id limits which meter rows are updated, and the department code
     * decides whether calibration runs after reading.
     */
    private User user;

    private BLEUtil bleUtil;
    private PreferenceUtils preferenceUtils;

    //设置
    private int warningGas;

    /**
     * The batch handed to the Bluetooth helper in one call; each request carries the ids used to
     * find its meter row and the stored previous reading.
     */
    private ArrayList<ReadRequest> readRequests;
    private String unitName;
    /**
     * Addresses of meters whose usage went negative, and of meters whose usage exceeded
     * warningGas; filled during reading, never cleared in this class, and shown after completion.
     */
    private ArrayList<String> exceptionMetersList,warningMetersList;

    private TextView device;
    private Button start ,cancel;
    private TextView unitText ,totalNumText  ,curNumText ,meterCodeText;
    private PieChartView pieChartView;
    private ProgressBar progressBar;

    private boolean isReading;

    private String workRemark;

    /**
     * The gas-usage threshold is read once here, so changing that preference while the dialog is
     * open has no effect until a new dialog is built.
     */
    public HtMultiReadDialog(ReadMeterBaseActivity context , ArrayList<ReadRequest> requests , String unitName) {
        super(context);
        this.context = context;
        app = (APP) context.getApplication();
        user = app.getCurrentUser();

        bleUtil = app.getBleUtil();
        preferenceUtils = app.getPreferenceUtils();

        //设置
        warningGas = preferenceUtils.getGasUsage();


        readRequests = requests;
        this.unitName = unitName;

        exceptionMetersList = new ArrayList<>();
        warningMetersList = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside taps cannot close the dialog, so it closes only through the
        // cancel button or the dismiss bound in state 7; requestWindowFeature above must stay
        // before setContentView, or Android throws.
        setCancelable(false);
        setContentView(R.layout.ht_multi_read_dialog);

        device = (TextView) findViewById(R.id.ht_multi_read_dialog_device);
        start = (Button) findViewById(R.id.ht_multi_read_dialog_start);
        cancel = (Button) findViewById(R.id.ht_multi_read_dialog_cancel);

        unitText = (TextView) findViewById(R.id.ht_multi_read_dialog_unit);
        totalNumText = (TextView) findViewById(R.id.ht_multi_read_dialog_total);
        curNumText = (TextView) findViewById(R.id.ht_multi_read_dialog_cur);
        meterCodeText = (TextView) findViewById(R.id.ht_multi_read_dialog_meter_code);

        pieChartView = (PieChartView) findViewById(R.id.ht_multi_read_dialog_pie_chart);
        progressBar = (ProgressBar) findViewById(R.id.ht_multi_read_dialog_progress);

        cancel.setOnClickListener(this);
        start.setOnClickListener(this);

        // initView writes to the views found above, so it must stay after them.
        initView();
    }

    /**
     * Chooses the starting state: 6 when the helper already reports a link, otherwise 2 plus a new
     * connection attempt; an exception there only shows a toast, and the counts are filled in
     * either way.
     */
    public void initView() {
        //蓝牙连接
        try {
            if (bleUtil != null && bleUtil.isBleConnected()) {
                updateMultiRead(6);
            } else {
                updateMultiRead(2);
                connectDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
                Log.i("TAG", "e-" + e.getMessage());
            ToastUtils.show(context, "蓝牙连接异常");
        }

        isReading = false;

        //表数 、 抄表单元
        totalNumText.setText("总表数：" + readRequests.size());
        unitText.setText("抄表单元：" + unitName);

    }




    /**
     * Maps a state number to the device label and start button: 2 searching, 5 connecting and 4
     * reading all disable start; 6 enables it for a new read; 7 enables it but rebinds its click.
     * Any other number changes nothing. Call only on the UI thread, since it touches views.
     */
    public void updateMultiRead(int what) {

        switch (what) {
            case 2:
                device.setText("正在搜索");
                device.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNoPrintDevice));
                start.setText("正在搜索");
                start.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayText));
                start.setEnabled(false);
                break;
            case 4:
                device.setText("正在抄表");
                device.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHasPrintDevice));
                start.setText("正在抄表");
                start.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayText));
                start.setEnabled(false);
                break;
            case 5:
                device.setText("正在连接");
                device.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNoPrintDevice));
                start.setText("正在连接");
                start.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayText));
                start.setEnabled(false);
                break;
            case 6:
                device.setText("已连接");
                device.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHasPrintDevice));
                start.setText("开始抄表");
                start.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHasPrintDevice));
                start.setEnabled(true);

                break;
            case 7:
                device.setText("已连接");
                device.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHasPrintDevice));
                start.setText("抄表完成");
                start.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHasPrintDevice));
                start.setEnabled(true);

                // This replaces the dialog's own onClick for start, so after completion a press
                // only dismisses the dialog and cannot queue the batch again.
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                break;
        }

    }

    // 连接设备
    private void connectDevice() {
        // Each callback posts to the activity's UI thread before calling updateMultiRead, since
        // that method changes widgets.
        bleUtil.ConnectDev(new OnConnectDevice() {
            @Override
            public void onConnected() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMultiRead(6);
                    }
                });
            }

            @Override
            public void onDisconnected() {

                // A disconnect shows searching and immediately starts a new connection attempt,
                // while the dialog is still open.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            updateMultiRead(2);
                            connectDevice();
                        }
                    }
                });
            }

            @Override
            public void onOutOfTime() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout retries only while still unconnected, so a late success is not
                        // restarted, and only while the dialog is open.
                        if (isShowing() && !bleUtil.isBleConnected()) {
                            updateMultiRead(2);
                            connectDevice();
                        }
                    }
                });
            }

            @Override
            public void onConnecting() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMultiRead(5);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == start){

            // Reading is refused without a live link; the user is told to connect the collector
            // first.
            if (null == bleUtil || !bleUtil.isBleConnected()) {
                Toast.makeText(context, "请先连接采集器", Toast.LENGTH_SHORT).show();
                return;
            }

            // Protocol settings are read fresh on each press, so edits made since the dialog
            // opened apply to this batch.
            KPProtocolSettings kpProtocolSettings = preferenceUtils.getKPSettings();
            WX34ProtocolSettings wx34ProtocolSettings = preferenceUtils.getWx34Settings();
            MeshKPProtocolSettings meshKPProtocolSettings = preferenceUtils.getMeshKPSettings();
            // The whole list is queued in one call; per-meter progress and results arrive through
            // onReadCompleteListener.
            bleUtil.addReadRequest(readRequests,wx34ProtocolSettings,kpProtocolSettings,meshKPProtocolSettings,onReadCompleteListener);
            isReading = true;

            // Only the label changes here; onReadStart then moves to state 4, which disables the
            // button while reading.
            start.setText("暂停抄表");
        }else if (view == cancel){
            if (bleUtil != null) {
                // A null helper is skipped, so cancel still closes the dialog.
                bleUtil.stopRead();
            }
            dismiss();
        }
    }


    //标记 报警表
    private OnReadCompleteListener onReadCompleteListener = new OnReadCompleteListener() {
        //读单个表开始
        @Override
        public void onReadStart(final ReadRequest readRequest) {
            Log.i("test","onReadCompleteListener = onReadStart");

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the address of the meter now being read and reveals the progress bar;
                    // state 4 keeps start disabled until onReadComplete moves to state 7.
                    meterCodeText.setText("当前在抄：" + readRequest.getYhdz());

                    progressBar.setVisibility(View.VISIBLE);
                    updateMultiRead(4);
                }
            });
        }

        //读单个表结束
        @Override
        public void onReadFinish(final ReadRequest readRequest, final Protocol command, final Object result, final int queueSize) {
            Log.i("test","onReadCompleteListener = onReadFinish");

            Log.e("TAG" , "onReadFinish----"+ queueSize);

            Log.e("TAG" , "onReadFinish----"+ JSON.toJSONString(result));

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置进度
                    curNumText.setText("已抄完："+ (queueSize + 1) );
                    // The count is set before this check, so a read that returned nothing still
                    // advances the shown progress; queueSize 4 shows 已抄完：5. Nothing is written for
                    // a null result.
                    if (result == null) return;

                    DataModel model = (DataModel) result;
                    //表号不一致时不处理

                    String readMeterNo = BCDDecodeUtil.addZeroForNum(readRequest.getMeterCode(), 16);
                    // Takes the last 8 characters of the requested meter code after addZeroForNum
                    // to width 16 and compares them with the number the meter reported; a mismatch
                    // drops the result, while a null reported number is accepted.
                    String meterNo = readMeterNo.substring(readMeterNo.length() - 8);

                    if(model.getMeterNo() != null && !model.getMeterNo().equals(meterNo)){
                        return;
                    }



                    String readProtocol = Constants.PROTOCOL_UNKNOWN;
                    // Maps the read command to the protocol label stored with the row; any other
                    // command keeps PROTOCOL_UNKNOWN.
                    switch (command){
                        case WX34_READ:
                            readProtocol = Constants.PROTOCOL_WX34;
                            break;
                        case KP_READ:
                            readProtocol = Constants.PROTOCOL_KP;
                            break;
                        case MESH_KP_READ:
                            readProtocol = Constants.PROTOCOL_MESH_KP;
                            break;
                    }



                    ContentValues values = new ContentValues();
                    values.clear();

                    //读取到数据
                    if (model.getCurAcculumatedVolumn() != null){
                        // The volume is truncated, not rounded: "123.9" becomes 123 and is stored
                        // as the text "123" in both columns. The row is updated only when this
                        // value is present.
                        double cum = Double.parseDouble(model.getCurAcculumatedVolumn());
                        int cumInt = (int) cum;
                        String keyInPanel = String.valueOf(cumInt);

                        values.put("cumulate_gas", keyInPanel);
                        values.put("current_reading", keyInPanel);

                        if(model.getRemainingAmount() != null){
                            try {
                                // Remaining amount is optional; a value that fails to parse is
                                // skipped and the row is still written without it.
                                int remain = (int) Double.parseDouble(model.getRemainingAmount());
                                values.put("remain_gas", remain);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }


                        //判断是否异常
                        String storedReading = readRequest.getSczs();
                        try{
                            // Usage is the new reading minus the stored previous reading: previous
                            // 100, new 130 and warningGas 20 give 30, a warning; new 95 gives -5,
                            // an exception. Usage equal to warningGas is not flagged, and an
                            // unparsable previous reading skips both checks.
                            int sczs_int = (int) Double.parseDouble(storedReading);
                            int used_int = cumInt - sczs_int;
                            //判断是否负行
                            if (used_int < 0){
                                exceptionMetersList.add(readRequest.getYhdz());
                            }else if (used_int > warningGas){
                                warningMetersList.add(readRequest.getYhdz());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        //定位信息
                        BDLocation bdLocation = PointListActivity.bdLocation;
                        // Location comes from static fields on PointListActivity, so it is the
                        // last fix recorded there, not one taken for this meter.
                        if (bdLocation != null) {
                            double lat = bdLocation.getLatitude();
                            double lon = bdLocation.getLongitude();
                            long recTime = PointListActivity.locationTime;

                            // Stored as "lat,lon" only when neither coordinate equals
                            // Double.MIN_VALUE and the fix is under 60000 ms old; otherwise the
                            // column is left out of the update.
                            if (isLatLon(lat,lon) && isRecent1Min(recTime)) {
                                StringBuffer latLonStr = new StringBuffer();
                                latLonStr.append(lat);
                                latLonStr.append(",");
                                latLonStr.append(lon);
                                values.put("read_lat_lon",latLonStr.toString());
                            }
                        }


                        values.put("meter_protocol", readProtocol);
                        values.put("current_rec_time", System.currentTimeMillis());

                        values.put("read_state", Constants.METER_READ_CJQ_SUCCESS);

                        String recordId = readRequest.getRecordId();
                        String pointId = readRequest.getPointId();
                        String taskId = readRequest.getTaskId();
                        String operId = user.getOperId();
                        // The row is matched on record, point and task ids plus the current
                        // operator, so only that operator's row changes; afterwards the
                        // application recomputes the point and task progress.
                        String where = "record_id=? AND point_id=? AND task_id=? AND oper_id=?";
                        String[] args = new String[]{recordId,pointId,taskId,operId};
                        context.getContentResolver().update(ReadingProvider.METER_URI, values,where ,args);

                        //更新点进度
                        app.updatePointAndTask(readRequest.getTaskId(),readRequest.getPointId());

                    }
                }
            });


        }

        @Override
        public void onReadComplete() {
            Log.i("test","onReadCompleteListener = onReadComplete");


            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the meter label, hides progress and enters state 7; the summary
                    // dialog opens only when at least one meter was flagged.
                    meterCodeText.setText("当前在抄：");

                    progressBar.setVisibility(View.GONE);
                    updateMultiRead(7);

                    if(exceptionMetersList.size() > 0 || warningMetersList.size() > 0){
                        context.showExceptionMetersListDialog(context ,exceptionMetersList ,warningMetersList);
                    }
                }
            });

            //自动校表
            if("015001".equals(user.getDeptCode())){

                // This runs on the listener's calling thread, outside the UI post above. For the
                // one department code compared, the same requests are queued again as a
                // calibration pass with the current protocol settings.
                KPProtocolSettings kpProtocolSettings = preferenceUtils.getKPSettings();
                WX34ProtocolSettings wx34ProtocolSettings = preferenceUtils.getWx34Settings();
                MeshKPProtocolSettings meshKPProtocolSettings = preferenceUtils.getMeshKPSettings();
                bleUtil.addCalibrationRequest(readRequests ,wx34ProtocolSettings, kpProtocolSettings, meshKPProtocolSettings,onCalibrationListener);
            }

        }
    };

    /**
     * Receives calibration callbacks; each one only logs, so calibration results are neither
     * written to the meter table nor shown.
     */
    private OnReadCompleteListener onCalibrationListener = new OnReadCompleteListener() {
        //读单个表开始
        @Override
        public void onReadStart(final ReadRequest readRequest) {
            Log.i("test","onCalibrationListener = onReadStart");

        }

        //读单个表结束
        @Override
        public void onReadFinish(final ReadRequest readRequest, final Protocol command, final Object result, final int queueSize) {
            Log.i("test","onCalibrationListener = onReadFinish");

        }


        @Override
        public void onReadComplete() {
            Log.i("test","onCalibrationListener = onReadComplete");
        }
    };


    /**
     * One minute is 1 * 60 * 1000 = 60000 ms; a fix time later than now gives a negative
     * difference and also counts as recent.
     */
    private boolean isRecent1Min(long recTime) {
        return (System.currentTimeMillis() - recTime < 1 * 60 * 1000);
    }

    //判断经纬度
    private boolean isLatLon(double lat,double lon){
        // A fix with either coordinate exactly at this value is rejected.
        double defaultVal = Double.MIN_VALUE;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so 0.0 and
        // negative coordinates pass this check.
        return !(lat == defaultVal || lon == defaultVal);
    }









}
