/*
 * Builds a key-setting frame whose payload is FB FF FF followed by eight key bytes, wrapped by
 * toMoveByte with command 22. Replies are read as in MoveAesRead: success when the byte at index 4
 * is B1, and the key taken as the eight bytes from offset 5.
 */
package com.ld.blecardlibrarydes.read.protocol;

public class MoveAesSet {

    public static byte[] encodeSinglePostPaidReadingCmd(String aesKey) {
        int index = 0;
        // Eleven payload bytes, three fixed and eight for the key, so toMoveByte produces a
        // 17-byte frame.
        byte[] rets = new byte[11];//FB,FF,FF
        rets[index++] = (byte) 0xFB;
        rets[index++] = (byte) 0xFF;
        rets[index++] = (byte) 0xFF;
        // The key text is passed through addZeroForNumRight to 16 hex characters so it converts to
        // the eight bytes copied at offset 3. The copy's returned index goes unused because
        // nothing is written after the key.
        byte[] keyB = BCDDecodeUtil.hexStringToBytes(BCDDecodeUtil.addZeroForNumRight(aesKey, 16));
        BCDDecodeUtil.myArraycopy(keyB, rets, index, keyB.length);
        rets = toMoveByte(rets, (byte) 0x22);
        return rets;
    }




    /**
     * Returns the eight bytes from offset 5 as hex text in aesKey; no other model field is set.
     */
    public static DataModel decodeSinglePostPaidReadingCmd(byte[] returnBytes) {
        DataModel model = new DataModel();
        int index=5;
        byte[] key = new byte[8];
        BCDDecodeUtil.myArraycopyToBuildModel(returnBytes, key, index, key.length);
        model.setAesKey(BCDDecodeUtil.bytesToHexStringForNoSpace(key));

        return model;
    }

    //    返回B1表示成功
    public static boolean getRightAcceptByte(byte[] returnBytes) {
        // A reply shorter than five bytes throws ArrayIndexOutOfBoundsException here, since
        // nothing catches it.
        String[] hexs = BCDDecodeUtil.bytesToHexString(returnBytes).split(" ");
        if("b1".equalsIgnoreCase(hexs[4].replace(" ",""))){
            return true;
        }
        return  false;
    }


    /**
     * Same framing as MoveAesRead: total length is payload plus 6, stored in the length field,
     * with the CRC over all earlier bytes written into the last two.
     */
    public static byte[] toMoveByte(byte[] datas, byte cmd) {
        // 帧格式: FE + 功能码 + 长度(2字节) + 数据 + CRC(2字节)
        int index = 0;
        byte[] rets = new byte[6 + datas.length];
        index = BCDDecodeUtil.copyB2Bs(rets, (byte) 0xFE, index);
        index = BCDDecodeUtil.copyB2Bs(rets, cmd, index);
        byte[] datalen = BCDDecodeUtil.getByteForlen(rets.length);
        index = BCDDecodeUtil.myArraycopy(datalen, rets, index, 2);
        index = BCDDecodeUtil.myArraycopy(datas, rets, index, datas.length);
        byte[] newres = new byte[rets.length - 2];
        System.arraycopy(rets, 0, newres, 0, rets.length - 2);
        byte[] crc = CRC16_A001.getCrc(newres);
        rets[index++] = crc[0];
        rets[index++] = crc[1];
        return rets;
    }

}
