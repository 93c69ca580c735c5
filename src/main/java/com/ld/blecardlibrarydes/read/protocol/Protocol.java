package com.ld.blecardlibrarydes.read.protocol;

import java.io.Serializable;

/**
 * 蓝牙卡通信协议抽象
 */
public enum Protocol implements Serializable {
    /**
     * Enum constants serialize by name, so renaming one breaks values already stored.
     */
    KP_READ,    //蓝牙卡 读取气表信息
    MESH_KP_READ,     //扩频协议
    WX34_READ,   //34协议蓝牙卡 读取气表信息
    KP_SET_TIME,       //蓝牙卡 设置时间
    KP_SET_COM,          //蓝牙卡 设置气泡气表通信参数
    WX34_SET_TIME,
    WX34_SET_COM
}
