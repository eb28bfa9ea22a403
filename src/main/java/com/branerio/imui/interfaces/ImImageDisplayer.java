package com.branerio.imui.interfaces;

import android.widget.ImageView;

/** Loads chat images. */
public interface ImImageDisplayer {
    void display(String url, ImageView imageView, DisplayListener displayListener);
}
