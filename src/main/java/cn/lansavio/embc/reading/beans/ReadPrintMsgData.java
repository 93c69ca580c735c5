package cn.lansavio.embc.reading.beans;

import java.util.List;

/**
 * The bill of one meter reading as the detail page builds it for the slip printers (PrintRead,
 * PrintReadDatong): customer, readings, usage, price, amounts and the tier lines.
 */
public class ReadPrintMsgData {
    private BillInfoBean billInfo;

    public BillInfoBean getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(BillInfoBean billInfo) {
        this.billInfo = billInfo;
    }

    public static class BillInfoBean {
        private String outCode;
        private String custCode;
        private String custName;
        private String custAddr;
        private String meterStatus;
        private String payType;
        private String balance;
        private String needPay;
        private String lastRead;
        private String lastReadingTime;
        private String curRead;
        private String usage;
        private String freeUsage;
        private String freeAmount;
        private String price;
        private String amount;
        private String lateFee;
        private String totalAmount;
        private List<GasBillDetailEntity> stageDetail;

        public void setOutCode(String outCode) {
            this.outCode = outCode;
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
            this.balance = balance;
        }

        public String getNeedPay() {
            return needPay;
        }

        public void setNeedPay(String needPay) {
            this.needPay = needPay;
        }

        public String getLastRead() {
            return lastRead;
        }

        public void setLastRead(String lastRead) {
            this.lastRead = lastRead;
        }

        public void setLastReadingTime(String lastReadingTime) {
            this.lastReadingTime = lastReadingTime;
        }

        public String getCurRead() {
            return curRead;
        }

        public void setCurRead(String curRead) {
            this.curRead = curRead;
        }

        public String getUsage() {
            return usage;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        public void setFreeUsage(String freeUsage) {
            this.freeUsage = freeUsage;
        }

        public void setFreeAmount(String freeAmount) {
            this.freeAmount = freeAmount;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setLateFee(String lateFee) {
            this.lateFee = lateFee;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public List<GasBillDetailEntity> getStageDetail() {
            return stageDetail;
        }

        public void setStageDetail(List<GasBillDetailEntity> stageDetail) {
            this.stageDetail = stageDetail;
        }
    }
}
