/*
 * Plain holder for the eight customer fields of a bind QR code; it is Serializable so
 * BindQRCodeActivity can read it back from the intent extra "qrbody", and its getters and setters
 * store and return values without checks.
 */
package cn.lansavio.embc.reading.activity.read.bindcode;

import java.io.Serializable;

/**
 * The customer data that BindQRCodeActivity turns into the customer's bind QR code.
 */
public class QrBody implements Serializable {
    /**
     * Any field may be null; getBindUrl sends a null as an empty query value, and the parameter
     * order of the URL is fixed there, not by the order here.
     */
    private String userAddress;
    private String userName;
    private String regionCode;
    private String regionName;
    private String userPhone;
    private String userCode;
    private String source;
    /**
     * userType is the last query parameter of the bind URL.
     */
    private String userType;

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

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

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
