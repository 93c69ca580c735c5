/*
 * Converts a CBBPriceBean ladder-price record to and from a fixed 53-byte frame. toBytes reads the
 * bean held in the field and writes each value at a running offset. toBean reads the same offsets
 * in the same order and fills a new bean. The private helpers come in encode/decode pairs for
 * prices, gas amounts, the packed cycle byte and the packed start date. A bean must be set,
 * through setBean or toBean, before toBytes is called.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.console.price.cbb;

import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean.CBBPriceBean;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

public class CBBPriceModel {

    /**
     * Record that toBytes reads and toBean replaces; while it is null, toBytes fails with a
     * NullPointerException.
     */
    private CBBPriceBean bean;

    /**
     * 将价格数据编码为 53 字节
     * @return
     */
    public byte[] toBytes(){
        // Offsets: 0 model type, 1 update type, 2 cycle byte, 3–6 execute time, 7–46 five
        // price/gas pairs of 4+4 bytes, 47–48 start date, 49–52 change serial code, 53 in all.
        // Each helper must return exactly its field width, because a longer array shifts every
        // later field and can run past the end of data.
        byte[] data = new byte[53];

        int i = 0;

        byte modelType = bean.getModelType();
        data[i] = modelType;
        i++;

        byte updateType = bean.getUpdateType();
        data[i] = updateType;
        i++;


        // Packs three bean values into one byte; see getLadderCycleByte for the bit layout.
        byte cycleModelByte = getLadderCycleByte(bean.getCycleTimeUnit(),bean.getCyclePayType(),bean.getCycleTime());
        data[i] = cycleModelByte;
        i++;

        // Written without the byte reversal that the price, gas and serial fields use.
        byte[] tempBytes = getExecuteTimeBytes(bean.getExecuteTime());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        // Pairs alternate, price n and then gas n, for tiers 1 to 5.
        tempBytes = getLadderPriceBytes(bean.getPrice_1());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getConsumeGasBytes(bean.getGas_1());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;


        tempBytes = getLadderPriceBytes(bean.getPrice_2());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getConsumeGasBytes(bean.getGas_2());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;


        tempBytes = getLadderPriceBytes(bean.getPrice_3());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getConsumeGasBytes(bean.getGas_3());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;


        tempBytes = getLadderPriceBytes(bean.getPrice_4());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getConsumeGasBytes(bean.getGas_4());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;


        tempBytes = getLadderPriceBytes(bean.getPrice_5());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getConsumeGasBytes(bean.getGas_5());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        tempBytes = getLadderStartBytes(bean.getStartTime());
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        //补位
        String s = Integer.toHexString(Integer.parseInt(bean.getChangeSerialCode()));
        // The serial code is read as a decimal integer, written in hex and left-padded to eight
        // hex digits, so "600" gives "258" and then "00000258" before hexStringToInvertBytes turns
        // it into four bytes. A non-numeric code, or one above Integer.MAX_VALUE, makes parseInt
        // throw.
        String changeSerialCode = ByteUtils.addLeftZero(s, 4*2);
        tempBytes = ByteUtils.hexStringToInvertBytes(changeSerialCode);
        System.arraycopy(tempBytes,0,data,i,tempBytes.length);
        i = i+tempBytes.length;

        return data;
    }

    public void toBean(byte[] data){
        // A fresh bean is made first because getLadderCycleString and getLadderStartString write
        // straight into the field. data needs at least 53 bytes from index 0; a shorter array
        // throws an IndexOutOfBoundsException partway through and leaves the bean partly filled.
        bean = new CBBPriceBean();
        int i =0;

        byte modelType = data[i];
        bean.setModelType(modelType);
        i++;

        byte updateType = data[i];
        bean.setUpdateType(updateType);
        i++;

        // Nothing is returned here; the helper sets cycle time unit, pay type and cycle time on
        // the bean.
        getLadderCycleString(data[i]);
        i++;

        byte[] tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        // Reverse of getExecuteTimeBytes: the four bytes go back to a hex string in stored order.
        String executeTime = ByteUtils.bytesToHexString(tempBytes, false);
        bean.setExecuteTime(executeTime);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String ladderPrice_1 = getLadderPriceString(tempBytes);
        bean.setPrice_1(ladderPrice_1);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String consumeGas_1 = getConsumeGasString(tempBytes);
        bean.setGas_1(consumeGas_1);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String ladderPrice_2 = getLadderPriceString(tempBytes);
        bean.setPrice_2(ladderPrice_2);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String consumeGas_2 = getConsumeGasString(tempBytes);
        bean.setGas_2(consumeGas_2);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String ladderPrice_3 = getLadderPriceString(tempBytes);
        bean.setPrice_3(ladderPrice_3);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String consumeGas_3 = getConsumeGasString(tempBytes);
        bean.setGas_3(consumeGas_3);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String ladderPrice_4 = getLadderPriceString(tempBytes);
        bean.setPrice_4(ladderPrice_4);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String consumeGas_4 = getConsumeGasString(tempBytes);
        bean.setGas_4(consumeGas_4);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String ladderPrice_5 = getLadderPriceString(tempBytes);
        bean.setPrice_5(ladderPrice_5);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String consumeGas_5 = getConsumeGasString(tempBytes);
        bean.setGas_5(consumeGas_5);
        i = i+tempBytes.length;

        // This is the only two-byte field; the helper decodes it and stores the date on the bean
        // itself.
        tempBytes = new byte[2];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        getLadderStartString(tempBytes);
        i = i+tempBytes.length;

        tempBytes = new byte[4];
        System.arraycopy(data,i,tempBytes,0,tempBytes.length);
        String changeSerialCode = ByteUtils.invertBytesTohexString(tempBytes);
        // The bytes are reversed back to hex, so "00000258" parses as 600 and is padded to eight
        // characters. A code written as "600" therefore comes back in padded form.
        bean.setChangeSerialCode(BCDDecodeUtil.addZeroForNum(String.valueOf(Integer.parseInt(changeSerialCode,16)),4*2));
        i = i+tempBytes.length;
    }

    /**
     * 时间节点（4 Byte）
     * @param executeTime
     * @return
     */
    private byte[] getExecuteTimeBytes(String executeTime){
        // The string must hold eight hex digits so that it yields exactly four bytes.
        return ByteUtils.hexStringToBytes(executeTime);
    }

    /**
     * 价格：整数部分（2 Byte）+ 小数部分（2 Byte，4 位小数），字节反序
     * @param price
     * @return
     */
    private byte[] getLadderPriceBytes(String price){
        String intStrArea;
        String pointStrArea;
        // Example "12.5": the integer part is "12" and the fraction is right-padded to "5000",
        // meaning ten-thousandths.
        if(price.contains(".")){
            String[] strArr = price.split("\\.");
            intStrArea = strArr[0];
            pointStrArea = ByteUtils.addRightZero(strArr[1], 2 * 2);
        }else{
            intStrArea = price;
            pointStrArea = "0000";
        }
        // 12 becomes "c" and then "000c". The integer part must be between 0 and 65535 to stay
        // within four hex digits.
        intStrArea = Integer.toString(Integer.parseInt(intStrArea),16);
        intStrArea = ByteUtils.addLeftZero(intStrArea, 2*2);
        // The fraction digits are parsed as decimal, so "5000" becomes 0x1388 and then "1388". The
        // fraction needs at most four digits. "000c1388" is then written byte-reversed.
        pointStrArea = Integer.toString(Integer.parseInt(pointStrArea),16);
        pointStrArea = ByteUtils.addLeftZero(pointStrArea, 2*2);
        String compoStr = intStrArea + pointStrArea;
        return ByteUtils.hexStringToInvertBytes(compoStr);
    }

    /**
     * 价格：整数部分（2 Byte）+ 小数部分（2 Byte，4 位小数），字节反序
     * @param data
     * @return
     */
    private String getLadderPriceString(byte[] data){
        // For the "12.5" bytes this gives "000c1388", so the integer part is 12 and the fraction
        // is 5000, which returns "12.5000". The fraction is always padded to four digits: 0x0032
        // decodes as ".0050".
        String tempStr = ByteUtils.invertBytesTohexString(data);
        String intStrArea = tempStr.substring(0, 2 * 2);
        String pointStrArea = tempStr.substring(2 * 2);
        intStrArea = Integer.parseInt(intStrArea, 16)+"";
        pointStrArea = Integer.parseInt(pointStrArea, 16) + "";
        //补0
        pointStrArea = ByteUtils.addLeftZero(pointStrArea, 2 * 2);
        String compoStr = intStrArea + "." + pointStrArea;
        return compoStr;
    }

    /**
     * 用量：整数部分（3 Byte）+ 小数部分（1 Byte，2 位小数），字节反序
     * @param gas
     * @return
     */
    private byte[] getConsumeGasBytes(String gas){
        String intStrArea;
        String pointStrArea;
        if(gas.contains(".")){
            String[] strArr = gas.split("\\.");
            intStrArea = strArr[0];
            // Example "123.4": the fraction is right-padded to "40", meaning hundredths.
            pointStrArea = ByteUtils.addRightZero(strArr[1], 2);
        }else{
            intStrArea = gas;
            pointStrArea = "00";
        }
        intStrArea = Integer.toString(Integer.parseInt(intStrArea),16);
        // 123 becomes "00007b" in six hex digits, so the integer part must stay within 0 to
        // 16777215.
        intStrArea = ByteUtils.addLeftZero(intStrArea, 3 * 2);
        pointStrArea = Integer.toString(Integer.parseInt(pointStrArea),16);
        // 40 becomes "28", giving "00007b28" before the byte reversal. The fraction needs at most
        // two digits to fit in one byte.
        pointStrArea = ByteUtils.addLeftZero(pointStrArea, 2);
        String compoStr = intStrArea + pointStrArea;
        return ByteUtils.hexStringToInvertBytes(compoStr);
    }

    /**
     * 用量：整数部分（3 Byte）+ 小数部分（1 Byte，2 位小数），字节反序
     * @param data
     * @return
     */
    private String getConsumeGasString(byte[] data){
        String tempStr = ByteUtils.invertBytesTohexString(data);
        // The first six hex digits are the integer part and the last two the hundredths.
        // "00007b28" returns "123.40".
        String intStrArea = tempStr.substring(0, 3 * 2);
        String pointStrArea = tempStr.substring(3 * 2);
        intStrArea = Integer.parseInt(intStrArea, 16) + "";
        pointStrArea = Integer.parseInt(pointStrArea, 16) + "";
        //补0
        pointStrArea = ByteUtils.addLeftZero(pointStrArea, 2);
        String compoStr = intStrArea + "." + pointStrArea;
        return compoStr;
    }

    /**
     * 周期：（1 bit 时间单位）+（2 bit 付费类型）+（5 bit 时间）
     * @param timeUnitInt    //时间单位
     * @param payModelInt    //0 写入 00，其他写入 01
     * @param timeInt　      //时间
     * @return
     */
    private byte getLadderCycleByte(int timeUnitInt,int payModelInt,int timeInt){
        // Example: unit 1, pay type 2 and time 12 give "1" + "01" + "01100" = 10101100, which is
        // 0xAC. The unit must be 0 or 1 and the time 0 to 31; otherwise the string exceeds eight
        // bits and the cast keeps only the low eight.
        String timeUnitStr = timeUnitInt + "";
        String payModelStr;
        if(payModelInt == 0){
            payModelStr = "00";
        }else{
            // Any non-zero pay type is stored as 01, so decoding returns 1 whatever non-zero value
            // was encoded.
            payModelStr = "01";
        }
        String time = Integer.toString(timeInt,2);
        time = ByteUtils.addLeftZero(time, 5);
        String byteStr = timeUnitStr + payModelStr + time;
        return (byte) Integer.parseInt(byteStr, 2);
    }

    /**
     * 周期：（1 bit 时间单位）+（2 bit 付费类型）+（5 bit 时间），解析后写入 bean
     * @param b
     */
    private void getLadderCycleString(byte b){
        // The mask removes sign extension. Padding to 32 bits and keeping the last 8 always gives
        // an eight-character string, so 0xAC reads as "10101100".
        String tempStr = Integer.toBinaryString(b&0xFF);
        tempStr = ByteUtils.addLeftZero(tempStr, 4 * 8);
        tempStr = tempStr.substring(24);

        int timeUnit = Integer.parseInt(tempStr.substring(0,1),2);
        bean.setCycleTimeUnit(timeUnit);

        int payModel = Integer.parseInt(tempStr.substring(1,3),2);
        bean.setCyclePayType(payModel);

        int cycleTime = Integer.parseInt(tempStr.substring(3),2);
        bean.setCycleTime(cycleTime);
    }

    /**
     * 阶梯价格开始时间（7 bit 年）+（4 bit 月）+ （5 bit 日）
     * @param startTime
     * @return
     */
    private byte[] getLadderStartBytes(String startTime){
        // startTime is expected as YYMMDD, for example "240315" giving year 24, month 3 and day
        // 15. The year must be 0 to 99 to fit in seven bits.
        int year = Integer.parseInt(startTime.substring(0, 2));
        int month = Integer.parseInt(startTime.substring(2, 4));
        int day = Integer.parseInt(startTime.substring(4));

        String yearStr = Integer.toString(year,2);
        yearStr = ByteUtils.addLeftZero(yearStr, 7);

        String monthStr = Integer.toString(month,2);
        monthStr = ByteUtils.addLeftZero(monthStr, 4);

        String dayStr = Integer.toString(day, 2);
        dayStr = ByteUtils.addLeftZero(dayStr, 5);

        byte b[] = new byte[2];
        // For "240315": "0011000" + "0011" + "01111" = 0011000001101111.
        String byteStr = yearStr + monthStr + dayStr;
        String tempStr = byteStr.substring(0, 8);
        // The first eight bits, 0x30, go to b[1] and the last eight, 0x6F, go to b[0], so the low
        // byte comes first.
        b[1] = (byte) Integer.parseInt(tempStr, 2);
        tempStr = byteStr.substring(8);
        b[0] = (byte) Integer.parseInt(tempStr, 2);

        return b;
    }

    /**
     * 阶梯价格开始时间（7 bit 年）+（4 bit 月）+ （5 bit 日），解析后写入 bean
     * @param b
     */
    private void getLadderStartString(byte[] b){
        // b[1] holds the high eight bits, mirroring getLadderStartBytes.
        String highString = Integer.toBinaryString(b[1] & 0xFF);
        highString = ByteUtils.addLeftZero(highString, 4*8);
        highString = highString.substring(24);

        String lowString = Integer.toBinaryString(b[0] & 0xFF);
        lowString = ByteUtils.addLeftZero(lowString, 4*8);
        lowString = lowString.substring(24);

        String tempStr = highString + lowString;
        int year = Integer.parseInt(tempStr.substring(0,7),2);
        int month = Integer.parseInt(tempStr.substring(7,11),2);
        int day = Integer.parseInt(tempStr.substring(11,16),2);

        // Each part is padded to two digits, so 0x30 and 0x6F give back "240315".
        String startTime = ByteUtils.addLeftZero(Integer.toString(year),2 ) +
                ByteUtils.addLeftZero(Integer.toString(month),2 ) +
                ByteUtils.addLeftZero(Integer.toString(day),2 );

        bean.setStartTime(startTime);
    }

    public CBBPriceBean getBean() {
        return bean;
    }

    public void setBean(CBBPriceBean bean) {
        this.bean = bean;
    }
}
