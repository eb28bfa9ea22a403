/*
 * Runs the maintenance-record query screen. A 17-character VIN is typed, pasted, scanned or
 * delivered by event, then checked in two remote stages: checkVin, then loadVinSupport once its
 * popup is dismissed. Passing both builds the engine/plate fields the backend asks for, and the
 * submit button goes through validateForm, submitWhenReady and onAllUploaded into submitQuery,
 * which creates the order and either offers an earlier report or pays and resets the form. The
 * fields queryStep, statusMessage and vinInfo carry progress and vehicle data between these
 * asynchronous steps. A recent-order list below is reloaded on resume and after order changes.
 */
package com.ralrevel.kotlin.modules.maintenance

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.UploadRegistrationView
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.DynamicFormView
import com.ralrevel.kotlin.component.dynamic_form.FormDataFactory
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.CheckVinHelpKt
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.ProtocolAgreeDialog
import com.ralrevel.kotlin.help.ResultCallback
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.MaintenanceOrderInfo
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.event.VinQueryEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.TrackUtil
import com.ralrevel.price.util.Util
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.ToastUtil2
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.activity_maintenance_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONException
import rx.functions.Action0
import rx.functions.Action1

class MaintenanceQueryActivity : MVPActivity(), UploadRegistrationView.UploadListener {

    /**
     * Engine and plate values copied into the dynamic inputs by fillDynamicInputs. They come from
     * intent extras, VinQueryEvent, scan results and the input watchers; resetForm sets this to
     * null and the watchers create it again when needed.
     */
    private var vinInfo: VinInfo? = null

    /**
     * Custom keyboard shared by the VIN field (registered with code 2) and the dynamic
     * engine/plate inputs (codes 0 and 1); loadVinSupport clears and re-registers it.
     */
    private var keyboard: PlateKeyboardHelper? = null

    /**
     * True from startVinScan until a vinListener callback, so that onResume on return from the
     * camera does not reload the recent list.
     */
    private var sendingQuery = false

    /**
     * Latest sticky VinLicenseModel of type "3", "999" or empty. submitQuery sends its pic_path
     * only when VinPicHelper reports a cached picture for the current VIN, and it is cleared after
     * an order is created or a report is opened.
     */
    private var licenseModel: VinLicenseModel? = null


    /**
     * Keys of the dynamic form views now shown, in the order of the backend's form list;
     * validateForm looks views up by these keys.
     */
    private val formKeys = arrayListOf<String>()

    /**
     * Progress of the VIN check: 0 while the VIN is incomplete or after reset, 1 while checkVin
     * runs, whatever step the helper callbacks report, and 4 once the support check succeeds.
     * Submission needs at least 3. At exactly 3, onAllUploaded runs the check again with
     * auto-submit.
     */
    private var queryStep = 0
    private var registerMaintenance = false
    lateinit var maintenceAdapter: SBAdapter<MaintenanceOrderInfo>
    val swipeManager = SwipeItemManager()
    /**
     * Reason shown as a toast when validateForm rejects a submission because queryStep is below 3.
     */
    private var statusMessage = ""
    /**
     * Created in initViews, which runs before the EventBus registration, so the sticky handler
     * that dismisses it always finds it initialised.
     */
    private lateinit var failureView: VinErrorTip

    companion object {
        /**
         * Passed to OnlineInfoHelp to resolve the agreement and sample-report URLs; only this
         * class can assign it.
         */
        var agreementUrl = ""
            private set
    }

    /**
     * Checks in a fixed order and stops at the first failure: VIN check progress (toast of
     * statusMessage), then each dynamic field's own isValid, then the agreement checkbox.
     */
    private fun validateForm(): Boolean {
        if (queryStep < 3) {
            showToast(statusMessage)
            return false
        }

        // Keys whose view findFormView cannot find are dropped, so they are never validated.
        val formViews = formKeys.map {
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(it)
        }.filterNotNull()

        for (formView in formViews) {
            if (!formView.isValid()) {
                return false
            }
        }

        val isChecked = findViewById<CheckBox>(R.id.checkbox).isChecked
        if (!isChecked) {
            showToast("您需要先同意并勾选用户协议")
            return false
        }
        return true
    }

