/*
 * Shows the app name and version, and offers an upgrade check plus a switch between two reading
 * list layouts. Tapping the icon or the name calls Beta.checkUpgrade with both flags false, while
 * the menu's update item uses the overload with no arguments. The list choice is written as a
 * single boolean to the PreferenceUtils of the application object.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.tencent.bugly.beta.Beta;

public class VersionActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "VersionActivity";

    private APP app;

    private ImageView appIcon;
    private TextView versionNameText;
    private PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (APP) this.getApplication();
        setContentView(R.layout.activity_version);

        initToolbar(R.id.version_toolbar, getString(R.string.activity_title_version));
        setToolbarBack();

        versionNameText = (TextView) findViewById(R.id.version_app_name);
        appIcon = (ImageView) findViewById(R.id.version_app_icon);
        appIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Beta.checkUpgrade(false, false);
            }
        });

        // The version is built from literals, not read from the package, so this label shows the
        // same text whatever build is installed.
        versionNameText.setText("易抄宝" + " V" + "1.8.39");
        versionNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Beta.checkUpgrade(false, false);
            }
        });

        // Fetched after the listeners are set. It is used only by the menu handler, which cannot
        // run before onCreate has finished.
        preferenceUtils = app.getPreferenceUtils();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.version_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.version_change_new:
                // false selects the new reading list and true the old one. Only this menu writes
                // the choice.
                preferenceUtils.saveReadOldOrNew(false);
                ToastUtils.show(this, "已改为新版本抄表列表");
                return true;
            case R.id.version_change_old:
                preferenceUtils.saveReadOldOrNew(true);
                ToastUtils.show(this, "已改为旧版本抄表列表");
                return true;
            case R.id.version_check_update:
                // Same check as a tap on the icon or the name, but through the overload with no
                // arguments.
                Beta.checkUpgrade();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
