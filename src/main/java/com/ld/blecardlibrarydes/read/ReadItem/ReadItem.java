/*
 * Base type for one command sent to a meter: it holds the meter code and reply timeout, and a
 * public protocol field that the subclasses set in their constructors.
 */
package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

public class ReadItem {

    /**
     * Each subclass constructor assigns its own Protocol constant here.
     */
    public Protocol protocol;

    private String meterCode;
    private int outTime;   //发出命令到接收返回命令的超时时间

    public ReadItem(String meterCode, int outTime) {
        this.meterCode = meterCode;
        this.outTime = outTime;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public int getOutTime() {
        return outTime;
    }
}
