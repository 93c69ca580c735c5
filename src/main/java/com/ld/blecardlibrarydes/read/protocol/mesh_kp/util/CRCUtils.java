/*
 * Computes a one-byte additive checksum: the low eight bits of the sum of every byte.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.util;

/**
 * CRC 验证和
 */

public class CRCUtils {

    public static byte getCrcByte(byte[] tmp) {
        int send_sum = 0;
        for (byte checkByte : tmp) {
            send_sum = send_sum + checkByte;
        }
        return (byte) (send_sum % 256);
    }
}
