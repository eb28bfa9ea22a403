package com.ralrevel.kotlin.modules.pricetool

import android.text.InputType
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.vin_query_guide.VinQueryGuideActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.Type
import com.ralrevel.price.event.MakePriceEvent
import com.ralrevel.price.event.VehiclePrepareEvent
import com.ralrevel.price.event.VehiclePriceEvent
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.UIUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.json.JsonUtils
import com.umeng.socialize.bean.SHARE_MEDIA
import java.lang.reflect.ParameterizedType
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_price_tool.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @des 估价工具
 */
class PriceToolFragment : MvpFragment() {

    private var mVinFromEvent = false
    private var mHasNewOrder = false
    private var CLICK_TIME = 0L
    private var mIsResumed = false

    /**扫描识别结果*/
    private var vinLicence: VinLicenseModel? = null

    private var mBrandId = 0
    private var mSeriesId = 0
    private var mModelId = 0
    private var mMinYear = 0
    private var mMaxYear = 0

    private var mMileage = 0
    private var mBuyTimes = 0
    private var mEngineNum = ""
    private var mPlateNum = ""
    private var mCityName = ""
    private var mVin = ""
    private var mModelName = ""
    private var mRegisterDate = ""
    private var mMile = ""
    private var mProductionDate = ""
    private var mColorStatusIndex = -1
    private var mTrimPartStatusIndex = -1
    private var mPaintStatusIndex = -1
    private var mColorIndex = -1
    private var mBuyTimesId = -1

    val shareTitle: String = ""
    val shareContent: String = ""
    val shareUrl: String = ""
    private val shareMediaMap = HashMap<SHARE_MEDIA, String>()


