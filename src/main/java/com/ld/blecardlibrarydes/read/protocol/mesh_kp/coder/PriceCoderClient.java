/*
 * Builds and parses mesh frames for meter reads by stacking coders: CoreCoder at the centre,
 * wrapped in turn by the price-pack, transport and link decorators. encode and decode run through
 * the outermost link decorator, and each call builds a new chain, so calls share no state. The
 * static helpers wrap one raw frame in the single-element list that the coders take, and build or
 * decode READ_NOW_DATA_PACK frames. The decode helper also writes one CSV row for every response,
 * whether it succeeds or fails. main encodes a sample request and prints it as hex.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder;

import com.ld.blecardlibrarydes.read.protocol.BCDDecodeUtil;
import com.ld.blecardlibrarydes.read.protocol.CSVbean;
import com.ld.blecardlibrarydes.read.protocol.CSVimport;
import com.ld.blecardlibrarydes.read.protocol.DataModel;
import com.ld.blecardlibrarydes.read.protocol.DateUtil;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean.MeterBean;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator.MovePackDecoratorCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator.PricePackDecoratorCoder;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.decorator.TransPackDecorator;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.util.ByteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组帧解帧编码类
 */
public class PriceCoderClient implements InterfaceCoder {
	/**
	 * Labels for the type column of a CSV row; DECODE marks a parsed response.
	 */
	private static final String ENCODE = "组帧";
	private static final String DECODE = "解帧";

	/**
	 * 测试
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		PriceCoderClient priceCoderClient = new PriceCoderClient();
		Map<String, Object> map = new HashMap<String, Object>();
		// Sample values in the form encodeSingleReadingCmd produces: an eight-digit address and a
		// decimal point value.
		map.put("metercode", "12345678");
		map.put("point", "493");

		try {
			System.out.println(BCDDecodeUtil.bytesToHexString(ByteUtils.streamCopy(priceCoderClient.encode(map, MESH_KP_OP_TYPE.READ_NOW_DATA_PACK))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//读表数据是否成功
	public static List<byte[]> getRightAcceptByte(byte[] accept, String meterCode) {
		// The frame counts as handled once decoding and the cast of the result data to Map
		// succeed. Any exception leaves the list empty, so callers test whether it is empty.
		List<byte[]> resultBytesList = new ArrayList<>();
		try {
			List<byte[]> bytesList = new ArrayList<>();
			bytesList.add(accept);

			PriceCoderClient priceCoderClient = new PriceCoderClient();
			ReObject reObject = priceCoderClient.decode(bytesList, MESH_KP_OP_TYPE.READ_NOW_DATA_PACK);

			// A missing meter_bean entry gives null here and does not throw, so only a failed
			// decode or a non-Map result empties the list.
			MeterBean bean = (MeterBean) ((Map) reObject.getData()).get("meter_bean");

			//声明处理了此消息
			resultBytesList.add(accept);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultBytesList;
	}

	//解析单次抄表响应
	public static DataModel decodeSingleReadingCmd(byte[] accept) {
		CSVbean bean = new CSVbean();
		DataModel dataModel = new DataModel();
		// On any exception the catch block writes an error row with 无表号 as the meter number. The
		// returned DataModel then holds only the fields set before the throw.
		try {
			List<byte[]> bytesList = new ArrayList<>();
			bytesList.add(accept);

			PriceCoderClient priceCoderClient = new PriceCoderClient();
			ReObject reObject = priceCoderClient.decode(bytesList, MESH_KP_OP_TYPE.READ_NOW_DATA_PACK);

			Map<String, Object> map = (Map<String, Object>) reObject.getData();
			MeterBean meterBean = (MeterBean) map.get("meter_bean");
			//设置表号
			dataModel.setMeterNo(meterBean.getMetercode());
			dataModel.setCurAcculumatedVolumn(meterBean.getReadData());
			// overplus_money is the remaining-money string that MeterNowDataPackRead puts in the
			// response map.
			dataModel.setRemainingAmount((String) map.get("overplus_money"));
			//csv 新增类型
			bean.setType(DECODE);
			//操作状态
			bean.setState("操作正常");
			//时间
			bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
			//表号
			bean.setMeterCode(meterBean.getMetercode());
			bean.seteType("");
			//原始数据
			bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(accept));
			//协议类型
			bean.setAgreementType("mesh扩频协议");
			//写入
			CSVimport.write2(bean);
		} catch (Exception e) {
			e.printStackTrace();
			//csv 新增类型
			bean.setType(DECODE);
			//操作状态
			bean.setState("操作异常");
			//时间
			bean.setTime(DateUtil.formatGetDay(new Date(), "yyyy-MM-dd HH:mm:ss"));
			//表号
			bean.setMeterCode("无表号");
			bean.seteType("");
			//原始数据
			bean.setCode(BCDDecodeUtil.bytesToHexStringForNoSpace(accept));
			//协议类型
			bean.setAgreementType("mesh扩频协议");
			//写入
			CSVimport.write2(bean);
		}

		return dataModel;
	}


	//组装单次抄表指令
	public static byte[] encodeSingleReadingCmd(String meterCode, String tempPoint) {
		// Pads the number to 16 characters and keeps the last eight, so the frame carries an
		// eight-character address.
		String address = BCDDecodeUtil.addZeroForNum(meterCode, 16).substring(8);
		PriceCoderClient priceCoderClient = new PriceCoderClient();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("metercode", address);
		map.put("point", tempPoint);

		try {
			return ByteUtils.streamCopy(priceCoderClient.encode(map, MESH_KP_OP_TYPE.READ_NOW_DATA_PACK));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when encoding fails, so callers must check the result before sending.
		return null;
	}


	@Override
	public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {
		// Builds the same chain as encode, so a frame is unwrapped by the same layers that wrapped
		// it.
		CoreCoder coreCo = new CoreCoder();
		PricePackDecoratorCoder packCo = new PricePackDecoratorCoder(coreCo);
		TransPackDecorator transCo = new TransPackDecorator(packCo);
		MovePackDecoratorCoder moveCo = new MovePackDecoratorCoder(transCo);
		return moveCo.decode(dataList, opType);
	}

	@Override
	public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {
		//核心
		CoreCoder coreCo = new CoreCoder();
		//扩展，加上代码壳
		PricePackDecoratorCoder packCo = new PricePackDecoratorCoder(coreCo);
		//扩展，加上传输层
		TransPackDecorator transCo = new TransPackDecorator(packCo);
		//扩展，加上链路层
		MovePackDecoratorCoder moveCo = new MovePackDecoratorCoder(transCo);
		return moveCo.encode(map, opType);
	}

}
