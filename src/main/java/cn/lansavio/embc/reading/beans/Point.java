package cn.lansavio.embc.reading.beans;

/**
 * A reading point (a place with one or more meters). Points are the same point when their pointId
 * is equal. A new Point stands for the one meter it was made for; callers count further meters
 * with setTotalMeters.
 */
public class Point {
    private String pointId;
    private String pointName;
    private int totalMeters = 1;
    private String gpsInfo;
    private String remark;
    private String regionCode;

    public Point(String pointId, String pointName) {
        this.pointId = pointId;
        this.pointName = pointName;
    }

    public String getPointId() {
        return pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public int getTotalMeters() {
        return totalMeters;
    }

    public void setTotalMeters(int totalMeters) {
        this.totalMeters = totalMeters;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point other = (Point) o;
        return pointId == null ? other.pointId == null : pointId.equals(other.pointId);
    }

    @Override
    public int hashCode() {
        return pointId == null ? 0 : pointId.hashCode();
    }
}
