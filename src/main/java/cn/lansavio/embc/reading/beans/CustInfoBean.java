/*
 * Carries one customer account reply: a response code, the account balance as text, and the list
 * of bills held in respMsg. Every value is stored and returned unchanged, with no checks.
 */
package cn.lansavio.embc.reading.beans;

import java.util.List;

public class CustInfoBean {

    private String respCode;
    private String custBalance;
    /**
     * Despite its name, respMsg holds CustOrderBean bill records, and it stays null until
     * setRespMsg is called.
     */
    private List<CustOrderBean> respMsg;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getCustBalance() {
        return custBalance;
    }

    public void setCustBalance(String custBalance) {
        this.custBalance = custBalance;
    }

    public List<CustOrderBean> getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(List<CustOrderBean> respMsg) {
        this.respMsg = respMsg;
    }



}
