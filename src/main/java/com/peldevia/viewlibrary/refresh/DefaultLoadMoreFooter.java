package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.viewlibrary.refresh.base.LoadMoreFooter;

/** A one-line text footer. */
class DefaultLoadMoreFooter implements LoadMoreFooter {
    private final TextView view;

    DefaultLoadMoreFooter(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setVisibility(View.GONE);
    }

    private void show(String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    @Override public void setFooterLayoutParams(ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }

    @Override public View getFooterView() {
        return view;
    }

    @Override public void showLoadMore() {
        show("上拉加载更多");
    }

    @Override public void showLoading() {
        show("加载中...");
    }

    @Override public void showNoMore() {
        show("没有更多了");
    }

    @Override public void showLoadError() {
        show("加载失败");
    }

    @Override public void hide() {
        view.setVisibility(View.GONE);
    }
}
