/*
 * Builds the 15-byte single-meter read request for this framing, picks valid reply frames out of a
 * raw receive buffer, and decodes one reply into a DataModel. The flow the methods fit is to
 * encode, then filter the returned bytes with getRightAcceptByte using the same meter code, then
 * decode each frame it returns. Each encode and decode call writes one CSVbean record through
 * CSVimport.write2, marked normal or abnormal. The record carries the hex frame, the meter code
 * and a map of detected problems, and on an exception the stack trace text as well.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mesh_kpProtocol {
    /**
     * Labels written into each log record's type: one for building a frame, one for parsing a
     * reply.
     */
    private static final String ENCODE = "组帧";
    private static final String DECODE = "解帧";

    /**
     * Returned layout: FE 22, two length bytes for 15, FF, three frequency bytes, 11, four BCD
     * meter-code bytes, then two CRC bytes computed over bytes 0 to 12.
     */
    public static byte[] encodeSinglePostPaidReadingCmd(String meterCode, String tempPoint) {
        byte[] tosend = new byte[15];
        // Keeps the part from index 8 of the code padded by addZeroForNum to 16 characters; for a
        // padded value 0000012345678901 this leaves the last eight digits, 45678901.
        String meterCode1 = BCDDecodeUtil.addZeroForNum(meterCode, 16).substring(8);
        CSVbean bean = new CSVbean();
        Map<String, String> map = new HashMap<>();
        try {

            tosend[0] = (byte) 0xFE;
            tosend[1] = (byte) 0x22;

            // The length field counts the whole frame, including the two CRC bytes.
            byte[] lenBytes = BCDDecodeUtil.getByteForlen(15);
            tosend[2] = lenBytes[0];
            tosend[3] = lenBytes[1];
            tosend[4] = (byte) 0xFF;

            // tempPoint is parsed as a decimal, scaled by 1000 and rounded, so 470.5 becomes
            // 470500. Only the first three bytes of its hex conversion are placed, and a
            // non-numeric string throws into the catch below.
            int khzFreq = (int) Math.round(Double.parseDouble(tempPoint) * 1000);
            String point = BCDDecodeUtil.intToHexString(khzFreq);
            byte[] tempBytes = BCDDecodeUtil.hexStringToBytes(point);
            tosend[5] = tempBytes[0];
            tosend[6] = tempBytes[1];
            tosend[7] = tempBytes[2];
            tosend[8] = (byte) 0x11;
            // Padding the eight digits to 12 and dropping the first four leaves the same eight
            // digits, which become four BCD bytes.
            meterCode1 = BCDDecodeUtil.addZeroForNum(meterCode1, 12).substring(4);
            byte[] meterCodeBytes = BCDDecodeUtil.getbcdByteBy4Num(meterCode1);
            tosend[9] = meterCodeBytes[0];
            tosend[10] = meterCodeBytes[1];
            tosend[11] = meterCodeBytes[2];
            tosend[12] = meterCodeBytes[3];

            // The CRC covers every byte before it, so any change to bytes 0 to 12 must be made
            // before this copy.
            byte[] newres2 = new byte[13];
            System.arraycopy(tosend, 0, newres2, 0, 13);
            byte[] crc2 = CRC16_A001.getCrc(newres2);
            tosend[13] = crc2[0];
            tosend[14] = crc2[1];

            // The logged meter code is the trimmed eight-digit form, not the caller's input.
            bean.setType(ENCODE);
            bean.setState("操作正常");
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setParam(map);
            bean.setMeterCode(meterCode1);
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(tosend));
            bean.setAgreementType("扩频协议");
            CSVimport.write2(bean);
        } catch (Exception e) {
            bean.setType(ENCODE);
            bean.setState("操作异常");
            bean.setParam(map);
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterCode1);
            bean.setAgreementType("扩频协议");
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(tosend));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            String exception = baos.toString();
            bean.seteState(exception);
            CSVimport.write2(bean);
            e.printStackTrace();
        }

        return tosend;
    }


    /**
     * Expects at least 15 bytes: four meter-code bytes at offset 5, then six data bytes at 9 to
     * 14. Of these, tokens 0 to 3 hold the reading, token 4 the status bits and token 5 the
     * voltage. Problems are collected into map and, as space-separated text, into expStr for the
     * log. A reply too short for these copies throws inside the try, so the returned model keeps
     * only the fields set before the failure.
     */
    public static DataModel decodeSinglePostPaidReadingCmd(byte[] returnBytes) {


        DataModel model = new DataModel();
        String[] arr;
        String madaStatus;
        String nodeType;
        String isHit;
        String isBack;
        String isRight;
        String voltage;
        String readData = null;
        Map<String, String> map = new HashMap<>();
        String meterCode = "";
        String expStr = "";

        CSVbean bean = new CSVbean();

        try {
            // Hex text of bytes 5 to 8, the same bytes getRightAcceptByte compares with the
            // requested meter code.
            byte[] tempArr = new byte[4];
            System.arraycopy(returnBytes, 5, tempArr, 0, tempArr.length);
            meterCode = BCDDecodeUtil.bytesToHexStringForNoSpace(tempArr);
            model.setMeterNo(meterCode);

            byte[] tBytes = new byte[6];
            System.arraycopy(returnBytes, 9, tBytes, 0, 6);
            arr = FrameUtil.bytesToHexString(tBytes).split(" ");
            String tempStr = FrameUtil.strArrayToString(FrameUtil.subArray(arr, 4, 1));

            byte[] tempBytes = FrameUtil.hexStringToBytes(tempStr);
            // Bits 0 and 1 of the status byte select one of four valve-state strings; only value 1
            // also adds an entry to map.
            byte madaStatusNum = (byte) (tempBytes[0] & 0X03);
            madaStatus = "";
            if (madaStatusNum == 0) {
                madaStatus = "未知";
            } else if (madaStatusNum == 1) {
                madaStatus = "半开";
                map.put("马达状态", "半阀");
            } else if (madaStatusNum == 2) {
                madaStatus = "阀关";
            } else if (madaStatusNum == 3) {
                madaStatus = "阀开";
            }

            // Bit 4 decides how the reading is decoded below: 0 selects the reversed three-byte
            // decimal form, 1 the four-byte hex counter.
            byte nodeTypeNum = (byte) ((tempBytes[0] >> 4) & 0x01);
            if (nodeTypeNum == 0) {
                nodeType = "光电数据";
            } else {
                nodeType = "脉冲计数数据";
            }

            // Bit 5 is the magnetic-attack flag; when set it is also added to map and expStr.
            byte isHitNum = (byte) ((tempBytes[0] >> 5) & 0x01);
            if (isHitNum == 0) {
                isHit = "没有受到磁攻击";
            } else {
                isHit = "受到磁攻击";
                map.put("磁攻击", "受到磁攻击");
                expStr = expStr + isHit + " ";
            }

            // Bit 6 set means the photoelectric module returned no data; it is recorded only in
            // map and expStr, not in the model.
            byte isBackNum = (byte) ((tempBytes[0] >> 6) & 0x01);
            if (isBackNum != 0) {
                isBack = "光电模块没有返回数据";
                map.put("光电模块", "没有返回数据");
                expStr = expStr + isBack + " ";
            }

            // Bit 7 set marks photoelectric data as abnormal and, in the three-byte branch, also
            // forces the reading to null.
            byte isRightNum = (byte) ((tempBytes[0] >> 7) & 0x01);
            if (isRightNum == 0) {
                isRight = "光电模块返回数据正确";
            } else {
                isRight = "光电异常";
                map.put("光电模块", "光电异常");
                expStr = expStr + isRight + " ";
            }

            byte[] tempBytes1 = FrameUtil.hexStringToBytes(FrameUtil.strArrayToString(FrameUtil.subArray(arr, 5, 1)));
            if (tempBytes1[0] == (byte) 0xff) {
                voltage = "等于或高于4.55V";
            } else if (tempBytes1[0] == (byte) 0x00) {
                voltage = "等于或低于2V";
                map.put("电压", "等于或低于2V");
            } else {
                // Other values rise from 2 V in 0.01 V steps: 0x64 (100) gives (100+200)/100 =
                // 3.0, shown as 3.0V. The same formula would give 4.55 for 0xFF, matching that
                // case's text.
                double voltageValue = ((tempBytes1[0] & 0XFF) + 200) / 100.0;
                voltage = voltageValue + "V";
            }
            String dataStr = "";

            if (nodeTypeNum == 0) {
                try {
                    // Tokens 0 to 2 are reversed, joined and parsed as decimal, so bytes 56 34 12
                    // read as 123456. A token with a hex letter makes parseInt fail, leaving the
                    // reading null, and all FF is flagged as a bad reading.
                    dataStr = FrameUtil.strArrayToString(FrameUtil.invertedStrArray(FrameUtil.subArray(arr, 0, 3)));
                    if ("ffffff".equalsIgnoreCase(dataStr)) {
                        readData = null;
                        expStr = expStr + "读数异常 ";
                        map.put("读数", "异常");
                    } else {
                        readData = Integer.parseInt(dataStr) + "";
                    }
                } catch (Exception e) {
                    readData = null;
                }
                // Whatever the parse gave, a six-character value starting with 1, 3 or 8 is
                // treated as a photoelectric fault and the reading is dropped.
                if (dataStr.length() == 6 && (dataStr.startsWith("1") || dataStr.startsWith("3") || dataStr.startsWith("8"))) {
                    readData = null;
                    isRight = "光电异常";
                    expStr = expStr + "光电异常 ";
                    map.put("光电", "异常");
                }
                // Runs after the parse, so the status bit overrides any value parsed above.
                if (isRightNum != 0) {
                    readData = null;
                    expStr = expStr + "光电异常 ";
                    map.put("光电", "异常");
                }
            } else {
                try {
                    String dataStr1 = FrameUtil.strArrayToString(FrameUtil.subArray(arr, 0, 4));
                    if ("ffffffff".equalsIgnoreCase(dataStr1)) {
                        readData = null;
                        expStr = expStr + "读数异常 ";
                        map.put("读数", "异常");
                    } else {
                        // Tokens 0 to 3 are read in order as one hex number and divided by 100: 00
                        // 00 30 39 gives 12345 and so 123.45. Values above 7FFFFFFF fail to parse
                        // and leave the reading null.
                        readData = (Double.parseDouble(Integer.parseInt(dataStr1, 16) + "") / 100.0) + "";
                    }
                } catch (Exception e) {
                    readData = null;
                }
                // In this branch the model's isRight carries the magnetic-attack text instead of a
                // photoelectric result.
                isRight = isHit;
            }

            model.setValveStatus(madaStatus);
            model.setNodeType(nodeType);
            model.setIsHit(isHit);
            model.setIsRight(isRight);
            model.setVoltage(voltage);
            model.setCurAcculumatedVolumn(readData);

            bean.setType(DECODE);
            bean.setState("操作正常");
            bean.setParam(map);
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterCode);
            bean.seteType(expStr);
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(returnBytes));
            bean.setAgreementType("扩频协议");
            CSVimport.write2(bean);
        } catch (Exception e) {
            bean.setType(DECODE);
            bean.setState("操作异常");
            bean.setParam(map);
            bean.seteType(expStr);
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterCode);
            bean.setAgreementType("扩频协议");
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(returnBytes));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            String exception = baos.toString();
            bean.seteState(exception);
            CSVimport.write2(bean);
            e.printStackTrace();

        }
        return model;

    }

    /**
     * Scans accept for frames starting FE A2 and returns copies, in buffer order, of those that
     * pass two checks. Bytes 5 to 8 must match the eight-digit form of meterCode, derived as in
     * the encoder, and the last two bytes must equal the CRC of the rest. If nothing matches, the
     * list is empty.
     */
    public static List<byte[]> getRightAcceptByte(byte[] accept, String meterCode) {
        List<byte[]> resList = new ArrayList<>();
        String code = BCDDecodeUtil.addZeroForNum(meterCode, 16).substring(8);
        String[] hexs = BCDDecodeUtil.bytesToHexString(accept).split(" ");
        try {
            for (int i = 0; i < hexs.length - 1; ) {
                if ("fea2".equalsIgnoreCase(hexs[i] + hexs[i + 1]) && i + 7 <= hexs.length) {
                    // The two length bytes are taken low byte first and their hex text parsed as
                    // decimal, so 15 00 gives 15. A length byte with a hex letter throws, and the
                    // outer catch then ends the scan with the frames found so far.
                    int len = Integer.parseInt(hexs[i + 3] + hexs[i + 2]);
                    if (len <= hexs.length - i) {
                        byte[] res = new byte[len];
                        if (i + len <= hexs.length) {
                            int index = BCDDecodeUtil.myArraycopyToBuildModel(accept, res, i, len);
                            // Hex text of the frame's meter-code bytes, compared with code by
                            // exact string equality.
                            String accmeterCode = BCDDecodeUtil.bytesToHexString(new byte[]{accept[i + 5], accept[i + 6], accept[i + 7], accept[i + 8]}).replace(" ", "");
                            // The CRC is recomputed over all of the frame except its last two
                            // bytes, which hold the received CRC.
                            byte[] databyte = new byte[len - 2];
                            System.arraycopy(res, 0, databyte, 0, databyte.length);
                            byte[] crcbyte = CRC16_A001.getCrc(databyte);
                            String datacrc = BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{res[len - 2], res[len - 1]});
                            String crcstr = BCDDecodeUtil.bytesToHexStringForNoSpace(crcbyte);
                            // On a match the scan jumps past the frame, using the index returned
                            // by the copy, and the i++ below restores the subtracted one.
                            // Otherwise it advances one byte, so a false header is skipped.
                            if (accmeterCode.equals(code) && datacrc.equalsIgnoreCase(crcstr)) {
                                resList.add(res);
                                i = index - 1;
                            }
                        }

                    }
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resList;
    }


}
