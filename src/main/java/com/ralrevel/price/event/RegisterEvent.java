package com.ralrevel.price.event;

/**
 * 注册成功（tag 0）；退出登录时以 tag 1 发出，首页对此不做处理
 */
public class RegisterEvent {
    public final int tag;

    public RegisterEvent() {
        this(0);
    }

    public RegisterEvent(int tag) {
        this.tag = tag;
    }
}
