package com.ld.blecardlibrarydes.read.ReadItem;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

/**
 * Read item for Protocol.MESH_KP_READ. It also carries the pd string as given.
 */
public class MeshKPRead extends ReadItem {

    String pd;

    public MeshKPRead(String meterCode, int outTime, String pd) {
        super(meterCode, outTime);
        // Each item keeps its own protocol, which ReadClient reads from the item it sends.
        protocol = Protocol.MESH_KP_READ;
        this.pd = pd;
    }

    public String getPd() {
        return pd;
    }
}
