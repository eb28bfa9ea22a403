/*
 * Collects a vehicle's VIN, engine number and plate, either filled from a camera scan of the
 * driving license or typed by hand, and submits them to the violation-monitoring create endpoint.
 * initViews wires everything up. The license panel ll_drive_license is shown first and must be
 * hidden by a scan, the manual-entry link or edit mode before tv_add_monitor will submit.
 * Submission runs validateForm, then createMonitor, whose response either finishes the screen
 * after posting RefreshMonitorEvent or opens one of three dialogs. A sticky VinLicenseModel,
 * received while registered on EventBus between initViews and onDestroy, may add a picture path to
 * the request.
 */
package com.ralrevel.kotlin.modules.illegal

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.MonitorCarItem
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.RefreshMonitorEvent
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.layout_add_new_monitor.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rx.functions.Action1

class AddNewMonitorActivity : MVPActivity() {
    // 编辑时传入的 check_id，提交时一并上传
    var checkId = ""

    // 行驶证识别结果，提交时按条件带上其图片路径
    private var licenseModel: VinLicenseModel? = null

    //是否是扫描vin 用作删除按钮操作
    private var isCamera = false

    /**
     * Drives the custom keyboards. Each field is registered with its own int (et_vin 2, et_engine
     * 0, et_plate 1), and the registrations are cleared in onDestroy.
     */
    private var keyboardHelper: PlateKeyboardHelper? = null

