package com.branerio.imui.interfaces;

/** Asks for the page of messages before the oldest shown. */
public interface IMoreOldMsgListener {
    void more();
}
