/*
 * Holds one protocol's settings. The on/off flag, retry count and timeout go to
 * BaseProtocolSettings, and channel, factor and key are kept here. All values are set once in the
 * constructor and only read through getters afterwards.
 */
package com.ld.blecardlibrarydes.settings;

public class HTDZProtocolSettings extends BaseProtocolSettings {
    private int channel;
    private int factor;
    private String key;

    public HTDZProtocolSettings(boolean isUse, int retryTimes, int outTime, int channel, int factor, String key) {
        super(isUse, retryTimes, outTime);
        this.channel = channel;
        this.factor = factor;
        this.key = key;
    }

    public int getChannel() {
        return channel;
    }

    public int getFactor() {
        return factor;
    }

    public String getKey() {
        return key;
    }
}
