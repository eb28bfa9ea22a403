package com.branerio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.adapterlibrary.api.DataAdapter;
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener;
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-to-refresh list on a RecyclerView (the viewlibrary RefreshLayout holds a ListView): pages of pageSize
 * items, load-more at the end of the list, a no-data view for an empty first page and a bad-network view on errors.
 */
public class RefreshLayout extends FrameLayout {
    private final SwipeRefreshLayout swipeRefresh;
    private final RecyclerView recyclerView;
    private DataAdapter adapter;
    private View noDataView;
    private View badNetworkView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore = false;
    private boolean hasMore = false;
    private boolean showFloatView = false;
    private View floatView;
    public int pageSize = 20;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefresh = new SwipeRefreshLayout(context);
        addView(swipeRefresh, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefresh.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefresh.setOnRefreshListener(() -> {
            loadingMore = false;
            if (refreshListener != null) refreshListener.onRefresh();
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) loadMore();
                show(floatView, showFloatView && rv.canScrollVertically(-1));
            }
        });
    }

    /** A round button at the bottom right, shown once the list is scrolled down; a tap scrolls back to the top. */
    public RefreshLayout showFloatView(boolean show) {
        showFloatView = show;
        if (floatView == null) {
            floatView = new View(getContext());
            floatView.setBackgroundResource(R.drawable.ic_menu_top);
            int size = (int) (42 * getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(size, size, android.view.Gravity.BOTTOM | android.view.Gravity.END);
            lp.setMargins(0, 0, size * 16 / 42, size * 20 / 42);
            floatView.setVisibility(GONE);
            floatView.setOnClickListener(v -> {
                recyclerView.scrollToPosition(0);
                v.setVisibility(GONE);
            });
            addView(floatView, lp);
        }
        return this;
    }

    /** The no-data view (null until setEmptyView). */
    public View getEmptyView() {
        return noDataView;
    }

    /** The bad-network view (null until setBadNetworkView). */
    public View getFailureView() {
        return badNetworkView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public DataAdapter getAdapter() {
        return adapter;
    }

    public List getList() {
        return adapter.getData();
    }

    public RefreshLayout setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter((RecyclerView.Adapter) adapter.asAdapter());
        return this;
    }

    public RefreshLayout setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }

    public RefreshLayout setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    public RefreshLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public RefreshLayout setRefreshEnabled(boolean refreshEnabled) {
        swipeRefresh.setEnabled(refreshEnabled);
        return this;
    }

    /** Shown (over the list) when a first page comes back empty. */
    public RefreshLayout setEmptyView(View view) {
        removeView(noDataView);
        noDataView = view;
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Shown when a refresh fails; a tap on it refreshes again. */
    public RefreshLayout setBadNetworkView(View view) {
        removeView(badNetworkView);
        badNetworkView = view;
        view.setVisibility(GONE);
        view.setOnClickListener(v -> refresh());
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Shows or hides the pull-down spinner without asking for data. */
    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    public void refresh() {
        swipeRefresh.setRefreshing(true);
        loadingMore = false;
        if (refreshListener != null) refreshListener.onRefresh();
    }

    public void loadMore() {
        if (loadMoreEnabled && hasMore && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.LoadMore();
        }
    }

    /** Replaces the rows with a first page; a full page means more may follow. */
    public void setData(List data) {
        adapter.setData(data);
        swipeRefresh.setRefreshing(false);
        show(badNetworkView, false);
        show(noDataView, data.isEmpty());
        hasMore = data.size() >= pageSize;
    }

    public void addData(List data) {
        adapter.appendData(data);
        loadingMore = false;
        hasMore = data.size() >= pageSize;
    }

    /** A failed refresh clears the rows and shows the bad-network view; a failed next page only stops paging. */
    public void onRequestError() {
        swipeRefresh.setRefreshing(false);
        if (!loadingMore) {
            adapter.getData().clear();
            adapter.refresh();
            show(noDataView, false);
            show(badNetworkView, true);
        }
        loadingMore = false;
        hasMore = false;
    }

    private static void show(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? VISIBLE : GONE);
    }
}
