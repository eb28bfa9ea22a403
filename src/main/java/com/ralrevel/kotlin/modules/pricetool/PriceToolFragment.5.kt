package com.ralrevel.kotlin.modules.pricetool

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.ListPopupHelper
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.activity.DateActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.MenuHiddenEditText
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.Type
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.modules.price.PriceHistoryActivity
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.CarStateUtil
import com.ralrevel.price.util.Util
import com.branerio.result.startActivityWithResult
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.trello.rxlifecycle.a.c
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Entry screen of the price tool; every field is chosen through a picker or popup, and each choice
 * is written both to a field and to its label.
 */
class PriceToolFragment : MvpFragment() {

    private var vinLicense: VinLicenseModel? = null
    private var brandName: String = ""
    private var cityName: String = ""
    private var modelName: String = ""
    private var regDate: String = ""
    private var productionDate: String = ""
    private var brandId2: Int = -1
    private var mode: Int = -1
    private val pageTag: String

    /**
     * Each accessor returns one report-key constant; getFirstKey and getSecondKey pick the sample
     * and agreement URLs used by the click handlers below.
     */
    companion object {

        fun getFirstKey(): String {
            return FIRST_KEY
        }

        fun getSecondKey(): String {
            return SECOND_KEY
        }

        fun getTag3(): String {
            return THIRD_KEY
        }

        fun getFourthKey(): String {
            return FOURTH_KEY
        }

        fun getFifthKey(): String {
            return FIFTH_KEY
        }

        fun getSixthKey(): String {
            return SIXTH_KEY
        }
    }

