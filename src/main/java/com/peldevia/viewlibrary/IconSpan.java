package com.peldevia.viewlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

/** Puts a drawable, drawn at the given size, in place of a run of text (one span per Range). */
public class IconSpan extends ImageSpan {

    /** The [start, end) run of text an icon replaces. */
    public static class Range {
        public int start;
        public int end;
    }

    public IconSpan(Context context, int resId, int width, int height) {
        super(sized(context, resId, width, height), ImageSpan.ALIGN_BASELINE);
    }

    private static Drawable sized(Context context, int resId, int width, int height) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        d.setBounds(0, 0, width, height);
        return d;
    }
}
