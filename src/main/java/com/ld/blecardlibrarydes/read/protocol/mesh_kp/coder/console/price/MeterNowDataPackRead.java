/*
 * Encodes the request to read a meter's current data and decodes the response. The encoded payload
 * is eight bytes: two zero bytes, then the current time as yyMMddHHmmss, whose twelve digits are
 * read as hex into six bytes. The decoder picks the response layout from the top bit of byte 7,
 * and both layouts fill 10 bytes. The result map holds the remaining money, the reading, a
 * MeterBean with the decoded state, the raw state bytes as hex and, in the three-byte layout only,
 * the price.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.console.price;

import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.RESULT_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean.MeterBean;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抄读当前数据
 */
public class MeterNowDataPackRead extends AbstractPriceCoderConsole {
	/**
	 * The formatter is a per-instance field. CoreCoder creates a new instance for every call, so
	 * calls made that way never share it.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

	@Override
	public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {

		byte[] data = dataList.get(0);
		int index = 0;
		ReObject reObj = new ReObject();


		Map<String, Object> map = new HashMap<String, Object>();

		// Responses shorter than 10 bytes throw in the copies below. In the three-byte layout,
		// byte 7 is the high byte of the price, and getPriceFromBytesV2 drops this flag bit before
		// reading the value.
		byte stateByte1 = data[7];

		//第8个字节最高位为1时按3字节金额/读数、2字节价格的格式解析
		if ("1".equals(BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexString(new byte[]{stateByte1}).trim()).subSequence(0,1))){
			//剩余金额

			byte[] tempBytes = new byte[3];
			// Three-byte layout: money at bytes 0–2, reading at 3–5, price at 6–7 and state at
			// 8–9.
			System.arraycopy(data, index, tempBytes, 0, tempBytes.length);
			String money = getMoneyFromBytesV2(tempBytes);
			index += tempBytes.length;

			//读数

			byte[] tempBytes1 = new byte[3];
			System.arraycopy(data, index, tempBytes1, 0, tempBytes1.length);
			String readData = getReadDataFromBytesV2(tempBytes1);
			index += tempBytes1.length;

			//价格
			tempBytes1 = new byte[2];
			System.arraycopy(data, index, tempBytes1, 0, tempBytes1.length);
			String price = getPriceFromBytesV2(tempBytes1);
			index += tempBytes1.length;

			//状态
			tempBytes1 = new byte[2];
			System.arraycopy(data, index, tempBytes1, 0, tempBytes1.length);
			MeterBean bean = new MeterBean();
			// The reading goes into the bean before decodeStateData, because that method checks
			// bean.getReadData() to judge whether the data is valid.
			bean.setReadData(readData);
			bean = decodeStateData(tempBytes1, bean);
			index += tempBytes1.length;
			map.put("overplus_money", money);
			map.put("meter_data", readData);
			map.put("meter_bean", bean);
			map.put("price", price);
			map.put("nanhai_state", BCDDecodeUtil.bytesToHexStringForNoSpace(tempBytes1));
			reObj.setData(map);
			reObj.setResult_type(RESULT_TYPE.RESP_NORMAL);
		}else {

			//剩余金额
			byte[] tempBytes = new byte[4];
			// Four-byte layout: money at bytes 0–3, reading at 4–7 and state at 8–9. The money
			// field uses the reading parser because both have the same digit format.
			System.arraycopy(data, index, tempBytes, 0, tempBytes.length);
			String money = getReadDataFromBytes(tempBytes);
			index += tempBytes.length;

			//读数

			byte[] tempBytes1 = new byte[4];
			System.arraycopy(data, index, tempBytes1, 0, tempBytes1.length);
			String readData = getReadDataFromBytes(tempBytes1);
			index += tempBytes1.length;

			//状态
			tempBytes1 = new byte[2];
			System.arraycopy(data, index, tempBytes1, 0, tempBytes1.length);
			MeterBean bean = new MeterBean();
			bean.setReadData(readData);
			bean = decodeStateData(tempBytes1, bean);
			index += tempBytes1.length;
			map.put("overplus_money", money);
			map.put("meter_data", readData);
			map.put("meter_bean", bean);
			map.put("nanhai_state", BCDDecodeUtil.bytesToHexStringForNoSpace(tempBytes1));
			reObj.setData(map);
			reObj.setResult_type(RESULT_TYPE.RESP_NORMAL);
		}


		return reObj;
	}


	@Override
	public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {
		byte[] data = new byte[8];
		int index = 0;

		byte[] tempBytes = new byte[]{(byte) 0x00, (byte) 0x00};
		System.arraycopy(tempBytes, 0, data, index, tempBytes.length);
		index += tempBytes.length;


		//当前时间
		Date date = new Date();
		// yyMMddHHmmss gives twelve decimal digits, and read as hex they make six bytes whose
		// nibbles are those digits. These fill bytes 2 to 7 of the payload.
		String timeStr = sdf.format(date);

		tempBytes = ByteUtils.hexStringToBytes(timeStr);
		System.arraycopy(tempBytes, 0, data, index, tempBytes.length);
		index += tempBytes.length;

		return getListBytesFromBytes(data);
	}


}
