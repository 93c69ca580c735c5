/*
 * Shows offline map cities as an expandable list in which each group is a city entry, and an entry
 * of city type 1 expands into its child entries. Group and child rows show a name, a size and a
 * status label built from the entry's status code. Tapping the label starts or pauses that city's
 * download through an MKOfflineMap instance the adapter creates. The constructor hands the
 * activity passed as context to that instance's init. The adapter only renders the entries it is
 * given, with sizes formatted by formatDataSize.
 */
package cn.lansavio.embc.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.settings.OfflineMapActivity;
import cn.lansavio.embc.reading.beans.OfflineMapListItem;

import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.ArrayList;

public class OfflineListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<OfflineMapListItem> cities;
    /**
     * One MKOfflineMap per adapter; every status-label click calls start or pause on it with the
     * entry's city id.
     */
    private MKOfflineMap mOffline;

    /**
     * Status codes compared with item.getStatus(). Codes 5 to 9 have no case of their own and fall
     * to the default exception label.
     */
    public static final int eOLDSMd5Error = 5; //!< MD5校验失败
    public static final int eOLDSNetError = 6; //!< 网络连接错误
    public static final int eOLDSIOError = 7; //!< 文件读取错误
    public static final int eOLDSWifiError = 8; //!< WIFI网络才能下载
    public static final int eOLDSFormatError = 9; //!< 无效数据
    public static final int eOLDSInstalling = 10; //!< 正在安装离线地图
    /**
     * UNDEFINED has no case either, so it also shows the exception label and restarts the download
     * on tap.
     */
    public static final int UNDEFINED = 0;
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public OfflineListAdapter(Context context, ArrayList<OfflineMapListItem> cities) {
        this.context = context;
        this.cities = cities;

		/*
         * 获取离线地图管理模块对象,传入MKOFflineMapListener，可监听通知离线地图下载状态
		 */
        this.mOffline = new MKOfflineMap();
        // The context must be an OfflineMapActivity; otherwise this cast throws ClassCastException
        // when the adapter is built.
        this.mOffline.init((OfflineMapActivity) context);
    }

    @Override
    public int getGroupCount() {
        return cities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only entries of city type 1 report children. Any other type returns 0 even if it holds a
        // child list, so it cannot expand.
        if (cities.get(groupPosition).getCityType() == 1) {
            return cities.get(groupPosition).getChildren().size();
        } else {
            return 0;
        }
    }

    @Override
    public OfflineMapListItem getGroup(int groupPosition) {
        return cities.get(groupPosition);
    }

    @Override
    public OfflineMapListItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The city id serves as the row id for both groups and children.
        return getGroup(groupPosition).getCityId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getCityId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final OfflineMapListItem item = getGroup(groupPosition);
        // convertView is ignored, so a new row view is inflated on every call.
        View v = LayoutInflater.from(context).inflate(R.layout.offline_cities_group, parent, false);
        TextView name = v.findViewById(R.id.offline_cities_group_name);
        TextView status = v.findViewById(R.id.offline_cities_group_status);
        TextView size = v.findViewById(R.id.offline_cities_group_size);
        name.setText(item.getCityName());
        size.setText(formatDataSize(item.getAllSize()));
        int itemStatus = item.getStatus();
        // Maps status to label and action. Downloading can pause; suspended and the default case
        // can restart; 11 offers a download. Waiting, finished and installing get no click action.
        // The default branch applies only when no other case matches, even though it is written
        // first.
        switch (itemStatus) {
            default:
                status.setText(context.getString(R.string.activity_offline_map_exception));
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.start(item.getCityId());
                    }
                });
                break;
            case DOWNLOADING:
                status.setText(context.getString(R.string.activity_offline_map_downloading));
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.pause(item.getCityId());
                    }
                });
                // While downloading or suspended, the size reads downloaded/total; for example
                // 524288 and 1572864 give 512K/1.5M.
                size.setText(formatDataSize(item.getDownloadSize()) + "/" +
                        formatDataSize(item.getAllSize()));
                break;
            case WAITING:
                status.setText(context.getString(R.string.activity_offline_map_waiting));
                break;
            case SUSPENDED:
                status.setText(context.getString(R.string.activity_offline_map_stop));
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.start(item.getCityId());
                    }
                });
                size.setText(formatDataSize(item.getDownloadSize()) + "/" +
                        formatDataSize(item.getAllSize()));
                break;
            case FINISHED:
                status.setText(context.getString(R.string.activity_offline_map_finish));
                break;
            case eOLDSInstalling:
                status.setText(context.getString(R.string.activity_offline_map_importing));
                break;
            // This is the last case in the switch, so leaving out break has no effect.
            case 11:
                status.setText(context.getString(R.string.activity_offline_map_download));
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.start(item.getCityId());
                    }
                });
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final OfflineMapListItem item = getChild(groupPosition, childPosition);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null child returns null instead of a row view. Otherwise each field re-reads the same
        // child through getChild.
        if (getChild(groupPosition, childPosition) != null) {
            View v = inflater.inflate(R.layout.offline_cities_child, parent, false);
            TextView name = v.findViewById(R.id.offline_cities_child_name);
            name.setText(getChild(groupPosition, childPosition).getCityName());
            TextView size = v.findViewById(R.id.offline_cities_child_size);
            size.setText(formatDataSize(getChild(groupPosition, childPosition).getAllSize()));
            TextView status = v.findViewById(R.id.offline_cities_child_status);
            int itemStatus = item.getStatus();
            // Same status-to-label mapping as getGroupView, applied to the child entry, with the
            // same restart, pause and download clicks.
            switch (itemStatus) {
                default:
                    status.setText(context.getString(R.string.activity_offline_map_exception));
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.start(item.getCityId());
                        }
                    });
                    break;
                case DOWNLOADING:
                    status.setText(context.getString(R.string.activity_offline_map_downloading));
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.pause(item.getCityId());
                        }
                    });
                    size.setText(formatDataSize(getChild(groupPosition, childPosition).getDownloadSize()) + "/" +
                            formatDataSize(getChild(groupPosition, childPosition).getAllSize()));
                    break;
                case WAITING:
                    status.setText(context.getString(R.string.activity_offline_map_waiting));
                    break;
                case SUSPENDED:
                    status.setText(context.getString(R.string.activity_offline_map_stop));
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.start(item.getCityId());
                        }
                    });
                    size.setText(formatDataSize(getChild(groupPosition, childPosition).getDownloadSize()) + "/" +
                            formatDataSize(getChild(groupPosition, childPosition).getAllSize()));
                    break;
                case FINISHED:
                    status.setText(context.getString(R.string.activity_offline_map_finish));
                    break;
                case eOLDSInstalling:
                    status.setText(context.getString(R.string.activity_offline_map_importing));
                    break;
                case 11:
                    status.setText(context.getString(R.string.activity_offline_map_download));
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.start(item.getCityId());
                        }
                    });
            }
            return v;
        }
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; the only interaction is the click listener on the status
        // label.
        return false;
    }

    /**
     * Treats size as bytes. Below 1048576 it shows whole kilobytes, truncated: 1500 gives 1K and
     * anything under 1024 gives 0K. From 1048576 up it shows megabytes with one decimal, so
     * 1572864 gives 1.5M. The decimal mark follows String.format's default locale.
     */
    public String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }

        return ret;
    }

}
