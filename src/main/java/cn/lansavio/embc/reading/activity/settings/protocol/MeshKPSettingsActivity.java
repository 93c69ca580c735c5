/*
 * Presents the stored mesh KP protocol settings as a read-only form that one action-bar item
 * unlocks and later saves. onCreate fetches a MeshKPProtocolSettings through
 * PreferenceUtils.getMeshKPSettings and binds a switch and three text fields. initView fills those
 * widgets and disables them. Menu taps alternate between editSettings, which enables the widgets,
 * and saveSettings, which disables them and stores a new settings object built from their
 * contents. isEditing carries the current mode between taps.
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

import com.ld.blecardlibrarydes.settings.MeshKPProtocolSettings;

public class MeshKPSettingsActivity extends BaseActivity {

    /**
     * Tracks whether the form is unlocked; it is false on creation, so the first tap enables
     * editing.
     */
    private boolean isEditing;

    private EditText channel1Text;
    private EditText channel2Text;
    private APP app;
    private MeshKPProtocolSettings meshKPProtocolSettings;
    private PreferenceUtils preferenceUtils;
    private Switch tryThisSwitch;
    private EditText retryTimesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meshkpsettings);
        initToolbar(R.id.activity_meshkpsettings_toolbar, "mesh扩频协议");
        setToolbarBack();

        app = (APP) getApplication();
        preferenceUtils = app.getPreferenceUtils();
        // Loaded once and used only to fill the widgets; saved changes go to PreferenceUtils, not
        // back into this object.
        meshKPProtocolSettings = preferenceUtils.getMeshKPSettings();
        channel1Text = (EditText) findViewById(R.id.activity_meshkp_settings_channel1);
        channel2Text = (EditText) findViewById(R.id.activity_meshkp_settings_channel2);
        retryTimesText = (EditText) findViewById(R.id.activity_meshkp_settings_try_times);
        tryThisSwitch = (Switch) findViewById(R.id.activity_read_settings_try_this);

        // Runs after every widget reference above is bound, because initView writes to all of
        // them.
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
            // Same shared menu item id as the other protocol screens, since they inflate the same
            // menu resource.
            case R.id.htdz_protocol_settings_edit_save:
                if (isEditing) {
                    // Only the retry field must be non-empty, because saveSettings parses it with
                    // Integer.parseInt; the channel fields accept any text. If the check fails, a
                    // toast is shown and the mode stays editing.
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
        tryThisSwitch.setChecked(meshKPProtocolSettings.isUse());
        retryTimesText.setText(String.valueOf(meshKPProtocolSettings.getRetryTimes()));
        // Channel values are plain strings, copied into the fields and read back with no
        // conversion.
        channel1Text.setText(meshKPProtocolSettings.getChannel1());
        channel2Text.setText(meshKPProtocolSettings.getChannel2());
        // The order of these disable calls does not matter; each widget only needs to end up
        // disabled.
        retryTimesText.setEnabled(false);
        tryThisSwitch.setEnabled(false);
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
        // initView wrote this field with String.valueOf, so an unchanged count parses back to the
        // same int, e.g. "5" gives 5.
        int retryTimes = Integer.parseInt(retryTimesText.getText().toString());
        String channel1 = channel1Text.getText().toString();
        String channel2 = channel2Text.getText().toString();
        // The third constructor argument is fixed at 6 and is not editable from this form.
        preferenceUtils.saveMeshKPSettings(new MeshKPProtocolSettings(isUse, retryTimes, 6, channel1, channel2));
    }
}