    override fun getLayoutId(): Int = R.layout.layout_add_new_monitor

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        // Callers may pass a "title" extra; without it the edit-info title is used.
        setTitleText(intent.getStringExtra("title") ?: "编辑信息")
        // The guard avoids registering twice. Registering is what lets the sticky handleVinPic
        // receive a license model that was posted before this screen opened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        //切换成输入
        val ss0 = SpannableStringBuilder("没有行驶证照片？手动输入车辆信息 >")
        // Offsets 8 to 18 cover "手动输入车辆信息 >", the ten characters after the question mark up to the
        // end of the 18-character string. Tapping them swaps the license panel for the manual VIN
        // form.
        ss0.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                goneView(ll_drive_license)
                showView(ll_vin_container)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2a8cff")
                ds.isUnderlineText = false
            }
        }, 8, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_transfer.text = ss0
        tv_transfer.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
        // highlight hides the pressed background.
        tv_transfer.movementMethod = LinkMovementMethod.getInstance()

        val ss1 = SpannableStringBuilder("使用本服务表明您已同意《用户协议》")
        // Offsets 11 to 17 select 《用户协议》, the last six of the 17 characters.
        ss1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Nothing opens unless the online info, its agreements and a non-empty
                // agreements.base are all present.
                if (isNull(OnlineInfoHelp.getOnLineInfo()) || isNull(
                        OnlineInfoHelp.getOnLineInfo().agreements
                    ) || isEmptyStr(OnlineInfoHelp.getOnLineInfo().agreements.base)
                ) {
                    return
                }
                this@AddNewMonitorActivity.startActivity<SimpleWebViewActivity>(
                    "url" to OnlineInfoHelp.getAgreementUrl(IllegalToolActivity.getAgreementUrl())
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2a8cff")
                ds.isUnderlineText = false
            }
        }, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_protocol.text = ss1
        tv_protocol.highlightColor = Color.TRANSPARENT
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()

        // 禁止长按选择与复制
        configureInputField(et_vin)
        configureInputField(et_engine)
        configureInputField(et_plate)

        // Upload button on the license panel. Once camera and storage permissions are granted, a
        // scan fills each non-blank VIN, engine and plate value and then switches to the manual
        // form.
        setSingleClickListener(upload_drive_license) {
            EventTracker(context).addParam("来源", "违章监控添加车辆页").track("车架号统一识别页-拍行驶证")
            PermissionRequest.with(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .build()
                .request(object : PermitCallback {
                    override fun permit() {
                        VinRecognizer.startCameraScan(
                            this@AddNewMonitorActivity,
                            "118",
                            object : VinRecognizer.VinCallback {
                                override fun onSuccess(info: VinInfo) {
                                    // Set before setText so that VinTextWatcher skips showing the
                                    // delete button for this scan-driven fill.
                                    isCamera = true
                                    info.vin?.let { if (it.isNotBlank()) et_vin.setText(it) }
                                    info.engine_num?.let {
                                        if (it.isNotBlank()) et_engine.setText(it)
                                    }
                                    info.plate_num?.let {
                                        if (it.isNotBlank()) et_plate.setText(it)
                                    }
                                    goneView(ll_drive_license)
                                    showView(ll_vin_container)
                                }

                                override fun onFailure(info: VinInfo) {
                                }

                            },
                            2
                        )

                    }
                })
        }

        //车架号提示
        scan_tips.show(this)

        // VIN 键盘
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(*arrayOf(et_vin to 2))

        //VIN值处理
        et_vin.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showView(vin_del)
            } else {
                goneView(vin_del)
            }
        }

        // VinTextWatcher is handed to VinFormatWatcher rather than being added to et_vin directly.
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, VinTextWatcher(vin_del)))

        et_vin.isFocusableInTouchMode = true
        //车架号识别
        setSingleClickListener(vin_ident) {
            // Runs the same scan as upload_drive_license but stays on the current form. Afterwards
            // focus is moved off et_vin.
            EventTracker(context).addParam("来源", "违章监控添加车辆页").track("车架号统一识别页-拍行驶证")
            PermissionRequest.with(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .build()
                .request(object : PermitCallback {
                    override fun permit() {
                        VinRecognizer.startCameraScan(
                            this@AddNewMonitorActivity,
                            "118",
                            object : VinRecognizer.VinCallback {
                                override fun onSuccess(info: VinInfo) {
                                    isCamera = true
                                    info.vin?.let { if (it.isNotBlank()) et_vin.setText(it) }
                                    info.engine_num?.let {
                                        if (it.isNotBlank()) et_engine.setText(it)
                                    }
                                    info.plate_num?.let {
                                        if (it.isNotBlank()) et_plate.setText(it)
                                    }
                                    // ll_vin is made focusable so that clearFocus has somewhere to
                                    // move focus. et_vin then loses focus, and its focus listener
                                    // hides vin_del.
                                    ll_vin.isFocusable = true
                                    ll_vin.isFocusableInTouchMode = true
                                    et_vin.clearFocus()
                                }

                                override fun onFailure(info: VinInfo) {
                                }

                            },
                            2
                        )
                    }
                })
        }
        //删除车架号
        setSingleClickListener(vin_del) {
            // Emptying the text makes VinTextWatcher hide vin_del and reset the counter to 0/17.
            et_vin.setText("")
        }

        // 发动机号键盘
        keyboardHelper?.registerEditTexts(*arrayOf(et_engine to 0))
        et_engine.addTextChangedListener(TrimTextWatcher(et_engine))
        // 车牌键盘
        keyboardHelper?.registerEditTexts(*arrayOf(et_plate to 1))
        // Set as the keyboard helper's sure-click listener. validate hides the keyboard before
        // returning true.
        keyboardHelper?.setSureClickListener(
            object : com.ralrevel.keyboards.PlateKeyboardHelper.SureClickListener {
                override fun validate(editText: android.widget.EditText): Boolean {
                    hideKeyboard()
                    when (editText.id) {
                        R.id.et_plate -> {
                            if (editText.text.length < 6) {
                                return true
                            }
                        }
                    }
                    return true
                }
            })
        //车牌号编辑监听
        et_plate.addTextChangedListener(PlateInputWatcher(et_plate))

        //添加监控按钮
        setSingleClickListener(tv_add_monitor) {
            // 行驶证未上传或未手动输入之前，拦截添加监控
            if (ll_drive_license.visibility == View.VISIBLE) {
                // A visible license panel means that neither a scan, the manual link nor edit mode
                // has opened the form yet.
                showToast("请上传行驶证")
                return@setSingleClickListener
            }
            if (!validateForm()) {
                return@setSingleClickListener
            }
            // Spaces are stripped from all three values before signing and sending, so "京A 12345"
            // becomes "京A12345".
            val plate =
                et_plate.text.toString().trim().replace(" ", "")
            val engine =
                et_engine.text.toString().trim().replace(" ", "")
            val vin =
                et_vin.text.toString().trim().replace(" ", "")
            createMonitor(plate, engine, vin)
        }

        // 编辑模式：显示手动输入模式，预填充已有数据
        val isEdit = intent.getBooleanExtra("edit", false)
        val info = intent.getParcelableExtra<MonitorCarItem>("info")

        // Edit mode skips the license step and prefills the fields. The VIN setText still runs
        // VinTextWatcher, but its duplicate check is skipped because the "edit" extra is true.
        // When not editing, checkId stays empty.
        if (isEdit) {
            goneView(ll_drive_license)
            showView(ll_vin_container)
            et_vin.setText(info?.vin ?: "")
            et_engine.setText(info?.engine_no ?: "")
            et_plate.setText(info?.license_no ?: "")
            checkId = info?.check_id ?: ""
        }
    }

    /**
     * Shown for response code 7200 and for a positive VIN pre-check. The cancel-side button posts
     * RefreshMonitorEvent(0, true) and closes this screen; no listener is set here for the other
     * button.
     */
    private fun showDuplicateVinDialog() {
        DialogBuilder2(context)
            .hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setMessage("此车架号的车辆已加入监控，不能重复添加")
            .setCancelText("管理车辆")
            .setSureText2("我知道了")
            .setCancelColor(R.color.red_ff2500)
            .setSureColor(R.color.blue_2a8cff)
            .setCancelListener(View.OnClickListener {
                EventBus.getDefault().post(RefreshMonitorEvent(0, true))
                finish()
            })
            .create()
            .show()
    }

    /**
     * Shown for code 7202. Only the sure button acts: it opens a page on DataLoader.BASE_SERVER
     * through Router, and this screen stays open.
     */
    private fun showVipDialog() {
        DialogBuilder2(context)
            .hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setMessage("开通会员，即可添加车辆，监控车辆的违章信息，是否继续？")
            .setCancelText("放弃")
            .setSureText2("开通会员")
            .setSureColor(R.color.blue_2a8cff)
            .setSureListener(View.OnClickListener {
                EventTracker(context).addParam("来源", "非会员添加违章监控并点开通会员").track("进入vip会员")
                Router.build("che300://open/webv/" + DataLoader.BASE_SERVER + "/h5pages/H5pages/newPackage?type=3&hiddenTitleBar=false&fromType=mine_car_list3")
                    .go(context)
            })
            .create()
            .show()
    }

    /**
     * Shown for code 7201. With the cancel button hidden, the single button posts
     * RefreshMonitorEvent(1, true) and finishes.
     */
    private fun showStoreFullDialog() {
        DialogBuilder2(this)
            .setSureColor(R.color.blue_2a8cff)
            .setSureText2("去查看")
            .hideCancelButton()
            .setSureListener(View.OnClickListener {
                EventBus.getDefault().post(RefreshMonitorEvent(1, true))
                finish()
            })
            .setMessage("您所在店铺的监控数量已满。本车将存入\u201c停止监控\u201d列表中，您可前往查看")
            .setMessageGravity(Gravity.CENTER)
            .hideTitleBar()
            .create()
            .show()
    }

    //表单自检
    private fun validateForm(): Boolean {
        // Checks run in order and stop at the first failure with a toast. Lengths are measured on
        // the raw text, before createMonitor strips the spaces.
        if (et_vin.text.toString().isEmpty()) {
            showToast("请输入车架号")
            return false
        }
        if (et_vin.text.toString().length < 17) {
            showToast("请输入正确的车架号")
            return false
        }
        if (et_engine.text.toString().isEmpty()) {
            showToast("请输入发动机号")
            return false
        }
        if (et_plate.text.toString().isEmpty()) {
            showToast("请输入车牌号")
            return false
        }
        // A plate needs at least 7 characters, so a 6-character plate fails here. The VIN needs at
        // least 17, checked above.
        if (et_plate.text.toString().length < 7) {
            showToast("请输入正确的车牌号")
            return false
        }
        //协议自检
        if (!cb_protocol.isChecked) {
            showToast("您需要先同意并勾选用户协议")
            return false
        }
        return true
    }

    private fun createMonitor(plate: String, engine: String, vin: String) {
        // sign is Crypt.b of the labelled values joined in a fixed order. For example, plate
        // 京A12345, engine E1 and VIN V give "license_no京A12345engine_noE1vinV", so changing the
        // order or labels changes what the server receives.
        val sign =
            Crypt.b(context, "license_no${plate}engine_no${engine}vin$vin")
        hideKeyboard()
        val maps = HashMap<String, String>()
        maps["license_no"] = plate
        maps["engine_no"] = engine
        maps["vin"] = vin
        maps["sign"] = sign
        maps["check_id"] = checkId
        // register_pic is added only when VinPicHelper accepts the cached license model for this
        // VIN; otherwise the key is left out entirely.
        if (VinPicHelper.isCachedVinPicture(vin, licenseModel)) {
            maps["register_pic"] = licenseModel?.pic_path ?: ""
        }
        // The call is bound to this activity's lifecycle, and CreateResponseMapper turns the raw
        // response string into a BaseModel.
        HttpUtil.Builder("/pro/v1/illegal/create-illegal-control")
            .Params(maps).Obpost()
            .applySchedulersLifeLoading(this).map(CreateResponseMapper)
            .subscribe(Action1<BaseModel> { model ->
                if (!model.status) {
                    // A false status shows the server message and stops here.
                    showToast(model.msg)
                    return@Action1
                }
                val createData = model.data
                // Empty data or a literal "{}" counts as success. The license model is dropped,
                // RefreshMonitorEvent carries 1 when editing (checkId set) or 0 when adding, and
                // the screen finishes 1000 ms later.
                if (createData.isNullOrEmpty() || createData == "{}") {
                    licenseModel = null
                    EventTracker(context).addParam("来源", "违章监控填写页")
                        .track("违章监控成功添加车辆")
                    showToast("车辆添加成功")
                    EventBus.getDefault().post(
                        RefreshMonitorEvent(
                            if (checkId.isNotBlank()) 1 else 0,
                            true
                        )
                    )
                    Handler().postDelayed({
                        finish()
                    }, 1000)
                    return@Action1
                }
                // Otherwise data is read as JSON for its "code". Codes other than 7200, 7201 and
                // 7202 give no feedback.
                val code = JsonUtils.getString2(createData, "code")
                when (code) {
                    "7200" -> showDuplicateVinDialog()
                    "7201" -> showStoreFullDialog()
                    "7202" -> showVipDialog()
                }
            }, Action1<Throwable> { e ->
                e.printStackTrace()
                // Network or mapping failures print the trace and show HttpUtil's generic error.
                HttpUtil.showError(context)
            })
    }

    /** 禁止长按选择与复制菜单，并关闭输入法的全屏编辑界面。 */
    private fun configureInputField(view: EditText) {
        view.isLongClickable = false
        view.setTextIsSelectable(false)
        view.customSelectionActionModeCallback = EmptyActionModeCallback()
        view.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }

    /**
     * Run from VinTextWatcher once the VIN reaches 17 characters. Only a true status with
     * is_vin_already true opens the duplicate dialog, and errors are just logged through
     * ErrorLogger.
     */
    private fun requestVinCheck(vin: String) {
        HttpUtil.Builder("/pro/v1/illegal/check-vin-already")
            .Params("vin", vin).Obget()
            .applySchedulersWithLife(this).map(CheckVinResponseMapper)
            .subscribe(Action1<BaseModel> { model ->
                if (model.status && JsonUtils.getBoolean(model.data, "is_vin_already")) {
                    showDuplicateVinDialog()
                }
            }, ErrorLogger)
    }

    /**
     * Called from the keyboard's sure-click listener and from createMonitor.
     */
    fun hideKeyboard() { keyboardHelper?.hideKeyboard() }

    /**
     * Sticky, so a VinLicenseModel posted before registration is still delivered when this screen
     * registers. Types "118", "999" and "" are kept as licenseModel, but only "" and "118" are
     * removed from the sticky cache, so a "999" model stays for later subscribers. "118" is the
     * same value passed to startCameraScan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        if (model.type == "118" || model.type == "999" || model.type == "") {
            licenseModel = model
        }
        if (model.type == "" || model.type == "118") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    /**
     * Unregistering stops EventBus from delivering to this destroyed activity, and the keyboard
     * registrations are released as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboardHelper?.clearEditTexts()
    }

    /**
     * Updates the counter, toggles vin_del and triggers the duplicate check. isCamera lets one
     * scan-filled change pass without showing vin_del, then resets itself.
     */
    inner class VinTextWatcher(private val deleteButton: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // For example, 12 characters shows "12/17".
            tv_vin_num.text = "${s.length}/17"
            if (s.isNotEmpty()) {
                if (isCamera) {
                    // 扫描回填时不显示删除按钮
                    isCamera = false
                } else {
                    showView(vin_del)
                }
            } else {
                goneView(vin_del)
            }
            //vin输入监听
            if (s.toString().length == 17) {
                //如果可输入，则检查vin码
                if (vin_ident.isEnabled) {
                    // Edit mode never re-checks, and the check also needs vin_ident to be enabled.
                    if (!intent.getBooleanExtra("edit", false)) {
                        requestVinCheck(s.toString())
                    }
                }
            }
        }
    }
}
