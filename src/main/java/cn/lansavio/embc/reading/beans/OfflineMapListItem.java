package cn.lansavio.embc.reading.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A city (or a province, cityType 1, whose cities are its children) in the offline map list, with
 * its map size, what is downloaded of it and its download status (the offline map's status codes,
 * 11 when nothing is downloaded).
 */
public class OfflineMapListItem {
    private int cityId;
    private String cityName;
    private int cityType;
    private int allSize;
    private int downloadSize;
    private int status = 11;
    private List<OfflineMapListItem> children = new ArrayList<>();

    public OfflineMapListItem(int cityId, String cityName, int cityType, int allSize) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.cityType = cityType;
        this.allSize = allSize;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCityType() {
        return cityType;
    }

    public int getAllSize() {
        return allSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<OfflineMapListItem> getChildren() {
        return children;
    }
}
