package com.peldevia.viewlibrary.refresh;

import android.content.Context;

/** The "no data" view of a list, with an optional action button. */
public class NoDataView extends RefreshEmptyView {
    public NoDataView(Context context) {
        super(context);
    }
}
