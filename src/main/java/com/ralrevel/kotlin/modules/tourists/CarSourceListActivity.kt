/*
 * Shows a paged list of car sources loaded through ContactPresenter with subType "car", and binds
 * each row's delete and call actions. The presenter answers through the TouristsListView
 * callbacks: onDataLoaded gets raw JSON, parses it, and replaces or extends the list in
 * refresh_layout, while onLoadError switches the screen by error code. initViews calls
 * initPresenter first because persenter is lateinit and every listener reaches it. Filter
 * conditions are edited in TouristsBookActivity, and its result starts a fresh load with the
 * returned data.
 */
package com.ralrevel.kotlin.modules.tourists

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralrevel.kotlin.help.VipChecker
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.CarSourceInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.NoDataView
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_car_source_list.*
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

class CarSourceListActivity : MVPActivity(), TouristsListView {
    /**
     * lateinit, so any access before initPresenter throws; the refresh callbacks and row actions
     * all depend on it.
     */
    lateinit var persenter: ContactPresenter
    fun initPresenter() {
        persenter = ContactPresenter(this, subType = "car")
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initPresenter()
        setTitleText("优质车源")
        titleBar.showRightButton()
        titleBar.setRightButtonText("已联系")
        titleBar.setRightClickListener {
            EventTracker(mContext).addParam("来源", "优质车源")
                .onEvent("优质车源_已联系")
            // The contacted list opens only if checkOptionalPackage runs this callback; the event
            // is tracked either way.
            VipChecker.checkOptionalPackage(mContext, 5) {
                startActivity<CarSourceContactedListActivity>()
            }
        }

        //管理收车条件
        receive_manager.setOnClickListener { openTouristsBook() }

        // Each row goes through bindView. Pull to refresh asks the presenter for a fresh list
        // (true) and load more asks for the next page (false). The empty view's button opens the
        // same filter screen as receive_manager.
        val refreshLayout = refresh_layout
            .setAdapter(ListViewAdapter<CarSourceInfo>(mContext).setLayoutId(R.layout.item_car_source_list)
                .setConverter { h, item -> bindView(h as Holder, item) }).setShowBackToTop(true)
            .setEmptyView(NoDataView(mContext).setButtonBackground(R.drawable.round_btn).setButtonClickListener {
                openTouristsBook()
            })
            .setEmptyTitle("暂无优质车源，添加或修改收车管理条件获取优质车源").setEmptySubtitle("收车管理")
            .setEmptyImage(R.drawable.img_no_car_tourists)
            .setRefreshListener {
                persenter.loadList(true)
            }
            .setLoadMoreListener {
                persenter.loadList(false)
            }
        // Starts the first load as soon as the views are set up.
        refreshLayout.refresh()
    }

    fun bindView(holder: Holder, item: CarSourceInfo) {
        //图标
        holder.getView<ImageView>(R.id.icon).loadImage(item.brandpic)
        //标题
        holder.setText(R.id.title, item.carName)
        //具体信息
        val text = if (item.newCarPrice.isNullOrEmpty()) {
            persenter.joinNonEmpty("${item.mileAge}万公里", "${item.regDate}上牌", item.cityName)
        } else {
            persenter.joinNonEmpty("${item.mileAge}万公里", "${item.regDate}上牌", item.cityName, "新车价：${item.newCarPrice}万")
        }
        holder.setText(R.id.text, text)
        //收车价格
        holder.setText(R.id.price, "${item.price}万元")
        //创建时间
        holder.setText(R.id.time, item.createDate)
        //删除
        holder.setOnClickListener(R.id.delete) {
            EventTracker(mContext).addParam("来源", "优质车源")
                .addParam("车系", item.carName)
                .addParam("上牌时间", item.regDate)
                .addParam("公里数", "${item.mileAge}万公里")
                .onEvent("优质车源_删除")
            // Delete and call go through the same VipChecker gate, so the dialog appears only when
            // the check runs its callback.
            VipChecker.checkOptionalPackage(mContext, 5) {
                persenter.showDeleteDialog(mContext, "确认删除此车源?", item.carId)
            }
        }
        //电话
        holder.setOnClickListener(R.id.call) {
            EventTracker(mContext).addParam("来源", "优质车源")
                .onEvent("优质车源_电话联系")
            VipChecker.checkOptionalPackage(mContext, 5) {
                persenter.showCallDialog(this@CarSourceListActivity, item.tel, item.carId)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // When the user comes back to this screen, for example after a call, the presenter checks
        // the contacted state again.
        persenter.checkContacted(mContext)
    }

    override fun stopRefreshing() {
        refresh_layout.showRefreshing()
    }

    override fun onDataLoaded(refresh: Boolean, data: String) {
        val type = object : TypeToken<List<CarSourceInfo>>() {}.type
        // Parameterized types with wildcard arguments are parsed by their raw type
        val listType = if (type is ParameterizedType && TypeUtils.hasWildcard(type)) {
            type.rawType
        } else {
            TypeUtils.removeWildcards(type)
        }
        // Gson returns null for empty input, and then neither the list nor receive_manager
        // changes.
        val list: List<CarSourceInfo>? = Gson().fromJson(data, listType)
        if (list != null) {
            // A refresh replaces the rows and a load more appends them, following the flag the
            // presenter passes back.
            if (refresh) {
                refresh_layout.setData(list)
            } else {
                refresh_layout.addData(list)
            }

            //空车源不显示收车管理
            if (list.isEmpty()) {
                receive_manager.visibility = View.GONE
            } else {
                receive_manager.visibility = View.VISIBLE
            }
        }
    }

    override fun onLoadError(errorCode: Int) {
        // The right button is shown first so that only code 10 hides it. Code 10 covers the list
        // with the VIP mask, code 20 sets an empty list so the empty view shows, and any other
        // code uses the layout's request-error state.
        titleBar.showRightButton()
        //出错不显示收车管理
        receive_manager.visibility = View.GONE
        when (errorCode) {
            10 -> {
                titleBar.hideRightButton()
                showVipMask()
            }
            20 -> {
                refresh_layout.setData(ArrayList<CarSourceInfo>())
            }
            else -> {
                refresh_layout.onRequestError()
            }
        }
    }

    fun openTouristsBook(finishOnEmpty: Boolean = false) {
        EventTracker(mContext).addParam("来源", "优质车源")
            .onEvent("优质车源_收车管理")
        // Binding to DESTROY drops the result if the activity is destroyed before
        // TouristsBookActivity returns.
        ActivityResultStarter.with(this)
            .request(Intent(this, TouristsBookActivity::class.java)
                , "sub_type" to "car", "hasBaseCity" to true
            )
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                val subData = (it as Intent).getStringExtra("sub_data")
                // A returned sub_data starts a fresh load filtered by it. With no sub_data, the
                // screen closes only when finishOnEmpty is true, and the default is false.
                if (subData != null) {
                    stopRefreshing()
                    persenter.loadList(true, subData)
                } else if (finishOnEmpty) {
                    finish()
                }
            }
    }

    private fun showVipMask() {
        tv_lable.text = "不错过每一辆优质个人车源\n购买套餐即可免费获取"
        ll_mask.visibility = View.VISIBLE
        tv_vip.setOnClickListener {
            // The package page is built on DataLoader.BASE_SERVER and opened in the app's web view
            // through Router.
            val url = "${DataLoader.BASE_SERVER}/h5pages/H5pages/newPackage?type=2&hiddenTitleBar=true"
            Router.build("che300://open/webv/$url").go(mContext)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_car_source_list

    /**
     * Nothing to do here, because loading starts from initViews.
     */
    override fun initData() {

    }
}
