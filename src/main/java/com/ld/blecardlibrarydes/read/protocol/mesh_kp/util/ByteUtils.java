/*
 * Converts between hex strings, byte arrays, BCD bytes and dates when building frames. Plain hex
 * and ASCII conversion is handed to FrameUtil. Around it, these helpers add zero padding,
 * byte-order reversal, one-byte parsing and joining. The reversing helpers copy the bytes into a
 * new array in reverse order, then hex that copy without spaces, so the input array is never
 * changed.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.util;

import com.ld.blecardlibrarydes.read.protocol.FrameUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Byte and hex-string helpers of the mesh_kp frames. Hex output is lower case.
 */
public class ByteUtils {

    /**
     * Pads on the left until the length reaches len, so "1f" with len 4 gives "001f". A string
     * already len long or longer comes back unchanged and is never cut.
     */
    public static String addLeftZero(String str, int len) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Pads on the right in the same way: "1f" with len 4 gives "1f00".
     */
    public static String addRightZero(String str, int len) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < len) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * "12345678" gives 12 34 56 78.
     */
    public static byte[] hexStringToBytes(String hexString) {
        return FrameUtil.hexStringToBytes(hexString);
    }

    /**
     * Reversed byte order: "0031" gives 31 00.
     */
    public static byte[] hexStringToInvertBytes(String hexString) {
        // Reverses a fresh array built from the parsed bytes, so an odd or empty string behaves as
        // FrameUtil.hexStringToBytes does.
        byte[] bytes = hexStringToBytes(hexString);
        byte[] ret = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ret[i] = bytes[bytes.length - 1 - i];
        }
        return ret;
    }

    public static byte hexStringToOneByte(String hexString) {
        // parseInt reads the whole string and the cast keeps only the low 8 bits: "ff" gives 255,
        // which becomes the byte -1 (0xFF).
        return (byte) Integer.parseInt(hexString, 16);
    }

    public static String bytesToHexString(byte[] bytes, boolean withSpace) {
        String str = FrameUtil.bytesToHexString(bytes);
        // With withSpace false, every space in FrameUtil's text is removed, not only those between
        // bytes.
        return withSpace ? str : str.replace(" ", "");
    }

    /**
     * Hex of the reversed bytes, no spaces: 31 00 gives "0031".
     */
    public static String invertBytesTohexString(byte[] bytes) {
        return InvertBytesTohexString(bytes, 0, bytes.length);
    }

    /**
     * Hex of bytes[offset..offset+len) in reversed order: 78 56 34 12 gives "12345678".
     */
    public static String InvertBytesTohexString(byte[] bytes, int offset, int len) {
        // The window offset..offset+len-1 must lie inside bytes, or the loop throws
        // ArrayIndexOutOfBoundsException. With bytes 00 aa bb, offset 1 and len 2, ret becomes bb
        // aa and the result is "bbaa".
        byte[] ret = new byte[len];
        for (int i = 0; i < len; i++) {
            ret[i] = bytes[offset + len - 1 - i];
        }
        return bytesToHexString(ret, false);
    }

    public static String bytesToAsciiString(byte[] bytes) {
        return FrameUtil.bytesToAsciiString(bytes);
    }

    /**
     * One BCD byte as 0-99: 0x25 gives 25.
     */
    public static int bcdByteTointLe99(byte b) {
        // b >> 4 sign-extends a negative byte, but the & 0x0F mask drops the extra bits, so 0x99
        // still gives 9*10+9 = 99.
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    /**
     * yy MM dd HH mm ss, each as one BCD byte.
     */
    public static byte[] DateToSixBCDByteYYMMDDHHMMSS(Date date) {
        // Each two-digit field of the 12-digit text becomes one byte, giving 6 bytes. The
        // formatter uses the default time zone.
        return hexStringToBytes(new SimpleDateFormat("yyMMddHHmmss").format(date));
    }

    /**
     * Joins the arrays in order.
     */
    public static byte[] streamCopy(List<byte[]> srcArrays) {
        // The stream grows as needed, so an empty list gives an empty array. A null element in the
        // list throws a NullPointerException when its length is read.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] srcArray : srcArrays) {
            bos.write(srcArray, 0, srcArray.length);
        }
        return bos.toByteArray();
    }
}