    private fun bindClickHandlers() {
        requireView().findViewById<TextView>(R.id.tv_make_example).onClick {
            EventTracker(mContext)
                .addParam("新增来源", "估值定价页")
                .track("进入定价报告样例")
            recordClick()
            // The make-price sample uses the first key and the vehicle sample uses the second; the
            // agreement links follow the same pairing.
            val url = ReportUrls.getSampleReportUrl(getFirstKey())
            requireActivity().startActivity(
                Intent(requireActivity(), SimpleWebViewActivity::class.java)
                    .putExtra("url", url)
            )
        }
        requireView().findViewById<TextView>(R.id.tv_vehicle_example).onClick {
            recordClick()
            val url = ReportUrls.getSampleReportUrl(getSecondKey())
            requireActivity().startActivity(
                Intent(requireActivity(), SimpleWebViewActivity::class.java)
                    .putExtra("url", url)
            )
        }
        requireView().findViewById<ImageView>(R.id.iv_report_his).onClick {
            recordClick()
            // Tracking and navigation sit inside the callback, so nothing happens until it is
            // invoked.
            LoginUtils.requireLogin(mContext, object : LoginUtils.LoginCallback {
                override fun callBack() {
                    EventTracker(mContext)
                        .addParam("新增来源", "估值定价首页")
                        .track("估值定价首页查看历史记录")
                    // The history screen gets the current tab position as "tab", read at the
                    // moment the callback runs.
                    val tabIndex = requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition
                    val i = Intent(requireActivity(), PriceHistoryActivity::class.java)
                        .putExtra("tab", tabIndex)
                    requireActivity().startActivity(i)
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.ll_vin).onClick {
            recordClick()
            LoginUtils.requireLogin(mContext, object : LoginUtils.LoginCallback {
                override fun callBack() {
                    val i = Intent(requireActivity(), VinDivisionActivity::class.java)
                        .putExtra("sourse", 2).putExtra("fromDj", true)
                    requireActivity().startActivity(i)
                    // The event is sent after the screen is started, inside the login callback, so
                    // it only counts entries reached after login.
                    EventTracker(mContext)
                        .addParam("新增来源", "估值定价首页")
                        .track("估值定价首页车架号识别")
                    // Tab 0 is tracked as free valuation and tab 1 as precise pricing; every other
                    // position counts as condition pricing.
                    when (requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition) {
                        0 -> EventTracker(mContext)
                            .addParam("来源", "免费估值页车型识别")
                            .track("进入车架号识别")
                        1 -> EventTracker(mContext)
                            .addParam("来源", "精准定价页车型识别")
                            .track("进入车架号识别")
                        else -> EventTracker(mContext)
                            .addParam("来源", "车况定价页车型识别")
                            .track("进入车架号识别")
                    }
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_model).onClick {
            recordClick()
            // The brand and series sent to the selector depend on whether the vehicle-price
            // section is visible; -1 is passed for both when it is not.
            startActivityWithResult<CarSelectorActivity>(
                "category" to "assets",
                "carSelectLevel" to 3,
                "brand" to pick(
                    requireView().findViewById<LinearLayout>(R.id.ll_vehicle_price).visibility == View.VISIBLE,
                    getSelectedBrandId(), -1
                ),
                "series" to pick(
                    requireView().findViewById<LinearLayout>(R.id.ll_vehicle_price).visibility == View.VISIBLE,
                    getSelectedSeriesId(), -1
                )
            ).compose(b(c.DESTROY))
                .filter { it != null }
                .subscribe({
                    // A result without "brandId" or "seriesId" leaves 0 here, and 0 is then sent
                    // as "0" to loadBrandSeries.
                    brandId = it.getIntExtra("brandId", 0)
                    seriesId = it.getIntExtra("seriesId", 0)
                    // The result must carry a ModelInfo under "modelInfo", or this cast throws
                    // before any field below is assigned.
                    val info = it.getSerializableExtra("modelInfo") as ModelInfo
                    modelId = info.id
                    modelName = info.name ?: ""
                    minRegYear = info.minRegYear
                    maxRegYear = info.maxRegYear
                    minProYear = info.minProYear
                    maxProYear = info.maxProYear
                    requireView().findViewById<TextView>(R.id.tv_model).text = modelName
                    // A new model clears the VIN and both checked flags before onModelChanged
                    // runs, so that call never sees a VIN or licence check left over from the
                    // previous model.
                    setVin("")
                    vinChecked = false
                    licenseChecked = false
                    onModelChanged()
                    loadBrandSeries(brandId.toString(), seriesId.toString())
                }, { })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_city).onClick {
            recordClick()
            startActivityWithResult<GetCityActivity>(
                "showPlate" to true
            ).filter { it != null }
                .toCityObservable()
                .subscribe({ com ->
                    cityName = if (com.isNull()) "" else com.city_name
                    requireView().findViewById<TextView>(R.id.tv_city).text = cityName
                }, { })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_reg_date).onClick {
            recordClick()
            // The model text is used as the "model chosen" check; the year range below comes from
            // that model.
            if (requireView().findViewById<TextView>(R.id.tv_model).text.isEmpty()) {
                showMessage("请选择车型")
                return@a
            }
            // Both date pickers need a usable year range from the chosen model: min must be above
            // 0 and max not below min, so 2015 to 2015 passes but 0 to 2018 or 2018 to 2015 does
            // not.
            if (getMinYear() <= 0 || getMaxYear() < getMinYear()) {
                showMessage("请重新选择车型")
                return@a
            }
            startActivityWithResult<DateActivity>(
                "min" to getMinYear(), "max" to getMaxYear()
            ).compose(b(c.DESTROY))
                .filter { it != null }
                .subscribe({ r ->
                    regDate = r.getStringExtra("date") ?: ""
                    requireView().findViewById<TextView>(R.id.tv_reg_date).text = regDate
                }, { })
        }
        requireView().findViewById<ImageView>(R.id.mile_del).onClick {
            requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setText("")
        }
        requireView().findViewById<LinearLayout>(R.id.lin_production_date).onClick {
            recordClick()
            if (requireView().findViewById<TextView>(R.id.tv_model).text.isEmpty()) {
                showMessage("请选择车型")
                return@a
            }
            if (getMinYear() <= 0 || getMaxYear() < getMinYear()) {
                showMessage("请重新选择车型")
                return@a
            }
            // The production-date picker opens one year earlier than the registration picker: with
            // min 2015 and max 2018 it offers 2014 to 2018.
            startActivityWithResult<DateActivity>(
                "showExtend" to false, "min" to getMinYear() - 1, "max" to getMaxYear()
            ).compose(b(c.DESTROY))
                .subscribe({ r ->
                    productionDate = r.getStringExtra("date")
                    // productionDate keeps the picker's raw string; only the text shown goes
                    // through Util.fixDJdate.
                    requireView().findViewById<TextView>(R.id.tv_production_date).text =
                        Util.fixDJdate(productionDate)
                }, { })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_color).onClick {
            recordClick()
            PopupHelper3.showPriceListPopup(
                mContext,
                "选择颜色",
                requireView().findViewById<TextView>(R.id.tv_color).text.toString(),
                CarConfigureUtil.limitColorList,
                object : PopupHelper3.OnChoseListener {
                    override fun chose(str: String) {
                        requireView().findViewById<TextView>(R.id.tv_color)!!.text = str
                    }
                }
            ).showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.lin_buy_times).onClick {
            recordClick()
            PopupHelper3.showPriceListPopup(
                mContext,
                "过户次数",
                requireView().findViewById<TextView>(R.id.tv_buy_times)!!.text.toString(),
                CarConfigureUtil.buyTimes,
                object : PopupHelper3.OnChoseListener {
                    override fun chose(str: String) {
                        requireView().findViewById<TextView>(R.id.tv_buy_times)!!.text = str
                    }
                }
            ).showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.work_layout).onClick {
            recordClick()
            val works = ArrayList<Pair<String, String>>()
            // Each condition label is paired with WORKS by index, so WORKS needs at least as many
            // entries as CarStateUtil.types.
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.WORKS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "工况状况",
                getModeValue(),
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_work)!!.text = CarStateUtil.types[position]
                // The popup position indexes CarStateUtil.types, and that same index is stored
                // through setMode.
                setMode(position)
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.trim_layout).onClick {
            recordClick()
            val works = ArrayList<Pair<String, String>>()
            // TRIMS is read by the index of CarStateUtil.types, so it needs at least as many
            // entries.
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.TRIMS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "内饰状况",
                getTrimValue(),
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_trim)!!.text = CarStateUtil.types[position]
                setTrim(position)
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.paint_layout).onClick {
            recordClick()
            val works = ArrayList<Pair<String, String>>()
            // PAINS is read by the index of CarStateUtil.types, so it needs at least as many
            // entries.
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.PAINS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "外观状况",
                getPaintValue(),
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_paint)!!.text = CarStateUtil.types[position]
                setPaint(position)
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_car_type).setSingleClickListener {
            recordClick()
            loadCarTypes { list: List<Type> ->
                val types = ArrayList<Pair<String, String>>()
                list.forEach { type ->
                    types.add(Pair(type.name, type.summary))
                }
                // Preselect the entry matching the current car type
                var selected = 0
                // If no type matches getCarType(), the first entry stays selected; if several
                // match, the last one wins.
                list.forEachIndexed { index, type ->
                    if (type.type == getCarType()) {
                        selected = index
                    }
                }
                ListPopupHelper.showListPopup(
                    this@PriceToolFragment,
                    "使用性质",
                    selected,
                    types
                ) { position ->
                    requireView().findViewById<TextView>(R.id.tv_car_type).text = list[position].name
                    // The label shown and the value stored both come from the same list entry, so
                    // they cannot drift apart.
                    setCarType(list[position].type)
                }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_agreement).onClick {
            recordClick()
            startActivity(
                Intent(mContext, SimpleWebViewActivity::class.java)
                    .putExtra("url", ReportUrls.getAgreementUrl(getFirstKey()))
                    .putExtra("title", "用户协议")
            )
        }
        requireView().findViewById<TextView>(R.id.tv_vehicle_agreement).onClick {
            recordClick()
            startActivity(
                Intent(mContext, SimpleWebViewActivity::class.java)
                    .putExtra("url", ReportUrls.getAgreementUrl(getSecondKey()))
                    .putExtra("title", "用户协议")
            )
        }
        requireView().findViewById<TextView>(R.id.tv_assess).onClick {
            recordClick()
            EventTracker(mContext)
                .addParam("新增来源", "估值定价首页")
                .track("估值定价首页免费估值")
            // One tap sends two events: one for the home-page button and one for entering the free
            // report.
            EventTracker(mContext)
                .addParam("来源", "免费估值按钮")
                .track("进入免费估值报告")
            createFreeAssess()
        }
        requireView().findViewById<TextView>(R.id.tv_make_price).onClick {
            recordClick()
            // Tracking and order creation only run inside checkLogin's block.
            checkLogin {
                EventTracker(mContext)
                    .addParam("新增来源", "估值定价首页")
                    .track("估值定价首页精准定价")
                createPriceOrder()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_vehicle_price).setSingleClickListener {
            recordClick()
            checkLogin {
                openVehiclePrice()
            }
        }
    }


}
