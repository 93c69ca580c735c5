/*
 * Carries one meter-reading record as a flat, mutable holder of customer, contact, region, meter,
 * reading, gas, photo-path and task values. Each field has a plain getter and setter that stores
 * or returns the value unchanged, with no checks, trimming or conversion. No method reads another
 * field or relies on call order, so fields may be filled in any sequence. A field never set reads
 * as null if it is a String, and as 0 if it is an int or long. Every field except order has
 * package access, so code in this package can also read and write them directly, bypassing the
 * accessors.
 */
package cn.lansavio.embc.reading.beans;

import java.io.Serializable;

/**
 * Serializable is implemented without a declared serialVersionUID, so the JVM computes the ID from
 * the class's structure. Adding, removing or retyping a field changes that ID, and data serialized
 * from the earlier shape will then fail to read back with an InvalidClassException. No field is
 * transient and each is a String or a primitive, so an instance serializes in full with no extra
 * code.
 */
public class MeterDataBean implements Serializable{

    /**
     * contactMobile and newContactMobile are stored independently, as are userMobile and
     * newUserMobile further down. Setting the new value never copies into or clears the old one,
     * so any comparison or replacement is left to callers.
     */
    String contactMobile;
    String newContactMobile;
    /**
     * The four photo paths are separate slots, each with its own accessor pair. Nothing here fills
     * them in order, counts them, or requires an earlier slot to be set before a later one.
     */
    String picPath;
    String picPath2;

    /**
     * This getter and setter sit above the picPath4 declaration, but Java resolves fields anywhere
     * in the class body, so moving members around here does not change behaviour.
     */
    public String getPicPath4() {
        return picPath4;
    }

    public void setPicPath4(String picPath4) {
        this.picPath4 = picPath4;
    }

    String picPath3;
    String picPath4;
    String gasCustType;
    /**
     * flowReading and the reading, gas and balance values below are all typed String, so this
     * class never parses them or checks a range. A caller that compares or subtracts readings must
     * parse the text itself and handle null, empty or non-numeric values.
     */
    String flowReading;
    String recordId;
    String taskId;
    String pointId;
    String lastReadingStr;
    String curReadingStr;
    /**
     * curRecTime is the only long field and stays 0 until setCurRecTime is called. Unlike Result,
     * nothing here stamps the current time automatically.
     */
    long curRecTime;
    String custAddrDetail;
    String meterId;
    String remainGasStr;
    String ordersStr;
    String custLabelStr;
    String userName;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    String regionCode;
    String regionName;
    String userMobile;
    String cumulateGasStr;
    String cumulateBuyGas;
    String lastBuyGas;
    String userCode;
    String guessReading;
    String readType;
    String publicCode;
    String meterProtocol;
    String userUsageTag;
    String unReadType;
    /**
     * readState and uploadState are plain ints that default to 0. Their setters accept any int,
     * including negatives, so this class enforces no set of states.
     */
    int readState;
    int uploadState;
    String custId;
    String controllerReading;
    String balanceStr;
    String pointName;
    String meterRemark;
    /**
     * These date-like values, along with lastReadTime and lastScTimeStr elsewhere, are Strings, so
     * no format is enforced. Sorting them as text matches time order only if every writer uses the
     * same fixed-width pattern.
     */
    String changeDate;
    String startFireDate;
    String installDate;
    String workRemark;
    String newUserMobile;

    public String getGasPropType() {
        return gasPropType;
    }

    public void setGasPropType(String gasPropType) {
        this.gasPropType = gasPropType;
    }

    public String getLastPaymentMethod() {
        return lastPaymentMethod;
    }

    public void setLastPaymentMethod(String lastPaymentMethod) {
        this.lastPaymentMethod = lastPaymentMethod;
    }

    String lastPaymentMethod;
    String gasPropType;
    public String getLongtimeNotUseGas() {
        return longtimeNotUseGas;
    }

    public void setLongtimeNotUseGas(String longtimeNotUseGas) {
        this.longtimeNotUseGas = longtimeNotUseGas;
    }

    String longtimeNotUseGas;
    public String getLastScStateStr() {
        return lastScStateStr;
    }

    public void setLastScStateStr(String lastScStateStr) {
        this.lastScStateStr = lastScStateStr;
    }

    public String getLastScTimeStr() {
        return lastScTimeStr;
    }

    public void setLastScTimeStr(String lastScTimeStr) {
        this.lastScTimeStr = lastScTimeStr;
    }

    String lastScTimeStr;
    String lastScStateStr;



    public String getExistScTask() {
        return existScTask;
    }

    public void setExistScTask(String existScTask) {
        this.existScTask = existScTask;
    }

    /**
     * existScTask is a String rather than a boolean, so any text is accepted, including null or
     * empty, and what counts as present is decided by whoever reads it.
     */
    String existScTask;


    
    public String getScTaskId() {
        return scTaskId;
    }
    
    public void setScTaskId(String scTaskId) {
        this.scTaskId = scTaskId;
    }
    
    String scTaskId;

    public String getUnReadType() {
        return unReadType;
    }

    public void setUnReadType(String unReadType) {
        this.unReadType = unReadType;
    }

    public String getGuessReading() {
        return guessReading;
    }

