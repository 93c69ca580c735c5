/*
 * Shows whether the BLE collector is connected, lets the user connect it, and edits three numeric
 * read settings. onCreate fills the three fields from PreferenceUtils and the state label from
 * BLEUtil once; after that the label changes only through the connect callbacks or the connect
 * button. Save stores all three values together through saveCjqSettings.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.ld.blecardlibrarydes.ble.BLEUtil;
import com.ld.blecardlibrarydes.ble.OnConnectDevice;

/**
 * Collector (BLE reader) settings: its connection state with a connect button, and the read
 * settings PreferenceUtils keeps under readRate, readLong and readTimes.
 */
public class CjqSettingsActivity extends BaseActivity {

    private PreferenceUtils preferenceUtils;
    private BLEUtil bleUtil;

    private TextView stateText;
    private EditText readRateText;
    private EditText readLongText;
    private EditText readTimesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cjq_settings);
        preferenceUtils = app.getPreferenceUtils();
        bleUtil = app.getBleUtil();

        initToolbar(R.id.activity_cjq_settings_toolbar, "采集器设置");
        setToolbarBack();

        stateText = (TextView) findViewById(R.id.activity_cjq_settings_state);
        readRateText = (EditText) findViewById(R.id.activity_cjq_settings_read_rate);
        readLongText = (EditText) findViewById(R.id.activity_cjq_settings_read_long);
        readTimesText = (EditText) findViewById(R.id.activity_cjq_settings_read_times);

        // Read once when the screen opens; later changes appear only through the callbacks of a
        // connect started here.
        stateText.setText(bleUtil.isBleConnected() ? "已连接" : "未连接");
        readRateText.setText(String.valueOf(preferenceUtils.getReadRate()));
        readLongText.setText(String.valueOf(preferenceUtils.getReadLong()));
        readTimesText.setText(String.valueOf(preferenceUtils.getReadTimes()));

        findViewById(R.id.activity_cjq_settings_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already connected: only the label is refreshed and no new connect starts.
                if (bleUtil.isBleConnected()) {
                    showState("已连接");
                } else {
                    connectDevice();
                }
            }
        });
        findViewById(R.id.activity_cjq_settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    // 连接采集器
    private void connectDevice() {
        // Shown before ConnectDev is called; the callbacks then move the label through connecting
        // to connected, disconnected or timed out.
        showState("正在搜索");
        bleUtil.ConnectDev(new OnConnectDevice() {
            @Override
            public void onConnecting() {
                showState("正在连接");
            }

            @Override
            public void onConnected() {
                showState("已连接");
            }

            @Override
            public void onDisconnected() {
                showState("未连接");
            }

            @Override
            public void onOutOfTime() {
                showState("连接超时，未找到采集器");
            }
        });
    }

    private void showState(final String state) {
        // runOnUiThread lets each callback set the label from whatever thread it runs on; on the
        // main thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateText.setText(state);
            }
        });
    }

    /**
     * An empty field gives only a toast, and nothing is stored.
     */
    private void saveSettings() {
        // Text is taken as typed, without trimming.
        String readRate = readRateText.getText().toString();
        String readLong = readLongText.getText().toString();
        String readTimes = readTimesText.getText().toString();
        // Each field is checked on its own, so one blank field blocks saving all three.
        if (readRate.length() == 0 || readLong.length() == 0 || readTimes.length() == 0) {
            ToastUtils.show(this, "请输入采集器参数");
            return;
        }
        // The three values are parsed and saved in one call, in the order rate, long, times.
        preferenceUtils.saveCjqSettings(Integer.valueOf(readRate), Integer.valueOf(readLong), Integer.valueOf(readTimes));
        ToastUtils.show(this, "保存成功");
    }
}
