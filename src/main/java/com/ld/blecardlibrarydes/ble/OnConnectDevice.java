package com.ld.blecardlibrarydes.ble;

/**
 * Connection events of the BLE collector, as BLEUtil.ConnectDev reports them.
 */
public interface OnConnectDevice {
    void onConnecting();

    void onConnected();

    void onDisconnected();

    void onOutOfTime();
}
