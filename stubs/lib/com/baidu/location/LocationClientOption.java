package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's LocationClientOption, which no registry serves: how a
 * LocationClient locates. Only the scan span (ms between fixes; 0 = one fix) changes anything here:
 * the position comes from a setting, taken as given whatever the GPS flag and coordinate type.
 */
public class LocationClientOption {

    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
