// Stand-in for the AndroidSwipeLayout item manager the app uses: keeps at most one bound SwipeLayout open.
package com.daimajia.swipe;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemManager {
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<>());

    /** Registers a layout, closed (a recycled row bound again to an item comes back closed); when it starts opening, every other registered layout is closed. */
    public void bind(SwipeLayout layout) {
        if (layout == null) return;
        layout.close(false);
        if (!layouts.add(layout)) return;
        layout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout opening) {
                closeAllExcept(opening);
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }
        });
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : layouts.toArray(new SwipeLayout[0])) {
            if (s != layout && s.getOpenStatus() != SwipeLayout.Status.Close) s.close();
        }
    }
}
