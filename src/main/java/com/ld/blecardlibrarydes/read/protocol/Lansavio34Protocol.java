/*
 * Builds and parses frames for a private meter protocol over byte arrays. For time calibration,
 * lansavio34MeterTimeEncode fills a parameter map and passes it to setFrame, whose DataModel gives
 * the bytes to send. On reply, lansavio34MeterTimeDecode rebuilds the data field and hands it to
 * getMapByDataModel, which calls getMapUtil and stateShow and checks the reply against
 * getParamMap's lengths and frame type. For readings, encodeSingleReadingCmd wraps an inner 0x68
 * frame in an FE 69 envelope, getRightAcceptByte cuts matching replies out of a raw buffer, and
 * decodeSingleReadingCmd turns each into a DataModel; both reading methods log a CSVbean through
 * CSVimport.write2. Most methods catch exceptions, print them and return null or a partial result
 * instead of throwing.
 */
package com.ld.blecardlibrarydes.read.protocol;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私有协议编解码
 */
public class Lansavio34Protocol {
    public static final int METERNUM_SITE_1 = 1;
    public static final int METERNUM_SITE_2 = 2;
    public static final int METERNUM_SITE_3 = 3;
    public static final int METERNUM_SITE_4 = 4;

    /**
     * Only carried into the time-encode map under waittime; setFrame never reads that key.
     */
    private static final int OUT_TIME = 3200; //等待响应的超时时间
    /**
     * ENCODE is both the date pattern handed to DateUtil.formatGetDay when encoding time and the
     * eType tag written to encode log records.
     */
    private static final String  ENCODE="";
    private static final String  DECODE="";
    /**
     * Decodes a hex string, extracts matching frames and decodes the first; li.get(0) throws
     * IndexOutOfBoundsException when no frame matched.
     */
    public static void main(String[] args){
        byte[] arr = BCDDecodeUtil.hexStringToBytes("");


        List<byte[]> li = getRightAcceptByte(arr,"");
        DataModel dm = decodeSingleReadingCmd(li.get(0));
        long endTime=System.currentTimeMillis();
    }
    /**
     * 时间校准编码
     * @param meterCode 仪表号
     * @return
     */
    public static byte[] lansavio34MeterTimeEncode(String meterCode){
        // Parameter map read by setFrame: sendlen 29 sizes the output array and sets the
        // data-field length to 29 - 13 = 16, and wxdatatype_2 makes the wxdata byte array be
        // summed into the checksum and copied as the payload.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("meternum",  meterCode);
        map.put("waittime", OUT_TIME);// 超时
        // The current time is formatted and turned into BCD bytes, which become the payload placed
        // after the sequence byte.
        map.put("wxdata", BCDDecodeUtil.str2Bcd(DateUtil.formatGetDay(new Date(),ENCODE)));// 校时的数据
        map.put("ztype", ModelStatic.ZTYPE_MAP.get(ModelStatic.ZTYPE_2));// Z类型
        map.put("frametype", new byte[]{});// 帧类型
        map.put("controlbyte", (byte) 0X04);// 控制字
        map.put("seq", (byte) 0X00);// 帧序列
        map.put("sendlen", 29);// 发送byte
        map.put("acceptlen", 27);// 接收byte
        map.put("acceptErrlen", 29);// 接收byte
        map.put("wxdatatype", ModelStatic.wxdatatype_2);
        try {
            // Any exception from setFrame is printed here and the method returns null, so callers
            // must check for null.
            DataModel dm = setFrame(map);
            return dm.toByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 时间校准解码
     * @param b 接收数据
     * @param meterCode 仪表号
     * @return
     *
     */
    public static HashMap<String,String> lansavio34MeterTimeDecode(byte[]b,String meterCode){
        try {
            // 判断Z 类型 ZZ
            String startMark = BCDDecodeUtil.bytesToHexString(new byte[]{b[0], b[1]}).replace(" ", "");
            if (startMark.equals(BCDDecodeUtil.bytesToHexString(ModelStatic.STARTMARKZ))) {
                throw new Exception("" );
            }
            // Fields are read in order from offset 2: Z type, 2-byte send time, 2-byte accept
            // time, 4-byte sync word, 2-byte frequency, baud, signal, then a 9-byte header; each
            // copy call returns the advanced offset.
            int offset = 2;

            byte ztype = b[offset];
            offset++;
            byte[] sendtime = new byte[2];
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, sendtime, offset, 2);

            byte[] accepttime = new byte[2];
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, accepttime, offset, 2);

            byte[] synword = new byte[4];
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, synword, offset, 4);

            byte[] freq = new byte[2];
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, freq, offset, 2);

