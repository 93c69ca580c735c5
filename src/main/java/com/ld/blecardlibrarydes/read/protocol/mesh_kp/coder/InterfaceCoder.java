package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;

import java.util.List;
import java.util.Map;

/**
 * 编解码器接口
 */
public interface InterfaceCoder {

	/**
	 * 解码方法
	 */
	ReObject decode(List<byte[]> transDataList, MESH_KP_OP_TYPE opType) throws Exception;
	
	/**
	 * 编码方法
	 */
	List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception;
}
