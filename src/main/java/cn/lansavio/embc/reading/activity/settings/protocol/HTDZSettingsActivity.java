/*
 * Shows the stored HTDZ protocol settings read-only and lets one action-bar item switch between
 * editing and saving them. onCreate loads an HTDZProtocolSettings from the application's
 * PreferenceUtils and binds six widgets. initView copies the values into the widgets and disables
 * them. Each tap of the menu item then runs either editSettings or saveSettings, chosen by the
 * isEditing flag. saveSettings builds a fresh settings object from the widgets and hands it to
 * PreferenceUtils, so stored values change only on a successful save.
 */
package cn.lansavio.embc.reading.activity.settings.protocol;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.ld.blecardlibrarydes.settings.HTDZProtocolSettings;

public class HTDZSettingsActivity extends BaseActivity {

    /**
     * True between the tap that unlocks the widgets and the next successful save; it picks the
     * branch of the shared menu item and starts false, so the screen opens read-only.
     */
    private boolean isEditing;
    private String[] channel;
    private String[] factor;
    private APP app;
    private PreferenceUtils preferenceUtils;
    /**
     * Snapshot loaded once in onCreate and read only by initView; later saves are written through
     * PreferenceUtils and not copied back into this field.
     */
    private HTDZProtocolSettings htdzProtocolSettings;
    private CheckBox useCheckBox;
    private EditText retryTimesText;
    private EditText outTimeText;
    private EditText keyText;
    private Spinner channelSpinner;
    private Spinner factorSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_htdzsettings);
        initToolbar(R.id.activity_htdzsettings_toolbar, "杭天定制协议");
        setToolbarBack();

        isEditing = false;
        channel = this.getResources().getStringArray(R.array.htdz_protocol_channel);
        factor = this.getResources().getStringArray(R.array.htdz_protocol_factor);
        app = (APP) getApplication();
        preferenceUtils = app.getPreferenceUtils();
        // Must be loaded before initView runs, because initView reads every widget value from this
        // object.
        htdzProtocolSettings = preferenceUtils.getHTDZSettings();
        useCheckBox = (CheckBox) findViewById(R.id.activity_htdz_settings_use);
        retryTimesText = (EditText) findViewById(R.id.activity_htdz_settings_try_times);
        outTimeText = (EditText) findViewById(R.id.activity_htdz_settings_out_time);
        keyText = (EditText) findViewById(R.id.activity_htdz_settings_key);
        channelSpinner = (Spinner) findViewById(R.id.activity_htdz_settings_channel);
        factorSpinner = (Spinner) findViewById(R.id.activity_htdz_settings_factor);

        // initView dereferences every widget field, so all the findViewById lookups above must
        // come first.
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
            // The item toggles. In view mode it unlocks the widgets and is relabelled as save. In
            // edit mode it saves and is relabelled back.
            case R.id.htdz_protocol_settings_edit_save:
                if (isEditing) {
                    // Only the two numeric fields are checked, because saveSettings parses them as
                    // ints; the key may be saved empty. When the check fails, the toast is shown
                    // and isEditing stays true, so the user stays in edit mode to correct the
                    // input.
                    if (retryTimesText.getText().toString().equals("")
                            || outTimeText.getText().toString().equals("")) {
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
                // Any other item, such as the toolbar back arrow, is left to the base class.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initView() {
        useCheckBox.setChecked(htdzProtocolSettings.isUse());
        retryTimesText.setText(String.valueOf(htdzProtocolSettings.getRetryTimes()));
        outTimeText.setText(String.valueOf(htdzProtocolSettings.getOutTime()));
        keyText.setText(htdzProtocolSettings.getKey());
        // Spinner positions are stored directly as the channel and factor ints. For example, a
        // stored channel of 2 selects the third spinner entry, and saveSettings writes
        // getSelectedItemPosition back the same way.
        channelSpinner.setSelection(htdzProtocolSettings.getChannel());
        factorSpinner.setSelection(htdzProtocolSettings.getFactor());

        // All widgets start disabled, so values can change only after the edit tap enables them.
        useCheckBox.setEnabled(false);
        retryTimesText.setEnabled(false);
        outTimeText.setEnabled(false);
        keyText.setEnabled(false);
        channelSpinner.setEnabled(false);
        factorSpinner.setEnabled(false);
    }

    private void editSettings() {
        useCheckBox.setEnabled(true);
        retryTimesText.setEnabled(true);
        outTimeText.setEnabled(true);
        keyText.setEnabled(true);
        channelSpinner.setEnabled(true);
        factorSpinner.setEnabled(true);
    }

    private void saveSettings() {
        useCheckBox.setEnabled(false);
        retryTimesText.setEnabled(false);
        outTimeText.setEnabled(false);
        keyText.setEnabled(false);
        channelSpinner.setEnabled(false);
        factorSpinner.setEnabled(false);

        // Disabling the widgets first does not change their contents, so the values read below are
        // still what the user entered.
        boolean isUse = useCheckBox.isChecked();
        int retryTimes = Integer.parseInt(retryTimesText.getText().toString());
        int outTime = Integer.parseInt(outTimeText.getText().toString());
        String key = keyText.getText().toString();
        int channel = channelSpinner.getSelectedItemPosition();
        int factor = factorSpinner.getSelectedItemPosition();
        // The constructor order is use, retries, timeout, channel, factor, key, which is not the
        // order the values are read above; swapping arguments would store values in the wrong
        // slots.
        preferenceUtils.saveHTDZSettings(new HTDZProtocolSettings(isUse, retryTimes, outTime, channel, factor, key));
    }
}
