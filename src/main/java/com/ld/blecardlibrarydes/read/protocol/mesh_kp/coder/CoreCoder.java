/*
 * Sends each decode and encode call to the coder class named by the operation type. Each call
 * builds a new instance of that class through reflection and hands the call to it.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.MESH_KP_OP_TYPE;
import com.ld.blecardlibrarydes.read.protocol.mesh_kp.ReObject;

import java.util.List;
import java.util.Map;

/**
 * 核心coder
 */
public class CoreCoder implements InterfaceCoder {


	@Override
	public ReObject decode(List<byte[]> dataList, MESH_KP_OP_TYPE opType) throws Exception {
		Class mClass =opType.getCoderClass();
		// newInstance needs an accessible no-argument constructor, and the cast throws
		// ClassCastException unless the class implements InterfaceCoder.
		InterfaceCoder coder= (InterfaceCoder) mClass.newInstance();
		return coder.decode(dataList, opType);
	}

	@Override
	public List<byte[]> encode(Map<String, Object> map, MESH_KP_OP_TYPE opType) throws Exception {
		Class mClass =opType.getCoderClass();
		InterfaceCoder coder= (InterfaceCoder) mClass.newInstance();
		return coder.encode(map, opType);
	}
}
