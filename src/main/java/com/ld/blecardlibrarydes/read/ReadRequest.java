/*
 * Serializable description of one read job with no setters: the meter code, the protocol to use by
 * default, the record, task and point ids, and the sczs and yhdz strings, all fixed at
 * construction.
 */
package com.ld.blecardlibrarydes.read;

import com.ld.blecardlibrarydes.read.protocol.Protocol;

import java.io.Serializable;

public class ReadRequest implements Serializable {

    private String meterCode;
    private Protocol defaultProtocol;
    private String recordId;
    private String sczs;
    private String yhdz;
    private String taskId;
    private String pointId;

    /**
     * Values are stored as passed, nulls included; the parameter order differs from the assignment
     * order below, so check callers against this signature.
     */
    public ReadRequest(String meterCode, Protocol defaultProtocol, String recordId, String sczs, String yhdz, String taskId, String pointId) {
        this.meterCode = meterCode;
        this.recordId = recordId;
        this.yhdz = yhdz;
        this.sczs = sczs;
        this.taskId = taskId;
        this.pointId = pointId;
        this.defaultProtocol = defaultProtocol;
    }

    public String getYhdz() {
        return yhdz;
    }

    public String getSczs() {
        return sczs;
    }

    public Protocol getDefaultProtocol() {
        return defaultProtocol;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPointId() {
        return pointId;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public String getRecordId() {
        return recordId;
    }
}