    /**
     * While registration pictures are still uploading, this shows an error, turns on the upload
     * view's auto-finish and submits nothing; with no pending upload it goes straight on to
     * onAllUploaded.
     */
    private fun submitWhenReady() {
        if (findViewById<UploadRegistrationView>(R.id.upload_reg).getUploadingCount() > 0) {
            showError("图片正在上传")
            findViewById<UploadRegistrationView>(R.id.upload_reg).enableAutoFinish()
            return
        }
        onAllUploaded()
    }

    /**
     * Reached either from submitWhenReady or as the upload listener callback. If the VIN check
     * stopped at step 3, it re-runs checkVin with autoSubmit so that submission follows a
     * successful support check; otherwise it submits directly.
     */
    override fun onAllUploaded() {
        hideLoading()
        if (queryStep == 3) {
            checkVin((findViewById<VinEditText>(R.id.et_vincode)).getVin(), true)
        } else {
            submitQuery()
        }
    }

    private fun applyRegisterMode() {
        // Without online info the flag keeps its previous value, which starts as false, and the
        // upload view is hidden.
        if (OnlineInfoHelp.getOnLineInfo() != null) {
            registerMaintenance = OnlineInfoHelp.getOnLineInfo().onOff.isRegisterMtnc
        }
        val uploadView = findViewById<UploadRegistrationView>(R.id.upload_reg)
        if (registerMaintenance) {
            showView(uploadView)
        } else {
            goneView(uploadView)
        }
    }


