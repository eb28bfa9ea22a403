/*
 * Paged list widget. Inside one RelativeLayout it stacks, in draw order, a SwipeRefreshLayout
 * around a ListView, an empty view, a bad-network view and a back-to-top button. Pull-to-refresh
 * and refresh() call refreshListener; reaching the list end while hasMore is set calls
 * loadMoreListener and sets loadingMore until a result arrives. Callers report results through
 * setData, addData or onRequestError, which update the footer, the empty and bad-network views,
 * and hasMore. setAdapter must be called before any of those, since they read the adapter
 * directly.
 */
package com.peldevia.viewlibrary.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerio.library.R;
import com.branerio.library.resources.DensityUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.peldevia.adapterlibrary.api.DataAdapter;
import com.peldevia.viewlibrary.refresh.base.LoadMoreFooter;
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener;
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener;
import com.peldevia.viewlibrary.refresh.base.RefreshViewCallback;

import java.util.List;

/**
 * 刷新控件
 * 使用了下拉刷新控件SwipeRefreshLayout
 */
@CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
public class RefreshLayout extends RelativeLayout implements NestedScrollingChild {
    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }

    SwipeRefreshLayout swipeRefresh;
    /**
     * Stored by setPageIndex for callers; nothing in this class reads or changes it.
     */
    public int pageIndex = 1;
    ListView listView;
    DataAdapter adapter;
    View badNetworkView;//无网络的布局

    View backToTopView;//回到顶部
    //下拉刷新的监听器
    OnRefreshListener refreshListener;
    //上拉加载监听器
    OnLoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener scrollListener;

    String emptyTitle = "";
    String emptySubtitle = "";
    int emptyImageRes = R.drawable.img_no_message;
    RefreshViewCallback emptyView;
    Context context;
    LoadMoreFooter loadMoreFooter;
    /**
     * A page with at least this many items sets hasMore; with 20, a page of 20 enables load-more
     * and a page of 7 ends it.
     */
    int pageSize = 20;


    /**
     * True from a load-more request until updateHasMore, addData, onRequestError or a
     * pull-to-refresh clears it; onRequestError uses it to tell a failed page from a failed
     * refresh.
     */
    boolean loadingMore = false;
    boolean hasMore = false;
    boolean loadMoreEnabled = true;

    boolean noMoreData = false;//为true时不显示没有更多的提示

    boolean showBackToTop = false;


    @SuppressLint("InflateParams")
    private void initLayout() {
        swipeRefresh = new SwipeRefreshLayout(context);
        addView(swipeRefresh, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(context);
        listView.setDivider(new BitmapDrawable());
        listView.setSelector(new BitmapDrawable());
        listView.setDividerHeight(0);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        swipeRefresh.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeRefresh.setColorSchemeColors(0xFFFF2500);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared so that an error arriving for this refresh is handled by onRequestError
                // as a refresh error.
                loadingMore = false;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }

            }
        });
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, null);
        //重新加载的监听
        badNetworkView.findViewById(R.id.reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                badNetworkView.setVisibility(GONE);
                refresh();
            }
        });
        emptyView = new RefreshEmptyView(context);
        // Children are added in this order, so the bad-network view and back-to-top button draw
        // over the empty view, which draws over the list.
        addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(GONE);
        addView(badNetworkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadMoreFooter = new DefaultLoadMoreFooter(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadMoreFooter.setFooterLayoutParams(lp);
        // Added before any adapter is set, so the ListView wraps the adapter and its counts
        // include this footer; the false argument keeps the footer from being selectable.
        listView.addFooterView(loadMoreFooter.getFooterView(), null, false);
        backToTopView = new View(context);
        backToTopView.setBackgroundResource(R.drawable.ic_menu_top);
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dp2px(context, 42),
                DensityUtil.dp2px(context, 42));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, DensityUtil.dp2px(context, 16), DensityUtil.dp2px(context, 20));
        addView(backToTopView, layoutParams);

        backToTopView.setVisibility(GONE);
        backToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setSelection(0);
                backToTopView.setVisibility(GONE);
                if (backToTopListener != null) {
                    backToTopListener.onClick(view);
                }

            }
        });
        // Installed once here; it reads the current paging state on each event.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //每次监听到需要加载新页面，必须完成后，更新hasMore，再做下一次加载
                if (loadMoreEnabled && RefreshLayout.this.hasMore && !loadingMore && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isLastItemVisible()) {
                    // The footer and flag change only when a listener is set; loadingMore then
                    // blocks new requests, so reaching the end again during a fling fires nothing
                    // until the flag is cleared.
                    if (loadMoreListener != null) {
                        loadMoreListener.LoadMore();
                        loadMoreFooter.showLoading();
                        loadingMore = true;
                    }
                }
                if (showBackToTop) {
                    // Only an idle list scrolled away from the top shows the button; a fling hides
                    // it and a touch scroll leaves it as it was.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (listView.getFirstVisiblePosition() > 0) {
                            backToTopView.setVisibility(VISIBLE);
                        } else {
                            backToTopView.setVisibility(GONE);
                        }

                    } else if (scrollState == SCROLL_STATE_FLING) {
                        backToTopView.setVisibility(GONE);
                    }
                }
                // The caller's listener gets every event after this class's own handling, since
                // this listener is the one installed on the ListView.
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(absListView, scrollState);
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (scrollListener != null) {
                    scrollListener.onScroll(absListView, i, i1, i2);
                }
            }
        });

    }

    private View.OnClickListener backToTopListener;


    /**
     * 最后一个条目是否完全可见
     *
     * @return true 表示完全可见; false 表示没有完全可见
     */
    private boolean isLastItemVisible() {
        // Because of the footer this is the wrapping adapter, so its count includes the footer
        // row.
        final Adapter adapter = listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            // A null or empty adapter counts as visible, so load-more can fire on an empty list if
            // hasMore is set.
            return true;
        }

        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();

        // Example: 20 rows plus the footer give lastItemPosition 20, and the check passes when the
        // last visible position is 19 or 20, that is, the final row or the footer.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition
                    - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            // The clamp keeps the index inside the attached children when the computed offset runs
            // past them.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    /**
     * 更新加载更多的状态
     */
    public void updateHasMore(boolean hasMore) {
        //没有启用加载更多的功能
        if (!loadMoreEnabled) return;
        this.hasMore = hasMore;
        // Clearing the flag here lets the scroll listener request the next page.
        loadingMore = false;
        if (this.hasMore) {
            loadMoreFooter.showLoadMore();
        } else {
            // Example: with hasMore false, an empty list hides the footer; a list with items shows
            // the no-more footer unless setNoMoreData was called.
            if (getList().size() == 0 || noMoreData) {
                loadMoreFooter.hide();
            } else {
                loadMoreFooter.showNoMore();
            }
        }

    }

    public DataAdapter getAdapter() {
        return adapter;
    }

    public List getList() {
        // Returns the adapter's data list; setAdapter must have run first, and updateHasMore
        // depends on this.
        return adapter.getData();
    }

    public ListView getListView() {
        return listView;
    }

    public RefreshLayout setBackToTopListener(OnClickListener backToTopListener) {
        this.backToTopListener = backToTopListener;
        return this;
    }

    public RefreshLayout setRefreshEnabled(boolean refreshEnabled) {
        swipeRefresh.setEnabled(refreshEnabled);
        return this;
    }

    public RefreshLayout setShowBackToTop(boolean showBackToTop) {
        this.showBackToTop = showBackToTop;
        return this;
    }

    public RefreshLayout setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public RefreshLayout setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    public void refresh() {
        // setRefreshing(true) does not call the swipe listener, so refreshListener is called
        // directly; unlike the swipe path, loadingMore is left as it is.
        showRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void loadMore() {
        // A manual request checks only hasMore and the listener; loadMoreEnabled and loadingMore
        // are not consulted.
        if (hasMore && loadMoreListener != null) {
            loadMoreListener.LoadMore();
            loadMoreFooter.showLoading();
            loadingMore = true;
        }

    }


    public void showRefreshing() {
        swipeRefresh.setRefreshing(true);
        emptyView.setVisibility(GONE);

    }

    public void setData(List data) {
        adapter.setData(data);
        swipeRefresh.setRefreshing(false);
        // Hides the bad_network child that onRequestError shows.
        badNetworkView.findViewById(R.id.bad_network).setVisibility(GONE);
        // The cast needs asAdapter() to return a BaseAdapter, as setAdapter also requires.
        if (((BaseAdapter) adapter.asAdapter()).isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
            backToTopView.setVisibility(GONE);
            badNetworkView.findViewById(R.id.bad_network).setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
        }
        // hasMore is judged from this page alone; data must be non-null.
        if (data.size() >= pageSize) {
            //有更多数据
            updateHasMore(true);
        } else {
            //没有更多数据了
            updateHasMore(false);
        }
    }


    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    public RefreshLayout setEmptyView(RefreshViewCallback emptyView) {
        // The replacement gets the stored title, subtitle and image, and is added last, so it
        // draws above every other child.
        this.removeView(this.emptyView);
        this.emptyView = emptyView;
        this.emptyView.setTitle(emptyTitle);
        this.emptyView.setSubtitle(emptySubtitle);
        this.emptyView.setImage(emptyImageRes);
        addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.emptyView.setVisibility(View.GONE);
        return this;
    }

    public RefreshLayout setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
        // Also stored so that a later setEmptyView applies it to the new view.
        emptyView.setTitle(emptyTitle);
        return this;
    }

    public RefreshLayout setEmptySubtitle(String emptySubtitle) {
        this.emptySubtitle = emptySubtitle;
        emptyView.setSubtitle(emptySubtitle);
        return this;
    }

    public RefreshLayout setEmptyImage(int emptyImageRes) {
        this.emptyImageRes = emptyImageRes;
        emptyView.setImage(emptyImageRes);
        return this;
    }


    public void addData(List appendList) {
        adapter.appendData(appendList);
        if (appendList.size() >= pageSize) {
            //有更多数据
            updateHasMore(true);
        } else {
            //没有更多数据了
            updateHasMore(false);
        }
        // Cleared here as well because updateHasMore returns early when load-more is disabled.
        loadingMore = false;
    }


    //当请求数据出错时，刷新组件的状态
    public void onRequestError() {
        swipeRefresh.setRefreshing(false);
        // loadingMore tells the two failures apart: a failed refresh clears the list and shows
        // bad_network, while a failed page keeps the items and shows the footer error.
        if (!loadingMore) {
            // The adapter's list must be mutable for this clear.
            adapter.getData().clear();
            adapter.refresh();
            badNetworkView.findViewById(R.id.bad_network).setVisibility(VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }

        } else {
            // hasMore false stops further automatic loading until setData or addData sets it
            // again.
            hasMore = false;
            loadingMore = false;
            loadMoreFooter.showLoadError();
        }
    }

    //设置emptyView，但不attach到view中
    public RefreshLayout setEmptyViewWithoutAttach(RefreshViewCallback emptyView) {
        // The previous empty view stays attached, and the stored title, subtitle and image are not
        // applied; the caller must place this view, which setData and onRequestError then show or
        // hide.
        this.emptyView = emptyView;
        return this;
    }

    public RefreshLayout setLoadMoreFooter(LoadMoreFooter loadMoreFooter) {
        // The old footer is removed first so the list holds only one; unlike the default footer,
        // the new one gets no footer layout params here.
        listView.removeFooterView(this.loadMoreFooter.getFooterView());
        this.loadMoreFooter = loadMoreFooter;
        listView.addFooterView(loadMoreFooter.getFooterView(), null, false);
        return this;
    }

    public RefreshLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public RefreshLayout setNoMoreData() {
        noMoreData = true;
        return this;
    }

    public RefreshLayout setDividerHeight(int height) {
        listView.setDividerHeight(height);
        return this;
    }

    public RefreshLayout setDividerDrawable(@DrawableRes int drawable) {
        listView.setDivider(
                getResources().
                        getDrawable(drawable));
        return this;

    }


    //下拉刷新监听
    public RefreshLayout setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    //上拉加载监听
    public RefreshLayout setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }


    //适配器设置
    public RefreshLayout setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
        // The cast requires asAdapter() to return a BaseAdapter subclass.
        listView.setAdapter((BaseAdapter) this.adapter.asAdapter());
        return this;
    }

    public static final int STATE_NORMAL = 0, STATE_LOADING = 1;
}
