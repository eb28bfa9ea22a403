package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.widget.TextView;

/** The "no data" view of a list, with an optional action button. */
public class NoDataView extends RefreshEmptyView {
    public NoDataView(Context context) {
        super(context);
    }

    /** The title line. */
    public TextView getmText() {
        return title;
    }

    /** The action button. */
    public TextView getmText2() {
        return button;
    }

    public void setText(String text) {
        setTitle(text);
    }
}
