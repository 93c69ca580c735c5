/*
 * Shows the stored gas usage limit and the try-others flag in fields that start locked, and lets
 * one menu item switch between editing and saving them. The isEditing field is shared by the menu
 * handler, editSettings and saveSettings. It decides which action a tap runs and which title the
 * item shows afterwards. Values are read from and written back to the PreferenceUtils held by the
 * application object.
 */
package cn.lansavio.embc.reading.activity.settings;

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

public class ReadSettingsActivity extends BaseActivity {

    private APP app;
    private PreferenceUtils preferenceUtils;

    private EditText usageText;
    private Switch tryOthersSwitch;

    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_settings);
        app = (APP) this.getApplication();
        preferenceUtils = app.getPreferenceUtils();

        initToolbar(R.id.activity_read_settings_toolbar, "抄表设置");
        setToolbarBack();

        usageText = (EditText) findViewById(R.id.activity_read_settings_usage);
        tryOthersSwitch = (Switch) findViewById(R.id.activity_read_settings_try_others_switch);

        // The stored int is shown as decimal text, so 300 becomes "300", which saveSettings parses
        // back.
        int usage = preferenceUtils.getGasUsage();
        boolean tryOthers = preferenceUtils.getTryOthers();

        tryOthersSwitch.setChecked(tryOthers);
        usageText.setText(String.valueOf(usage));

        // Both fields stay disabled until the menu item is tapped, so the shown values cannot be
        // changed by accident.
        isEditing = false;

        usageText.setEnabled(isEditing);
        tryOthersSwitch.setEnabled(isEditing);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.read_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.read_settings_save:
                // The first tap opens the fields and renames the item. The second tap tries to
                // save, and the title is read from isEditing only after saveSettings has had its
                // chance to clear it.
                if (isEditing) {
                    saveSettings();
                    // A value that was not saved keeps the fields open.
                    item.setTitle(isEditing ? "保存" : "修改");
                } else {
                    editSettings();
                    item.setTitle("保存");
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editSettings() {
        isEditing = true;
        usageText.setEnabled(isEditing);
        tryOthersSwitch.setEnabled(isEditing);
    }

    /**
     * On empty input, or a number beyond the int range, only a toast is shown: nothing is stored
     * and the fields stay open for editing. Values are written only when text is present.
     */
    private void saveSettings() {
        String gasUsage = usageText.getText().toString();
        if (gasUsage.length() == 0) {
            ToastUtils.show(this, "请输入消费量上限");
        } else {
            boolean tryOthers = tryOthersSwitch.isChecked();

            int usageLimit;
            try {
                // Integer.valueOf takes a signed decimal, so "-5" passes, while "12a" or
                // "2147483648" land in the catch.
                usageLimit = Integer.valueOf(gasUsage);
            } catch (NumberFormatException e) {
                ToastUtils.show(this, "请输入消费量上限");
                return;
            }
            // Cleared only after a successful parse, so the fields lock and the title switches
            // back only when the values are really stored.
            isEditing = false;
            tryOthersSwitch.setEnabled(isEditing);
            usageText.setEnabled(isEditing);

            preferenceUtils.saveGasUsage(usageLimit);
            preferenceUtils.saveTryOthers(tryOthers);
        }
    }
}
