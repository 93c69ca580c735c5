package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu Map SDK's MKOLSearchRecord, which no registry serves: a city (or a province
 * with its cities) whose offline map can be downloaded; size is in bytes, cityType is 1 for an
 * entry with childCities and 2 for a city.
 */
public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public int cityType;
    public int size;
    public ArrayList<MKOLSearchRecord> childCities = new ArrayList<>();
}
