/*
 * Runs the accident-vehicle query screen, where the user enters or scans a 17-character VIN,
 * optionally fills an engine number, registration date and registration photo, and submits to
 * create and pay for an order. initViews registers the activity on EventBus, wires the plate
 * keyboard and listeners, loads charge info, and starts clipboard VIN watching only once the
 * protocol is agreed. The list of the three most recent orders is reloaded on every onResume
 * unless a camera scan is pending, and again after each pay, delete, detail or update callback.
 * The query button runs isFormValid, then submitIfUploadDone, which reaches createOrder once no
 * registration photo is still uploading. Sticky EventBus events refill the form (reQuery) or cache
 * a VIN picture (handleVinPic) that createOrder later attaches.
 */
package com.ralrevel.kotlin.modules.accident

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.UploadRegistrationView
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.help.WheelPickerPopups
import com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showAtLocationWithBg
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.Accident
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_accident.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * The lint suppression covers dateFormat, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
class AccidentActivity : MVPActivity(), UploadRegistrationView.UploadListener {
    
    /**
     * The same pattern both renders dates into tv_date and parses them back in parseRegisterDate,
     * so the text in tv_date must always be written with this formatter or the picker falls back
     * to today.
     */
    val dateFormat by lazy { SimpleDateFormat("yyyy年MM月dd日") }
    private lateinit var failureView: VinErrorTip
    private var vinLicense: VinLicenseModel? = null
    /**
     * Set in startVinScan and cleared by both vinCallback branches, so onResume skips reloading
     * the recent orders while the camera result is still pending.
     */
    private var isScanning = false
    /**
     * Both flags default to false and are overwritten only when the online config's onOff is
     * non-null; isEngineRequired also decides whether isFormValid demands an engine number.
     */
    private var isRegisterRequired = false
    private var isEngineRequired = false
    private var keyboard: PlateKeyboardHelper? = null
    /**
     * One shared manager is bound to every row's SwipeLayout in bindViewDataSource, so swipe state
     * is tracked across recycled rows.
     */
    val swipeManager by lazy { com.daimajia.swipe.SwipeItemManager() }
    /**
     * A path of "-1" is treated as carrying no tip: success still fills the fields but shows no
     * tip, while failure with "-1" or null info returns without touching the form.
     */
    private val vinCallback: VinRecognizer.VinCallback = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            isScanning = false
            et_vin.setText(info.vin)
            et_engine_num.setText(info.engine_num)
            if (info.register_date.isNotEmptyStr()) {
                // The recognized date is reformatted with dateFormat so that parseRegisterDate can
                // read it back when the picker opens.
                tv_date.text = dateFormat.format(Util.parseDate(info.register_date))
            }
            if (info.path.isNotEmpty() && info.path != "-1") {
                failureView.showTip(info.path)
            }
        }

        override fun onFailure(info: VinInfo) {
            isScanning = false
            if (info.isNull()) return
            if (info.path == "-1") {
                return
            }
            // Unlike success, a failure shows the tip before filling the fields, and both fields
            // are still overwritten with whatever was recognized.
            failureView.showTip(info.path)
            et_vin.setText(info.vin)
            et_engine_num.setText(info.engine_num)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_accident
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // EventBus throws when the same subscriber is registered twice, so the check keeps a
        // repeated initViews from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val passedTitle = intent.getStringExtra("title")
        setTitleText(passedTitle.isEmptyStr().pick("事故车查询", passedTitle))

        failureView = VinErrorTip(this)
        keyboard = PlateKeyboardHelper(this)
        keyboard?.registerEditTexts(
            Pair(et_vin, 2),
            Pair(et_engine_num, 0)
        )
        scan_tips.showMessage(
            this,
            ScanTipsView.defaultMessage,
            ScanTipsView.showTips
        )

        bindListeners()
        
        loadChargeInfo()

        // 协议确认
        val protocolAgreed = SharedUtil.getBoolean(mContext, "dialog_accident_protocol", false)
        if (!protocolAgreed) {
            val agreeInfo = ProtocolAgreeInfo().apply {
                src = "dialog_accident_protocol"
                protocols = arrayListOf(ProtocolAgreeInfo.Protocol("《用户协议》", OnlineInfoHelp.getAgreementUrl(accidentTitle)))
            }
            val protocolDialog = ProtocolAgreeDialog.newInstance(agreeInfo)
            protocolDialog.setListener(object : ResultCallback {
                override fun onSuccess() {
                    protocolDialog.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vin, this@AccidentActivity)
                }

                override fun onError() {
                    protocolDialog.dismissAllowingStateLoss()
                    finish()
                }
            })
            protocolDialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            // 已同意过协议
            ClipboardVinHelper.watchWindowFocus(et_vin, this)
        }
        // Runs right after the dialog is shown, without waiting for the user's answer, so the
        // optional fields are set up in both cases.
        updateOptionalFields()
    }

    /**
     * Reads the online config to decide whether the engine-number row and the registration upload
     * are shown; with a null onOff both stay hidden because the flags keep their false defaults.
     */
    private fun updateOptionalFields() {
        // 发动机号是否必填
        if (OnlineInfoHelp.getOnLineInfo().onOff != null) {
            isEngineRequired = OnlineInfoHelp.getOnLineInfo().onOff.isEngineNo()
        }
        if (isEngineRequired) {
            ll_engine.showView()
            // The engine field is prefilled from the "engine" extra only when it is shown, with a
            // missing extra becoming an empty string.
            et_engine_num.setText(intent.getStringExtra("engine") ?: "")
        } else {
            ll_engine.goneView()
        }
        
        // 登记证照片是否显示
        upload_reg.setup(this, this, OnlineInfoHelp.getOnLineInfo().onOff?.isRegisterAccident() == true)
        if (OnlineInfoHelp.getOnLineInfo().onOff != null) {
            isRegisterRequired = OnlineInfoHelp.getOnLineInfo().onOff.isRegisterAccident()
        }
        if (isRegisterRequired) {
            upload_reg.showView()
        } else {
            upload_reg.goneView()
        }
    }
    

    /**
     * A VIN passed in the "vin" extra is prefilled, and the counter counts characters with spaces
     * removed, so a formatted 17-character VIN shows "17/17".
     */
    override fun initData() {
        if (Util.isNotEmpty(intent.getStringExtra("vin"))) {
            et_vin.setText(intent.getStringExtra("vin"))
        }
        tv_vin_length.text =
                "${et_vin.text.toString().replace(" ", "").length}/17"
        
        // Banners are shown only for a non-null, non-empty list; an error is only printed and
        // leaves the banner untouched.
        BannerHelper.fetchHomeBanners("19")
            .subscribe({
                if (it != null && it.size > 0) {
                    BannerHelper.showBanners(banner, it)
                }
            }, { it.printStackTrace() })
        
    }

    override fun onResume() {
        super.onResume()
        if (!isScanning) {
            loadRecentOrders()
        }
    }

    /**
     * Binds one recent-order row; the position argument is not used, and every action that can
     * change an order reloads the recent list when done.
     */
    private fun bindViewDataSource(holder: Holder, item: Accident, position: Int) {
        AccidentOrderManager.AccidentItemBinder(this).bind(holder, item)
        val layout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipeManager.bind(layout)
        // Rows with status 3 cannot be swiped, so their delete button is never revealed.
        layout.isSwipeEnabled = item.status != 3
        holder.setOnClickListener(R.id.tv_delete, View.OnClickListener {
            AccidentOrderManager.deleteAccident(item.order_id, this) {
                loadRecentOrders()
            }
        })
        holder.itemView.onClick {
            AccidentOrderManager.loadDetail(
                item.order_id,
                "查询页底部最近3条",
                this@AccidentActivity,
                1
            ) {
                loadRecentOrders()
            }
        }
        holder.setOnClickListener(R.id.tv_query, View.OnClickListener {
            // Status -1 reopens the situation query with the row's VIN and engine number, status 1
            // opens the order detail, and any other status makes the query button do nothing.
            if (item.status == -1) {
                startActivity<SituationQueryActivity>(
                    "vin" to item.vin,
                    "engine" to item.engine_no
                )
            } else if (item.status == 1) {
                AccidentOrderManager.loadDetail(
                    item.order_id,
                    "查询页底部最近3条",
                    this,
                    1
                ) {
                    loadRecentOrders()
                }
            }
        })
    }

    /**
     * 验证VIN是否有效
     */
    private fun isVinValid(): Boolean {
        val length = et_vin.getVin().length
        if (length < 17) {
            ToastUtil.showToast(mContext, "车架号不正确")
            UIUtil.shake(et_vin)
            return false
        }
        return true
    }
    
    /**
     * Builds the create-order request from the form, and on a successful response with an order id
     * starts payment and clears the form.
     */
    private fun createOrder() {
        val picList = upload_reg.getPic()
        
        val params = HashMap<String, Any?>()
        
        // vin_pic is sent only when VinPicHelper matches the cached picture to the current VIN and
        // the cached path is non-empty.
        if (VinPicHelper.isCachedVinPicture(et_vin.getVin().toString(), vinLicense)) {
            val picPath = vinLicense?.pic_path ?: ""
            if (picPath.length > 0) {
                params["vin_pic"] = picPath
            }
        }
        
        params["vin"] = et_vin.getVin()
        params["business_type"] = "25"
        params["register_pic"] = picList
        
        // register_date is sent exactly as displayed, so an unpicked date goes out as an empty
        // string.
        tv_date.let {
            params["register_date"] = it.text.toString()
        }
        // engine_no is added only while the engine field itself is visible.
        if (et_engine_num.visibility == View.VISIBLE) {
            params["engine_no"] = et_engine_num.text.toString()
        }
        
        val url = "pro/v2/order/create"
        val builder = HttpUtil.Builder(url).Params(params)
        
        builder.Obpost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                if (it.trueStatus(mContext)) {
                    
                    // A true status without an order_id is still reported as a failed order
                    // creation and stops before payment.
                    val orderId = JsonUtils.getString2(it.data, "order_id").orEmpty()
                    if (orderId.isEmpty()) {
                        showMessage("创建订单失败")
                        return@subscribe
                    }
                    EventTracker(hostActivity)
                        .addParam("来源", "事故车查询页点击查询")
                        .track("进入事故车查询支付页")
                    AccidentOrderManager.pay(
                        orderId,
                        "事故车查询页",
                        this,
                        1
                    ) {
                        loadRecentOrders()
                        ll_container.requestFocus()
                        ll_container.findFocus()
                    }
                    
                    // The form is cleared as soon as payment is started, not in the payment
                    // callback, which only reloads the list and moves focus to the container.
                    et_vin.setText("")
                    
                    et_engine_num.setText("")
                    
                    tv_date.text = ""
                    
                    upload_reg.setPic(arrayListOf())
                }
            }, {
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }
    
    /**
     * Asks for page 1 with 3 orders of business type 25; a missing "lists" becomes "[]", and an
     * empty result hides the whole recent section.
     */
    private fun loadRecentOrders() {
        val url = "pro/v2/order/recent"
        val builder = HttpUtil.Builder(url)
            .Params("page", "1")
            .Params("page_size", "3")
            .Params("business_type", "25")
        builder.Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                if (it.status) {
                    val jsonList = JsonUtils.getString2(it.data, "lists")
                        ?: "[]"
                    
                    val type = object : TypeToken<List<Accident>>() {}.type
                    // The list type is the raw type when the token is parameterized and isWildcard
                    // reports true, otherwise the result of removeTypeWildcards, and Gson parses
                    // with that type.
                    val listType = if (type is ParameterizedType && type.isWildcard()) {
                        type.rawType
                    } else {
                        type.removeTypeWildcards()
                    }
                    val list: List<Accident> = Gson().fromJson(jsonList, listType)
                    if (list.isNull() || list.isEmpty()) {
                        ll_recent.goneView()
                        return@subscribe
                    }
                    
                    ll_recent.showView()
                    val adapter = PositionListViewAdapter<Accident>(this)
                        .setLayoutId(R.layout.item_accident_list)
                        .withData(list)
                        .setConverter({ h, item, pos -> bindViewDataSource(h as Holder, item, pos) })
                    
                    lv_history.adapter = adapter
                    
                    //  长按复制VIN号到剪切板
                    lv_history.setOnItemLongClickListener { _, _, position, _ ->
                        val clipboard =
                            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("text", list[position].vin)
                        clipboard.setPrimaryClip(clip)
                        ToastUtil.showToast(mContext, "VIN已复制")
                        true
                    }
                    
                    // The "more" link follows the show_more flag of the same response.
                    val showMore = JsonUtils.getBoolean(it.data, "show_more")
                    tv_more.showOrGone(showMore)
                    
                }
            }, { it.printStackTrace() })
    }
    
    private fun bindListeners() {
        // The keyboard's confirm check hides the plate keyboard before returning its result.
        keyboard?.setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
            override fun validate(v: EditText): Boolean {
                keyboard?.hideKeyboard()
                when (v.id) {
                    
                    R.id.et_vin -> {
                        if (!et_vin.getVin().isEmptyStr() && et_vin.getVin().length >= 17) {
                            return true
                        }
                        return true
                    }
                    
                    R.id.et_engine_num -> {
                        if (v.text.length < 7) {
                            return true
                        }
                    }
                }
                return true
            }
        })
        // The delete icon is shown only while the VIN field has focus and holds non-space text.
        et_vin.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus || et_vin.text.toString().replace(" ", "").isEmpty()) {
                iv_del.goneView()
            } else {
                iv_del.showView()
            }
        }
        et_vin.addFormatWatcher(
            VinEditText.VinFormatWatcher(
                et_vin,
                object : TextWatcher {
                    
                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    
                    }
                    
                    // Counts ignore spaces, so 10 entered characters show "10/17" and a remaining
                    // count of 7.
                    override fun afterTextChanged(editable: Editable) {
                        val currentLen = editable.toString().replace(" ", "").length
                        tv_tip.text =
                            "已输入${currentLen}位，还差${17 - currentLen}位"
                        tv_vin_length.text = "$currentLen/17"
                        // 根据输入内容显示/隐藏删除按钮
                        if (editable.isNotEmpty()) {
                            iv_del.showView()
                        } else {
                            iv_del.goneView()
                        }
                        // 输入满17位时自动校验
                        val vin = editable.toString().replace(" ", "")
                        // The remote check runs only when the text without spaces is exactly 17
                        // characters long and isVinValid also passes.
                        if (vin.length != 17) return
                        if (!isVinValid()) {
                            return
                        }
                        // The business type string is converted with toInt, which throws if it is
                        // not a plain integer.
                        CheckVinHelpKt.checkVin(
                            this@AccidentActivity,
                            vin,
                            et_vin,
                            tv_tip,
                            keyboard,
                            AccidentOrderManager.businessType.toInt(),
                            null
                        )
                    }
                    
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    
                    }
                }
            )
        )
        // Clearing the text also fires the format watcher, which updates the counters for the
        // empty field.
        iv_del.setSingleClickListener {
            et_vin.setText("")
            iv_del.hideView()
        }
        tv_more.setSingleClickListener {
            startActivity<AccidentOrderActivity>("title" to intent.getStringExtra("title"))
        }
        bt_camera.setSingleClickListener {
            EventTracker(mContext)
                .addParam("来源", "事故车查询")
                .track("车架号统一识别页-扫车架号")
            startVinScan()
        }
        tv_date.setSingleClickListener {
            keyboard?.hideKeyboard()
            // The picker starts in the year 2000 and preselects the currently shown date, or today
            // when the field is empty or unreadable; a chosen date is written back through
            // dateFormat.
            val wheelDatePopup = WheelPickerPopups
                .showDatePickerPopup(
                    mContext, "选择日期", { picker: CustomMaxDateWheelDatePicker ->
                        val info = tv_date.text.toString()
                        picker.setDate(Date())
                            .setStartYear(2000)
                            .selectDate(info.isEmptyStr().pick(Date(), parseRegisterDate(info)))
                    }, { date: Date, _: String ->
                        tv_date.text = dateFormat.format(date)
                    }
                )
            wheelDatePopup.showAtLocationWithBg(this, {}, window.decorView, Gravity.BOTTOM)
        }
        // 用户协议勾选
        lin_check.onClick {
            // Tapping anywhere in the row toggles the agreement checkbox that isFormValid
            // requires.
            checkbox.isChecked = !checkbox.isChecked
        }
        tv_agreement.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to OnlineInfoHelp.getAgreementUrl(accidentTitle)
            )
        }
        tv_example.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to OnlineInfoHelp.getSampleReportUrl(accidentTitle)
            )
        }
        // Hides the keyboard, validates the form, then submits only when no photo is still
        // uploading.
        tv_query.setSingleClickListener {
            hideKeyboard()
            if (isFormValid()) {
                submitIfUploadDone()
            }
        }
    }
    
    /**
     * With uploads pending it shows an error and calls enableAutoFinish instead of ordering;
     * otherwise it calls onAllUploaded directly, so both paths reach createOrder the same way.
     */
    private fun submitIfUploadDone() {
        if (upload_reg.getUploadingCount() > 0) {
            showError("图片正在上传")
            upload_reg.enableAutoFinish()
            return
        }
        onAllUploaded()
    }
    
    /**
     * Clears the loading state and any VIN tip before the order request starts.
     */
    override fun onAllUploaded() {
        hideLoading()
        failureView.dismiss()
        //  创建订单
        createOrder()
    }
    
    
    companion object {
        /**
         * Used as the key for both the agreement URL and the sample-report URL.
         */
        val accidentTitle: String = "事故车"
    }

    /**
     * Marks a scan in progress before leaving for the camera, so onResume does not reload orders
     * until vinCallback resets the flag.
     */
    private fun startVinScan() {
        isScanning = true
        VinRecognizer.startCameraScan(this, "25", vinCallback)
        et_vin.requestFocus()
        et_vin.findFocus()
        EventTracker(mContext)
            .addParam("来源", "事故车查询页拍照识别车架号")
            .track("进入车型识别拍照控件")
        hideKeyboard()
    }
    
    /**
     * Returns today for empty text or text that does not match dateFormat, so the picker always
     * gets a date.
     */
    fun parseRegisterDate(formatTime: String): Date {
        if (formatTime.isEmptyStr()) return Date()
        return try {
            dateFormat.parse(formatTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }
    
    private fun hideKeyboard() {
        keyboard?.hideKeyboard()
    }
    
    /**
     * Fetches the charge and VIP info for this business type into tv_charge, v_vip and tv_vip.
     */
    fun loadChargeInfo() {
        //  加载费用和VIP信息
        BusinessUrlHelper.fetchBusinessUrl(
            AccidentOrderManager.businessType,
            this,
            tv_charge,
            v_vip,
            tv_vip
        )
    }
    
    /**
     * Checks in a fixed order: empty VIN, VIN shorter than 17, engine number when required, then
     * the agreement checkbox; the first failure shows a message, shakes that view and stops.
     */
    private fun isFormValid(): Boolean {
        val vin = et_vin.getVin().toString().replace(" ", "")
        //  vin 验证逻辑
        if (vin.isNullOrEmpty()) {
            showMessage("请输入车架号")
            UIUtil.shake(et_vin)
            return false
        }
        if (vin.length < 17) {
            showMessage("请输入正确的车架号")
            UIUtil.shake(et_vin)
            return false
        }
        if (isEngineRequired) {
            if (et_engine_num.text.length == 0) {
                showMessage("请输入发动机号")
                UIUtil.shake(et_engine_num)
                return false
            }
        }
        if (!checkbox.isChecked) {
            showMessage("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return false
        }
        return true
    }

    /**
     * Unregisters from EventBus and releases the edit texts given to the plate keyboard in
     * initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboard?.clearEditTexts()
    }
    
    /**
     * Any order-list update event reloads the recent orders on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadRecentOrders()
    }
    
    /**
     * Being sticky, the event is delivered even if posted before this activity registered; it is
     * removed once handled, so it refills the form only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reQuery(info: Accident) {
        et_vin.setText(info.vin ?: "")
        tv_vin_length.text =
            "${et_vin.text.toString().replace(" ", "").length}/17"
        //  填充发动机号
        et_engine_num.setText(info.engine_no ?: "")
        //  填充登记日期
        tv_date.text = info.register_date ?: ""
        //  填充图片（如果有）
        if (info.register_pic.length > 0) {
            upload_reg.setCompletePic(arrayListOf(info.register_pic))
        } else {
            upload_reg.setPic(arrayListOf())
        }
        EventBus.getDefault().removeStickyEvent(info)
        //  滚动到页面顶部
        ll_container.requestFocus()
        ll_container.findFocus()
        // The scroll is posted so it runs after the refilled views are laid out.
        sv_container.post {
            sv_container.fullScroll(View.FOCUS_UP)
        }
    }
    
    /**
     * Stores the VIN picture for types "25", "999" or empty, but removes the sticky event only for
     * "25" or empty, so a "999" model stays posted after being stored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        if (model.type == "25" || model.type == "999" || model.type == "") {
            this@AccidentActivity.vinLicense = model
        }
        if (model.type == "25" || model.type == "") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }
}