            byte baud = b[offset];
            offset++;

            byte signal = b[offset];
            offset++;

            byte[] datalen = new byte[9];
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, datalen, offset, 9);

            // 总数据域长度
            byte lenLow = b[offset];
            offset++;
            byte lenHigh = b[offset];
            offset++;
            // The length is little-endian: lenLow 0x10 with lenHigh 0x00 gives 16, and lenLow 0x02
            // with lenHigh 0x01 gives 258; masking with 0xff keeps it between 0 and 65535.
            int temlen = (lenHigh & 0xff) * 256 + (lenLow & 0xff);

            // 数据域
            byte[] childDatas = new byte[temlen];
            // If temlen runs past the end of b the copy fails, and the catch returns null.
            offset = BCDDecodeUtil.myArraycopyToBuildModel(b, childDatas, offset, temlen);

            // 校验值
            byte bytesum = b[offset];
            offset++;
            byte byteend = b[offset];
            offset++;

            // The offset is not advanced because this is meant to be the transmitted checksum; it
            // is compared with a sum over every byte of b except the last, so the two only line up
            // when this byte ends the buffer.
            byte checkNumb = b[offset];
            // 9字节数据头+2字节长度+数据域+校验和+结束符
            byte[] datas = new byte[9 + 2 + temlen + 2];
            int datatemp = 0;
            datatemp = BCDDecodeUtil.myArraycopy(datalen, datas, datatemp, 9);
            datatemp = BCDDecodeUtil.copyB2Bs(datas, lenLow, datatemp);
            datatemp = BCDDecodeUtil.copyB2Bs(datas, lenHigh, datatemp);
            datatemp = BCDDecodeUtil.myArraycopy(childDatas, datas, datatemp,
                    temlen);
            datatemp = BCDDecodeUtil.copyB2Bs(datas, bytesum, datatemp);
            datatemp = BCDDecodeUtil.copyB2Bs(datas, byteend, datatemp);

            byte[] checkedBytes = new byte[b.length - 1];
            BCDDecodeUtil.myArraycopyToBuildModel(b, checkedBytes, 0, b.length - 1);

            // buildCheckCode is seeded with 0, and both checksums are compared through their hex
            // text.
            byte checkCode = BCDDecodeUtil.buildCheckCode(checkedBytes, (byte) 0);
            String checkCodeHex = BCDDecodeUtil.bytesToHexString(new byte[] { checkCode });
            String checkNumbHex = BCDDecodeUtil.bytesToHexString(new byte[] { checkNumb });
            if ((checkNumbHex).equals(checkCodeHex)) {
                DataModel dm = new DataModel(ztype, sendtime,
                        accepttime, synword, freq, baud, signal,
                        datas, checkNumb);
                // getParamMap supplies the acceptlen and frametype that the reply is validated
                // against.
                return getMapByDataModel(dm, getParamMap(meterCode));
            } else {
                throw new Exception("" );
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors the time-encode map without waittime or wxdata, so replies are checked against the
     * same lengths and frame type the request used.
     */
    public static Map<String, Object> getParamMap(String meterCode){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("", ModelStatic.ZTYPE_MAP.get(ModelStatic.ZTYPE_2));// Z类型
        map.put("frametype", new byte[]{});// 帧类型
        map.put("controlbyte", (byte) 0X04);// 控制字
        map.put("seq", (byte) 0X00);// 帧序列
        map.put("sendlen", 29);// 发送byte
        map.put("acceptlen", 27);//接收byte
        map.put("acceptErrlen", 29);// 接收byte
        map.put("wxdatatype", ModelStatic.wxdatatype_2);// 无线电数据类型
        map.put("meternum", meterCode);// 仪表号
        return map;
    }

    /**
     * Validates a reply's data field and returns its meter flag, meter number and status bits,
     * adding accepttype success; any failure yields null.
     */
    public static HashMap<String,String> getMapByDataModel(DataModel dm,Map<String,Object>map) throws Exception {
        HashMap<String,String> retmap=null;
        try {
            byte[] dts = dm.getDatas();
            retmap = getMapUtil(dts, map);
            // A meter_flag of 4 lowers the expected length by 2: with acceptlen 27, a flag-4 reply
            // must be 25 or 27 bytes long, otherwise it must be 27 or 29.
            int acceptlen=(Integer)map.get("acceptlen");
            if("4".equals(retmap.get("meter_flag"))){
                acceptlen=acceptlen-2;
            }
            if (!(dts.length == acceptlen || dts.length == acceptlen + 2)) {//dts的长度应为acceptlen或acceptlen+2
                throw new Exception("");
            }
            // Status bytes sit at indexes 21 to 24; the length check above guarantees at least 25
            // bytes, so these reads stay in range.
            Map<String,String> statemap = stateShow(new byte[]{dts[21], dts[22], dts[23], dts[24]});//状态数据
            retmap.putAll(statemap);
            retmap.put("accepttype", "success");
        } catch (Exception e) {
            // Exceptions from getMapUtil, including a frame-type mismatch, end here, so callers
            // see null instead of an exception.
            retmap = null;
            e.printStackTrace();
        }
        return retmap;
    }
    /**
     *
     * @param dts byte[]
     * @param map param
     * @return HashMap<String,String>,存储仪表数据
     * @throws Exception
     */
    public static HashMap<String,String> getMapUtil(byte[] dts,Map<String,Object>map) throws Exception {
        HashMap<String,String> retmap=new HashMap<String,String>();
        try {
            // The meter number is padded to 12 characters by addZeroForNum and its first two
            // characters are parsed: 20 or more gives flag 4, less gives flag 3; non-digit
            // characters make parseInt throw.
            if (Integer.parseInt(BCDDecodeUtil.addZeroForNum(map.get("meternum").toString(), 12).substring(0, 2)) >= 20) {//判断表号前两位是否不小于20
                retmap.put("meter_flag", "4");
            } else {
                retmap.put("meter_flag", "3");
            }
            // The meter number is stored low byte first in dts[1] to dts[4], so the bytes are
            // reversed before BCD conversion.
            String meternum = BCDDecodeUtil.bcdbytesToHexString(new byte[]{dts[4], dts[3], dts[2], dts[1]}).replaceAll(" ", "");//获取仪表号
            retmap.put("meternum", meternum);
            // 判断 帧类型
            byte[] frametype = (byte[]) map
                    .get("frametype");
            // Bytes 18 and 19 must equal the first two bytes of the frametype entry; a mismatch
            // throws, and the exception is printed and rethrown to the caller.
            if (!(dts[18] == frametype[0] && dts[19] == frametype[1])) {//帧类型不匹配
                throw new Exception("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return retmap;
    }
    /**
     * Turns each of the four status bytes into a binary string via its hex text; on an error it
     * prints the exception and returns whatever was already put.
     */
    public static HashMap<String,String> stateShow(byte[] inbyte){
        HashMap<String,String> map=new HashMap<String,String>();
        try {
            byte byte0 = inbyte[0];
            byte byte1 = inbyte[1];
            byte byte2 = inbyte[2];
            byte byte3 = inbyte[3];

            String byte0Str = BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexString(new byte[]{byte0}).replaceAll(" ",""));
            String byte1Str = BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexString(new byte[]{byte1}).replaceAll(" ",""));
            String byte2Str = BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexString(new byte[]{byte2}).replaceAll(" ",""));
            String byte3Str = BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexString(new byte[]{byte3}).replaceAll(" ",""));

            map.put("",byte0Str);
            map.put("",byte1Str);
            map.put("",byte2Str);
            map.put("",byte3Str);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return map;
    }
    /**
     * 组帧
     *
     * @param map 参数
     */
    public static DataModel setFrame(Map<String, Object> map) throws Exception {
        // Frame layout: start byte, 4-byte meter number, two zero bytes, start byte again, control
        // byte, 2-byte data length, 6-byte date, type, 2-byte frame type, sequence, payload,
        // checksum, end byte.
        try {
            byte byteStart = ModelStatic.byteStart;//起始符
            String meternum = map.get("meternum").toString();// 仪表号
            byte[] meterNum = BCDDecodeUtil.getByteByMeterNum(meternum);
            byte[] meterANum = new byte[]{0, 0};// 表号添加字节

            byte byteStartA;
            byteStartA = ModelStatic.byteStart;

            byte controlByte;// 控制字
            controlByte = (Byte) map.get("controlbyte");

            byte[] datalen;// 数据域长度
            // Thirteen bytes lie outside the data field (start, meter number 4, two zero bytes,
            // second start, control, length 2, checksum, end), so sendlen 29 gives 16, written
            // little-endian as 0x10 0x00.
            int datalenhh = (Integer) map.get("sendlen") - 13;
            datalen = new byte[]{(byte) (datalenhh % 256), (byte) (datalenhh / 256)};

            byte[] datetime = BCDDecodeUtil.getDateByte();

            // The default is bytetable, a devicetype entry overrides it, and a frame type whose
            // hex text matches the comparison string switches it to bytemove regardless of
            // devicetype.
            byte type = ModelStatic.bytetable;
            if (map.get("devicetype") != null) {
                type = (Byte) map.get("devicetype");
            }

            byte[] framebyte = (byte[]) map.get("frametype");
            String fn = BCDDecodeUtil.bytesToHexStringForNoSpace(framebyte);
            if (fn.toUpperCase().equals("".toUpperCase())) {
                type = ModelStatic.bytemove;
            }

            byte sq = (Byte) map.get("seq");

            byte byteEnd = ModelStatic.byteend;

            int wxdatatype = (Integer) map.get("wxdatatype");

            byte[] datas = null;
            byte bytesum = 0x00;
            // The running sum adds every byte that is later written to the frame except the
            // checksum and end byte; because it is addition, the order of the two start bytes does
            // not change the result.
            byte sum = 0x00;
            sum = (byte) (sum + byteStartA);// 起始符
            sum = BCDDecodeUtil.buildCheckCode(meterNum, sum);

            sum = BCDDecodeUtil.buildCheckCode(meterANum, sum);

            sum = (byte) (sum + byteStart);// 起始符
            sum = (byte) (sum + controlByte);// 控制字

            sum = BCDDecodeUtil.buildCheckCode(datalen, sum);
            sum = BCDDecodeUtil.buildCheckCode(datetime, sum);// 时间

            sum = (byte) (sum + type);// 类型
            sum = BCDDecodeUtil.buildCheckCode(framebyte, sum);// 帧类型

            sum = (byte) (sum + sq);// 序号

            // wxdatatype_1 carries one Byte payload and wxdatatype_2 a byte array; any other value
            // adds no payload to either the sum or the frame.
            if (wxdatatype == ModelStatic.wxdatatype_1) {
                byte wxdata = (Byte) map.get("wxdata");
                sum = (byte) (sum + wxdata);
            } else if (wxdatatype == ModelStatic.wxdatatype_2) {
                byte[] wxdata = (byte[]) map.get("wxdata");
                sum = BCDDecodeUtil.buildCheckCode(wxdata, sum);
            }

            // getCsByte turns the running sum into the checksum byte written just before the end
            // byte.
            bytesum = BCDDecodeUtil.getCsByte(sum);

            // The array is sized by sendlen, not by the bytes actually written, so sendlen must
            // equal 13 plus the data-field bytes for the end byte to land last.
            datas = new byte[(Integer) map.get("sendlen")];
            int temp = 0;
            temp = BCDDecodeUtil.copyB2Bs(datas, byteStart, temp);
            temp = BCDDecodeUtil.myArraycopy(meterNum, datas, temp, 4);

            temp = BCDDecodeUtil.myArraycopy(meterANum, datas, temp, 2);

            temp = BCDDecodeUtil.copyB2Bs(datas, byteStartA, temp);
            temp = BCDDecodeUtil.copyB2Bs(datas, controlByte, temp);
            temp = BCDDecodeUtil.myArraycopy(datalen, datas, temp, 2);

            temp = BCDDecodeUtil.myArraycopy(datetime, datas, temp, 6);
            temp = BCDDecodeUtil.copyB2Bs(datas, type, temp);

            temp = BCDDecodeUtil.myArraycopy(framebyte, datas, temp, 2);

            temp = BCDDecodeUtil.copyB2Bs(datas, sq, temp);

            if (wxdatatype == ModelStatic.wxdatatype_1) {
                temp = BCDDecodeUtil.copyB2Bs(datas, (Byte) map.get("wxdata"),
                        temp);
            } else if (wxdatatype == ModelStatic.wxdatatype_2) {
                byte[] wxdata = (byte[]) map.get("wxdata");
                temp = BCDDecodeUtil.myArraycopy(wxdata,
                        datas, temp, wxdata.length);
            }
            temp = BCDDecodeUtil.copyB2Bs(datas, bytesum, temp);
            BCDDecodeUtil.copyB2Bs(datas, byteEnd, temp);

            // The finished bytes are stored in the caller's map under datas before DataModel is
            // built from it, so the passed map is changed.
            map.put("datas", datas);
            return new DataModel(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 编码
     * @param meterNo
     * @return
     */
    public static byte[] encodeSingleReadingCmd(String meterNo){
        Map<String,String>map=new HashMap<String,String>();
        // The outer 15-byte envelope starting FE 69 is followed by the inner frame and then one
        // check value over everything before it.
        ByteBuffer entireByte = ByteBuffer.allocate(64);
        byte [] proByte = null;
        CSVbean bean=new CSVbean();
        try {
            entireByte.put((byte) 0xFE);
            entireByte.put((byte) 0x69);
            entireByte.put((byte) 0x30);
            entireByte.put((byte) 0x01);
            entireByte.put((byte) 0x27);
            entireByte.put((byte) 0x01);
            entireByte.put((byte) 0x27);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            entireByte.put((byte) 0x00);
            ByteBuffer innerByte = ByteBuffer.allocate(32);
            innerByte.put((byte) 0x68);
            // The number is padded to 16 characters and only its last 8 are kept, which are then
            // read as 4 hex byte pairs.
            meterNo= BCDDecodeUtil.addZeroForNum(meterNo,16).substring(8);
            String meterNoStr = meterNo;
            if(meterNoStr.length()<8){
                for (int i = 0; i < 8-meterNoStr.length(); i++) {
                    meterNoStr =  "0" + meterNoStr ;
                }
            }
            // 表号逆序写入
            innerByte.put(ByteUtils.hexStringToBytes(meterNoStr.substring(6, 8)));
            innerByte.put(ByteUtils.hexStringToBytes(meterNoStr.substring(4, 6)));
            innerByte.put(ByteUtils.hexStringToBytes(meterNoStr.substring(2, 4)));
            innerByte.put(ByteUtils.hexStringToBytes(meterNoStr.substring(0, 2)));
            innerByte.put((byte) 0x00);
            innerByte.put((byte) 0x00);
            innerByte.put((byte) 0x68);
            innerByte.put((byte) 0x01);//控制字
            // The data-field length 0x0A counts the six date bytes plus the four command bytes 03
            // 18 80 00.
            innerByte.put((byte) 0x0A);//数据域长度
            innerByte.put((byte) 0x00);

            byte[] tempArr = ByteUtils.DateToSixBCDByteYYMMDDHHMMSS(new Date());
            innerByte.put(tempArr);//年月日时分秒（bcd表示的java int类型）

            innerByte.put((byte) 0x03);
            innerByte.put((byte) 0x18);
            innerByte.put((byte) 0x80);
            innerByte.put((byte) 0x00);
            // The inner check value covers the inner frame from its first 0x68 up to the command
            // bytes, and 0x16 closes the frame.
            innerByte.put(Algorithm.crcSum(innerByte.array(),0,innerByte.position()));
            innerByte.put((byte) 0x16);

            //innerByte
            byte[] tmpArr = new byte[innerByte.position()];
            System.arraycopy(innerByte.array(),0,tmpArr,0,innerByte.position());
            System.out.println(BCDDecodeUtil.bytesToHexString(tmpArr)+"\n");
            entireByte.put(tmpArr);
            // The outer check value covers the whole envelope, inner frame included.
            entireByte.put(Algorithm.crcSum(entireByte.array(),0,entireByte.position()));
            proByte = new byte[entireByte.position()];
            System.arraycopy(entireByte.array(),0,proByte,0,entireByte.position());
            System.out.println(BCDDecodeUtil.bytesToHexString(proByte)+"\n");
            //entireByte


            bean.setType("");
            bean.setState("");
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setParam(map);
            bean.setMeterCode(meterNo);
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(proByte));
            bean.setAgreementType("");
            CSVimport.write2(bean);
            bean.seteType(ENCODE);

        } catch (Exception e) {
            // On failure the same record is written with the stack trace text in eState; proByte
            // may still be null here and is returned as is.
            bean.setType("");
            bean.seteType(ENCODE);
            bean.setParam(map);
            bean.setState("");
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterNo);
            bean.setAgreementType("");
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(proByte));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            String exception = baos.toString();
            bean.seteState(exception);
            CSVimport.write2(bean);
            e.printStackTrace();
        }

        return proByte;
    }



    /**
     *decodeSingleReadingCmd,解码原始数据
     * @param result
     * @return
     */
    public static DataModel decodeSingleReadingCmd(byte[] result){
        // Field offsets follow the FE 69 envelope: the meter number is bytes 16 to 19, then volume
        // 36 to 39, remaining amount 40 to 43, frozen volume 44 to 47, frozen time 48 to 49 and
        // status 50 to 53.
        DecimalFormat decimalFormat1 = new DecimalFormat("#.##");
        DataModel model = new DataModel();
        int length = result.length;
        int i = 14;
        String meterNo = null;
        Map<String,String> map=new HashMap<String, String>();
        CSVbean bean=new CSVbean();
        String expStr = "";
        try {


            byte[] tempArr = new byte[4];
            i++;
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            meterNo = ByteUtils.InvertBytesTohexString(tempArr, 0, 4);
            model.setMeterNo(meterNo);
            // Skips the meter number and the 16 bytes before the volume: i goes from 15 to 35, so
            // the next copy starts at byte 36.
            i = i + 4 + 16;


            tempArr = new byte[4];
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            String gasVolumn=null;
            // Any 0xFF byte marks the volume as absent and leaves it null; otherwise bytes 3, 2
            // and 1 form the integer part and byte 0 the fraction, so 50 34 12 00 gives
            // "001234.50".
            if(tempArr[0]==-1 || tempArr[1]==-1 || tempArr[2]==-1|| tempArr[3]==-1){
                expStr+="";
            }else{
                gasVolumn = BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[3], tempArr[2], tempArr[1]}).replaceAll(" ", "") + "." + BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[0]});
            }
            model.setCurAcculumatedVolumn(gasVolumn);//累计气量
            i = i + 4;

            tempArr = new byte[4];
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            String remainingAmount="";
            // A first byte of 0xF0 or 0xFF marks a negative amount whose digits are read in the
            // other order: bytes 1 and 2 as the integer part and byte 3 as the fraction, so F0 00
            // 12 34 gives "-0012.34".
            if(tempArr[0]==(byte) 0xF0 || tempArr[0]==-1){//负数
                remainingAmount = "-" +BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[1], tempArr[2]}).replaceAll(" ", "") + "." + BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[3]});
            }else{
                remainingAmount = BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[3], tempArr[2], tempArr[1]}).replaceAll(" ", "") + "." + BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[0]});
            }
            model.setRemainingAmount(remainingAmount);
            i = i + 4;


            tempArr = new byte[4];
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            String frozenVolumn = "";
            // A first byte of 0xFF reports the frozen volume as 0.00 instead of reading its
            // digits.
            if(tempArr[0]==-1){
                frozenVolumn="0.00";
            }else{
                frozenVolumn = BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[3], tempArr[2], tempArr[1]}).replaceAll(" ", "") + "." + BCDDecodeUtil.bcdbytesToHexString(new byte[]{tempArr[0]});
            }
            model.setFrozenVolumn(frozenVolumn);
            i = i + 4;


            //冻结时间 2byte
            tempArr = new byte[2];
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            String frozenTime = "";
            // Either byte being 0xFF leaves the frozen time blank; otherwise each byte is
            // converted by bcdByteTointLe99 and the two decimal texts are joined.
            if(tempArr[0]==-1 || tempArr[1]==-1){
                frozenTime = "";
            }else{
                frozenTime = ByteUtils.bcdByteTointLe99(tempArr[0])+"" + ByteUtils.bcdByteTointLe99(tempArr[1])+"";
            }

            model.setFrozenTime(frozenTime);
            i = i + 2;


            //状态字 4byte
            tempArr = new byte[4];
            System.arraycopy(result, i + 1, tempArr, 0, tempArr.length);
            int tel1_2= tempArr[0];
            int tel2_2= tempArr[1];
            // Each status byte becomes a binary string whose positions count from the most
            // significant bit, so position 0 of state3 is the top bit of the second status byte,
            // labelled D15.
            String state=BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{tempArr[0]});//状态1
            String telState = BCDDecodeUtil.hexString2binaryString(state);
            state=BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{tempArr[1]});//状态2
            String state3 = BCDDecodeUtil.hexString2binaryString(state);//最高位为D15
            state=BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{tempArr[2]});//状态3
            String state4 = BCDDecodeUtil.hexString2binaryString(state);
            state=BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{tempArr[3]});//状态4
            String state5 = BCDDecodeUtil.hexString2binaryString(state);

            // D15 chooses between two bit layouts; both read the store, time and measuring flags
            // from positions 3, 4 and 5 of the first status byte, and flagged bits also add an
            // entry to the alert map.
            if("0".equals(state3.substring(0,1))){//D15=0
                String d13d12 = telState.substring(3,4);
                if("1".equals(d13d12)){
                    map.put("","");
                    model.setStoreStatus("");
                }else{
                    model.setStoreStatus("");
                }

                String d11 = telState.substring(4,5);
                if("1".equals(d11)){
                    map.put("","");
                    model.setTimeStatus("");
                }else{
                    model.setTimeStatus("");
                }

                String d10 = telState.substring(5,6);
                if("1".equals(d10)){
                    map.put("","");
                    model.setMeasuringStatus("");
                }else{
                    model.setMeasuringStatus("");
                }
                // The last two bits give the voltage status: 01, 10 and 00 each set one, while 11
                // leaves it unset.
                String d9d8 = telState.substring(6);
                if("01".equals(d9d8)){
                    map.put("","");
                    model.setVoltageStatus("");
                }else if("10".equals(d9d8)){
                    map.put("","");
                    model.setVoltageStatus("");
                }else if("00".equals(d9d8)){
                    model.setVoltageStatus("");
                }

                String d3 = state3.substring(3,4);
                if("1".equals(d3)){
                    map.put("","");
                }

                // The valve status comes from the last two bits of the second status byte; 10
                // leaves it unset.
                String d9d8_2 = state3.substring(6,8);
                if("00".equals(d9d8_2)){
                    model.setValveStatus("");
                }else if("01".equals(d9d8_2)){
                    model.setValveStatus("");
                }else if("11".equals(d9d8_2)){
                    model.setValveStatus("");
                }

            }else if( "1".equals(state3.substring(0,1))){//D15=1
                // In this layout positions 1 and 2 of the first byte add an alert for 01, 10 or
                // 11, and its last two bits give the valve status instead of the voltage status.
                String d14d13 = telState.substring(1,3);
                if("01".equals(d14d13)){
                    map.put("","");
                }else if("10".equals(d14d13)){
                    map.put("","");
                }else if("11".equals(d14d13)){
                    map.put("","");
                }
                String d12 = telState.substring(3,4);
                if("1".equals(d12)){
                    map.put("","");
                    model.setStoreStatus("");
                }else{
                    model.setStoreStatus("");
                }

                String d11 = telState.substring(4,5);
                if("1".equals(d11)){
                    map.put("","");
                    model.setTimeStatus("");
                }else{
                    model.setTimeStatus("");
                }

                String d10 = telState.substring(5,6);
                if("1".equals(d10)){
                    map.put("","");
                    model.setMeasuringStatus("");
                }else{
                    model.setMeasuringStatus("");
                }
                String d9d8 = telState.substring(6);
                if("11".equals(d9d8)){
                    map.put("","");
                    model.setValveStatus("");
                }else if("01".equals(d9d8)){
                    model.setValveStatus("");
                }else if("00".equals(d9d8)){
                    model.setValveStatus("");
                }
                //D14~D8 电压，单位0.1
                String d14d8 = state3.substring(1,8);
                String vo = Integer.parseInt(BCDDecodeUtil.addZeroForNum(d14d8,8),2)/10.0+"";
                model.setVoltage(vo);
            }

            // The alert map is attached to both the log record and the model before the record is
            // written.
            bean.setParam(map);
            model.setParam(map);
            bean.setType("");
            bean.setState("");
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterNo);
            bean.seteType(expStr);
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(result));
            bean.setAgreementType("");
            CSVimport.write2(bean);




        } catch (Exception e) {
            // Fields set before the failure stay on the model, so a short array returns a partly
            // filled DataModel rather than null.
            bean.setParam(map);
            bean.setType("");
            bean.setState("");
            bean.seteType(expStr);
            bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
            bean.setMeterCode(meterNo);
            bean.setAgreementType("");
            bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(result));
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
     * Returns every complete reply frame in accept that is addressed to meterCode, in the order
     * they appear.
     */
    public static List<byte[]> getRightAcceptByte(byte[] accept,String meterCode){
        meterCode = BCDDecodeUtil.addZeroForNum(meterCode,16).substring(8);
        List<byte[]> resList=new ArrayList<byte[]>();
        try {
            String[] hexs=BCDDecodeUtil.bytesToHexString(accept).split(" ");
            for(int i=0;i<hexs.length;i++){
                if("fe69".equalsIgnoreCase(hexs[i]+hexs[i+1])){
                    if((i+25)<hexs.length){
                        // The inner data-field length sits little-endian at i+24 and i+25; the
                        // frame is 27 header bytes plus that length plus 2, so a length of 0x0A
                        // gives 39 bytes.
                        int len = Integer.parseInt(BCDDecodeUtil.bytesToHexString(new byte[]{accept[i+25],accept[i+24]}).replace(" ", ""), 16);//数据域长度
                        len=27+len+2;
                        byte[] res=new byte[len];
                        if ((i+len)<= hexs.length) {
                            //完整的包
                            int index= BCDDecodeUtil.myArraycopyToBuildModel(accept, res, i, len);
                            System.out.println(BCDDecodeUtil.bytesToHexString(res));


                            // A frame is kept only if the control byte at i+23 has bit 0x80 set,
                            // the byte before the outer check value is the 0x16 end marker, and
                            // the reversed bytes 16 to 19 equal the last 8 digits of the padded
                            // meter code.
                            if (((accept[i+23]&0x80)==0x80)
                                    && "16".equals(BCDDecodeUtil.bytesToHexString(new byte[]{res[res.length - 2]}).trim())
                                    && meterCode.equalsIgnoreCase(BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{res[19], res[18], res[17], res[16]}))) {
                                //校验表号
                                resList.add(res);
                                // Scanning resumes right after the accepted frame, because index
                                // is the offset past the copied bytes and the loop adds one;
                                // rejected candidates only advance by one byte.
                                i=index-1;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resList;
    }
    /**
     * Reports whether any bare 0x68 frame in accept carries meterCode, without returning the
     * frame.
     */
    public static boolean getRightAcceptByte2(byte[] accept,String meterCode){
        meterCode = BCDDecodeUtil.addZeroForNum(meterCode, 16).substring(8);
        boolean ret=false;
        try {
            String[] hexs=BCDDecodeUtil.bytesToHexString(accept).split(" ");
            for (int i=0;i<hexs.length;i++) {
                if ("68".equalsIgnoreCase(hexs[i])) {//帧起始字符
                    if ((i+11)<hexs.length) {
                        // The data length sits little-endian at i+9 and i+10, and 13 framing bytes
                        // are added, so a length of 0x10 gives a 29-byte frame, the same size
                        // setFrame builds for sendlen 29.
                        int len = ( Integer.parseInt(BCDDecodeUtil.bytesToHexString(
                                new byte[]{accept[i+10],accept[i+9]}).replace(" ", ""), 16)
                        )
                                +13;//帧长度=数据域长度+13
                        byte[] res=new byte[len];
                        if ((i+len)<=hexs.length) {
                            BCDDecodeUtil.myArraycopyToBuildModel(accept, res, i, len);
                            if ("16".equals(BCDDecodeUtil.bytesToHexString(new byte[]{res[res.length-1]}).trim())) {//帧结束符
                                byte[] bytes = new byte[res.length-2];
                                System.arraycopy(res, 0, bytes, 0, bytes.length);
                                // The meter number is read reversed from res[1] to res[4] and
                                // compared with the last 8 digits of the padded meter code.
                                if (meterCode.equalsIgnoreCase(BCDDecodeUtil.bytesToHexStringForNoSpace(
                                        new byte[]{res[4], res[3], res[2], res[1]}))) {//校验表号
                                    ret=true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds all bytes into a byte, so the sum wraps at 8 bits on each step: 0xF0 plus 0x20 leaves
     * 0x10.
     */
    public static byte getCrcByte(byte[] bytes) {
        byte by = 0x00;
        for (byte b : bytes) {
            by += b;
        }
        return (byte) (by % 0x100);
    }

}
