/*
 * Holds one log entry. CSVimport.write2 reads the type, state, exception, time, meter code, code,
 * agreement type and param from it, and may set exception to an empty string. The param map starts
 * empty and can be filled through getParam or replaced through setParam.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the encode/decode log that CSVimport.write2 writes.
 */
public class CSVbean {
    /**
     * Each String field starts as null. write2 writes a null field as the text "null", except for
     * exception, which it turns into an empty string first.
     */
    private String type;
    private String state;
    private String exception;
    private String time;
    private String meterCode;
    private String code;
    private String agreementType;
    /**
     * eType and eState have setters only, so write2 never puts them into a log line.
     */
    private String eType;
    private String eState;
    // Some decoders never set it, and write2 reads it for every row.
    private Map<String, String> param = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAgreementType() {
        return agreementType;
    }

    public void setAgreementType(String agreementType) {
        this.agreementType = agreementType;
    }

    public void seteType(String eType) {
        this.eType = eType;
    }

    public void seteState(String eState) {
        this.eState = eState;
    }

    /**
     * This returns the live map, so a caller can add pairs without setParam, and write2 writes
     * them as key:value text.
     */
    public Map<String, String> getParam() {
        return param;
    }

    /**
     * The given map is stored as it is, without a copy, so later changes to it show up in the log.
     */
    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
