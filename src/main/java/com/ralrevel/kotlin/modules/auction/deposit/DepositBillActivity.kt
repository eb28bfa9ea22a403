/*
 * Shows the user's deposit balance and a paged list of deposit bill records. initViews sets up the
 * RefreshLayout with an adapter whose converter calls bindViewData, and turns on load-more. Its
 * refresh listener calls loadBills(true) and its load-more listener calls loadBills(false).
 * loadBills posts the current pageNo, wraps the raw response in BaseModel, and then either
 * replaces or appends the parsed records. pageNo is the only state shared between calls. It is
 * reset by a refresh and moves forward only when a page parses.
 */
package com.ralrevel.kotlin.modules.auction.deposit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.price.R
import com.ralrevel.price.data.DepositBillInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.functions.Func1

/**
 * 保证金明细记录
 */
class DepositBillActivity : MVPActivity() {

    /**
     * Next page to request. A failed or unparsable response leaves it unchanged, so the next
     * load-more asks for the same page again.
     */
    var pageNo: Int = 1

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("保证金明细记录")
        val refreshLayout = findViewById<RefreshLayout>(R.id.refresh_layout)
        // The converter casts the adapter's holder to Holder so each row is filled by
        // bindViewData.
        refreshLayout.setAdapter(ListViewAdapter<DepositBillInfo>(mContext).setLayoutId(R.layout.item_deposit_bill).setConverter { h, item -> bindViewData(h as Holder, item) }
        ).setEmptyTitle("您还没有明细记录").setEmptyImage(R.drawable.ic_no_coin_bill).setRefreshEnabled(false).setRefreshListener {
            loadBills(true)
        }.setLoadMoreEnabled(true).setLoadMoreListener {
            loadBills(false)
        }.refresh()
    }

    fun bindViewData(holder: Holder, item: DepositBillInfo) {
        holder.setText(R.id.tv_type, item.status_msg)
        holder.setText(R.id.tv_price, item.price)
        holder.setText(R.id.tv_date, item.time)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvState = holder.getView<TextView>(R.id.tv_state)
        tvState.visibility = View.GONE
        // Statuses "2" to "5" get refund styling: an arrow, an orange price and a refund number.
        // Any other status, including null, gets the trade styling.
        if (item.status in listOf("2", "3", "4", "5")) {
            holder.getView<View>(R.id.v_arrow).visibility = View.VISIBLE
            if (item.status == "4") {
                tvState.visibility = View.VISIBLE
                tvState.text = "交易关闭"
            }
            holder.setText(R.id.tv_order_number, "退还单号：${item.orderId}")
            tvPrice.setTextColor(resources.getColor(R.color.yellow_ff6600))
        } else {
            holder.getView<View>(R.id.v_arrow).visibility = View.GONE
            tvState.visibility = View.GONE
            tvPrice.setTextColor(resources.getColor(R.color.gray333333))
            holder.setText(R.id.tv_order_number, "交易单号：${item.orderId}")
        }
        // Every status except "1" opens the refund-state screen when tapped, including statuses
        // outside "2" to "5". A row with status "1" does nothing.
        holder.itemView.onClick {
            if (item.status != "1") {
                startActivity<DepositRefundStateActivity>("orderID" to item.orderId)
            }
        }
    }

    /**
     * This subclass keeps the List<DepositBillInfo> type at runtime, so Gson builds typed elements
     * instead of generic maps.
     */
    private class BillListTypeToken : TypeToken<List<DepositBillInfo>>()

    /**
     * Turns each raw response string into a BaseModel, so the subscriber reads its data field.
     */
    private object BaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String) = BaseModel(t)
    }

    fun loadBills(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
        }
        // For example, after two successful loads pageNo is 3, and the next load-more posts
        // page=3.
        HttpUtil.Builder("demo/auction/get_bond_list").Params("page", pageNo.toString()).Obpost().applySchedulers().map(BaseModelMapper).subscribe({
            // The balance label is updated on every successful response, even one whose records
            // then fail to parse.
            findViewById<TextView>(R.id.tv_deposit_number).text = "￥" + JsonUtils.getString2(it.data, "bond")
            // If the record string is null, parsing is skipped and billList stays null, which is
            // reported below as a request error.
            val billList = JsonUtils.getString2(it.data, "record")?.let { Gson().fromJson<List<DepositBillInfo>>(it, BillListTypeToken().type) }
            if (billList != null) {
                pageNo++
                val refreshLayout = findViewById<RefreshLayout>(R.id.refresh_layout)
                if (isRefresh) {
                    refreshLayout.setData(billList)
                } else {
                    refreshLayout.addData(billList)
                }
            } else {
                findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
            }
        }, {
            // Network and mapping failures also end the layout's loading state through
            // onRequestError, and pageNo is not advanced.
            it.printStackTrace()
            findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
        })
    }

    fun initEvents() {

    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_deposit_bill
}
