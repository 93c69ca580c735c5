/*
 * Base class for the price command coders. It holds the conversions between field values and the
 * payload bytes that subclasses place into frames. The four-byte forms read each hex nibble as a
 * decimal digit, with byte 0 holding the fraction. The V2 forms read a little-endian binary count
 * in hundredths or thousandths. A field whose bytes are all FF reads as "0". The pulse and state
 * helpers pack or unpack the bit fields of one status byte into a map or a MeterBean.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.console.price;

import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.RESULT_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean.MeterBean;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.InterfaceCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高端核心编码控制台抽象类
 */
public abstract class AbstractPriceCoderConsole implements InterfaceCoder {
	/**
	 * 获取压盘表脉冲参数（字节表现）
	 *
	 * @param point -- 压盘点（压力值）
	 * @return
	 */
	protected byte[] getPointBytesFromStr(String point) {
		// Scales by 1000, rounds, and writes 6 hex digits as 3 big-endian bytes. For example,
		// "493" gives 493000 = 0x0785C8, sent as 07 85 C8. Only values up to 16777.215 fit in 3
		// bytes.
		double pointDou = Double.parseDouble(point);
		return ByteUtils.hexStringToBytes(ByteUtils.addLeftZero(Integer.toString((int) Math.round(pointDou * 1000), 16), 6));
	}

	/**
	 * 获取压盘表字符串（压盘点）
	 *
	 * @param pointBytes -- 压盘点（压力值）
	 * @return
	 */
	protected String getPointStrFromBytes(byte[] pointBytes) {
		// Reads the bytes as one big-endian hex number and divides by 1000, which reverses
		// getPointBytesFromStr: 07 85 C8 gives 493000 and then "493.0".
		String point = ByteUtils.bytesToHexString(pointBytes, false);
		return Integer.parseInt(point, 16) / 1000.0 + "";
	}

	/**
	 * 获取大端网络地址格式
	 *
	 * @param netId -- 网络ID
	 * @return
	 */
	protected byte[] getNetIDBytesFromStr(String netId) {
		// Left-pads the hex network ID to four digits, giving two big-endian bytes: "1a" becomes
		// 00 1A.
		return ByteUtils.hexStringToBytes(ByteUtils.addLeftZero(netId, 4));
	}

	/**
	 * 获取返回的codeList集合
	 *
	 * @param bytes -- bytes
	 * @return
	 */
	protected List<byte[]> getListBytesFromBytes(byte[] bytes) {
		List<byte[]> retList = new ArrayList<byte[]>();
		retList.add(bytes);
		return retList;
	}

	/**
	 * 组编码入参列表
	 *
	 * @param opType -- 操作类型（枚举）
	 * @return
	 */
	protected List<byte[]> encodeNormalSendBytes(MESH_KP_OP_TYPE opType) {
		List<byte[]> retDataList = new ArrayList<byte[]>();
		// A request with no payload is sent as one empty array.
		byte[] bytes = {};
		retDataList.add(bytes);
		return retDataList;
	}

	/**
	 * 解码一般命令数据
	 *
	 * @param dataList -- 编码列表
	 * @return
	 */
	public ReObject decodeNormalAcceptBytes(List<byte[]> dataList) {
		byte[] dataBytes = dataList.get(0);
		ReObject retObj = new ReObject();
		// Only the first byte is read, and an empty array throws. 0x00 marks RESP_NORMAL; any
		// other value leaves the ReObject's default result type, and the raw byte is returned as
		// the data.
		byte data = dataBytes[0];
		if (data == 0x00) {
			retObj.setResult_type(RESULT_TYPE.RESP_NORMAL);
		}
		retObj.setData(data);
		return retObj;
	}

