/*
 * Holds the detail lines of a gas bill: an adjustment amount, the current unit price, five tiers
 * of usage, unit price and money, and the bill date. Unlike BasePrint, it stores every value as
 * given and calls Utils.clearMoreZero inside each getter except getThisYear. As a result the raw
 * string stays in the object and in its serialized form, and the helper runs again on every read.
 * Tier n is spread across useGasN, priceN and useMoneyN. Nothing here checks that the three agree
 * or computes one from the others.
 */
package cn.lansavio.embc.reading.beans;

import cn.lansavio.embc.reading.utils.Utils;

import java.io.Serializable;

public class GasBillDetailEntity implements Serializable{
    private String feeAmount;// 调整金额
    private String thisPrice;// 本期单价
    /**
     * The tiers are numbered 1 to 5 across three parallel field groups, so adding a tier means
     * adding a field and an accessor pair in each group.
     */
    private String useGas1;// 天然气用量1
    private String useGas2;// 天然气用量2
    private String useGas3;// 天然气用量3
    private String useGas4;// 天然气用量4
    private String useGas5;// 天然气用量5
    private String price1;// 天然气单价1
    private String price2;// 天然气单价2
    private String price3;// 天然气单价3
    private String price4;// 天然气单价4
    private String price5;// 天然气单价5
    private String useMoney1;// 天然气金额1
    private String useMoney2;// 天然气金额2
    private String useMoney3;// 天然气金额3
    private String useMoney4;// 天然气金额4
    private String useMoney5;// 天然气金额5
    private String thisYear; // 本期日期：年月日

    public String getThisYear() {
        // thisYear is the only field returned as stored, with no clearMoreZero call.
        return thisYear;
    }

    public void setThisYear(String thisYear) {
        this.thisYear = thisYear;
    }

    public String getFeeAmount() {
        // The getter works on the stored raw value and does not write back, so calling it leaves
        // the field unchanged, yet reading a value back may give a different string from the one
        // that was set.
        return Utils.clearMoreZero(feeAmount);
    }

    public void setFeeAmount(String feeAmount) {
        // Stored unchanged; normalization is put off until getFeeAmount runs.
        this.feeAmount = feeAmount;
    }

    public String getThisPrice() {
        return Utils.clearMoreZero(thisPrice);
    }

    public void setThisPrice(String thisPrice) {
        this.thisPrice = thisPrice;
    }

    public String getUseGas1() {
        return Utils.clearMoreZero(useGas1);
    }

    public void setUseGas1(String useGas1) {
        this.useGas1 = useGas1;
    }

    public String getUseGas2() {
        return Utils.clearMoreZero(useGas2);
    }

    public void setUseGas2(String useGas2) {
        this.useGas2 = useGas2;
    }

    public String getUseGas3() {
        return Utils.clearMoreZero(useGas3);
    }

    public void setUseGas3(String useGas3) {
        this.useGas3 = useGas3;
    }

    public String getUseGas4() {
        return Utils.clearMoreZero(useGas4);
    }

    public void setUseGas4(String useGas4) {
        this.useGas4 = useGas4;
    }

    public String getUseGas5() {
        return Utils.clearMoreZero(useGas5);
    }

    public void setUseGas5(String useGas5) {
        this.useGas5 = useGas5;
    }

    public String getPrice1() {
        return Utils.clearMoreZero(price1);
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getPrice2() {
        return Utils.clearMoreZero(price2);
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getPrice3() {
        return Utils.clearMoreZero(price3);
    }

    public void setPrice3(String price3) {
        this.price3 = price3;
    }

    public String getPrice4() {
        return Utils.clearMoreZero(price4);
    }

    public void setPrice4(String price4) {
        this.price4 = price4;
    }

    public String getPrice5() {
        return Utils.clearMoreZero(price5);
    }

    public void setPrice5(String price5) {
        this.price5 = price5;
    }

    public String getUseMoney1() {
        // The money for a tier is not computed from useGas1 times price1 here; each value is set
        // on its own and only normalized on read.
        return Utils.clearMoreZero(useMoney1);
    }

    public void setUseMoney1(String useMoney1) {
        this.useMoney1 = useMoney1;
    }

    public String getUseMoney2() {
        return Utils.clearMoreZero(useMoney2);
    }

    public void setUseMoney2(String useMoney2) {
        this.useMoney2 = useMoney2;
    }

    public String getUseMoney3() {
        return Utils.clearMoreZero(useMoney3);
    }

    public void setUseMoney3(String useMoney3) {
        this.useMoney3 = useMoney3;
    }

    public String getUseMoney4() {
        return Utils.clearMoreZero(useMoney4);
    }

    public void setUseMoney4(String useMoney4) {
        this.useMoney4 = useMoney4;
    }

    public String getUseMoney5() {
        // The last tier follows the same pattern as the others: the setter keeps the raw text and
        // the getter normalizes it.
        return Utils.clearMoreZero(useMoney5);
    }

    public void setUseMoney5(String useMoney5) {
        this.useMoney5 = useMoney5;
    }
}
