package com.ralrevel.kotlin.modules.pricetool

import android.os.Bundle
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.price.R
import com.ralrevel.price.data.SheetInfo
import com.ralrevel.price.data.ValuationSheetInfo
import com.ralrevel.price.help.PopupHelper2
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.Util
import com.peldevia.utillibrary.JsonUtil
import kotlinx.android.synthetic.main.layout_price_tool.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PriceToolFragment : MvpFragment() {

    override fun getLayoutId() = R.layout.layout_price_tool

    private var pendingParams: String? = null
    private var mileage = 0
    private var hasVinFromEvent = false
    private var hasNewOrder = false
    private var minRegYear = 0
    private var mileage2 = ""
    private var vin = ""
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    private var carType = ""
    private var modelName = ""
    private var maxRegYear = 0
    private var regDate = ""
    private var productionDate = ""
    private var buyTimes = 0
    private var cityName = ""
    private var brandName = ""
    private var colorIndex = -1
    private var brandId2 = -1
    private var mode = -1

    private fun bindSheetInfo(info: ValuationSheetInfo) {
        tv_reg_date.setText(info.reg_date)
        tv_mile.setText(info.mile)
        colorIndex = -1
        brandId2 = -1
        mode = -1
        tv_city.setText(info.city_name)
        tv_model.setText(modelName)
        tv_color.setText(info.color)
        tv_work.setText(PopupHelper2.toText(info.work_state.toString().trim()))
        tv_trim.setText(PopupHelper2.toText(info.interior.toString().trim()))
        tv_paint.setText(PopupHelper2.toText(info.surface.toString().trim()))
        if (isNotEmptyStr(info.make_date) && info.make_date.isNotEmpty()) {
            tv_production_date.setText(info.make_date)
            productionDate = info.make_date
        } else {
            tv_production_date.setText("")
            productionDate = ""
        }
        if (isNotEmptyStr(info.transfer_times) && info.transfer_times.isNotEmpty()) {
            tv_buy_times.setText(info.transfer_times)
        } else {
            tv_buy_times.setText("")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPriceOrderEvent(model: ValuationSheetInfo) {
        EventBus.getDefault().removeStickyEvent(model)
        brandId = model.brand.toInt()
        seriesId = model.series.toInt()
        modelId = model.model.toInt()
        modelName = model.model_name
        minRegYear = if (model.min_reg_year.isNullOrBlank()) 0 else model.min_reg_year.toInt()
        maxRegYear = if (model.max_reg_year.isNullOrBlank()) 0 else model.max_reg_year.toInt()
        mileage = if (model.min_reg_year.isNullOrBlank()) 0 else model.min_reg_year.toInt()
        buyTimes = if (model.max_reg_year.isNullOrBlank()) 0 else model.max_reg_year.toInt()
        regDate = model.reg_date
        mileage2 = model.mile
        vin = if (isNotEmptyStr(model.vin) && model.vin.isNotEmpty()) model.vin else ""
        pendingParams = vin
        hasNewOrder = true
        hasVinFromEvent = false
        bindSheetInfo(model)
        this.showPriceTips(brandId.toString(), seriesId.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboard?.clearEditTexts()
    }

    // Serializes the form into sheet JSON; type 1 also carries the condition details.
    private fun buildSheetInfoJson(type: Int): String {
        val sheetInfo = SheetInfo()
        if (!Util.checkNULL(pendingParams)) {
            sheetInfo.vin = pendingParams
        }
        sheetInfo.brand = brandId.toString()
        sheetInfo.series = seriesId.toString()
        sheetInfo.model = modelId.toString()
        val findCityByName = CityHelp.findCityByName(cityName)
        sheetInfo.city = findCityByName.city_id.toString()
        sheetInfo.prov = findCityByName.prov_id.toString()
        sheetInfo.reg_date = regDate
        sheetInfo.mile = mileage2
        sheetInfo.type = type.toString()

        if (type == 1) {
            sheetInfo.color = tv_color.text.toString()
            var transferNums = tv_buy_times.text.toString().trim()
            transferNums = if ("" == transferNums) "" else transferNums
            sheetInfo.transfer_times = transferNums.replace("", "")

            sheetInfo.work_state = PopupHelper2.toCode(tv_work.text.toString().trim())
            sheetInfo.interior = PopupHelper2.toCode(tv_trim.text.toString().trim())
            sheetInfo.surface = PopupHelper2.toCode(tv_paint.text.toString().trim())
            sheetInfo.make_date = productionDate
            sheetInfo.car_type = carType
        }

        return JsonUtil.toJson(sheetInfo)
    }

    private var agreementChecked = false
    private lateinit var vinLicense: VinLicenseModel

    fun showMakePriceTips() {
        BusinessUrlHelper.fetchBusinessUrl("", this, tipsView = tv_make_price_tips, titleView = tv_make_price_tips)
    }

    private var keyboard: PlateKeyboardHelper? = null

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        agreementChecked = true
    }

    override fun onPause() {
        super.onPause()
        agreementChecked = false
    }

    companion object {
        fun getFirstKey() = getTagA()
        fun getSecondKey() = getTagB()
        fun getTag3() = getTagC()
        fun getFourthKey() = getTagD()
        fun getFifthKey() = getTagE()
        fun getSixthKey() = getTagF()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
