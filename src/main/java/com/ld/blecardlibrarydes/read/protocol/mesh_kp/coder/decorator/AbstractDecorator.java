/*
 * Base for coders that wrap another InterfaceCoder: decode and encode simply forward to the
 * wrapped coder, so a subclass can change frames before decoding or after encoding, and decorators
 * can be stacked in layers.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.InterfaceCoder;

import java.util.List;
import java.util.Map;

/**
 * Description: 提供了输入输出的统一编解码过程
 */
public abstract class AbstractDecorator implements InterfaceCoder {

    /**
     * Inner coder that every call is forwarded to, set once by the constructor.
     */
    InterfaceCoder coder;

    public AbstractDecorator(InterfaceCoder coder) {
        this.coder = coder;
    }

    @Override
    public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {
        return this.coder.decode(dataList, opType);
    }

    @Override
    public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {
        return this.coder.encode(map, opType);
    }

}
