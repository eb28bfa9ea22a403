/*
 * Shows a paged, refreshable list of car sources. The presenter drives the loading, and the
 * activity turns each JSON result into list rows. initViews creates the presenter before wiring
 * the adapter, because the refresh and load-more listeners call the presenter and the final
 * refresh() starts the first load. Each loaded page arrives in onDataLoaded and either replaces
 * the list or is appended to it; failures go through onLoadError.
 */
package com.ralrevel.kotlin.modules.tourists

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.CarSourceInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import kotlinx.android.synthetic.main.activity_tourists_contacted_list.*
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class CarSourceContactedListActivity : MVPActivity(), TouristsListView {
    /**
     * Reading this before initPresenter runs throws UninitializedPropertyAccessException, and
     * bindView and both list listeners read it.
     */
    lateinit var persenter: ContactPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_tourists_contacted_list
    }

    fun initPresenter() {
        persenter = ContactPresenter(this, "contacted", "car")
    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Must come before the adapter setup, since the refresh() at its end fires the refresh
        // listener, which uses the presenter.
        initPresenter()
        setTitleText("已联系车源")
        refresh_layout.setAdapter(ListViewAdapter<CarSourceInfo>(mContext)
                .setLayoutId(R.layout.item_car_source_list)
                .setConverter { h, item -> bindView(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyTitle("暂无已联系车源")
                .setEmptyImage(R.drawable.img_no_car_tourists)
                .setRefreshListener {
                    persenter.loadList(true)
                }
                .setLoadMoreListener {
                    persenter.loadList(false)
                }
                .refresh()
    }

    fun bindView(holder: Holder, item: CarSourceInfo) {
        holder.getView<ImageView>(R.id.icon).loadImage(item.brandpic)
        holder.setText(R.id.title, item.carName)
        // The new-car price segment is added only when newCarPrice is non-null and non-empty;
        // otherwise only mileage, registration and city are joined.
        holder.setText(R.id.text, if (item.newCarPrice.isNullOrEmpty()) {
            persenter.joinNonEmpty("${item.mileAge}万公里", "${item.regDate}上牌", item.cityName)
        } else {
            persenter.joinNonEmpty("${item.mileAge}万公里", "${item.regDate}上牌", item.cityName,
                    "新车价：${item.newCarPrice}万")
        })
        holder.setText(R.id.price, "${item.price}万元")
        holder.setText(R.id.time, item.createDate)
        // Each listener captures this row's item, so delete and call act on the carId and tel of
        // the row that was bound.
        holder.setOnClickListener(R.id.delete, View.OnClickListener {
            persenter.showDeleteDialog(mContext, "确认删除此车源?", item.carId)
        })
        holder.setOnClickListener(R.id.call, View.OnClickListener {
            persenter.showCallDialog(this@CarSourceContactedListActivity, item.tel)
        })
    }

    override fun stopRefreshing() {
        refresh_layout.showRefreshing()
    }

    override fun onDataLoaded(refresh: Boolean, data: String) {
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic List<CarSourceInfo> type at runtime
        // for Gson.
        val listType = object : TypeToken<List<CarSourceInfo>>() {}.type
        // Wildcard-only parameterized types are read as their raw type
        val car: Type = if (listType is ParameterizedType && isWildcard(listType)) {
            listType.rawType
        } else {
            removeTypeWildcards(listType)
        }
        // When Gson returns null, as it does for empty input, the let block is skipped and the
        // list stays unchanged.
        gson.fromJson<List<CarSourceInfo>?>(data, car)?.let {
            if (refresh) {
                refresh_layout.setData(it)
            } else {
                refresh_layout.addData(it)
            }
        }
    }

    override fun onLoadError(code: Int) {
        // Code 10 closes the screen, code 20 sets an empty list so the empty view shows, and any
        // other code reports a request error.
        when (code) {
            10 -> finish()
            20 -> refresh_layout.setData(mutableListOf<Any>())
            else -> refresh_layout.onRequestError()
        }
    }
}
