/*
 * Shows a query page where the user agrees to terms and creates a new order, plus a short list of
 * recent orders under it. Setup in initViews reads the page title, registers for EventBus and
 * wires the buttons; initData fills the banner; onResume reloads the order list. loadOrderList
 * fetches orders through the shared TaoBaoOrderHelper object, parses them with Gson and rebuilds
 * the ListView adapter, which binds each row through bindViewData. Creating, deleting, refunding
 * and opening orders, and several bus events, all end by calling loadOrderList again. The activity
 * unregisters from EventBus in onDestroy.
 */
package com.ralrevel.kotlin.modules.taobao

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.hasWildcards
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.TaoBaoInfo
import com.ralrevel.price.event.PayCancelEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_taobao_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class TaoBaoQueryActivity : MVPActivity() {

    /**
     * One manager is shared by every swipe row the adapters bind, and it lives as long as the
     * activity, so it outlasts each adapter that loadOrderList builds.
     */
    val itemManager = SwipeItemManager()

    override fun getLayoutId(): Int = R.layout.activity_taobao_query

    override fun initViews(savedInstanceState: Bundle?) {
        TaoBaoOrderHelper.let{
            // A "title" extra, when given, overwrites sourceType on the shared helper object;
            // payCancel later compares events against this value. Without the extra, the value
            // from the helper's last use is kept.
            it.sourceType = intent.getStringExtra("title")?:it.sourceType
            setTitleText(it.sourceType)
        }
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        tv_example.setSingleClickListener {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getSampleReportUrl(pageTitle))
        }

        tv_more.onClick {
            // This passes the raw extra, which may be null, and not the resolved sourceType.
            startActivity<TaoBaoOrderActivity>("title" to intent.getStringExtra("title"))
        }

        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }

        tv_agreement.setSingleClickListener {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAgreementUrl(pageTitle))
        }

        tv_agreement2.setSingleClickListener {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAuthorizeUrl(pageTitle))
        }

        tv_query.setSingleClickListener { submitQuery() }

        bindChargeViews()
    }

    fun bindChargeViews(){
        // The helper is given the biz code and the three views it should fill with charge and VIP
        // details.
        BusinessUrlHelper.fetchBusinessUrl(TaoBaoOrderHelper.bizCode,this,tv_charge,v_vip,tv_vip)
    }

    override fun initData() {
        // A null or empty banner list leaves the banner view as it is, and errors are only
        // printed.
        BannerHelper.fetchHomeBanners("14").subscribe({ banners ->
            if (banners != null && banners.size > 0) BannerHelper.showBanners(banner, banners)
        }, { it.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the list show changes made in other screens, such as the
        // full order list or the web pages.
        loadOrderList()
    }

    private fun submitQuery() {
        // No order is created until the agreement box is ticked; otherwise the box shakes to draw
        // attention.
        if (!checkbox.isChecked) {
            showToast("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return
        }
        TaoBaoOrderHelper.createOrder(this) { loadOrderList() }
    }

    private fun loadOrderList() {
        // The request asks for a page size of 3. Its raw response is wrapped in BaseModel, so
        // status and data can be read from it.
        TaoBaoOrderHelper.orderListRequest
                .Params("page_size", "3")
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe(
                        {
                            // When status is false, nothing changes, and the section keeps
                            // whatever the last successful load showed.
                            if (it.status) {
                                val list = JsonUtils.getString2(it.data, "lists")?.let { lists ->
                                    // wildcard-free type so Gson can build the list
                                    val type = OrderListTypeToken().type
                                    val rawType = if (type is ParameterizedType && type.hasWildcards()) type.rawType else type.removeWildcards()
                                    Gson().fromJson<List<TaoBaoInfo>>(lists, rawType)
                                }
                                // Each non-empty result gets a new adapter, so rows are bound
                                // again from fresh TaoBaoInfo objects.
                                if (list!!.isNotEmpty()){
                                    ll_recent.showView()
                                    lv_history.adapter = ListViewAdapter<TaoBaoInfo>(this)
                                            .withData(list)
                                            .setLayoutId(R.layout.item_taobao_order_list)
                                            .setConverter { h, item -> bindViewData(h as Holder, item) }
                                    // The "more" link is shown only when the response's show_more
                                    // flag is true.
                                    tv_more.showOrGone(JsonUtils.getBoolean(it.data, "show_more"))
                                }else{
                                    ll_recent.goneView()
                                }
                            }
                        }, { it.printStackTrace() })
    }

    fun bindViewData(holder: Holder, item: TaoBaoInfo) {
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_order_number,"订单号 ${item.orderId}")
        holder.setText(R.id.tv_date,item.timestamp)
        val tv_status = holder.getView<TextView>(R.id.tv_status)
        val iv_status = holder.getView<ImageView>(R.id.iv_status)
        // This local function captures this row's holder and item. The detail callback can then
        // change the item and redraw the same row without a list reload.
        fun updateStatus(){
            holder.setVisible(R.id.tv_refund,item.showRefund == "1")
            val drawable = GradientDrawable()
            drawable.cornerRadius = dip(2).toFloat()
            drawable.setStroke(dip(1), item.strokeColor.parseColor())
            drawable.setColor(item.solidColor.parseColor())
            tv_status.setTextColor(item.strokeColor.parseColor())
            tv_status.setBackgroundDrawable(drawable)
            // The icon is cleared first, because only statuses "-1" and "-2" set one and a reused
            // row could otherwise keep an old icon.
            iv_status.setImageDrawable(BitmapDrawable())
            // For example, status "-2" shows "报告已出" with the overdue icon. A status that matches
            // no branch leaves the text as it was.
            when(item.status){
                "-1"->{
                    tv_status.setText("退款成功")
                    iv_status.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "3"->tv_status.setText("查询中")
                "4"->tv_status.setText("报告已出")
                "-2"->{
                    tv_status.setText("报告已出")
                    iv_status.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "2"->tv_status.setText("待授权")
                "-4"->tv_status.setText("交易关闭")
            }
        }
        updateStatus()
        val swipe = holder.getView<SwipeLayout>(R.id.swipe_layout)
        itemManager.bind(swipe)
        // orders with status 2 or 3 cannot be swiped open
        swipe.setSwipeEnabled(!"3,2".contains(item.status))
        holder.getView<TextView>(R.id.tv_delete).onClick {
            TaoBaoOrderHelper.deleteOrders(item.orderId,this@TaoBaoQueryActivity){
                loadOrderList()
            }
        }
        holder.getView<TextView>(R.id.tv_refund).onClick {
            TaoBaoOrderHelper.showRefundConfirm(item.orderId,this@TaoBaoQueryActivity){
                loadOrderList()
            }
        }
        holder.itemView.onClick {
            // The first lambda copies the fresh status and colours into this item and redraws the
            // row in place; the second reloads the whole list.
            TaoBaoOrderHelper.loadOrderDetail(item.orderId,this@TaoBaoQueryActivity,{
                item.status = it.status
                item.solidColor = it.solidColor
                item.strokeColor = it.strokeColor
                updateStatus()
            }){
                loadOrderList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadOrderList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reQuery(info: TaoBaoInfo) {
        sv_container.fullScroll(View.FOCUS_UP)
        EventTracker(mContext).put("来源","历史订单重新查询").track("进入个人信息查询")
    }

    /**
     * This handler has no thread mode, unlike the two above, so it runs on the thread that posts
     * the event. Only cancellations whose order_type equals the current sourceType trigger a
     * reload.
     */
    @Subscribe
    fun payCancel(event: PayCancelEvent){
        if (event.order_type == TaoBaoOrderHelper.sourceType){
            loadOrderList()
        }
    }

    companion object {

        /**
         * This is passed to ReportUrls to build the sample, agreement and authorization page URLs.
         */
        val pageTitle = "淘宝查询"
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * As a subclass, it keeps the List<TaoBaoInfo> type argument at runtime, and loadOrderList
     * reads that type for Gson.
     */
    class OrderListTypeToken : TypeToken<List<TaoBaoInfo>>()

}
