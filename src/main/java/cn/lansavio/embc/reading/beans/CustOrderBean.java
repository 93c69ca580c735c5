/*
 * Describes one bill entry: its generation, due and billing times, the bill amount, late fee,
 * other fees, gas used, a count of overdue days, and two further amounts. Every value is a plain
 * string, stored and returned unchanged. Unlike GasBillDetailEntity, no getter calls
 * Utils.clearMoreZero, so the amounts come back exactly as set.
 */
package cn.lansavio.embc.reading.beans;

public class CustOrderBean {

    /**
     * The three time fields stay as unparsed strings, and no order among them is checked, such as
     * generation coming before the due time.
     */
    private String billGenerateTime;
    private String billExceedTime;
    private String billTime;
    private String billAmount;
    private String lateFee;
    private String otherFee;
    private String usedGas;
    /**
     * This day count is held as a string, so any arithmetic needs parsing first; non-numeric text
     * is not rejected here.
     */
    private String billExceedDays;
    /**
     * These amounts are set independently: nothing here derives one from billAmount, lateFee or
     * otherFee.
     */
    private String rcvblAmount;
    private String preferentialAmount;

    public String getBillGenerateTime() {
        return billGenerateTime;
    }

    public void setBillGenerateTime(String billGenerateTime) {
        this.billGenerateTime = billGenerateTime;
    }

    public String getBillExceedTime() {
        return billExceedTime;
    }

    public void setBillExceedTime(String billExceedTime) {
        this.billExceedTime = billExceedTime;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getLateFee() {
        return lateFee;
    }

    public void setLateFee(String lateFee) {
        this.lateFee = lateFee;
    }

    public String getOtherFee() {
        return otherFee;
    }

    public void setOtherFee(String otherFee) {
        this.otherFee = otherFee;
    }

    public String getUsedGas() {
        return usedGas;
    }

    public void setUsedGas(String usedGas) {
        this.usedGas = usedGas;
    }

    public String getBillExceedDays() {
        return billExceedDays;
    }

    public void setBillExceedDays(String billExceedDays) {
        this.billExceedDays = billExceedDays;
    }

    public String getRcvblAmount() {
        return rcvblAmount;
    }

    public void setRcvblAmount(String rcvblAmount) {
        this.rcvblAmount = rcvblAmount;
    }

    public String getPreferentialAmount() {
        return preferentialAmount;
    }

    public void setPreferentialAmount(String preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }
}
