/*
 * Wraps and unwraps price frames around an inner coder. Encode packs each payload from the wrapped
 * coder, and decode checks and strips each received frame before the wrapped coder decodes it. A
 * frame holds, in order, 0x68, the whole frame length as four hex digits in two bytes, two zero
 * bytes, one command byte from the operation type, the payload, one check byte and 0x16.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.InterfaceCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.CRCUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: mesh_kp 企标 价格数据包解码
 */
public class PricePackDecoratorCoder extends AbstractDecorator {
    public PricePackDecoratorCoder(InterfaceCoder coder) {
        super(coder);
    }

    @Override
    public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {

        return super.decode(unPack(dataList), opType);
    }

    @Override
    public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {

        List<byte[]> retList = super.encode(map, opType);
        return doPack(retList, opType);

    }


    public byte[] doPack(byte[] data, MESH_KP_OP_TYPE opType) {
        // Eight bytes surround the payload. For example, a 12-byte payload gives a 20-byte frame
        // whose length field comes from the hex digits 0014.
        byte[] retBytes = new byte[data.length + 1 + 2 + 2 + 1 + 1 + 1];

        int pos = 0;
        retBytes[pos] = 0x68;
        pos++;
        String lenStr = Integer.toString(retBytes.length, 16);
        byte[] tempBytes = ByteUtils.hexStringToBytes(ByteUtils.addLeftZero(lenStr, 4));
        System.arraycopy(tempBytes, 0, retBytes, pos, tempBytes.length);
        pos += tempBytes.length;
        tempBytes = new byte[]{0x00, 0x00};
        System.arraycopy(tempBytes, 0, retBytes, pos, tempBytes.length);
        pos += tempBytes.length;
        // The first two characters of the operation's command string are dropped, and the rest
        // must form a single byte.
        String str = opType.getCmdString().substring(2);
        retBytes[pos] = ByteUtils.hexStringToOneByte(str);
        pos++;
        System.arraycopy(data, 0, retBytes, pos, data.length);
        pos += data.length;
        // The check byte covers every byte except the last two slots, which are still zero here,
        // and is stored in the first of those slots.
        byte[] bytes = new byte[retBytes.length - 2];
        System.arraycopy(retBytes, 0, bytes, 0, bytes.length);
        retBytes[pos] = CRCUtils.getCrcByte(bytes);
        pos++;
        retBytes[pos] = 0x16;
        pos++;


        return retBytes;
    }

    public List<byte[]> doPack(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] data : dataList) {
            retList.add(doPack(data, opType));
        }
        return retList;
    }


    /**
     * Checks run in the order start and end marker, length, check byte, and the first failure
     * throws.
     */
    public byte[] unPack(byte[] data) throws Exception {
        if (!isHeadAndTailRight(data)) {
            throw new Exception("header and tailer are wrong!(mesh_kp price protocol)");
        }
        if (!isLengthRight(data)) {
            throw new Exception("do not pass length checked!(mesh_kp price protocol)");
        }
        if (!isCRCRight(data)) {
            throw new Exception("do not pass sum check!(mesh_kp price protocol)");
        }
        // Skips six leading bytes (marker, length, zero bytes and command) and cuts off the check
        // byte and the end marker, so the command byte does not reach the wrapped coder.
        byte[] retBytes = new byte[data.length - 1 - 2 - 2 - 1 - 1 - 1];
        System.arraycopy(data, 6, retBytes, 0, retBytes.length);

        return retBytes;
    }

    public List<byte[]> unPack(List<byte[]> dataList) throws Exception {
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] data : dataList) {
            retList.add(unPack(data));
        }
        return retList;
    }

    private boolean isHeadAndTailRight(byte[] data) {
        return data[0] == 0x68 &&
                data[data.length - 1] == 0x16;
    }

    private boolean isCRCRight(byte[] data) {
        byte tempData[] = new byte[data.length - 2];
        System.arraycopy(data, 0, tempData, 0, tempData.length);
        byte crc = CRCUtils.getCrcByte(tempData);
        return crc == data[data.length - 2];
    }

    //检测字段长度是否与 解析值一致
    private boolean isLengthRight(byte[] data) {
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, 1, lenBytes, 0, lenBytes.length);
        String hexLen = ByteUtils.bytesToHexString(lenBytes, false);
        // Unlike the move frame, this length is a real hex number, parsed with radix 16; for
        // example, 00 14 gives 20.
        int len = Integer.parseInt(hexLen, 16);
        if (len == data.length) {
            return true;
        } else {
            return false;
        }
    }

}
