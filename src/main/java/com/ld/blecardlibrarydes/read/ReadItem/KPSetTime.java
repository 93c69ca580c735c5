package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.KP_SET_TIME. It also carries the pd string as given.
 */
public class KPSetTime extends ReadItem {
    String pd;

    public KPSetTime(String meterCode, int outTime, String pd) {
        super(meterCode, outTime);
        // Each item keeps its own protocol, which ReadClient reads from the item it sends.
        protocol = Protocol.KP_SET_TIME;
        this.pd = pd;
    }

    public String getPd() {
        return pd;
    }
}
