/*
 * Triple-DES encrypts and decrypts hex strings in 16-character (8-byte) blocks, passing each block
 * to TripleDes.DES_3. masterKey is a mutable static, so setMasterKey changes the key for every
 * later call in the process and must run before encrypting.
 */
package com.ld.blecardlibrarydes.utils;

/**
 * TripleDes接口 加密解密算法
 * 解密和加密保持一致。
 * <p>
 * data:被加密的数据
 * myKey:加密密钥
 * flag:执行加密(0)还是解密(1)操作
 */
public class DesUtil {
    public static String masterKey = "YOUR_MASTER_KEY";

    /**
     * 加密
     *
     * @param data 十六进制数据
     */
    public static String encryptDes(String data) {
        int length = data.length();
        StringBuffer newData = new StringBuffer();
        newData.append(data);// 新的数据
        // This is the number of pad bytes needed to reach the next 8-byte block. For 10 hex chars,
        // (16-10)%16/2 = 3, so 80 00 00 is appended. For 14 it is 1, giving a lone 00 with no 80
        // marker. For 16 it is 0.
        int spaceLength = (16 - length % 16) % 16 / 2;// 需要补齐的字节数
        if (spaceLength == 1) {
            newData.append("00");
        } else if (spaceLength > 1) {
            newData.append("80");
            for (int i = 0; i < spaceLength - 1; i++) {
                newData.append("00");
            }
        }
        StringBuffer desData = new StringBuffer();
        for (int i = 0; i < newData.length() / 16; i++) {
            String sub = newData.substring(16 * i, 16 * i + 16);
            String value = TripleDes.DES_3(sub, masterKey, 0);
            desData.append(value);
        }
        return desData.toString();
    }

    /**
     * 解密
     */
    public static String decryptDes(String data) {
        StringBuffer newData = new StringBuffer();
        for (int i = 0; i < data.length() / 16; i++) {
            String sub = data.substring(16 * i, 16 * i + 16);
            String value = TripleDes.DES_3(sub, masterKey, 1);
            newData.append(value);
        }
        return newData.toString();
    }

    /**
     * 对外提供设置key的方法
     */
    public static void setMasterKey(String mKey) {
        masterKey = mKey;
    }
}
