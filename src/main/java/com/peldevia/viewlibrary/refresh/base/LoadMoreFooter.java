package com.peldevia.viewlibrary.refresh.base;

import android.view.View;
import android.view.ViewGroup;

/** Footer of a RefreshLayout list telling the load-more state. */
public interface LoadMoreFooter {
    void setFooterLayoutParams(ViewGroup.LayoutParams params);

    View getFooterView();

    void showLoadMore();

    void showLoading();

    void showNoMore();

    void showLoadError();

    void hide();
}
