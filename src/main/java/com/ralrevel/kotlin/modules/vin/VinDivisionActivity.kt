/*
 * Runs a screen where the user types or scans a 17-character VIN, has the server check it, and
 * then pays for, opens or re-runs a car-model recognition order. initViews wires the keyboard and
 * listeners, starts the charge, membership, banner and share loads, registers with EventBus, and
 * then opens either the camera or the protocol dialog. Text changes go through VinTextWatcher to
 * checkVin and queryVinStatus, which set statusInfo and vinValid; the submit button then routes on
 * statusInfo.status in submitVinQuery. A paid order comes back through onActivityResult into
 * handleVinRecognize, where the size of the returned model list picks a result page, a model
 * filter or a failure dialog. When fromSource is set, a chosen CarModelInfo is posted as a sticky
 * event and the activity finishes instead of opening result pages.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.UiThread
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.car_model.startCarModelFilter
import com.ralrevel.kotlin.modules.correct_vin.CorrectVinActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.Membership
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.data.VinStatusInfo
import com.ralrevel.price.event.OcrScanEvent
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.event.VinDivisionEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.TrackUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtil
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.ext.getBoolean
import com.peldevia.utillibrary.ext.getString2
import com.umeng.socialize.bean.SHARE_MEDIA
import java.text.MessageFormat
import kotlinx.android.synthetic.main.activity_vinditision_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on MVPActivity for the getLayoutId, initViews and initData hooks and for the inherited
 * mContext, loadingDialog and showToast members used throughout.
 */
class VinDivisionActivity : MVPActivity(){

    /**
     * defaultTitle is the key passed to OnlineInfoHelp for the sample-report and agreement URLs;
     * requestCode tags OrderSureActivity launches so onActivityResult can recognise their replies.
     */
    companion object{
        val defaultTitle = "车型识别"
        private val requestCode = 11
    }


    /**
     * Assigned in setupOrderAdapter, which initViews calls last; loadVinOrders writes into it from
     * its callback, so the list must not be loaded before initViews has finished.
     */
    private lateinit var vinAdapter: SBAdapter<VinOrderInfo>

    /**
     * Holds the last check_vin response whose status was true; only a later successful check
     * replaces it. submitVinQuery returns without doing anything while it is null.
     */
    var statusInfo: VinStatusInfo? = null

    /**
     * Set when the launching intent carries "sourse" = 2. In that mode recognition results are
     * posted as a sticky CarModelInfo and the activity finishes, and a ReVinSearchEvent with code
     * 0 also closes it.
     */
    var fromSource = false

    /**
     * Becomes true only when check_vin accepts the current VIN. Any length other than 17, a
     * business rejection or a transport failure sets it back to false, and while false the submit
     * button shows the tip text as a toast.
     */
    var vinValid = false

    private var progressDialog: ProgressDialog? = null

    /**
     * Custom keyboard bound to et_vincode in initViews. It is hidden before a scan or a submit and
     * released in onDestroy.
     */
    private var keyboardHelper: PlateKeyboardHelper? = null

    /**
     * Points to this activity and is set in initViews; network callbacks use it as the context for
     * intents, toasts and dialogs.
     */
    private lateinit var hostActivity: Activity

    /**
     * Created in initViews. The `!!` uses in scanCallback, initData and submitVinQuery assume it
     * already exists by the time they run.
     */
    private var presenter: VinErrorTip? = null

    /**
     * All share fields are overwritten together when loadShareInfoRequest gets a successful
     * response, and keep their empty defaults otherwise; the share button's handler does nothing
     * while shareVisible is false.
     */
    private var shareVisible = false //是否展示分享

    private var shareText = ""  //分享文案

    private var shareTitle = ""   //分享标题

    private var shareDesc = ""    //分享描述

    private var shareUrl = ""     //分享的APP页面

    private var sharePicUrl = ""  //分享的图标

    /**
     * Set only when the protocol dialog is accepted in this instance, so scan results show
     * showProtocolDialog again until then. That method skips the dialog if the stored preference
     * flag is already set.
     */
    private var protocolAgreed = false

    /**
     * Filled by the sticky handleVinPic subscriber. createVinOrder attaches its pic_path only when
     * VinPicHelper reports it cached for the current VIN, and clears it once an order has been
     * created.
     */
    private var vinLicense: VinLicenseModel? = null

    /**
     * True from the scan-button tap until a scan callback resets it. onResume checks it so that
     * returning from the camera does not reload the order list and VIN status while the scan
     * result is still pending.
     */
    private var scanning = false

    /**
     * Cleared by a sticky OcrScanEvent. Sticky events are delivered during register, which
     * initViews calls before it reads the "scan" extra, so a pending OcrScanEvent turns the
     * automatic camera launch into the protocol dialog.
     */
    private var autoQuery = true

