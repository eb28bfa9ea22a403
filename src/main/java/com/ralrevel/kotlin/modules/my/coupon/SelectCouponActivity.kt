package com.ralrevel.kotlin.modules.my.coupon

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.ralrevel.kotlin.data.CouponItemInfo
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.util.NetSchedulersTransformer
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.BaseActivity
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_select_coupon.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType

/**
 * 选择优惠券页
 */
class SelectCouponActivity : BaseActivity() {

    /**
     * Next page to request. Reset to 1 on refresh and advanced only after a successful response.
     */
    private var pageNo: Int = 1


    /**
     * 业务类型
     */
    internal lateinit var business_type: String
    internal var packageId = -1
    var overPrice: String? = null

    /**
     * 分页请求可用优惠券列表
     */
    private fun loadCoupons(isRefresh: Boolean) {
        // Refresh restarts from page 1; load-more keeps the current page.
        if (isRefresh) pageNo = 1
        // Pages hold 20 items. over_price is sent as "0" when no price extra was passed.
        HttpUtil.Builder("pro/v2/coupon/index")
                .Params("page", pageNo.toString())
                .Params("page_size", "20")
                .Params("from", "2")
                .Params("over_price", overPrice ?: "0")
                .Params("business_type", business_type)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .subscribe({ data ->
                    val json = BaseModel(data as String).data
                    // When "lists" yields null, an empty array is parsed instead, so the list
                    // becomes empty rather than failing.
                    val arrJson = JsonUtils.getString2(json, "lists") ?: "[]"
                    // 去除类型参数中的通配符后再解析
                    val type = CouponListTypeToken().type
                    // A parameterized type that TypeUtils reports as wildcard is parsed with its
                    // raw List type; any other type is parsed with its wildcards removed.
                    val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        TypeUtils.removeTypeWildcards(type)
                    }
                    val listData = Gson().fromJson<List<CouponItemInfo>?>(arrJson, rawType)
                    // The error branch leaves pageNo unchanged, so the next load-more asks for the
                    // same page again.
                    pageNo++
                    if (isRefresh) {
                        // Refresh replaces the rows; load-more appends to them.
                        refresh_layout.setData(listData)
                    } else {
                        refresh_layout.addData(listData)
                    }
                }, {
                    refresh_layout.onRequestError()
                })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.title = "使用优惠券"
        // Declining returns RESULT_OK with only "size", the number of loaded coupons. The absence
        // of "coupon_id" is what separates it from a selection.
        tv_un_use_coupon.onClick {
            EventTracker(context).track("来源", "使用抵用券").track("点击不使用抵用券")
            val result = Intent()
            result.putExtra("size", refresh_layout.getList().size)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
        // Read before refresh() starts loading, because loadCoupons reads business_type, which is
        // lateinit.
        business_type = intent.getStringExtra("business_type")
        // package_id defaults to -1 when absent.
        packageId = intent.getIntExtra("package_id", -1)
        overPrice = intent.getStringExtra("over_price")

        refresh_layout.also {
            it.setAdapter(ListViewAdapter<CouponItemInfo>(context)
                    .setLayoutId(R.layout.layout_item_list_coupon_remain)
                    .setConverter(CouponRowConverter(this::bindView)))
                    .setShowBackToTop(true)
                    .setEmptyTitle("暂无可用优惠券")
                    .setEmptyImage(R.drawable.img_no_coupon)
                    .setRefreshListener(object : OnRefreshListener {
                        override fun onRefresh() {
                            loadCoupons(true)
                        }
                    })
                    .setLoadMoreListener(object : OnLoadMoreListener {
                        override fun LoadMore() {
                            loadCoupons(false)
                        }
                    }).refresh()
        }
    }


    fun bindView(holder: Holder, c: CouponItemInfo) {
        (holder.findView(R.id.tv_valid_time) as TextView).apply {
            text = c.desc.content
            // Style 1 draws the validity text grey; any other style draws it red-orange.
            if (c.desc.style == 1) {
                setTextColor(Color.parseColor("#999999"))
            } else {
                setTextColor(Color.parseColor("#ff512f"))
            }
        }

        holder.setText(R.id.tv_coupon_name, c.name)
        holder.setText(R.id.tv_remain_num, "剩${c.count}张")
        val couponType = c.type.id
        // Type 1 shows its name unchanged and sets no condition text. Types 2 and 4 flag the price
        // unit; type 3 flags the discount unit.
        holder.setChecked(R.id.tv_coupon_condition, couponType != 1)
        holder.setChecked(R.id.tv_price_unit, couponType == 2 || couponType == 4)
        holder.setChecked(R.id.tv_discount_unit, couponType == 3)
        if (couponType != 1) {
            // For example, "8.5折" becomes "8.5" and "￥50" becomes "50".
            holder.setText(R.id.tv_coupon_type, CouponDiscountFormatter.trimDiscountText(c.type.name))
            holder.setText(R.id.tv_coupon_condition, c.type.desc)
        } else {
            holder.setText(R.id.tv_coupon_type, c.type.name)
        }


        holder.itemView.onClick {
            val result = Intent()
            result.putExtra("coupon_id", c.id)
            result.putExtra("minus_price", c.reduce) //减免金额
            // coupon_type carries dis_type, not type.id.
            result.putExtra("coupon_type", c.dis_type)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_select_coupon
    }

    override fun initData() {

    }

}
