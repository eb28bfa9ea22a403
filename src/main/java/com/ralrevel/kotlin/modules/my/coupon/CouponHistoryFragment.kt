/*
 * Lists one kind of coupon history, paging twenty rows at a time from the coupon history endpoint.
 * initView builds the list, pull-to-refresh and load-more hooks. onStart, a swipe and the reload
 * button call loadData(true), which restarts at page 1. The load-more listener calls
 * loadData(false) to fetch the next page. The page counter is shared between these calls and
 * advances only in the success handler, so after a failure the same page is requested again.
 */
package com.ralrevel.kotlin.modules.my.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.kotlin.data.CouponItemInfo
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import rx.functions.Action1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 *  优惠券历史记录
 *  The type travels in the arguments, so a fragment the system rebuilds keeps it.
 */
class CouponHistoryFragment() : MvpFragment() {

    /**
     * Used by the pager; setting arguments here, before the fragment is added, lets the
     * no-argument constructor rebuild it.
     */
    constructor(type: String) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }

    /**
     * Read on every access. requireArguments throws if no bundle was set. A missing key gives an
     * empty string, which is sent as "from" and makes the adapter show the overdue icon.
     */
    private val type: String get() = requireArguments().getString("type").orEmpty()

    /**
     * Next page to request: set to 1 by loadData(true) and incremented after each successful
     * response.
     */
    private var page = 1

    /**
     * Maps the load-more footer's four states and its root to views inside
     * layout_custom_load_more_view.
     */
    private class CustomLoadMoreView : BaseLoadMoreView() {
        override fun getLoadComplete(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_complete_view)
        }

        override fun getLoadEndView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_end_view)
        }

        override fun getLoadFailView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_fail_view)
        }

        override fun getLoadingView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_loading_view)
        }

        override fun getRootView(parent: ViewGroup): View {
            return parent.getItemView(R.layout.layout_custom_load_more_view)
        }
    }

    /**
     * Order matters: setupAdapter must attach the adapter before setupLoadMore reads it back from
     * the RecyclerView and casts it.
     */
    override fun initView() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_coupon_history)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        setupSwipeRefresh()
        setupAdapter()
        setupLoadMore()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon_history
    }

    override fun initData() {}

    /**
     * Runs on every start, so coming back to the fragment reloads page 1 and replaces the list.
     */
    override fun onStart() {
        super.onStart()
        "当前的type为$type".ignore()
        loadData(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Auto load-more calls loadData(false) when the footer is reached. Because
     * isEnableLoadMoreIfNotFullPage is false, a first page that doesn't fill the screen triggers
     * no further request.
     */
    private fun setupLoadMore() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_coupon_history)
        val adapter: CouponHistoryAdapter = recyclerView.adapter as CouponHistoryAdapter
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadData(false)
            }
        })
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeColors(ContextCompat.getColor(getHostActivity(), R.color.red_ff2500))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        loadData(true)
                    }
                })
    }

    private fun setupAdapter() {
        val adapter: CouponHistoryAdapter = CouponHistoryAdapter(type)
        adapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        // The empty view is attached but switched off; onSuccess turns it on, so the empty layout
        // can appear only after a good response.
        val inflate: View = LayoutInflater.from(mContext).inflate(R.layout.layout_coupon_history_empty, null)
        adapter.setEmptyView(inflate)
        adapter.isUseEmpty = false
        adapter.animationEnable = true
        requireView().findViewById<RecyclerView>(R.id.rv_coupon_history).adapter = adapter
    }

    /**
     * With reset true, load-more is disabled and page goes back to 1 until the response arrives,
     * so a pending load-more can't add rows to a list about to be replaced. With reset false, page
     * already holds the next page.
     */
    private fun loadData(reset: Boolean) {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_coupon_history)
        val adapter: CouponHistoryAdapter = recyclerView.adapter as CouponHistoryAdapter
        if (reset) {
            adapter.loadMoreModule.isEnableLoadMore = false
            page = 1
        }
        // Sends page, a fixed page size of 20 and the type as "from". The response string is
        // wrapped in a BaseModel. If its status is false, the filter drops it, and neither handler
        // below runs.
        HttpUtil.Builder("pro/v1/coupon/history")
                .Params("page", page.toString())
                .Params("page_size", "20")
                .Params("from", type)
                .Obget()
                .applySchedulers()
                .map(ToBaseModelFunc)
                .filter(StatusFilterFunc)
                .subscribe(object : Action1<BaseModel> {
                    override fun call(o: BaseModel) {
                        onSuccess(o)
                    }

                    private fun onSuccess(baseModel: BaseModel) {
                        // From now on an empty result shows the empty layout. A bad-network panel
                        // shown by an earlier failure is hidden.
                        adapter.isUseEmpty = true
                        requireView().findViewById<RelativeLayout>(R.id.bad_network).goneView()
                        // After page 1 succeeds, the next load-more asks for page 2.
                        page++
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        adapter.loadMoreModule.isEnableLoadMore = true
                        // A missing lists field is read as an empty array, so the list parses as
                        // empty.
                        val data = JsonUtils.getString2(baseModel.data, "lists") ?: "[]"
                        val tokenType = CouponListTypeToken().type
                        // A wildcard parameterized type is read through its raw type
                        val listType: Type = if (tokenType is ParameterizedType && tokenType.isWildcard()) {
                            tokenType.rawType
                        } else {
                            tokenType.removeTypeWildcards()
                        }
                        val list: List<CouponItemInfo> = Gson().fromJson(data, listType)
                        // A reset replaces all rows; a load-more appends.
                        if (reset) {
                            adapter.setList(list)
                        } else {
                            adapter.addData(list)
                        }
                        // A page shorter than the page size ends paging. For example, 20 rows keep
                        // load-more open and 7 rows end it. After a full last page, one more
                        // request is needed, and its empty or short result ends paging.
                        if (list.size < 20) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(o: Throwable) {
                        onError(o)
                    }

                    private fun onError(throwable: Throwable) {
                        // The bad-network panel and its reload button show only when the adapter's
                        // data is empty.
                        if (adapter.data.size == 0) {
                            requireView().findViewById<RelativeLayout>(R.id.bad_network).showView()
                            requireView().findViewById<TextView>(R.id.reload).setSingleClickListener {// 重新加载数据
                                loadData(true)
                            }
                        }
                        // Runs whether or not data exists: stops the spinner, re-enables load-more
                        // that a reset turned off, and shows the footer's fail state.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        adapter.loadMoreModule.isEnableLoadMore = true
                        adapter.loadMoreModule.loadMoreFail()
                    }
                })
    }
}
