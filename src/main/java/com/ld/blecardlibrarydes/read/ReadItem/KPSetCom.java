package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.KP_SET_COM. It also carries the pd string as given.
 */
public class KPSetCom extends ReadItem {

    String pd;

    public KPSetCom(String meterCode, int outTime, String pd) {
        super(meterCode, outTime);
        // ReadItem.protocol is static, so this assignment changes the value seen by every ReadItem
        // instance.
        protocol = Protocol.KP_SET_COM;
        this.pd = pd;
    }

    public String getPd() {
        return pd;
    }
}
