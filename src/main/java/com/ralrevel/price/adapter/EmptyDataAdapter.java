package com.ralrevel.price.adapter;

import android.content.Context;
import android.widget.Button;

import com.peldevia.viewlibrary.refresh.RefreshEmptyView;

/**
 * The empty-list view of a refresh layout whose action button can be hidden and shown again.
 */
public class EmptyDataAdapter extends RefreshEmptyView {
    public EmptyDataAdapter(Context context) {
        super(context);
    }

    public EmptyDataAdapter setButtonShow(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Button) getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
        return this;
    }
}
