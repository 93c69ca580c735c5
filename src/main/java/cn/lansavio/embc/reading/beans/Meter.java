/*
 * Represents one meter on a reading round, holding its ids, the previous reading, an address, and
 * the current reading with its time and entry state. A new meter made with the five-argument
 * constructor starts unread, with an empty reading and time. read() then stores the current value,
 * stamps the time and marks the meter entered. compareTo orders meters only by recordState, so an
 * ascending sort puts unread meters (0) before entered ones (1).
 */
package cn.lansavio.embc.reading.beans;

import java.io.Serializable;
import java.util.Date;

public class Meter implements Serializable, Comparable {

    private int recordState; // 录入状态：0=未录，1=已录
    private int uploadStatus; //上传状态
    private String meterId; // 表端id
    private String meterCode;// 表号
    private String lastReading;// 上期表值
    private String custAddrDetail;// 地址详细
    private String recordId;
    private String curReading;// 本期表值
    private String curRecTime;// 抄表时间
    private String[] meterPic; // 表的图片


    public Meter(String meterId, String meterCode, String lastReading, String custAddrDetail, String recordId) {
        this.meterId = meterId;
        this.meterCode = meterCode;
        this.lastReading = lastReading;
        this.custAddrDetail = custAddrDetail;
        this.recordId = recordId;
        this.recordState = 0;
        // Starts as an empty array rather than null, so callers can iterate over the pictures
        // straight away.
        this.meterPic = new String[0];
        this.curReading = "";
        this.curRecTime = "";
    }

    /**
     * Restores a meter with an existing reading, time and state. meterPic is not assigned here and
     * stays null until setMeterPic is called.
     */
    public Meter(String meterId, String meterCode, String lastReading, String custAddrDetail, String recordId, String curReading, String curRecTime, int recordState) {
        this.meterId = meterId;
        this.meterCode = meterCode;
        this.lastReading = lastReading;
        this.custAddrDetail = custAddrDetail;
        this.recordId = recordId;
        this.curReading = curReading;
        this.curRecTime = curRecTime;
        this.recordState = recordState;
    }

    public void read(String curReading) {
        this.curReading = curReading;
        // The time is recorded as Date.toString() text in the JVM's default time zone, not as a
        // number or a parsed value.
        this.curRecTime = new Date().toString();
        this.recordState = 1;
    }

    public String getMeterId() {
        return meterId;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public String getLastReading() {
        return lastReading;
    }

    public String getCustAddrDetail() {
        return custAddrDetail;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getCurReading() {
        return curReading;
    }

    public String getCurRecTime() {
        return curRecTime;
    }

    public int getRecordState() {
        return recordState;
    }

    public String[] getMeterPic() {
        return meterPic;
    }

    public void setMeterPic(String[] meterPic){
        this.meterPic = meterPic;
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast without a type check, so comparing with a non-Meter throws
        // ClassCastException and comparing with null throws NullPointerException. Equal states
        // return 0, so a stable sort such as Collections.sort keeps the input order within each
        // group.
        return Integer.valueOf(this.getRecordState()).compareTo(Integer.valueOf(((Meter) another).getRecordState()));
    }
}
