/*
 * Shows the list of tourists who have already been contacted, with delete and call actions on each
 * row. A ContactPresenter created with "contacted" loads the data, and the refresh layout triggers
 * it through its refresh listener. The presenter reports back through the TouristsListView
 * callbacks onDataLoaded, onLoadError and stopRefreshing. Gson turns the loaded JSON into
 * TouristsInfo rows, and bindView fills each row.
 */
package com.ralrevel.kotlin.modules.tourists

import android.os.Bundle
import android.view.View
import com.ralrevel.price.R
import com.ralrevel.price.data.TouristsInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_tourists_contacted_list.*
import java.lang.reflect.ParameterizedType

/**
 * 已联系 列表
 */
class TouristsContactedListActivity: MVPActivity(),TouristsListView {
    lateinit var persenter: ContactPresenter
    override fun getLayoutId(): Int {
        return R.layout.activity_tourists_contacted_list
    }

    override fun initData() {
    }

    fun initPresenter() {
        // Must run before the refresh layout is set up, because the refresh listener and each
        // row's buttons use persenter.
        persenter = ContactPresenter(this,"contacted")
    }


    override fun initViews(bundle: Bundle?) {
        initPresenter()
        setTitleText("已联系客源")
        refresh_layout.setAdapter(ListViewAdapter<TouristsInfo>(mContext).setLayoutId(R.layout.item_tourists_list).setConverter { h, item -> bindView(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyTitle("暂无已联系客源")
                .setEmptyImage(R.drawable.img_no_car_tourists)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        // Every pull and the first refresh() call load with the refresh flag set
                        // to true.
                        persenter.loadList(true)
                    }
                })
                .refresh()
    }

    fun bindView(holder: Holder, item: TouristsInfo) {
        // Any non-empty tel must have at least 11 characters, since substring(7, 11) takes the 8th
        // to 11th characters, e.g. the last four digits of an 11-digit number.
        if (item.tel.length > 0) {
            holder.setText(R.id.title, "尾号" + item.tel.substring(7, 11) + "用户的求购意向：" + item.seriesName)
        }
        holder.setText(R.id.publishTime, item.createTime)
        holder.setText(R.id.text, persenter.joinNonEmpty(item.cityName, item.price, item.extraInfo))
        holder.setOnClickListener(R.id.delete, View.OnClickListener {
            // Deletion is confirmed through a dialog and identified by the row's sourceId.
            persenter.showDeleteDialog(mContext, "确认删除此客源?", item.sourceId)
        })
        holder.setOnClickListener(R.id.call, View.OnClickListener {
            persenter.showCallDialog(this@TouristsContactedListActivity, item.tel)
        })
    }

    override fun stopRefreshing() {
        refresh_layout.showRefreshing()
    }

    override fun onDataLoaded(isRefresh: Boolean, data: String) {
        val type = object : TypeToken<List<TouristsInfo>>() {}.type
        // wildcard parameterized types are resolved to their raw type
        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
        val list = Gson().fromJson<List<TouristsInfo>>(data, rawType)
        // A null parse result leaves the list unchanged.
        if (list != null) {
            refresh_layout.setData(list)
            if (list.isNotEmpty()) {
                // A non-empty page turns off loading more, so the whole list arrives in one load;
                // an empty list leaves that flag unchanged.
                refresh_layout.updateHasMore(false)
            }
        }
    }

    override fun onLoadError(code: Int) {
        // Code 20 is shown as an empty list, with its empty-state image, rather than as a request
        // error.
        if (code != 20) {
            refresh_layout.onRequestError()
        } else {
            refresh_layout.setData(ArrayList<TouristsInfo>())
        }
    }
}