	/**
	 * 获取读数
	 *
	 * @param data -- 参入字节数据
	 * @return
	 */
	protected String getReadDataFromBytes(byte[] data) throws Exception {
		if (data != null) {
			if (data.length >= 4) {
				if (ByteUtils.bytesToHexString(data, false).equals("ffffffff")) {
					return "0";
				}
				// Bytes 3, 2 and 1 hold the integer digits, most significant first, and byte 0
				// holds two fraction digits. For example, 25 34 12 00 gives "001234", then 1234,
				// then "1234.25".
				String[] strArr = ByteUtils.bytesToHexString(data, true).split(" ");
				String intArea = strArr[3] + strArr[2] + strArr[1];
				// A leading f marks a negative value, so 50 12 00 f0 gives "-12.50". Any other
				// nibble above 9 makes the base-10 parseInt throw.
				intArea = intArea.startsWith("f") ? ("-" + Integer.parseInt(intArea.substring(1))) : ("" + Integer.parseInt(intArea));
				String numArea = strArr[0];
				return intArea + "." + numArea;
			}
		}
		// Returns null for null input or fewer than four bytes.
		return null;
	}


	/* 解析3字节小端读数，单位0.01 */
	protected String getReadDataFromBytesV2(byte[] data) {
		if (data != null) {
			if (data.length >= 3) {
				if (ByteUtils.bytesToHexString(data, false).equals("ffffff")) {
					return "0";
				}
				double readData;
				DecimalFormat format;

				// Reverses the three bytes into big-endian order and divides the binary value by
				// 100: 10 27 00 gives 0x002710 = 10000, which is "100.00".
				readData = Double.parseDouble(String.valueOf(Integer.parseInt(BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{data[2], data[1], data[0]}), 16) / 100.0));
				format =new DecimalFormat("0.00");

				return format.format(readData);
			}
		}

