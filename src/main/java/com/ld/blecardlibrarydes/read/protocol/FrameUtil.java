/*
 * Converts between raw byte arrays and the hex, ASCII, little-endian integer and string-array
 * forms used for meter frames, and decodes the data area of a reading reply into a map of labelled
 * fields. decodeReadDataArea is the main consumer: it renders the bytes as space-separated
 * lowercase hex with bytesToHexString, slices and reorders the tokens with subArray,
 * invertedStrArray and strArrayToString, then turns single tokens back into bytes with
 * hexStringToBytes. All members are static and keep no state.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.util.HashMap;
import java.util.Map;

public class FrameUtil {
    /**
     * Strips a trailing CR LF (0x0D 0x0A) only when the array is longer than two bytes, returning
     * a shorter copy; otherwise the same array reference comes back, so a bare two-byte {0x0D,
     * 0x0A} is returned unchanged.
     */
    public static byte[] adapterMeshKPAcceptBytes(byte[] bytes) {
        byte[] ret = bytes;
        if (bytes.length > 2) {
            byte[] endBytes = new byte[2];
            System.arraycopy(bytes, (bytes.length - 2), endBytes, 0, endBytes.length);
            /* 去掉结尾的回车换行 */
            if (endBytes[0] == (byte) 0x0D && endBytes[1] == (byte) 0x0A) {
                ret = new byte[bytes.length - 2];
                System.arraycopy(bytes, 0, ret, 0, ret.length);
            }
        }
        return ret;
    }

    /**
     * 解析读数返回报文的数据区
     *
     * @param bleRevAry 数据区字节数组
     * @return 气量、阀门状态、电池电压等
     */
    public static Map<String, String> decodeReadDataArea(byte[] bleRevAry)
            throws Exception {
        // Needs at least six bytes: bytes 0-2 hold the reading, byte 3 is skipped, byte 4 is the
        // status and byte 5 the voltage; shorter input makes subArray throw
        // ArrayIndexOutOfBoundsException.
        String retHex = bytesToHexString(bleRevAry);
        String[] retHexAry = retHex.split(" ");

        /*气量是定长的6位BCD码，低位在前*/
        String[] strSt = FrameUtil.subArray(retHexAry, 0, 3);
        // Tokens are reversed because the low byte comes first: bytes 45 23 01 give tokens 45, 23,
        // 01, reversed to 01, 23, 45 and joined as "012345", which parseInt later reads as 12345.
        String[] strRet = FrameUtil.invertedStrArray(strSt);
        String strDatas = FrameUtil.strArrayToString(strRet);
        /*第5个字节是状态字节，具体定义如下：*/
        String[] strSta01 = FrameUtil.subArray(retHexAry, 4, 1);
        String strSta02 = FrameUtil.strArrayToString(strSta01);
        byte[] sta01 = FrameUtil.hexStringToBytes(strSta02);
        // The low two bits select one of four valve labels, so every value 0-3 is covered; e.g.
        // status byte 0x92 gives 2, the open-valve label.
        byte status = (byte) (sta01[0] & 0x03);                /*阀门状态*/
        String madaStatus = "";            /*阀门状态*/
        String strVoltage = "";            /*电池电压*/
        /*阀门状态*/
        if (status == 0) {
            madaStatus = "状态不明";
        } else if (status == 1) {
            madaStatus = "半阀状态";
        } else if (status == 2) {
            madaStatus = "开阀状态";
        } else if (status == 3) {
            madaStatus = "关阀状态";
        }
        /*蘑菇头类型*/
        byte nodeType = (byte) ((0x01 & (sta01[0] >> 4)));
        String signalStatus;
        if (nodeType == 0) {
            signalStatus = "光电数据";
        } else {
            signalStatus = "脉冲计数数据";
        }
        /*是否受到磁攻击*/
        byte byteIsHit = (byte) ((0x01 & (sta01[0] >> 5)));
        String strIsHit;
        if (byteIsHit == 0) {
            strIsHit = "没有受到磁攻击";
        } else {
            strIsHit = "受到磁攻击";
        }
        /*光电模块是否返回数据*/
        byte byteIsBack = (byte) ((0x01 & (sta01[0] >> 6)));
        String strIsBack;
        if (byteIsBack == 0) {
            strIsBack = "光电模块返回数据";
        } else {
            strIsBack = "光电模块没有返回数据";
        }
        /*接收的光电模块返回数据是否正确*/
        byte byteIsRight = (byte) ((0x01 & (sta01[0] >> 7)));
        String strIsRight;
        if (byteIsRight == 0) {
            strIsRight = "光电模块返回数据正确";
        } else {
            strIsRight = "光电模块返回数据错误";
        }
        /*气量无效的情况下也不是正确接收光电数据*/
        if (strDatas.equals("100000") || strDatas.equals("300000") || strDatas.equals("800000")) {
            strIsRight = "光电模块返回数据错误";
        }
        /*电池电压*/
        String[] strSta03 = FrameUtil.subArray(retHexAry, 5, 1);
        String strSta04 = FrameUtil.strArrayToString(strSta03);
        byte[] sta03 = FrameUtil.hexStringToBytes(strSta04);
        // 0xFF and 0x00 get fixed range labels; any other byte is read unsigned, plus 200, divided
        // by 100: 0x96 = 150 gives 3.5, shown as "3.5V".
        if (sta03[0] == (byte) 0xff) {
            strVoltage = "等于或高于4.55V";
        } else if (sta03[0] == 0) {
            strVoltage = "等于或低于2V";
        } else {
            double batV = (0x0ff & (sta03[0])) + 200;
            batV = batV / 100.0;
            strVoltage = batV + "V";
        }
        Map<String, String> madaMap = new HashMap<String, String>();
        int data = 0;
        try {
            // A reading containing hex letters, such as ffffff, fails to parse and leaves data at
            // 0 without any error being raised.
            data = Integer.parseInt(strDatas);
        } catch (Exception e) {

        }

        // Several keys carry the same value under different names: data, gas and datastr hold the
        // parsed reading; motorstatus and madastatus the valve label; battery and voltage the
        // voltage; isRecvRightData and isright the correctness label.
        madaMap.put("isRecvRightData", strIsRight);        /*是否正确接收到光电数据*/
        madaMap.put("data", data + "");                /*气量*/
        madaMap.put("gas", data + "");                /*气量*/
        madaMap.put("motorstatus", madaStatus);            /*阀门状态*/
        madaMap.put("battery", strVoltage);                /*电池电压*/
        madaMap.put("datastr", data + "");            /*气量*/
        madaMap.put("isright", strIsRight);            /*接收的光电模块返回数据是否正确*/
        madaMap.put("isback", strIsBack);                /*光电模块是否返回数据*/
        madaMap.put("ishit", strIsHit);                /*是否受到磁攻击*/
        madaMap.put("nodetype", signalStatus);        /*蘑菇头类型*/
        madaMap.put("madastatus", madaStatus);        /*阀门状态*/
        madaMap.put("voltage", strVoltage);            /*电池电压*/

        return madaMap;
    }

    /**
     * Returns null, not an empty array, for null or empty input; otherwise a new array whose
     * element k is source element length-1-k.
     */
    public static String[] invertedStrArray(String[] sourceArray) {

        /* 若数组为空，直接返回null*/
        if ((null == sourceArray) || (0 == sourceArray.length)) {
            return null;
        }

        String[] resultArray = new String[sourceArray.length];

        /* 下标从数组最后一个元素至第一个，resultArray的下标从0到结尾*/
        for (int i = sourceArray.length - 1; i >= 0; i--) {
            resultArray[sourceArray.length - 1 - i] = sourceArray[i];
        }

        return resultArray;
    }

    /**
     * 功能：字符串数组依次相加转换为字符串
     *
     * @param sourceArray：源数组
     * @return 定长的字符串
     */
    public static String strArrayToString(String[] sourceArray) {
        /* 若数组为空，直接返回null*/
        if ((null == sourceArray) || (0 == sourceArray.length)) {
            return null;
        }

        // Concatenates the tokens with no separator, so {"01","23"} becomes "0123"; null or empty
        // input yields null rather than an empty string.
        String result = "";
        for (int i = 0; i < sourceArray.length; i++) {
            result += sourceArray[i];
        }

        return result;
    }

    /**
     * 数组截取函数
     *
     * @param sourceArray：需要截取的数组
     * @param subIndex：截取开始位置
     * @param subLength：截取长度
     * @return 截取后的数组
     */
    public static String[] subArray(String[] sourceArray, int subIndex, int subLength) {

        /* 检查输入参数的有效性，若有错，直接返回null*/
        if ((null == sourceArray) || (subIndex < 0) || (subLength <= 0)) {
            return null;
        }

        // Only the lower bound is checked: subIndex + subLength beyond the source length throws
        // ArrayIndexOutOfBoundsException from the copy loop, while a zero or negative length
        // returns null.
        String[] resultArray = new String[subLength];
        for (int i = subIndex; i < (subIndex + subLength); i++) {
            resultArray[i - subIndex] = sourceArray[i];
        }

        return resultArray;
    }

    /**
     * @param bytes ：字节数组
     * @return 功能：逐字节转化为 ascii 字符组成的字符串
     */
    public static String bytesToAsciiString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;
        String re = "";
        for (int i = 0; i < bytes.length; i++) {
            // The byte widens to int with sign extension before the char cast, so 0x41 gives 'A'
            // but a byte above 0x7F, such as 0x80, becomes char 0xFF80.
            int asciiCode = bytes[i];
            char ka = (char) asciiCode;
            re = re + ka;
        }
        return re;
    }

    /**
     * 功能：字节数组转换为十六进制字符串
     *
     * @param bytes：指定的字节数组
     * @return 转换后的十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        char high = '0';
        char low = '0';

        StringBuffer hexStrBuff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {

            // The 0xf0 mask is applied after the byte widens to int, clearing sign-extended bits
            // so the shift yields 0-15; e.g. 0xAB gives nibbles 10 and 11, appended as "AB ".
            high = byteToHexChar((byte) ((bytes[i] & 0xf0) >> 4));
            low = byteToHexChar((byte) (bytes[i] & 0x0f));
            hexStrBuff.append("" + high + low + " ");
        }
        // Trimming removes only the last separator and lowercasing changes the letters: {0x0A,
        // 0xFF} gives "0a ff", and an empty array gives an empty string.
        String strRet = hexStrBuff.toString().trim();

        return strRet.toLowerCase();
    }

    /**
     * 功能：半字节转换为十六进制字符
     *
     * @param b：半字节
     * @return 转换后的字符
     */
    public static char byteToHexChar(byte b) {

        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        // Expects 0-15; the nibbles passed by bytesToHexString are always in that range.
        return hexChar[b];
    }

    /**
     * 功能：十六进制字符串转换为典型的字节数组
     *
     * @param hexString：指定的十六进制字符串
     * @return 转换后的字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {

        /* 若字符串为空，返回null*/
        if ((hexString == null) || hexString.equals("")) {
            return null;
        }

        // Uppercasing lets lowercase input, such as the output of bytesToHexString, be read by
        // hexCharToByte; odd-length input returns null.
        hexString = hexString.toUpperCase();    //全部大写，方便处理
        char[] hexChars = hexString.toCharArray();
        if ((hexChars.length % 2) != 0) {
            return null;
        }

        int byteLength = hexString.length() / 2;
        byte[] bytes = new byte[byteLength];
        byte highHalf, lowHalf;
        for (int i = 0; i < hexString.length(); i = i + 2) {
            highHalf = hexCharToByte(hexChars[i]);
            lowHalf = hexCharToByte(hexChars[i + 1]);
            // Each pair becomes one byte, high digit first: "9A" gives 9 << 4 | 10 = 0x9A.
            bytes[i / 2] = (byte) ((highHalf << 4) | lowHalf);
        }

        return bytes;
    }

    /**
     * 功能：十六进制字符转换为半字节
     *
     * @param hexChar：指定的十六进制字符
     * @return 转换后的字节
     */
    public static byte hexCharToByte(char hexChar) {

        // Returns the digit's position in the uppercase table, or -1 cast to byte for any other
        // character, including lowercase letters.
        return (byte) ("0123456789ABCDEF".indexOf(hexChar));
    }

    /**
     * 功能：把int值转换成4个字节（小端，低位在前，高位在后）
     *
     * @param i：指定的int值
     * @return 转换后的字节数组
     */
    public static byte[] intToBytes(int i) {

        byte[] bytes = new byte[4];

        for (int j = 0; j < bytes.length; j++) {

            // Byte j takes bits 8j to 8j+7, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
            bytes[j] = (byte) (((i >> (j * 8)) & 0xff));
        }

        return bytes;
    }

    /**
     * 功能：把输入的字节数组转换为int值（小端，低位在前，高位在后）
     *
     * @param bytes：指定的字节数组
     * @return 转换后的int值
     */
    public static int bytesToInt(byte[] bytes) {

        int intRet = 0;
        for (int j = 0; j < bytes.length; j++) {
            System.out.print(((bytes[j]) << (j * 8)) + "    ");
            System.out.println(((bytes[j]) & 0xff) << (j * 8));
            // Each byte is masked to 0-255 before shifting so signed bytes do not subtract: {0x78,
            // 0x56, 0x34, 0x12} sums back to 0x12345678.
            intRet += (((int) (bytes[j])) & 0xff) << (j * 8);
        }

        return intRet;
    }

}
