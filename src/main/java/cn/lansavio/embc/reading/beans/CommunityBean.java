package cn.lansavio.embc.reading.beans;

import java.util.ArrayList;

/**
 * A community (residential area) in the meter filter tree: its counts and its buildings.
 */
public class CommunityBean extends UnitBean {
    private ArrayList<BuildingBean> buildingBeans = new ArrayList<>();

    public ArrayList<BuildingBean> getBuildingBeans() {
        return buildingBeans;
    }
}
