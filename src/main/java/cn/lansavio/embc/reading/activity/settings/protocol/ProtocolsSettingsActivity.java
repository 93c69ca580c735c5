/*
 * Lists four protocol entries and opens the matching settings screen when one is tapped. onCreate
 * binds the four row layouts and registers this activity as their shared click listener. onClick
 * tells rows apart by comparing the clicked view with each stored reference and starts the
 * matching activity with an explicit Intent. The toolbar back arrow closes the screen.
 */
package cn.lansavio.embc.reading.activity.settings.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.application.APP;

public class ProtocolsSettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout wx34Layout;
    private RelativeLayout htkpLayout;
    private RelativeLayout htdzLayout;
    private RelativeLayout meshKpLayout;
    private boolean wx34IsSelected;
    private boolean htkpIsSelected;
    private boolean htdzIsSelected;
    private APP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocols);

        app = (APP) getApplication();
        //初始化toolbar
        initToolbar(R.id.activity_protocols_toolbar, getString(R.string.activity_title_protocols));
        setToolbarBack();

        wx34Layout = (RelativeLayout) findViewById(R.id.activity_protocols_wx34_layout);
        htkpLayout = (RelativeLayout) findViewById(R.id.activity_protocols_htkp_layout);
        htdzLayout = (RelativeLayout) findViewById(R.id.activity_protocols_htdz_layout);
        meshKpLayout = (RelativeLayout) findViewById(R.id.activity_protocols_meshkp_layout);

        // With one listener for every row, onClick has to compare references; a new row needs both
        // a setOnClickListener call here and a branch there.
        wx34Layout.setOnClickListener(this);
        htkpLayout.setOnClickListener(this);
        htdzLayout.setOnClickListener(this);
        meshKpLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The back arrow is handled here by finishing; every other id goes to the base class.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Reference equality works because the clicked view is the same object that findViewById
        // returned; a view that matches no branch is ignored.
        if (view == wx34Layout){
            Intent intent = new Intent(this,WX34SettingsActivity.class);
            startActivity(intent);
        }else if (view == htkpLayout){
            Intent intent = new Intent(this,HTKPSettingsActivity.class);
            startActivity(intent);
        }else if (view == meshKpLayout){
            Intent intent = new Intent(this,MeshKPSettingsActivity.class);
            startActivity(intent);
        }else if (view == htdzLayout){
            Intent intent = new Intent(this,HTDZSettingsActivity.class);
            startActivity(intent);
        }
    }
}