    /**
     * Receives the camera scan result. Both branches write the VIN into et_vincode, which runs
     * VinTextWatcher and so the server check. A path of "-1" is never shown as a tip.
     */
    private val scanCallback = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            if (!protocolAgreed) {
                showProtocolDialog()
            }
            scanning = false
            et_vincode.setText(info.vin)
            // Posted 500 ms after setText, so the tip shows after the text change and its watcher
            // work have run.
            et_vincode.postDelayed({
                val path = info.path
                if (path.isNotEmpty() && path != "-1") presenter?.showTip(path)
            }, 500)
        }

        override fun onFailure(info: VinInfo) {
            // A failure with path "-1" closes the screen when it was opened with scan = "true",
            // because nothing else would be on screen. Otherwise that case only clears scanning
            // and leaves the input untouched.
            if (info.path == "-1" && Util.isNotEmpty(intent.getStringExtra("scan"))
                    && intent.getStringExtra("scan") == "true") {
                this@VinDivisionActivity.finish()
                return
            }
            if (info.path == "-1") {
                scanning = false
                return
            }
            if (!protocolAgreed) {
                showProtocolDialog()
            }
            scanning = false
            et_vincode.setText(info.vin)
            et_vincode.postDelayed({
                presenter!!.showTip(info.path)
            }, 500)
        }
    }

    val mItemManger = SwipeItemManager()

    override fun getLayoutId() = R.layout.activity_vinditision_layout

    /**
     * The order of steps matters here: EventBus registration comes before the scan decision so
     * that sticky events such as OcrScanEvent can change autoQuery first, and the adapter is
     * created last, after the listeners that use it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        keyboardHelper = PlateKeyboardHelper(this)
        // Binds et_vincode to the custom keyboard with mode 2, passed to the helper as it stands.
        keyboardHelper?.registerEditTexts(*arrayOf(
                Pair(et_vincode as EditText, 2)
        ))

        // A missing or empty "title" extra falls back to the same text as defaultTitle.
        var title = intent.getStringExtra("title") ?: ""
        if (Util.isEmpty(title)) {
            title = "车型识别"
        }

        setTitleText(title)

        presenter = VinErrorTip(this)

        tv_example.setOnClickListener {
            startActivity(Intent(mContext, SimpleWebViewActivity::class.java)
                    .putExtra("url", OnlineInfoHelp.getSampleReportUrl(defaultTitle)))
        }

        hostActivity = this
        bindVinInput()
        // Starts checked. Toggling re-runs checkSubmitState, which can only enable the submit
        // button, never disable it.
        checkbox.isChecked = true
        checkbox.setOnCheckedChangeListener {
            buttonView, isChecked ->
            checkSubmitState()
        }
        if(intent.getIntExtra("sourse", 0) == 2){
            fromSource = true
        }
        // The share row stays hidden until loadShareInfoRequest receives need_show = true.
        ll_vin_share.visibility = View.GONE  //默认设置不显示
        loadChargeInfo()
        loadMembership()
        loadBanners()
        loadShareInfoRequest()
        // EventBus throws if a subscriber registers twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // Sets scanning before the camera opens so the onResume that follows the camera's return
        // skips its reloads.
        findViewById<View>(R.id.iv_vin_scan).setOnClickListener{
            scanning = true
            EventTracker(mContext).put("来源", "车型识别")
                    .track("车架号统一识别页-扫车架号")
            queryVinInfo()
            keyboardHelper?.hideKeyboard()
            EventTracker(mContext)
                    .put("新增来源", "车架号查询")
                    .track("VIN码识别")
            EventTracker(mContext)
                    .put("来源", "车型识别页拍照识别车架号")
                    .track("进入车型识别拍照控件")
        }

        (findViewById<View>(R.id.scanTipsView) as ScanTipsView).show(this)


        // With scan = "true" the camera opens at once unless an OCR event has cleared autoQuery;
        // every other launch shows the protocol dialog first.
        if (Util.isNotEmpty(intent.getStringExtra("scan")) && intent.getStringExtra("scan") == "true") {
            if (autoQuery) {
                queryVinInfo()
            } else {
                showProtocolDialog()
            }
        } else {
            showProtocolDialog()
        }
        setupOrderAdapter()
        bindClickListeners()
    }

    /**
     * If the "dialog_vin_division_protocol" preference is unset, it shows the agreement dialog:
     * accepting sets protocolAgreed and starts clipboard watching on et_vincode, and refusing
     * finishes the activity. If the flag is already set, it only starts clipboard watching.
     */
    private fun showProtocolDialog() {
        if (!SharedUtil.getBoolean(mContext, "dialog_vin_division_protocol", false)) {
            val info = ProtocolAgreeInfo()
            info.src = "dialog_vin_division_protocol"
            val protocols = ArrayList<ProtocolAgreeInfo.Protocol>()
            protocols.add(ProtocolAgreeInfo.Protocol("《用户协议》", OnlineInfoHelp.getAgreementUrl(defaultTitle)))
            info.protocols = protocols
            val dialog = ProtocolAgreeDialog.newInstance(info)
            dialog.setListener(object : ResultCallback {
                override fun onSuccess() {
                    protocolAgreed = true
                    dialog.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vincode, this@VinDivisionActivity)
                }

                override fun onError() {
                    dialog.dismissAllowingStateLoss()
                    this@VinDivisionActivity.finish()
                }
            })
            dialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            ClipboardVinHelper.watchWindowFocus(et_vincode, this)
        }
    }

    /**
     * Opens the camera scanner with scanCallback. The "1" and 1 arguments are passed to
     * VinRecognizer as they stand.
     */
    @UiThread
    fun queryVinInfo() {
        VinRecognizer.startCameraScan(this, "1", scanCallback, 1)
    }


    /**
     * Fills the input from the "vin" extra first; a VinInfo extra, if present, then overwrites it.
     * Each setText runs the watcher, so a 17-character value starts the server check right away. A
     * successful VinInfo shows its tip only for a real path, while a failed one always shows it.
     */
    override fun initData() {
        val vin = intent.getStringExtra("vin")
        if (!StringUtil.isEmpty(vin)) {
            et_vincode.setText(vin)
        }
        if (intent.getSerializableExtra("VinInfo").isNotNull()) {
            val info = intent.getSerializableExtra("VinInfo") as VinInfo
            if (info.success) {
                if (!info.path.isNullOrEmpty() && info.path != "-1") presenter?.showTip(info.path)
                et_vincode.setText(info.vin)
            } else {
                et_vincode.setText(info.vin)
                presenter!!.showTip(info.path)
            }
        }
    }

    /**
     * 询问是否显示分享相关信息
     */
    private fun loadShareInfoRequest() {
        // Sends the stored username, a device id and business_type 1. Errors are only printed, so
        // the share row keeps its hidden default.
        val usename = SharedUtil.getString(mContext, "username")
        val deviceid = Util.collectDeviceInfo(2, mContext)
        HttpUtil.Builder("/pro/v1/home/share")
                .Params("tel", usename)
                .Params("device_id", deviceid)
                .Params("business_type", "1")
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map { s: String -> BaseModel(s) }
                .subscribe({ baseModel: BaseModel ->
                    if (baseModel.status) {
                        shareVisible = JsonUtil.getBoolean(baseModel.data, "need_show")
                        shareText = JsonUtil.getString(baseModel.data, "msg")
                        shareTitle = JsonUtil.getString(baseModel.data, "title")
                        shareDesc = JsonUtil.getString(baseModel.data, "desc")
                        sharePicUrl = JsonUtil.getString(baseModel.data, "pic_url")
                        shareUrl = JsonUtil.getString(baseModel.data, "app_url")
                        ll_vin_share.showOrGone(shareVisible  )  //判断是否影藏该控件
                        tv_vin_share_text.text = shareText
                    }
                }, { it.printStackTrace() })
    }

    /**
     * banner请求，刷新卡片
     */
    private fun loadBanners() {
        // Requests banner slot "7". A null or empty list leaves the banner view as it was.
        BannerHelper.fetchHomeBanners("7")
                .subscribe({ bannerInfos: List<BannerInfo>? ->
                    if (bannerInfos != null && bannerInfos.size > 0) {
                        BannerHelper.showBanners(banner, bannerInfos)
                    }
                }, { it.printStackTrace() })
    }

    /**
     * Banner auto-play is stopped here and restarted in onStart, so it only runs while the screen
     * is visible.
     */
    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    /**
     * Sets up the delete, submit, history, agreement and share handlers; called once at the end of
     * initViews.
     */
    fun bindClickListeners() {
        findViewById<View>(R.id.vin_del).setOnClickListener{et_vincode.setText("")}

        findViewById<View>(R.id.tv_query_submit).setOnClickListener{
            keyboardHelper?.hideKeyboard()
            // Without a network connection this only shows an error and does not return; the
            // checks below still run.
            if (!NetworkUtil.isConnected(mContext)) {
                HttpUtil.showError(mContext)
            }
            // An invalid VIN echoes the current tip as a toast. For example, with 10 characters
            // typed, the toast carries the count message showing 10 entered and 7 still needed.
            if (!vinValid) {
                showToast(tv_tip.text.toString())
                return@setOnClickListener
            }
            if (!checkbox.isChecked) {
                showToast("您需要先同意并勾选用户协议")
                return@setOnClickListener
            }
            // The length is checked again here, so submitVinQuery runs only for a full
            // 17-character VIN.
            if (vinValid && checkbox.isChecked && et_vincode.getVin().length ==17) {
                submitVinQuery()
                TrackUtil.getInstance().trackEvent(mContext, "车架号识别车型")
            }
        }

        findViewById<View>(R.id.show_history).setOnClickListener {
            // loadVinOrders makes tv_more invisible when the server sends show_more = "false", and
            // in that case the history tap is ignored.
            if(tv_more.visibility == View.INVISIBLE)
                return@setOnClickListener
            val intent1 = Intent(hostActivity, VinOrderActivity::class.java)
            intent1.putExtra("fromCode", 0)
            intent1.putExtra("title", intent.getStringExtra("title"))
            // Both branches open the order list; the only difference is the "sourse" = 2 extra,
            // which keeps the source mode on the next screen.
            if(fromSource){
                intent1.putExtra("sourse", 2)
                startActivity(intent1)
            }else{
                startActivity(intent1)
            }
        }

        findViewById<View>(R.id.tv_agreement).setOnClickListener {
            startActivity(Intent(this, SimpleWebViewActivity::class.java).putExtra("url", OnlineInfoHelp.getAgreementUrl(defaultTitle)))
        }

        // 事件监听
        findViewById<View>(R.id.tv_vin_go_share).setOnClickListener {
            // After any share that ends in onResult, loadBusinessShareRequest reports it to the
            // server; only the WEIXIN_CIRCLE platform adds the extra tracking event.
            if (shareVisible) {
                EventTracker(hostActivity).put("来源", "车型识别查询页分享专业版")
                        .track("分享车300专业版")
                ShareUtil.shareCircle(hostActivity, shareUrl, shareTitle, sharePicUrl, shareDesc,
                        object : ShareUtil.CustomShareListener(hostActivity) {
                            override fun onResult(platform: SHARE_MEDIA) {
                                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {//微信朋友圈分享成功
                                    EventTracker(hostActivity).put("来源", "车型识别页分享至微信朋友圈成功")
                                            .track("成功分享车300专业版")
                                }
                                loadBusinessShareRequest()
                            }

                            override fun onCancel(platform: SHARE_MEDIA) {
                                ToastUtil2.show(hostActivity, "已取消分享")
                            }
                        })
            }
        }
    }

    /**
     * 执行分享完成以后向服务器发送分享信息
     */
    private fun loadBusinessShareRequest() {
        val tel = SharedUtil.getString(mContext, "username")
        val device_id = Util.collectDeviceInfo(2, mContext)
        val ts = System.currentTimeMillis() / 1000
        val sign = Crypt.b(mContext, "tel$tel" + "device_id$device_id" + "ts$ts")//生成sign
        HttpUtil.Builder("/pro/v1/home/business-share")
                .Params("tel", tel)
                .Params("device_id", device_id)
                .Params("ts", "$ts")
                .Params("business_type", "1")
                .Params("sign", sign)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map { s: String -> BaseModel(s) }
                .subscribe({ baseModel: BaseModel ->
                    if (baseModel.status) {
                        // An empty text returns early. show_type "1" opens a dialog whose button
                        // reloads the share info, "2" shows a toast, and any other value, or none,
                        // does nothing.
                        val showType = JsonUtil.getString(baseModel.data, "show_type")
                        val text = JsonUtil.getString(baseModel.data, "text")
                        if (TextUtils.isEmpty(text)) {
                            return@subscribe
                        }
                        // 1：弹框，2：toast
                        if (!TextUtils.isEmpty(showType)) {
                            if ("1" == showType) {
                                DialogBuilder2(mContext)
                                        .setCancelable(true)
                                        .setMessage(text)
                                        .setSureText2("我知道了")
                                        .setSureColor(R.color.blue_2a8cff)
                                        .setCancelable(false)
                                        .setSureListener(View.OnClickListener { loadShareInfoRequest() })
                                        .create()
                                        .show()
                            } else if ("2" == showType) {
                                ToastUtil2.show(hostActivity, text)
                            }
                        }
                    }
                }, { it.printStackTrace() })
    }

    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    /**
     * While a scan is pending nothing reloads. Otherwise the recent orders are refreshed and the
     * VIN status is re-checked, which does nothing below 17 characters.
     */
    override fun onResume() {
        super.onResume()
        if (scanning) {
            return
        }
        loadVinOrders()
        queryVinStatus()
    }


    /**
     * VinFormatWatcher wraps VinTextWatcher, so every edit reaches afterTextChanged after
     * formatting.
     */
    private fun bindVinInput() {
        et_vincode.addFormatWatcher(VinEditText.VinFormatWatcher(et_vincode, VinTextWatcher(vin_del)))

        et_vincode.setFocusableInTouchMode(true)
    }

    /**
     * Keeps the delete button, the length counter and the tip in step with the input, and starts
     * validation once the input reaches 17 characters.
     */
    inner class VinTextWatcher(private val delete: View) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }


        override
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.length == 0) {
                delete.visibility = View.GONE
            } else {
                delete.visibility = View.VISIBLE
            }
            // For 10 characters the counter reads "10/17" and the tip reports 10 entered and 7
            // missing.
            tv_vin_length.text = "${s.length}/17"
            tv_tip.text = "已输入" + s.length + "位，还差" + (17 - s.length) + "位"
            if (s.length == 17) {
                tv_tip.text = "正在查询中，请稍候..."
                // The trim strips spaces and control characters at both ends. checkVin gets the
                // tip view and keyboard to report its result, and closing its popup re-runs
                // queryVinStatus.
                CheckVinHelpKt.checkVin(mContext, s.toString().trim { it <= ' ' }, et_vincode, tv_tip, keyboardHelper, 0, PopupWindow.OnDismissListener {
                    queryVinStatus()
                })
            } else {
                // Any length other than 17 invalidates the VIN and hides the free-order label, so
                // a later edit cannot leave a stale confirmation showing.
                vinValid = false
                checkSubmitState()
                tv_free_pay.goneView()
            }
        }
    }

    /**
     * Asks the order-check endpoint for business "1". Responses with status false are filtered out
     * silently. The "free" object's is_show decides whether the label is visible, its content
     * supplies the text with a fallback, and any error hides the label.
     */
    private fun loadFreePayInfo() {
        CheckVinHelpKt.requestOrderCheck("1")
                .applySchedulers()
                .map { s: String -> BaseModel(s) }
                .filter { baseModel: BaseModel -> baseModel.status }
                .subscribe({ baseModel: BaseModel ->
                    val data = baseModel.data
                    val free = data.getString2("free")
                    val isFree = free?.getBoolean("is_show") ?: false
                    val freeText = data.getString2("free")?.getString2("content") ?: "本单免费"
                    tv_free_pay.setText(freeText)
                    tv_free_pay.showOrGone(isFree)  
                }, {
                    tv_free_pay.goneView()
                })
    }

    /**
     * Only when all three conditions hold does it load the free-order label and enable the button;
     * no branch here disables it.
     */
    private fun checkSubmitState() {
        if (checkbox.isChecked && et_vincode.getVin().length ==17 && vinValid) {
            loadFreePayInfo()
            UIUtil.enableButton(tv_query_submit)
        }
    }


    /**
     * Does nothing below 17 characters. A business rejection clears vinValid and shows the
     * server's message. On a transport failure vinValid is cleared and statusInfo keeps its
     * previous value.
     */
    fun queryVinStatus() {
        if (et_vincode.getVin().length< 17) {
            return
        }
        tv_tip.text = "正在查询中，请稍候..."
        val params = HashMap<String, String>()
        params["vin"] = et_vincode.getVin()
        // The fromDj extra adds check_vc_history = 1, and on success the tip then adds a clause
        // when isVc_history is false.
        if (intent.getBooleanExtra("fromDj", false)) {
            params["check_vc_history"] = "1"
        }
        HttpUtil.post("api/inception/order_authorized/check_vin", params, object : ResultCallBack() {
            override fun onSuccess(url: String, s: String) {
                val content = Util.parse(s)
                if (content.isStatus) {     //可以查询
                    statusInfo = Gson().fromJson<VinStatusInfo>(content.data, VinStatusInfo::class.java)
                    if (intent.getBooleanExtra("fromDj", false)) {
                        // statusInfo was just assigned from this response, so the `!!` reads the
                        // fresh value.
                        tv_tip.text = "输入的VIN可查询" + if (statusInfo!!.isVc_history) "" else "，但不支持车况定价"
                    } else {
                        tv_tip.text = "输入的VIN可查询"
                    }
                    vinValid = true
                    checkSubmitState()
                } else {
                    vinValid = false
                    tv_tip.text = content.msg
                }
            }

            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                vinValid = false
                HttpUtil.showError(hostActivity)
            }

        })
    }

    /**
     * Called with a VIN and order id after payment or from an order row, and returns at once for
     * an empty VIN. The cancelable loading dialog stays up until a response arrives.
     */
    fun handleVinRecognize(vin: String, orderid: String) {
        if (Util.isEmpty(vin)) {
            return
        }

        val params = HashMap<String, String>()
        loadingDialog
                .show()
        loadingDialog
                .setCancelable(true)
        params["vin"] = vin
        HttpUtil.post("api/inception/order_authorized/vin_recognize", params, object : ResultCallBack() {

            override fun onSuccess(url: String, s: String) {
                loadingDialog
                        .dismiss()
                val content = BaseModel(s)
                if (content.status) {
                    val lists = JsonUtil.fromJsonList(JsonUtil.getString(content.data, "lists"),
                            object : TypeToken<List<CarModelInfo>>() {})  //直接获取了    对象里面的值
                    // An empty list goes to the failure dialog and reloads the orders. One model
                    // either goes back to the caller as a sticky event (fromSource) or opens the
                    // result page. Several models open the model filter (fromSource) or the
                    // VIN-only result page.
                    if (lists.size == 0) {
                        showRecognizeFailure(vin, orderid, content.msg)
                        loadVinOrders()
                    } else if (lists.size == 1) {
                        et_vincode.setText("")
                        if (fromSource) {
                            val carModelInfo = lists[0]
                            carModelInfo.vin = vin
                            EventBus.getDefault().postSticky(carModelInfo)
                            finish()
                        } else {
                            EventTracker(mContext)
                                    .put("来源", "车型识别支付页")
                                    .track("进入车型识别结果页")
                            openModelResult(lists[0], vin, orderid, 1)
                        }
                    } else {
                        et_vincode.setText("")
                        if (fromSource) {
                            // With two models, for example ids 12 and 34, the filter receives
                            // "12,34".
                            openModelSelection(lists, orderid, vin)
                        } else {
                            openVinResult(vin, orderid)
                        }
                    }
                } else {
                    showRecognizeFailure(vin, orderid, content.msg)
                    loadVinOrders()
                }
            }

            // A transport failure shows the library's message and leaves the input unchanged.
            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                UIUtil.toastShort(hostActivity, msg)
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Used for status "3", where carModelInfo is the model chosen earlier. It calls the same
     * recognize endpoint, but an empty or rejected response only shows a toast, and several models
     * either ask the user (fromSource) or open the result for the earlier choice with flag 0.
     */
    fun recognizeWithModel(vin: String, carModelInfo: CarModelInfo, orderid: String) {
        if (Util.isEmpty(vin)) {
            return
        }

        val params = HashMap<String, String>()
        loadingDialog.show()
        params["vin"] = vin
        HttpUtil.post("api/inception/order_authorized/vin_recognize", params, object : ResultCallBack() {
            override fun onSuccess(url: String, s: String) {
                loadingDialog.dismiss()
                val content = BaseModel(s)
                if (content.status) {
                    val lists = JsonUtil.fromJsonList(JsonUtil.getString(content.data, "lists"),
                            object : TypeToken<List<CarModelInfo>>() {})  //直接获取了对象里面的值
                    if (lists.size == 0) {
                        UIUtil.toastShort(hostActivity, "暂未识别到该车型")
                    } else if (lists.size == 1) {
                        val info = lists[0]
                        if (fromSource) {
                            // The VIN is filled in only when the response left it empty, so a
                            // server-sent VIN is kept.
                            if (info.vin == null) {
                                info.vin = vin
                            }
                            EventBus.getDefault().postSticky(info)
                            finish()
                        } else {
                            openModelResult(info, vin, orderid, 1)
                            et_vincode.setText("")
                            tv_free_pay.goneView()
                        }

                    } else {
                        if (fromSource) {
                            showMultiModelDialog(lists, carModelInfo, orderid, vin)
                        } else {
                            openModelResult(carModelInfo, vin, orderid, 0)
                            et_vincode.setText("")
                            tv_free_pay.goneView()
                        }
                    }
                } else {
                    UIUtil.toastShort(hostActivity, "暂未识别到该车型")
                }
            }

            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                UIUtil.toastShort(hostActivity, msg)
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Shows the earlier model name highlighted in the message. Confirming posts that earlier model
     * with the VIN as a sticky event and finishes, but only in fromSource mode; cancelling opens
     * the filter with all candidate models.
     */
    fun showMultiModelDialog(lists: List<CarModelInfo>?, carModelInfo: CarModelInfo, orderid: String, vin: String) {
        val model = carModelInfo.modelName
        DialogBuilder2(mContext)
                .setCancelable(true)
                .setMessage(Html.fromHtml(MessageFormat.format("该VIN码对应多款车型，您此前查询该码时选定的车型为<font color='#2a8cff'>{0}</font>," + "是否需要选择其他车型？", model)))
                .setSureText2("就选这款")
                .setSureColor(R.color.blue_2a8cff)
                .setCancelText("选其他车型")
                .setSureListener(View.OnClickListener {
                    if (fromSource) {
                        carModelInfo.vin = vin
                        EventBus.getDefault().postSticky(carModelInfo)
                        finish()
                    }
                })
                .setCancelListener(View.OnClickListener {
                    EventTracker(mContext).put("来源", "估值时选择车型的弹框")
                            .track("进入配置选车页")
                    openModelSelection(lists, orderid, vin)
                })
                .create()
                .show()
    }

    /**
     * Opens the result page with only the VIN and order id, so that page works without a model id.
     */
    fun openVinResult(vin: String, orderid: String) {
        val intent1 = Intent(hostActivity, VinDivisionResultActivity::class.java)
        intent1.putExtra("vin", vin)
        intent1.putExtra("order_id", orderid)
        startActivity(intent1)
    }

    /**
     * Writes vin into the given carModelInfo before opening the result page, and passes modelId as
     * a string extra.
     */
    fun openModelResult(carModelInfo: CarModelInfo, vin: String, orderid: String, i: Int) {
        //车型识别结果页
        EventTracker(mContext).put("来源", "查询页底部最近3条")
                .track("进入车型识别结果页")
        carModelInfo.vin = vin
        val intent1 = Intent(hostActivity, VinDivisionResultActivity::class.java)
        intent1.putExtra("model_id", "" + carModelInfo.modelId)
        intent1.putExtra("vin", vin)
        intent1.putExtra("order_id", orderid)
        startActivity(intent1)
    }

    /**
     * Requires a non-null list. It joins the model ids with commas, so [12, 34, 56] becomes
     * "12,34,56", and hands them to startCarModelFilter with the current fromSource.
     */
    fun openModelSelection(lists: List<CarModelInfo>?, orderid: String, vin: String) {
        val sb = StringBuilder()
        for (i in lists!!.indices) {
            sb.append(lists[i].modelId)
            if (i < lists.size - 1) {
                sb.append(",")
            }
        }
        val modelIds = sb.toString()
        startCarModelFilter(orderid, modelIds, vin, fromSource, this@VinDivisionActivity)
    }


    /**
     * Routes on the last check result: "1" opens payment for the existing order, passing the
     * membership vin_count; "2" opens the result page; "3" re-runs recognition with the stored
     * model; "-1" and "-2" only show toasts; any other status creates a new order. The branches
     * that leave the screen clear the input first.
     */
    fun submitVinQuery() {
        if (statusInfo == null) {
            return
        }
        presenter!!.dismiss()
        // The input is cleared after startActivityForResult has read it; the cleared text then
        // resets vinValid through the watcher.
        if ("1" == statusInfo!!.status) {
            val intent = Intent(hostActivity, OrderSureActivity::class.java)
            intent.putExtra("count", statusInfo!!.membership.vin_count)
            intent.putExtra("payLabel", et_vincode.getVin())
            intent.putExtra("payTip", "确认您的车架号")
            intent.putExtra("type", VinRecognitionHelper.title)
            intent.putExtra("order_id", statusInfo!!.order_id)
            intent.putExtra("vin", et_vincode.getVin())
            startActivityForResult(intent, Companion.requestCode)
            et_vincode.setText("")
        } else if ("2" == statusInfo!!.status) {
            val vinCode = et_vincode.getVin()
            openVinResult(vinCode, statusInfo!!.order_id)
            et_vincode.setText("")
            tv_free_pay.goneView()
        } else if ("3" == statusInfo!!.status) {
            val vinCode3 = et_vincode.getVin()
            recognizeWithModel(vinCode3, statusInfo!!.info, statusInfo!!.order_id)
        } else if ("-1" == statusInfo!!.status) {
            UIUtil.toastShort(hostActivity, "正在办理退款，请等待")
        } else if ("-2" == statusInfo!!.status) {
            UIUtil.toastShort(hostActivity, "该车架号无法识别，已退款")
        } else {
            createOrderWithPrice()
        }
    }

    /**
     * Reads the price from statusInfo, so statusInfo must be non-null; submitVinQuery ensures that
     * before calling.
     */
    fun createOrderWithPrice() {
        val orderPrice = statusInfo!!.price

        createVinOrder(orderPrice)
    }

    /**
     * Posts the current VIN, plus the cached licence picture path when VinPicHelper matches it to
     * this VIN. On success it clears the input, the free-order label and vinLicense, so the
     * picture is not attached to a later order, and opens payment; otherwise the server or library
     * message is toasted.
     */
    fun createVinOrder(price: String) {
        loadingDialog.show()
        val params = HashMap<String, String>()
        params["vin"] = et_vincode.getVin()


        if(VinPicHelper.isCachedVinPicture(et_vincode.getVin(),vinLicense)){
            params["register_pic"] = vinLicense?.pic_path?:""
        }

        HttpUtil.post("api/inception/order_authorized/vin_order_create", params, object : ResultCallBack() {

            override fun onSuccess(url: String, s: String) {
                loadingDialog.dismiss()
                val content = Util.parse(s)
                if (content.isStatus) {
                    et_vincode.setText("")
                    tv_free_pay.goneView()
                    val vinOrderInfo = Gson().fromJson<VinOrderInfo>(content.data, VinOrderInfo::class.java)
                    EventTracker(mContext)
                            .put("来源", "车型识别查询页点击查询")
                            .track("进入车型识别查询支付页")
                    vinLicense = null
                    openOrderSure(vinOrderInfo)
                } else {
                    UIUtil.toastShort(hostActivity, content.msg)
                }
            }

            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                loadingDialog.dismiss()
                UIUtil.toastShort(hostActivity, msg)
            }
        })
    }

    /**
     * Relabels tv_pay_vip when membership enable equals 1. Failures are ignored, so the label
     * keeps its current text.
     */
    fun loadMembership() {
        val params = HashMap<String, String>()
        HttpUtil.get("api/inception/membership_authorized", params, object : ResultCallBack() {
            override fun onSuccess(url: String, s: String) {
                loadingDialog.dismiss()
                val content = Util.parse(s)
                if (content.isStatus) {
                    val info = Gson().fromJson<Membership>(content.data, Membership::class.java)
                    if (info.enable == 1) {
                        tv_pay_vip.setText("购买套餐")
                    }
                }
            }

            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {

            }
        })
    }

    /**
     * Unregisters from EventBus so that posts after the activity is gone are not delivered to it,
     * and releases the keyboard's edit-text bindings.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (progressDialog != null)
            progressDialog!!.dismiss()
        if (keyboardHelper != null) keyboardHelper!!.clearEditTexts()
    }

    /**
     * Hands tv_charge, v_tip and tv_pay_vip to BusinessUrlHelper for business type "1".
     */
    fun loadChargeInfo() {
        //获取计费描述信息
        BusinessUrlHelper.fetchBusinessUrl("1",
                this, tv_charge, v_tip, tv_pay_vip)
    }


    /**
     * Starts payment for an order returned by the server. The shared requestCode routes the reply
     * to onActivityResult and from there into handleVinRecognize.
     */
    fun openOrderSure(info: VinOrderInfo) {
        val intent = Intent(hostActivity, OrderSureActivity::class.java)
        intent.putExtra("payLabel", info.vin)
        intent.putExtra("payTip", "确认您的车架号")
        intent.putExtra("type", VinRecognitionHelper.title)
        intent.putExtra("order_id", info.order_id)
        intent.putExtra("vin", info.vin)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Loads the recent VIN orders with from = 1. show_more = "false" makes tv_more invisible,
     * which also blocks the history tap. A null list returns early and keeps the rows already
     * shown.
     */
    fun loadVinOrders() {
        val params = HashMap<String, String>()
        params["from"] = "1"
        HttpUtil.get("pro/v2/order/vin-order", params, object : ResultCallBack() {
            override fun onSuccess(url: String, s: String) {
                val content = Util.parse(s)
                if (content.isStatus) {
                    val jsonObject = JsonUtil.toJsonObject(content.data)
                    if (jsonObject.optString("show_more") == "false") {
                        ll_more.setVisibility(View.VISIBLE)
                        tv_more.setVisibility(View.INVISIBLE)
                        tv_more_des.setVisibility(View.VISIBLE)
                    } else {
                        ll_more.setVisibility(View.VISIBLE)
                        tv_more.setVisibility(View.VISIBLE)
                        tv_more_des.setVisibility(View.VISIBLE)
                    }
                    val data = Gson().fromJson<List<VinOrderInfo>>(jsonObject.optString("lists"), object : TypeToken<List<VinOrderInfo>>() {}.type)
                    if (data == null) return
                    updateVinAdapter(data)
                    updateMoreVisibility(data)
                } else {
                    UIUtil.toastShort(hostActivity, content.msg)
                }
            }

            override fun onFailure(reCode: Int, msg: String, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                HttpUtil.showError(mContext)
            }
        })
    }

    /**
     * An empty or null list hides the whole "more" block, overriding the visibility loadVinOrders
     * set just before.
     */
    private fun updateMoreVisibility(data: List<VinOrderInfo>?) {
        ll_more.showOrGone(!(data == null || data.isEmpty()))  
    }

    fun updateVinAdapter(result: List<VinOrderInfo>?) {
        vinAdapter.data = result
        vinAdapter.refresh()
    }

    /**
     * A long press copies that row's VIN to the clipboard. Returning true consumes the press so
     * that no item click follows.
     */
    fun setupOrderAdapter() {
        vinAdapter = SBAdapter<VinOrderInfo>(mContext)
                .setLayoutId(R.layout.item_vin_order_list)
                .bindViewData(this::bindViewAndData)
        sv_list.setAdapter(vinAdapter)
        sv_list.setOnItemLongClickListener { _, _, position, _ ->
            val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText("text", vinAdapter.getData().get(position).vin)
            ToastUtil2.show(mContext, "VIN码已复制")
            true
        }
    }

    /**
     * Every row tap, on the row itself or on its operate area, goes to
     * VinRecognitionHelper.handleOrderStatus with mode 2. Swiping to delete is enabled only for
     * orders marked deletable, and a completed delete reloads the list.
     */
    fun bindViewAndData(holder: Holder, orderInfo: VinOrderInfo) {
        VinRecognitionHelper.OrderItemBinder(mContext).bindBasicInfo(holder, orderInfo)
        VinRecognitionHelper.OrderItemBinder(mContext).bindStatus(holder, orderInfo)
        val canDelete = orderInfo.isCanDelete
        holder.itemView.setOnClickListener {
            VinRecognitionHelper.handleOrderStatus(orderInfo, this, fromSource, 2)
        }
        holder.getView<LinearLayout>(R.id.ll_operate).setOnClickListener {
            VinRecognitionHelper.handleOrderStatus(orderInfo, this, fromSource, 2)
        }
        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipeLayout)
        swipeLayout.setSwipeEnabled(canDelete)
        mItemManger.bind(swipeLayout)
        val deleteView = holder.getView<TextView>(R.id.tv_delete)
        deleteView.setSingleClickListener {
            VinRecognitionHelper.deleteOrders(orderInfo.order_id, this@VinDivisionActivity) { loadVinOrders() }
        }
    }

    /**
     * Status -4 and -2 offer to put the order's VIN back into the input, which restarts checking
     * through the watcher; -1 shows an info dialog; 1 opens payment; 2 and 3 recognise again in
     * fromSource mode and otherwise open result pages. Other statuses do nothing. The return
     * inside run exits this method because run is inline.
     */
    private fun handleOrderStatus(orderInfo: VinOrderInfo) {
        when (orderInfo.status) {
            -4 -> run {
                DialogBuilder2(mContext)
                        .setMessageGravity(Gravity.CENTER)
                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                        .setMessageColor(R.color.gray_666666)
                        .setMessageSize(15f)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText2("确定")
                        .setSureListener(View.OnClickListener { et_vincode.setText(orderInfo.vin) })
                        .create()
                        .show()
            }
            -2 -> run {
                DialogBuilder2(mContext)
                        .setTitle("退款成功")
                        .setMessageGravity(Gravity.CENTER)
                        .setMessage("您查询的" + orderInfo.vin + "因查询失败已退款，是否重新查询?")
                        .setMessageColor(R.color.gray_666666)
                        .setMessageSize(15f)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText2("重新查询")
                        .setSureListener(View.OnClickListener { et_vincode.setText(orderInfo.vin) })
                        .create()
                        .show()
            }
            -1 -> run {
                val model_name = orderInfo.model_name
                val vin = orderInfo.vin
                showOrderDialog("正在办理退款，请等待", model_name, vin)
            }
            1 -> run {
                EventTracker(this@VinDivisionActivity)
                        .put("来源", "车型识别点击待支付订单")
                        .track("进入车型识别查询支付页")
                openOrderSure(orderInfo)
            }
            2 -> run {
                if (fromSource) {
                    handleVinRecognize(orderInfo.vin, orderInfo.order_id)
                    return
                }
                openVinResult(orderInfo.vin, orderInfo.order_id)
            }
            3 -> run {
                if (orderInfo.data == null) {
                    openVinResult(orderInfo.vin, orderInfo.order_id)

                } else {
                    if (fromSource) {
                        recognizeWithModel(orderInfo.vin, orderInfo.data, orderInfo.order_id)
                        return
                    }
                    openModelResult(orderInfo.data, orderInfo.vin, orderInfo.order_id, 0)
                }
            }
        }
    }

    /**
     * Reuses the maintenance_dialog layout: it hides the money row and the cancel button, shows
     * the VIN and model name, and lets the confirm button only dismiss the dialog.
     */
    private fun showOrderDialog(title: String, modelName: String?, vin: String?) {
        val mBuilder = AlertDialog.Builder(this, R.style.CustomDialog1)
        val view = layoutInflater.inflate(R.layout.maintenance_dialog, null)
        (view.findViewById<View>(butterknife.R.id.title) as TextView).text = title
        (view.findViewById<View>(R.id.config) as TextView).text = modelName
        view.findViewById<View>(R.id.ll_money).setVisibility(View.GONE)
        val tv_vin = view.findViewById<View>(R.id.vin) as TextView
        tv_vin.setVisibility(View.VISIBLE)
        tv_vin.setText(vin)
        val tv_confirm = view.findViewById<View>(R.id.query_submit) as TextView
        tv_confirm.setText("确 定")
        UIUtil.setBottomMargin(tv_confirm, UIUtil.dp2pxInt(this, 16f))
        (view.findViewById<View>(R.id.cancel) as TextView).setVisibility(View.GONE)
        mBuilder.setView(view)
        val mOrderConfirmDialog = mBuilder.create()
        mOrderConfirmDialog.show()
        tv_confirm.setOnClickListener { mOrderConfirmDialog.dismiss() }
    }

    /**
     * The server message is toasted whatever the outcome. On success the VIN status is re-checked,
     * because deleting can change it, and the list is reloaded. The loading indicator is tied to
     * this activity's lifecycle.
     */
    private fun deleteOrders(orders: String) {
        HttpUtil.Builder("/pro/v1/order/delete")
                .Params("orders", orders)
                .Params("type", "vin")
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLifeLoading(this))
                .map { s: String -> BaseModel(s) }
                .subscribe({ baseModel: BaseModel ->
                    showToast(baseModel.msg)
                    if (baseModel.status) {
                        queryVinStatus()
                        loadVinOrders()
                    }
                }, { it.printStackTrace() })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishReVinSearchPage(reVinSearchEvent: ReVinSearchEvent) {
        // Only source-mode screens close on this event, and only for code 0.
        if (fromSource && reVinSearchEvent.code == 0) {
            finish()
        }
    }

    /**
     * Fills the input from the event, which starts the watcher's check. The sticky copy is removed
     * so a later registration does not replay it. The screen then scrolls to the top and closes
     * any open tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun newVinDivisionEvent(vde: VinDivisionEvent) {
        et_vincode.setText(vde.vin)
        EventBus.getDefault().removeStickyEvent(vde)
        findViewById<ScrollView>(R.id.scrollview).fullScroll(View.FOCUS_UP)
        presenter!!.dismiss()
    }

    /**
     * 识图识别完节点vin查询
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun newOcrEvent(event: OcrScanEvent) {
        autoQuery = false
        EventBus.getDefault().removeStickyEvent(event)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        // Reloads the recent orders whenever another screen posts an order-list update.
        loadVinOrders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN,  sticky = true)
    fun handleVinPic(model: VinLicenseModel){
        // Types "1", "999" and "" are stored for order creation, but only "" and "1" are taken out
        // of the sticky store. A "999" model therefore stays available to later subscribers and
        // registrations.
        if(model.type == "1" || model.type == "999" || model.type == ""){
            vinLicense = model
        }
        if(model.type == ""  || model.type == "1"){
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    /**
     * 车型识别识别失败的弹窗的判断弹框形式
     */
    fun showRecognizeFailure(vin: String, orderid: String, msg: String) {
        // Re-checks the status first so the tip and statusInfo reflect the failed order. The
        // online onOff switch then chooses between a dialog that leads to CorrectVinActivity with
        // the VIN and order id, and a plain text dialog. The first is skipped when the activity is
        // finishing or destroyed.
        queryVinStatus() //调用查询车型识别状态的接口
        val vinStatusInfo = OnlineInfoHelp.getOnLineInfo().onOff
        if (vinStatusInfo.isVinError) {
            if (isFinishing || isDestroyed) {
                return
            }
            DialogBuilder2(this)
                    .setMessage(msg)
                    .setMessageGravity(Gravity.CENTER)
                    .setMessageSize(15f)
                    .setMessageColor(R.color.gray_666666)
                    .setSureText2("领取奖励")
                    .setCancelText("放弃")
                    .setCancelColor(R.color.blue_2a8cff)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener(View.OnClickListener {
                        EventTracker(mContext).put("来源", "查询失败弹框")
                                .track("进入车型识别纠错页")
                        val intent = Intent(this@VinDivisionActivity, CorrectVinActivity::class.java)
                        intent.putExtra("vin", vin)
                        intent.putExtra("order_id", orderid)
                        startActivity(intent)
                    })
                    .create()
                    .show()
        } else {
            UIUtil.showTextDialog("", "VIN码无法识别,已申请退款", true, "",
                    "确定", hostActivity, UIUtil.DialogLister { })
        }
    }


    override fun onActivityResult(requestCode2: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode2, resultCode, data)
        // Only the payment launch's request code with RESULT_OK is handled. Its returned vin and
        // order_id go to handleVinRecognize, which returns at once if the vin is empty.
        if (requestCode2 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                val vin = data.getStringExtra("vin")
                val order_id = data.getStringExtra("order_id")
                handleVinRecognize(vin, order_id)
            }
        }
    }
}
