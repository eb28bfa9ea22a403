package com.ralrevel.kotlin.modules.pricetool

import android.content.Intent
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.ralrevel.keyboards.KeyboardHelper
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.component.dynamic_form.FormFactory
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.ext.bindToView
import com.ralrevel.kotlin.ext.gone
import com.ralrevel.kotlin.ext.json.hasWildcard
import com.ralrevel.kotlin.ext.json.stripWildcards
import com.ralrevel.kotlin.ext.visibleIf
import com.ralrevel.kotlin.help.CityHelper
import com.ralrevel.kotlin.help.VehicleTipsHelper
import com.ralrevel.kotlin.help.VinLicenseChecker
import com.ralrevel.kotlin.modules.pay.OrderPayHelper
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.vehicle.VehicleOrderHelper
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.VehicleOrder
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.GsonUtil
import com.peldevia.utillibrary.json.JsonHelper
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_price_tool.*
import org.jetbrains.anko.support.v4.startActivity

class PriceToolFragment : MvpFragment() {

  companion object {
    private var businessType = ""
  }

  private var keyboard: KeyboardHelper? = null
  private var vinLicense: VinLicenseModel? = null
  private var brandId = 0
  private var seriesId = 0
  private var modelId = 0
  private var savedEngineNo = ""
  private var savedGearBox = ""
  private val formDataList = arrayListOf<FormData>()
  private var cityName = ""
  private var extraValue = ""
  private var regDate = ""
  private var mileAge = ""
  var vinBrandId = -1
  var vinSeriesId = -1
  val engineWatcher: (EditText) -> TextWatcher
  val gearBoxWatcher: (EditText) -> TextWatcher

  private fun showPriceTips(s: String?, modelName: String?) {
    VehicleTipsHelper.showTips("", this, priceView = tv_vehicle_price_tips,
        tipsView = tv_vehicle_price_tips, explainView = tv_vehicle_explain, tips = s, modelName = modelName)
  }

  private fun requestVinSupport(isAnalysis: Boolean = false) {
    if (et_vincode.text.toString().replace(" ", "").length < 17 ||
        tab_layout.selectedTabPosition != 2) return
    HttpUtil.Builder("pro/v2/order/check-vin-support").Params("",
        et_vincode.text.toString().replace(" ", "")).Params("business_type",
        "7").Obpost().bindToView(this).r { BaseModel(it) }.subscribe(
        { model: BaseModel ->
          if (model.status) {
            val data = model.data
            // Resolve the generic type, falling back to the raw type for wildcard types
            val basicInfo = JsonHelper.getString(data, "basic_info")?.let { json ->
              val type = object : TypeToken<CheckVinSupport>() {}.type
              Gson().fromJson<CheckVinSupport>(json,
                  if (type is ParameterizedType && type.hasWildcard()) type.rawType else type.stripWildcards())
            }
            val requiredInfo = JsonHelper.getString(data, "required") ?: ""
            val requiredType = object : TypeToken<List<CheckVinForm>>() {}.type
            val requiredList: List<CheckVinForm> = Gson().fromJson(requiredInfo,
                if (requiredType is ParameterizedType && requiredType.hasWildcard()) requiredType.rawType
                else requiredType.stripWildcards())
            applyVinSupport(basicInfo, requiredList, isAnalysis)
          } else {
            dynamic_extra.gone()
            toast(model.msg)
          }
        }, {
      it.printStackTrace()
      HttpUtil.showError(mContext)
    })
  }

  private fun applyVinSupport(support: CheckVinSupport?, list: List<CheckVinForm>, isAnalysis: Boolean) {
    if (support != null) {
      vinBrandId = support.brand_id
      vinSeriesId = support.series_id
    }
    dynamic_extra.visibleIf(list.isNotEmpty())
    keyboard?.clear()
    keyboard?.bind(Pair(et_vincode, 2))
    formDataList.clear()
    for (form in list) {
      val data = FormFactory.create(mContext,
          if (form.type == 1) FormFactory.engineType else FormFactory.gearBoxType, form.title, form.desc,
          R.color.gray_666666, form.status == 1, if (form.type == 1) engineWatcher else gearBoxWatcher, { })
      formDataList.add(data)
    }
    dynamic_extra.setType(formDataList)
    for (data in formDataList) {
      keyboard?.bind(Pair(dynamic_extra.findItem(data.type)!!.input,
          if (data.type != FormFactory.engineType) 1 else 0))
    }
    val engineInput = dynamic_extra.findItem(FormFactory.engineType)?.input
    val gearBoxInput = dynamic_extra.findItem(FormFactory.gearBoxType)?.input
    engineInput?.setText(savedEngineNo)
    gearBoxInput?.setText(savedGearBox)
    if (isAnalysis) {
      // The VIN must belong to the brand and series already selected
      if (vinBrandId != brandId || vinSeriesId != seriesId) {
        toast("该车架号与所选车型不匹配")
        return
      }
      selectTab()
    }
  }

  private fun resetVinSupport() {
    vinBrandId = -1
    vinSeriesId = -1
    dynamic_extra.gone()
  }

  private fun selectTab(i: Int = 1) {

    val city = CityHelper.getCity(cityName)
    val imgPath = if (VinLicenseChecker.matches(et_vincode.text.toString().replace(" ", ""), vinLicense))
      vinLicense?.pic_path ?: ""
    else ""
    val inputEt = dynamic_extra.findItem(FormFactory.engineType)?.input
    val inputNew = dynamic_extra.findItem(FormFactory.gearBoxType)?.input
    val engineNo = inputEt?.text?.toString().orEmpty()
    val gearBox = inputNew?.text?.toString().orEmpty()
    val vinCode = et_vincode.text.toString().replace(" ", "")
    val param = hashMapOf(
        "business_type" to businessType,
        "" to vinCode,
        "brand_id" to brandId.toString(),
        "series_id" to seriesId.toString(),
        "model_id" to modelId.toString(),
        "city_id" to city.city_id.toString(),
        "reg_date" to regDate,
        "mile_age" to mileAge,
        "" to imgPath,
        "check_report" to i.toString()
    )
    if (engineNo.isNotEmpty()) param.put("engine_no", engineNo)
    if (gearBox.isNotEmpty()) param.put("", gearBox)
    VehicleOrderHelper.createOrder(param, this, true, {
      if (it.status) {
        savedEngineNo = ""
        savedGearBox = ""
        val order = GsonUtil.parse(it.data, VehicleOrder::class.java) as VehicleOrder
        if (order.isHistory) {
          val link = order.report_url ?: ""
          val timestamp = order.timestamp ?: ""
          showQuerySuccessDialog(timestamp, link)
          return@createOrder
        } else {
          vinLicense = null
        }
        OrderPayHelper.prepareOrder(this, order.order_id, orderCategory, orderType, "", {
          EventTracker(mContext).put("", "")
              .put("多渠道选择顺序", "0").send("")
          startActivity<OrderSureActivity>("" to "确认您的车架号",
              "type" to orderType, "order_id" to order.order_id, "" to vinCode)
        }, { })
      } else toast(it.msg)
    }) { HttpUtil.showError(mContext) }
  }

  private fun showQuerySuccessDialog(tittle: String, link: String) {
    DialogBuilder(mContext).withTwoButtons().setConfirmColor(R.color.blue_2a8cff).setConfirmText(
        "").setCancelText("").setContent("${tittle}查询成功，您可以").onConfirm(View.OnClickListener {
      vinLicense = null
      startActivity(Intent(mContext, SimpleWebViewActivity::class.java).putExtra("url", link))
    }).onCancel(View.OnClickListener { selectTab(0) }).create().show()
  }
}
