/*
 * Declares two no-argument callbacks, onCheckSuccess and onReset, returning nothing.
 */
package com.ralrevel.price.interfaces;

public interface FilterCheckCallback {
    void onCheckSuccess();

    void onReset();
}
