package com.peldevia.viewlibrary.refresh.base;

import android.content.Context;
import android.widget.LinearLayout;

/** The view a RefreshLayout shows while its list is empty. */
public abstract class RefreshViewCallback extends LinearLayout {
    public RefreshViewCallback(Context context) {
        super(context);
    }

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);

    public abstract void setImage(int imageRes);
}
