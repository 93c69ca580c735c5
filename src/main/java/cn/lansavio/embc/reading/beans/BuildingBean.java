package cn.lansavio.embc.reading.beans;

import java.util.ArrayList;

/**
 * A building of a community in the meter filter tree: its counts and its units.
 */
public class BuildingBean extends UnitBean {
    private ArrayList<UnitBean> unitBeans = new ArrayList<>();

    public ArrayList<UnitBean> getUnitBeans() {
        return unitBeans;
    }
}
