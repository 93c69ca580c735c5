/*
 * Displays the stored KP protocol settings (use flag, retry count and two channel strings)
 * read-only and lets one action-bar item toggle between editing and saving them. onCreate reads
 * them with PreferenceUtils.getKPSettings, and initView pushes them into the widgets and disables
 * those widgets. editSettings re-enables the widgets, and saveSettings writes their contents back
 * as a new KPProtocolSettings. The isEditing flag, false by default, decides which of the two
 * paths a menu tap runs.
 */
package cn.lansavio.embc.reading.activity.settings.protocol;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.ld.blecardlibrarydes.settings.KPProtocolSettings;

public class HTKPSettingsActivity extends BaseActivity {

    /**
     * Defaults to false, so the first tap of the menu item unlocks the fields instead of saving.
     */
    private boolean isEditing;

    private EditText channel1Text;
    private EditText channel2Text;
    private APP app;
    private KPProtocolSettings kpProtocolSettings;
    private PreferenceUtils preferenceUtils;
    private Switch tryThisSwitch;
    private EditText retryTimesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_htkpsettings);
        initToolbar(R.id.activity_htkpsettings_toolbar, "扩频协议");
        setToolbarBack();

        app = (APP) getApplication();
        preferenceUtils = app.getPreferenceUtils();
        // Read once here; initView is the only reader, and saving goes straight to PreferenceUtils
        // without updating this field.
        kpProtocolSettings = preferenceUtils.getKPSettings();
        channel1Text = (EditText) findViewById(R.id.activity_htkp_settings_channel1);
        channel2Text = (EditText) findViewById(R.id.activity_htkp_settings_channel2);
        retryTimesText = (EditText) findViewById(R.id.activity_htkp_settings_try_times);
        tryThisSwitch = (Switch) findViewById(R.id.activity_read_settings_try_this);

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.protocol_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // This item id comes from the shared protocol_settings_menu inflated above.
            case R.id.htdz_protocol_settings_edit_save:
                if (isEditing) {
                    // Only the retry count is checked, as it is the one value parsed as an int;
                    // empty channel strings are saved as they are. A rejected save leaves
                    // isEditing true and the fields enabled.
                    if (retryTimesText.getText().toString().equals("")) {
                        ToastUtils.show(this, "没有输入内容");
                    } else {
                        saveSettings();
                        item.setTitle("修改");
                        isEditing = false;
                    }
                } else {
                    editSettings();
                    item.setTitle("保存");
                    isEditing = true;
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initView() {
        tryThisSwitch.setChecked(kpProtocolSettings.isUse());
        retryTimesText.setText(String.valueOf(kpProtocolSettings.getRetryTimes()));
        // Channels are kept as strings and shown verbatim, with no parsing in either direction.
        channel1Text.setText(kpProtocolSettings.getChannel1());
        channel2Text.setText(kpProtocolSettings.getChannel2());
        tryThisSwitch.setEnabled(false);
        retryTimesText.setEnabled(false);
        channel1Text.setEnabled(false);
        channel2Text.setEnabled(false);
    }

    private void editSettings() {
        tryThisSwitch.setEnabled(true);
        retryTimesText.setEnabled(true);
        channel1Text.setEnabled(true);
        channel2Text.setEnabled(true);
    }

    private void saveSettings() {
        tryThisSwitch.setEnabled(false);
        retryTimesText.setEnabled(false);
        channel1Text.setEnabled(false);
        channel2Text.setEnabled(false);

        boolean isUse = tryThisSwitch.isChecked();
        // The retry count is parsed from the same decimal text that initView wrote with
        // String.valueOf, so an untouched value round-trips unchanged, e.g. 3 to "3" to 3.
        int retryTimes = Integer.parseInt(retryTimesText.getText().toString());
        String channel1 = channel1Text.getText().toString();
        String channel2 = channel2Text.getText().toString();
        // The third argument is always 6 and comes from no widget, so this screen cannot change
        // it.
        preferenceUtils.saveKPSettings(new KPProtocolSettings(isUse, retryTimes, 6, channel1, channel2));
    }
}
