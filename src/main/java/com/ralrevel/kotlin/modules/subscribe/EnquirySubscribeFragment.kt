package com.ralrevel.kotlin.modules.subscribe

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.price.R
import com.ralrevel.price.activity.BookEnquiryListActivity
import com.ralrevel.price.data.BookEnquiryInfo
import com.ralrevel.price.modules.MvpFragment
import kotlinx.android.synthetic.main.fragment_enquiry_subscribe.*

/**
 * 同行批发订阅: the enquiry conditions the dealer subscribed to (SubscribeApi.addInquireSubscribe);
 * a row opens the wholesale cars that match it.
 */
class EnquirySubscribeFragment : MvpFragment() {
    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.fragment_enquiry_subscribe

    override fun initViews() {
        refresh_layout
                .setAdapter(ListViewAdapter<BookEnquiryInfo>(context)
                        .setLayoutId(R.layout.item_book_manager_list)
                        .setConverter { h, item -> bindViewData(h as Holder, item) })
                .setRefreshListener { refreshData() }
                .setEmptyTitle("暂未订阅同行批发车源")
        v_subscribe.visibility = View.GONE // the layout's 订阅 is the platform tab's: this tab adds none
        refreshData()
    }

    fun bindViewData(holder: Holder, item: BookEnquiryInfo) {
        holder.setText(R.id.model, listOf(item.brand_name, item.series_name, item.car_name).filter { it.isNotEmpty() }.joinToString(" "))
        holder.setText(R.id.lable, listOf(item.year, item.mile, item.color, item.gear, item.discharge).filter { it.isNotEmpty() }.joinToString(" | "))
        // the row's 删除 / 修改 are the platform tab's: nothing here deletes or changes an enquiry subscription
        holder.getView<View>(R.id.delete).visibility = View.GONE
        holder.getView<View>(R.id.alter).visibility = View.GONE
        holder.itemView.setOnClickListener {
            startActivity(Intent(context, BookEnquiryListActivity::class.java).putExtra("info", item))
        }
    }

    /** Reloads the subscriptions (the manager calls this when the tab is shown). */
    fun refreshData() {
        HttpUtil.Builder("demo/Inquire_subscribe/lists")
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        showMessage(it.msg)
                        refresh_layout.onRequestError()
                        return@subscribe
                    }
                    val json = JsonUtils.getString2(it.data, "lists") ?: "[]"
                    refresh_layout.setData(Gson().fromJson<List<BookEnquiryInfo>>(json, object : TypeToken<List<BookEnquiryInfo>>() {}.type))
                }, {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                })
    }
}
