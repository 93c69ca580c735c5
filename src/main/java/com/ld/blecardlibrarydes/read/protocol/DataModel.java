/*
 * Models one radio frame: a start mark, carrier type, send and receive timeouts, sync word,
 * frequency, baud, signal strength, a variable data area and a one-byte checksum, plus a set of
 * reading fields. The map constructor builds an outgoing frame from a few keys and computes the
 * checksum through BCDDecodeUtil, while the field constructor takes every part, checksum included,
 * as given. toByte lays the parts out in that fixed order. The remaining fields only carry values
 * through their getters and setters and play no part in the frame bytes.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataModel implements Serializable {

    private static final long serialVersionUID = -5787801876647954929L;
    
    private byte[] formatStart;  //帧起始码  2字节
    
    private byte ztype;  //载波类型  1字节
    
    private byte[] sendtime; //发送超时  2字节
    
    private byte[] accepttime; //接收超时  2字节
    
    private byte[] synword; //同步字 4字节
    
    private byte[] freq; //频率  2字节
    
    private byte baud;  //波特率 1字节
    
    private byte signal; //信号强度  1字节
    
    private byte[] datas; //数据域  nByte
    
    private byte checkNumb; //校验和 1字节
    
    /**
     * Widths toByte adds up to size the frame and passes to the copy helper for each part;
     * together they come to 16 bytes plus the data length.
     */
    public static final int FORMATSTART_LENGTH = 2;
    public static final int ZTYPE_LENGTH = 1;
    public static final int SENDTIME_LENGTH = 2;
    public static final int ACCEPTTIME_LENGTH = 2;
    public static final int SYNWORD_LENGTH = 4;
    public static final int FREQ_LENGTH = 2;
    public static final int BAUD_LENGTH = 1;
    public static final int SIGNAL_LENGTH = 1;
    public static final int CHECKNUMB_LENGTH = 1;

    /**
     * Fields from here down are not used by either constructor, by the checksum or by toByte.
     */
    private String aesKey;
    private String isVoltageAlarm;
    private String meterNo;         /*表号*/
    public HashMap<String, Object> dataMap;  /*扩展字段*/
    private String curAcculumatedVolumn; /*当前累计量*/
    private String remainingAmount;  /*剩余金额*/
    private String frozenVolumn; /*上一冻结量*/
    private String frozenTime;   /*上一冻结时间*/
    private String voltage; /*电池电压*/
    private String storeStatus; /*存储状态*/
    private String timeStatus; /*时钟状态*/
    private String measuringStatus;/*采集器运行状态*/
    private String voltageStatus; /*电路状态*/
    private String remark; /*备注 提示相关信息*/
    private String valveStatus; /*阀门状态*/
    private String amountStatus; /*金额状态*/
    private String isRight;  /*读表是否正常*/
    private String isHit;  /*是否命中*/
    private String nodeType; /*节点类型*/
    private String sign;

    private Map<String, String> param;  /*参数*/

    public DataModel() {}

    /**
     * Reads ztype as a Byte, waittime as an Integer, datas as a byte[] and the optional fasttime
     * key; a missing ztype or waittime fails on unboxing and a wrong type throws
     * ClassCastException.
     */
    public DataModel(Map<String, Object> map) throws Exception {
        byte ztype = (Byte) map.get("ztype");
        int waittime = (Integer) map.get("waittime");
        // waittime 1200 is special-cased: 120 and 30 go to getbytesBySec instead of the
        // divide-by-ten rule below.
        if (waittime == 1200) {
            accepttime = BCDDecodeUtil.getbytesBySec(120);
            sendtime = BCDDecodeUtil.getbytesBySec(30);
        } else {
            // Only the key's presence matters: with fasttime the receive timeout is two zero
            // bytes, whatever its value.
            if (map.containsKey("fasttime")) {
                accepttime = new byte[] {0x00, 0x00};
            } else {
                // Integer division, so waittime 505 gives 50.
                accepttime = BCDDecodeUtil.getbytesBySec(waittime / 10);
            }
            // This clamp runs after accepttime is set, so waittime 9000 gives a receive value of
            // 900 but a send value of 295.
            if (waittime == 9000) {
                waittime = 2950;
            }
            sendtime = BCDDecodeUtil.getbytesBySec(waittime / 10);
        }

        // Baud, signal, sync word and frequency are always zero in frames built this way.
        byte baud = 0;
        byte signal = 0;

        byte[] datas = (byte[]) map.get("datas");

        setFormatStart(ModelStatic.STARTMARK);
        setZtype(ztype);
        // sendtime and accepttime here are the fields already assigned above, so these two calls
        // store the same arrays again.
        setSendtime(sendtime);
        setAccepttime(accepttime);
        setSynword(new byte[]{0x00,0x00,0x00,0x00});
        setFreq(new byte[]{0x00,0x00});
        setBaud(baud);
        setSignal(signal);
        setDatas(datas);

        // Each part is folded in frame order, single bytes by plain addition and arrays through
        // buildCheckCode, and getCsByte finishes the value after the data; since the sum starts at
        // 0, the first step just keeps buildCheckCode's result. A new header part must be added
        // here as well as in toByte.
        byte checkNumbs = 0;
        checkNumbs = (byte) (checkNumbs + BCDDecodeUtil.buildCheckCode(getFormatStart(), checkNumbs));
        checkNumbs = (byte) (checkNumbs + getZtype());
        checkNumbs = BCDDecodeUtil.buildCheckCode(getSendtime(), checkNumbs);
        checkNumbs = BCDDecodeUtil.buildCheckCode(getAccepttime(), checkNumbs);
        checkNumbs = BCDDecodeUtil.buildCheckCode(getSynword(), checkNumbs);
        checkNumbs = BCDDecodeUtil.buildCheckCode(getFreq(), checkNumbs);
        checkNumbs = (byte) (checkNumbs + getBaud());
        checkNumbs = (byte) (checkNumbs + getSignal());
        checkNumbs = BCDDecodeUtil.getCsByte(BCDDecodeUtil.buildCheckCode(getDatas(), checkNumbs));

        this.checkNumb = checkNumbs;
    }


    /**
     * No part is checked or copied: the arrays are kept by reference and checkSum is stored
     * without comparing it to the other parts.
     */
    public DataModel(byte ztype, byte[] sendtime, byte[] accepttime, byte[] synword, byte[] freq, byte baud, byte signal, byte[] datas,
                     byte checkSum) throws Exception {

        setFormatStart(ModelStatic.STARTMARK);
        setZtype(ztype);
        setSendtime(sendtime);
        setAccepttime(accepttime);
        setSynword(synword);
        setFreq(freq);
        setBaud(baud);
        setSignal(signal);
        setDatas(datas);

        this.checkNumb = checkSum;
    }

    /**
     * Concatenates the parts in frame order into a new array of 16 plus data-length bytes, e.g. 26
     * bytes for 10 data bytes; each copy helper returns the offset the next part starts at. datas
     * must be set, or reading its length throws NullPointerException.
     */
    public byte[] toByte() {
        int dl = this.datas.length;
        byte[] res = new byte[FORMATSTART_LENGTH + ZTYPE_LENGTH + SENDTIME_LENGTH + ACCEPTTIME_LENGTH + SYNWORD_LENGTH + FREQ_LENGTH + BAUD_LENGTH + SIGNAL_LENGTH + dl + CHECKNUMB_LENGTH];

        int temp = 0;
        temp = BCDDecodeUtil.myArraycopy(this.formatStart, res, temp, FORMATSTART_LENGTH);
        temp = BCDDecodeUtil.copyB2Bs(res, this.ztype, temp);
        temp = BCDDecodeUtil.myArraycopy(this.sendtime, res, temp, SENDTIME_LENGTH);
        temp = BCDDecodeUtil.myArraycopy(this.accepttime, res, temp, ACCEPTTIME_LENGTH);
        int temp1 = BCDDecodeUtil.myArraycopy(this.synword, res, temp, SYNWORD_LENGTH);
        int temp2 = BCDDecodeUtil.myArraycopy(this.freq, res, temp1, FREQ_LENGTH);
        temp2 = BCDDecodeUtil.copyB2Bs(res, this.baud, temp2);
        temp2 = BCDDecodeUtil.copyB2Bs(res, this.signal, temp2);
        temp2 = BCDDecodeUtil.myArraycopy(this.datas, res, temp2, dl);
        // The checksum goes last and is not recomputed here, so it must already match the parts.
        BCDDecodeUtil.copyB2Bs(res, this.checkNumb, temp2);
        BCDDecodeUtil.bytesToHexString(res);

        return res;
    }


    /**
     * Array getters return the stored arrays themselves, so writing into one changes what toByte
     * emits and leaves checkNumb stale.
     */
    public byte[] getFormatStart() {
        return formatStart;
    }

    public void setFormatStart(byte[] formatStart) {
        this.formatStart = formatStart;
    }

    public byte getZtype() {
        return ztype;
    }

    public void setZtype(byte ztype) {
        this.ztype = ztype;
    }

    public byte[] getSendtime() {
        return sendtime;
    }

    public void setSendtime(byte[] sendtime) {
        this.sendtime = sendtime;
    }

    public byte[] getAccepttime() {
        return accepttime;
    }

    public void setAccepttime(byte[] accepttime) {
        this.accepttime = accepttime;
    }

    public byte[] getSynword() {
        return synword;
    }

    public void setSynword(byte[] synword) {
        this.synword = synword;
    }

    public byte[] getFreq() {
        return freq;
    }

    public void setFreq(byte[] freq) {
        this.freq = freq;
    }

    public byte getBaud() {
        return baud;
    }

    public void setBaud(byte baud) {
        this.baud = baud;
    }

    public byte getSignal() {
        return signal;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public byte[] getDatas() {
        return datas;
    }

    /**
     * Does not update checkNumb; after changing the data, store a matching checksum with
     * setCheckNumb before calling toByte.
     */
    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public byte getCheckNumb() {
        return checkNumb;
    }

    public void setCheckNumb(byte checkNumb) {
        this.checkNumb = checkNumb;
    }


    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getIsVoltageAlarm() {
        return isVoltageAlarm;
    }

    public void setIsVoltageAlarm(String isVoltageAlarm) {
        this.isVoltageAlarm = isVoltageAlarm;
    }

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(HashMap<String, Object> dataMap) {
        this.dataMap = dataMap;
    }



    public String getMeterNo() {
        return meterNo;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public String getCurAcculumatedVolumn() {
        return curAcculumatedVolumn;
    }

    public void setCurAcculumatedVolumn(String curAcculumatedVolumn) {
        this.curAcculumatedVolumn = curAcculumatedVolumn;
    }

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(String remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public String getFrozenVolumn() {
        return frozenVolumn;
    }

    public void setFrozenVolumn(String frozenVolumn) {
        this.frozenVolumn = frozenVolumn;
    }

    public String getFrozenTime() {
        return frozenTime;
    }

    public void setFrozenTime(String frozenTime) {
        this.frozenTime = frozenTime;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(String timeStatus) {
        this.timeStatus = timeStatus;
    }

    public String getMeasuringStatus() {
        return measuringStatus;
    }

    public void setMeasuringStatus(String measuringStatus) {
        this.measuringStatus = measuringStatus;
    }

    public String getVoltageStatus() {
        return voltageStatus;
    }

    public void setVoltageStatus(String voltageStatus) {
        this.voltageStatus = voltageStatus;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getValveStatus() {
        return valveStatus;
    }

    public void setValveStatus(String valveStatus) {
        this.valveStatus = valveStatus;
    }

    public String getAmountStatus() {
        return amountStatus;
    }

    public void setAmountStatus(String amountStatus) {
        this.amountStatus = amountStatus;
    }


    public String getIsRight() {
        return isRight;
    }

    public void setIsRight(String isRight) {
        this.isRight = isRight;
    }

    public String getIsHit() {
        return isHit;
    }

    public void setIsHit(String isHit) {
        this.isHit = isHit;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

}
