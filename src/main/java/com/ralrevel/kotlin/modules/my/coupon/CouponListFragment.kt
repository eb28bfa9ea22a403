package com.ralrevel.kotlin.modules.my.coupon

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.data.CouponItemInfo
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * One tab of the coupon list. It is filtered by the business_type argument and paged 20 items per
 * request. The header view shows the total count returned by the server.
 */
class CouponListFragment : MvpFragment() {

    var headerView : View? = null
    private var page = 1
    private var needsRefresh = false
    var businessType :String = ""


    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon_list
    }

    override fun initViews() {
        // With no argument the list is queried as business type "1".
        businessType = arguments?.getString("business_type") ?: "1"

        requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                .setAdapter(ListViewAdapter<CouponItemInfo>(context)
                        .setLayoutId(R.layout.layout_item_list_coupon_remain)
                        .setConverter(this::bindCouponItem))
                .setEmptyImage(R.drawable.img_no_coupon)
                .setEmptyTitle("暂无可用优惠券")
                .setShowBackToTop(false)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadCoupons(true)
                    }

                }).setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadCoupons(false)
                    }

                }).refresh()
    }

    /**
     * Type 1 shows the raw type name with no condition line. Other types show the trimmed name
     * plus the condition. Type 2 or 4 adds the price unit, and type 3 adds the discount unit.
     */
    private fun bindCouponItem(holder: ViewHelper, info: CouponItemInfo) {
        (holder.findView(R.id.tv_valid_time) as TextView).apply {
            text = info.desc.content
            // Style 1 renders the validity text grey. Any other style renders it orange-red.
            if (info.desc.style == 1) {
                setTextColor(Color.parseColor("#999999"))
            } else {
                setTextColor(Color.parseColor("#ff512f"))
            }
        }
        holder.setText(R.id.tv_coupon_name, info.name)
        holder.setText(R.id.tv_remain_num, "剩" + info.count + "张")
        val typeId = info.type.id
        holder.setChecked(R.id.tv_coupon_condition, (typeId != 1))
        holder.setChecked(R.id.tv_price_unit, typeId == 2 || typeId == 4) //元前增单位
        holder.setChecked(R.id.tv_discount_unit, typeId == 3) //折后带单位
        if (typeId != 1) {
            holder.setText(R.id.tv_coupon_type, CouponDiscountFormatter.trimDiscountText(info.type.name))
            holder.setText(R.id.tv_coupon_condition, info.type.desc)
        } else {
            holder.setText(R.id.tv_coupon_type, info.type.name)
        }

        holder.getItemView().setSingleClickListener {
            info.zhugeio?.let {
                EventTracker(context).addProperty(it.key, it.value).track(it.name)
            }
            Router.build(info.url).go(context)

        }
    }

    fun loadCoupons(isRefresh: Boolean) {
        // A refresh restarts at page 1. Load-more requests whatever page the last success left.
        if (isRefresh) {
            this.page = 1
        }
        // The header is inflated once and reused. It is only attached while the list has no
        // header, so repeated loads never stack it.
        if (headerView == null){
            headerView = LayoutInflater.from(context).inflate(R.layout.coupon_list_head, null)
        }
        val listView = requireView().findViewById<RefreshLayout>(R.id.refresh_layout).listView
        if (listView.headerViewsCount == 0)
            requireView().findViewById<RefreshLayout>(R.id.refresh_layout).listView.addHeaderView(headerView)

        val textView = (headerView!!.findViewById<View>(R.id.tv_nav_center) as TextView)
        // The count label starts transparent and only turns white on the failure path.
        textView.setBackgroundColor(0)
        HttpUtil.Builder("pro/v2/coupon/index")
                .Params("page", "" + page)
                .Params("page_size", "20")
                .Params("from", "1")
                .Params("business_type", businessType)
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({ model: BaseModel ->
                    if (!model.status) {
                        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
                        return@subscribe
                    }
                    // A missing "lists" field is parsed as an empty array.
                    val listStr = JsonUtils.getString2(model.data, "lists") ?: "[]"
                    val type: Type = object : TypeToken<List<CouponItemInfo>>() {}.type
                    // Gson gets the list type with wildcards resolved: the raw type if the token
                    // is a wildcard, otherwise the type with wildcards removed.
                    val listType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeWildcards(type)
                    val list: List<CouponItemInfo> = Gson().fromJson<List<CouponItemInfo>>(listStr, listType)
                    textView.text = "当前可用（" + JsonUtils.getString2(model.data, "count") + "张）"
                    // The page advances only after a successful response, so a failed load-more
                    // retries the same page.
                    page++
                    if (isRefresh) {
                        // Only a refresh changes the count label's visibility. It is hidden when
                        // the first page is empty.
                        if (list.isEmpty()) {
                            textView.goneView()
                        } else {
                            textView.showView()
                        }
                        // Refresh replaces the adapter data, while load-more appends to it.
                        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).setData(list)
                    } else {
                        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).addData(list)
                    }

                }, {
                    it.printStackTrace()
                    textView.setBackgroundColor(Color.WHITE)
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
                })

    }

    override fun initData() {}

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            // The flag is cleared before refreshing, so one request to refresh triggers exactly
            // one reload.
            needsRefresh = false
            requireView().findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
            // Scrolling to the top is skipped when the list holds no items.
            if (requireView().findViewById<RefreshLayout>(R.id.refresh_layout).list.size > 0) {
                requireView().findViewById<RefreshLayout>(R.id.refresh_layout).listView.setSelection(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
