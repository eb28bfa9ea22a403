/*
 * Lets the user pick a brand or series and a region, then hands the collected StockQueryParams to
 * the presenter to run a stock query. One mutable queryParams object is filled from the saved
 * city, from params passed in the intent, and from the car and city selector results.
 * validateInput must pass before the submit button queries. Past queries come back from the
 * presenter as JSON, are parsed into a list, and are shown as rows that re-run their query when
 * tapped. openStockAmount opens the result screen, passing params under the same "params" key this
 * screen reads on start.
 */
package com.ralrevel.kotlin.modules.stock

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.DateFormatter
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.StockQueryParams
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.branerio.result.ActivityResultLauncher
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.ralrevel.kotlin.modules.stock.AdapterConverter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.utillibrary.EventTracker
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_stock_query.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class StockQueryActivity : MVPActivity(), StockQueryView {

    val presenter by lazy { StockQueryHistory(this, this) }
    /**
     * Written by the selectors and applyCity, and read by validateInput and the submit button.
     */
    private var queryParams = StockQueryParams()

    private val historyAdapter by lazy { ListViewAdapter<StockQueryParams>(this)
            .setLayoutId(R.layout.item_stock_query)
            .setConverter(AdapterConverter(this::bindView))
    }

    override fun getLayoutId(): Int = R.layout.activity_stock_query

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("在售车型库存查询")
        // When a city name is saved, it is shown and applied; if no City object loads, an empty
        // City is applied instead.
        if (CityHelp.getSelectedCityName(this).isNotEmptyStr()) {
            tv_city.text = CityHelp.getSelectedCityName(this)
            applyCity(CityHelp.loadSelectedCity(this) ?: City())
        }

        // Params passed in the intent replace the whole object, so a saved city applied above is
        // dropped in favour of the passed values.
        val preParams = intent.getParcelableExtra<StockQueryParams>("params")
        if (preParams.isNotNull()) {
            queryParams = preParams!!
            tv_mode.text = queryParams.modeName
            tv_city.text = queryParams.selectName
        }

        mode_layout.onClick {
            val array = arrayOf("forceDeleteNoLimit" to true, "carSelectLevel" to 2, "category" to "default")
            // The selector result subscription ends when the activity is destroyed.
            ActivityResultLauncher.with(this@StockQueryActivity)
                    .startForResult(Intent(this@StockQueryActivity, CarSelectorActivity::class.java), *array)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe {
                        // Fields change only when the result carries a "noLimit" extra; otherwise
                        // the previous selection stays.
                        if (it!!.getStringExtra("noLimit") != null) {
                            var brandId = it.getIntExtra("brandId", 0)
                            var brandName = ""
                            var seriesId: Int
                            if (brandId > 0) {
                                if (it.getStringExtra("brandName").isNotEmptyStr()) {
                                    brandName = it.getStringExtra("brandName")
                                }
                                seriesId = it.getIntExtra("seriesId", 0)
                                // A series wins over the brand. With brandId 5 and seriesId 12,
                                // the series name is shown and series is 12. With seriesId 0, the
                                // brand name is kept and series is 0. With brandId 0, all fields
                                // are zero and the name is empty, so validateInput then rejects
                                // the query.
                                seriesId = if (seriesId > 0) {
                                    brandName = it.getStringExtra("series_name")
                                    seriesId
                                } else {
                                    0
                                }
                            } else {
                                brandId = 0
                                seriesId = 0
                            }
                            queryParams.brand = brandId
                            queryParams.series = seriesId
                            queryParams.modeName = brandName
                            // The image URL is built from brandId, so a cleared brand gives the
                            // id-0 form.
                            queryParams.url = String.format("http://assets.carbrand.example/theme/images/brand/large/b%s.jpg", brandId)
                            tv_mode.text = brandName
                        }
                    }
        }

        city_layout.onClick {
            val array = arrayOf("hasBaseCity" to true, "showRecently" to false, "showPlate" to false, "choseMore" to false)
            ActivityResultLauncher.with(this@StockQueryActivity)
                    .startForResult(Intent(this@StockQueryActivity, GetCityActivity::class.java), *array)
                    .toCityObservable()
                    .subscribe {
                        // The label is chosen by whether city_id is 0, the same rule applyCity
                        // uses for selectName.
                        tv_city.text = (it!!.city_id == 0).pick(it.prov_name, it.city_name)
                        applyCity(it)
                    }
        }
        tv_query_submit.onClick {
            // Brand or series is checked before region, so at most one toast shows per tap.
            if (validateInput()) {
                EventTracker(context).addParam("来源", "查询页点击查询按钮").track("进入库存查询结果")
                presenter.query(queryParams)
            }
        }
    }

    fun applyCity(city: City){
        if (city.isNull()) return
        queryParams.prov = city.prov_id
        queryParams.city = city.city_id
        queryParams.selectName = (city.city_id == 0).pick(city.prov_name, city.city_name)
    }

    override fun initData() {
        // A fetch error is only logged, and banners are shown only for a non-empty list.
        BannerHelper.fetchHomeBanners("10")
                .subscribe({ if (it != null && it.size > 0) BannerHelper.showBanners(banner, it) },
                        { it.printStackTrace() })
        // History data is loaded into the lazily created adapter before the adapter is attached to
        // the list.
        loadHistory()
        nslv_recent.adapter = historyAdapter
        nslv_recent.setOnItemClickListener { _, _, position, _ ->
            EventTracker(context).addParam("来源", "查询页点击查询历史记录").track("进入库存查询结果")
            // A tapped row re-runs its stored params directly, without validateInput.
            presenter.query(nslv_recent.adapter.getItem(position) as StockQueryParams)
        }
    }

    override fun loadHistory() {
        // Null or empty history hides the history header; otherwise the header shows and the
        // adapter is refilled.
        val list = JsonUtil.fromJson(presenter.loadParamList(), StockParamsListType()) as List<StockQueryParams>?
        if (list.isNull() || list!!.isEmpty()) goneView(ll_his_tag)
        else {
            showView(ll_his_tag)
            historyAdapter.withData(list)
        }
    }

    override fun openStockAmount(params: StockQueryParams) {
        startActivity<StockAmountActivity>("params" to params)
    }

    /**
     * Fills one history row from saved params, formatting the time from params.ts.
     */
    private fun bindView(holder: Holder, params: StockQueryParams) {
        holder.setText(com.peldevia.amoycar.R.id.tv_name, params.modeName)
        holder.setText(R.id.tv_city, params.selectName)
        holder.setText(R.id.tv_time, DateFormatter.formatDate(params.ts))
        holder.getView<ImageView>(R.id.img_mode).loadImage(params.url)
    }

    private fun validateInput (): Boolean {
        // Both checks use blank names rather than ids, so a selection with an empty name counts as
        // missing.
        if (queryParams.modeName.isNullOrBlank()) {
            showToast("请选择品牌车系")
            return false
        } else if (queryParams.selectName.isNullOrBlank()) {
            showToast("请选择地区")
            return false
        } else {
            return true
        }
    }

    /**
     * Gives Gson the generic List<StockQueryParams> type for parsing in loadHistory.
     */
    private class StockParamsListType : TypeToken<List<StockQueryParams>>()
}
