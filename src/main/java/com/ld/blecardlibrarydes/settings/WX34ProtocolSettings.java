/*
 * Adds no fields; only the shared use flag, retry count and timeout apply.
 */
package com.ld.blecardlibrarydes.settings;

public class WX34ProtocolSettings extends BaseProtocolSettings {

    public WX34ProtocolSettings(boolean isUse, int retryTimes, int outTime) {
        super(isUse, retryTimes, outTime);
    }

}
