// Stand-in for the Tencent IM SDK 4.x: kinds of conversations.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
