/*
 * Holds shared protocol constants as public static fields, filled once by the static initializer:
 * frame start marks, single marker bytes, a timing value and a table of type codes. The fields are
 * not final, so any caller can reassign them and every later reader sees the change.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.util.Map;
import java.util.TreeMap;

public class ModelStatic {
    public static int wxdatatype_0 = 0;
    public static int wxdatatype_1 = 1;
    public static int wxdatatype_2 = 2;


    /**
     * Indices 0 to 8 used as the keys of ZTYPE_MAP, not as the bytes themselves.
     */
    public static int ZTYPE_0 = 0;
    public static int ZTYPE_1 = 1;
    public static int ZTYPE_2 = 2;
    public static int ZTYPE_3 = 3;
    public static int ZTYPE_4 = 4;
    public static int ZTYPE_5 = 5;
    public static int ZTYPE_6 = 6;
    public static int ZTYPE_7 = 7;
    public static int ZTYPE_8 = 8;


    /**
     * A TreeMap keeps keys sorted, so iteration runs from ZTYPE_0 to ZTYPE_8; for example
     * ZTYPE_MAP.get(ZTYPE_4) yields 0x50.
     */
    public static Map<Integer, Byte> ZTYPE_MAP;

    public static byte[] STARTMARK;
    public static byte[] STARTMARKZ;
    public static byte byteStart;
    public static byte bytetable;
    public static byte bytejizhong;
    public static byte bytezhongji;
    public static byte bytemove;
    public static byte byteend;
    public static int fasttime;


    static {
        ZTYPE_MAP = new TreeMap<>();
        ZTYPE_MAP.put(ZTYPE_0, (byte) 0x00);
        ZTYPE_MAP.put(ZTYPE_1, (byte) 0x01);
        ZTYPE_MAP.put(ZTYPE_2, (byte) 0x30);
        ZTYPE_MAP.put(ZTYPE_3, (byte) 0x31);
        ZTYPE_MAP.put(ZTYPE_4, (byte) 0x50);
        ZTYPE_MAP.put(ZTYPE_5, (byte) 0x51);
        ZTYPE_MAP.put(ZTYPE_6, (byte) 0x52);
        ZTYPE_MAP.put(ZTYPE_7, (byte) 0x53);
        ZTYPE_MAP.put(ZTYPE_8, (byte) 0x54);
        STARTMARK = new byte[]{(byte) 0xFE, (byte) 0x69};
        STARTMARKZ = new byte[]{(byte) 0xFE, (byte) 0x70};
        byteStart = (byte) 0x68;
        bytetable = (byte) 0x03;
        bytejizhong = (byte) 0x04;
        bytezhongji = (byte) 0x05;
        bytemove = (byte) 0x06;
        byteend = (byte) 0x16;
        fasttime = 1500;
    }

}
