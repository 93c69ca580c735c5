package com.ld.blecardlibrarydes.read.protocol;

public class Algorithm {

    /**
     * Additive check byte: the sum of buf[offset..offset+len) modulo 256.
     */
    public static byte crcSum(byte[] buf, int offset, int len) {
        byte sum = 0;
        for (int i = offset; i < offset + len; i++) {
            sum += buf[i];
        }
        return sum;
    }
}
