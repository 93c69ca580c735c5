package cn.lansavio.embc.reading.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;

/**
 * Edits the locate radius (metres) that PreferenceUtils keeps under locateRadius.
 */
public class RadiusParamActivity extends BaseActivity {

    private PreferenceUtils preferenceUtils;
    private EditText radiusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radius_param);
        preferenceUtils = app.getPreferenceUtils();

        initToolbar(R.id.activity_radius_param_toolbar, "地图半径");
        setToolbarBack();

        radiusText = (EditText) findViewById(R.id.activity_radius_param_radius);
        radiusText.setText(String.valueOf(preferenceUtils.getLocateRadius()));
        findViewById(R.id.activity_radius_param_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String radius = radiusText.getText().toString();
                if (radius.length() == 0) {
                    ToastUtils.show(RadiusParamActivity.this, "请输入地图半径");
                    return;
                }
                preferenceUtils.saveLocateRadius(Integer.valueOf(radius));
                ToastUtils.show(RadiusParamActivity.this, "保存成功");
                finish();
            }
        });
    }
}
