package com.branerio.imui.interfaces;

/** Sends a message built by the IMsgBuildPolicy; repeat is a resend of a failed one. */
public interface IMsgSender {
    void send(Object msg, boolean repeat, ISenderListener listener);
}
