/*
 * Shows the stored WX34 protocol settings (a use switch and a retry count) read-only and lets one
 * action-bar item toggle between editing and saving them. onCreate obtains PreferenceUtils from
 * the application, loads a WX34ProtocolSettings and binds the two widgets. initView fills the
 * widgets and disables them. Menu taps then alternate between editSettings and saveSettings under
 * isEditing, and saveSettings stores a new settings object built from the widget values.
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

import com.ld.blecardlibrarydes.settings.WX34ProtocolSettings;

public class WX34SettingsActivity extends BaseActivity {

    /**
     * False until the first tap of the menu item; it decides whether that tap unlocks the widgets
     * or saves them.
     */
    private boolean isEditing;

    private EditText retryTimesText;
    private PreferenceUtils preferenceUtils;
    private WX34ProtocolSettings wx34ProtocolSettings;
    private Switch tryThisSwitch;
    private APP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before preferenceUtils is read from it a few lines below.
        app = (APP) getApplication();
        setContentView(R.layout.activity_wx34_settings);
        initToolbar(R.id.activity_wx34_settings_toolbar, "威星3/4代协议");
        setToolbarBack();

        preferenceUtils = app.getPreferenceUtils();
        // Single snapshot used to fill the widgets; saves are written through PreferenceUtils and
        // do not update this field.
        wx34ProtocolSettings = preferenceUtils.getWx34Settings();
        tryThisSwitch = (Switch) findViewById(R.id.activity_read_settings_try_this);
        retryTimesText = (EditText) findViewById(R.id.activity_wx34_settings_try_times);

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
            case R.id.htdz_protocol_settings_edit_save:
                if (isEditing) {
                    // The retry text is the only field parsed, so it is the only one checked; when
                    // it is empty, a toast appears and editing continues.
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
        tryThisSwitch.setChecked(wx34ProtocolSettings.isUse());
        // The count is shown as decimal text so that saveSettings can parse it back, e.g. 3 shows
        // as "3" and saves as 3.
        retryTimesText.setText(String.valueOf(wx34ProtocolSettings.getRetryTimes()));
        tryThisSwitch.setEnabled(false);
        // Both widgets start disabled, so nothing can change before the edit tap.
        retryTimesText.setEnabled(false);
    }

    private void editSettings() {
        tryThisSwitch.setEnabled(true);
        retryTimesText.setEnabled(true);

    }

    private void saveSettings() {
        tryThisSwitch.setEnabled(false);
        retryTimesText.setEnabled(false);

        boolean isUse = tryThisSwitch.isChecked();
        int retryTimes = Integer.parseInt(retryTimesText.getText().toString());
        // The third argument is fixed at 7 instead of coming from a widget, so this screen cannot
        // change it.
        preferenceUtils.saveWx34Settings(new WX34ProtocolSettings(isUse, retryTimes, 7));
    }
}
