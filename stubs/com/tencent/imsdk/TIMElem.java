// Stand-in for the Tencent IM SDK 4.x: one element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
