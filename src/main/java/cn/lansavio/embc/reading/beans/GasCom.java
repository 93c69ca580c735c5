package cn.lansavio.embc.reading.beans;

/**
 * A gas company the operator can log in to: its name, the server (domain name) that serves it and
 * its department code.
 */
public class GasCom {
    private String comName;
    private String comUrl;
    private String comCode;

    public GasCom(String comName, String comUrl, String comCode) {
        this.comName = comName;
        this.comUrl = comUrl;
        this.comCode = comCode;
    }

    public String getComName() {
        return comName;
    }

    public String getComUrl() {
        return comUrl;
    }

    public String getComCode() {
        return comCode;
    }
}
