/*
 * Shows stock figures for one query passed in through the "params" intent extra: a grid of stock
 * counts, a trend line chart with a location picker, a list of stock per source platform, and a
 * bar chart of city ranks. initData starts four presenter loads. Each result callback either fills
 * its section or calls its empty handler, and that handler hides the section, sets a loaded flag
 * and calls refreshVisibility. The trend callback builds locationNames, which the popup,
 * selectPosition and showTrendChart all index in step. Taps on grid rows, source counts and the
 * "more" link open StockCarSourseActivity with model info taken from queryParams.
 */
package com.ralrevel.kotlin.modules.stock

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.show
import com.ralrevel.price.R
import com.ralrevel.price.activity.StockCarSourseActivity
import com.ralrevel.price.component.BarChartView
import com.ralrevel.price.component.LineChartView
import com.ralrevel.price.component.NoScrollListView
import com.ralrevel.price.data.CarStockNum
import com.ralrevel.price.data.CarStockSource
import com.ralrevel.price.data.StockQueryParams
import com.ralrevel.price.data.StockRank
import com.ralrevel.price.data.StockTrend
import com.ralrevel.price.data.price.MakePriceInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.RefreshEmptyView

import java.util.ArrayList

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class StockAmountActivity : MVPActivity(), StockDataView {

    /**
     * Built on first access, so the first load call in initData creates it.
     */
    val presenter by lazy { StockQueryPresenter(this, this) }

    /**
     * Added to ll_container with a fixed 464dp height and hidden in initViews; refreshVisibility
     * shows it once the trend, source and rank sections have all reported empty.
     */
    private val noDataView by lazy {
        RefreshEmptyView(mContext)
            .setEmptyText("暂无更多数据")
            .setEmptyImage(R.drawable.img_no_stock)
    }

    /**
     * Rows are bound by bindView. showCarStockSource attaches this adapter to stock_list even when
     * it sets no data.
     */
    private val sourceAdapter by lazy {
        SPAdapter<CarStockSource.SourceBean>(this)
            .setLayoutId(R.layout.makeprice_stock_item)
            .setConverter(::bindView)
    }
    /**
     * Rows are bound by bindStockView, which makes each grid cell open the detail screen for its
     * own city or province.
     */
    private val stockAdapter by lazy {
        RPAdapter<CarStockNum.StockBean>(this)
            .setLayoutId(R.layout.item_stock_num)
            .setConverter({ h, item, pos -> bindStockView(h as Holder, item, pos) })
    }
    /**
     * Read from the "params" extra. Every later !! on it relies on initViews having finished the
     * activity when the extra is missing.
     */
    var queryParams: StockQueryParams? = null
    var stockTrend: StockTrend? = null
    /**
     * These four flags are cleared in initData and set to true only by the matching empty handler
     * (showEmpty, showTrendEmpty, showRetry, showRankEmpty).
     */
    var stockLoaded = false
    var trendLoaded = false
    var sourceLoaded = false
    var rankLoaded = false
    /**
     * Created by showLocationPopup and toggled by taps on tv_location_select.
     */
    private var locationPopup: PopupWindow? = null
    /**
     * Holds "全国" first, then the province name and the city name when the trend has data for them.
     * Its indexes match selectPosition and the argument of showTrendChart.
     */
    var locationNames = ArrayList<String>()
    /**
     * showLocationPopup resets this to the last entry, so the most specific location is shown
     * first. For example, three names give 2, which is the city.
     */
    private var selectPosition: Int = 1

    override fun initViews(savedInstanceState: Bundle?) {
        // Finishes and returns before any view is wired, so initData sees a null queryParams and
        // loads nothing.
        queryParams = intent.getParcelableExtra("params")
        if (queryParams.isNull()) {
            finish()
            return
        }
        setTitleText("${queryParams!!.modeName}库存量")
        findViewById<LinearLayout>(R.id.ll_more_stock).onClick {
            EventTracker(mContext)
                .put("来源", "点击查看全部-库存结果页")
                .track("库存结果页点击查看全部进入库存详情")
            // Passes cityOrProv false and showAll false, so neither the prov/city extras nor the
            // carSource extra are added.
            openCarSource(false, "", "", false)
        }
        findViewById<TextView>(R.id.tv_location_select).onClick {
            // Does nothing until a trend result has filled locationNames. Otherwise, taps toggle
            // an existing popup between shown and dismissed.
            if (locationNames.size == 0) return@onClick
            if (locationPopup.isNotNull()) {
                if (locationPopup!!.isShowing) {
                    locationPopup!!.dismiss()
                    return@onClick
                }
            }

            if (locationPopup.isNotNull()) {
                if (!locationPopup!!.isShowing) {
                    // Shown below the selector, raised by 1dp so it overlaps the anchor's bottom
                    // edge.
                    locationPopup!!.showAsDropDown(findViewById<TextView>(R.id.tv_location_select), 0, -UIUtil.dp2pxInt(mContext, 1f));
                    return@onClick
                }
            }
            // Builds the popup only if none exists yet; this also reapplies the last location.
            if (locationPopup.isNull()) showLocationPopup(locationNames);

        }
        findViewById<LinearLayout>(R.id.ll_container)
            .addView(noDataView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(464f)))
        noDataView.gone()
    }

    /**
     * Every section is made visible and every flag is cleared before the four loads start. Each
     * empty handler then hides its own section and sets its flag. Nothing loads without params,
     * as the screen is then finishing.
     */
    override fun initData() {
        if (queryParams.isNull()) return
        findViewById<RecyclerView>(R.id.rv_stock).show()
        findViewById<TextView>(R.id.tv_stock_unit).show()
        findViewById<LinearLayout>(R.id.fl_stock_trend).show()
        findViewById<LinearLayout>(R.id.fl_stock).show()
        findViewById<LinearLayout>(R.id.ll_country_stock_layout).show()
        noDataView.gone()
        stockLoaded = false
        trendLoaded = false
        sourceLoaded = false
        rankLoaded = false
        presenter.loadCarStockNum(queryParams!!)
        presenter.loadStockTrend(queryParams!!)
        presenter.loadCarStockSource(queryParams!!)
        presenter.loadStockRank(queryParams!!)
    }

    /**
     * The dialog closes only when all four flags are set. The empty view does not depend on
     * stockLoaded: if trend, source and rank are all empty it appears even while the stock grid
     * has data.
     */
    private fun refreshVisibility() {
        if (stockLoaded && trendLoaded && sourceLoaded && rankLoaded) {
            dismissDialog()
        }
        if (trendLoaded && sourceLoaded && rankLoaded) {
            noDataView.show()
        }
    }

    private fun bindStockView(holder: Holder, b: CarStockNum.StockBean, postion: Int) {
        with(holder) {
            setText(R.id.tv_city, b.name)
            setText(R.id.tv_stock_n, b.num)
            itemView.onClick {
                // Both ids go to openStockResult, which parses them as integers.
                openStockResult(b.city_id,b.prov_id)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_stock_amount

    override fun showStockLoading() = showLoading()

    override fun hideStockLoading() = hideLoading()

    /**
     * An empty list goes to showEmpty and never reaches the adapter.
     */
    override fun showCarStockNum(info: CarStockNum) {
        if (info.stock.isEmpty()) {
            showEmpty()
            return
        }
        stockAdapter.setData(info.stock)
        // One grid column per item, so every item sits in a single row. For example, 3 items give
        // 3 columns.
        findViewById<RecyclerView>(R.id.rv_stock).layoutManager =
            GridLayoutManager(this, ifElse(info.stock.size > 0, info.stock.size, 1))
        findViewById<RecyclerView>(R.id.rv_stock).adapter = stockAdapter
    }

    /**
     * Hides the grid and its unit label, then records the stock section as done.
     */
    override fun showEmpty() {
        findViewById<RecyclerView>(R.id.rv_stock).gone()
        findViewById<TextView>(R.id.tv_stock_unit).gone()
        stockLoaded = true
        refreshVisibility()
    }

    override fun showCarStockSource(info: CarStockSource) {
        // The title is set whether or not any source data arrived.
        findViewById<TextView>(R.id.spread_title).text = "平台库存分布"
        if (info.source.isNotNull() && !info.source.isEmpty()) {
            findViewById<LinearLayout>(R.id.fl_stock).show()
            // The section header uses the query's selectName.
            findViewById<TextView>(R.id.tv_stock_city).text = queryParams!!.selectName
            sourceAdapter.setData(info.source)
        } else {
            showRetry()
        }
        findViewById<NoScrollListView>(R.id.stock_list).adapter = sourceAdapter

        // ll_more_stock is only shown here and never hidden, so it stays as it was when
        // isShow_more() is false.
        if (info.isShow_more()) {
            findViewById<LinearLayout>(R.id.ll_more_stock).show()
        }
    }

    /**
     * Hides the source section and marks the source load as done.
     */
    override fun showRetry() {
        findViewById<LinearLayout>(R.id.fl_stock).gone()
        sourceLoaded = true
        refreshVisibility()
    }

    override fun showStockTrend(info: StockTrend) {
        // Stored because showTrendChart reads it each time the popup changes the location.
        stockTrend = info
        // The country series decides whether the trend section appears at all; province and city
        // series are optional.
        if (stockTrend!!.stock_trend.country.isNull() ||
            stockTrend!!.stock_trend.country.isEmpty()
        ) {
            showTrendEmpty()
            return
        }
        findViewById<LinearLayout>(R.id.fl_stock_trend).show()
        // Rebuilt on every trend result so the indexes match the series that are present.
        locationNames.clear()
        locationNames.add("全国")
        if (stockTrend!!.stock_trend.province.isNotNull() && stockTrend!!.stock_trend.province.size > 0) {
            // CityHelp must return a name for queryParams.prov, because !! throws on null. The
            // same holds for the city lookup below.
            locationNames.add(CityHelp.getProvinceNameById(queryParams!!.prov)!!)
        }
        if (stockTrend!!.stock_trend.city.isNotNull() && stockTrend!!.stock_trend.city.size > 0) {
            locationNames.add(CityHelp.getCityNameById(queryParams!!.city)!!)
        }

        // Replaces any earlier popup and draws the chart for the last location.
        showLocationPopup(locationNames)
    }

    override fun showTrendEmpty() {
        findViewById<LinearLayout>(R.id.fl_stock_trend).gone()
        trendLoaded = true
        refreshVisibility()

    }

    override fun showStockRank(info: StockRank) {
        // One bar per city_rank entry, labelled by city, with num turned into a string; the list
        // order is kept.
        if (info.city_rank.isNotNull() && info.city_rank.size > 0) {
            findViewById<LinearLayout>(R.id.ll_country_stock_layout).show()
            val data = ArrayList<BarChartView.BarItem>()
            info.city_rank.forEach {
                data.add(BarChartView.BarItem(it.city, it.num.toString()))
            }
            findViewById<BarChartView>(R.id.bcv_country_stock).setItems(data)
            findViewById<BarChartView>(R.id.bcv_country_stock).show()
            findViewById<BarChartView>(R.id.bcv_country_stock).startAnimation()
        } else {
            showRankEmpty()
        }
    }

    /**
     * Hides the rank section and marks the rank load as done.
     */
    override fun showRankEmpty() {
        findViewById<LinearLayout>(R.id.ll_country_stock_layout).gone()
        rankLoaded = true
        refreshVisibility()
    }


    /**
     * Points keep the list order, using num as a float value and date as the label.
     */
    fun drawFutureChart(infos: List<StockTrend.StockTrendBean.ChartBean>) {
        val prices = ArrayList<LineChartView.ItemInfo>()
        for (info in infos) {
            prices.add(LineChartView.ItemInfo(info.num.toFloat(), info.date))
        }
        findViewById<LineChartView>(R.id.future_chart).setPrices(prices)
    }

    /**
     * Draws the chart and sets the labels for selectPosition, so locationNames must already hold
     * that index.
     */
    private fun applyLocationSelection() {
        showTrendChart(selectPosition)
        setLocation(locationNames[selectPosition])
    }

    /**
     * Each call creates a new PopupWindow, 60dp wide and wrap-content high, and stores it in
     * locationPopup.
     */
    private fun showLocationPopup(locations: ArrayList<String>) {
        selectPosition = locations.size - 1
        applyLocationSelection()
        locationPopup = PopupWindow(UIUtil.dp2pxInt(this, 60f), -2)
        val listView = ListView(this)
        listView.setBackgroundResource(R.drawable.shape_stock_location_popup_bg)
        listView.divider = ColorDrawable(0xffe5e5e5.toInt())
        listView.dividerHeight = UIUtil.dp2pxInt(this, 0.5f)
        listView.adapter = object : SPAdapter<String>(
            this
        ) {
            // Builds a new 26dp TextView for every row without reusing convertView. The row
            // matching selectPosition is drawn in blue and all other rows in gray.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val params = AbsListView.LayoutParams(
                    -1, UIUtil.dp2pxInt(
                        this@StockAmountActivity.mContext, 26f
                    )
                )
                val tv = TextView(parent.context)
                tv.text = locations[position]
                tv.gravity = Gravity.CENTER
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                tv.setTextColor(if (selectPosition == position) 0xff2a8cff.toInt() else 0xff666666.toInt())
                tv.layoutParams = params
                return tv
            }
        }.withData(locations).setLayoutId(android.R.layout.simple_list_item_1)
        // A tap updates selectPosition, redraws the list so the highlight moves, closes the popup,
        // then updates the labels and the chart for that index.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectPosition = position
                (listView.adapter as SPAdapter<String>).notifyDataSetChanged()
                locationPopup!!.dismiss()
                setLocation(locations[position])
                showTrendChart(position)
            }
        locationPopup!!.contentView = listView
        // With outside touch and focus enabled, a tap outside the popup dismisses it.
        locationPopup!!.setBackgroundDrawable(ColorDrawable(-0x1))
        locationPopup!!.isOutsideTouchable = true
        locationPopup!!.isFocusable = true
    }

    /**
     * Updates both the selector text and the chart heading from the same name.
     */
    fun setLocation(location: String) {
        findViewById<TextView>(R.id.tv_location_select).text = location
        findViewById<TextView>(R.id.tv_location).text = "${location}库存量走势"
    }

    /**
     * Needs stockTrend to be set, because every branch uses it with !!. Example: locationNames
     * holds 全国 and a city, the province series is empty, and i is 1; the index becomes 2 and the
     * city series is drawn.
     */
    fun showTrendChart(i: Int) {
        // Index 0 is country, 1 is province and 2 is city; with no province entry in locationNames
        // the city sits at 1. Any other index leaves the chart unchanged.
        when (if (i > 0 && stockTrend!!.stock_trend.province.isNullOrEmpty()) i + 1 else i) {
            0 -> {
                if (stockTrend!!.stock_trend.country.isNotNull()) {
                    drawFutureChart(stockTrend!!.stock_trend.country)
                }
            }
            1 -> {
                if (stockTrend!!.stock_trend.province.isNotNull()) {
                    drawFutureChart(stockTrend!!.stock_trend.province)
                }
            }
            2 -> {
                if (stockTrend!!.stock_trend.city.isNotNull()) {
                    drawFutureChart(stockTrend!!.stock_trend.city)
                }
            }
        }
    }

    /**
     * Rows alternate between two backgrounds by the parity of their position. The local count and
     * the all count are each followed by "辆".
     */
    fun bindView(holder: Holder, b: CarStockSource.SourceBean, position: Int) {
        with(holder) {
            if (position % 2 == 0) {
                findView<View>(R.id.ll_stock_item).setBackgroundResource(R.color.back)
            } else {
                findView<View>(R.id.ll_stock_item).setBackgroundResource(R.color.gray_ebeff2)
            }

            val city = b.local + "辆"
            val citySpan = SpannableString(city)
            // The span stops one character before the end, so only the number is styled and "辆" is
            // not. For example, "12辆" gets styling on characters 0 to 2, which cover "12".
            citySpan.setSpan(UnderlineSpan(), 0, city.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorlocal = mContext.resources.getColor(R.color.blue_2a8cff)
            citySpan.setSpan(
                ForegroundColorSpan(colorlocal),
                0,
                city.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // A zero count is shown as plain text, and its click handler below does nothing.
            if (b.local.equals("0")) {
                (findView(R.id.view_stock_city) as TextView).text = city
            } else {
                (findView(R.id.view_stock_city) as TextView).text = citySpan
            }
            val province = b.all + "辆"
            val provinceSpan = SpannableString(province)
            provinceSpan.setSpan(
                UnderlineSpan(),
                0,
                province.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val colorprov = mContext.resources.getColor(R.color.blue_2a8cff)
            provinceSpan.setSpan(
                ForegroundColorSpan(colorprov),
                0,
                province.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (b.all.equals("0")) {
                (findView(R.id.stock_prov) as TextView).text = province
            } else {
                (findView(R.id.stock_prov) as TextView).text = provinceSpan
            }

            (findView(R.id.platflam) as TextView).text = b.car_source_name
            // Tapping the local count opens the detail screen with prov and city from the query,
            // filtered to this source platform.
            findView<View>(R.id.view_stock_city).setOnClickListener {
                if (!"0".equals(b.local)) {
                    EventTracker(mContext)
                        .put("来源", "点击城市库存数-库存结果页")
                        .track("进入库存详情页")
                    openCarSource(true, b.car_source, b.car_source_name)
                }
            }
            // Tapping the all count opens the same screen without prov and city, so the detail is
            // not limited by location.
            findView<View>(R.id.stock_prov).setOnClickListener {
                if (!"0".equals(b.all)) {
                    EventTracker(mContext)
                        .put("来源", "点击全国库存数-库存结果页")
                        .track("进入库存详情页")
                    openCarSource(false, b.car_source, b.car_source_name)
                }
            }
        }
    }

    /**
     * Both activity launchers build the same MakePriceInfo from the query's model name, brand and
     * series.
     */
    fun openCarSource(
        cityOrProv: Boolean, carSource: String, carSourceName: String, showAll: Boolean = true
    ) {
        var mkpInfo = MakePriceInfo()
        var modelInfo = MakePriceInfo.ModelInfoBean()
        modelInfo.sname = queryParams!!.modeName
        modelInfo.bid = queryParams!!.brand.toString()
        modelInfo.sid = queryParams!!.series.toString()
        mkpInfo.modelInfo = modelInfo
        val intent = Intent(mContext, StockCarSourseActivity::class.java)
            .putExtra("MkpInfo", mkpInfo)
        // Location extras come from queryParams, not from the tapped row.
        if (cityOrProv) {
            intent.putExtra("prov", queryParams!!.prov.toString())
            intent.putExtra("city", queryParams!!.city.toString())
        }
        if (showAll) {
            // Sends the source id and name in one string joined by "&". For example, "5" and "A"
            // become "5&A".
            intent.putExtra("carSource", carSource + "&" + carSourceName)
        }
        startActivity(intent)

    }

    /**
     * city and prov must be numeric strings, because toInt throws otherwise. Both zero tracks a
     * country tap, a zero city alone tracks a province tap, and anything else tracks a city tap.
     */
    fun openStockResult(city:String,prov:String){
        if (city.toInt() == 0 && prov.toInt()==0){
            EventTracker(mContext)
                .put("来源", "点击全国库存数-库存结果页")
                .track("进入库存详情页")
        }else if(city.toInt()==0){
            EventTracker(mContext)
                .put("来源", "点击省份库存数-库存结果页")
                .track("进入库存详情页")
        }else{
            EventTracker(mContext)
                .put("来源", "点击城市库存数-库存结果页")
                .track("进入库存详情页")
        }

        val mkpInfo = MakePriceInfo()
        val modelInfo = MakePriceInfo.ModelInfoBean()
        modelInfo.sname = queryParams!!.modeName
        modelInfo.bid = queryParams!!.brand.toString()
        modelInfo.sid = queryParams!!.series.toString()
        mkpInfo.modelInfo = modelInfo
        val intent = Intent(mContext, StockCarSourseActivity::class.java)
            .putExtra("MkpInfo", mkpInfo)
        // Unlike openCarSource, these ids come from the tapped row, and no carSource extra is
        // sent.
        intent.putExtra("prov", prov)
        intent.putExtra("city", city)

        startActivity(intent)

    }
}
