/*
 * Builds the single post-paid meter-reading request frame, recognises matching reply frames and
 * decodes a reply into a DataModel, logging every encode and decode attempt as a CSVbean record
 * through CSVimport.write2. Encoding nests the 11-byte command inside an inner frame
 * (toHtMoveByte) and that inside an outer frame with a length and CRC (toMoveByte). On the reply
 * side, getRightAcceptByte scans received bytes for a frame whose header, order byte and meter
 * number match, and decodeSinglePostPaidReadingCmd reads fixed offsets from such a frame. Both
 * main methods catch any Exception from their body, record the stack trace in the log record and
 * still return a result.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HangTianNewProtocol {
    /**
     * Labels written into the log record's type field to tell encode records from decode records.
     */
    private static final String ENCODE = "组帧";
    private static final String DECODE = "解帧";
    /*发送指令*/
    private static final byte SEND_ORDER = 0x09;//后付费单次抄表指令
    /*返回指令*/
    private static final byte RET_ORDER = (byte) 0x89;//后付费单次抄表指令

    public static byte[] encodeSinglePostPaidReadingCmd(String meterCode, String tempPoint, String yingzi) {
        int meterStart = 0;

        // Layout: order byte, four meter-number bytes, then room for six bytes from getDateByte.
        byte[] rets = new byte[11];   //总长为0XB

        CSVbean info = new CSVbean();
        Map<String, String> param = new HashMap<>();
        String exp = "";
        byte[] frame = null;
        try {
            rets[meterStart++] = SEND_ORDER;
            meterCode = BCDDecodeUtil.addZeroForNum(meterCode, 16);
            // Only the padded meter code from its ninth character on is kept, and its first four
            // bytes go into the command; that same shortened code is what gets logged.
            meterCode = meterCode.substring(8);
            meterStart = BCDDecodeUtil.myArraycopy(BCDDecodeUtil.hexStringToBytes(meterCode), rets, meterStart, 4);

            byte[] datas = BCDDecodeUtil.getDateByte();

            meterStart = BCDDecodeUtil.myArraycopy(datas, rets, meterStart, datas.length);
            // For the 11-byte command the inner frame is 16 bytes and the outer frame 22.
            frame = toHtMoveByte(rets, tempPoint, yingzi);
            info.setType(ENCODE);
            info.setState("操作正常");
            info.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            info.setMeterCode(meterCode);
            info.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(frame));
            info.setAgreementType("杭天协议");
            info.setParam(param);
            info.seteType(exp);
            CSVimport.write2(info);

        } catch (Exception e) {

            info.setType(ENCODE);
            info.setState("操作异常");
            info.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            info.setMeterCode(meterCode);
            info.setAgreementType("杭天协议");
            info.setParam(param);
            info.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(frame));

            // The stack trace is captured as text for the log record; frame stays null if the
            // failure happened before toHtMoveByte returned, and that null is what the method
            // returns.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(buf));
            String expt = buf.toString();
            info.seteState(expt);
            info.seteType(exp);
            CSVimport.write2(info);
            e.printStackTrace();
        }


        return frame;

    }


    /**
     * 解析后付费单次抄表的返回报文
     *
     * @param sendByte 返回的报文
     * @return 表号、读数、阀门状态、电压、信号强度等
     */
    public static DataModel decodeSinglePostPaidReadingCmd(byte[] sendByte) {

        String strDatas = null;
        String meterNo = null;

        Map<String, String> param = new HashMap<>();
        String exp = "";
        DataModel dataModel = new DataModel();
        CSVbean info = new CSVbean();
        try {
            // Drops five leading and two trailing bytes of the reply, so dis begins at the byte
            // getRightAcceptByte checks for 0x68; input shorter than seven bytes makes the array
            // size negative and ends in the catch.
            byte[] dis = new byte[sendByte.length - 7];
            BCDDecodeUtil.myArraycopyToBuildModel(sendByte, dis, 5, dis.length);


            /*表号*/
            int responseStart = 2;
            // Offsets in dis: 0 header, 1 order, 2-5 meter number, 6-7 freeze type, 8-11 reading,
            // 12 status, 13 voltage, 14 signal; each copy's return value is used as the next
            // offset.
            byte[] meterCode = new byte[4];
            responseStart = BCDDecodeUtil.myArraycopyToBuildModel(dis, meterCode, responseStart, meterCode.length);
            meterNo = BCDDecodeUtil.bytesToHexStringForNoSpace(meterCode);
            dataModel.setMeterNo(meterNo);
            /*冻结类型*/
            byte[] frozen = new byte[2];
            responseStart = BCDDecodeUtil.myArraycopyToBuildModel(dis, frozen, responseStart, frozen.length);
            strDatas = BCDDecodeUtil.bytesToHexString(frozen);
            String[] strs = strDatas.split(" ");

            /*读数*/
            byte[] datas = new byte[4];
            responseStart = BCDDecodeUtil.myArraycopyToBuildModel(dis, datas, responseStart, datas.length);
            strDatas = BCDDecodeUtil.bytesToHexStringForNoSpace(datas);
            if ("ffffffff".equalsIgnoreCase(strDatas)) {
                param.put("读数异常", "读数异常");
                exp += "读数异常" + " ";
            } else {
                // The four bytes are read as decimal digits, not binary: 00 01 23 45 gives
                // "00012345", then 12345, then 123.45; any hex letter outside the all-f marker
                // throws and sends control to the catch.
                double data = Double.parseDouble(strDatas) / 100;
                dataModel.setCurAcculumatedVolumn(data + "");
            }
            /*状态字*/
            byte[] stateByte = new byte[1];
            stateByte[0] = dis[responseStart++];
            String state0X = BCDDecodeUtil.bytesToHexStringForNoSpace(stateByte);
            // The binary string is indexed from the left, so with eight digits substring(1,2) is
            // bit 6, substring(2,4) bits 5-4 and substring(6) bits 1-0.
            String state = BCDDecodeUtil.hexString2binaryString(state0X);
            if (state.substring(1, 2).equals("0")) {//量传状态故障
                exp += "量传状态故障" + " ";
                param.put("量传状态", "量传状态故障");
            }
            String nodeType = "";
            // The combination "11" matches none of the branches and leaves an empty node type.
            if (state.substring(2, 4).equals("00")) {//蘑菇头类型
                nodeType = "光电数据";
            } else if (state.substring(2, 4).equals("01")) {

                nodeType = "摄像";
            } else if (state.substring(2, 4).equals("10")) {
                nodeType = "脉冲";
            }
            dataModel.setNodeType(nodeType);

            String valveStatus = "";

            // Bits "01" match no branch, leaving an empty valve status; only "00" also adds an
            // entry to the logged parameters.
            if (state.substring(6).equals("00")) {//阀门状态

                valveStatus = "状态故障";
                param.put("阀门状态", "状态故障");
            } else if (state.substring(6).equals("10")) {

                valveStatus = "关阀状态";
            } else if (state.substring(6).equals("11")) {
                valveStatus = "开阀状态";
            }
            dataModel.setValveStatus(valveStatus);
            /*DC电压*/
            byte[] dc = new byte[1];
            dc[0] = dis[responseStart++];
            // The byte is read unsigned, in tenths of a volt: 0x24 = 36 gives "3.6V".
            String strdc = "" + Integer.parseInt(BCDDecodeUtil.bytesToHexStringForNoSpace(dc), 16);

            dataModel.setVoltage(Double.parseDouble(strdc) / 10 + "V");
            /*信号强度*/
            byte[] sign = new byte[1];
            sign[0] = dis[responseStart++];
            // Signal strength is the unsigned byte value as a percentage: 0x50 gives "80%".
            dataModel.setSign(Integer.parseInt(BCDDecodeUtil.bytesToHexStringForNoSpace(sign), 16) + "%");
            info.setType(DECODE);
            info.setParam(param);
            info.setState("操作正常");
            info.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            info.setMeterCode(meterNo);
            info.seteType(exp);
            info.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(sendByte));
            info.setAgreementType("杭天协议");
            CSVimport.write2(info);

            return dataModel;
        } catch (Exception e) {
            info.setType(DECODE);
            info.setState("操作异常");
            info.setParam(param);
            info.seteType(exp);
            info.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            info.setMeterCode(meterNo);
            info.setAgreementType("杭天协议");
            info.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(sendByte));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(buf));
            String expt = buf.toString();
            info.seteState(expt);
            CSVimport.write2(info);
            e.printStackTrace();
            // Returns the partly filled model, holding whatever fields were set before the
            // failure, rather than null.
            return dataModel;
        }
    }

    private static byte[] toHtMoveByte(byte[] datas, String point, String yingzi) {

        // Inner frame of datas.length + 5 bytes: 0xFB, one point byte, one yingzi byte, 0x68,
        // datas, then 0x16.
        byte[] rets = new byte[5 + datas.length];
        int copyStart = 0;
        copyStart = BCDDecodeUtil.copyB2Bs(rets, (byte) 0xfb, copyStart);

        // point is parsed as a decimal integer and re-encoded through its hex digits; only the
        // first byte of that result goes into the frame, and a non-numeric string throws
        // NumberFormatException to the caller.
        byte[] row = BCDDecodeUtil.hexStringToBytes(BCDDecodeUtil.addZeroForNum(Integer.toHexString(Integer.parseInt(point)), 2));
        copyStart = BCDDecodeUtil.copyB2Bs(rets, row[0], copyStart);
        byte[] column = BCDDecodeUtil.hexStringToBytes(BCDDecodeUtil.addZeroForNum(Integer.toHexString(Integer.parseInt(yingzi)), 2));
        copyStart = BCDDecodeUtil.copyB2Bs(rets, column[0], copyStart);

        copyStart = BCDDecodeUtil.copyB2Bs(rets, (byte) 0x68, copyStart);
        copyStart = BCDDecodeUtil.myArraycopy(datas, rets, copyStart, datas.length);
        copyStart = BCDDecodeUtil.copyB2Bs(rets, (byte) 0x16, copyStart);
        return toMoveByte(rets, (byte) 0x22);
    }

    public static byte[] toMoveByte(byte[] datas, byte yiDongOrder) {


        // Outer frame of datas.length + 6 bytes: 0xFE, the order byte, two length bytes, datas,
        // and two CRC bytes.
        byte[] rets = new byte[6 + datas.length];
        int copyStart = 0;
        copyStart = BCDDecodeUtil.copyB2Bs(rets, (byte) 0xfe, copyStart);
        copyStart = BCDDecodeUtil.copyB2Bs(rets, yiDongOrder, copyStart);
        // The length passed is the total frame length including the two CRC bytes, e.g. 22 for a
        // 16-byte inner frame.
        byte[] datalen = BCDDecodeUtil.getByteForlen(rets.length);
        copyStart = BCDDecodeUtil.myArraycopy(datalen, rets, copyStart, 2);
        copyStart = BCDDecodeUtil.myArraycopy(datas, rets, copyStart, datas.length);
        // The CRC covers every byte except the two trailing CRC slots, so it must be computed
        // after the header, length and data are in place; copyStart then points at those slots.
        byte[] newres = new byte[rets.length - 2];
        System.arraycopy(rets, 0, newres, 0, rets.length - 2);

        /* 末尾两个字节为CRC校验 */
        byte[] crc = CRC16_A001.getCrc(newres);
        rets[copyStart++] = crc[0];
        rets[copyStart++] = crc[1];
        return rets;
    }

    public static boolean getRightAcceptByte(byte[] bs, String meterCode) {

        // Uses the same shortened meter code as the encoder, so a reply is matched against the
        // number that was sent.
        String tem = BCDDecodeUtil.addZeroForNum(meterCode, 16).substring(8);

        boolean ret = false;
        String retHex = BCDDecodeUtil.bytesToHexString(bs);
        String[] retHexAry = retHex.split(" ");
        try {
            for (int index = 0; index < retHexAry.length - 1; index++) {
                // Scans every position for the bytes fe a2 with at least seven bytes from there to
                // the end.
                if ("fea2".equalsIgnoreCase(retHexAry[index] + retHexAry[index + 1]) && (index + 7 <= retHexAry.length)) {//寻找帧头
                    // The length is read from two bytes, high byte second, as decimal digits:
                    // bytes 16 00 give "0016", i.e. 16; hex letters in it throw and end the whole
                    // scan with the result found so far.
                    int contentLen = Integer.parseInt(retHexAry[index + 3] + retHexAry[index + 2]);
                    if (contentLen <= retHexAry.length - index && contentLen > 7)

                    {
                        // Content starts five bytes after the header and is seven bytes shorter
                        // than the stated length; a length under 13 leaves fewer than six content
                        // bytes, so copying the meter number throws and the scan ends.
                        byte[] res = new byte[contentLen - 7];

                        if ((index + contentLen) <= retHexAry.length) {
                            BCDDecodeUtil.myArraycopyToBuildModel(bs, res, index + 5, res.length);
                            String[] resHex = BCDDecodeUtil.bytesToHexString(res).split(" ");
                            byte[] meterByte = new byte[4];
                            System.arraycopy(res, 2, meterByte, 0, meterByte.length);
                            String meter = BCDDecodeUtil.bytesToHexStringForNoSpace(meterByte);
                            // A match needs 0x68 first, the reply order byte second and the four
                            // meter bytes equal to the shortened meter code; ret stays true once
                            // set, so any one matching frame in the buffer is enough.
                            if ("68".equals(resHex[0]) && (res[1] == RET_ORDER) && (tem.equals(meter))) {
                                ret = true;
                            }
                        }
                    }
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
