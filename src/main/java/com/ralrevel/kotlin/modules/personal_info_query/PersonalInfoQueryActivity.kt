/*
 * Runs a form screen that collects an ID number, name, phone, an SMS code (when required), an
 * optional VIN and a business type. A debounced tap on the query button validates these and posts
 * them to create an order, and the returned order id goes to PersonalInfoApi.openOrderSure, whose
 * callback clears the form. Fields can be filled from intent extras, from camera recognition of an
 * ID card or a VIN, or from a PersonalInfo passed in the intent or posted on EventBus. The
 * queryStarted flag is raised while a camera flow runs so that onResume does not reload the
 * recent-order list, and a sticky VinLicenseModel event can supply a picture path that is sent
 * with the order.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.IdCardLicenseHelp
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PopupHelper
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.bindClear
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.json.isWildcard
import com.ralrevel.kotlin.util.json.removeTypeWildcards
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.PersonalInfo
import com.ralrevel.price.data.Type
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.PayCancelEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding.view.RxView
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHolder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.SoftKeyboardUtil
import com.peldevia.utillibrary.json.JsonUtil
import com.trello.rxlifecycle.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_personal_info_query.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.internal.util.ActionSubscriber

import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class PersonalInfoQueryActivity : MVPActivity() {
    companion object {
        /**
         * Feeds the agreement, authorization and sample-report URL lookups and the protocol
         * dialog; the setter is private, and the code here never reassigns it.
         */
        var productName = "伽马反欺诈"
            private set
    }

    /**
     * True from the start of a camera flow (ID card or VIN) until its recognition callback or a
     * permission denial; onResume skips loadRecentList while it is set.
     */
    private var queryStarted = false
    /**
     * Shows the ID-card recognition failure tip from launchPortraitCamera; both tip views are
     * dismissed before an order is submitted and in reQuery.
     */
    private lateinit var failureView: VinErrorTip
    /**
     * Shows the VIN recognition failure tip posted by vinListener.onFailure.
     */
    private lateinit var vinFailureView: VinErrorTip
    private var keyboardHelper: PlateKeyboardHelper? = null
    /**
     * Set only by handleVinPic; its pic_path is sent as register_pic when VinPicHelper accepts it
     * for the typed VIN, and it is cleared after an order is created.
     */
    private var vinLicense: VinLicenseModel? = null
    /**
     * Chosen from the type popup, or preset by loadAuthConfig when exactly one type is offered;
     * submitQuery sends its id, or an empty string while it is null.
     */
    var selectedType: Type? = null

    // 验证码倒计时的订阅
    var countdownSubscription: ActionSubscriber<Long>? = null

    /**
     * Set to false when the countdown subscribes and back to true on completion or in resetForm;
     * tv_get_code sends no request while it is false.
     */
    var canSendCode = true
    /**
     * Starts true, so the code field is validated until loadAuthConfig reports that need_auth is
     * not 1.
     */
    var codeRequired: Boolean = true

    /**
     * A single manager is bound to every row's SwipeLayout in bindItem, so all history rows share
     * it.
     */
    val swipeItemManager = com.daimajia.swipe.SwipeItemManager()

    override fun getLayoutId() = R.layout.activity_personal_info_query

    /**
     * Creates the tip views and keyboard helper before setupListeners uses them, prefills the form
     * from extras, and shows the protocol dialog last.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        failureView = VinErrorTip(this)
        vinFailureView = VinErrorTip(this)
        keyboardHelper = PlateKeyboardHelper(this)
        // Only et_vin is attached to the custom keyboard helper, which is why the handlers below
        // hide both that keyboard and the system soft input.
        keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_vin, 2)))
        // Uses the fixed product title when the extra is missing or blank.
        setTitle(ifElse(title.isNullOrBlank(), "伽马反欺诈", title))
        // EventBus throws if the same subscriber registers twice, so registration is guarded; this
        // also brings in any sticky VinLicenseModel for handleVinPic.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        scan_tips.show(this, ScanTipsView.idCardPrompt)

        setupListeners()
        // Missing extras become empty strings, so the fields are set to blank text rather than
        // null.
        val idNumber = intent.getStringExtra("idNumber") ?: ""
        val name = intent.getStringExtra("name") ?: ""
        val tel = intent.getStringExtra("tel") ?: ""
        et_id_card.setText(idNumber)
        et_name.setText(name)
        et_phone.setText(tel)

        showProtocolDialog()
    }

    private fun showProtocolDialog() {
        // The dialog appears only while the dialog_gamma_protocol preference is false; the same
        // key is passed to the dialog as src, and this class never writes the preference itself.
        if (!SharedUtil.getBoolean(mContext, "dialog_gamma_protocol", false)) {
            val b = ProtocolAgreeInfo().apply {
                src = "dialog_gamma_protocol"
                val protocols = mutableListOf<ProtocolAgreeInfo.Protocol>()
                val protocol = ProtocolAgreeInfo.Protocol(
                    "《用户协议》", OnlineInfoHelp.getAgreementUrl(productName)
                )
                val protocol2 = ProtocolAgreeInfo.Protocol(
                    "《授权协议》", OnlineInfoHelp.getAuthorizeUrl(productName)
                )
                protocols.add(protocol)
                protocols.add(protocol2)
                this.protocols = protocols
            }.let { ProtocolAgreeDialog.newInstance(it) }
            b.setListener(object : ResultCallback {
                override fun onSuccess() {
                    b.dismissAllowingStateLoss()
                }

                // Declining closes the screen, so the form cannot be used without accepting.
                override fun onError() {
                    b.dismissAllowingStateLoss()
                    finish()
                }
            })
            b.show(supportFragmentManager, "ProtocolAgreeDialog")
        }
    }

    private fun setupListeners() {
        // Each input is paired with its delete icon.
        et_id_card.bindClear(iv_del)
        et_name.bindClear(iv_name_del)
        et_phone.bindClear(iv_phone_del)
        et_code.bindClear(iv_code_del)
        et_vin.bindClear(iv_vin_del)
        tv_example.setOnClickListener {
            startActivity<SimpleWebViewActivity>("url" to OnlineInfoHelp.getSampleReportUrl(productName))
        }

        tv_more.setOnClickListener {
            // Passes this screen's title extra through to the order list screen.
            startActivity<PersonalInfoQueryOrderActivity>("title" to intent.getStringExtra("title"))
        }

        ll_camera.setOnClickListener {
            keyboardHelper?.hideKeyboard()
            EventTracker(mContext).put("来源", "个人信息查询页拍照识别身份证").track("进入车型识别拍照控件")
            // Set before the permission prompt so that resuming from the system dialog does not
            // reload history; the denied callback clears it again.
            queryStarted = true
            SoftKeyboardUtil.hideSoftInput(et_id_card.windowToken, mContext)
            vinFailureView.dismiss()
            // The portrait camera starts only after the camera and storage permissions are
            // granted.
            com.branerio.permission.Permissions.with(this, "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .prepare().ask(object : com.branerio.permission.GrantedCallback {
                    override fun permit() {
                        launchPortraitCamera()
                    }
                }, com.branerio.permission.DeniedCallback { queryStarted = false })
        }
        // The inner watcher updates the counter from the Editable it is given, for example 5
        // characters shows "5/17".
        et_vin.setVinWatcher(VinEditText.VinFormatWatcher(et_vin, object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_text_count?.text = "${s.length}/17"
            }

            override fun beforeTextChanged(c: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(c: CharSequence, start: Int, count: Int, after: Int) {}
        }))

        vin_ident.setSingleClickListener {
            startVinScan()
        }

        // Tapping anywhere on the row toggles the agreement checkbox.
        lin_check.setOnClickListener {
            keyboardHelper?.hideKeyboard()
            val w = checkbox.isChecked
            checkbox.isChecked = !w
        }

        tv_type.setSingleClickListener {
            SoftKeyboardUtil.hideSoftInput(et_id_card.windowToken, mContext)
            keyboardHelper?.hideKeyboard()
            // Types are fetched again on every tap, and the popup opens only after a successful
            // response, with selectedType preselected.
            loadTypes { t ->
                PopupHelper.createGridPopup<Type>(
                    mContext,
                    "业务类型",
                    selectedType,
                    t
                ) { type ->
                    tv_type.text = type.name
                    selectedType = type
                }.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            }
        }
        tv_agreement.setSingleClickListener {
            keyboardHelper?.hideKeyboard()
            startActivity<SimpleWebViewActivity>("url" to OnlineInfoHelp.getAgreementUrl(productName))
        }
        tv_agreement2.setSingleClickListener {
            keyboardHelper?.hideKeyboard()
            startActivity<SimpleWebViewActivity>("url" to OnlineInfoHelp.getAuthorizeUrl(productName))
        }

        // The help link shows only when the online config has a non-blank title; its URL is read
        // again when the link is tapped.
        val g = OnlineInfoHelp.getOnLineInfo().desc.gamma
        if (!g.title.isNullOrBlank()) {
            fl_help_tips.showView()
            tv_help_tips.text = OnlineInfoHelp.getOnLineInfo().desc.gamma.title
            tv_help_tips.setSingleClickListener {
                keyboardHelper?.hideKeyboard()
                startActivity<SimpleWebViewActivity>("url" to OnlineInfoHelp.getOnLineInfo().desc.gamma.url)
            }
        }
        // Debounce fires only after taps have stopped for 500 ms, so a double tap submits once,
        // half a second after the last tap; the stream ends on DESTROY.
        RxView.clicks(tv_query)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                SoftKeyboardUtil.hideSoftInput(et_id_card.windowToken, mContext)
                submitQuery()
            }

        tv_get_code.setOnClickListener {
            keyboardHelper?.hideKeyboard()
            val phone = et_phone.text.toString().trim()
            if (phone.isEmptyStr()) {
                showMessage("请输入手机号")
                UIUtil.shake(et_phone)
                return@setOnClickListener
            }
            // Only the length is checked, so any 11-character input passes, the same rule
            // submitQuery applies.
            if (phone.length != 11) {
                showMessage("请输入正确的手机号")
                UIUtil.shake(et_phone)
                return@setOnClickListener
            }
            // Taps during the countdown are ignored silently.
            if (canSendCode) {
                sendCode(phone)
            }
        }
        loadCharge()
    }

    /**
     * Runs from the openOrderSure callback after a successful order; selectedType and the
     * agreement checkbox keep their values.
     */
    fun resetForm() {
        et_name.setText("")
        et_id_card.setText("")
        et_phone.setText("")
        et_code.setText("")
        et_vin.setText("")
        tv_type.text = ""
        tv_get_code.text = "点击获取"
        canSendCode = true
        // Unsubscribing does not run the countdown's completion action, which is why the label and
        // canSendCode are reset above by hand.
        countdownSubscription?.unsubscribe()
        et_id_card.requestFocus()
    }

    /**
     * VIN码识别监听
     */
    private val vinListener = object : VinRecognizer.VinCallback {
        // Fills the recognized VIN and hides the VIN tip after a 500 ms delay.
        override fun onSuccess(info: VinInfo) {
            queryStarted = false
            et_vin.setText(info.vin)
            et_vin.postDelayed({
                vinFailureView.dismiss()
            }, 500)
        }

        override fun onFailure(info: VinInfo) {
            queryStarted = false
            // A null result or a path of "-1" shows no tip and leaves the text unchanged;
            // queryStarted is already cleared either way.
            if (info.isNull()) {
                return
            }
            if (info.path == "-1") {
                return
            }
            // The tip uses the returned path and is shown after 500 ms, while the partial VIN is
            // written at once.
            et_vin.postDelayed({
                vinFailureView.showTip(info.path)
            }, 500)
            et_vin.setText(info.vin)
        }
    }

    /**
     * 启动VIN码识别
     */
    private fun startVinScan() {
        // Keeps onResume from reloading history while the scanner is in front; vinListener clears
        // it again.
        queryStarted = true
        failureView.dismiss()
        VinRecognizer.startCameraScan(this, "17", vinListener)
        EventTracker(mContext).put("新增来源", "伽马反欺诈").track("VIN码识别")
        EventTracker(mContext).put("来源", "伽马反欺诈页拍照识别车架号").track("进入车型识别拍照控件")

        keyboardHelper?.hideKeyboard()
    }

    /**
     * Calls b only when the configs response passes trueStatus; a missing "types" key yields an
     * empty list, and a network error shows a generic message without calling b.
     */
    fun loadTypes(b: (List<Type>) -> Unit) {
        HttpUtil.Builder("pro/v1/personal/configs")
            .Obget()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                dismissLoading()
                if (model.trueStatus(mContext)) {
                    val typesStr = JsonUtil.getString(model.data, "types") ?: "[]"
                    val type = object : TypeToken<List<Type>>() {}.type
                    // Gson gets the raw type when the token is a parameterized wildcard type,
                    // otherwise the token type with wildcards removed; loadRecentList and
                    // loadAuthConfig repeat this step.
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    val t: List<Type> = Gson().fromJson(typesStr, rawType)
                    b(t)
                }
            }, {
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }

    /**
     * 发送验证码
     */
    private fun sendCode(phone: String) {
        // The username and device id appear only inside the signed string, not as request
        // parameters.
        val username = SharedUtil.getString(mContext, "username")
        val deviceId = Util.collectDeviceInfo(2, mContext)
        // The field order is fixed: for username "u", device "d" and phone 13800000000 the string
        // is "teludevice_iddreceive_tel13800000000type1", and its trailing type1 matches the type
        // parameter sent below.
        val signStr = "tel${username}device_id${deviceId}receive_tel${phone}type1"
        val sign = Crypt.b(mContext, signStr)

        val observable = HttpUtil.Builder("pro/v1/home/send-code")
            .Params("receive_tel", phone)
            .Params("type", "1")
            .Params("sign", sign)
            .Obpost()

        observable.applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                showMessage(model.msg ?: "")
                // The server message is shown in every case, but the countdown starts only when
                // status is true.
                if (model.status) {
                    startCountdown()
                }
            }, {
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }

    /**
     * 开始验证码倒计时
     */
    fun startCountdown() {
        // A new subscriber is stored on each call so that resetForm can cancel the current
        // countdown.
        countdownSubscription = ActionSubscriber<Long>(
            Action1 { t ->
                tv_get_code?.text = t.toString() + "秒后再试"
            },
            Action1<Throwable> { it.printStackTrace() },
            Action0 {
                canSendCode = true
                tv_get_code.text = "重新获取"
            })

        // 启动新的倒计时
        Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .doOnSubscribe { canSendCode = false }
            .takeUntil { it >= 120 }
            .map { 120 - it }
            .subscribe(countdownSubscription)
    }

    /** 拍照识别身份证 */
    private fun launchPortraitCamera() {
        // The camera result's data URI path goes to IdCardLicenseHelp.recognize; a success fills
        // the ID and name and hides the tip.
        com.branerio.result.ActivityResultStarter.with(this)
            .request(Intent(this, CameraPortraitActivity::class.java), "album" to true)
            .compose(bindActivityEvent<Intent>(ActivityEvent.DESTROY))
            .map { it.data }
            .map { it.path }
            .subscribe { path ->
                IdCardLicenseHelp.recognize(path, this, "17", {
                    queryStarted = false
                    et_id_card.setText(it.id_no)
                    et_name.setText(it.name)
                    failureView.dismiss()
                }) {
                    queryStarted = false
                    // A null result shows no tip and changes no field; otherwise the tip and any
                    // partly recognized values are shown.
                    if (it.isNull()) return@recognize
                    failureView.showTip(it?.path ?: "")
                    et_id_card.setText(it?.id_no ?: "")
                    et_name.setText(it?.name ?: "")
                }
            }
    }

    /**
     * The helper fills the price and VIP views passed to it.
     */
    fun loadCharge() {
        BusinessUrlHelper.fetchBusinessUrl("17", this, tv_charge, v_vip, tv_vip)
    }

    /**
     * 提交查询
     */
    private fun submitQuery() {
        // 验证身份证号
        val idCard = et_id_card.text.toString().trim()

        // Checks run in form order and stop at the first failure, shaking that field: an
        // 18-character ID, a non-empty name, an 11-character phone, a 6-character code when
        // codeRequired, a 17-character VIN only when one is entered, and the ticked agreement.
        if (idCard.isEmptyStr()) {
            showMessage("请输入身份证号")
            UIUtil.shake(et_id_card)
            return
        }
        if (idCard.length != 18) {
            showMessage("请输入正确的身份证号")
            UIUtil.shake(et_id_card)
            return
        }

        // 验证姓名
        val name = et_name.text.toString().trim()

        if (name.isEmptyStr()) {
            showMessage("请输入姓名")
            UIUtil.shake(et_name)
            return
        }

        // 验证手机号
        val phone = et_phone.text.toString().trim()

        if (phone.isEmptyStr()) {
            showMessage("请输入手机号")
            UIUtil.shake(et_phone)
            return
        }
        if (phone.length != 11) {
            showMessage("请输入正确的手机号")
            UIUtil.shake(et_phone)
            return
        }

        // 验证验证码
        val code = et_code.text.toString().trim()
        // When the code is not required, whatever is in et_code, possibly empty, is still sent.
        if (codeRequired && code.isEmptyStr()) {
            showMessage("请输入验证码")
            UIUtil.shake(et_code)
            return
        }
        if (codeRequired && code.length != 6) {
            showMessage("请输入正确的验证码")
            UIUtil.shake(et_code)
            return
        }

        // The VIN is optional: an empty value passes and is sent as "", while 10 characters, for
        // example, is rejected.
        if (et_vin.getVin().isNotEmptyStr()) {
            if (et_vin.getVin().length != 17) {
                showMessage("请输入正确的车架号")
                UIUtil.shake(et_vin)
                return
            }
        }

        if (!checkbox.isChecked) {
            showMessage("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return
        }
        failureView.dismiss()
        vinFailureView.dismiss()

        // city_id is added only when the stored city has an id.
        val city = CityHelp.getCity(mContext)
        val params = HashMap<String, String>()
        params["name"] = name
        params["id_no"] = idCard
        params["inquire_tel"] = phone
        params["code"] = code
        params["type"] = selectedType?.id ?: ""
        params["vin"] = et_vin.getVin()
        val cityId: CharSequence? = city?.city_id?.toString()
        if (!cityId.isNullOrEmpty()) {
            params["city_id"] = city?.city_id?.toString() ?: ""
        }

        // register_pic is attached only when VinPicHelper accepts the cached model for the current
        // VIN.
        if (VinPicHelper.isCachedVinPicture(et_vin.getVin().toString(), vinLicense)) {
            params["register_pic"] = vinLicense?.pic_path ?: ""
        }

        // Code "0" opens the order confirmation, "-2" shows the message in a modal dialog, and any
        // other code shows a short message; the form is kept unless the order succeeded.
        HttpUtil.Builder("pro/v1/personal/create-order")
            .Params(params)
            .Obpost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (model.code == "0") {
                    // Dropped so that the picture is not reused with the next order.
                    vinLicense = null
                    val orderId = JsonUtil.getString(model.data, "order_id") ?: ""
                    EventTracker(mContext)
                        .put("来源", "伽马反欺诈页点击查询")
                        .track("进入伽马反欺诈支付页")
                    // resetForm runs only when PersonalInfoApi invokes this callback.
                    PersonalInfoApi.openOrderSure(orderId, this) {
                        resetForm()
                    }
                    return@subscribe
                }
                if (model.code == "-2") {
                    // A single-button dialog without a title shows the server message, centered.
                    DialogBuilder2(mContext)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("我知道了")
                        .hideCancelButton()
                        .setMessage(model.msg)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .create()
                        .show()
                    return@subscribe
                }
                showMessage(model.msg)
            }, {
                HttpUtil.showError(mContext)
                it.printStackTrace()
            })
    }

    /**
     * 加载历史记录
     */
    private fun loadRecentList() {
        // Loads without a loading overlay, and errors are only logged; a false status leaves the
        // section as it was.
        HttpUtil.Builder("pro/v1/personal/recent_list")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (model.status) {
                    val details: List<PersonalInfo>? = JsonUtil.getString(model.data, "lists")?.let { jsonString ->
                        val type = object : TypeToken<List<PersonalInfo>>() {}.type
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        Gson().fromJson<List<PersonalInfo>>(jsonString, rawType)
                    }

                    // A missing or empty "lists" hides the whole recent section.
                    if (details.isNullOrEmpty()) {
                        ll_recent.goneView()
                        return@subscribe
                    }

                    ll_recent.showView()
                    // A new adapter is built on each load, and each row is filled by bindItem.
                    lv_history.adapter = ListViewAdapter<PersonalInfo>(this)
                        .withData(details)
                        .setLayoutId(R.layout.item_personal_info_query_order_list)
                        .setConverter { h, item -> bindItem(h as ViewHolder, item) }
                    // The "more" link follows the show_more flag of this response.
                    tv_more.showOrGone(JsonUtil.getBoolean(model.data, "show_more"))
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * 加载认证配置
     */
    fun loadAuthConfig() {
        // Uses the same configs endpoint as loadTypes and sets codeRequired and the visibility of
        // the code field from need_auth, where only 1 keeps the code required.
        HttpUtil.Builder("pro/v1/personal/configs")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (model.status) {
                    codeRequired = (JsonUtil.getInt(model.data, "need_auth") == 1)
                    fl_code.showOrGone(codeRequired)
                    val typesStr = JsonUtil.getString(model.data, "types") ?: "[]"
                    val type = object : TypeToken<List<Type>>() {}.type
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    val t: List<Type> = Gson().fromJson(typesStr, rawType)
                    // With exactly one type it is preselected and tv_type stops being clickable;
                    // with more types the user must pick one.
                    if (t.size == 1) {
                        selectedType = t[0]
                        tv_type.text = selectedType?.name ?: ""
                        tv_type.isClickable = false
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    override fun initData() {
        // Banners are shown only for a non-empty list; errors are only logged.
        BannerHelper.fetchHomeBanners("12")
            .subscribe({
                if (it != null && it.size > 0) {
                    BannerHelper.showBanners(banner, it)
                }
            }, {
                it.printStackTrace()
            })
        // The safe cast yields null when the extra is missing or not a PersonalInfo, and then no
        // refill happens.
        val info = intent.getSerializableExtra("info") as? PersonalInfo
        if (info.isNotNull()) {
            reQuery(info!!)
        }
        // Runs after any refill, so the config response can still preset the type and hide the
        // code field.
        loadAuthConfig()
    }

    override fun onResume() {
        super.onResume()
        // History is refreshed on each resume, for example after returning from a payment or order
        // page, except while a camera flow is in progress.
        if (!queryStarted) {
            loadRecentList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded for the same reason as the registration in initViews.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        keyboardHelper?.hideKeyboard()
    }

    /** 绑定历史订单条目 */
    fun bindItem(holder: ViewHolder, item: PersonalInfo) {
        // Fills one history row, paints its status badge, and wires delete and tap-to-refresh for
        // that row's item.
        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, "手机号码 " + item.tel)
        holder.setText(R.id.tv_id_card, "身份证号 " + item.idNo)
        holder.setText(com.peldevia.amoycar.R.id.tv_date, item.timestamp)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)
        // Kept as a lambda so the tap callback can repaint the same row; colors come from the
        // item's strings, and an empty BitmapDrawable clears any status image left from a reused
        // row.
        val showStatus = {
            val drawable = GradientDrawable()
            drawable.cornerRadius = dip(2).toFloat()
            drawable.setStroke(dip(1), item.strokeColor.parseColor())
            drawable.setColor(item.solidColor.parseColor())
            tvStatus.setTextColor(item.strokeColor.parseColor())
            tvStatus.setBackgroundDrawable(drawable)
            ivStatus.setImageDrawable(BitmapDrawable())
            when (item.status) {
                "1" -> tvStatus.text = "待支付"
                "2" -> tvStatus.text = "已支付"
                "3" -> tvStatus.text = "查询中"
                "-1" -> {
                    tvStatus.text = "退款成功"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    tvStatus.text = "已支付"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> tvStatus.text = "交易关闭"
            }
        }
        showStatus()
        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipeItemManager.bind(swipeLayout)
        // Rows with status "3" cannot be swiped, so they cannot reach the delete action.
        swipeLayout.isSwipeEnabled = item.status != "3"
        holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
            // After deletion the whole list is reloaded.
            PersonalInfoApi.deleteOrder(item.orderId, this) {
                loadRecentList()
            }
        }
        holder.itemView.setOnClickListener {
            // The fetched detail's status and colors are copied into this item and only this row
            // is repainted, without reloading the list.
            PersonalInfoApi.loadOrderDetail(item.orderId, this) {
                item.status = it.status
                item.solidColor = it.solidColor
                item.strokeColor = it.strokeColor
                showStatus()
            }
        }
    }

    @Subscribe
    fun payCancel(event: PayCancelEvent) {
        // Only cancellations whose order type matches PersonalInfoApi.queryType reload history.
        if (event.order_type == PersonalInfoApi.queryType) {
            loadRecentList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        // Models of type "17", "999" or "" are kept; the sticky event is removed only for "" and
        // "17", so a "999" model stays sticky for later subscribers.
        if (model.type == "17" || model.type == "999" || model.type == "") {
            vinLicense = model
        }
        if (model.type == "" || model.type == "17") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    /**
     * 重新查询，回填历史订单的页面数据
     */
    @Subscribe
    fun reQuery(info: PersonalInfo) {
        // Called directly from initData with the intent's PersonalInfo and also by EventBus; it
        // scrolls to the top, refills name, ID and phone, clears code and VIN, and hides both
        // tips, leaving the type and agreement unchanged.
        sv_container.fullScroll(View.FOCUS_UP)
        EventTracker(mContext).put("来源", "历史订单重新查询").track("进入个人信息查询")
        et_name.setText(info.name)
        et_id_card.setText(info.idNo)
        et_phone.setText(info.tel)
        et_code.setText("")
        et_vin.setText("")
        failureView.dismiss()
        vinFailureView.dismiss()
    }
}
