package com.branerio.imui.interfaces;

/** Told how one send goes. */
public interface ISenderListener {
    void sending();

    void success();

    void failure();
}
