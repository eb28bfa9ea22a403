package com.ralrevel.price.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带右侧图标（如下拉箭头）的文字；setShowing 决定是否显示该图标
 */
public class DrawableTextView extends TextView {
    private Drawable endDrawable;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowing(boolean showing) {
        Drawable[] ds = getCompoundDrawables();
        if (ds[2] != null) {
            endDrawable = ds[2];
        }
        setCompoundDrawables(ds[0], ds[1], showing ? endDrawable : null, ds[3]);
    }
}
