package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.KP_SET_TIME. It also carries the pd string as given.
 */
public class KPSetTime extends ReadItem {
    String pd;

    public KPSetTime(String meterCode, int outTime, String pd) {
        super(meterCode, outTime);
        // ReadItem.protocol is static, so this assignment changes the value seen by every ReadItem
        // instance.
        protocol = Protocol.KP_SET_TIME;
        this.pd = pd;
    }

    public String getPd() {
        return pd;
    }
}
