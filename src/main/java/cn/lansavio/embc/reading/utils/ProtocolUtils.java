/*
 * Maps each protocol version code to its display name; the TreeMap keeps the entries in code
 * order, so V1.0 (10) comes before V2.0 (20) during iteration.
 */
package cn.lansavio.embc.reading.utils;

import java.util.Map;
import java.util.TreeMap;

public class ProtocolUtils {
    public static final int LANSAVIO34PROTOCOL_V1_0 = 10;
    public static final int LANSAVIO34PROTOCOL_V2_0 = 20;

    public static Map<Integer, String> protocolTypeMap = new TreeMap<Integer, String>() {
        {
            put(LANSAVIO34PROTOCOL_V1_0,"示例3,4代点抄协议V1.0");
            put(LANSAVIO34PROTOCOL_V2_0,"示例3,4代点抄协议V2.0");
        }
    };
}
