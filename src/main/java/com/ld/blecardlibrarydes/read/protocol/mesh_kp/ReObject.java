/*
 * Carries a reply as an untyped Object plus a RESULT_TYPE flag. The flag starts as RESP_ABNORMAL,
 * so the reply reads as failed until setResult_type changes it.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp;

public class ReObject {
    private Object data;
    private RESULT_TYPE result_type = RESULT_TYPE.RESP_ABNORMAL;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public RESULT_TYPE getResult_type() {
        return result_type;
    }

    public void setResult_type(RESULT_TYPE result_type) {
        this.result_type = result_type;
    }
}
