package cn.lansavio.embc.reading.beans;

/**
 * One row of the meter filter list: a community, building or unit (itemType 0, 1, 2) with its
 * meter counts.
 */
public class FilterItem extends UnitBean {
    private int itemType;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
