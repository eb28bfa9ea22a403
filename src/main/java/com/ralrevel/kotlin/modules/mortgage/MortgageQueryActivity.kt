/*
 * Runs a vehicle mortgage-status check screen. The user either scans a licence through
 * VinRecognizer or types a VIN and plate, then picks a car type and a mortgage status and submits
 * a paid query order. The three most recent orders are listed below the form. The car-type and
 * mortgage-status lists come from a configs request, and each submitted id is found by matching
 * the label text shown against those lists. vinInputType and orderId are set by a scan or by a
 * sticky re-query event, sent with the order, and cleared after a successful submit. isScanning
 * stops onResume from reloading the recent list while the camera flow is open.
 */
package com.ralrevel.kotlin.modules.mortgage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.ShopAuthority
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcardType
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.DrawableTextView
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.CarType
import com.ralrevel.price.data.MortgageInfoOrder
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kernal.smartvisionocr.RecogService
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.youth.banner.Banner
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_mortgage_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MortgageQueryActivity : MVPActivity() {

    private var ocrBinder: RecogService.MyBinder? = null
    /**
     * Created in initViews, before any scan result or re-query event can post its delayed showTip
     * or dismiss call to it.
     */
    private lateinit var failureView: VinErrorTip
    /**
     * Created in initViews before bindListeners runs, because bindListeners attaches the sure-key
     * listener through a null-safe call that would silently do nothing if this were still null;
     * cleared in onDestroy.
     */
    private var keyboardHelper: PlateKeyboardHelper? = null

    // 拍照识别进行中，返回页面时不刷新最近查询
    private var isScanning = false
    /**
     * Becomes true when the shop-authority response enables manual input; after a successful
     * submit, toggleInputMode(!showInput) then returns the form to input mode instead of scan
     * mode.
     */
    private var showInput = false
    private var carTypeRef: CarType? = null
    private var mortgageStatusRef: CarType? = null
    private var reqCode = -1
    private var inputText = ""
    private val locPoint = IntArray(2)
    /**
     * Holds the upload_task_id from a scan or a re-queried order; it is sent as upload_task_id and
     * reset to empty after a successful submit.
     */
    private var vinInputType = ""
    /**
     * Filled only by onRequery from the order being retried; it is sent as order_id and reset to
     * empty after a successful submit.
     */
    private var orderId = ""
    /**
     * Filled by loadConfigs, or seeded with one item by onRequery when empty; getCarTypeId looks
     * up the id here by the label name shown in tv_car_type.
     */
    internal val carTypeList = ArrayList<CarType>()
    private val mortgageStatusList = ArrayList<CarType>()

    /**
     * Handles camera scan results. Both outcomes clear isScanning. On success the VIN and plate
     * fields are filled, the form switches to input mode, the task id is kept for submission, and
     * the car type label is set. The tip with the scanned image path is posted 500 ms later, after
     * the text changes have been processed.
     */
    private val vinCallback = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            isScanning = false
            et_vin.setText(info.vin)
            et_car_id.setText(info.plate_num)
            et_car_id.postDelayed({
                failureView.showTip(info.path)
            }, 500)
            toggleInputMode(false)
            vinInputType = info.upload_task_id
            val carView = findViewById<DrawableTextView>(R.id.tv_car_type)
            carView.text = info.car_type.name
        }

        override fun onFailure(info: VinInfo) {
            isScanning = false
        }
    }

    override fun getLayoutId() = R.layout.activity_mortgage_query

    /**
     * Starts in scan mode and builds the keyboard helper before bindListeners, which depends on
     * it. Listeners are bound before configs, pricing, the protocol dialog and the shop-authority
     * request start.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        scan_tips.showMessage(this, ScanTipsView.defaultMessage, ScanTipsView.showTips)
        toggleInputMode(true)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // 获取Intent数据
        val title = intent.getStringExtra("title")
        setTitleText(pick(isEmptyStr(title), "抵押状态核验", title))

        failureView = VinErrorTip(this)

        // Pairs each field with a number that is passed to the helper unchanged.
        keyboardHelper = PlateKeyboardHelper(this).apply {
            registerEditTexts(
                et_vin to 2,
                et_car_id to 1
            )
        }
        // The mortgage-status group is shown according to the isCarMortgage switch.
        // getMortgageStatusId and validateForm read the same switch, so a hidden group is never
        // required.
        g_mortgage.showOrGone(OnlineInfoHelp.getOnLineInfo().onOff.isCarMortgage)

        //设置监听器
        bindListeners()
        loadConfigs()
        setupCharge()
        showProtocolDialog()

        // 重新设置已有文本，让输入监听再处理一遍
        if (!et_vin.text.isNullOrBlank()) {
            // Setting the same text again makes the VIN watcher update the counter and delete icon
            // and, at 17 characters, run the VIN check.
            et_vin.setText(et_vin.text ?: "")
        }

        // On success, the mortage_info JSON (the key is spelled as written) is read. When its
        // is_show_input is true, showInput is set and the form switches to manual input. A false
        // status shows the server message, and a request error shows the generic HTTP error.
        ShopAuthority.getShopAuthority()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (!model.status) {
                    showToast(model.msg)
                } else {
                    val info = JsonUtils.getString(model.data, "mortage_info")
                    if (info?.let { JsonUtils.getBoolean(it, "is_show_input") } == true) {
                        showInput = true
                        toggleInputMode(false)
                    }
                }
            }) { throwable ->
                HttpUtil.showError(mContext)
                throwable.printStackTrace()
            }
    }

    /**
     * The dialog appears only while the shared flag dialog_mortgage_protocol is false. Agreeing
     * just dismisses it; declining dismisses it and finishes the activity, so the page cannot be
     * used without agreeing.
     */
    private fun showProtocolDialog() {
        if (!SharedUtil.getBoolean(
                mContext,
                "dialog_mortgage_protocol",
                false
            )
        ) {
            val mProtocols = ProtocolAgreeInfo()
            mProtocols.src = "dialog_mortgage_protocol"
            mProtocols.protocols = ArrayList<ProtocolAgreeInfo.Protocol>().apply {
                add(
                    ProtocolAgreeInfo.Protocol(
                        "《用户协议》",
                        OnlineInfoHelp.getAgreementUrl(getStatusTitle())
                    )
                )
            }
            val dialog = ProtocolAgreeDialog.newInstance(mProtocols).apply {
                setListener(object : ResultCallback {
                    override fun onSuccess() {
                        dismissAllowingStateLoss()
                    }

                    override fun onError() {
                        dismissAllowingStateLoss()
                        finish()
                    }

                })
            }
            dialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        }
    }

    /**
     * Loads banners for position "22". The banner view is filled only when the returned list is
     * non-null and not empty; errors are only printed.
     */
    override fun initData() {
        // 预加载Banner数据
        BannerHelper.fetchHomeBanners("22")
            .subscribe({ bannerList ->
                if (bannerList != null && bannerList.size > 0) {
                    val banner = findViewById<Banner>(R.id.banner)
                    BannerHelper.showBanners(banner, bannerList)
                }
            }) { it.printStackTrace() }
    }

    /**
     * Refreshes the recent list on each return to the page, except while a camera scan started by
     * startVinScan is still in progress.
     */
    override fun onResume() {
        super.onResume()
        if (!isScanning) {
            loadRecentQueries()
        }
    }

    /**
     * Passes isScan to the licence tile and its negation to the input rows, the VIN row and the
     * scan tips, so the two groups always receive opposite values.
     */
    private fun toggleInputMode(isScan: Boolean) {
        ll_license.showOrGone(isScan)
        ll_input.showOrGone(!isScan)
        ll_vin.showOrGone(!isScan)
        scan_tips.showOrGone(!isScan)
    }

    /**
     * Converter for each row of the recent-orders list. The status text and colour come from
     * lookup maps keyed by status; an unknown code shows "未知状态：" plus the code and falls back to
     * white text. Status 3 shows the refresh buttons, status 1 shows the alarm text, and any other
     * status hides both.
     */
    internal fun bindOrderItem(holder: ViewHelper, order: MortgageInfoOrder, pos: Int) {
        with(holder) {
            setText(R.id.tv_name, order.title)
            setText(R.id.tv_car_id, order.plateNum)
            setText(R.id.tv_vin, order.vin)
            setText(R.id.tv_time, order.timestamp)
            setChecked(R.id.tv_new_clear, order.isNewClear)
            val tv = findView<TextView>(R.id.tv_order_status)
            tv.text = MortgageOrderActions.statusTexts[order.status]
                ?: "未知状态：${order.status}"
            tv.setTextColor(
                resources.getColor(
                    MortgageOrderActions.statusColors[order.status]
                        ?: R.color.white
                )
            )
            val tvAlarms = findView<TextView>(R.id.tv_alarms)
            val llBtns = findView<LinearLayout>(R.id.ll_order_refresh)
            when (order.status) {
                3 -> {
                    llBtns.showView()
                    tvAlarms.goneView()
                }

                1 -> {
                    llBtns.goneView()
                    tvAlarms.showView()
                }

                else -> {
                    llBtns.goneView()
                    tvAlarms.goneView()
                }
            }
            // 直接修改 drawable 的颜色值
            val bg = GradientDrawable().apply {
                // Each row gets its own drawable with 2 dp corners and a 1 dp stroke coloured from
                // the order's strokeColor and solidColor strings.
                cornerRadius = dip(2).toFloat()
                setStroke(dip(1), order.strokeColor.parseColor())
                setColor(order.solidColor.parseColor())
            }
            tv.background = bg
            val sw = findView<SwipeLayout>(R.id.swipe)
            // Swiping, and so the delete button behind it, is turned off for status-3 rows. The
            // shared swipeManager is rebound for every row it converts.
            sw.isSwipeEnabled = order.status != 3
            swipeManager.bind(sw)
            // Deletes this order, then reloads the recent list so the row disappears.
            setOnClickListener(R.id.tv_delete) {
                MortgageOrderActions
                    .deleteOrders(order.orderId, this@MortgageQueryActivity) {
                        loadRecentQueries()
                    }
            }
            // 协程方式的点击监听
            itemView.onClick {
                // Checks the order's status with the source label and the number 2, then reloads
                // the recent list through the callback.
                MortgageOrderActions.checkOrderStatus(
                    order,
                    "查询页底部最近3条",
                    this@MortgageQueryActivity,
                    2
                ) { loadRecentQueries() }
            }
        }
    }

    /**
     * Receives a sticky order on the main thread, so an event posted before this activity
     * registered is still delivered right after registration in initViews. It refills the form
     * from an earlier failed order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRequery(order: MortgageInfoOrder) {
        EventTracker(this).put("来源", "查询失败订单重新查询")
            .send("进入抵押核验查询页")
        et_vin.setText(order.vin)
        et_car_id.setText(order.plateNum)
        tv_mortgage.text = order.mortgageStatus?.name ?: ""
        order.mortgageStatus?.let {
            // The label is seeded into the list only when the list is empty, so getCarTypeId or
            // getMortgageStatusId can still match it before configs load. A later loadConfigs
            // clears the list and replaces it.
            if (mortgageStatusList.isEmpty() && !mortgageStatusList.contains(it)) {
                mortgageStatusList.add(it)
            }
        }
        tv_car_type.text = order.carType?.name ?: ""
        order.carType?.let {
            if (carTypeList.isEmpty() && !carTypeList.contains(it)) {
                carTypeList.add(it)
            }
        }
        vinInputType = order.upload_task_id ?: ""
        orderId = order.orderId
        toggleInputMode(false)
        // Delayed by 500 ms, like the scan callback. With no image info any old tip is dismissed;
        // otherwise the order's image is shown.
        et_car_id.postDelayed({
            if (order.img_info.isNullOrBlank()) {
                failureView.dismiss()
            } else {
                failureView.showTip(order.img_info)
            }
        }, 500)
        // Removes the sticky event so it is not delivered again. The page scrolls to the top only
        // when removeStickyEvent returns false.
        if (!EventBus.getDefault().removeStickyEvent(order)) {
            sv_container.smoothScrollTo(0, 0)
        }
    }

    /**
     * Rejects any formatted VIN shorter than 17 characters with a toast and a shake.
     */
    private fun validateVin(): Boolean {
        if (et_vin.getVin().length < 17) {
            ToastUtil2.show(mContext, "车架号不正确")
            UIUtil.shake(et_vin)
            return false
        }
        return true
    }

    private fun submitOrder() {
        // Optional values go through ParamsNotNull, while vin, car_number and the possibly null
        // car_type id use Params.
        HttpUtil.Builder("pro/v1/car-mortgage/create-order")
            .Params("vin", et_vin.getVin())
            .Params("car_number", et_car_id.text.toString())
            .Params("car_type", getCarTypeId())
            .ParamsNotNull("mortgage_status", getMortgageStatusId())
            .ParamsNotNull("upload_task_id", vinInputType)
            .ParamsNotNull("order_id", orderId)
            .Obpost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ response ->
                if (response.trueStatus(mContext)) {
                    // On success, the form and the saved task and order ids are cleared, and the
                    // mode is reset, so the next query starts fresh. The confirmation flow reloads
                    // the recent list through its callback.
                    val id = JsonUtils.getString(response.data, "order_id")!!
                    EventTracker(mContext)
                        .put("来源", "抵押状态核验页点击查询")
                        .send("抵押状态核验支付页")
                    failureView.dismiss()
                    hideKeyboard()
                    MortgageOrderActions.openOrderSure(id, "抵押核验查询页点击查询", this@MortgageQueryActivity) {
                        loadRecentQueries()
                    }
                    et_vin.setText("")
                    et_car_id.setText("")
                    tv_mortgage.setText("")
                    tv_car_type.setText("")
                    vinInputType = ""
                    orderId = ""
                    toggleInputMode(!showInput)
                }
            }) { throwable ->
                HttpUtil.showError(mContext)
                throwable.printStackTrace()
            }
    }

    private fun loadRecentQueries() {
        // Requests the first page with a page size of 3. Responses with a false status are
        // filtered out silently, so the section keeps whatever it showed before.
        HttpUtil.Builder("pro/v1/car-mortgage/recent-list")
            .Params("page", "1")
            .Params("page_size", "3")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .filter { it.status }
            .subscribe({ r ->
                val data = JsonUtils.getString(r.data, "lists") ?: "[]"
                // The element type is taken from a TypeToken and then either reduced to its raw
                // type or stripped of wildcards by the type helpers, depending on isWildcardType.
                val type = object : TypeToken<List<MortgageInfoOrder>>() {}.type
                val listType = if (type is ParameterizedType && isWildcardType(type)) {
                    type.rawType
                } else {
                    removeTypeWildcards(type)
                }
                val list: List<MortgageInfoOrder> = Gson().fromJson(data, listType)
                // An empty result hides the whole recent section; a missing lists key defaults to
                // "[]" and ends up here.
                if (isNull(list) || list.isEmpty()) {
                    ll_recent.goneView()
                } else {
                    ll_recent.showView()
                    lv_history.adapter =
                        PositionListViewAdapter<MortgageInfoOrder>(this@MortgageQueryActivity)
                            .setLayoutId(R.layout.item_car_info_query)
                            .withData(list)
                            .setConverter(::bindOrderItem)
                    // A long press copies that row's VIN to the clipboard and returns true, which
                    // consumes the press.
                    lv_history.setOnItemLongClickListener { _, _, position, _ ->
                        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.setPrimaryClip(ClipData.newPlainText("text", list[position].vin))
                        ToastUtil2.show(mContext, "VIN已复制")
                        true
                    }
                    // The "more" link is shown according to the response's show_more flag.
                    tv_more.showOrGone(JsonUtils.getBoolean(r.data, "show_more"))
                }
            }) { it.printStackTrace() }

    }

    private fun getCarTypeId(): String? {
        val tv = findViewById<DrawableTextView>(R.id.tv_car_type)
        // Returns null when the label is blank or not in the list, for example before configs
        // load; validateForm then asks the user to choose a type. If names repeat, the first match
        // wins.
        val type = carTypeList.find { it.name == tv.text.toString() }
        return type?.id
    }

    private fun getMortgageStatusId(): String {
        // Returns an empty string when the mortgage switch is off, so validateForm skips the
        // status check and submitOrder drops the parameter.
        if (!OnlineInfoHelp.getOnLineInfo().onOff.isCarMortgage) return ""
        val tv = findViewById<DrawableTextView>(R.id.tv_mortgage)
        val type = mortgageStatusList.find { it.name == tv.text.toString() }
        return type?.id ?: ""
    }

    internal fun loadConfigs() {
        // Skips the request only when there are at least 3 car types and 2 mortgage statuses. For
        // example, a single type seeded by onRequery still triggers a fetch.
        if (carTypeList.isNotEmpty() && mortgageStatusList.isNotEmpty() && mortgageStatusList.size > 1 && carTypeList.size > 2) {
            return
        }
        HttpUtil.Builder("pro/v1/car-mortgage/configs")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .filter { it.status }
            .subscribe({ r ->
                // 解析配置列表并返回默认项
                fun resolveCarType(key: String, list: ArrayList<CarType>): CarType? {
                    // Clears and refills the given list from the JSON array under key, and returns
                    // the first item or null. A missing key returns null early and leaves the list
                    // untouched.
                    val str = JsonUtils.getString(r.data, key) ?: return null
                    val items: List<CarType> =
                        Gson().fromJson(str, object : TypeToken<List<CarType>>() {}.type)
                    list.clear()
                    list.addAll(items)
                    return items.firstOrNull()
                }
                // The first status becomes the default label, but only when the label is still
                // blank, so a re-queried or user-chosen value is kept.
                mortgageStatusRef = resolveCarType("mortgage_status", mortgageStatusList)
                mortgageStatusRef?.let {
                    if (tv_mortgage.text.isNullOrBlank()) {
                        tv_mortgage.text = it.name
                    }
                }
                carTypeRef = resolveCarType("car_type", carTypeList)
                carTypeRef?.let {
                    if (carTypeList.isNotEmpty()) {
                        carTypeRef = carTypeList[0]
                    }
                }
                // The car type default follows the same rule: tv_car_type gets the first item only
                // while it is blank.
                carTypeRef?.let {
                    if (tv_car_type.text.isNullOrBlank()) {
                        tv_car_type.text = it.name
                    }
                }
            }) { it.printStackTrace() }
    }


    private fun bindListeners() {
        // 1. 设置键盘确认事件
        keyboardHelper?.setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
            // Hides the keyboard and returns true in every branch. A VIN of 17 or more characters
            // also moves focus to the plate field so entry can continue there.
            override fun validate(editText: EditText): Boolean {
                keyboardHelper?.hideKeyboard()
                return when (editText.id) {
                    R.id.et_vin -> {
                        val vin = et_vin.getVin()
                        if (isEmptyStr(vin) || vin.length < 17) {
                            true
                        } else {
                            // 验证成功，跳转到车牌输入框
                            et_car_id.setFocusable(true)
                            et_car_id.setFocusableInTouchMode(true)
                            // 请求焦点
                            et_car_id.requestFocus()
                            true
                        }
                    }

                    else -> {
                        // 其他输入框处理
                        true
                    }
                }
            }
        })

        // 车辆类型选择
        fun showCarTypeChooser() {
            // With no types loaded, this only starts loadConfigs and returns, so the user has to
            // tap again once the list arrives. Otherwise the popup lists every name, with the
            // current label passed as the selection, and the chosen name is written back to the
            // label.
            hideKeyboard()
            if (carTypeList.isEmpty()) {
                loadConfigs()
                return
            }
            val typeNames = ArrayList<String>().apply {
                carTypeList.forEach {
                    add(it.name)
                }
            }
            PopupHelper3.showPriceListPopup(
                this@MortgageQueryActivity,
                "车辆类型选择",
                tv_car_type.text.toString(),
                typeNames,
                object : PopupHelper3.OnChoseListener {
                    override fun chose(name: String?) {
                        tv_car_type.text = name
                    }
                }
            ).showAtLocation(sv_container, Gravity.BOTTOM, 0, 0)
        }


        //2. VIN输入框格式化监听 // VIN号输入处理
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, object : TextWatcher {
            // Updates the "n/17" counter and the delete icon on each change. The full VIN check
            // runs only when the text is exactly 17 characters and validateVin passes, using the
            // business code converted to Int.
            override fun afterTextChanged(s: Editable) {
                tv_vin_count.text = "${s.length}/17"

                if (s.isNotEmpty()) {
                    iv_del.showView()
                } else {
                    iv_del.goneView()
                }

                if (s.toString().length == 17) {
                    // 验证VIN
                    if (validateVin()) {
                        CheckVinHelpKt.checkVin(
                            this@MortgageQueryActivity,
                            s.toString(),
                            et_vin,
                            null,
                            keyboardHelper,
                            MortgageOrderActions.businessCode.toInt(),
                            null
                        )
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int, after: Int
            ) {
                // 空实现
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 空实现
            }
        }))

        // 3. 车牌号输入处理
        et_car_id.addTextChangedListener(object : TextWatcher {
            // The plate watcher only shows the clear icon while the plate field has text.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    iv_del_car_id.showView()
                } else {
                    iv_del_car_id.goneView()
                }
            }
        })

        tv_mortgage.setSingleClickListener {
            hideKeyboard()
            // With fewer than 2 statuses loaded, tapping reloads configs instead of opening the
            // chooser, which matches the threshold in loadConfigs.
            if (mortgageStatusList.isEmpty() || mortgageStatusList.size < 2) {
                loadConfigs()
            } else {
                val statusNames = ArrayList<String>().apply {
                    mortgageStatusList.forEach {
                        add(it.name)
                    }
                }
                val popupWindow = PopupHelper3.showPriceListPopup(
                    this@MortgageQueryActivity,
                    "抵押状态选择",
                    tv_mortgage.text.toString(),
                    statusNames,
                    object : PopupHelper3.OnChoseListener {
                        override fun chose(name: String?) {
                            tv_mortgage.text = name
                        }
                    }
                )
                popupWindow.showAtLocation(sv_container, Gravity.BOTTOM, 0, 0)
            }
        }

        // 车辆类型点击
        tv_car_type.setSingleClickListener { showCarTypeChooser() }
        // VIN设置删除键
        iv_del.setSingleClickListener {
            et_vin.setText("")
        }

        // 车牌设置删除键
        iv_del_car_id.setSingleClickListener {
            et_car_id.setText("")
        }

        // 更多点击
        tv_more.setSingleClickListener {
            // Opens the full order list, passing this page's title extra and fromCode 1.
            startActivity<MortgageOrderActivity>(
                "title" to intent.getStringExtra("title"),
                "fromCode" to 1
            )
        }

        // 拍照按钮点击
        bt_camera.setSingleClickListener {
            // The camera button and the licence tile both start the same scan; they differ only in
            // the tracking events they send.
            EventTracker(this)
                .put("来源", "抵押核验拍照识别车架号")
                .send("进入车型识别拍照控件")
            EventTracker(this).put("来源", "抵押状态核验")
                .send("车架号统一识别页-拍行驶证")
            startVinScan()
            hideKeyboard()
        }

        // Tapping anywhere on the row toggles the agreement checkbox.
        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }

        tv_agreement.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to OnlineInfoHelp.getAgreementUrl(getStatusTitle())
            )
        }
        tv_example.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to OnlineInfoHelp.getSampleReportUrl(getStatusTitle())
            )
        }

        // 查询
        tv_query.setSingleClickListener {
            // A query is submitted only after every check in validateForm passes.
            hideKeyboard()
            if (!validateForm()) return@setSingleClickListener
            submitOrder()
        }

        // 行驶证识别
        ll_license.setSingleClickListener {
            EventTracker(this)
                .put("来源", "抵押状态核验-智能识别")
                .send("车架号统一识别页-拍行驶证")
            startVinScan()
            hideKeyboard()

        }
    }

    /**
     * 开启拍照识别
     * */
    private fun startVinScan() {
        // The flag is set before the camera opens, so the onResume that runs on return skips the
        // reload; the scan callbacks clear it. The arguments "28", 2 and true are passed to the
        // recognizer unchanged.
        isScanning = true
        VinRecognizer.startCameraScan(this, "28", vinCallback, 2, true)
    }


    internal fun hideKeyboard() {
        // Hides both the custom plate keyboard and the system keyboard, since either one may be
        // open.
        keyboardHelper?.hideKeyboard()
        KeyboardUtil.hideSystemKeyboard(this@MortgageQueryActivity, sv_container)
    }

    fun setupCharge() {
        // Fills the charge and VIP views for this page's business code.
        BusinessUrlHelper.fetchBusinessUrl(
            MortgageOrderActions.businessCode,
            this,
            tv_charge,
            v_vip,
            tv_vip
        )
    }

    /**
     * 表单验证
     */
    private fun validateForm(): Boolean {
        // 检查是否已识别行驶证
        if (ll_license.visibility == View.VISIBLE) {
            // Checks run in order, and the first failure shows a toast, shakes that field and
            // stops. Scan mode must be left first; then come the VIN length, the plate length of
            // at least 7, the mortgage status when enabled, the car type, the type-versus-plate
            // match and the agreement checkbox.
            showToast("请拍摄或上传行驶证进行智能识别")
            UIUtil.shake(ll_license)
            return false
        }
        // 检查VIN输入
        val vin = et_vin.getVin()
        if (vin.isNullOrEmpty()) {
            showToast("请输入车架号")
            UIUtil.shake(et_vin)
            return false
        } else if (vin.length < 17) {
            showToast("请输入正确的车架号")
            UIUtil.shake(et_vin)
            return false
        }

        // 检查车牌号输入
        val carId = et_car_id.text.toString()
        if (carId.isEmpty()) {
            showToast("请输入车牌号")
            UIUtil.shake(et_car_id)
            return false
        } else if (carId.length < 7) {
            showToast("请输入正确的车牌号")
            UIUtil.shake(et_car_id)
            return false
        }

        if ((OnlineInfoHelp.getOnLineInfo().onOff.isCarMortgage)
            && isEmptyStr(getMortgageStatusId())
        ) {
            showToast("请选择抵押状态")
            UIUtil.shake(tv_mortgage)
            return false
        }

        // 检查车辆类型
        if (isEmptyStr(getCarTypeId())) {
            showToast("请选择车辆类型")
            UIUtil.shake(tv_car_type)
            return false
        }

        // A 7-character plate cannot use a type whose name contains "新能源", and an 8-character
        // plate cannot use "小型汽车" or "大型汽车". For example, an 8-character plate with "小型汽车" is
        // rejected.
        if (carId.length == 7 && tv_car_type.text.toString().contains("新能源")) {
            showToast("请选择正确的车辆类型")
            UIUtil.shake(tv_car_type)
            return false
        }
        val text = tv_car_type.text.toString()
        if (carId.length == 8 && (text == "小型汽车" || text == "大型汽车")) {
            showToast("请选择正确的车辆类型")
            UIUtil.shake(tv_car_type)
            return false
        }
        // 检查协议勾选

        if (!checkbox.isChecked) {
            showToast("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return false
        }
        return true
    }


    override fun onDestroy() {
        // Unregisters from EventBus before super.onDestroy, and clears the keyboard helper's
        // fields afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
        keyboardHelper?.clearEditTexts()
    }

    /**
     * 滑动帮助类
     */
    private val swipeManager by lazy {
        // One manager, created lazily, is shared by every recent-order row that bindOrderItem
        // binds.
        SwipeItemManager()
    }

    companion object {
        /**
         * A fixed title, used to look up the agreement URL and the sample-report URL.
         */
        private var statusTitle = "抵押状态"

        /**
         * 标题
         */
        fun getStatusTitle(): String {
            return statusTitle
        }
    }


}
