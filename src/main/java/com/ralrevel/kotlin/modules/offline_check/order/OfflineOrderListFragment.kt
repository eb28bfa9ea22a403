/*
 * Shows a paged list of offline inspection orders whose status matches the comma-separated filter
 * passed in the fragment arguments, loading pages of 20 from a POST endpoint into a RefreshLayout.
 * The firstLoad and pendingRefresh flags make sure a refresh only runs while the fragment is
 * resumed: requests made earlier are remembered and replayed in onResume. A search keyword shared
 * through the activity-scoped ActViewModel triggers a refresh when it changes, and each refresh
 * writes the returned counts back to that same ViewModel. The page field holds the next page to
 * request and only moves forward after a successful response.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.os.Bundle
import android.widget.AbsListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ralrevel.kotlin.modules.offline_check.OfflineCheckManager
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.support.v4.startActivity

class OfflineOrderListFragment : MvpFragment() {
    override fun initData() {}
    private lateinit var actActViewModel: OfflineOrderListActivity.ActViewModel
    private var keyword: String = ""
    /** 标记首次加载，真正的网络请求统一交给 onResume 之后触发 */
    private var firstLoad: Boolean = true
    /**
     * Set when a refresh is asked for while not resumed, and cleared by refreshList.
     */
    private var pendingRefresh: Boolean = false
    /**
     * Next page for load-more; it starts at 1 and is rewritten only by a successful loadData.
     */
    private var page: Int = 1
    private var statusFilter: String = DEFAULT_STATUS

    /**
     * Overridden so that newInstance's arguments reach statusFilter; a missing bundle or key keeps
     * the current filter.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        statusFilter = args?.getString(ARG_STATUS) ?: statusFilter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to the activity, so the keyword and counts are shared with the
        // activity and any sibling fragments it hosts.
        actActViewModel = ViewModelProvider(requireActivity()).get(OfflineOrderListActivity.ActViewModel::class.java)
        actActViewModel.keyword.observe(this, Observer { value ->
            keyword = value
            // LiveData can deliver a value before the fragment is resumed, so the refresh is
            // deferred to onResume instead of touching the list early.
            if (!isResumed) {
                pendingRefresh = true
            } else {
                refreshList()
            }
        })
    }

    override fun initView() {

        val VH =
            ListViewAdapter<OfflineNetOrder>(requireContext())
                .setLayoutId(R.layout.item_offline_check_layout)
                .setConverter { h, item -> bindViewData(h as Holder, item) }

        requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
            .setAdapter(VH)
            .setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    loadData(false)
                }
            })
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    loadData(true)
                }
            })
            .setEmptyTitle("暂无任务")
            .setEmptyImage(R.drawable.ic_no_make_price_order)

        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).setScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // The keyboard is hidden only when the user starts dragging or flinging, not on
                // every scroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    (requireActivity() as? OfflineOrderListActivity)?.hideKeyboard()
                }
            }
            override fun onScroll(p0: AbsListView?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Rows are recycled, so each bind resets visibility and text before the status branch changes
     * them. Example: status 2 with an empty appointment shows "待出发" in red and "未预约" under "预约时间".
     */
    private fun bindViewData(holder: Holder, order: OfflineNetOrder) {
        holder.setText(R.id.tv_title, order.title)
        holder.setText(R.id.tv_user_info, "${order.customerName} ${order.customerTel}")
        holder.setText(R.id.tv_address, order.location)

        var hasRating = false

        val statusTextView = holder.getView<TextView>(R.id.tv_order_status)
        val commentTitle = holder.getView<TextView>(R.id.tv_comment_title)
        // The status branches below hide these two views, so they must be shown again on every
        // bind.
        commentTitle.showView()
        val commentContent = holder.getView<TextView>(R.id.tv_comment)
        commentContent.showView()
        // Every listed status sets hasRating, which makes the row open the detail screen; an
        // unknown status shows its raw number and leaves the row unclickable.
        when (order.status) {
            -1 -> {
                // 已取消
                statusTextView.setTextColor(0xFF333333.toInt())
                holder.setText(R.id.tv_order_status, "已取消")
                holder.getView<TextView>(R.id.tv_comment_title).hideView()
                holder.getView<TextView>(R.id.tv_comment).hideView()
                hasRating = true
            }
            2 -> {
                // 待出发
                statusTextView.setTextColor(0xFFFF2500.toInt())
                holder.setText(R.id.tv_order_status, "待出发")
                holder.setText(R.id.tv_comment_title, "预约时间")
                if (order.appointment.isEmptyStr()) {
                    holder.setText(R.id.tv_comment, "未预约")
                } else {
                    holder.setText(R.id.tv_comment, order.appointment)
                }
                hasRating = true
            }
            3 -> {
                // 待检测
                statusTextView.setTextColor(0xFFFF2500.toInt())
                holder.setText(R.id.tv_order_status, "待检测")
                holder.setText(R.id.tv_comment_title, "预约时间")
                holder.setText(R.id.tv_comment, order.appointment)
                hasRating = true
            }
            4 -> {
                // 检测中
                statusTextView.setTextColor(0xFF666666.toInt())
                holder.setText(R.id.tv_order_status, "检测中")
                holder.setText(R.id.tv_comment_title, "预约时间")
                holder.setText(R.id.tv_comment, order.appointment)
                hasRating = true
            }
            5 -> {
                // 检测完成
                statusTextView.setTextColor(0xFF333333.toInt())
                holder.setText(R.id.tv_order_status, "检测完成")
                holder.setText(R.id.tv_comment_title, "车辆评级")
                holder.setText(R.id.tv_comment, order.rating)
                hasRating = true
            }
            else -> {
                statusTextView.setTextColor(0xFF333333.toInt())
                holder.setText(R.id.tv_order_status, order.status.toString())
                holder.getView<TextView>(R.id.tv_comment_title).hideView()
                holder.getView<TextView>(R.id.tv_comment).hideView()
            }
        }

        // A null orderId makes the tap do nothing rather than fetch a phone number.
        holder.getView<TextView>(R.id.tv_100000).setOnClickListener {
            val orderId = order.orderId ?: return@setOnClickListener
            OfflineCheckManager.fetchUserTel(this, orderId)
        }
        holder.itemView.isClickable = hasRating
        if (!hasRating) {
            return
        }
        holder.itemView.setOnClickListener {
            // Both the id and the status are passed so the detail screen can be opened for any of
            // the listed states.
            if (order.orderId == null) return@setOnClickListener
            startActivity<OfflineOrderDetailActivity>(
                "order_id" to order.orderId,
                "order_status" to order.status )
        }
    }

    /**
     * Before the first resume the refresh is ignored, because onResume runs the initial refresh
     * anyway.
     */
    fun requestRefresh() {
        if (firstLoad) {
            return
        }
        if (!isResumed) {
            pendingRefresh = true
            return
        }
        refreshList()
    }

    /**
     * Clearing pendingRefresh here stops onResume from running a second refresh for a request that
     * has already been handled.
     */
    private fun refreshList() {
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
        pendingRefresh = false
    }

    override fun onResume() {
        super.onResume()
        // The first resume always refreshes, whether or not anything was pending.
        if (firstLoad) {
            refreshList()
            firstLoad = false
        } else if (pendingRefresh) {
            refreshList()
        }
    }

    private fun loadData(isRefresh: Boolean) {
        // A refresh always asks for page 1. Example: a refresh loads page 1 and sets page to 2;
        // the next load-more asks for 2 and then sets page to 3.
        val requestPage = if (isRefresh) 1 else page
        val builder = HttpUtil.Builder("/pro/v2/order/list")
            .Params("page", requestPage.toString())
            .Params("page_size", "20")
            .Params("business_type", "36")
            .Params("status", statusFilter)
        // A blank keyword leaves out the name parameter, so the server gets no name filter.
        if (keyword.isNotBlank()) {
            builder.Params("name", keyword)
        }
        builder.Obpost()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .filter { model ->
                model.trueStatus(context).apply {
                    if (!this) {
                        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).hideRefreshing()
                    }
                }
            }
            .map {
                val type = object : TypeToken<OfflineOrderList>() {}.type
                // Wildcard parameterized types are parsed through their raw type
                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                Gson().fromJson<OfflineOrderList>(it.data, rawType)
            }
            .subscribe({ order->
                if (isRefresh) {
                    actActViewModel.counts.value = order.counts
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                        .setData(order.list)
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                        .listView
                        .smoothScrollToPosition(0)
                } else {
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                        .addData(order.list)
                }
                page = requestPage + 1
            }, {
                // On an error the page counter is left unchanged, so the next load-more asks for
                // the same page again.
                it.printStackTrace()
                requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                    .onRequestError()
            })
    }

    companion object {
        private const val ARG_STATUS = "status"
        /**
         * The default filter covers statuses 2, 3 and 4, the still-open branches in bindViewData.
         */
        const val DEFAULT_STATUS = "2,3,4"
        /**
         * The history filter covers the cancelled (-1) and completed (5) branches.
         */
        const val HISTORY_STATUS = "-1,5"

        fun newInstance(status: String): OfflineOrderListFragment {
            return OfflineOrderListFragment().apply {
                // Assigning arguments goes through the overridden setArguments, which copies the
                // status into statusFilter.
                arguments = Bundle().apply { putString(ARG_STATUS, status) }
            }
        }
    }

    /**
     * This layout must contain R.id.refresh_layout, because every list operation above looks it up
     * by that id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_simple_order_list
    }
}
