package com.ld.blecardlibrarydes.read.protocol.mesh_kp.util;

public class CRC16Utils {

    /**
     * CRC16 校验算法（初值 0xFFFF，多项式 0xA001）
     *
     * @param data   数据
     * @param offset 要校验数据的起始位置
     * @param len    校验数据的长度
     * @param pcrc   输出的校验值（[0]=低字节、[1]=高字节）
     * @return 始终为 0
     */
    public static int get_crc16(byte[] data, int offset, int len, byte[] pcrc) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        if (len == 0) {
            return 0;
        }
        for (i = offset; i < offset + len; i++) {
            CRC ^= ((int) data[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = CRC >> 1;
                }
            }
        }
        pcrc[0] = (byte) (CRC & 0xFF);
        pcrc[1] = (byte) (CRC >> 8);
        return 0;
    }
}
