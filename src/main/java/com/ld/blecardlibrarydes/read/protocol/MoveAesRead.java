/*
 * Builds a fixed 9-byte request frame, checks a reply's status byte and extracts an 8-byte key
 * from a reply as hex text. The request wraps the three-byte payload FB FF FF in toMoveByte with
 * command 22.
 */
package com.ld.blecardlibrarydes.read.protocol;

public class MoveAesRead {

    public static byte[] encodeSinglePostPaidReadingCmd() {
        int index = 0;
        byte[] rets = new byte[3];//FB,FF,FF
        rets[index++] = (byte) 0xFB;
        rets[index++] = (byte) 0xFF;
        rets[index++] = (byte) 0xFF;
        rets = toMoveByte(rets, (byte) 0x22);
        return rets;
    }




    /**
     * Copies the eight bytes from offset 5, right after the status byte at offset 4, and returns
     * them as hex text in aesKey; other model fields stay unset.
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
        // Index 4 is the first byte after FE, the command and the two length bytes. A reply
        // shorter than five bytes throws ArrayIndexOutOfBoundsException to the caller.
        String[] hexs = BCDDecodeUtil.bytesToHexString(returnBytes).split(" ");
        if("b1".equalsIgnoreCase(hexs[4].replace(" ",""))){
            return true;
        }
        return  false;
    }


    /**
     * Frame length is the payload length plus 6, and the length field stores that total: three
     * payload bytes give a 9-byte frame. The CRC is computed over every byte except the last two,
     * then written into them.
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
