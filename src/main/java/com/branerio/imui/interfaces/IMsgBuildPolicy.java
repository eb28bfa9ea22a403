package com.branerio.imui.interfaces;

/** Builds the IM SDK's messages. */
public interface IMsgBuildPolicy<M> {
    M buildTextMessage(String text);

    /** A custom message carrying json; desc is its push text. */
    M buildCustomMessage(String json, String desc);
}
