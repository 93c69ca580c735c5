package com.ld.blecardlibrarydes.read.protocol;

/**
 * Kinds of meter operation: read number, set time, set communication parameters, set key.
 */
public enum OptionConstants {
    READ_METER,    //读气表表号
    SET_TIME,       //设置时间
    SET_COM,   //设置气泡气表通信参数
    HTDZ_SET_KEY//设置气表秘钥
}
