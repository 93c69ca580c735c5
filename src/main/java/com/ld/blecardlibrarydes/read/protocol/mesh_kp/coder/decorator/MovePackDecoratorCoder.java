/*
 * Adds and strips the outer move-protocol frame around an inner coder. Encode lets the wrapped
 * coder build payloads and then wraps each one; decode unwraps each received frame and passes the
 * payloads on. A frame is a two-byte start marker, a two-byte length of the whole frame, the
 * payload, and a two-byte CRC16 over everything before it. Sent frames start with downBytes and
 * received frames are checked against upBytes.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.UP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.InterfaceCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.CRC16Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 移动物联网企标初版 开发文档的打包解包
 */
public class MovePackDecoratorCoder extends AbstractDecorator {
    //返回帧起始符 以及命令字节标识
    private byte[] upBytes = new byte[]{(byte) 0xFE, (byte) 0xA2};
    //发送帧起始符 以及命令字节标识
    private byte[] downBytes = new byte[]{(byte) 0xFE, (byte) 0x22};

    public MovePackDecoratorCoder(InterfaceCoder coder) {
        super(coder);
    }

    @Override
    public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {
        return super.decode(unPack(dataList), opType);
    }

    @Override
    public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {
        List<byte[]> retList = super.encode(map, opType);
        return doPack(retList);
    }

    /**
     * 打包帧为发送帧
     */
    public byte[] doPack(byte[] data) {
        // Six bytes surround the payload: two for the marker, two for the length and two for the
        // CRC. For example, a 10-byte payload gives a 16-byte frame.
        byte[] retBytes = new byte[data.length + 2 + 2 + 2];
        int pos = 0;
        //拷贝帧起始符
        System.arraycopy(downBytes, 0, retBytes, pos, 2);
        pos += 2;
        //拷贝帧长度字节 得到的 为一个数字
        String lenStr = retBytes.length + "";
        if (lenStr.length() < 4) {
            lenStr = ByteUtils.addLeftZero(lenStr, 4);
        }
        byte[] lenByte = ByteUtils.hexStringToInvertBytes(lenStr);
        System.arraycopy(lenByte, 0, retBytes, pos, 2);
        pos += 2;

        //拷贝标准帧 data
        System.arraycopy(data, 0, retBytes, pos, data.length);
        pos += 4;

        //计算crc 校验
        byte[] crcBytes = new byte[2];
        // The CRC covers every byte except the last two, which is where it is stored.
        CRC16Utils.get_crc16(retBytes, 0, retBytes.length - 2, crcBytes);
        System.arraycopy(crcBytes, 0, retBytes, retBytes.length - 2, 2);

        return retBytes;
    }

    public List<byte[]> doPack(List<byte[]> dataList) throws Exception {
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] data : dataList) {
            retList.add(doPack(data));
        }
        return retList;
    }

    /**
     * 拆包
     */
    public byte[] unPack(byte[] data) throws Exception {
        // Checks run in the order CRC, length, marker, and the first failure throws.
        if (!isCRCRight(data)) {
            throw new Exception("do not pass crc16 checked!(move protocol)");
        }
        if (!isLengthRight(data)) {
            throw new Exception("do not pass length checked!(move protocol)");
        }
        if (!isFrameHeadRight(data)) {
            throw new Exception("header and tailer are wrong!(move protocol)");
        }
        // Drops the four bytes of marker and length at the front and the two CRC bytes at the end.
        byte[] retBytes = new byte[data.length - 2 - 2 - 2];
        System.arraycopy(data, 4, retBytes, 0, retBytes.length);
        return retBytes;
    }


    /**
     * 逐个拆包 注意 长度减去 6
     */
    public List<byte[]> unPack(List<byte[]> dataList) throws Exception {
        // Null or empty input gives null, which decode passes to the wrapped coder.
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] data : dataList) {
            retList.add(unPack(data));
        }
        return retList;
    }


    public UP_TYPE getFrameType(byte[] data) {
        // The frame is read as ASCII and searched for OK, then ERR, then END, so a frame
        // containing both OK and ERR counts as OK_TYPE.
        String str = ByteUtils.bytesToAsciiString(data);
        if (str.contains("OK")) return UP_TYPE.OK_TYPE;
        if (str.contains("ERR")) return UP_TYPE.ERR_TYPE;
        if (str.contains("END")) return UP_TYPE.END_TYPE;

        return UP_TYPE.OTHER_TYPE;
    }

    //检测是否crc校验是否通过
    private boolean isCRCRight(byte[] data) {
        byte[] crcBytes = new byte[2];
        int len = data.length;
        CRC16Utils.get_crc16(data, 0, len - 2, crcBytes);
        if (data[len - 2] == crcBytes[0] && data[len - 1] == crcBytes[1]) {
            return true;
        } else {
            return false;
        }
    }

    //检测字段长度是否与 解析值一致
    private boolean isLengthRight(byte[] data) {
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, 2, lenBytes, 0, 2);
        String lenStr = ByteUtils.invertBytesTohexString(lenBytes);
        // A length field whose digits include A to F makes Integer.parseInt throw
        // NumberFormatException instead of the length error.
        int len = Integer.parseInt(lenStr);
        if (len == data.length) {
            return true;
        } else {
            return false;
        }
    }

    //检测帧起始符是否一致
    private boolean isFrameHeadRight(byte[] data) {
        byte[] compBytes = new byte[2];
        System.arraycopy(data, 0, compBytes, 0, 2);
        // Only the first two bytes of upBytes are compared, so a replacement marker set through
        // the setter needs at least two bytes.
        if (compBytes[0] == upBytes[0] && compBytes[1] == upBytes[1]) {
            return true;
        } else {
            return false;
        }
    }

    public byte[] getUpBytes() {
        return upBytes;
    }

    public void setUpBytes(byte[] upBytes) {
        this.upBytes = upBytes;
    }

    public byte[] getDownBytes() {
        return downBytes;
    }

    public void setDownBytes(byte[] downBytes) {
        this.downBytes = downBytes;
    }
}
