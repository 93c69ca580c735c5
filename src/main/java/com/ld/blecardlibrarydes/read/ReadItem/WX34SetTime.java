package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.WX34_SET_TIME. It has no extra fields.
 */
public class WX34SetTime extends ReadItem {

    public WX34SetTime(String meterCode, int outTime) {
        super(meterCode, outTime);
        // Each item keeps its own protocol, which ReadClient reads from the item it sends.
        protocol = Protocol.WX34_SET_TIME;
    }

}
