package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu Map SDK's MKOfflineMapListener, which no registry serves: told of each
 * change of an offline-map download; type is MKOfflineMap.TYPE_DOWNLOAD_UPDATE and state the city id.
 */
public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
