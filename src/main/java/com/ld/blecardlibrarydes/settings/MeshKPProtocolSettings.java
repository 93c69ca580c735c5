/*
 * Adds two channel strings to the shared settings. getChannels reports only the channels that hold
 * text, in a list that is separate from the fields.
 */
package com.ld.blecardlibrarydes.settings;

import java.util.ArrayList;

public class MeshKPProtocolSettings extends BaseProtocolSettings {
    private String channel1;
    private String channel2;

    public MeshKPProtocolSettings(boolean isUse, int retryTimes, int outTime, String channel1, String channel2) {
        super(isUse, retryTimes, outTime);
        this.channel1 = channel1;
        this.channel2 = channel2;
    }

    public String getChannel1() {
        return channel1;
    }

    public void setChannel1(String channel1) {
        this.channel1 = channel1;
    }

    public String getChannel2() {
        return channel2;
    }

    public void setChannel2(String channel2) {
        this.channel2 = channel2;
    }

    /**
     * A new list is made on each call, so callers can edit it freely. A null or "" channel is left
     * out: channel1 = "", channel2 = "B" gives ["B"]. Duplicates are not merged.
     */
    public ArrayList<String> getChannels() {
        ArrayList<String> channels = new ArrayList<>();
        if (channel1 != null&&channel1.length()>0) {
            channels.add(channel1);
        }
        if (channel2 != null&&channel2.length()>0) {
            channels.add(channel2);
        }
        return channels;
    }
}
