/*
 * Holds what every protocol settings subclass shares: a use flag, a retry count and a timeout
 * value. The constructor sets all three together and the setters change them later. isUse has
 * package access, so classes in this package can also read it directly.
 */
package com.ld.blecardlibrarydes.settings;

/**
 * 相关的属性
 */
public class BaseProtocolSettings {
    boolean isUse;
    private int retryTimes;
    private int outTime;

    public BaseProtocolSettings(boolean isUse, int retryTimes, int outTime) {
        this.isUse = isUse;
        this.retryTimes = retryTimes;
        this.outTime = outTime;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getOutTime() {
        return outTime;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

}
