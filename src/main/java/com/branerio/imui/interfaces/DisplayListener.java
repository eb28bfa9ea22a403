package com.branerio.imui.interfaces;

import android.graphics.Bitmap;

/** Told how loading one chat image goes. */
public interface DisplayListener {
    void start();

    void ready();

    void error();

    /** True when the listener takes the bitmap itself. */
    boolean onDrawableIntercept(Bitmap bitmap);
}
