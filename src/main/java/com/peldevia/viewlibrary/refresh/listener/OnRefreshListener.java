package com.peldevia.viewlibrary.refresh.listener;

/** Told when the user pulls the list to refresh it. */
public interface OnRefreshListener {
    void onRefresh();
}
