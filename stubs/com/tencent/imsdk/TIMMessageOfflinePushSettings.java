// Stand-in for the Tencent IM SDK 4.x: the push text of one message.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private String descr = "";

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr == null ? "" : descr;
    }
}