    /**
     * Shows the agreement dialog until the shared-preference flag is true. Accepting dismisses it
     * and starts watching the clipboard for a VIN on window focus; declining closes the activity.
     * When the flag is already set, the clipboard watch starts at once.
     */
    private fun showProtocolDialog() {
        if (!SharedUtil.getBoolean(mContext, "dialog_maintenance_protocol", false)) {
            val agreeInfo = ProtocolAgreeInfo()
            agreeInfo.src = "dialog_maintenance_protocol"
            val protocolList = arrayListOf<ProtocolAgreeInfo.Protocol>()
            protocolList.add(
                ProtocolAgreeInfo.Protocol(
                    "《用户协议》",
                    OnlineInfoHelp.getAgreementUrl(agreementUrl)
                )
            )
            agreeInfo.protocols = protocolList
            val dialog = ProtocolAgreeDialog.newInstance(agreeInfo)
            dialog.setListener(object : ResultCallback {
                override fun onSuccess() {
                    dialog.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vincode, this@MaintenanceQueryActivity)
                }
                override fun onError() {
                    dialog.dismissAllowingStateLoss()
                    finish()
                }
            })
            dialog.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            ClipboardVinHelper.watchWindowFocus(et_vincode, this)
        }
    }


    /**
     * Binds the recent-order list to an adapter whose rows are filled by bindViewData.
     */
    private fun setupRecentList() {
        maintenceAdapter = SBAdapter<MaintenanceOrderInfo>(mContext)
            .setLayoutId(R.layout.item_maintenance_order_list)
            .setConverter(this::bindViewData)
        nslv_recent.adapter = maintenceAdapter

        nslv_recent.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ): Boolean {
                // A long press copies the VIN for orders of orderType 1 and the model title for
                // all others. It returns true in every case to consume the event, including when
                // the item is not a MaintenanceOrderInfo.
                val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val item = maintenceAdapter.data[position] as? MaintenanceOrderInfo ?: return true
                cm.setPrimaryClip(
                    ClipData.newPlainText(
                        "text",
                        if (item.orderType == 1) item.vin else item.title
                    )
                )
                showMessage(if (item.orderType == 1) "" else "车型名称已复制")
                return true
            }

        }
    }


    /**
     * Fills one recent-order row. Content and operate buttons are bound by two separate
     * OrderItemViewHolder instances. A row click refreshes that order and then reloads the whole
     * list.
     */
    fun bindViewData(holder: Holder, item: MaintenanceOrderInfo) {
        val cardHolder = MaintenanceOrderActions.OrderItemViewHolder(this, mContext, 0)
        cardHolder.bindItem(holder, item)

        val cardHolder2 = MaintenanceOrderActions.OrderItemViewHolder(this, mContext, 0)
        cardHolder2.bindOperateButtons(holder, item)
        holder.itemView.setOnClickListener {
            MaintenanceOrderActions.refreshOrderInfo(item, this@MaintenanceQueryActivity, 0, "") {
                loadRecentOrders()
            }
        }

        // Swipe-to-delete is enabled only for deletable orders. Each row's SwipeLayout is bound
        // through the shared swipeManager, and a successful delete reloads the list.
        val sl = holder.findView<SwipeLayout>(R.id.swipe_layout)
        sl.setSwipeEnabled(item.isCanDelete)
        swipeManager.bind(sl)
        holder.findView<View>(R.id.tv_delete).onClick {
            MaintenanceOrderActions.deleteOrders(item.order_id, this@MaintenanceQueryActivity) {
                loadRecentOrders()
            }
        }

        // Orders with status 5 or 6 branch on requery_status. A null value does nothing, "1" opens
        // the query result, and "2" or "3" records the tracking event from button_info (only for a
        // non-empty key) before opening the order link. Any other requery value does nothing.
        // Every other status refreshes the order and reloads the list.
        holder.findView<LinearLayout>(R.id.ll_operate).onClick {
            when (item.status) {
                5, 6 -> {
                    when (item.requery_status ?: return@onClick) {
                        "1" -> MaintenanceOrderActions.openQueryResult(item, this@MaintenanceQueryActivity, 0)
                        "2", "3" -> {
                            item.button_info?.let { btn ->
                                btn.zhugeio?.let { z ->
                                    z.key?.let { key ->
                                        if (key.isNotEmpty()) {
                                            EventTracker(mContext)
                                                .put(key, z.value ?: "")
                                                .track(z.name ?: "")
                                        }
                                    }
                                }
                                MaintenanceOrderActions.openOrderLink(item, this@MaintenanceQueryActivity, 0)
                            }
                        }
                    }
                }
                else -> {
                    MaintenanceOrderActions.refreshOrderInfo(item, this@MaintenanceQueryActivity, 0, "") {
                        loadRecentOrders()
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_maintenance_query

    fun initListener() {
    }

    override fun onStart() {
        super.onStart()
        // Autoplay runs only while the activity is visible; onStop stops it.
        banner.startAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while a camera scan is in progress, so returning from the scanner does not
        // reload the list.
        if (!sendingQuery) {
            loadRecentOrders()
        }
    }

    /**
     * The order of steps matters. The VIN watcher is installed by setupVinInput before intent and
     * sticky-event VINs are written into the field, so a 17-character VIN starts checkVin at once.
     * failureView exists before EventBus registration delivers sticky events.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<UploadRegistrationView>(R.id.upload_reg).setup(
            this,
            this,
            OnlineInfoHelp.getOnLineInfo().onOff.isRegisterMtnc
        )
        failureView = VinErrorTip(this)

        // Opens the agreement page only when online info, its agreements object and a non-empty
        // base value are all present.
        findViewById<TextView>(R.id.tv_agreement).onClick {
            if (OnlineInfoHelp.getOnLineInfo().isNull()) return@onClick
            if (OnlineInfoHelp.getOnLineInfo().agreements.isNull()) return@onClick
            if (isEmptyStr(OnlineInfoHelp.getOnLineInfo().agreements.base)) return@onClick
            startActivity<SimpleWebViewActivity>(
                "url" to OnlineInfoHelp.getAgreementUrl(agreementUrl)
            )
        }
        // Hides the keyboard first, then submits only if validateForm passes; pending uploads are
        // handled in submitWhenReady.
        findViewById<TextView>(R.id.tv_query_submit).onClick {
            keyboard?.hideKeyboard()
            TrackUtil.getInstance().trackEvent(mContext, "")
            if (validateForm()) {
                submitWhenReady()
            }
        }
        findViewById<LinearLayout>(R.id.lin_check).onClick {
            findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
        }

        findViewById<TextView>(R.id.tv_more).onClick {
            if (findViewById<TextView>(R.id.tv_more).visibility == View.GONE) return@onClick
            startActivity(
                Intent(this@MaintenanceQueryActivity, MaintenanceOrderActivity::class.java)
                    .putExtra("fromCode", 0)
                    .putExtra("title", intent.getStringExtra("title"))
            )
        }
        findViewById<View>(R.id.ll_scan).setOnClickListener {
            val event = EventTracker(mContext)
            event.put("", "")
                .track("")
            startVinScan()
        }
        findViewById<ScanTipsView>(R.id.scan_tips).show(this)

        titleBar.setTitle(intent.getStringExtra("title") ?: "")

        titleBar.leftButton.setOnClickListener {
            this@MaintenanceQueryActivity.onBackPressed()
        }

        findViewById<TextView>(R.id.tv_example).onClick {
            openWebPage(OnlineInfoHelp.getSampleReportUrl(agreementUrl))
        }

        setupVinInput()
        // The agreement checkbox starts checked, so validateForm's checkbox rule fails only if the
        // user unchecks it.
        findViewById<CheckBox>(R.id.checkbox).setChecked(true)
        loadBusinessUrls()

        // Spaces are removed and letters upper-cased before the VIN goes into the field. A
        // 17-character result makes the watcher start checkVin.
        if (Util.isNotEmpty(intent.getStringExtra(""))) {
            var vinCode = intent.getStringExtra("") ?: ""
            vinCode = vinCode.replace(" ", "")
            et_vincode.setText(vinCode.toUpperCase())
        }
        // vinInfo is set after the VIN text, but it is read only when the support check finishes
        // and fillDynamicInputs runs, so intent engine and plate values still reach the dynamic
        // inputs.
        vinInfo = VinInfo()
        if (Util.isNotEmpty(intent.getStringExtra("engine"))) {
            vinInfo!!.engine_num = (intent.getStringExtra("engine"))
        }
        if (Util.isNotEmpty(intent.getStringExtra(""))) {
            vinInfo!!.plate_num = (intent.getStringExtra(""))
        }
        if (Util.isNotEmpty(intent.getStringExtra("register_pic"))) {
            val regPic = intent.getStringExtra("register_pic") ?: ""
            findViewById<UploadRegistrationView>(R.id.upload_reg).setCompletePic(
                arrayListOf(regPic)
            )
        }
        // The guard prevents a second registration. Registering delivers any pending sticky
        // VinQueryEvent or VinLicenseModel to this activity at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The list, protocol dialog and upload visibility are set up after registration, which is
        // the last step that handles incoming VIN data.
        setupRecentList()
        showProtocolDialog()
        applyRegisterMode()
    }

    /**
     * Consumes a sticky VIN hand-off once by removing it. It replaces vinInfo with the event's
     * engine and plate (null becomes empty) and sets the registration picture, or clears it when
     * none is given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun newVinQueryEvent(event: VinQueryEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        et_vincode.setText(event.vin)
        vinInfo = VinInfo().apply {
            engine_num = event.engine ?: ""
            plate_num = event.plate_no ?: ""
        }
        val regPic = event.regPic ?: ""
        if (regPic.isNotEmpty()) {
            findViewById<UploadRegistrationView>(R.id.upload_reg)
                .setCompletePic(arrayListOf(regPic))
        } else {
            findViewById<UploadRegistrationView>(R.id.upload_reg)
                .setPic(arrayListOf())
        }
        // The counter shows the event VIN's raw length over 17; the VIN watcher also rewrites it
        // from the field text.
        findViewById<TextView>(R.id.tv_text_count).text = event.vin.length.toString() + "/17"
        (findViewById<ScrollView>(R.id.sv)).post {
            (findViewById<ScrollView>(R.id.sv)).fullScroll(ScrollView.FOCUS_UP)
            keyboard?.hideKeyboard()
        }
        failureView.dismiss()
        findViewById<LinearLayout>(R.id.ll_container).requestFocus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadRecentOrders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        // Types "3", "999" and empty are kept. Only "3" and empty are removed as sticky, so a
        // "999" model stays pending for later subscribers. Any other type is ignored and left
        // sticky.
        if (model.type == "3" || model.type == "999" || model.type == "") {
            licenseModel = model
        }
        if (model.type == "3" || model.type == "") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    override fun initData() {
        // Banners replace the default view only when the list is non-empty; errors are just
        // printed.
        BannerHelper.fetchHomeBanners("4")
            .subscribe(Action1<List<BannerInfo>?> { list ->
                if (list != null && list.size > 0) {
                    BannerHelper.showBanners(findViewById<Banner>(R.id.banner), list)
                }
            }, Action1<Throwable> { throwable ->
                throwable.printStackTrace()
            })
    }

    fun loadBusinessUrls() {
        // Hands the charge, VIP, tip and contact views to the helper, which fills them from the
        // fetched business URLs.
        BusinessUrlHelper.fetchBusinessUrl(
            "",
            this,
            findViewById(R.id.tv_charge),
            findViewById(R.id.v_vip),
            findViewById(R.id.tv_vip),
            findViewById(R.id.tv_query_tip),
            contractView = findViewById(R.id.tv_weixin)
        )
    }

    fun openWebPage(url: String) {
        val appIntent = Intent(this@MaintenanceQueryActivity, SimpleWebViewActivity::class.java)
        appIntent.putExtra("title", "")
        appIntent.putExtra("url", url)
        startActivity(appIntent)
    }

    /**
     * Scan result handler; both paths end the scan state. Success writes the VIN, which runs the
     * watcher, adopts the scanned vinInfo and shows a tip only for a non-empty path other than
     * "-1".
     */
    private val vinListener = object : VinRecognizer.VinCallback {
        override fun onSuccess(vinInfo: VinInfo) {
            sendingQuery = false
            (findViewById<VinEditText>(R.id.et_vincode)).setText(vinInfo.vin)
            this@MaintenanceQueryActivity.vinInfo = vinInfo
            val path = vinInfo.path
            if (path.isNotEmpty() && path != "-1") {
                failureView.showTip(path)
            }
        }

        // Failure with a null result or path "-1" is ignored. Otherwise the tip is shown and the
        // scanned VIN and info are applied as on success.
        override fun onFailure(vinInfo: VinInfo) {
            sendingQuery = false
            if (vinInfo.isNull()) return
            if (vinInfo.path == "-1") return
            failureView.showTip(vinInfo.path)
            (findViewById<VinEditText>(R.id.et_vincode)).setText(vinInfo.vin)
            this@MaintenanceQueryActivity.vinInfo = vinInfo
        }
    }

    /**
     * POSTs for the recent orders with a loading indicator that is shown on subscribe and hidden
     * after termination.
     */
    private fun loadRecentOrders() {
        HttpUtil.Builder("/api/inception/maintenance_query/maintenance_query_authorized/recent_list")
            .Params("new_report", "1")
            .Obpost()
            .compose(NetSchedulersTransformer.applySchedulers())
            .doAfterTerminate(Action0 { hideLoading() })
            .doOnSubscribe(Action0 { showLoading() })
            .subscribe(
                Action1<String> { string ->
                    try {
                        val showMore = JsonUtils.toJsonObject(string).optString("show_more")
                        // A show_more value of "false" hides only the "more" link while the
                        // section and description stay visible. Any other value shows all three,
                        // including a missing field, which optString returns as empty.
                        if (showMore == "false") {
                            showView(findViewById<LinearLayout>(R.id.ll_more))
                            showView(findViewById<TextView>(R.id.tv_more_des))
                            findViewById<TextView>(R.id.tv_more).hideView()

                        } else {
                            showView(findViewById<LinearLayout>(R.id.ll_more))
                            showView(findViewById<TextView>(R.id.tv_more_des))
                            showView(findViewById<TextView>(R.id.tv_more))
                        }
                        // A missing lists field falls back to "[]", so the adapter is emptied
                        // instead of keeping stale rows.
                        val recentArr = com.peldevia.utillibrary.json.JsonHelper.getString2(string, "lists") ?: "[]"
                        val listType = object : TypeToken<List<MaintenanceOrderInfo>>() {}.type
                        val datas: List<MaintenanceOrderInfo> = Gson().fromJson(recentArr, listType)
                        maintenceAdapter.withData(datas)
                        maintenceAdapter.refresh()
                    } catch (e: JSONException) {
                        ToastUtil2.show(mContext, e.message)
                        e.printStackTrace()
                    }
                },
                Action1<Throwable> { e ->
                    hideLoading()
                    HttpUtil.showError(mContext)
                    e.printStackTrace()
                })
    }

    /**
     * Sets up the VIN field: format watcher, keyboard registration, clear button and focus
     * behaviour.
     */
    private fun setupVinInput() {
        et_vincode.addFormatWatcher(
            VinEditText.VinFormatWatcher(et_vincode, object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Spaces are stripped before counting. When exactly 17 characters remain,
                    // checkVin runs on them. Any other length resets queryStep to 0, which blocks
                    // submission until a full VIN is entered again.
                    val raw = s.toString().replace(" ", "")
                    val len = raw.length
                    findViewById<TextView>(R.id.tv_text_count).text = "$len/17"
                    val imgDel = findViewById<ImageView>(R.id.vin_del)
                    imgDel.showOrGone(len > 0)
                    if (len == 17) {
                        checkVin(raw)
                    } else {
                        queryStep = 0
                        statusMessage = "${s!!.length}" + "${17 - s.length}"
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }
            })
        )
        keyboard = PlateKeyboardHelper(this).apply {
            registerEditTexts(*arrayOf(Pair(et_vincode, 2)))
            setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
                // Confirming on the custom keyboard only hides it and accepts the input.
                override fun validate(target: EditText): Boolean {
                    keyboard?.hideKeyboard()
                    return true
                }

            })
        }

        findViewById<View>(R.id.vin_del).setOnClickListener { et_vincode.setText("") }

        // The clear icon is visible only while the field has focus and holds text.
        et_vincode.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val imgDel = findViewById<ImageView>(R.id.vin_del)
            imgDel.showOrGone(
                hasFocus && et_vincode.getText().toString().isNotEmpty()
            )
        }
    }

    /**
     * Builds the dynamic fields from the support response. Form type 1 becomes an engine field and
     * any other type a plate field; status 1 is passed as a flag, and each field gets the matching
     * watcher factory. The field keys are recorded in formKeys.
     */
    private fun showDynamicForms(formData: ArrayList<CheckVinForm>) {
        formKeys.clear()
        val data =
            formData.map {
                FormDataFactory.createFormData(
                    this,
                    if (it.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE,
                    it.title,
                    it.desc,
                    R.color.gray_666666,
                    it.status == 1,
                    if (it.type == 1) engineWatcherFactory else plateWatcherFactory
                ) {
                }.apply {
                    formKeys.add(if (it.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE)
                }
            }
        // setType must run before findFormView, because the views are created from this data. Each
        // created input is then registered with the keyboard using code 0 for engine and 1 for
        // plate.
        findViewById<DynamicFormView>(R.id.dynamic_extra).setType(data)
        data.forEach {
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(it.type)?.apply {
                getInput()?.apply {
                    keyboard?.registerEditTexts(
                        *arrayOf(
                            Pair(
                                this,
                                if (it.type == FormDataFactory.ENGINE) 0 else 1
                            )
                        )
                    )
                }
            }
        }
        fillDynamicInputs()
    }

    /**
     * Writes vinInfo's engine and plate into any dynamic inputs that exist, or empty text when
     * vinInfo is null. setText fires the watchers, which write the values back into vinInfo and
     * recreate it if it was null.
     */
    private fun fillDynamicInputs() {
        val engineInput =
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(FormDataFactory.ENGINE)
                ?.getInput()
        val plateNoInput =
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(FormDataFactory.PLATE)
                ?.getInput()
        engineInput?.setText(vinInfo?.engine_num ?: "")
        plateNoInput?.setText(vinInfo?.plate_num ?: "")
    }

    /**
     * Rejects VINs shorter than 17 characters with a toast. Otherwise it sets step 1 and runs the
     * remote check, whose callback updates queryStep and statusMessage. When the helper's popup is
     * dismissed, the support check runs on the VIN currently in the field, not on the argument,
     * and autoSubmit is passed along.
     */
    private fun checkVin(vin: String, autoSubmit: Boolean = false) {
        if (vin.length < 17) {
            showToast("车架号不正确")
            return
        }
        queryStep = 1
        statusMessage = "正在查询中，请稍候..."
        CheckVinHelpKt.checkVin(
            this@MaintenanceQueryActivity,
            vin,
            et_vincode,
            null,
            keyboard,
            0,
            PopupWindow.OnDismissListener {
                loadVinSupport((et_vincode).getVin(), autoSubmit)
            }
        ) { message, step ->
            queryStep = step
            statusMessage = message ?: ""
        }
    }

    /**
     * Only a non-null support result moves on. It sets step 4 and shows the dynamic area only when
     * field types exist. The keyboard is reset to the VIN field alone, because the engine and
     * plate inputs are rebuilt next. The form is submitted only when auto-submit was asked for and
     * validation passes.
     */
    private fun loadVinSupport(vin: String, autoSubmit: Boolean = false) {
        CheckVinHelpKt.checkVinSupport(
            this@MaintenanceQueryActivity,
            vin,
            MaintenanceOrderActions.businessType,
            { support, types ->
                if (support != null) {
                    queryStep = 4
                    findViewById<DynamicFormView>(R.id.dynamic_extra).showOrGone(types.isNotEmpty())
                    keyboard?.clearEditTexts()
                    keyboard?.registerEditTexts(
                        *arrayOf(Pair(et_vincode, 2))
                    )
                    showDynamicForms(ArrayList(types))
                    if (autoSubmit && validateForm()) {
                        submitQuery()
                    }
                }
            }, { message, step ->
                queryStep = step
                statusMessage = message ?: ""
            }
        )
    }

    /**
     * Builds the watcher for a dynamic engine input. It copies the text into vinInfo.engine_num
     * after the trimming watcher runs, creating vinInfo if needed.
     */
    val engineWatcherFactory: (EditText) -> TextWatcher = { editText ->
        object : TrimTextWatcher(editText) {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val engine = editText.text.toString()
                if (vinInfo == null) {
                    vinInfo = VinInfo()
                }
                vinInfo?.engine_num = (engine)
            }
        }
    }

    /**
     * Same as the engine factory, but after plate input handling it copies the text into
     * vinInfo.plate_num.
     */
    val plateWatcherFactory: (EditText) -> TextWatcher = { editText ->
        object : PlateInputWatcher(editText) {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val plate_num = editText.text.toString()
                if (vinInfo == null) {
                    vinInfo = VinInfo()
                }
                vinInfo?.plate_num = plate_num
            }
        }
    }

    /**
     * queryType becomes check_report: 1 for a normal submit and 0 when the history dialog's
     * confirm button resubmits.
     */
    fun submitQuery(queryType: Int = 1) {
        // 构建请求参数
        val map = HashMap<String, String>()
        // 检查是否已存在车辆照片
        if (VinPicHelper.isCachedVinPicture(
                findViewById<VinEditText>(R.id.et_vincode).getVin().toString(), licenseModel
            )
        ) {
            // The license picture path is sent only when VinPicHelper says the picture for this
            // VIN is cached.
            map[""] = licenseModel?.pic_path ?: ""
        }

        // 动态获取引擎号
        val engineInput =
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(FormDataFactory.ENGINE)
                ?.getInput()
        val plateNoInput =
            findViewById<DynamicFormView>(R.id.dynamic_extra).findFormView(FormDataFactory.PLATE)
                ?.getInput()

        // Engine and plate are sent only when their fields exist and are not blank.
        if (engineInput != null && engineInput.text.toString().isNotBlank()) {
            map["engine_no"] = engineInput.text.toString()
        }

        if (plateNoInput != null && plateNoInput.text.toString().isNotBlank()) {
            map[""] = plateNoInput.text.toString()
        }

        map[""] = findViewById<VinEditText>(R.id.et_vincode).getVin().toString()
        map["check_report"] = queryType.toString()
        map["register_pic"] = findViewById<UploadRegistrationView>(R.id.upload_reg).getPic()
        map["business_type"] = MaintenanceOrderActions.businessType

        MaintenanceOrderActions.createOrderRequest(map, this@MaintenanceQueryActivity, true, {
            // A response with status false shows its message and stops.
            if (!it.status) {
                showToast(it.msg)
                return@createOrderRequest
            }
            failureView.dismiss()
            // If a report already exists ("history"), the user chooses in a dialog. Otherwise the
            // license model is dropped and payment starts for the returned order_id; when order_id
            // is missing nothing more happens.
            if (JsonUtils.getBoolean(it.data, "history")) {
                showQueryResult(it.data)
            } else {
                licenseModel = null
                // 订单 ID
                val orderId = com.peldevia.utillibrary.json.JsonHelper.getString2(it.data, "order_id")
                if (orderId != null) {
                    submitOrder(
                        findViewById<VinEditText>(R.id.et_vincode).getVin(),
                        orderId,
                        ""
                    )
                }
            }
        }, {
            HttpUtil.showError(this@MaintenanceQueryActivity)
        })
    }

    /**
     * The dialog message starts with the earlier report's timestamp. Cancel opens report_url in a
     * web view and drops the license model; confirm resubmits with check_report 0.
     */
    fun showQueryResult(result: String) {
        DialogBuilder2(mContext).setCancelButtonVisible(true)
            .setSureColor(R.color.blue_2a8cff)
            .setCancelText("")
            .setSureText("").setMessage(
                "${JsonUtils.getString3(
                    result,
                    "timestamp"
                )}查询成功，您可以"
            )
            .setCancelListener(View.OnClickListener {
                licenseModel = null
                startActivity(
                    Intent(mContext, SimpleWebViewActivity::class.java).putExtra(
                        "url",
                        JsonUtils.getString3(
                            result,
                            "report_url"
                        )
                    )
                )
            })
            .setSureListener(View.OnClickListener {
                submitQuery(0)
            }).create().show()
    }

    /**
     * Called after successful payment. It clears the VIN (the watcher also sets step 0), hides the
     * dynamic fields, drops the form state and pictures, and moves focus away from the input.
     */
    private fun resetForm() {
        et_vincode.setText("")
        goneView(findViewById<DynamicFormView>(R.id.dynamic_extra))
        queryStep = 0
        statusMessage = ""
        formKeys.clear()
        this.vinInfo = null
        findViewById<UploadRegistrationView>(R.id.upload_reg)
            .setPic(arrayListOf())
        findViewById<LinearLayout>(R.id.ll_container).requestFocus()
    }

    /**
     * The form is reset only in the payment success callback; a failed payment leaves the input as
     * it is.
     */
    fun submitOrder(vin: String, orderID: String, zhugeValue: String) {
        MaintenanceOrderActions.payMaintenanceOrder(
            vin,
            orderID,
            this@MaintenanceQueryActivity,
            {
                resetForm()
            },
            zhugeValue
        )
    }


    private fun startVinScan() {
        // Set before the camera opens, so onResume on return does not reload the list; vinListener
        // clears it.
        sendingQuery = true
        VinRecognizer.startCameraScan(
            this@MaintenanceQueryActivity, "3", vinListener
        )
        val event = EventTracker(mContext)
        event.put("", "")
            .track("")
        et_vincode.requestFocus()
        et_vincode.findFocus()
        val event2 = EventTracker(mContext)
        event2.put("", "")
            .track("")
        keyboard?.hideKeyboard()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews; the keyboard's input registrations are cleared
        // as well.
        EventBus.getDefault().unregister(this)
        keyboard?.clearEditTexts()
    }
}