    public void setGuessReading(String guessReading) {
        this.guessReading = guessReading;
    }

    public String getCumulateBuyGas() {
        return cumulateBuyGas;
    }

    public void setCumulateBuyGas(String cumulateBuyGas) {
        this.cumulateBuyGas = cumulateBuyGas;
    }

    public String getLastBuyGas() {
        return lastBuyGas;
    }

    public void setLastBuyGas(String lastBuyGas) {
        this.lastBuyGas = lastBuyGas;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public long getCurRecTime() {
        return curRecTime;
    }

    public void setCurRecTime(long curRecTime) {
        this.curRecTime = curRecTime;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getControllerReading() {
        return controllerReading;
    }

    public void setControllerReading(String controllerReading) {
        this.controllerReading = controllerReading;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public String getOrdersStr() {
        return ordersStr;
    }

    public void setOrdersStr(String ordersStr) {
        this.ordersStr = ordersStr;
    }

    public String getMeterRemark() {
        return meterRemark;
    }

    public void setMeterRemark(String meterRemark) {
        this.meterRemark = meterRemark;
    }




    /**
     * meterCode, lastReadTime, icMeterType and lastWorkRemark are declared apart from the other
     * fields, and their accessors appear further down. workRemark and lastWorkRemark are
     * independent values with no copying between them.
     */
    String meterCode;
    String lastReadTime;
    String icMeterType;
    String lastWorkRemark;




    public String getIcMeterType() {
        return icMeterType;
    }

    public void setIcMeterType(String icMeterType) {
        this.icMeterType = icMeterType;
    }


    public String getGasCustType() {
        return gasCustType;
    }

    public void setGasCustType(String gasCustType) {
        this.gasCustType = gasCustType;
    }

    public String getLastWorkRemark() {
        return lastWorkRemark;
    }

    public void setLastWorkRemark(String lastWorkRemark) {
        this.lastWorkRemark = lastWorkRemark;
    }


    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getStartFireDate() {
        return startFireDate;
    }

    public void setStartFireDate(String startFireDate) {
        this.startFireDate = startFireDate;
    }

    public String getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }




    public String getCustLabelStr() {
        return custLabelStr;
    }

    public void setCustLabelStr(String custLabelStr) {
        this.custLabelStr = custLabelStr;
    }


    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getNewContactMobile() {
        return newContactMobile;
    }

    public void setNewContactMobile(String newContactMobile) {
        this.newContactMobile = newContactMobile;
    }

    public String getNewUserMobile() {
        return newUserMobile;
    }

    public void setNewUserMobile(String newUserMobile) {
        this.newUserMobile = newUserMobile;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }




    /**
     * The newMsgFlag accessors are split around the workRemark pair. The flag is a String, so it
     * has no true/false default and reads null until set.
     */
    public String getNewMsgFlag() {
        return newMsgFlag;
    }

    public String getWorkRemark() {
        return workRemark;
    }

    public void setWorkRemark(String workRemark) {
        this.workRemark = workRemark;
    }

    public void setNewMsgFlag(String newMsgFlag) {
        this.newMsgFlag = newMsgFlag;
    }

    String newMsgFlag;



    public String getFlowReading() {
        return flowReading;
    }

    public void setFlowReading(String flowReading) {
        this.flowReading = flowReading;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath2() {
        return picPath2;
    }

    public void setPicPath2(String picPath2) {
        this.picPath2 = picPath2;
    }

    public String getPicPath3() {
        return picPath3;
    }

    public void setPicPath3(String picPath3) {
        this.picPath3 = picPath3;
    }



    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getLastReadingStr() {
        return lastReadingStr;
    }

    public void setLastReadingStr(String lastReadingStr) {
        this.lastReadingStr = lastReadingStr;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getCurReadingStr() {
        return curReadingStr;
    }

    public void setCurReadingStr(String curReadingStr) {
        this.curReadingStr = curReadingStr;
    }

    public String getRemainGasStr() {
        return remainGasStr;
    }

    public void setRemainGasStr(String remainGasStr) {
        this.remainGasStr = remainGasStr;
    }

    public String getCumulateGasStr() {
        return cumulateGasStr;
    }

    public void setCumulateGasStr(String cumulateGasStr) {
        this.cumulateGasStr = cumulateGasStr;
    }

    public String getCustAddrDetail() {
        return custAddrDetail;
    }

    public void setCustAddrDetail(String custAddrDetail) {
        this.custAddrDetail = custAddrDetail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public String getMeterProtocol() {
        return meterProtocol;
    }

    public void setMeterProtocol(String meterProtocol) {
        this.meterProtocol = meterProtocol;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getUserUsageTag() {
        return userUsageTag;
    }

    public void setUserUsageTag(String userUsageTag) {
        this.userUsageTag = userUsageTag;
    }

    public String getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * hasPaid is an int, not a boolean, so it defaults to 0 and its setter takes any int without
     * mapping it to a fixed set.
     */
    int hasPaid;

    public int getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(int hasPaid) {
        this.hasPaid = hasPaid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * order is the one private field, so even classes in this package must go through getOrder and
     * setOrder. Like the other ints, it starts at 0.
     */
    private int order;
}
