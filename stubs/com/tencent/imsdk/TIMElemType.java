// Stand-in for the Tencent IM SDK 4.x: kinds of message elements.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Custom
}