    override fun setContentView(): Int {
        return R.layout.fragment_price_tool
    }


    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and registering twice makes EventBus
        // throw. Sticky events pending at that moment are delivered during register.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    override fun onResume() {
        super.onResume()
        mIsResumed = true
    }


    /**
     * 切换到估价工具
     * @param makePriceEvent 切换事件，包含VIN信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun changePager(makePriceEvent: MakePriceEvent) {
        // Removing the sticky event first keeps it from being delivered again when onStart
        // registers this fragment anew.
        EventBus.getDefault().removeStickyEvent(makePriceEvent)
        switchPage(1)
        val vin = makePriceEvent.vin
        if (vin.isNullOrEmpty()) {
            return
        }
        et_vincode.setText(vin)
    }


    /**
     * 切换到估价工具
     * @param vehiclePriceEvent 切换事件，包含VIN信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun changePage(vehiclePriceEvent: VehiclePriceEvent) {
        EventBus.getDefault().removeStickyEvent(vehiclePriceEvent)
        mEngineNum = vehiclePriceEvent.engineNum ?: ""
        mPlateNum = vehiclePriceEvent.plateNum ?: ""
        val vin = vehiclePriceEvent.vin
        if (!vin.isNullOrEmpty()) {
            // clearVehicleInfo empties mVin and the VIN field, so the new VIN must be set after
            // it. Without a VIN the old vehicle data stays, but engine and plate numbers are still
            // replaced.
            clearVehicleInfo()
            mVin = vin
            et_vincode.setText(vin)
        }
        switchPage(2)
    }


    /**
     * 切换到估价工具
     * @param vehiclePrepareEvent 切换事件，包含车辆数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reVehiclePrice(vehiclePrepareEvent: VehiclePrepareEvent) {
        EventBus.getDefault().removeStickyEvent(vehiclePrepareEvent)
        // Integer.parseInt throws NumberFormatException when brand, series or model id is null,
        // empty or not a number. Only the year bounds fall back to 0.
        mBrandId = Integer.parseInt(vehiclePrepareEvent.brand_id)
        mSeriesId = Integer.parseInt(vehiclePrepareEvent.series_id)
        mModelId = Integer.parseInt(vehiclePrepareEvent.model_id)
        tv_model.text = vehiclePrepareEvent.model_name
        mVin = vehiclePrepareEvent.vin ?: ""
        et_vincode.setText(mVin)
        mCityName = vehiclePrepareEvent.city_name
        tv_reg_date.text = vehiclePrepareEvent.reg_date
        mRegisterDate = vehiclePrepareEvent.reg_date
        mMinYear = if (vehiclePrepareEvent.min_reg_year.isNullOrBlank()) {
            0
        } else {
            Integer.parseInt(vehiclePrepareEvent.min_reg_year)
        }
        mMaxYear = if (vehiclePrepareEvent.max_reg_year.isNullOrBlank()) {
            0
        } else {
            Integer.parseInt(vehiclePrepareEvent.max_reg_year)
        }
        tv_mile.setText(vehiclePrepareEvent.mile_age)
        mEngineNum = vehiclePrepareEvent.engine_no ?: ""
        mPlateNum = vehiclePrepareEvent.plate_no ?: ""
        // The support check runs only for a full 17-character VIN. Shorter or empty VINs skip it.
        if (mVin.length == 17) {
            requestVinSupport()
        }
        // Ids go out as strings, so a missing id is sent as "0", not "" as in clearVehicleInfo.
        showPriceTips(mBrandId.toString(), mSeriesId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel){
        // Only types "7", "999" and the empty type are kept as the scan result. Any other type is
        // neither stored nor removed here.
        if (model.type == "7" || model.type == "999" || model.type == ""){
            vinLicence = model
        }
        // Types "7" and the empty type are used up once received, so later registrations do not
        // get them again.
        if (model.type == "7" || model.type == ""){
            EventBus.getDefault().removeStickyEvent(model)
        }
        // type 为999时，仅在 VinQueryGuideActivity 不在栈中时移除
        if (model.type == "999" && !ActivityStack.contains(VinQueryGuideActivity::class.java)){
            EventBus.getDefault().removeStickyEvent(model)
        }
    }


    /**
     * 清除车辆信息
     */
    private fun clearVehicleInfo() {
        mBrandId = 0
        mSeriesId = 0
        mModelId = 0
        mColorIndex = -1
        mBuyTimesId = -1
        tv_model.text = ""
        mVin = ""
        et_vincode.setText("")
        mCityName = ""
        tv_reg_date.text = ""
        mRegisterDate = ""
        mMinYear = 0
        mMaxYear = 0
        tv_mile.setText("")
        dynamic_extra.goneView()
        //初始化地址
        if (CityHelp.getSelectedCityName(mContext).isNotEmptyStr()) {
            mCityName = CityHelp.getSelectedCityName(mContext)
            tv_city.text = mCityName
        } else {
            tv_city.text = ""
        }
        showPriceTips("", "")
    }

    /**
     * 重置所有字段
     */
    private fun resetAllFields() {
        // 重置原始数据
        mCityName = ""
        mVin = ""
        mBrandId = 0
        mSeriesId = 0
        mModelId = 0
        mModelName = ""
        mMinYear = 0
        mMaxYear = 0
        mMileage = 0
        mBuyTimes = 0
        mRegisterDate = ""
        mMile = ""
        mProductionDate = ""
        mColorStatusIndex = -1
        mTrimPartStatusIndex = -1
        mPaintStatusIndex = -1
        mVinFromEvent = false
        mHasNewOrder = false

        // 重置输入框选择器状态
        tv_reg_date.setInputType(InputType.TYPE_NULL)
        //初始化地址
        if (CityHelp.getSelectedCityName(mContext).isNotEmptyStr()) {
            mCityName = CityHelp.getSelectedCityName(mContext)
            tv_city.text = mCityName
        } else {
            tv_city.text = ""
        }

        // 重置文本状态
        tv_reg_date.text = ""
        tv_mile.setText("")
        tv_model.text = ""
        tv_color.text = ""
        tv_buy_times.text = ""
        tv_work.text = ""
        tv_trim.text = ""
        tv_paint.text = ""
        tv_production_date.text = ""
    }

    /**
     * 获取车辆使用性质
     * @param after 取得数据后的回调
     */
    fun loadVehicleUsageTypes(
            after: (List<Type>) -> Unit){
        //先加载缓存，缓存为空时才显示网络加载的状态
        var isLoadNetData = true
        val usages = getSharedString(mContext, "vehicle_usage_type") ?: "[]"
        val cacheType = object : TypeToken<List<Type>>() {}.type
        // With no cache, "[]" is parsed to an empty list, which sends the call down the network
        // path with a loading state.
        var typeUsageDaos: List<Type> = Gson().fromJson(usages,
                if (cacheType is ParameterizedType && cacheType.isWildcard()) cacheType.rawType else cacheType.removeTypeWildcards())
        if (typeUsageDaos.isNotEmpty()) {
            isLoadNetData = false
            // When the cache has entries, the callback fires once with cached data. The network
            // reply then only refreshes the cache, and its failures stay silent.
            after.invoke(typeUsageDaos)
        }

        //网络实时加载
        if (isLoadNetData)
            showLoading()
        HttpUtil.Builder("api/app/online_business_select_type")
                .Params("select_type", "2")
                .Open()
                .Obget()
                .applySchedulersWithLife(this)
                .map { Gson().fromJson(it, BaseModel::class.java) }
                .subscribe({
                    hideLoading()
                    // Only code "2000" counts as success. Any other code shows its message, and
                    // only when nothing was served from cache.
                    if (it.code == "2000") {
                        val netType = object : TypeToken<List<Type>>() {}.type
                        typeUsageDaos = Gson().fromJson(it.data ?: "[]",
                                if (netType is ParameterizedType && netType.isWildcard()) netType.rawType else netType.removeTypeWildcards())
                        if (isLoadNetData)
                            after.invoke(typeUsageDaos)
                        //缓存结果
                        putSharedString(mContext, "vehicle_usage_type", JsonUtils.toJson(typeUsageDaos))
                    } else {
                        if (isLoadNetData)
                            showErrorMessage(it.msg)
                    }
                }, {
                    if (isLoadNetData)
                        HttpUtil.showError(mContext)
                    // hideLoading runs even when showLoading was skipped because the cache was
                    // used.
                    hideLoading()
                    it.printStackTrace()
                })
    }

    /**
     * 校验车型与输入后提交
     */
    private fun checkAndSubmit() {
        // 验证车辆信息
        if (mModelId == 0) {
            UIUtil.toastShort(mContext, "请选择车型")
            UIUtil.shake(tv_model)
            return
        }
        // 验证输入框
        if (!checkInputs()) {
            return
        }
        checkShareReward()
    }

    companion object {

        val firstKey = "firstname"

        val secondKey = "lastname"

        val TAG_3 = "THREE"

        val fou = "fou"

        val fif = "fif"

        val six = "six"
    }
}
