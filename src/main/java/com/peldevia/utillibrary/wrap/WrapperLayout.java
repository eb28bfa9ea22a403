package com.peldevia.utillibrary.wrap;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame ViewWrapper puts around a container's first view. */
public class WrapperLayout extends FrameLayout {
    public WrapperLayout(Context context) {
        super(context);
    }
}
