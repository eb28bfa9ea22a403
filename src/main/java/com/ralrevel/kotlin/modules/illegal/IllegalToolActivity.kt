/*
 * Collects a VIN, engine number and plate number and posts them to the illegal query endpoint,
 * then routes to the result page it returns. The fields can be typed through the plate keyboard
 * helper or filled in by camera recognition. onResume refreshes the monitor text and, unless the
 * camera flow is active, the short list of past records, whose rows can be opened, copied or
 * deleted. A sticky EventBus event supplies a licence picture model, which submitQuery attaches
 * when VinPicHelper matches it to the VIN. The user must accept the agreement dialog once before
 * clipboard VIN watching starts, and declining closes the screen.
 */
package com.ralrevel.kotlin.modules.illegal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupWindow
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.help.UrlHelper
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.Illegal
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.jakewharton.rxbinding.view.RxView
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.getJsonString
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_illegal_tool.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class IllegalToolActivity : MVPActivity() {
    /**
     * Created in initViews and cleared in onDestroy; every use goes through a safe call.
     */
    private var keyboardHelper: PlateKeyboardHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_illegal_tool
    }

    private lateinit var failureView: VinErrorTip
    private var vinLicenseModel: VinLicenseModel? = null
    /**
     * Set true when the camera button starts a scan and reset by either recognition callback;
     * while true, onResume skips reloading the record list.
     */
    private var cameraOpened = false
    /**
     * Fills the three fields from a recognition result and, after a 500 ms delay, may show the
     * error tip with the result's path.
     */
    private val vinCallback = object : VinRecognizer.VinCallback {

        override fun onSuccess(info: VinInfo) {

            cameraOpened = false
            et_vin_num.setText(info.vin)
            et_engine_num.setText(info.engine_num)
            et_plate_num.setText(info.plate_num)
            et_vin_num.postDelayed({
                // The tip appears only for a real path; an empty path or "-1" shows nothing.
                if (info.path.isNotEmpty() && info.path != "-1") {
                    failureView.showTip(info.path)
                }
            }, 500)
        }

        override fun onFailure(info: VinInfo) {
            cameraOpened = false
            // A null result or a "-1" path returns before any field is touched.
            if (isNull(info)) return
            if (info.path == "-1") return
            // The tip is posted with a delay, so it runs after the field updates below even though
            // it is scheduled first.
            et_vin_num.postDelayed({ failureView.showTip(info!!.path) }, 500)
            et_vin_num.setText(info.vin)
            et_engine_num.setText(info.engine_num)
            et_plate_num.setText(info.plate_num)
        }
    }


    /**
     * Stays empty until fetchMonitorUrl succeeds; while empty, the monitor button opens
     * IllegalMonitorActivity instead of routing.
     */
    private var monitorUrl = ""
    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        setTitle(title.isEmptyStr().pick("", title))
        // EventBus throws if the same subscriber registers twice, so this check is required.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        failureView = VinErrorTip(this)
        keyboardHelper = PlateKeyboardHelper(this).apply {
            registerEditTexts(et_vin_num to 2, et_engine_num to 0, et_plate_num to 1)
        }
        scan_tips.show(this, ScanTipsView.defaultMessage)
        bindInputListeners()
        list_his.adapter = listAdapter
        list_his.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                EventTracker(context)
                    .put("", "")
                    .track("")
                // Tapping a row routes to that record's result_url.
                val bean = list_his.adapter.getItem(position) as Illegal.ListsBean
                val path: String = bean.result_url
                Router.build(path).go(this@IllegalToolActivity)

            }
        // Copies the row's VIN to the clipboard and returns true to consume the press, so no
        // normal click follows.
        list_his.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { _, _, position, _ ->
                val clip =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val bean = list_his.adapter.getItem(position) as Illegal.ListsBean
                clip.setPrimaryClip(ClipData.newPlainText("text", bean.vin))
                ToastUtil2.show(context, "")
                true
            }
        tv_monitor.setSingleClickListener {
            // The tracking and navigation run inside the login callback.
            LoginUtils.checkLogin(context, LoginUtils.LoginCallback {
                EventTracker(context)
                    .put("", "")
                    .track("")
                if (monitorUrl.isEmpty()) {
                    startActivity<IllegalMonitorActivity>()
                } else {

                    Router.build(monitorUrl).go(context)
                }
            })
        }
        showTip()
        showProtocolOrFocus()
    }

    private fun showProtocolOrFocus() {
        // The dialog appears for as long as this stored flag is false; clipboard watching starts
        // either after acceptance or right away if the flag is already true.
        if (!SharedUtil.getBoolean(context, "dialog_illegal_protocol", false)) {
            val data = ProtocolAgreeInfo().apply { src = "dialog_illegal_protocol" }
            data.protocols =
                mutableListOf<ProtocolAgreeInfo.Protocol>(
                    ProtocolAgreeInfo.Protocol(
                        "《用户协议》",
                        UrlHelper.buildUrl(agreementUrl)
                    )
                )
            val dialog = ProtocolAgreeDialog.newInstance(data)
            dialog.setListener(object : ResultCallback {
                override fun onSuccess() {
                    dialog.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vin_num, this@IllegalToolActivity)
                }

                override fun onError() {
                    dialog.dismissAllowingStateLoss()
                    // Declining the agreement closes the whole screen.
                    finish()
                }

            })
            dialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            ClipboardVinHelper.watchWindowFocus(et_vin_num, this)
        }
    }

    /**
     * Built on first access, which initViews triggers when it assigns the list adapter;
     * bindViewDataSource binds each row.
     */
    private val listAdapter: PositionListViewAdapter<Illegal.ListsBean> by lazy {
        PositionListViewAdapter<Illegal.ListsBean>(this).setLayoutId(R.layout.item_illegal_order)
            .setConverter({ h, item, pos -> bindViewDataSource(h as Holder, item, pos) })
    }


    companion object {
        /**
         * Shared by every instance of the screen; tv_agreement reads it through getAgreementUrl.
         */
        private var agreementUrl: String = ""
        fun getAgreementUrl(): String {
            return agreementUrl
        }
    }

    override fun initData() {
        if (Util.isNotEmpty(intent.getStringExtra(""))) et_vin_num.setText(intent.getStringExtra(""))
        if (Util.isNotEmpty(intent.getStringExtra("engine"))) et_engine_num.setText(intent.getStringExtra("engine"))
        if (Util.isNotEmpty(intent.getStringExtra(""))) et_plate_num.setText(intent.getStringExtra(""))
        // The "license" extra is applied last, so it wins over any other plate value.
        if (Util.isNotEmpty(intent.getStringExtra("license"))) et_plate_num.setText(intent.getStringExtra("license"))

        // Banners show only for a non-null, non-empty list; errors are just printed.
        BannerHelper.fetchHomeBanners("11").subscribe({ data: List<BannerInfo>? ->
            if (data != null && data.size > 0) {
                BannerHelper.showBanners(banner, data)
            }
        }, PrintErrorInit)
    }

    /**
     * 监控区域
     */
    private fun fetchMonitorUrl() {
        // On success, sets the monitor text and URL, using empty strings for missing keys; a
        // failed status shows the server message.
        HttpUtil.Builder("/pro/v1/illegal/illegal-control-count")
            .Obget()
            .applySchedulersWithLife(this)
            .map(ToBaseModelControlCount)
            .subscribe({
                if (it.status) {
                    val content = it.data.getJsonString("content")
                    tv_monitor.text = content ?: ""
                    monitorUrl =
                        it.data.getJsonString("url") ?: ""
                } else {
                    showError(it.msg)
                }
            }, PrintErrorControlCount)
    }

    override fun onResume() {
        super.onResume()
        fetchMonitorUrl()
        // Skipped during the camera flow so that coming back from the scanner does not reload the
        // list.
        if (!cameraOpened)
            loadLists()
    }

    /**
     * Sticky delivery means a model posted before registration still reaches the screen. Types
     * "18", "999" and "" are stored; "18" and "" are then removed as sticky, while "999" stays
     * sticky for later subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        if (model.type == "18" || model.type == "999" || model.type == "") {
            this.vinLicenseModel = model
        }
        if (model.type == "" || model.type == "18") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Releases the fields registered with the keyboard helper in initViews.
        keyboardHelper?.clearEditTexts()
    }

    private fun bindViewDataSource(holder: Holder, info: Illegal.ListsBean, position: Int) {
        holder.setText(R.id.tv_license_num, info.license_no)
        // The string concatenation turns a null field into the text "null".
        holder.setText(R.id.tv_engine_num, "" + info.engine_no)
        holder.setText(R.id.tv_vin_num, "" + info.vin)
        holder.setText(com.peldevia.amoycar.R.id.tv_date, info.check_time)
        val imgNew = holder.getView<View>(R.id.img_new_energy)
        // A value of 1 shows the new-energy icon; any other value hides it with gone, so it takes
        // no space.
        if (info.is_green == 1) imgNew.showView() else imgNew.goneView()
        // Each row's delete action sends its own check_id; deleteRecord reloads the list on
        // success.
        holder.setOnClickListener(R.id.delete, View.OnClickListener { deleteRecord(info.check_id) })
    }

    private fun validateVinLength(): Boolean {
        // Used only by the VIN watcher: a VIN shorter than 17 characters gets a toast and a shake.
        if (et_vin_num.getVin().length < 17) {
            ToastUtil2.show(context, "车架号不正确")
            UIUtil.shake(et_vin_num)
            return false
        }
        return true
    }

    private fun submitQuery() {
        showLoading()
        // The sign is built from the same plate, engine and VIN values that go into the map, in
        // this order, so both must change together.
        val bind: String =
            Crypt.b(
                context, "license_no${et_plate_num.text.toString()}" +
                        "engine_no${et_engine_num.text.toString()}" +
                        "${et_vin_num.getVin()}"
            )
        val map = mutableMapOf<String, String>(
            "license_no" to et_plate_num.text.toString(),
            "engine_no" to et_engine_num.text.toString(),
            "" to et_vin_num.getVin(),
            "sign" to bind
        )
        // The picture path is sent only when the cached model matches the current VIN.
        if (VinPicHelper.isCachedVinPicture(et_vin_num.getVin(), vinLicenseModel)) map["register_pic"] = vinLicenseModel?.pic_path ?: ""
        HttpUtil.Builder("/pro/v1/illegal/query")
            .Params(map)
            .Obpost()
            .applySchedulersWithLife(this)
            .map(ToBaseModelQuery)
            .subscribe({
                hideLoading()
                if (it.status) {
                    // Clears the cached model so it cannot be attached to the next query, then
                    // clears the form.
                    vinLicenseModel = null
                    val path = JsonUtils.getString(it.data, "result_url")
                    EventTracker(context)
                        .put("", "")
                        .track("")
                    Router.build(path).go(this)
                    et_plate_num.setText("")
                    et_engine_num.setText("")
                    et_vin_num.setText("")
                } else {
                    showError(it.msg)
                }
            }, {
            // On a network error, hides the spinner and shows the connection message.
            hideLoading()
            showError("似乎已断开与互联网连接")
        })

    }

    private fun loadLists() {
        // Always requests page 1 with three items; a failed status is ignored and the old list
        // stays.
        HttpUtil.Builder("/pro/v1/illegal/lists")
            .Params("page", "1")
            .Params("page_size", "3")
            .Obget()
            .applySchedulersWithLife(this)
            .map(ToBaseModelLists)
            .subscribe({
                if (it.status) {
                    val list = JsonUtils.fromJson(it.data, Illegal::class.java) as Illegal
                    // Replaces the adapter data, then lets showLists toggle the "more" row.
                    listAdapter.data = list.lists
                    showLists(list.lists)
                }
            }, PrintErrorLists)
    }

    fun showLists(list: List<Any>) {
        // The "more" row is visible only for a non-empty list.
        if (!isNull(list) && list.isNotEmpty()) {
            ll_more.showView()
        } else {
            ll_more.goneView()
        }
    }


    private fun bindInputListeners() {
        // The keyboard's confirm key hides the keyboard and moves focus forward: from the VIN to
        // the plate once it has at least 17 characters, and from the plate to the engine once it
        // has at least 6. It always returns true.
        keyboardHelper?.setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
            override fun validate(input: EditText): Boolean {
                dismissKeyboard()
                when (input.id) {
                    R.id.et_vin_num -> {
                        // 车架号输入完整后切换到车牌号
                        if (!et_vin_num.getVin().isEmptyStr() && et_vin_num.getVin().length >= 17) {
                            et_plate_num.isFocusable = true
                            et_plate_num.isFocusableInTouchMode = true
                            et_plate_num.requestFocus()
                        }
                    }

                    R.id.et_plate_num -> {
                        // 下一步切换编辑发动机号
                        if (input.text.length < 6) return true
                        et_engine_num.isFocusable = true
                        et_engine_num.isFocusableInTouchMode = true
                        et_engine_num.requestFocus()
                    }
                }
                return true
            }
        })
        // Updates the "n/17" counter and the delete icon. When the trimmed text is exactly 17
        // characters, it runs the VIN check with no dismiss listener, so typing never submits.
        et_vin_num.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin_num, object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_text_count.text = "${s.length}/17"
                if (s.isNotEmpty()) iv_del.showView() else iv_del.goneView()
                // The trim drops every character whose code is at or below space.
                val qa = s.toString().trim { it <= ' ' }
                if (qa.length == 17) {
                    if (validateVinLength()) {
                        CheckVinHelpKt.checkVin(this@IllegalToolActivity, qa, et_vin_num, null, keyboardHelper, 14, null)
                    }
                    return
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }))

        iv_del.onClick {
            et_vin_num.setText("")
            iv_del.hideView()
        }

        tv_more.onClick {
            startActivity<IllegalOrderActivity>("title" to intent.getStringExtra("title"))
        }

        bt_camera.onClick {
            EventTracker(context)
                .put("", "")
                .track("")
            // Set before the scanner opens so that onResume does not reload the list on return.
            cameraOpened = true
            EventTracker(context)
                .put("", "")
                .track("车架号统一识别页-拍行驶证")
            startVinScan()
            dismissKeyboard()
        }
        et_engine_num.addTextChangedListener(TrimTextWatcher(et_engine_num))
        et_plate_num.addTextChangedListener(PlateInputWatcher(et_plate_num))
        // Tapping anywhere on the row flips the agreement checkbox.
        lin_check.onClick {
            val isChecked = checkbox.isChecked
            checkbox.isChecked = !isChecked
        }
        tv_agreement.onClick { startActivity<SimpleWebViewActivity>("url" to UrlHelper.buildUrl(getAgreementUrl())) }
        // throttleFirst drops any tap within 500 ms of an accepted one, and the subscription ends
        // when the activity is destroyed.
        RxView.clicks(bt_query)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                dismissKeyboard()
                if (isFormValid()) {
                    val vin = et_vin_num.getVin()
                    // Submission happens only through this dismiss listener, which also closes the
                    // failure tip before querying.
                    CheckVinHelpKt.checkVin(this@IllegalToolActivity, vin, et_vin_num, null, keyboardHelper, 14,
                        PopupWindow.OnDismissListener {
                            failureView.dismiss()
                            submitQuery()
                        })
                }
            }
    }

    private fun startVinScan() {
        // Uses the same "18" type that handleVinPic stores and then removes as sticky.
        VinRecognizer.startCameraScan(this, "18", vinCallback, 2)
    }

    private fun dismissKeyboard() {
        keyboardHelper?.let {
            it.hideKeyboard()
        }
    }


    fun showTip() {
        BusinessUrlHelper.fetchBusinessUrl("", this@IllegalToolActivity, tv_tip)
    }

    /**
     * Checks run in order and stop at the first failure, which shows a message and shakes the
     * field. For example, a 17-character VIN with the six-character plate "A12345" fails the plate
     * length check, even though six characters are enough for the keyboard to move on to the
     * engine field.
     */
    private fun isFormValid(): Boolean {
        val vin = et_vin_num.getVin()
        val plate = et_plate_num.text.toString().trim { it <= ' ' }
        val engine = et_engine_num.text.toString().trim { it <= ' ' }
        if (vin.isNullOrEmpty()) {
            showError("")
            UIUtil.shake(et_vin_num)
            return false
        }
        if (vin.length < 17) {
            showError("车架号不正确")
            UIUtil.shake(et_vin_num)
            return false
        }
        if (plate.isEmpty()) {
            showError("")
            UIUtil.shake(et_plate_num)
            return false
        }
        if (plate.length < 7) {
            showError("车牌号不正确")
            UIUtil.shake(et_plate_num)
            return false
        }
        if (engine.isEmpty()) {
            showError("请先输入发动机号")
            UIUtil.shake(et_engine_num)
            return false
        }
        if (!checkbox.isChecked) {
            showError("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return false
        }
        return true
    }

    fun deleteRecord(check_ids: String) {
        // A successful status reloads the list, a failed status toasts the server message, and a
        // network error prints the trace and toasts the connection message.
        val requestBuilder = HttpUtil.Builder("/pro/v1/illegal/delete")
        requestBuilder
            .Params("check_ids", check_ids)
            .Obpost()
            .applySchedulersWithLife(this)
            .map(ToBaseModelDelete)
            .subscribe({
                if (it.status) {
                    refresh()
                } else {
                    showToast(it.msg)
                }
            }) {
                it.printStackTrace()
                showToast("似乎已断开与互联网连接")
            }
    }

    fun refresh() {
        // Reloads the list and calls showError with an empty message.
        loadLists()
        showError("")
    }
}
