package com.ralrevel.kotlin.modules.store

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ManageType
import com.ralrevel.price.data.store.DealerInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtil
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.StringUtil
import com.peldevia.viewlibrary.CheckView
import com.peldevia.viewlibrary.HorizontalListView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class DirectStoreListActivity : MVPActivity() {
    lateinit var persenter: DirectStoreTagStore

    override fun createPresenter() {
        persenter = DirectStoreTagStore(mContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_direct_store_list
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("")
        titleBar.showRightButton()
        titleBar.rightButton.id = R.id.mTabTitleBarRightButtonID
        val searchIcon = createSearchIcon()
        titleBar.addView(searchIcon)
        searchIcon.onClick {
            AnkoInternals.internalStartActivity(this@DirectStoreListActivity, DirectStoreSearchActivity::class.java, arrayOf("cityId" to selectCity.city_id.toString()))
        }
        setupCityView()
        initManageTypes()
        findViewById<CheckView>(R.id.cv_sort).apply {
            isChecked = true
        }
        findViewById<CheckView>(R.id.cv_sort).setOnClickListener {
            val key = if (findViewById<CheckView>(R.id.cv_sort).isChecked) findViewById<CheckView>(R.id.cv_sort).text.toString() else ""
            PopupUtils.showPopupAsDropDown(PopupHelper3.showCheckListPopup(mContext, key, sortOptions, object : PopupHelper3.OnChoseListener {
                override fun chose(text: String?) {

                    findViewById<CheckView>(R.id.cv_sort).apply {
                        isChecked = true
                    }
                    when (text
                            ) {
                        "商家指数降序 " -> {
                            sortKey = "score"
                        }
                        "经营规模降序 " -> {
                            sortKey = "manage"
                        }
                        "优先认证商家 " -> {
                            sortKey = "certify"
                        }
                        "" -> {
                            sortKey = "default"
                        }
                    }
                    findViewById<CheckView>(R.id.cv_sort).text = text
                    updateSelectedTags()
                }
            }), findViewById<View>(R.id.v_line))
        }
        findViewById<CheckView>(R.id.cv_manage).setOnClickListener {
            if (manageList.size < 2) {
                return@setOnClickListener
            }

            findViewById<CheckView>(R.id.cv_manage).apply {
                isChecked = true
            }
            PopupHelper3.showManageTypePopup(mContext, manageList, 6, object : PopupHelper3.ManageTypeCallback {
                override fun onManageTypesSelected(selectedList: List<ManageType>) {
                    manageList = ArrayList(selectedList)
                    updateSelectedTags()
                    findViewById<CheckView>(R.id.cv_manage).apply {
                        isChecked = false
                    }
                }

            }).apply {
                PopupUtils.showPopupAsDropDown(this, findViewById<View>(R.id.v_line))
                this.setOnDismissListener {
                    findViewById<CheckView>(R.id.cv_manage).apply {
                        isChecked = false
                    }
                }
            }

        }
        findViewById<RefreshLayout>(R.id.refresh).apply {
            setAdapter(SBAdapter<DealerInfo>(mContext)
                    .setLayoutId(R.layout.item_direct_store_list)
                    .setConverter(this@DirectStoreListActivity::bindView))
                    .setShowBackToTop(true)
                    .setEmptyTitle("暂无匹配的车商")
                    .setEmptyImage(R.drawable.img_no_direct_store)
                    .setRefreshListener { requestDealers(true) }
                    .setLoadMoreListener { requestDealers(false) }

        }

        tagAdapter = SBAdapter<ManageType>(mContext)
                .setLayoutId(R.layout.select_item).let {
                    it.setConverter { holder, item ->
                        holder.setText(R.id.tv_select, item.name)
                        holder.getView<View>(R.id.delete).setOnClickListener {
                            deselectManageType(item)
                        }
                    }
                }
        findViewById<HorizontalListView>(R.id.hlv_tag).apply {
            adapter = tagAdapter
        }

    }

    private fun setupCityView() {
        city = titleBar.rightButton
        selectCity = CityHelp.CityNameHelper.loadSelectedCity(this) ?: City()
        var selectCityName = selectCity.city_name
        if (StringUtil.isEmpty(selectCityName)) {
            selectCityName = ""
        }
        cityName = selectCityName!!
        city.text = cityName
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow2down_white_28_16)
        drawable!!.setBounds(0, 0, this.dip(14), this.dip(8))
        city.setCompoundDrawables(null, null, drawable, null)
        city.compoundDrawablePadding = this.dip(5)
        city.setOnClickListener {

            EventTracker(mContext).logEvent("", "").property_value("")
            AnkoInternals.internalStartActivityForResult(this, GetCityActivity::class.java, 6000, arrayOf())
        }
    }

    private fun createSearchIcon(): ImageView {
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_search_white_24dp)
        val finalLeftLabelView = ImageView(this)
        finalLeftLabelView.backgroundDrawable = drawable
        val labelLp = RelativeLayout.LayoutParams(this.dip(24), this.dip(24))
        labelLp.addRule(RelativeLayout.LEFT_OF, R.id.mTabTitleBarRightButtonID)
        labelLp.addRule(RelativeLayout.CENTER_VERTICAL)
        labelLp.rightMargin = this.dip(15)
        finalLeftLabelView.layoutParams = labelLp
        return finalLeftLabelView
    }

    fun bindView(holder: Holder, item: DealerInfo) {
        holder.setText(R.id.tv_name, item.dealer_name)
        holder.setText(R.id.location, item.address)
        holder.setText(R.id.tv_score, "" + item.score)
        if (item.manage.isEmptyStr()) {
            holder.getView<TextView>(R.id.tv_manage).goneView()
        } else {
            holder.getView<TextView>(R.id.tv_manage).showView()
            holder.setText(R.id.tv_manage, "" + item.manage)
        }
        if (item.is_top == "1") {
            holder.getView<View>(R.id.ll_brand).visibility = View.VISIBLE
            holder.getView<View>(R.id.tv_top).visibility = View.VISIBLE
            holder.setText(R.id.tv_brand_car_number, "" + item.onsale_count + "")
            holder.setText(R.id.tv_brand_name, item.onsale_brands.replace(",", " "))
        } else {
            holder.getView<View>(R.id.ll_brand).visibility = View.GONE
            holder.getView<View>(R.id.tv_top).visibility = View.GONE
        }
        val marketCount = holder.getView<TextView>(R.id.tv_market_car_number)
        val marketCountLabel = holder.getView<TextView>(R.id.tv_market_car_number_label)
        marketCount.text = item.onsale_count
        if (item.onsale_count.isNotEmptyStr() && item.onsale_count != "0") {
            marketCount.showView()
            marketCountLabel.showView()
        } else {
            marketCount.goneView()
            marketCountLabel.goneView()
        }
        holder.getView<View>(R.id.tv_authed).visibility = ifElse(item.is_certified == "1", View.VISIBLE, View.GONE)
        holder.itemView.onClick {
            EventTracker(this@DirectStoreListActivity).logEvent("", "").property_value("")
            AnkoInternals.internalStartActivity(this@DirectStoreListActivity, SimpleWebViewActivity::class.java, arrayOf("url" to item.detail_url))
        }
    }

    var manageList = ArrayList<ManageType>()
    var sortKey = "default"
    lateinit var tagAdapter: SBAdapter<ManageType>
    var brandId = 0
    var seriesId = 0
    var priceRange = ""
    lateinit var city: TextView
    var cityName = ""
    var page = 1
    var seriesFilter = ""
    var categoryFilter = ""
    lateinit var selectCity: City
    private val manageTypeKey = "manage_type" + javaClass.name

    override fun initData() {

    }

    val sortOptions = arrayListOf(
            "",
            "商家指数降序 ",
            "优先认证商家 ",
            "经营规模降序 "
    )
    val filterOptions = arrayListOf(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""

    )

    private fun initManageTypes() {
        manageList.add(0, ManageType("-1", "", true))
        val cachedTypes = SharedUtil.getString(mContext, manageTypeKey)
        cachedTypes?.let { parseManageTypes(it) }
        fetchManageTypes()
    }

    private fun fetchManageTypes() {
        val keyFuncs = HttpUtil.Builder("/pro/v1/dealer/manage")
                .Obget()
        keyFuncs.applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    // only parse the server list when nothing was cached yet
                    if (SharedUtil.getString(mContext, manageTypeKey) == null) {
                        parseManageTypes(it.data)
                    }
                    SharedUtil.putString(mContext, manageTypeKey, it.data)
                }, { it.printStackTrace() })


    }

    private fun parseManageTypes(data: String) {
        manageList.addAll(JsonUtil.fromJsonList(data, object : TypeToken<List<ManageType>>() {}) as ArrayList<ManageType>)
        requestDealers(true)
    }

    // the sign is the encrypted concatenation of the request parameters
    private fun buildSignature(): String {
        var sign = ""
        if (brandId > 0) sign += "brand_id$brandId"
        when (priceRange) {
            "" -> sign += "price_range0,3"
            "" -> {
            }
            "" -> sign += "price_range30,9999"
            else -> sign += "price_range" + priceRange.replace("", "").replace("-", ",")
        }
        sign += "page$page"
        sign += "page_size" + "20"
        if (seriesId > 0) sign += "series_id$seriesId"
        return Crypt.getEncryptText(mContext, sign)
    }

    private fun buildQueryParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params.put("sort", """{"$sortKey": "desc"}""")
        if (selectCity.city_id != 0) {
            params.put("city_id", selectCity.city_id.toString())
        }
        return params
    }

    private fun deselectManageType(type: ManageType) {
        manageList.filter { it.id == type.id }.map { type.selected = false }
        if (manageList.filter { it.selected }.isEmpty()) {
            manageList[0].selected = true
        }
        updateSelectedTags()
    }

    fun requestDealers(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        val params = buildQueryParams()
        if (manageList.filter { it.selected }.isNotEmpty()) {
            if (!manageList[0].selected) {
                var manageIds = manageList.filter { it.selected }
                        .map { it.id }
                        .reduce { acc, s -> "$acc,$s" }
                params.put("manage_ids", manageIds)

            }
        }
        HttpUtil.Builder("demo/dealer/index_new")
                .Params(params)
                .Params("page", page.toString() + "")
                .Params("page_size", "20" + "")
                .Params("sign", buildSignature() + "")
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map { BaseModel(it) }
                .subscribe({
                    val gson = Gson()
                    val recordStr: String? = JsonUtil.getString(it.data, "record")

                    val dealerListType = object : TypeToken<List<DealerInfo>>() {}.type
                    val dealerType = if (dealerListType is ParameterizedType && dealerListType.isWildcard()) {
                        dealerListType.rawType
                    } else {
                        dealerListType.removeTypeWildcards()
                    }
                    val dealerInfoList: List<DealerInfo>? = gson.fromJson(recordStr, dealerType)
                    dealerInfoList?.let {
                        page++
                        if (isRefresh) {
                            findViewById<RefreshLayout>(R.id.refresh).apply {
                                setData(it)
                            }
                        } else {
                            findViewById<RefreshLayout>(R.id.refresh).apply {
                                addData(it)
                            }
                        }
                    } ?: run {
                        findViewById<RefreshLayout>(R.id.refresh).apply {
                            onRequestError()
                        }
                    }
                }, {
                    findViewById<RefreshLayout>(R.id.refresh).apply {
                        onRequestError()
                    }
                })

    }

    fun updateSelectedTags() {
        val selected = ArrayList<ManageType>(manageList.filter { it.selected && it.id != "-1" })
        tagAdapter.setData(selected)
        findViewById<HorizontalListView>(R.id.hlv_tag).apply {
            visibility = if (selected.isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<RefreshLayout>(R.id.refresh).showRefreshing()
        requestDealers(true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            6000 -> {
                data?.getParcelableExtra<City>("get_city_result_key")?.let { cityResult ->
                    selectCity = cityResult
                    cityName = selectCity.city_name
                    city.text = cityName
                    page = 1
                    findViewById<RefreshLayout>(R.id.refresh).apply {
                        with(listView) {
                            setSelection(0)
                        }
                    }.refresh()
                }
            }
        }
    }
}
