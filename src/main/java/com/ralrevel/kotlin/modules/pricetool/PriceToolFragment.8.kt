package com.ralrevel.kotlin.modules.pricetool

import android.content.Intent
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.component.dynamic_form.FormItemView
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.branerio.result.g
import com.google.gson.Gson
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_price_tool.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class PriceToolFragment : MvpFragment() {
    companion object {
        var firstKey: String = ""
            private set

        var secondKey: String = ""
            private set

        var thirdKey: String = ""
            private set

        var fourthKey: String = ""
            private set

        var fifthKey: String = ""
            private set

        var sixthKey: String = ""
            private set
    }

    private var hasVinFromEvent = false
    private var hasNewOrder = false
    private var keyboard: PlateKeyboardHelper? = null
    private var agreementChecked = false
    private var vinLicense: VinLicenseModel? = null
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    private var minRegYear = 0
    private var maxRegYear = 0
    private var mileage = 0
    private var buyTimes: Int = 0
    private var brandName = ""
    private val formDataList = ArrayList<FormData>()
    private var vin = ""
    private var modelName = ""
    private var regDate = ""
    private var mileage2 = ""
    private var productionDate = ""
    /**
     * -1 means nothing selected; resetFields restores these.
     */
    private var colorIndex = -1
    private var buyTimesIndex = -1
    private var mode = -1

    var vinCodeValue: String = ""

    private fun submit() {
        hideKeyboards()
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            HttpUtil.showError(mContext)
        }
        // modelId stays 0 until a model event arrives.
        if (modelId == 0) {
            UIUtil.toastShort(mContext, "\u8bf7\u9009\u62e9\u8f66\u578b")
            UIUtil.shake(tv_model)
            return
        }
        if (et_vincode.text.toString().replace(" ", "").isEmpty()) {
            showToast("\u8bf7\u8f93\u5165\u8f66\u67b6\u53f7")
            UIUtil.shake(et_vincode)
            return
        }
        // Fewer than 17 characters is rejected; longer input passes this check.
        if (et_vincode.text.toString().replace(" ", "").length < 17) {
            showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8f66\u67b6\u53f7")
            UIUtil.shake(et_vincode)
            return
        }
        if (!checkInputs()) {
            return
        }
        val items = ArrayList<FormItemView>()
        for (data in formDataList) {
            val item = dynamic_extra.findItem(data.type)
            if (item != null) {
                items.add(item)
            }
        }
        // Stops at the first form item that fails validation.
        for (item in items) {
            if (!item.validate()) {
                return
            }
        }
        // The agreement is checked last, after every field check has passed.
        if (!checkbox_vehicle.isChecked) {
            showToast("\u60a8\u9700\u8981\u5148\u540c\u610f\u5e76\u52fe\u9009\u7528\u6237\u534f\u8bae")
            UIUtil.shake(checkbox_vehicle)
            return
        }
        requestVinSupport(true)
    }

    private fun hideKeyboards() {
        keyboard?.hide()
        // Hides both the plate keyboard and the system keyboard, using tv_mile for the window
        // token.
        KeyboardUtil.hideSystemKeyboard(mContext, tv_mile)
    }

    fun checkPricing() {
        // This one params string is reused for order creation, the order screen and
        // MakePriceActivity.
        val params = buildSheetInfoJson(1)
        HttpUtil.Builder("api/inception/order_authorized/check_pricing").Params("params", params)
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    val status = JsonUtils.getString(it, "status")
                    val orderId = JsonUtils.getString(it, "order_id")
                    // An empty status means no order exists yet, so create one with the same
                    // params.
                    if (Util.isEmpty(status)) {
                        createOrder(params)
                    } else if (status.equals("1")) {
                        // an unpaid order already exists
                        if (orderId != null) {
                            EventTracker(mContext)
                                    .put("\u6765\u6e90", "\u7cbe\u51c6\u5b9a\u4ef7\u70b9\u51fb\u5f85\u652f\u4ed8\u8ba2\u5355")
                                    .track("\u7cbe\u51c6\u5b9a\u4ef7\u652f\u4ed8\u9875")
                            toOrderSure(orderId, params)
                        }
                    } else {
                        // Any other status skips ordering and opens MakePriceActivity directly.
                        toMakePrice(params)
                    }
                }, {
                    HttpUtil.showError(mContext)
                })
    }

    fun createOrder(params: String) {
        HttpUtil.Builder("api/inception/order_authorized/pricing_order_create").Params("params", params)
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .map { Gson().fromJson(it, MakePriceOrderInfo::class.java) }
                .subscribe({
                    EventTracker(mContext)
                            .put("\u6765\u6e90", "\u7cbe\u51c6\u5b9a\u4ef7\u9875\u70b9\u51fb\u67e5\u8be2")
                            .track("\u7cbe\u51c6\u5b9a\u4ef7\u652f\u4ed8\u9875")
                    toOrderSure(it.order_id, params)
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    fun toOrderSure(order_id: String, params: String) {
        // secondKey is sent as the order "type"; it is empty until set inside this class.
        val pairs = arrayOf("type" to secondKey, "order_id" to order_id)
        // The result stream is bound to DESTROY, so a result arriving after the fragment is
        // destroyed never opens MakePriceActivity; context!! throws if detached.
        g.a(context!!).a(Intent(context, OrderSureActivity::class.java), *pairs)
                .compose(bindUntilEvent<Intent>(FragmentEvent.DESTROY))
                .subscribe({
                    toMakePrice(params)
                }, {
                    it.printStackTrace()
                })
    }

    fun toMakePrice(params: String) {
        requireActivity().startActivity<MakePriceActivity>("params" to params, "isleft" to true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onVinCodeEvent(info: CarModelInfo) {
        // Remove the sticky event right away so it is handled once; otherwise re-registering would
        // replay it and wipe the user's newer inputs.
        EventBus.getDefault().removeStickyEvent(info)
        brandId = info.brandId
        seriesId = info.seriesId
        modelId = info.modelId
        modelName = info.modelName
        // A null or empty year becomes 0; a non-numeric string makes toInt throw.
        minRegYear = if (info.minRegYear.isNullOrEmpty()) 0 else info.minRegYear.toInt()
        maxRegYear = if (info.maxRegYear.isNullOrEmpty()) 0 else info.maxRegYear.toInt()
        mileage = info.minProYear
        buyTimes = info.maxProYear
        vin = info.vin
        vinCodeValue = vin
        hasNewOrder = true
        hasVinFromEvent = false

        if (isNotEmptyStr(vinCodeValue)) {
            et_vincode.setText(vin)
            // Spaces are stripped before the length test, so "LSV 1234…" counts only characters;
            // the extra views appear only at exactly 17.
            if (et_vincode.text.toString().replace(" ", "").length == 17) {
                setVinViewsVisible()
            }
        }
        // Runs after modelName is set because it writes tv_model from it, and clears everything
        // entered for the previous car.
        resetFields()
        showPriceTips(brandId.toString(), seriesId.toString())
    }

    private fun resetFields() {
        tv_reg_date.text = ""
        regDate = ""
        tv_mile.setText("")
        mileage2 = ""
        productionDate = ""
        colorIndex = -1
        buyTimesIndex = -1
        mode = -1
        tv_model.text = modelName
        tv_color.text = ""
        tv_buy_times.text = ""
        tv_work.text = ""
        tv_trim.text = ""
        tv_paint.text = ""
        tv_production_date.text = ""
    }
}
