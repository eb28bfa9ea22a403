package com.peldevia.utillibrary;

import android.graphics.Bitmap;
import android.widget.ScrollView;

/** The whole content of a ScrollView, scrolled-out parts included. */
public class ScreenShotUtil {

    public static Bitmap getScrollBitmap(ScrollView scrollView) {
        return BitmapUtil.captureView(scrollView);
    }

    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        return BitmapUtil.captureView(scrollView);
    }
}
