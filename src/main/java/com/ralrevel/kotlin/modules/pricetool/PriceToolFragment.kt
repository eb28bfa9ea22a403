/*
 * Runs a three-tab vehicle pricing form: free valuation, precise pricing (tab 1) and condition
 * pricing (tab 2, the only tab with the VIN row). Pickers, popups, typed input and sticky EventBus
 * events from other screens fill one shared set of fields: brandId, seriesId, modelId, cityName,
 * regDate and mileage2. Each tab has its own submit chain. Free valuation runs checkAndSubmit,
 * then the daily share gate, then MakePriceActivity. Precise pricing runs validateBeforePricing,
 * then checkPricing, then order creation or confirmation. Condition pricing runs submit, then a
 * fresh VIN lookup, then submitVehicleOrder. checkInputs must run before any sheet JSON or order
 * is built, because it is what writes the normalized mileage2.
 */
package com.ralrevel.kotlin.modules.pricetool

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.modules.MvpFragment
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_price_tool.*
import android.os.Build
import android.view.View
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.runBranch
import com.ralrevel.kotlin.util.showView
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ScreenUtils
import org.jetbrains.anko.sdk27.coroutines.onClick
import android.text.InputType
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.component.MaskTransformationMethod
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.util.ifElseLazy
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.select
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.component.MenuHiddenEditText
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.event.SystemKeyEvent
import com.ralrevel.price.R
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import android.content.Intent
import com.ralrevel.keyboards.utils.KeyboardUtils
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.FormDataFactory
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.ext.bindToView
import com.ralrevel.kotlin.ext.gone
import com.ralrevel.kotlin.ext.json.hasWildcard
import com.ralrevel.kotlin.ext.json.stripWildcards
import com.ralrevel.kotlin.ext.visibleIf
import com.ralrevel.kotlin.help.CityHelper
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.pay.ChannelPriceQuery
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.vehicle.VehicleOrderHelper
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.VehicleOrder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.GsonUtil
import com.peldevia.utillibrary.json.JsonHelper
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.support.v4.startActivity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.ListPopupHelper
import com.ralrevel.kotlin.help.AccountHelp
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.activity.DateActivity
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.Type
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.price.PriceHistoryActivity
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.CarStateUtil
import com.ralrevel.price.util.Util
import com.branerio.result.startActivityWithResult
import com.peldevia.utillibrary.LoginUtils
import com.ralrevel.kotlin.modules.vin_query_guide.VinQueryGuideActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.event.MakePriceEvent
import com.ralrevel.price.event.VehiclePrepareEvent
import com.ralrevel.price.event.VehiclePriceEvent
import com.ralrevel.price.util.UIUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.json.JsonUtils
import java.util.HashMap
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.pay.ShareCompute
import com.ralrevel.kotlin.modules.pay.ShareTimeHelper
import com.ralrevel.kotlin.util.addParam
import com.ralrevel.commonboot.extend.toast
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.DateUtil
import com.ralrevel.kotlin.component.dynamic_form.FormItemView
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.price.util.KeyboardUtil
import com.branerio.result.ActivityResultStarter
import com.peldevia.utillibrary.NetworkUtil
import com.trello.rxlifecycle.android.FragmentEvent
import org.jetbrains.anko.startActivity
import android.os.Bundle
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.price.data.SheetInfo
import com.ralrevel.price.data.ValuationSheetInfo
import com.ralrevel.price.help.PopupHelper2
import com.peldevia.utillibrary.JsonUtil
import kotlinx.android.synthetic.main.layout_price_tool.*



/**
 * @des 估价工具
 * Entry screen of the price tool; every field is chosen through a picker or popup, and each choice
 * is written both to a field and to its label. Also: the share-reward prompt and share window,
 * the recording of share results, and the checks made before a price is requested.
 */
class PriceToolFragment : MvpFragment() {

    // Static pricing constants and lookups shared by the fragment and callers. The getters return
    // the tab titles or the constant codes, not the private *Key fields.
    companion object{
        private var firstKey: String = ""

        private var secondKey: String = ""

        var thirdKey: String = ""
            private set

        private var fourthKey: String = ""

        var fifthKey: String = ""
            private set

        var sixthKey: String = ""
            private set
        private var preciseTitle = "精准定价"
        private var conditionTitle = "车况定价"
        /**
         * Each pricing type pairs with a business code: precise pricing with "2", condition
         * pricing with "7". The "7" is also sent to the camera scan and to the VIN support check.
         */
        const val NITRATE_TYPE = "精准定价"
        const val NITRATE_BUSINESS_KEY = "2"
        const val EVALUATION_TYPE = "车况定价"
        const val EVALUATION_BUSINESS_KEY = "7"
        // The VIN order (submitVehicleOrder) is a 车况定价 order, as in VehicleOrderHelper.
        private var orderType = EVALUATION_TYPE
        /**
         * Sent as business_type when a condition-pricing order is created, and passed to
         * ChannelPriceQuery together with orderType.
         */
        private var businessType = EVALUATION_BUSINESS_KEY

        /**
         * Both titles are handed to ReportUrls to choose the sample report and the agreement page
         * for the matching tab.
         */
        fun getFirstKey():String{
            return preciseTitle
        }
        fun getSecondKey():String{
            return conditionTitle
        }
        fun getMakePriceType():String{
            return NITRATE_TYPE
        }

        fun getFourthKey():String{
            return NITRATE_BUSINESS_KEY
        }

        /**
         * Despite its name this returns the condition-pricing type string, not a tab position;
         * businessName and vehicleBusinessName return the same value.
         */
        fun getTabIndex():String{
            return EVALUATION_TYPE
        }

        fun businessType():String{
            return EVALUATION_BUSINESS_KEY
        }
        fun businessName() = getTabIndex()
        fun vehicleBusinessType() = businessType()
        fun vehicleBusinessName() = getTabIndex()
    }

    // Stamped when a share starts; recordShareResult reports the milliseconds since then as
    // 触发返回时间差.
    private var lastUpdateTime: Long = 0

    // Licence-photo record for the VIN. submitVehicleOrder sends its pic_path only when
    // VinPicHelper confirms the cached picture belongs to the current VIN. It is cleared when a
    // new model is chosen, after a non-history order, and when a history report is opened.
    private var vinLicense: VinLicenseModel? = null

    private var hasNewOrder = false
    private var isFromReNew = false
    private var isFromPlatePrice = false

    // The current model selection; 0 means none chosen. Every submit path stops at modelId == 0.
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    private var regDate = ""
    // Year bounds of the chosen model, used to limit the date pickers. A minRegYear of 0 or below,
    // or a max below the min, makes both date rows ask for the model to be chosen again.
    private var minRegYear = 0
    private var maxRegYear = 0
    private var minProYear = 0
    private var maxProYear = 0
    private var mileage = 0
    private var cityName = ""
    private var engineNum = ""
    private var brandName = ""

    private var isFromEvent = false

    private var lastSelectCityId = -1

    private var mortgage = 0

    // One entry per extra field the VIN check reports as required. It is rebuilt by
    // applyVinSupport, and submit validates the matching form views.
    private val formDataList = arrayListOf<FormData>()

    private var waterMarkId = -1

    private var mode = -1

    private var lastValueStr = ""

