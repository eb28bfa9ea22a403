/*
 * Declares two no-argument callbacks, checkAll and reset, for implementers to handle.
 */
package com.ralrevel.price.interfaces;

public interface CheckCallBack {
    void checkAll();

    void reset();
}
