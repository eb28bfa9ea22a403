/*
 * Drives an insurance record query screen: the user supplies a 17-character VIN by typing, camera
 * scan, intent extras or a sticky event, and the screen checks it and then submits an order. A
 * complete VIN runs queryVin, whose popup dismiss listener runs queryVinSupport, which builds
 * extra engine or plate fields through buildDynamicForm and restores saved values into them.
 * queryState and queryMessage are shared by all of these steps: the query button is blocked until
 * queryState reaches 3, and the message is shown when it is blocked. Submitting waits for
 * registration picture uploads, posts the order, and opens a confirmation page whose result resets
 * the form. The screen also lists recent orders, reloading them on resume, after deletes and on
 * EventBus update events.
 */
package com.ralrevel.kotlin.modules.insurance

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.UploadRegistrationView
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.component.dynamic_form.FormDataFactory
import com.ralrevel.kotlin.component.dynamic_form.FormItemView
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.ChatNotifyHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.InsuranceInfo
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.InsuranceOrderEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.event.VinQueryEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.daimajia.swipe.SwipeLayout
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.ralrevel.kotlin.modules.insurance.FunctionConverter2
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonHelper
import kotlinx.android.synthetic.main.activity_insurance_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1

class InsuranceQueryActivity : MVPActivity(), UploadRegistrationView.UploadListener {

    /**
     * Set by handleVinPic from sticky events; submitOrder sends its picture path only when
     * VinPicHelper reports a cached picture for the current VIN.
     */
    private var vinLicenseModel: VinLicenseModel? = null
    /**
     * Engine and plate values from a scan, intent extras, an event or the extra form fields;
     * restoreEngineAndPlate copies them back into rebuilt fields, and they are cleared after the
     * confirmation page returns.
     */
    private var engineNum: String? = null
    private var plateNum: String? = null
    /**
     * Starts true and is overwritten by the online register switch in initViews; it picks whether
     * the upload view or the divider is shown.
     */
    private var uploadEnabled = true
    /**
     * Toggled together with the checkbox; validateInput reads checkbox.isChecked rather than this
     * field.
     */
    private var agreementChecked = true
    /**
     * The same list instance is handed to the adapter, so loadRecentOrders clears and refills it
     * in place and then only notifies the adapter.
     */
    private var insuranceList: MutableList<InsuranceInfo>? = null
    /**
     * True from launching the camera scan until its callback runs; onResume skips reloading while
     * it is set, so coming back from the scanner does not refetch the list.
     */
    private var vinScanInProgress = false
    private var listAdapter: ListViewAdapter<InsuranceInfo>? = null
    private var keyboardHelper: PlateKeyboardHelper? = null
    private var vinScanHelper: VinErrorTip? = null
    /**
     * 0 after an edit or reset, 1 while the VIN check runs, then whatever status the check helpers
     * report, and 4 after a successful support check; submitting needs at least 3, and
     * onAllUploaded treats exactly 3 as needing a fresh query.
     */
    private var queryState = 0
    /**
     * Toast text shown by validateInput when queryState is still below 3.
     */
    private var queryMessage = ""
    /**
     * ENGINE or PLATE keys of the extra fields built last; validateInput checks only the fields
     * listed here.
     */
    private val extraFormTypes = ArrayList<String>()
    val swipeItemManager = com.daimajia.swipe.SwipeItemManager()

