package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.KP_READ. It also carries the pd string as given.
 */
public class KPRead extends ReadItem {

    String pd;

    public KPRead(String meterCode, int outTime, String pd) {
        super(meterCode, outTime);
        // ReadItem.protocol is static, so this assignment changes the value seen by every ReadItem
        // instance.
        protocol = Protocol.KP_READ;
        this.pd = pd;
    }

    public String getPd() {
        return pd;
    }
}
