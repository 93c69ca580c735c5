/*
 * Wraps a customer status reply as a code plus one nested DataBean of string fields. These fields
 * say whether a task exists and give its id, several dates and times, the last status, a total
 * used amount, the last purchase time, the last payment method and a label. Both classes only hold
 * data: every setter stores its argument unchanged, and no field is parsed, validated or
 * converted. The data field stays null until setData is called, so readers must check it before
 * reading nested values.
 */
package cn.lansavio.embc.reading.beans;

public class CustMsgBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static, so it can be created on its own without an enclosing CustMsgBean instance;
     * a non-static inner class would need an outer instance to exist first.
     */
    public static class DataBean {
        /**
         * whetherExistScTask:Y是 N否
         * scTaskId：三级单位工单编号
         */
        private String whetherExistScTask;
        private String scTaskId;
        /**
         * Dates and times are kept as unparsed strings, so any format check, comparison or
         * ordering has to happen wherever they are read.
         */
        private String changDate;
        private String ventDate;
        private String ventFireTime;
        private String lastScTime;
        private String lastScStatus;
        /**
         * Unlike the amount fields of BasePrint, this amount is not passed through
         * Utils.clearMoreZero, so it returns exactly the text that was set.
         */
        private String totalUsedAmount;
        private String lastBuyGasTime;
        private String lastPaymentMethod;
        private String custLabel;

        public String getWhetherExistScTask() {
            return whetherExistScTask;
        }

        /**
         * The doc above gives Y or N as the values, but the setter accepts any string, including
         * null, and enforces neither.
         */
        public void setWhetherExistScTask(String whetherExistScTask) {
            this.whetherExistScTask = whetherExistScTask;
        }

        public String getScTaskId() {
            return scTaskId;
        }

        public void setScTaskId(String scTaskId) {
            this.scTaskId = scTaskId;
        }

        public String getChangDate() {
            return changDate;
        }

        public void setChangDate(String changDate) {
            this.changDate = changDate;
        }

        public String getVentDate() {
            return ventDate;
        }

        public void setVentDate(String ventDate) {
            this.ventDate = ventDate;
        }

        public String getVentFireTime() {
            return ventFireTime;
        }

        public void setVentFireTime(String ventFireTime) {
            this.ventFireTime = ventFireTime;
        }

        public String getLastScTime() {
            return lastScTime;
        }

        public void setLastScTime(String lastScTime) {
            this.lastScTime = lastScTime;
        }

        public String getLastScStatus() {
            return lastScStatus;
        }

        public void setLastScStatus(String lastScStatus) {
            this.lastScStatus = lastScStatus;
        }

        public String getTotalUsedAmount() {
            return totalUsedAmount;
        }

        public void setTotalUsedAmount(String totalUsedAmount) {
            this.totalUsedAmount = totalUsedAmount;
        }

        public String getLastBuyGasTime() {
            return lastBuyGasTime;
        }

        public void setLastBuyGasTime(String lastBuyGasTime) {
            this.lastBuyGasTime = lastBuyGasTime;
        }

        public String getLastPaymentMethod() {
            return lastPaymentMethod;
        }

        public void setLastPaymentMethod(String lastPaymentMethod) {
            this.lastPaymentMethod = lastPaymentMethod;
        }

        public String getCustLabel() {
            return custLabel;
        }

        public void setCustLabel(String custLabel) {
            this.custLabel = custLabel;
        }
    }
}
