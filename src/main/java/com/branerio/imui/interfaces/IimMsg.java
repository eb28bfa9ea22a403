package com.branerio.imui.interfaces;

/** One shown chat item wrapping the IM SDK's message. */
public interface IimMsg<T> {
    T realData();

    /** The text the chat list shows for it. */
    String text();

    /** True when the logged-in user sent it. */
    boolean isSelf();
}
