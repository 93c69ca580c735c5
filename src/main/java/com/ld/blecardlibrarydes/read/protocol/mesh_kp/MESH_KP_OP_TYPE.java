/*
 * Pairs each operation with a Class object, returned by getCoderClass, and a command code held as
 * the hex text "0x0d" rather than a number; the one constant uses MeterNowDataPackRead.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp;

import com.ld.blecardlibrarydes.read.protocol.mesh_kp.coder.console.price.MeterNowDataPackRead;

public enum MESH_KP_OP_TYPE {
    READ_NOW_DATA_PACK(MeterNowDataPackRead.class, "0x0d");     //读当前数据包

    private Class mClass;
    private String mStr;

    MESH_KP_OP_TYPE(Class clazz, String str) {
        mClass = clazz;
        mStr = str;
    }

    public Class getCoderClass() {
        return mClass;
    }

    public String getCmdString() {
        return mStr;
    }
}
