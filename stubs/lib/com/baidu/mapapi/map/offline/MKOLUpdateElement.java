package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu Map SDK's MKOLUpdateElement, which no registry serves: the download state
 * of one city's offline map: status (DOWNLOADING, SUSPENDED or FINISHED), ratio (percent),
 * size (bytes downloaded) and serversize (bytes in all).
 */
public class MKOLUpdateElement {

    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int status;
    public int ratio;
    public int size;
    public int serversize;
}
