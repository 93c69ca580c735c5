/*
 * Holds a set of pricing fields as plain mutable members with getters and setters and no checks of
 * its own. It carries two byte codes, a cycle of unit, length and pay type as ints, up to five
 * price and gas pairs, and three time or serial texts, all as Strings. Nothing is parsed or
 * validated here. Each String keeps whatever text the caller set, ints default to 0 and Strings to
 * null.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean;

public class CBBPriceBean {
    /**
     * Java bytes are signed, so a code above 127 stored here reads back negative; for example
     * (byte) 0x80 comes back as -128, and callers needing 0-255 must mask with 0xFF.
     */
    private byte modelType;
    private byte updateType;

    private String executeTime;
    private int cycleTimeUnit;//周期性结算周期单位
    /**
     * cycleTime and cyclePayType are plain ints with no range check. An unset bean reports 0 for
     * both, which a reader cannot tell from an explicit 0.
     */
    private int cycleTime;
    private int cyclePayType;

    /**
     * Tier n is the pair price_n and gas_n. Each half is set on its own, so a bean can hold a
     * price with no matching gas, and unused tiers stay null.
     */
    private String price_1;
    private String gas_1;

    private String price_2;
    private String gas_2;

    private String price_3;
    private String gas_3;

    private String price_4;
    private String gas_4;

    private String price_5;
    private String gas_5;

    private String startTime;
    private String changeSerialCode;

    public byte getModelType() {
        return modelType;
    }

    public void setModelType(byte modelType) {
        this.modelType = modelType;
    }

    public byte getUpdateType() {
        return updateType;
    }

    public void setUpdateType(byte updateType) {
        this.updateType = updateType;
    }

    public int getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public int getCyclePayType() {
        return cyclePayType;
    }

    public void setCyclePayType(int cyclePayType) {
        this.cyclePayType = cyclePayType;
    }

    public int getCycleTimeUnit() {
        return cycleTimeUnit;
    }

    public void setCycleTimeUnit(int cycleTimeUnit) {
        this.cycleTimeUnit = cycleTimeUnit;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getPrice_1() {
        return price_1;
    }

    public void setPrice_1(String price_1) {
        this.price_1 = price_1;
    }

    public String getGas_1() {
        return gas_1;
    }

    public void setGas_1(String gas_1) {
        this.gas_1 = gas_1;
    }

    public String getPrice_2() {
        return price_2;
    }

    public void setPrice_2(String price_2) {
        this.price_2 = price_2;
    }

    public String getGas_2() {
        return gas_2;
    }

    public void setGas_2(String gas_2) {
        this.gas_2 = gas_2;
    }

    public String getPrice_3() {
        return price_3;
    }

    public void setPrice_3(String price_3) {
        this.price_3 = price_3;
    }

    public String getGas_3() {
        return gas_3;
    }

    public void setGas_3(String gas_3) {
        this.gas_3 = gas_3;
    }

    public String getPrice_4() {
        return price_4;
    }

    public void setPrice_4(String price_4) {
        this.price_4 = price_4;
    }

    public String getGas_4() {
        return gas_4;
    }

    public void setGas_4(String gas_4) {
        this.gas_4 = gas_4;
    }

    public String getPrice_5() {
        return price_5;
    }

    public void setPrice_5(String price_5) {
        this.price_5 = price_5;
    }

    public String getGas_5() {
        return gas_5;
    }

    public void setGas_5(String gas_5) {
        this.gas_5 = gas_5;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getChangeSerialCode() {
        return changeSerialCode;
    }

    public void setChangeSerialCode(String changeSerialCode) {
        this.changeSerialCode = changeSerialCode;
    }
}
