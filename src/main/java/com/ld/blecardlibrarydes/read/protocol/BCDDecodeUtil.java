package com.ld.blecardlibrarydes.read.protocol;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.util.Date;

/**
 * Hex, BCD and byte-array helpers of the frame codecs. Copy helpers return the next index.
 */
public class BCDDecodeUtil {

    /**
     * Lower-case hex pairs separated by single spaces: FE A2 gives "fe a2".
     */
    public static String bytesToHexString(byte[] bytes) {
        return FrameUtil.bytesToHexString(bytes);
    }

    /**
     * Lower-case hex with no separators; null gives null.
     */
    public static String bytesToHexStringForNoSpace(byte[] bytes) {
        String str = FrameUtil.bytesToHexString(bytes);
        return str == null ? null : str.replace(" ", "");
    }

    /**
     * BCD bytes as their digits, one space-separated pair per byte.
     */
    public static String bcdbytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static byte[] hexStringToBytes(String hexString) {
        return FrameUtil.hexStringToBytes(hexString);
    }

    /**
     * Hex of the value, with a leading zero when needed for whole bytes: 495000 gives "078d98".
     */
    public static String intToHexString(int value) {
        String str = Integer.toHexString(value);
        return str.length() % 2 == 0 ? str : "0" + str;
    }

    public static String addZeroForNum(String str, int strLength) {
        return ByteUtils.addLeftZero(str, strLength);
    }

    public static String addZeroForNumRight(String str, int strLength) {
        return ByteUtils.addRightZero(str, strLength);
    }

    /**
     * Four binary digits per hex digit: "a5" gives "10100101".
     */
    public static String hexString2binaryString(String hexString) {
        StringBuilder sb = new StringBuilder();
        for (char c : hexString.toCharArray()) {
            sb.append(addZeroForNum(Integer.toBinaryString(Character.digit(c, 16)), 4));
        }
        return sb.toString();
    }

    /**
     * One hex digit per four binary digits: "1010010100001111" gives "a50f".
     */
    public static String binaryString2hexString(String binaryString) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 4 <= binaryString.length(); i += 4) {
            sb.append(Integer.toHexString(Integer.parseInt(binaryString.substring(i, i + 4), 2)));
        }
        return sb.toString();
    }

    public static int copyB2Bs(byte[] dest, byte b, int destPos) {
        dest[destPos] = b;
        return destPos + 1;
    }

    /**
     * Copies src[0..len) to dest[destPos..].
     */
    public static int myArraycopy(byte[] src, byte[] dest, int destPos, int len) {
        System.arraycopy(src, 0, dest, destPos, len);
        return destPos + len;
    }

    /**
     * Copies src[srcPos..srcPos+len) to dest[0..len).
     */
    public static int myArraycopyToBuildModel(byte[] src, byte[] dest, int srcPos, int len) {
        System.arraycopy(src, srcPos, dest, 0, len);
        return srcPos + len;
    }

    /**
     * The 2-byte frame length: its decimal digits as BCD, low byte first. 15 gives 15 00.
     */
    public static byte[] getByteForlen(int len) {
        return ByteUtils.hexStringToInvertBytes(addZeroForNum(len + "", 4));
    }

    /**
     * Eight digits as four BCD bytes, high first: "12345678" gives 12 34 56 78.
     */
    public static byte[] getbcdByteBy4Num(String num) {
        return hexStringToBytes(num);
    }

    /**
     * The last eight digits as four BCD bytes, low first: "12345678" gives 78 56 34 12.
     */
    public static byte[] getByteByMeterNum(String meterNum) {
        return ByteUtils.hexStringToInvertBytes(addZeroForNum(meterNum, 16).substring(8));
    }

    /**
     * Now as yy MM dd HH mm ss, one BCD byte each.
     */
    public static byte[] getDateByte() {
        return ByteUtils.DateToSixBCDByteYYMMDDHHMMSS(new Date());
    }

    /**
     * A digit string as packed BCD: "240102" gives 24 01 02; "" gives no bytes.
     */
    public static byte[] str2Bcd(String str) {
        if (str.length() == 0) {
            return new byte[0];
        }
        return hexStringToBytes(addZeroForNum(str, str.length() + str.length() % 2));
    }

    /**
     * A time field of two bytes, high first: 295 gives 01 27.
     */
    public static byte[] getbytesBySec(int sec) {
        return new byte[]{(byte) (sec >> 8), (byte) sec};
    }

    /**
     * The running additive checksum: sum plus every byte, modulo 256.
     */
    public static byte buildCheckCode(byte[] data, byte sum) {
        for (byte b : data) {
            sum += b;
        }
        return sum;
    }

    /**
     * The frame check byte is the plain sum itself.
     */
    public static byte getCsByte(byte sum) {
        return sum;
    }
}
