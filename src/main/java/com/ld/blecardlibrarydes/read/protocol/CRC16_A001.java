/*
 * Computes the CRC-16 with reflected polynomial 0xA001 and start value 0xFFFF (the Modbus
 * variant), returning it low byte first.
 */
package com.ld.blecardlibrarydes.read.protocol;

public class CRC16_A001 {

    /*
* 函数名：get_crc16
* 输 入：bufData―要输入被计算crc的data数据，buflen:数据长度（int型）
* pcrc―计算需要存放返回crc的byte[]
* 输 出：0
* 功 能：在bufData的基础上计算crc（多项式a001），计算结果放在pcrc，
         低位在前，高位在后。
*/
    public static byte[] getCrc(byte[] bufData) {
        byte[] crc = new byte[2];
        int buflen = bufData.length;
        get_crc16(bufData, buflen,crc);
        return crc;
    }
    public static int get_crc16(byte[] bufData, int buflen, byte[] pcrc) {
        int ret = 0;
        int CRC = 0xffff;
        int POLYNOMIAL = 0xa001;
        // Empty input leaves pcrc untouched, so getCrc then returns two zero bytes.
        if (buflen == 0) {
            return ret;
        }
        for (int i = 0; i < buflen; i++) {
            // Masking with 0xff stops a negative byte from sign-extending into the upper bits of
            // the register.
            CRC ^= ((int) bufData[i] & 0xff);
            for (int j = 0; j < 8; j++) {
                if ((CRC & 0x01) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = CRC >> 1;
                }
            }
        }
        pcrc[0] = (byte) (CRC & 0xff);
        pcrc[1] = (byte) (CRC >> 8);
        return ret;
    }
}
