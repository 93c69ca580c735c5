/*
 * Adds and strips a transmission frame around an inner coder. On encode, each payload from the
 * wrapped coder gets a nine-byte header built from the map's point and metercode entries. On
 * decode, a received frame that reads as an error is rejected; otherwise five leading bytes and
 * one trailing byte are removed before the wrapped coder sees it.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.RESULT_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.InterfaceCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransPackDecorator extends AbstractDecorator {

    public TransPackDecorator(InterfaceCoder coder) {
        super(coder);
    }

    @Override
    public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {

        return super.decode(unPack(dataList), opType);
    }

    private ReObject getSignStrength(List<byte[]> dataList) {
        ReObject reObj = new ReObject();
        // Uses only the first frame's last byte, read as an unsigned value from 0 to 255; an empty
        // list throws IndexOutOfBoundsException.
        byte[] data = dataList.get(0);
        byte b = data[data.length - 1];
        int sign = b & 0xff;
        reObj.setData(sign);
        reObj.setResult_type(RESULT_TYPE.RESP_NORMAL);
        return reObj;
    }

    private List<byte[]> unPack(List<byte[]> dataList) throws Exception {
        // Null or empty input gives null, which decode passes on to the wrapped coder.
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] bytes : dataList) {
            retList.add(unPack(bytes));
        }
        return retList;
    }

    private byte[] unPack(byte[] data) throws Exception {
        // Any frame whose bytes, read as ASCII, contain ERR is rejected before trimming.
        if (ByteUtils.bytesToAsciiString(data).contains("ERR")) {
            throw new Exception("this is error frame ! please check it !");
        }
        // A frame needs at least six bytes; for example, a 10-byte frame yields its bytes 5 to 8.
        int skip = 5;
        byte[] retBytes = new byte[data.length - skip - 1];
        System.arraycopy(data, skip, retBytes, 0, retBytes.length);
        return retBytes;
    }

    @Override
    public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {


        List<byte[]> retList = super.encode(map, opType);
        return doPack(retList, map);
    }


    private List<byte[]> doPack(List<byte[]> dataList, Map<String, Object> map) {
        if (dataList == null || dataList.size() == 0) return null;
        List<byte[]> retList = new ArrayList<>();
        for (byte[] bytes : dataList) {
            retList.add(doPack(bytes, map));
        }
        return retList;
    }

    private byte[] doPack(byte[] data, Map<String, Object> map) {
        /*
         *   FF    ---帧头
         *   point ---3 字节
         *   13    ---帧类型
         *   metercode ---4 字节
         *   data  ---数据体
         * */

        byte[] retBytes = new byte[data.length + 1 + 3 + 1 + 4];
        // The frame ends with the payload, with no check byte or end marker after it.
        int pos = 0;
        retBytes[pos] = (byte) 0xFF;
        pos++;
        //point 的处理
        String point = (String) map.get("point");
        // The map must hold point as a numeric string: a missing entry makes Double.parseDouble
        // throw NullPointerException, and a non-string value fails the cast.
        byte[] tempBytes = getPointBytesFromStr(point);
        System.arraycopy(tempBytes, 0, retBytes, pos, tempBytes.length);
        pos += tempBytes.length;
        //13 表示帧类型
        retBytes[pos] = 0x13;
        pos++;
        String metercode = (String) map.get("metercode");
        // The metercode is padded to 12 hex digits and its first 4 are dropped, keeping the last 8
        // as four bytes; for example, 123456789ABC gives 56 78 9A BC.
        byte[] metercodeBytes = ByteUtils.hexStringToBytes(ByteUtils.addLeftZero(metercode, 12).substring(4));
        //metercode 的后四个字节
        System.arraycopy(metercodeBytes, 0, retBytes, pos, metercodeBytes.length);
        pos += metercodeBytes.length;
        //真正的数据体
        System.arraycopy(data, 0, retBytes, pos, data.length);
        pos += data.length;
        return retBytes;
    }

    //将point 转成 bytes[3]
    private byte[] getPointBytesFromStr(String point) {
        // Only three bytes are reserved for point, so the rounded value must fit in six hex
        // digits: at most 16777215, which is a point of 16777.215.
        double pointDou = Double.parseDouble(point);
        // Scales by 1000, rounds, and pads the hex to 6 digits. For example, "1.5" becomes
        // 1500, then 0x5DC, then 00 05 DC.
        return ByteUtils.hexStringToBytes(ByteUtils.addLeftZero(Integer.toString((int) Math.round(pointDou * 1000), 16), 6));
    }
}
