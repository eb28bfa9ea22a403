// Stand-in for AndroidSwipeLayout 1.2.0 (com.daimajia.swipe.implments.SwipeItemMangerImpl): the item manager of RecyclerSwipeAdapter.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeItemManager;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

public class SwipeItemMangerImpl extends SwipeItemManager {
    private final RecyclerSwipeAdapter<?> adapter;
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    /** Binds the row's SwipeLayout; a recycled row starts closed. */
    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) return;
        layout.close(false);
        if (mode == Attributes.Mode.Single) bind(layout);
    }
}