		return null;
	}


	/* 解析3字节小端金额，单位0.01，最高位十六进制为F时表示负数 */
	protected String getMoneyFromBytesV2(byte[] data) throws Exception{
		if (data != null) {
			if (data.length >= 3) {
				if (ByteUtils.bytesToHexString(data, false).equals("ffffff")) {
					return "0";
				}
				double readData;
				DecimalFormat format;

				String hexStr=BCDDecodeUtil.bytesToHexStringForNoSpace(new byte[]{data[2], data[1], data[0]});
				// When the top hex digit is F, the remaining five digits give the magnitude: 10 27
				// F0 gives "F02710", then 0x02710 = 10000, then "-100.00". The equalsIgnoreCase
				// check accepts either hex case.
				if("F".equalsIgnoreCase(hexStr.substring(0,1))){
					double temp = Integer.parseInt("0" + hexStr.substring(1), 16);
					readData = Double.parseDouble(String.valueOf(temp / 100.0));
					format =new DecimalFormat("0.00");

					return   "-"+format.format(readData);
				}else {
					double temp = Integer.parseInt(hexStr, 16);
					readData = Double.parseDouble(String.valueOf(temp / 100.0));
					format =new DecimalFormat("0.00");

					return format.format(readData);
				}



			}
		}

		return null;
	}


	/**
	 * 获取购电标准价格
	 *
	 * @param data -- 字节数组
	 * @return
	 */
	protected String getPriceFromBytes(byte[] data) {
		if (data != null) {
			if (data.length >= 4) {
				if (ByteUtils.bytesToHexString(data, false).equals("ffffffff")) {
					return "0";
				}
				// Bytes 3 and 2 hold the integer digits and bytes 1 and 0 hold four fraction
				// digits: 50 12 03 00 gives "3.1250".
				String[] strArr = ByteUtils.bytesToHexString(data, true).split(" ");
				String intArea = strArr[3] + strArr[2];
				intArea = "" + Integer.parseInt(intArea);
				String numArea = strArr[1] + strArr[0];
				return intArea + "." + numArea;
			}
		}
		return null;
	}


	/* 解析2字节小端价格，去掉最高位，单位0.001 */
	protected String getPriceFromBytesV2(byte[] data) {
		if (data != null) {
			if (data.length >= 2) {
				if (ByteUtils.bytesToHexString(data, false).equals("ffff")) {
					return "0";
				}
				byte[] pricedata = {data[1], data[0]};
				// Swaps the bytes into big-endian order, drops the top bit of the 16-bit binary
				// form, pads it back to 16 bits and divides by 1000. For example, E8 83 gives
				// 0x83E8, which without bit 15 is 0x03E8 = 1000, giving "1.000".
				double price = Double.parseDouble(String.valueOf(Integer.parseInt(BCDDecodeUtil.binaryString2hexString(BCDDecodeUtil.addZeroForNum(BCDDecodeUtil.hexString2binaryString(BCDDecodeUtil.bytesToHexStringForNoSpace(pricedata)).substring(1),16)),16)/1000.0));
				DecimalFormat format =new DecimalFormat("0.000");
				return format.format(price);
			}
		}

		return null;
	}


	/**
	 * 获取读数对应的字节数组
	 *
	 * @param readData -- 读数
	 */
	protected byte[] getBytesFromReadDataStr(String readData) {
		// Reverses getReadDataFromBytes. The integer digits are left-padded to six and stored
		// reversed in bytes 1 to 3, and the fraction is right-padded to two digits and stored in
		// byte 0. For example, "-12.5" gives "000012", then "f00012", then 50 12 00 f0, which
		// decodes back to "-12.50".
		boolean hasPoint = readData.contains(".");
		boolean hasNegative = readData.contains("-");
		if (hasNegative) {
			readData = readData.substring(1);
		}
		String intStrArea = null;
		String pointStrArea = null;
		if (hasPoint) {
			String[] strArr = readData.split("\\.");
			intStrArea = strArr[0];
			pointStrArea = strArr[1];
		} else {
			intStrArea = readData;
		}
		intStrArea = ByteUtils.addLeftZero(intStrArea, 6);
		if (hasNegative) {
			// The f replaces the first padded digit, so a negative value keeps at most five
			// integer digits.
			intStrArea = "f" + intStrArea.substring(1);
		}
		byte[] intBytesArea = ByteUtils.hexStringToInvertBytes(intStrArea);
		byte pointByte = 0x00;
		if (pointStrArea != null) {
			pointByte = ByteUtils.hexStringToOneByte(ByteUtils.addRightZero(pointStrArea, 2));
		}
		byte[] retBytes = new byte[4];
		retBytes[0] = pointByte;
		System.arraycopy(intBytesArea, 0, retBytes, 1, 3);
		return retBytes;
	}

	/**
	 * 获取当前的脉冲对应的16进制byte
	 *
	 * @param map -- 入参数
	 * @return
	 */
	protected byte getPulseByte(Map<String, Object> map) {
		// Missing or non-numeric cnt_type or pulse_type make parseInt throw. pay_type defaults to
		// "0" when it is absent.
		String cntType = (String) map.get("cnt_type");
		String pulseType = (String) map.get("pulse_type");
		Object opt = map.get("pay_type");
		String payType = "0";
		if (opt != null) {
			payType = String.valueOf(opt);
		}
		cntType = ByteUtils.addLeftZero(Integer.toBinaryString(Integer.parseInt(cntType)), 2);
		pulseType = ByteUtils.addLeftZero(Integer.toBinaryString(Integer.parseInt(pulseType)), 2);
		// One bit for pay_type, so the byte reads as getPulseMapString reads it.
		payType = ByteUtils.addLeftZero(Integer.toBinaryString(Integer.parseInt(payType)), 1);
		// Packs cnt_type into bits 7–6, pulse_type into bits 5–4 and pay_type into bit 3, with
		// zeros below. For example, 1, 2 and 1 give 01101000 = 0x68. Values above 3 (or above 1
		// for pay_type) lengthen the string and shift the fields.
		String str = cntType + pulseType + payType + "000";
		return (byte) Integer.parseInt(str, 2);
	}

	/**
	 * 获取当前脉冲参数
	 *
	 * @param b -- 解析出来的byte
	 */
	protected Map<String, String> getPulseMapString(byte b) {
		// Masking with 0xff stops sign extension, and padding to 32 digits then keeping the last
		// eight always yields exactly eight bits: 0x68 gives cnt_type "1", pulse_type "2" and
		// pay_type "1".
		String binaryStr = Integer.toBinaryString(b & 0xff);
		binaryStr = ByteUtils.addLeftZero(binaryStr, 32).substring(24);
		String cntType = binaryStr.substring(0, 2);
		cntType = Integer.parseInt(cntType, 2) + "";
		String pulseType = binaryStr.substring(2, 4);
		pulseType = Integer.parseInt(pulseType, 2) + "";
		String payType = binaryStr.substring(4, 5);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cnt_type", cntType);
		map.put("pulse_type", pulseType);
		map.put("pay_type", payType);
		return map;
	}


	/**
	 * 解析状态信息
	 *
	 * @param data -- byte数组
	 */
	protected MeterBean decodeStateData(byte[] data, MeterBean bean) {
		if (bean == null) {
			bean = new MeterBean();
		}
		int index = 0;
		//马达状态
		String madaStatus = "";
		// data needs at least two bytes: the status byte and then the voltage byte. Bits 0–1 of
		// the status byte give the motor state, and bits 3 to 7 each give one flag below.
		byte statusByte = data[index];
		byte madaStatusNum = (byte) (statusByte & 3);
		if (madaStatusNum == 0) {
			madaStatus = "未知";
		} else if (madaStatusNum == 1) {
			madaStatus = "半开";
		} else if (madaStatusNum == 2) {
			madaStatus = "阀关";
		} else if (madaStatusNum == 3) {
			madaStatus = "阀开";
		}
		//协议类型
		String protocolType = null;
		// Shifting a byte sign-extends it to an int, but masking with 1 keeps only the wanted bit,
		// so bit 7 reads correctly too.
		byte protocolNum = (byte) ((statusByte >> 3) & 1);
		if (protocolNum == 0) {
			protocolType = "光电数据协议";
		} else {
			protocolType = "未知";
		}

		//当前节点类型
		String nodeType = null;
		byte nodeTypeNum = (byte) ((statusByte >> 4) & 1);
		if (nodeTypeNum == 0) {
			nodeType = "光电数据";
		} else {
			nodeType = "脉冲计数数据";
		}

		//是否受到磁攻击
		String isHit = null;
		byte isHitNum = (byte) ((statusByte >> 5) & 1);
		if (isHitNum == 0) {
			isHit = "没有受到磁攻击";
		} else {
			isHit = "受到磁攻击";
		}

		//是否返回数据
		String isBack = null;
		byte isBackNum = (byte) ((statusByte >> 6) & 1);
		if (isBackNum == 0) {
			isBack = "返回数据";
		} else {
			isBack = "没有返回数据";
		}

		//光电数据是否正确
		String isRight = null;
		byte isRightNum = (byte) ((statusByte >> 7) & 1);
		if (isRightNum == 0) {
			isRight = "光电数据正常";
		} else {
			isRight = "光电数据异常";
		}

		//电池电压
		index++;
		String voltage = null;
		byte voltageByte = data[index];
		if (voltageByte == (byte) 0xff) {
			voltage = "等于或高于4.55V";
		} else if (voltageByte == 0x00) {
			voltage = "等于或低于2V";
		} else {
			// A raw value counts in 0.01 V steps above 2 V, as the 0x00 (2V) and 0xff (4.55V) bounds
			// say. For example, 0x64 gives (100 + 200) / 100 = 3.0V.
			double voltageValue = ((voltageByte & 0xff) + 200) / 100.0;
			voltage = voltageValue + "V";
		}
		//根据读数判断返回数据是否有效
		index++;
		// The bean's reading must already be set. A null reading throws, and so does any
		// non-numeric reading other than the listed strings.
		String readData = bean.getReadData();
		if (readData.equals("ffffffff")
				|| readData.equals("100000")
				|| readData.equals("300000")
				|| readData.equals("800000")
				|| Double.parseDouble(readData) >= 99999.99
				) {
			// Any of these reading values, or a reading at or above 99999.99, overrides the
			// optical-data flag.
			isRight = "返回数据错误";
		}

		// A magnetic hit marks the data as wrong, even when the reading passed the check above.
		if (isHit.equals("受到磁攻击")) {
			isRight = "返回数据错误";
		}

		bean.setMotorStatus(madaStatus);
		bean.setProtocolType(protocolType);
		bean.setNodeType(nodeType);
		bean.setIsHit(isHit);
		bean.setIsBack(isBack);
		bean.setIsRight(isRight);
		bean.setVoltage(voltage);

		return bean;
	}


}