    // SharedPreferences keys for the free-valuation share gate: whether a share succeeded today,
    // how many valuations were counted today, and the date of that count.
    private val keyFirst = "free_share_key"
    private val keySecond = "free_share_key_count_v232"
    private val keyThird = "free_share_key_date"
    // Tracking labels for the share channel; a platform missing from the map is recorded with an
    // empty label.
    private val shareChannelNames = hashMapOf(
            SHARE_MEDIA.WEIXIN to "微信好友",
            SHARE_MEDIA.WEIXIN_CIRCLE to "朋友圈")

    private var colorId = -1
    private var buyTimesId = -1
    private var productionDate = ""
    private var mileage2 = ""
    private var carType = ""
    private var modelName = ""
    private var vin = ""

    // Custom keyboard attached to the VIN field and to the dynamic form inputs; the Int paired
    // with each EditText selects its input mode.
    private var keyboard: PlateKeyboardHelper? = null

    // Fills the VIN, engine number and plate from a recognition result
    private val vinCallback = object:VinRecognizer.VinCallback{
        // Writing the VIN fires the VIN watcher, which starts the support lookup once 17
        // characters are present on tab 2. The plate number lands in brandName, and the VIN row
        // visibility is re-applied for the current tab.
        override fun onSuccess(info: VinInfo) {
            et_vincode.setText(info.vin)
            engineNum = info.engine_num ?: ""
            brandName = info.plate_num ?: ""
            setVinViewsVisible()
        }

        override fun onFailure(info: VinInfo) {
            // A path of "-1" ends the failure callback without touching any field; any other
            // failure still fills whatever the recognizer returned, exactly as a success does.
            if (info.path == "-1") {
                return
            }
            et_vincode.setText(info.vin)
            engineNum = info.engine_num ?: ""
            brandName = info.plate_num ?: ""
            setVinViewsVisible()
        }
    }

