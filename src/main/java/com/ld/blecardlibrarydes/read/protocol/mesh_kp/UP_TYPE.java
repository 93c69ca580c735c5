/*
 * Four constants with no fields; declaration order fixes each ordinal().
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp;

public enum UP_TYPE {
    OK_TYPE,
    END_TYPE,
    ERR_TYPE,
    OTHER_TYPE
}
