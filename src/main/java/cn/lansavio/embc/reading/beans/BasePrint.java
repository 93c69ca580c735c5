/*
 * Holds the text of one printed meter-reading slip for a customer, with every value kept as a
 * string. The setters for balance, arrears, the two readings, usage, price, amount, total, free
 * usage and free amount pass their argument through Utils.clearMoreZero before storing it, so the
 * getter returns that helper's output rather than the raw input. Identity, address, status,
 * payment-type, worker and date fields are stored exactly as given. Subclasses add
 * printer-specific fields or fixed footer text on top of these shared fields. Because it is
 * Serializable, a filled instance can be handed whole to code that accepts serialized objects.
 */
package cn.lansavio.embc.reading.beans;

import cn.lansavio.embc.reading.utils.Utils;

import java.io.Serializable;

public class BasePrint implements Serializable{
    private String custCode;// 客户编号
    private String custName;// 客户名称
    private String custAddr;// 地址
    private String meterStatus;// 表况
    private String payType;// 缴费方式
    private String needPay;// 本期欠费
    private String lastRead;// 上期表值
    private String curRead;// 本期表值
    private String usage;// 本期用量
    private String price;// 价格
    private String amount;// 应付
    private String totalAmount;// 本次累计欠费
    private String worker;// 抄表员
    private String readDate;// 抄表时间
    private String freeUsage;//优惠用量
    private String freeAmount;//优惠金额
    private String balance;//账户余额
    /**
     * Kept apart from custCode, and neither setter changes the other, so both must be filled when
     * a slip needs both.
     */
    private String usercode;//用户号

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustAddr() {
        return custAddr;
    }

    public void setCustAddr(String custAddr) {
        this.custAddr = custAddr;
    }

    public String getMeterStatus() {
        return meterStatus;
    }

    public void setMeterStatus(String meterStatus) {
        this.meterStatus = meterStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        // The value is normalized when it is written, so later reads return the stored result and
        // do not call the helper again; GasBillDetailEntity does the reverse and normalizes on
        // every read.
        this.balance = Utils.clearMoreZero(balance);
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = Utils.clearMoreZero(needPay);
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        // Both readings go through the same helper, so they print in the same form; usage is set
        // on its own and is never computed from the two readings here.
        this.lastRead = Utils.clearMoreZero(lastRead);
    }

    public String getCurRead() {
        return curRead;
    }

    public void setCurRead(String curRead) {
        this.curRead = Utils.clearMoreZero(curRead);
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = Utils.clearMoreZero(usage);
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = Utils.clearMoreZero(price);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = Utils.clearMoreZero(amount);
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        // The total is stored as passed in and is not summed from needPay and amount in this
        // class.
        this.totalAmount = Utils.clearMoreZero(totalAmount);
    }

    public String getWorker() {
        return worker;
    }

    public void setWorker(String worker) {
        // The worker and the read date bypass clearMoreZero, so any text, including null, is kept
        // unchanged.
        this.worker = worker;
    }

    public String getReadDate() {
        return readDate;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public String getFreeUsage() {
        return freeUsage;
    }

    public void setFreeUsage(String freeUsage) {
        this.freeUsage = Utils.clearMoreZero(freeUsage);
    }

    public String getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(String freeAmount) {
        // Setting null still calls the helper, so what is stored for null depends on
        // Utils.clearMoreZero.
        this.freeAmount = Utils.clearMoreZero(freeAmount);
    }
}
