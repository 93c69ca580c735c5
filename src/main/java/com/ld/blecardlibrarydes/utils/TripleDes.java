package com.ld.blecardlibrarydes.utils;

import com.ld.blecardlibrarydes.read.protocol.FrameUtil;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede, ECB, no padding) over hex strings.
 */
public class TripleDes {

    /**
     * @param data hex data, whole 8-byte blocks
     * @param key  hex key of 8, 16 or 24 bytes (K1, K1K2 or K1K2K3)
     * @param flag 0 encrypt, 1 decrypt
     * @return the result as hex
     */
    public static String DES_3(String data, String key, int flag) {
        byte[] k = FrameUtil.hexStringToBytes(key);
        byte[] key24 = new byte[24];
        for (int i = 0; i < key24.length; i++) {
            key24[i] = k[i % k.length];
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(flag == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return FrameUtil.bytesToHexString(cipher.doFinal(FrameUtil.hexStringToBytes(data))).replace(" ", "");
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