    private val vinScanCallback = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            vinScanInProgress = false
            et_vin_num.setText(info.vin)
            engineNum = info.engine_num
            plateNum = info.plate_num
            // The tip waits 500 ms; path is passed to showTip as the tip text, and an empty value
            // or "-1" shows nothing.
            et_vin_num.postDelayed({
                val errorMsg = info.path
                if (errorMsg.isNotEmpty() && errorMsg != "-1") {
                    vinScanHelper?.showTip(info.path)
                }
            }, 500)
        }

        override fun onFailure(info: VinInfo) {
            vinScanInProgress = false
            // A failure whose path is "-1" returns without filling any field or showing a tip.
            if (info.path == "-1") {
                return
            }

            et_vin_num.postDelayed({ vinScanHelper?.showTip(info.path) }, 500)
            // Setting the VIN runs the format watcher, which starts queryVin once the text holds
            // 17 characters.
            et_vin_num.setText(info.vin)
            engineNum = info.engine_num
            plateNum = info.plate_num
        }
    }

    /**
     * Used for fields of item type 1 (ENGINE) in buildDynamicForm; each edit is copied into
     * engineNum so the value survives a form rebuild.
     */
    val vinWatcherFactory: (EditText) -> TextWatcher = { editText ->
        object : TrimTextWatcher(editText) {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                this@InsuranceQueryActivity.engineNum = editText.text.toString()
            }
        }
    }

    /**
     * Used for every other item type (PLATE); each edit is copied into plateNum.
     */
    val plainWatcherFactory: (EditText) -> TextWatcher = { editText ->
        object : PlateInputWatcher(editText) {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                this@InsuranceQueryActivity.plateNum = editText.text.toString()
            }
        }
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        vinScanHelper = VinErrorTip(this@InsuranceQueryActivity)
        //示例报告
        tv_example.setOnClickListener {
            val intent = Intent(mContext, SimpleWebViewActivity::class.java)
            intent.putExtra("url", OnlineInfoHelp.getSampleReportUrl(getAgreementUrl()))
            startActivity(intent)
        }
        //上传登记证初始化
        upload_reg.setup(this, this, OnlineInfoHelp.getOnLineInfo().onOff.isRegisterIns)
        //EventBus注册
        EventBus.getDefault().register(this)

        //标题
        val stringExtra = intent.getStringExtra("title")
        setTitleText(if (Util.isEmpty(stringExtra)) "" else stringExtra)
        keyboardHelper = PlateKeyboardHelper(this)
        // Registers the VIN field with the plate keyboard using input kind 2; buildDynamicForm
        // registers engine fields as 0 and plate fields as 1.
        keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_vin_num as EditText, 2)))
        bindInputListeners()

        // Banners appear only for a non-null, non-empty list; errors go to PrintErrorConsumer.
        BannerHelper.fetchHomeBanners("2").subscribe(Action1<List<BannerInfo>?> { list ->
            if (list != null && list.size > 0) {
                BannerHelper.showBanners(banner, list)
            }
        }, PrintErrorConsumer)

        // The list is created before setupHistoryList so the adapter and loadRecentOrders share
        // one instance.
        insuranceList = mutableListOf()
        setupHistoryList(insuranceList!!)
        val vin = intent.getStringExtra("")
        if (vin != null) {
            // The VIN is upper-cased before display, and setting it runs the VIN watcher just as
            // typing does.
            et_vin_num.setText(vin.toUpperCase())
        }
        if (Util.isNotEmpty(intent.getStringExtra("engine"))) {
            engineNum = intent.getStringExtra("engine")
        }
        if (Util.isNotEmpty(intent.getStringExtra(""))) {
            plateNum = intent.getStringExtra("")
        }
        //有登记证图片的，直接显示
        if (Util.isNotEmpty(intent.getStringExtra("register_pic"))) {
            // An existing registration picture is shown as already uploaded; otherwise the upload
            // view starts with an empty picture list.
            val picUrl = intent.getStringExtra("register_pic")
            upload_reg.setCompletePic(arrayListOf(picUrl))
        } else {
            upload_reg.setPic(ArrayList())
        }

        //说明
        (findViewById<View>(R.id.scanTipsView) as ScanTipsView).show(this)

        //用户协议
        showProtocolDialog()

        upload_reg.showOrGone(OnlineInfoHelp.getOnLineInfo().onOff.isRegisterIns)
        if (OnlineInfoHelp.getOnLineInfo() != null) {
            uploadEnabled = OnlineInfoHelp.getOnLineInfo().onOff.isRegisterIns
        }
        // The divider is shown only when the upload view is hidden, so exactly one of the two is
        // visible.
        if (uploadEnabled) {
            upload_reg.showView()
            v_divider_line.goneView()
        } else {
            upload_reg.goneView()
            v_divider_line.showView()
        }
    }

    private fun showProtocolDialog() {
        // Runs while the shared-preference flag under this key is not true; accepting dismisses
        // the dialog and starts clipboard VIN watching on the VIN field, and declining finishes
        // the activity.
        if (!SharedUtil.getBoolean(mContext, "dialog_insurance_protocol", false)) {
            val info = ProtocolAgreeInfo()
            info.src = "dialog_insurance_protocol"
            val protocols = ArrayList<ProtocolAgreeInfo.Protocol>()
            protocols.add(
                ProtocolAgreeInfo.Protocol(
                    "《用户协议》",
                    OnlineInfoHelp.getAgreementUrl(getAgreementUrl())
                )
            )
            info.protocols = protocols
            val dialog = ProtocolAgreeDialog.newInstance(info)
            dialog.setListener(object : ResultCallback {
                override fun onSuccess() {
                    dialog.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vin_num, this@InsuranceQueryActivity)
                }

                override fun onError() {
                    dialog.dismissAllowingStateLoss()
                    finish()
                }
            })
            dialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            ClipboardVinHelper.watchWindowFocus(et_vin_num, this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Banner auto-play runs only between onStart and onStop.
        banner.stopAutoPlay()
    }

    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        if (!vinScanInProgress) {
            // Recent orders and the charge area are refreshed on every resume except a return from
            // the camera scan.
            loadRecentOrders()
            setupChargeView()
        }
    }

    private fun setupChargeView() {
        val chargeText = findViewById<View>(R.id.tv_charge_text) as TextView
        val chargeLayout = findViewById<View>(R.id.lin_charge) as View
        BusinessUrlHelper.fetchBusinessUrl(
            "",
            this,
            tv_charge,
            chargeLayout,
            chargeText
        )
    }

    /**
     * 获取最近的出险记录
     */
    private fun loadRecentOrders() {
        // Clears the list before refilling it so reloads never duplicate rows; the section header
        // uses the "show_more" and "lists" fields of the response.
        showLoading()
        HttpUtil.Builder("api/inception/order_authorized/recent_insurance_order_list")
            .Success { response ->
                hideLoading()
                insuranceList?.clear()
                // When show_more is exactly "false", the "more" link is hidden but its description
                // stays; any other value, or a missing one, shows both.
                if ((if (response != null) JsonHelper.getString2(response, "show_more") else null) == "false") {
                    //显示  暂无更多记录
                    ll_more.showView()
                    tv_more.hideView()
                    tv_more_des.showView()
                } else {
                    ll_more.showView()
                    tv_more.showView()
                    tv_more_des.showView()
                }
                // A null response or a missing "lists" field becomes an empty string before
                // parsing.
                val str = if (response == null) "" else (JsonHelper.getString2(response, "lists") ?: "")
                val list: List<InsuranceInfo>? = JsonUtils.fromJsonList(str, InsuranceInfoListType())
                // A null or empty result hides the whole section even though the show_more branch
                // just showed it; for example, show_more "false" with lists "[]" ends with ll_more
                // gone.
                if (list != null && !list.isEmpty()) {
                    insuranceList?.addAll(list)
                    ll_more.showView()
                } else {
                    //隐藏 最近查询记录标题
                    ll_more.goneView()
                }
                listAdapter?.notifyDataSetChanged()
            }
            .Error {
                hideLoading()
                HttpUtil.showError(mContext)
            }.post()
    }

    /**
     * 设置最近查询记录列表
     */
    private fun setupHistoryList(list: List<InsuranceInfo>) {
        // Each row is bound through bindViewData using the item_insurance_order_list layout.
        listAdapter = ListViewAdapter<InsuranceInfo>(mContext, list).setLayoutId(R.layout.item_insurance_order_list)
            .setConverter(FunctionConverter2 { h, item -> bindViewData(h as Holder, item as InsuranceInfo) })

        list_his.adapter = listAdapter
        list_his.setOnItemLongClickListener { parent, view, position, id ->
            if ((insuranceList?.size ?: 0) <= position) {
                return@setOnItemLongClickListener true
            }
            val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The long-pressed row's VIN goes to the clipboard as plain text.
            cm.setPrimaryClip(ClipData.newPlainText("text", insuranceList!![position].vin))
            ToastUtil2.show(mContext, "")
            true
        }
    }

    fun bindViewData(holder: Holder, item: InsuranceInfo) {
        // Fills the row with adapter mode 0; after a tap fetches fresh order data, the operate
        // area is rebound with mode 1.
        InsuranceQueryHelper.OrderListAdapter(mContext, 0).bindBasicInfo(holder, item)
        InsuranceQueryHelper.OrderListAdapter(mContext, 0).bindOperate(holder, item)
        val canDelete = item.isCanDelete
        holder.itemView.setOnClickListener {
            // The first lambda reloads the whole list; the trailing lambda receives the fetched
            // order and copies its status and refund message into the row item.
            InsuranceQueryHelper.fetchOrderInfo(
                item,
                this@InsuranceQueryActivity,
                0,
                "", {
                    loadRecentOrders()
                }) {
                item.status = it.status
                item.refundMsg = it.refundMsg
                InsuranceQueryHelper.OrderListAdapter(mContext, 1).bindOperate(holder, item)
            }
        }
        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        // Swipe-to-delete is enabled only for items flagged isCanDelete; the shared manager tracks
        // every row's SwipeLayout.
        swipeLayout.setSwipeEnabled(canDelete)
        swipeItemManager.bind(swipeLayout)
        holder.getView<TextView>(R.id.tv_delete).onClick {
            // Deletes the order by its id and then reloads the list.
            InsuranceQueryHelper.deleteOrder(item.order_id.toString(), this@InsuranceQueryActivity) {
                loadRecentOrders()
            }
        }
        holder.getView<LinearLayout>(R.id.ll_operate).onClick {
            when (item.status) {
                // Statuses 3, 5 and 6 open the maintenance page with the row's VIN, engine number,
                // plate and picture, with nulls replaced by empty strings; any other status
                // behaves like tapping the row.
                3, 5, 6 -> {
                    EventTracker(mContext).setEvent("", "").track("")
                    InsuranceQueryHelper.openMaintenancePage(
                        mContext, VinQueryEvent(
                            item.vin ?: "",
                            item.engine_no ?: "",
                            item.car_no ?: "",
                            item.registerPic ?: ""
                        )
                    )
                }
                else -> {
                    InsuranceQueryHelper.fetchOrderInfo(
                        item,
                        this@InsuranceQueryActivity,
                        0,
                        "", {
                            loadRecentOrders()
                        }) {
                        item.status = it.status
                        item.refundMsg = it.refundMsg
                        InsuranceQueryHelper.OrderListAdapter(mContext, 1)
                            .bindOperate(holder, item)
                    }
                }
            }
        }
    }

    /**
     * 事件绑定
     */
    private fun bindInputListeners() {
        et_vin_num.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin_num, object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Spaces added by the formatter are removed before counting; a 17-character result
                // queries at once and skips the reset below.
                val s = editable.toString().replace(" ", "")
                tv_text_count.text = "${s.length}/17"
                iv_del.showOrGone(!s.isBlank())
                if (s.length == 17) {
                    queryVin(s)
                    return
                }
                // Any other length moves the state back to 0 and stores a message built from the
                // raw length, spaces included, and the characters still needed.
                queryState = 0
                queryMessage = "${editable.length}${17 - editable.length}"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }))
        et_vin_num.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus && et_vin_num.text.toString().isNotEmpty()) {
                iv_del.showView()
            } else {
                iv_del.goneView()
            }
        }
        keyboardHelper?.setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
            // The keyboard's confirm key only hides the keyboard and always accepts the input.
            override fun validate(text: EditText): Boolean {
                hideKeyboard()
                return true
            }
        })
        bindClickListeners()
    }

    fun hideKeyboard() {
        keyboardHelper?.hideKeyboard()
    }

    private fun checkUploadAndSubmit() {
        // While pictures are still uploading, the upload view is told to auto-finish and nothing
        // is submitted.
        if (upload_reg.getUploadingCount() > 0) {
            showError("图片正在上传")
            upload_reg.enableAutoFinish()
            return
        }
        onAllUploaded()
    }

    override fun onAllUploaded() {
        hideLoading()
        // State 3 re-runs the VIN query with autoSubmit, so the order is sent only after the
        // support check succeeds; any higher state submits directly.
        if (queryState == 3) {
            val vin = et_vin_num.getVin()
            queryVin(vin, true)
            return
        }
        submitOrder()
    }

    /**
     * 设置view的点击事件
     */
    fun bindClickListeners() {
        bt_camera.setSingleClickListener {
            EventTracker(mContext).setEvent("", "").track("")
            // Starts the camera scan after a tracking event is sent.
            startVinScan()
        }

        tv_query.setSingleClickListener {
            //收起键盘
            hideKeyboard()
            vinScanHelper?.dismiss()
            // The keyboard and any VIN tip are closed first; nothing is submitted unless every
            // validateInput check passes.
            if (validateInput()) {
                checkUploadAndSubmit()
                EventTracker(mContext).setEvent("", "").track("")
            }
        }

        iv_del.setSingleClickListener {
            // Clearing the text makes the VIN watcher reset queryState to 0.
            et_vin_num.setText("")
            iv_del.visibility = View.INVISIBLE
        }

        lin_check.setSingleClickListener {
            agreementChecked = !agreementChecked
            checkbox.isChecked = agreementChecked
        }

        tv_agreement.setSingleClickListener {
            val intent = Intent(this, SimpleWebViewActivity::class.java)
            intent.putExtra("url", OnlineInfoHelp.getAgreementUrl(getAgreementUrl()))
            startActivity(intent)
        }

        tv_more.setSingleClickListener {
            //已隐藏时不响应点击
            if (it.visibility == View.GONE) return@setSingleClickListener
            startActivity(
                Intent(mContext, InsuranceOrderActivity::class.java).putExtra("fromCode", 0)
                    .putExtra("title", intent.getStringExtra("title"))
            )
        }
    }

    private fun startVinScan() {
        // The flag is set before the scanner launches so the onResume that follows the return does
        // not reload.
        vinScanInProgress = true
        VinRecognizer.startCameraScan(this, "6", vinScanCallback)
        et_vin_num.requestFocus()
        et_vin_num.findFocus()
        EventTracker(mContext).setEvent("", "").track("click识别icon")
        EventTracker(mContext).setEvent("", "").track("")
        hideKeyboard()
    }

    /**
     * 打开订单 确认页面
     */
    private fun openOrderSure(payLabel: String, orderId: String) {
        val intent = Intent(mContext, OrderSureActivity::class.java)
        // submitOrder passes the VIN here as payLabel.
        intent.putExtra("payLabel", payLabel)
        intent.putExtra("", "确认您的车架号")
        intent.putExtra("type", InsuranceQueryHelper.queryTitle)
        intent.putExtra("order_id", orderId)
        // The request code lets onActivityResult recognise the return from the confirmation page.
        startActivityForResult(intent, orderSureRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from the confirmation page, including a cancel, resets the VIN, query state,
        // extra fields, saved engine and plate values, and pictures.
        if (requestCode == orderSureRequestCode) {
            //清空 vin输入框
            et_vin_num.setText("")
            dynamic_extra.goneView()
            queryState = 0
            queryMessage = ""
            extraFormTypes.clear()
            plateNum = null
            engineNum = null
            //清空车辆登记证照片
            upload_reg.setPic(ArrayList())
            hideKeyboard()
            vinScanHelper?.dismiss()
            //请求最近查询记录
            if (LoginUtils.isLoggedIn(mContext)) {
                // A logged-in user gets the list reloaded 3000 ms later.
                Handler().postDelayed({ loadRecentOrders() }, 3000)
            }
            // The toast and the notification-permission guidance appear only when result data came
            // back.
            data?.let {
                ToastUtil2.show(mContext, "")
                ChatNotifyHelper.tryPermissionOrGuideInfo(mContext, "打开消息通知能够在第一时间获知出险记录查询结果")
            }
            ll_container.requestFocus()
            ll_container.findFocus()
        }
    }

    private fun validateInput(): Boolean {
        // Checks run in this order: empty VIN, length below 17, a query state below 3, the extra
        // fields, then the agreement checkbox; the first failure ends the check, so a 16-character
        // VIN only shows the length toast.
        val vin = et_vin_num.getVin()
        if (TextUtils.isEmpty(vin)) {
            ToastUtil2.show(mContext, "")
            UIUtil.shake(et_vin_num)
            return false
        }
        if (vin.length < 17) {
            ToastUtil2.show(mContext, "车架号不正确")
            UIUtil.shake(et_vin_num)
            return false
        }
        if (queryState < 3) {
            showToast(queryMessage)
            return false
        }
        val fields = ArrayList<FormItemView>()
        // Only extra fields that are listed in extraFormTypes and present in the form are
        // validated.
        for (extraComplete in extraFormTypes) {
            val field = dynamic_extra.findFormView(extraComplete)
            if (field != null) {
                fields.add(field)
            }
        }
        for (view in fields) {
            if (!view.isValid()) return false
        }

        if (!checkbox.isChecked) {
            showToast("您需要先同意并勾选用户协议")
            return false
        }
        return true
    }

    /**
     * autoSubmit is passed on to queryVinSupport, which submits after the support check succeeds.
     */
    private fun queryVin(vin: String, autoSubmit: Boolean = false) {
        if (vin.length < 17) {
            showToast("车架号不正确")
            return
        }
        // State 1 blocks submitting while the check runs; the status callback then replaces both
        // the state and the message.
        queryState = 1
        queryMessage = "正在查询中，请稍候..."
        CheckVinHelpKt.checkVin(
            mContext,
            vin,
            et_vin_num as EditText,
            null,
            keyboardHelper, 0, PopupWindow.OnDismissListener {
                // The dismiss listener reads the VIN field again, so the support check uses
                // whatever the field holds at that moment.
                val currentVin = et_vin_num.getVin()
                queryVinSupport(currentVin, autoSubmit)
            },
            { msg: String?, status: Int ->
                queryState = status
                queryMessage = msg ?: ""
            })
    }

    private fun queryVinSupport(vin: String, autoSubmit: Boolean = false) {
        CheckVinHelpKt.checkVinSupport(this, vin, InsuranceQueryHelper.queryTypeCode,
            { support: CheckVinSupport?, queryInfos: List<CheckVinForm> ->
                if (support != null) {
                    queryState = 4
                    // The extra form is shown only when the check returned fields to ask for.
                    dynamic_extra.showOrGone(!queryInfos.isEmpty())
                    // All keyboard registrations are cleared and the VIN field is registered
                    // again, so inputs from a previous form are dropped before buildDynamicForm
                    // registers the new ones.
                    keyboardHelper?.clearEditTexts()
                    keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_vin_num as EditText, 2)))
                    buildDynamicForm(ArrayList(queryInfos))
                    // With autoSubmit, the order is sent only if validation passes again after the
                    // new fields are built.
                    if (autoSubmit && validateInput()) {
                        submitOrder()
                    }
                }
            },
            { msg: String?, status: Int ->
                queryState = status
                queryMessage = msg ?: ""
            })
    }

    private fun buildDynamicForm(list: ArrayList<CheckVinForm>) {
        val form = ArrayList<FormData>()
        // Type keys are rebuilt in step with the form so validateInput never checks fields from an
        // earlier query.
        extraFormTypes.clear()
        for (item in list) {
            val data = FormDataFactory.createFormData(
                this,
                if (item.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE,
                item.title,
                item.desc,
                R.color.gray_666666,
                item.status == 1, if (item.type == 1) vinWatcherFactory else plainWatcherFactory, EmptyStringConsumer
            )
            extraFormTypes.add(if (item.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE)
            val type = data.type
            val engineType = FormDataFactory.ENGINE
            if (type == engineType) {
                data.watcher
            }
            form.add(data)
        }
        dynamic_extra.setType(form)

        // Each new input is registered with the plate keyboard after setType creates the views:
        // engine fields as kind 0, plate fields as kind 1.
        for (item in form) {
            val input = dynamic_extra.findFormView(item.type)?.getInput()
            if (input != null) {
                keyboardHelper
                    ?.registerEditTexts(*arrayOf(Pair(input, if (item.type == FormDataFactory.ENGINE) 0 else 1)))
            }
        }
        // Runs last so the new inputs exist when saved values are written into them.
        restoreEngineAndPlate()
    }

    private fun restoreEngineAndPlate() {
        val engineView = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
        val plateView = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
        // A null saved value becomes empty text; the field watchers then write the same value back
        // into engineNum and plateNum.
        engineView?.setText(this.engineNum ?: "")
        plateView?.setText(this.plateNum ?: "")
    }

    private fun showQuerySuccess(result: String) {
        // The message uses the response's "timestamp"; confirming opens its "report_url" in a web
        // view, and cancelling sends the order again with check 0.
        DialogBuilder2(mContext).setSureText2("")
            .hideTitleBar().setSureColor(R.color.blue_2a8cff)
            .setCancelText("").setMessage("${JsonUtils.getString3(result, "timestamp")}查询成功，您可以")
            .setSureListener(View.OnClickListener {
                startActivity(
                    Intent(
                        mContext,
                        SimpleWebViewActivity::class.java
                    )
                        .putExtra("url", JsonUtils.getString3(result, "report_url"))
                )
            }).setCancelListener(View.OnClickListener { submitOrder(0) })
            .create().show()
    }

    /**
     * check becomes check_report; it is 1 by default and 0 when the user asks for a new query from
     * the history dialog.
     */
    private fun submitOrder(check: Int = 1) {
        val params = HashMap<String, String>()
        val vin = et_vin_num.getVin()
        params[""] = vin
        val picUrl = upload_reg.getPic()
        //如果之前已经缓存过照片，表示当前有效
        if (VinPicHelper.isCachedVinPicture(et_vin_num.getVin(), vinLicenseModel)) {
            val urlPic = if (vinLicenseModel == null) "" else vinLicenseModel!!.pic_path ?: ""
            if (!TextUtils.isEmpty(urlPic)) {
                params[""] = urlPic
            }
        }
        if (!TextUtils.isEmpty(picUrl)) {
            params["register_pic"] = picUrl
        }
        val engineInput = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
        val plateInput = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
        // Engine and plate values are sent only if their fields exist and hold non-blank text.
        if (engineInput != null && engineInput.text.toString().isNotBlank()) {
            params["engine_no"] = engineInput.text.toString()
        }
        if (plateInput != null && plateInput.text.toString().isNotBlank()) {
            params[""] = plateInput.text.toString()
        }
        params["check_report"] = "$check"
        params["business_type"] = InsuranceQueryHelper.queryTypeCode
        HttpUtil
            .Builder("pro/v2/order/create")
            .Params(params)
            .Obpost()
            .applySchedulersLifeLoading(this)
            .map(BaseModelMapper)
            .subscribe(Action1<BaseModel> { tBaseModel ->
                if (!tBaseModel.status) {
                    showToast(tBaseModel.msg)
                    return@Action1
                }
                if (JsonUtils.getBoolean(tBaseModel.data, "history")) {
                    showQuerySuccess(tBaseModel.data)
                    return@Action1
                }
                val orderId = JsonHelper.getString2(tBaseModel.data, "order_id")
                if (orderId != null) {
                    EventTracker(this).setEvent("", "").track("")
                    openOrderSure(et_vin_num.getVin(), orderId)
                }
            }, Action1<Throwable> { throwable -> HttpUtil.showError(this) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the EventBus subscriber registered in initViews and clears all keyboard
        // registrations.
        EventBus.getDefault().unregister(this)
        keyboardHelper?.clearEditTexts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun newVinDivisionEvent(event: InsuranceOrderEvent) {
        // Setting the VIN triggers a query; the engine and plate values are kept so they can be
        // restored into the extra fields that the query builds.
        et_vin_num.setText(event.vin)
        engineNum = event.engine_no ?: ""
        plateNum = event.car_no ?: ""
        val scrollView = findViewById<View>(R.id.scrollView) as NestedScrollView
        // Scrolls to the top after the current layout pass.
        scrollView.post(ScrollToTopRunnable(scrollView))
        vinScanHelper?.dismiss()
        val registerPic = event.register_pic
        if (!registerPic.isNullOrEmpty()) {
            upload_reg.setCompletePic(arrayListOf(event.register_pic))
        } else {
            upload_reg.setPic(ArrayList())
        }
        // The sticky event is removed so a later registration does not receive it again.
        EventBus.getDefault().removeStickyEvent(event)
        ll_container.requestFocus()
        ll_container.findFocus()
        hideKeyboard()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadRecentOrders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        // Models of type "6", "999" or "" are stored; only "6" and "" are removed from the sticky
        // store, so a "999" model stays sticky.
        if (model.type == "6" || model.type == "999" || model.type == "") {
            vinLicenseModel = model
        }
        if (model.type == "6" || model.type == "") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_insurance_query
    }

    companion object {

        private var agreementUrl = ""
        /**
         * Request code shared by openOrderSure and onActivityResult.
         */
        private var orderSureRequestCode = 10000

        fun getAgreementUrl(): String {
            return agreementUrl
        }
    }


}
