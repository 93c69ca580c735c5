/*
 * Holds one meter's reading details as ten String fields with getters and setters and no logic.
 * Every field is text, even the voltage and the yes-or-no style ones, so any value is accepted and
 * each getter returns null until its setter runs.
 */
package com.ld.blecardlibrarydes.read.protocol.mesh_kp.bean;

public class MeterBean {
    private String metercode;
    private String readData;
    private String sign;
    private String motorStatus;
    private String voltage;//电压
    /**
     * isRight, isBack and isHit are Strings rather than booleans, so whoever sets and reads them
     * decides which texts mean true; nothing here checks the value.
     */
    private String isRight;//是否对上
    private String isBack;//是否有表具上报
    private String isHit;//是否命中
    /**
     * nodeType and protocolType are also free text; comparing them needs the exact string the
     * setter received, including case.
     */
    private String nodeType; //节点类型
    private String protocolType;//协议类型

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getIsHit() {
        return isHit;
    }

    public void setIsHit(String isHit) {
        this.isHit = isHit;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public String getIsRight() {
        return isRight;
    }

    public void setIsRight(String isRight) {
        this.isRight = isRight;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getMetercode() {
        return metercode;
    }

    public void setMetercode(String metercode) {
        this.metercode = metercode;
    }

    public String getReadData() {
        return readData;
    }

    public void setReadData(String readData) {
        this.readData = readData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMotorStatus() {
        return motorStatus;
    }

    public void setMotorStatus(String motorStatus) {
        this.motorStatus = motorStatus;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }
}
