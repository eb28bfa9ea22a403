package com.peldevia.viewlibrary.refresh.listener;

/** Told when the list is scrolled to its end and more pages remain. */
public interface OnLoadMoreListener {
    void LoadMore();
}