    // Builds a trimming watcher for an engine-number input that mirrors the text into engineNum
    // after each edit. applyVinSupport hands it to every form of type 1.
    private val engineWatcherFactory:(EditText) -> TextWatcher = { et ->
        object : TrimTextWatcher(et){
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                engineNum = et.text.toString()
            }
        }
    }

    // Despite the name, this wraps a PlateInputWatcher and mirrors the text into brandName.
    // applyVinSupport uses it, as gearBoxWatcher, for every form that is not type 1.
    private val mileageWatcherFactory:(EditText) -> TextWatcher = { et ->
        object : PlateInputWatcher(et){
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                brandName = et.text.toString()
            }
        }
    }

    var tabIndex: Int = -1
    var pageIndex: Int = -1
    var selectedPosition: Int = -1
    var priceType: String = ""

    override fun initViews() {
        // The keyboard must be created before hideKeyboardAndScan registers the VIN field with it.
        keyboard = PlateKeyboardHelper(activity())
        // The header spacer takes the status-bar height and is shown only from KitKat on.
        title_header.layoutParams.height = ScreenUtils.getStatusHeight(mContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            title_header.visibility = View.VISIBLE
        }
        // Tabs are told apart by their text, not their position, so a title that matches none of
        // the three cases changes no panel. Keyboards are closed before the panels switch.
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                resetTabState()
                when (tab.text) {
                    "精准定价" -> {
                        EventTracker(mContext).put("来源", "估值页面tab切换").track("进入精准定价")
                        ll_vehicle_price.goneView()
                        ll_make_price.showView()
                        ll_assess.goneView()
                        dynamic_extra.goneView()
                        invite_promotion.zhuge = "精准定价"
                        // Only the condition-pricing case shows the VIN row; the other two hide it
                        // explicitly.
                        setVinViewsVisible(false)
                    }
                    "免费估值" -> {
                        ll_vehicle_price.goneView()
                        ll_make_price.goneView()
                        ll_assess.showView()
                        dynamic_extra.goneView()
                        invite_promotion.zhuge = "免费估值"
                        setVinViewsVisible(false)
                    }
                    "车况定价" -> {
                        EventTracker(mContext).put("来源", "估值页面tab切换").track("进入车况定价")
                        ll_vehicle_price.showView()
                        ll_make_price.goneView()
                        ll_assess.goneView()
                        invite_promotion.zhuge = "车况定价"
                        setVinViewsVisible(true)
                        // Before any model is picked this sends "0" for both ids, because brandId
                        // and seriesId start at 0.
                        showPriceTips(brandId.toString(), seriesId.toString())
                    }
                }
            }

        })
        setVinViewsVisible() // the first tab, selected before the listener came, takes its state too
        // Tapping the tip above the button jumps to the precise pricing tab
        tv_assess_tips.onClick {
            EventTracker(mContext).put("来源", "免费估值页button上方触发区域").track("进入精准定价")
            // Position 1 is expected to be the precise-pricing tab, matching the text of the tip.
            selectTab(1)
        }

        // Scan tips, keyboard wiring, click handlers and input rules are set up first; the tip
        // banners are loaded after them.
        hideKeyboardAndScan()
        bindClickHandlers()
        initInputs()
        // Empty ids fetch the general condition-pricing tip before any model is known.
        showPriceTips("", "")
        showMakePriceTips()
    }

    /**
     * The three VIN views always switch together. Only the 车况定价 tab passes true; with no
     * argument the rule of the selected tab is applied again.
     */
    private fun setVinViewsVisible(visible: Boolean = tab_layout.selectedTabPosition == 2) {
        runBranch(visible, {
            vin_line.showView()
        }, {
            vin_line.goneView()
        })
        runBranch(visible, {
            lin_vin.showView()
        }, {
            lin_vin.goneView()
        })

        runBranch(visible, {
            fl_scan.showView()
        }, {
            fl_scan.goneView()
        })
    }

    fun selectTab(index: Int) {
        // The non-null assertion throws when the TabLayout has no tab at that position.
        tab_layout.getTabAt(index)!!.select()
    }

    // Mirrors the latest SystemKeyEvent. While it is true, the back key on the mileage field
    // closes the keyboards instead of being passed on.
    private var showKey: Boolean = false

    private fun initInputs() {
        // TYPE_NULL keeps a soft keyboard from opening on the date label, which is filled only by
        // DateActivity.
        requireView().findViewById<TextView>(R.id.tv_reg_date)
            .inputType = InputType.TYPE_NULL
        // The city saved by CityHelp prefills both cityName and its label; without one both stay
        // empty until the city picker is used.
        if (CityHelp.getSelectedCityName(mContext).isNotEmptyStr()) {
            cityName = CityHelp.getSelectedCityName(mContext)
            requireView().findViewById<TextView>(R.id.tv_city)
                .text = cityName
        }

        // The clear icon is hidden on blur and shown on focus, in both cases only when the field
        // holds text; an empty field is handled by the text subscriber below.
        requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).onFocusChange { _, flag ->
            ifElseLazy(!flag, {
                if (requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)?.text?.isNotEmpty() == true) {
                    requireView().findViewById<ImageView>(R.id.mile_del).visibility = View.GONE
                }
            }, {
                if (isNotNull(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile))) {
                    if (requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).text!!.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.mile_del).visibility = View.VISIBLE
                    }
                }
            })
        }

        // textChanges emits the current text at subscription and again after every edit. Each
        // emission first sets the clear icon, which is visible only when there is text and the
        // field has focus, and then enforces the mileage format.
        RxTextView.textChanges(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile))
            .map { it.toString() }
            .subscribe { s ->
                //公里数清除键
                requireView().findViewById<ImageView>(R.id.mile_del).visibility =
                    pick(
                        s.isNotEmptyStr() && requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).hasFocus(),
                        View.VISIBLE,
                        View.GONE
                    )
                // An empty field and a lone "0" are left alone so the user can go on to type "0.".
                if (s.isEmpty()) {
                    return@subscribe
                }
                if (s.toString() == "0") {
                    return@subscribe
                }

                // A leading dot becomes "0." with the cursor after it. The setText call emits
                // again, and "0." passes the pattern.
                if (s[0] == '.') {
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setText("0.")
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)
                        .setSelection(2)
                    return@subscribe
                }

                // Accepted values are 0 followed by up to two decimals, or 1 to 99 with up to two
                // decimals. For example "12.5" and "0.08" pass, while "100", "05" and "1.234"
                // fail.
                val pattern: Pattern =
                    Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$")

                val matcher: Matcher = pattern.matcher(s.toString())
                if (!matcher.matches()) {
                    // A failing value loses its last character, so "99" typed on to "999" returns
                    // to "99". setText emits again, so a pasted value keeps losing one character
                    // per pass until it matches, becomes "0", or is empty.
                    val subText = s.substring(0, s.length - 1)
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setText(subText)
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)
                        .setSelection(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).text!!.length)
                }
            }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showSystemKey(event: SystemKeyEvent) {
        // The sticky copy is removed on arrival so the same key state is not replayed on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
        showKey = event.isShowKey
    }


    private fun hideKeyboardAndScan() {
        requireView().findViewById<ScanTipsView>(R.id.scan_tips).show(activity())

        // The VIN field is registered in keyboard mode 2; applyVinSupport re-registers it with the
        // same mode after clearing all registrations.
        keyboard?.registerEditTexts(*arrayOf(requireView().findViewById<VinEditText>(R.id.et_vincode) to 2))
        keyboard?.setKeyboardListener(object : KeyboardUtils.OnKeyboardStateListener {
            override fun onKeyboardStateChanged(isShow: Boolean) {}
        })


        // Only the key-up of BACK is consumed, and only while showKey is true; key-down and every
        // other key return false and go on to the default handling.
        requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (showKey) {
                        hideKeyboards()
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }

        requireView().findViewById<VinEditText>(R.id.et_vincode).transformationMethod =
            MaskTransformationMethod(true)
        // The VIN formatting watcher wraps this listener. Spaces are stripped before the length is
        // counted, so a formatted "LSV 1234 ..." is measured by its characters alone.
        requireView().findViewById<VinEditText>(R.id.et_vincode)
            .addVinWatcher(VinEditText.VinFormatWatcher(requireView().findViewById<VinEditText>(R.id.et_vincode),
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                        if (s!!.isEmpty()) {
                            requireView().findViewById<ImageView>(R.id.vin_del).goneView()
                        } else {
                            requireView().findViewById<ImageView>(R.id.vin_del).showView()
                        }
                        val mText = s.toString().replace(" ", "")
                        // Counter shown as characters typed out of 17, for example "9/17".
                        requireView().findViewById<TextView>(R.id.tv_vin_tip).text = "${mText.length}/17"
                        // The lookup starts at exactly 17 characters, and only on the
                        // condition-pricing tab; requestVinSupport repeats both checks itself.
                        if (mText.length == 17 && isVinSupportEnabled()) {
                            requestVinSupport()
                        }
                        // Emptying the field drops the previous lookup's brand and series and
                        // hides the extra form.
                        if (s.isBlank()) {
                            resetVinSupport()
                        }
                    }
                }))


        //vin码清除键
        requireView().findViewById<VinEditText>(R.id.et_vincode).isFocusableInTouchMode = true

        // The clear icon follows focus. It hides on blur and, on focus, shows only when the VIN
        // field has text.
        requireView().findViewById<VinEditText>(R.id.et_vincode).onFocusChange { v, flag ->
            if (!flag && isNotNull(requireView().findViewById<ImageView>(R.id.vin_del))) {
                requireView().findViewById<ImageView>(R.id.vin_del).goneView()
            } else if (flag && isNotNull(requireView().findViewById<ImageView>(R.id.vin_del))) {
                if (!requireView().findViewById<VinEditText>(R.id.et_vincode).text.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.vin_del).showView()
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.vin_del).onClick {
            // Clearing the text also fires the watcher's blank branch; the VIN support state is
            // reset in either case.
            requireView().findViewById<VinEditText>(R.id.et_vincode).setText("")
            resetVinSupport()
        }
        requireView().findViewById<ImageView>(R.id.iv_vin_ident).setSingleClickListener {
            EventTracker(mContext).addParam("来源", "车况定价").track("车架号统一识别页-扫车架号")
            openVinPhotoRecognition()
        }
    }

    // Opens the camera VIN scan under business code "7"; the result arrives in vinCallback, and
    // any open keyboard is closed.
    private fun openVinPhotoRecognition() {
        EventTracker(mContext).addParam("来源", "车况定价页拍照识别车架号")
            .track("进入车型识别拍照控件")
        VinRecognizer.startCameraScan(this, "7", vinCallback)
        hideKeyboards()
    }
  // Engine and plate values carried in by VehiclePrepareEvent. They are written into the dynamic
  // form only once applyVinSupport builds it, and are cleared after a successful order.
  private var savedEngineNo = ""
  private var savedGearBox = ""
  private var extraValue = ""
  private var mileAge = ""
  // Brand and series the server reports for the typed VIN; -1 means no lookup result is held.
  // applyVinSupport compares them with brandId and seriesId before ordering.
  var vinBrandId = -1
  var vinSeriesId = -1
  val engineWatcher: (EditText) -> TextWatcher = engineWatcherFactory
  val gearBoxWatcher: (EditText) -> TextWatcher = mileageWatcherFactory

  // The parameters carry the brand id and the series id, despite their names; null becomes an
  // empty string. The same TextView serves as both tip and label.
  private fun showPriceTips(s: String?, modelName: String?) {
    BusinessUrlHelper.fetchBusinessUrl("", this, tipView = tv_vehicle_price_tips,
        labelView = tv_vehicle_price_tips, declareView = tv_vehicle_explain, brand_id = s ?: "", series_id = modelName ?: "")
  }

  private fun requestVinSupport(isAnalysis: Boolean = false) {
    // Does nothing until the VIN has 17 characters without spaces and the condition-pricing tab is
    // selected. isAnalysis is true only when called from submit, and then it leads on to ordering.
    if (et_vincode.text.toString().replace(" ", "").length < 17 ||
        tab_layout.selectedTabPosition != 2) return
    HttpUtil.Builder("pro/v2/order/check-vin-support").Params("",
        et_vincode.text.toString().replace(" ", "")).Params("business_type",
        "7").Obpost().bindToView(this).map { BaseModel(it) }.subscribe(
        { model: BaseModel ->
          if (model.status) {
            // On success, basic_info gives the VIN's brand and series, and required lists the
            // extra fields the form must show.
            val data = model.data
            // Resolve the generic type, falling back to the raw type for wildcard types
            val basicInfo = JsonHelper.getString(data, "basic_info")?.let { json ->
              val type = object : TypeToken<CheckVinSupport>() {}.type
              // When the token type is parameterized with wildcards its raw type is used;
              // otherwise the type with wildcards stripped is passed to Gson.
              Gson().fromJson<CheckVinSupport>(json,
                  if (type is ParameterizedType && type.hasWildcard()) type.rawType else type.stripWildcards())
            }
            val requiredInfo = JsonHelper.getString(data, "required") ?: ""
            val requiredType = object : TypeToken<List<CheckVinForm>>() {}.type
            // The same wildcard handling applies to the list type of required forms.
            val requiredList: List<CheckVinForm> = Gson().fromJson(requiredInfo,
                if (requiredType is ParameterizedType && requiredType.hasWildcard()) requiredType.rawType
                else requiredType.stripWildcards())
            applyVinSupport(basicInfo, requiredList, isAnalysis)
          } else {
            // A refused VIN hides the extra fields and shows the server's message; the stored
            // brand and series stay as they were.
            dynamic_extra.gone()
            toast(model.msg)
          }
        }, {
      // Network or parse errors only show the generic error, and no order is placed even when
      // isAnalysis is true.
      it.printStackTrace()
      HttpUtil.showError(mContext)
    })
  }

  // Records the VIN's brand and series, rebuilds the dynamic form, re-registers every input with
  // the keyboard, and restores saved values. When isAnalysis is true it then places the order only
  // if the VIN matches the chosen model.
  private fun applyVinSupport(support: CheckVinSupport?, list: List<CheckVinForm>, isAnalysis: Boolean) {
    if (support != null) {
      vinBrandId = support.brand_id
      vinSeriesId = support.series_id
    }
    dynamic_extra.visibleIf(list.isNotEmpty())
    // Clearing first drops registrations of inputs from the previous form, which setType replaces;
    // the VIN field is registered again in mode 2.
    keyboard?.clearEditTexts()
    keyboard?.registerEditTexts(Pair(et_vincode, 2))
    formDataList.clear()
    for (form in list) {
      // Type 1 becomes an engine-number field with engineWatcher; any other type becomes a plate
      // field with gearBoxWatcher. A status of 1 is passed as the boolean flag.
      val data = FormDataFactory.createFormData(mContext,
          if (form.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE, form.title, form.desc,
          R.color.gray_666666, form.status == 1, if (form.type == 1) engineWatcher else gearBoxWatcher, { })
      formDataList.add(data)
    }
    dynamic_extra.setType(formDataList)
    for (data in formDataList) {
      // Engine inputs use keyboard mode 0 and all others mode 1. The non-null assertion throws if
      // setType made no view for a listed type.
      keyboard?.registerEditTexts(Pair(dynamic_extra.findFormView(data.type)!!.getInput(),
          if (data.type != FormDataFactory.ENGINE) 1 else 0))
    }
    val engineInput = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
    val gearBoxInput = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
    // Both saved values are empty unless a VehiclePrepareEvent filled them; a null input skips the
    // write.
    engineInput?.setText(savedEngineNo)
    gearBoxInput?.setText(savedGearBox)
    if (isAnalysis) {
      // The VIN must belong to the brand and series already selected
      if (vinBrandId != brandId || vinSeriesId != seriesId) {
        toast("该车架号与所选车型不匹配")
        return
      }
      submitVehicleOrder()
    }
  }

  /** The VIN lookup belongs to the 车况定价 tab only. */
  private fun isVinSupportEnabled() = tab_layout.selectedTabPosition == 2

  /** Closes the plate and system keyboards left open on the tab left behind. */
  private fun resetTabState() = hideKeyboards()

  private fun resetVinSupport() {
    // The -1 sentinel keeps the match check in applyVinSupport failing until a new lookup
    // succeeds.
    vinBrandId = -1
    vinSeriesId = -1
    dynamic_extra.gone()
  }

  // Called after a matching VIN lookup. i becomes check_report: 1 by default, and 0 when the user
  // declines the history report in showQuerySuccessDialog. mileage2 must already be normalized by
  // checkInputs, which submit runs first.
  private fun submitVehicleOrder(i: Int = 1) {

    // The city id comes from looking up cityName, which checkInputs has already required to be
    // valid.
    val city = CityHelper.getCity(cityName)
    // The licence picture is attached only when the cached picture belongs to this exact VIN;
    // otherwise the path is empty.
    val imgPath = if (VinPicHelper.isCachedVinPicture(et_vincode.text.toString().replace(" ", ""), vinLicense))
      vinLicense?.pic_path ?: ""
    else ""
    val inputEt = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
    val inputNew = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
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
        "mile_age" to mileage2,
        "" to imgPath,
        "check_report" to i.toString()
    )
    // The engine number is sent only when the dynamic form has an engine field with text in it.
    if (engineNo.isNotEmpty()) param.put("engine_no", engineNo)
    if (gearBox.isNotEmpty()) param.put("", gearBox)
    VehicleOrderHelper.createOrder(param, this, true, {
      // On success the saved values are cleared. A history order shows its existing report through
      // the dialog and stops; a new order clears the licence and goes on to the channel price
      // query.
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
        // With prices loaded, the order is confirmed in OrderSureActivity under the
        // condition-pricing type; a failed query does nothing here.
        ChannelPriceQuery.queryChannelPrices(this, order.order_id, businessType, orderType, "", {
          EventTracker(mContext).put("", "")
              .put("多渠道选择顺序", "0").send("")
          startActivity<OrderSureActivity>("" to "确认您的车架号",
              "type" to orderType, "order_id" to order.order_id, "" to vinCode)
        }, { })
      } else toast(it.msg)
    }) { HttpUtil.showError(mContext) }
  }

  // The message puts the order timestamp in front of the success text. The confirm button opens
  // the existing report in a web view; the other button orders again with check_report 0.
  private fun showQuerySuccessDialog(tittle: String, link: String) {
    DialogBuilder(mContext).setSureColor(R.color.blue_2a8cff).setSureText(
        "").setCancelText("").setMessage("${tittle}查询成功，您可以").setSureListener(View.OnClickListener {
      vinLicense = null
      startActivity(Intent(mContext, SimpleWebViewActivity::class.java).putExtra("url", link))
    }).negativeClick(View.OnClickListener { submitVehicleOrder(0) }).create().show()
  }
    private var brandId2: Int = -1
    private val pageTag: String = javaClass.simpleName

    // Every handler stamps the click time first. Rows that open a picker write the result both to
    // a field and to its label.
    private fun bindClickHandlers() {
        requireView().findViewById<TextView>(R.id.tv_make_example).onClick {
            EventTracker(mContext)
                .addParam("新增来源", "估值定价页")
                .track("进入定价报告样例")
            recordClick()
            // The sample report is chosen by the precise-pricing title; the condition example
            // below uses the condition title.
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
            // The callback runs once the user is logged in. It opens the history screen on the tab
            // that is currently selected.
            LoginUtils.requireLogin(mContext, object : LoginUtils.LoginCallback {
                override fun callBack() {
                    EventTracker(mContext)
                        .addParam("新增来源", "估值定价首页")
                        .track("估值定价首页查看历史记录")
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
                    EventTracker(mContext)
                        .addParam("新增来源", "估值定价首页")
                        .track("估值定价首页车架号识别")
                    // The tracking source follows the tab: 0 is free valuation, 1 precise pricing,
                    // and any other position condition pricing.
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
            // The selector is preset with the current brand and series only while the condition
            // panel is visible; otherwise it gets -1 for both. Results stop being handled after
            // the fragment's DESTROY, and null results are dropped.
            startActivityWithResult<CarSelectorActivity>(
                "category" to "assets",
                "carSelectLevel" to 3,
                "brand" to pick(
                    requireView().findViewById<LinearLayout>(R.id.ll_vehicle_price).visibility == View.VISIBLE,
                    brandId, -1
                ),
                "series" to pick(
                    requireView().findViewById<LinearLayout>(R.id.ll_vehicle_price).visibility == View.VISIBLE,
                    seriesId, -1
                )
            ).compose(bindFragmentEvent(FragmentEvent.DESTROY))
                .filter { it != null }
                .subscribe({
                    // Missing brand and series extras become 0. The modelInfo extra supplies the
                    // id, the name and all four year bounds.
                    brandId = it.getIntExtra("brandId", 0)
                    seriesId = it.getIntExtra("seriesId", 0)
                    val info = it.getSerializableExtra("modelInfo") as ModelInfo
                    modelId = info.id
                    modelName = info.name ?: ""
                    minRegYear = info.minRegYear
                    maxRegYear = info.maxRegYear
                    minProYear = info.minProYear
                    maxProYear = info.maxProYear
                    requireView().findViewById<TextView>(R.id.tv_model).text = modelName
                    // A new model clears the VIN, its support check and licence before resetFields
                    // runs, so that call never sees a VIN or licence check left over from the
                    // previous model.
                    et_vincode.setText("")
                    resetVinSupport()
                    vinLicense = null
                    resetFields()
                    // Tips are refreshed for the new brand and series.
                    showPriceTips(brandId.toString(), seriesId.toString())
                }, { })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_city).onClick {
            recordClick()
            // A null city clears both cityName and the label instead of keeping the previous city.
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
            // Both date rows need a model label and a usable year range before the picker opens.
            if (requireView().findViewById<TextView>(R.id.tv_model).text.isEmpty()) {
                showMessage("请选择车型")
                return@onClick
            }
            if (minRegYear <= 0 || maxRegYear < minRegYear) {
                showMessage("请重新选择车型")
                return@onClick
            }
            // For example, a model registered from 2015 to 2020 limits the picker to 2015 through
            // 2020. A missing date extra becomes an empty regDate.
            startActivityWithResult<DateActivity>(
                "min" to minRegYear, "max" to maxRegYear
            ).compose(bindFragmentEvent(FragmentEvent.DESTROY))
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
                return@onClick
            }
            if (minRegYear <= 0 || maxRegYear < minRegYear) {
                showMessage("请重新选择车型")
                return@onClick
            }
            // The production picker starts one year earlier than registration, so 2015 to 2020
            // becomes 2014 to 2020. validateBeforePricing later rejects a production date after
            // the registration date.
            startActivityWithResult<DateActivity>(
                "showExtend" to false, "min" to minRegYear - 1, "max" to maxRegYear
            ).compose(bindFragmentEvent(FragmentEvent.DESTROY))
                .subscribe({ r ->
                    productionDate = r.getStringExtra("date")
                    // The label shows the date formatted by fixDJdate, while productionDate keeps
                    // the raw picker value that is sent in the sheet.
                    requireView().findViewById<TextView>(R.id.tv_production_date).text =
                        Util.fixDJdate(productionDate)
                }, { })
        }
        requireView().findViewById<LinearLayout>(R.id.lin_color).onClick {
            recordClick()
            // The current label text preselects the popup, and a choice is written only to the
            // label; buildSheetInfoJson later reads the label text as the color.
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
            // Transfer count works like color: it is kept only as label text and read back when
            // the sheet is built.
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
            // Each condition name is paired with the description at the same index of WORKS, so
            // WORKS must be at least as long as types.
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.WORKS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "工况状况",
                mColorStatusIndex,
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_work)!!.text = CarStateUtil.types[position]
                // The chosen position becomes the popup's preselection next time, and the label
                // text is turned into a code by PopupHelper2.toCode when the sheet is built.
                mColorStatusIndex = position
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.trim_layout).onClick {
            recordClick()
            val works = ArrayList<Pair<String, String>>()
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.TRIMS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "内饰状况",
                mTrimPartStatusIndex,
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_trim)!!.text = CarStateUtil.types[position]
                // Interior uses the TRIMS descriptions and keeps its own preselection index.
                mTrimPartStatusIndex = position
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.paint_layout).onClick {
            recordClick()
            val works = ArrayList<Pair<String, String>>()
            CarStateUtil.types.forEachIndexed { i, t ->
                works.add(Pair(t, CarStateUtil.PAINS[i]))
            }
            ListPopupHelper.showListPopup(
                this@PriceToolFragment,
                "外观状况",
                mPaintStatusIndex,
                works
            ) { position ->
                requireView().findViewById<TextView>(R.id.tv_paint)!!.text = CarStateUtil.types[position]
                // Exterior uses the PAINS descriptions and keeps its own preselection index.
                mPaintStatusIndex = position
            }.showAtLocation(requireView().findViewById<ScrollView>(R.id.scroll_view), Gravity.BOTTOM, 0, 0)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_car_type).setSingleClickListener {
            recordClick()
            // The popup appears only if the usage types load, either from cache or from the
            // network; with an empty cache and a failed request nothing opens.
            loadVehicleUsageTypes { list: List<Type> ->
                val types = ArrayList<Pair<String, String>>()
                list.forEach { type ->
                    types.add(Pair(type.name, type.summary))
                }
                // Preselect the entry matching the current car type
                var selected = 0
                list.forEachIndexed { index, type ->
                    if (type.type == carType) {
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
                    // The label shows the name, while carType keeps the code that goes into the
                    // type 1 sheet.
                    carType = list[position].type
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
        // Free valuation does not require login; checkAndSubmit runs straight away.
        requireView().findViewById<TextView>(R.id.tv_assess).onClick {
            recordClick()
            EventTracker(mContext)
                .addParam("新增来源", "估值定价首页")
                .track("估值定价首页免费估值")
            EventTracker(mContext)
                .addParam("来源", "免费估值按钮")
                .track("进入免费估值报告")
            checkAndSubmit()
        }
        // Precise pricing requires login before the form checks run.
        requireView().findViewById<TextView>(R.id.tv_make_price).onClick {
            recordClick()
            checkLogin {
                EventTracker(mContext)
                    .addParam("新增来源", "估值定价首页")
                    .track("估值定价首页精准定价")
                validateBeforePricing()
            }
        }
        // Condition pricing requires login before submit runs.
        requireView().findViewById<TextView>(R.id.tv_vehicle_price).setSingleClickListener {
            recordClick()
            checkLogin {
                submit()
            }
        }
    }

    private var mVinFromEvent = false
    private var mHasNewOrder = false
    private var CLICK_TIME = 0L
    // Records the time of the latest tap on a form control in CLICK_TIME.
    private fun recordClick() {
        CLICK_TIME = System.currentTimeMillis()
    }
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
    // Preselection positions for the work, interior and exterior popups; -1 means nothing chosen
    // yet.
    private var mColorStatusIndex = -1
    private var mTrimPartStatusIndex = -1
    private var mPaintStatusIndex = -1
    private var mColorIndex = -1
    private var mBuyTimesId = -1

    val shareTitle: String = ""
    val shareContent: String = ""
    val shareUrl: String = ""
    private val shareMediaMap = HashMap<SHARE_MEDIA, String>()


    fun setContentView(): Int {
        return R.layout.fragment_price_tool
    }


    // Registration is checked because onStart runs on every return to the foreground, while
    // unregistering happens only in onDestroy.
    override fun onStart() {
        super.onStart()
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
        // The sticky event is removed first so it is handled once. The switch goes to tab 1, and a
        // VIN is written only when the event carries one.
        EventBus.getDefault().removeStickyEvent(makePriceEvent)
        selectTab(1)
        val vin = makePriceEvent.vin
        if (vin.isNullOrEmpty()) {
            return
        }
        // On tab 1 the VIN watcher's lookup condition fails, so no support check starts from this
        // write.
        et_vincode.setText(vin)
    }


    /**
     * 切换到估价工具
     * @param vehiclePriceEvent 切换事件，包含VIN信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun changePage(vehiclePriceEvent: VehiclePriceEvent) {
        // Engine and plate numbers are stored even without a VIN. With a VIN, the vehicle info is
        // cleared before the VIN is written, because clearing empties the VIN field too.
        EventBus.getDefault().removeStickyEvent(vehiclePriceEvent)
        mEngineNum = vehiclePriceEvent.engineNum ?: ""
        mPlateNum = vehiclePriceEvent.plateNum ?: ""
        val vin = vehiclePriceEvent.vin
        if (!vin.isNullOrEmpty()) {
            clearVehicleInfo()
            mVin = vin
            et_vincode.setText(vin)
        }
        // The tab switch comes after the VIN write. The watcher's lookup therefore runs only if
        // tab 2 was already selected, and selecting tab 2 triggers no lookup of its own.
        selectTab(2)
    }


    /**
     * 切换到估价工具
     * @param vehiclePrepareEvent 切换事件，包含车辆数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reVehiclePrice(vehiclePrepareEvent: VehiclePrepareEvent) {
        EventBus.getDefault().removeStickyEvent(vehiclePrepareEvent)
        // The ids must be numeric strings; parseInt throws otherwise.
        brandId = Integer.parseInt(vehiclePrepareEvent.brand_id)
        seriesId = Integer.parseInt(vehiclePrepareEvent.series_id)
        modelId = Integer.parseInt(vehiclePrepareEvent.model_id)
        tv_model.text = vehiclePrepareEvent.model_name
        mVin = vehiclePrepareEvent.vin ?: ""
        et_vincode.setText(mVin)
        cityName = vehiclePrepareEvent.city_name
        tv_reg_date.text = vehiclePrepareEvent.reg_date
        regDate = vehiclePrepareEvent.reg_date
        // Blank year bounds become 0, which makes both date rows refuse to open until a model is
        // chosen again.
        minRegYear = if (vehiclePrepareEvent.min_reg_year.isNullOrBlank()) {
            0
        } else {
            Integer.parseInt(vehiclePrepareEvent.min_reg_year)
        }
        maxRegYear = if (vehiclePrepareEvent.max_reg_year.isNullOrBlank()) {
            0
        } else {
            Integer.parseInt(vehiclePrepareEvent.max_reg_year)
        }
        tv_mile.setText(vehiclePrepareEvent.mile_age)
        // These values are not shown yet; applyVinSupport writes them into the engine and plate
        // inputs once the lookup builds the form.
        savedEngineNo = vehiclePrepareEvent.engine_no ?: ""
        savedGearBox = vehiclePrepareEvent.plate_no ?: ""
        // The raw event VIN is measured as it arrives, so spaces inside it would count.
        // requestVinSupport still requires tab 2 before it does anything.
        if (mVin.length == 17) {
            requestVinSupport()
        }
        showPriceTips(brandId.toString(), seriesId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel){
        // Only types "7", "999" and "" are stored. Events of any other type are neither stored nor
        // removed, so they stay sticky.
        if (model.type == "7" || model.type == "999" || model.type == ""){
            vinLicence = model
        }
        if (model.type == "7" || model.type == ""){
            // Types "7" and "" are consumed at once.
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
        // Resets the m-prefixed copies, the VIN and the shown labels. brandId, seriesId and
        // modelId, which the submit paths read, keep their values.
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
        // The extra form is hidden, but formDataList is left unchanged.
        dynamic_extra.goneView()
        //初始化地址
        if (CityHelp.getSelectedCityName(mContext).isNotEmptyStr()) {
            mCityName = CityHelp.getSelectedCityName(mContext)
            tv_city.text = mCityName
        } else {
            tv_city.text = ""
        }
        // Empty ids load the general tips again.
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
        // A non-empty cache answers at once, and the network result then only refreshes the cache
        // without showing anything. With an empty cache the loader is shown, the network list is
        // passed to after, and it is then cached. For example, the first call waits for the
        // network, and later calls answer from the cache.
        val usages = mContext.getSharedString("vehicle_usage_type") ?: "[]"
        val cacheType = object : TypeToken<List<Type>>() {}.type
        var typeUsageDaos: List<Type> = Gson().fromJson(usages,
                if (cacheType is ParameterizedType && cacheType.isWildcard()) cacheType.rawType else cacheType.removeTypeWildcards())
        if (typeUsageDaos.isNotEmpty()) {
            isLoadNetData = false
            after.invoke(typeUsageDaos)
        }

        //网络实时加载
        if (isLoadNetData)
            // The loader appears only when nothing was cached, but hideLoading runs on every
            // result and error.
            showLoading()
        HttpUtil.Builder("api/app/online_business_select_type")
                .Params("select_type", "2")
                .Open()
                .Obget()
                .applySchedulersWithLife(this)
                .map { Gson().fromJson(it, BaseModel::class.java) }
                .subscribe({
                    hideLoading()
                    // "2000" marks success, and null data is read as an empty list.
                    if (it.code == "2000") {
                        val netType = object : TypeToken<List<Type>>() {}.type
                        typeUsageDaos = Gson().fromJson(it.data ?: "[]",
                                if (netType is ParameterizedType && netType.isWildcard()) netType.rawType else netType.removeTypeWildcards())
                        if (isLoadNetData)
                            after.invoke(typeUsageDaos)
                        //缓存结果
                        mContext.putSharedString("vehicle_usage_type", JsonUtils.toJson(typeUsageDaos))
                    } else {
                        // Server messages and network errors reach the user only when no cached
                        // list was shown.
                        if (isLoadNetData)
                            showMessage(it.msg)
                    }
                }, {
                    if (isLoadNetData)
                        HttpUtil.showError(mContext)
                    hideLoading()
                    it.printStackTrace()
                })
    }

    /**
     * 校验车型与输入后提交
     */
    private fun checkAndSubmit() {
        // 验证车辆信息
        if (modelId == 0) {
            // The free valuation needs a model, then the shared inputs, and then the share gate.
            // recordShareResult calls this method again after a successful share.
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

    // Set to true when the view state is restored and to false on every pause.
    private var agreementChecked = false

    // VIN taken from a ValuationSheetInfo event; buildSheetInfoJson copies it into the sheet when
    // Util.checkNULL does not flag it.
    private var pendingParams: String? = null

    private fun checkShareReward() {
        // 分享查看结果
        var shareFragmentErrorTimes = SharedUtil.getInt(mContext, keySecond)
        shareFragmentErrorTimes += 1
        val currentDate = DateUtil.formatNow("yyyy-MM-dd")
        val shareFragmentErrorDate = SharedUtil.getString(mContext, keyThird) ?: ""
        // On a new day the attempt counts as the first. The stored count goes to 0, the shared
        // flag is cleared, and today's date is saved.
        if (shareFragmentErrorDate != currentDate) {
            shareFragmentErrorTimes = 1
            SharedUtil.putInt(mContext, keySecond, 0)
            SharedUtil.putBoolean(mContext, keyFirst, false)
            SharedUtil.putString(mContext, keyThird, currentDate)
        }
        // 分享查看结果
        if (!isNull(OnlineInfoHelp.getOnLineInfo().desc.evalShare)) {
            if (OnlineInfoHelp.getOnLineInfo().onOff.isEvalShare) {
                val shareTime = OnlineInfoHelp.getOnLineInfo().desc.evalShare.time
                // For example, with time = 3, attempts one to three open directly and store 1, 2
                // and 3. The fourth finds 4 > 3 with no share today, so it shows the dialog.
                if (shareFragmentErrorTimes > shareTime) {
                    val shareFragmentFirst = SharedUtil.getBoolean(mContext, keyFirst, false)
                    if (!shareFragmentFirst) {
                        DialogBuilder2(mContext)
                            .setTitle("分享查看结果")
                            .setSureColor(R.color.blue_2a8cff)
                            .setSureText2("去分享")
                            .setCancelText("取消")
                            .setMessage("分享易估价专业版，继续免费估值！")
                            .setSureListener(View.OnClickListener {
                                // The stored uuid is read before the window opens because the shared
                                // link carries it.
                                showShareWindow(AccountHelp.IdStore.getUuid())
                            }).create().show()
                        // Returning here skips saving the increment, so showing the dialog does
                        // not use up an attempt.
                        return
                    }
                }
            }
        }
        // The attempt is counted only when the valuation actually opens.
        SharedUtil.putInt(mContext, keySecond, shareFragmentErrorTimes)
        openMakePriceActivity()
    }

    // The share mode comes from evalShare.type, and ShareCompute reports its outcome through the
    // three callbacks. A second-type share sends only the text. The other type sends the
    // configured link with uuid appended, plus its title, icon and subtitle.
    private fun showShareWindow(uuid:String) {
        val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        val evalShare = onLineInfo2.desc.evalShare
        val shareStage = ShareTimeHelper.toShareMode(onLineInfo2.desc.evalShare.type)
        val compute = ShareCompute(this,shareStage,ShareTimeHelper.getShareTimes()
            ,object :ShareCompute.ShareResultCallback{
                override fun onShareStarted(platform: SHARE_MEDIA?) {
                    // The start time is kept so recordShareResult can report how long the user was
                    // away.
                    lastUpdateTime = System.currentTimeMillis()
                }
                override fun onShareSuccess(platform: SHARE_MEDIA?) {
                    recordShareResult(platform, true)
                }
                override fun onShareFinished(platform: SHARE_MEDIA?, delayTriggeredShare: ShareCompute.ShareMode) {
                    // A finished share without a success callback is recorded as failed; the DELAY
                    // mode selects the delayed-failure label.
                    recordShareResult(platform, false, delayTriggeredShare == ShareCompute.ShareMode.DELAY)
                }
            })
        if(ShareTimeHelper.isSecondType(evalShare.shareType)){
            ShareUtil.showShareWeixinWindow(activity, null, null, null, evalShare.text, compute,
                ShareUtil.OnUMClickListener { })
        }else {
            ShareUtil.showShareWeixinWindow(activity, evalShare.url.addParam("uuid",uuid), evalShare.title,
                evalShare.iconUrl, evalShare.subTitle, compute, ShareUtil.OnUMClickListener { })
        }
    }

    // Only a success that is not delayed unlocks the valuation. It stores the shared flag, so the
    // rerun of checkAndSubmit passes the gate. Every outcome is sent as one tracking event.
    private fun recordShareResult(
        platform: SHARE_MEDIA?,
        success: Boolean,
        isDelayTriggered: Boolean = false
    ) {
        val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        val evalShare = onLineInfo2.desc.evalShare
        val resultEvent = EventTracker(mContext).apply {
            // Type 2 is labelled as callback-triggered; every other type is labelled as triggered
            // by the page showing again.
            add("分享模式", if (evalShare.type == 2) "微信回调触发" else "页面重新展示触发")
            if (platform != null) add("分享渠道", shareChannelNames[platform] ?: "")
            if (success && !isDelayTriggered) {
                showToast("分享成功啦")
                SharedUtil.putBoolean(mContext, keyFirst, true)
                checkAndSubmit()
                add("分享状态","分享成功")
            } else {
                if(isDelayTriggered){
                    add("分享状态","延迟判定失败")
                }else{
                    add("分享状态","分享失败")
                }
                showToast("分享失败，请重新分享")
            }
            // If no share has started since the fragment was created, lastUpdateTime is 0 and this
            // reports the full current time in milliseconds.
            add("触发返回时间差",(System.currentTimeMillis() - lastUpdateTime).toString())
            send("免费估值强制分享")
        }
    }


    private fun openMakePriceActivity() {
        // The free valuation sends a type 2 sheet without condition details and passes isleft
        // false. The precise path uses type 1 and isleft true.
        startActivity<MakePriceActivity>("params" to buildSheetInfoJson(2), "isleft" to false)
    }

    // Checks city, registration date and mileage, in that order, and shakes the first missing one.
    // As a side effect it writes the normalized mileage2 that buildSheetInfoJson and
    // submitVehicleOrder send.
    private fun checkInputs():Boolean{
        if (!Util.isValid(cityName)) {
            UIUtil.toastShort(mContext, "请填写所在城市")
            UIUtil.shake(tv_city)
            return false
        }
        if (regDate.isEmpty()) {
            UIUtil.toastShort(mContext, "请选择首次上牌时间")
            UIUtil.shake(tv_reg_date)
            return false
        }
        // Trimming everything at or below a space removes control characters as well as spaces.
        mileage2 = tv_mile.text.toString().trim { it <= ' ' }
        if (!Util.isValid(mileage2)) {
            UIUtil.toastShort(mContext, "请输入行驶里程")
            UIUtil.shake(tv_mile)
            return false
        }
        mileage2 = Util.formatPrettyDecimal(mileage2)
        val fValue = Util.getFloatValue(mileage2)
        // Both ends are excluded: "0" and "100" are refused, while "0.01" and "99.99" pass, with
        // the toast giving the unit as 万公里.
        if (fValue <= 0 || fValue >= 100) {
            UIUtil.toastShort(mContext, "行驶里程应在0～100万公里之间")
            UIUtil.shake(tv_mile)
            return false
        }
        return true
    }

    // Precise pricing needs the model, the shared inputs, the five condition labels, a production
    // date no later than registration, and the agreement box. Only then does it check for an
    // existing order.
    private fun validateBeforePricing() {
        if (modelId == 0) {
            UIUtil.toastShort(mContext, "请选择车型")
            UIUtil.shake(tv_model)
            return
        }
        if(!checkInputs()){
            return
        }

        val s4 = tv_color.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s4)) {
            UIUtil.toastShort(mContext, "请选择车身颜色")
            UIUtil.shake(tv_color)
            return
        }

        val s5 = tv_buy_times.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s5)) {
            UIUtil.toastShort(mContext, "请选择过户次数")
            UIUtil.shake(tv_buy_times)
            return
        }

        val s6 = tv_work.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s6)) {
            UIUtil.toastShort(mContext, "请选择工况状况")
            UIUtil.shake(tv_work)
            return
        }

        val s7 = tv_trim.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s7)) {
            UIUtil.toastShort(mContext, "请选择车辆内饰")
            UIUtil.shake(tv_trim)
            return
        }

        val s8 = tv_paint.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s8)) {
            UIUtil.toastShort(mContext, "请选择外观状况")
            UIUtil.shake(tv_paint)
            return
        }

        if (!Util.isEmpty(productionDate)) {
            val productionDateDate = Util.parseDate(productionDate)
            val regDateDate = Util.parseDate(regDate)
            // A result of 1 means the production date is later, so a production date equal to the
            // registration date passes.
            if (productionDateDate!!.compareTo(regDateDate) == 1) {//第一个日期晚于第二个
                UIUtil.toastShort(mContext, "出厂年月不能晚于首次上牌")
                return
            }
        }

        if(!checkbox.isChecked){
            UIUtil.toastShort(mContext, "请勾选同意用户协议")
            return
        }

        checkPricing()

    }

    private var hasVinFromEvent = false
    private var buyTimes: Int = 0
    private var colorIndex = -1
    private var buyTimesIndex = -1

    // Copy of the VIN from the latest CarModelInfo event.
    var vinCodeValue: String = ""

    // Condition pricing checks the model, a VIN of at least 17 characters without spaces, the
    // shared inputs, every dynamic field found, and the agreement box. It then runs the VIN lookup
    // again with isAnalysis true, which places the order only on a match.
    private fun submit() {
        hideKeyboards()
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            HttpUtil.showError(mContext)
        }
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
            val item = dynamic_extra.findFormView(data.type)
            if (item != null) {
                items.add(item)
            }
        }
        // The first invalid dynamic field stops the submit; entries whose view cannot be found are
        // skipped.
        for (item in items) {
            if (!item.isValid()) {
                return
            }
        }
        if (!checkbox_vehicle.isChecked) {
            showToast("\u60a8\u9700\u8981\u5148\u540c\u610f\u5e76\u52fe\u9009\u7528\u6237\u534f\u8bae")
            UIUtil.shake(checkbox_vehicle)
            return
        }
        requestVinSupport(true)
    }

    // Closes both the custom plate keyboard and the system keyboard, using the mileage field for
    // the latter.
    private fun hideKeyboards() {
        keyboard?.hideKeyboard()
        KeyboardUtil.hideSystemKeyboard(mContext, tv_mile)
    }

    // An empty status creates a new order. A status of "1" with an order id goes to that order's
    // confirmation; "1" without an id does nothing. Any other status opens the report with the
    // same params.
    fun checkPricing() {
        val params = buildSheetInfoJson(1)
        HttpUtil.Builder("api/inception/order_authorized/check_pricing").Params("params", params)
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    val status = JsonUtils.getString(it, "status")
                    val orderId = JsonUtils.getString(it, "order_id")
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
                        toMakePrice(params)
                    }
                }, {
                    HttpUtil.showError(mContext)
                })
    }

    // The new order id goes to confirmation together with the params the order was created from.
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

    // Once OrderSureActivity returns a result, the report opens with the same params; results
    // after DESTROY are ignored. context!! throws if the fragment is detached.
    fun toOrderSure(order_id: String, params: String) {
        val pairs = arrayOf("type" to NITRATE_TYPE, "order_id" to order_id)
        ActivityResultStarter.with(context!!).request(Intent(context, OrderSureActivity::class.java), *pairs)
                .compose(bindUntilEvent<Intent>(FragmentEvent.DESTROY))
                .subscribe({
                    toMakePrice(params)
                }, {
                    it.printStackTrace()
                })
    }

    // Opens the report page with the sheet JSON and isleft true.
    fun toMakePrice(params: String) {
        requireActivity().startActivity<MakePriceActivity>("params" to params, "isleft" to true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onVinCodeEvent(info: CarModelInfo) {
        // Model, year bounds and VIN come from the recognition result, and blank year strings
        // become 0. resetFields then clears the other inputs and writes modelName to the model
        // label.
        EventBus.getDefault().removeStickyEvent(info)
        brandId = info.brandId
        seriesId = info.seriesId
        modelId = info.modelId
        modelName = info.modelName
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
            // The VIN row is re-applied for the current tab only when the written VIN reaches 17
            // characters.
            if (et_vincode.text.toString().replace(" ", "").length == 17) {
                setVinViewsVisible()
            }
        }
        resetFields()
        showPriceTips(brandId.toString(), seriesId.toString())
    }

    // Callers must set modelName first, since it is written back into the model label. The popup
    // preselection indexes are kept.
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

    override fun getLayoutId() = R.layout.layout_price_tool

    // All loading starts from initViews and the event subscribers; nothing more to load here.
    override fun initData() {}

    // Fills the labels from a stored valuation sheet. Condition codes are turned back into text by
    // PopupHelper2.toText, the reverse of toCode in buildSheetInfoJson, and the model label uses
    // the modelName set by the caller.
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
        // An empty make_date clears both the label and productionDate, so no stale production date
        // survives.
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
        // Brand, series and model must be numeric strings, since toInt throws otherwise. The
        // fields are set before bindSheetInfo because it reads modelName.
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
        // The sheet VIN is kept in pendingParams, which buildSheetInfoJson writes into the
        // request.
        pendingParams = vin
        hasNewOrder = true
        hasVinFromEvent = false
        bindSheetInfo(model)
        this.showPriceTips(brandId.toString(), seriesId.toString())
    }

    override fun onDestroy() {
        // Unregistering here, not in onStop, keeps sticky events arriving while the fragment is
        // stopped; the keyboard drops its EditText registrations.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboard?.clearEditTexts()
    }

    // Serializes the form into sheet JSON; type 1 also carries the condition details.
    private fun buildSheetInfoJson(type: Int): String {
        val sheetInfo = SheetInfo()
        // The VIN is set only from pendingParams, which only onPriceOrderEvent fills.
        if (!Util.checkNULL(pendingParams)) {
            sheetInfo.vin = pendingParams
        }
        sheetInfo.brand = brandId.toString()
        sheetInfo.series = seriesId.toString()
        sheetInfo.model = modelId.toString()
        // The city is looked up by name. Every caller runs checkInputs first, so cityName has
        // passed Util.isValid by then.
        val findCityByName = CityHelp.findCityByName(cityName)
        sheetInfo.city = findCityByName.city_id.toString()
        sheetInfo.prov = findCityByName.prov_id.toString()
        sheetInfo.reg_date = regDate
        sheetInfo.mile = mileage2
        sheetInfo.type = type.toString()

        // Only type 1 carries condition details. Color and transfer count are label text, the
        // three condition labels become codes, and car_type stays empty until a usage type is
        // chosen.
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

    fun showMakePriceTips() {
        // Loads the precise-pricing tip into one view that serves as both tip and label.
        BusinessUrlHelper.fetchBusinessUrl("", this, tipView = tv_make_price_tips, labelView = tv_make_price_tips)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The flag is true from view-state restoration until the next pause.
        agreementChecked = true
    }

    override fun onPause() {
        super.onPause()
        agreementChecked = false
    }

    override fun onDestroyView() {
        // Nothing beyond the superclass behavior happens when the view is destroyed.
        super.onDestroyView()
    }
}
