/*
 * Builds a two-level list of offline map cities and their children from MKOfflineMap, sets each
 * entry's download status and size, and shows it in an expandable list. The MKOfflineMap here is
 * initialised with this activity as its listener; download update events recompute every status
 * and redraw the list.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.os.Bundle;
import android.widget.ExpandableListView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.OfflineListAdapter;
import cn.lansavio.embc.reading.beans.OfflineMapListItem;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline map cities with their download state. OfflineListAdapter starts and pauses downloads
 * with its own MKOfflineMap and reports to this listener, which refreshes the rows.
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {

    private MKOfflineMap mOffline;
    /**
     * Top-level cities in the order getOfflineCityList returns them, each with its child cities
     * nested; the adapter gets this same list, so status changes made here show after
     * notifyDataSetChanged.
     */
    private ArrayList<OfflineMapListItem> cities = new ArrayList<>();
    private OfflineListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        initToolbar(R.id.activity_offline_map_toolbar, "离线地图");
        setToolbarBack();

        mOffline = new MKOfflineMap();
        mOffline.init(this);
        for (MKOLSearchRecord record : mOffline.getOfflineCityList()) {
            OfflineMapListItem item = new OfflineMapListItem(record.cityID, record.cityName, record.cityType, record.size);
            for (MKOLSearchRecord child : record.childCities) {
                item.getChildren().add(new OfflineMapListItem(child.cityID, child.cityName, child.cityType, child.size));
            }
            cities.add(item);
        }
        // Statuses are set before the adapter is built, so the first draw already shows them.
        updateStatus(cities);

        adapter = new OfflineListAdapter(this, cities);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.activity_offline_map_list);
        listView.setAdapter(adapter);
    }

    // 未下载过的城市为11
    private void updateStatus(List<OfflineMapListItem> items) {
        for (OfflineMapListItem item : items) {
            MKOLUpdateElement element = mOffline.getUpdateInfo(item.getCityId());
            if (element == null) {
                item.setStatus(11);
            } else {
                item.setStatus(element.status);
                item.setDownloadSize(element.size);
            }
            // Recurses into the children, so a city and each of its child cities get their own
            // status.
            updateStatus(item.getChildren());
        }
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // Other event types are ignored; each update event walks the whole tree again rather than
        // one city.
        if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
            updateStatus(cities);
            adapter.notifyDataSetChanged();
        }
    }
}
