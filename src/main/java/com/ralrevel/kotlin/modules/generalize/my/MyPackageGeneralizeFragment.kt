package com.ralrevel.kotlin.modules.generalize.my

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.toColorFontByName
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.generalize.MyGeneralizePackageInfo
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_my_package_generalize.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class MyPackageGeneralizeFragment : MvpFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_package_generalize
    }

    override fun initData() {

    }

    override fun lazyLoad() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {
        tv_buy.onClick {
            EventTracker(context)
                    .put("来源", "我的推广_套餐推广_购买套餐")
                    .track("进入我要推广_套餐推广")

            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), NeedGeneralizeActivity::class.java, arrayOf())
        }
        val dividerSize = requireActivity().dip(0.5F)
        // One decoration instance is shared by all three lists.
        val itemDecoration = ItemColorDecoration(dividerSize, ContextCompat.getColor(context!!, R.color.gray_cccccc))
        rv_car_pro.adapter = RBAdapter<MyGeneralizePackageInfo.Che300>(context)
                .setLayoutId(R.layout.item_my_generallize_package)
                .setConverter { h, item -> bindViewDate(h as Holder, item) }
        rv_car_pro.addItemDecoration(itemDecoration)
        // Vertical scrolling is turned off for this list. The other two lists do the same.
        rv_car_pro.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        rv_car_price.addItemDecoration(itemDecoration)
        rv_car_price.adapter = RBAdapter<MyGeneralizePackageInfo.Che300>(context)
                .setLayoutId(R.layout.item_my_generallize_package)
                .setConverter { h, item -> bindViewDate(h as Holder, item) }
        rv_car_price.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        rv_buy_his.addItemDecoration(itemDecoration)
        rv_buy_his.adapter = RBAdapter<MyGeneralizePackageInfo.PurchaseRecord>(context)
                .setLayoutId(R.layout.item_package_generalize_buy_his)
                .setConverter { holder, record ->
                    holder.setText(R.id.tv_buy_time, record.buy_time)
                    holder.setText(R.id.tv_buy_name, record.name)
                }
        rv_buy_his.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        loadStickInfo(true)
    }


    private fun bindViewDate(holder: Holder, item: MyGeneralizePackageInfo.Che300) {
        holder.setText(R.id.tv_generalize_type, item.name)
        holder.getView<TextView>(R.id.tv_generalize_to_top).onClick {
            EventTracker(context)
                    .put("来源", item.name)
                    .track("点击置顶")
            // The item's type tells the server which package to stick.
            requestPromotionStick(item.type)
        }
        // A rank of "0" or an empty rank hides the line. Both branches set visibility because
        // recycled rows keep whatever the previous item left.
        if (item.rank == "0" || item.rank.isEmptyStr()) {
            holder.getView<View>(R.id.tv_generalize_rank).visibility = View.GONE
        } else {
            holder.setText(R.id.tv_generalize_rank, "我的店铺排名：第" + item.rank + "位")
            holder.getView<View>(R.id.tv_generalize_rank).visibility = View.VISIBLE
        }
        // Html.fromHtml renders the markup from toColorFontByName instead of showing it as text.
        // For example, used 2 and left 3 give "已使用次数：2次  剩余次数：3次", with the 3 styled by "#FF6600".
        holder.getView<TextView>(R.id.tv_to_top_count).text = Html.fromHtml("已使用次数：${item.used_counts}次  剩余次数：${item.left_counts.toColorFontByName("#FF6600")}次")
        holder.setText(R.id.tv_to_top_last_time, "最后一次置顶时间：${item.last_time}")
    }

    private fun requestPromotionStick(type: String) {
        HttpUtil.Builder("/demo/PromotionStick/promotion_stick")
                .Params("type", type)
                .Obget<String>()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({ result ->
                    showError("置顶成功")
                    // After a successful stick, the info is reloaded so counts, rank and last time
                    // show the server's new values.
                    loadStickInfo(true)
                }
                ) { t ->
                    showError("网络开小差，请检查网络！")
                    t.printStackTrace()
                }
    }


    fun loadStickInfo(reload: Boolean) {
        HttpUtil.Builder("/demo/PromotionStick/get_stick_info")
                .Obget<String>()
                .applySchedulersLifeLoadingSuccess(this)
                .map {
                    // Parameterized types with wildcards are read through their raw type
                    val type = object : TypeToken<MyGeneralizePackageInfo>() {}.type
                    // The resolved type is what Gson parses the response body into.
                    val jsonType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
                    Gson().fromJson<MyGeneralizePackageInfo>(it, jsonType)
                }.subscribe({ data ->
                    showContent()
                    // An empty or missing purchase record replaces the whole page with
                    // MyGeneralizeNormalFragment and returns before any list or the expiry text is
                    // filled.
                    if (data.purchase_record == null || data.purchase_record.isEmpty()) {
                        showNormalFragment()
                        return@subscribe
                    }
                    tv_out_time.text = data.expire_time_tip
                    (rv_car_pro.adapter as RBAdapter<MyGeneralizePackageInfo.Che300>).withData(data.che300_pro).refresh()
                    (rv_car_price.adapter as RBAdapter<MyGeneralizePackageInfo.Che300>).withData(data.che300_c2c).refresh()
                    (rv_buy_his.adapter as RBAdapter<MyGeneralizePackageInfo.PurchaseRecord>).withData(data.purchase_record).refresh()

                    if (data.che300_pro.isNotEmpty()) {
                        // The store entry links to the first item's detail_url only. It is bound
                        // only when the list has at least one item.
                        val url = data.che300_pro[0].detail_url
                        tv_car_pro_generalize_store.onClick {
                            // Tracking and opening the web page run only inside the requireAuth
                            // callback.
                            AuthHelper.checkPermission(context!!, this@MyPackageGeneralizeFragment, 7) {
                                EventTracker(context)
                                        .put("来源", "我的推广_套餐推广")
                                        .track("进入专业版推广店铺详情")
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), SimpleWebViewActivity::class.java, arrayOf("url" to url))
                            }
                        }
                    }
                    if (data.che300_c2c.isNotEmpty()) {
                        val url = data.che300_c2c[0].detail_url
                        tv_car_price_generalize_store.onClick {
                            AuthHelper.checkPermission(context!!, this@MyPackageGeneralizeFragment, 7) {
                                EventTracker(context)
                                        .put("来源", "我的推广_套餐推广")
                                        .track("进入个人版推广店铺详情")
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), SimpleWebViewActivity::class.java, arrayOf("url" to url))
                            }
                        }
                    }
                }) { t ->
                    showError("网络开小差，请检查网络！")
                    t.printStackTrace()
                    // A failed load shows the toast and then the network error view.
                    showBadNetwork()
                }
    }

    private fun showNormalFragment() {
        // The container is cleared before the child fragment is put into ll_container.
        ll_container.removeAllViews()
        val pagerType = MyGeneralizeNormalFragment.packageType
        val mFragment = MyGeneralizeNormalFragment()
        val bundle = Bundle()
        // The pager type from MyGeneralizeNormalFragment is passed on as the "pagerType" argument.
        bundle.putInt("pagerType", pagerType)
        mFragment.arguments = bundle
        childFragmentManager.beginTransaction().replace(R.id.ll_container, mFragment).commit()
    }

}
