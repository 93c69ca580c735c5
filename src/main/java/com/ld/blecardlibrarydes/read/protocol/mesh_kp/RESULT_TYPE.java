/*
 * Two-valued outcome flag; ReObject starts at RESP_ABNORMAL until set.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp;

public enum RESULT_TYPE {
    RESP_NORMAL,
    RESP_ABNORMAL;
}
