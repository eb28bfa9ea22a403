package com.peldevia.viewlibrary.refresh;

import android.content.Context;

/** The empty view placed at the foot of a list. */
public class RefreshFooter extends RefreshEmptyView {
    public RefreshFooter(Context context) {
        super(context);
    }
}
