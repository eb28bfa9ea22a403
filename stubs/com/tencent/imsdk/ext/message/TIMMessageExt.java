// Stand-in for the Tencent IM SDK 4.x: extra operations on a message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMExtAccess;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    /** Drops the local copy: the message then counts as deleted. */
    public boolean remove() {
        return TIMExtAccess.remove(msg);
    }

    public void setCustomInt(int value) {
        TIMExtAccess.setCustomInt(msg, value);
    }

    public int getCustomInt() {
        return TIMExtAccess.customInt(msg);
    }
}
