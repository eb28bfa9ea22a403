/*
 * Lets the user enter or camera-scan a VIN, checks it in two stages, shows extra engine and plate
 * inputs returned by the support check, and submits an order that leads either to an earlier
 * report or to payment. It also lists recent orders fetched from the server. Typing 17 characters
 * runs checkVinAndQuery, which calls renderDynamicForms. The query button runs validateInput, then
 * onQueryClick, onAllUploaded and submitVinQuery. The shared fields checkState, engineNo, carNo
 * and licenseModel link these steps, and sticky EventBus events can refill the form; the activity
 * registers for them in initViews and unregisters in onDestroy.
 */
package com.ralrevel.kotlin.modules.vehicle_situation

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.UploadRegistrationView
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.FormData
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
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.VehicleSituation
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_situation_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.functions.Action1
import rx.functions.Func1
import java.util.ArrayList
import java.util.HashMap

/**
 * The UploadListener implementation matters: onAllUploaded is both the upload view's completion
 * callback and the direct submit path used by onQueryClick and checkVinAndQuery.
 */
@SuppressLint( "SimpleDateFormat")
class SituationQueryActivity : MVPActivity(), UploadRegistrationView.UploadListener {
    override fun getLayoutId(): Int = R.layout.activity_situation_query
    companion object {
        /**
         * Mutable companion value, so it is shared by every instance; it is the key passed to
         * OnlineInfoHelp for the agreement and sample-report URLs.
         */
        var situationTitle="综合车况"
    }

    /**
     * Set only by handleVinPic, for types "26", "999" or "". It is cleared when the user opens an
     * earlier report or when payment starts. Its pic_path is sent as vin_pic only when
     * VinPicHelper.isCachedVinPicture accepts it for the current VIN.
     */
    private var licenseModel:VinLicenseModel?=null
    /**
     * et_vin is registered with 2; renderDynamicForms registers the engine input with 0 and the
     * plate input with 1.
     */
    private var keyboard: PlateKeyboardHelper?= null
    /**
     * True while the camera scan runs, so onResume does not reload the recent list on return; both
     * scan callbacks reset it.
     */
    private var scanning = false
    /**
     * Assigned in initViews before EventBus registration, because a sticky reQuery delivered
     * during registration calls dismiss on it.
     */
    private lateinit var failureView: VinErrorTip
    //checkState==1，查询vin格式中
    //checkState==3，等待vin查询确认中
    //判断查询流程
    private var checkState = 0
    /**
     * Cached engine and plate values from intent extras, scans, reQuery and the dynamic inputs'
     * watchers. renderDynamicForms uses them to prefill the inputs. submitVinQuery reads the input
     * views, not these fields.
     */
    private var engineNo = ""
    private var carNo= ""
    /**
     * Rebuilt from scratch on each renderDynamicForms; validateInput looks up a form view for each
     * of its types.
     */
    private val formDataList= ArrayList<FormData>()
    /**
     * Shown by validateInput while the check has not passed. After 10 typed characters the watcher
     * sets it to say 10 entered and 7 missing.
     */
    private var vinHint = "请输入VIN号"
    /**
     * Default used when the online switch is absent; initViews overwrites it from the switch and
     * shows or hides upload_reg by it.
     */
    private var registerComp  = true
    /**
     * Builds one watcher per engine input. super runs first, so engineNo holds the text after the
     * trim watcher has handled it.
     */
    val engineWatcherFactory: (EditText) -> TextWatcher = { et: EditText ->
        object : TrimTextWatcher(et) {
            override fun afterTextChanged(p0: Editable?) {
                super.afterTextChanged(p0)
                engineNo = et.text.toString()
            }
        }
    }
    /**
     * Same pattern for plate inputs: PlateInputWatcher runs first, then carNo copies the resulting
     * text.
     */
    val plateWatcherFactory: (EditText) -> TextWatcher = { et: EditText ->
        object : PlateInputWatcher(et) {
            override fun afterTextChanged(p0: Editable?) {
                super.afterTextChanged(p0)
                carNo = et.text.toString()
            }
        }
    }

    /**
     * Both paths clear scanning, fill et_vin (which runs the format watcher and can start the
     * check at 17 characters) and cache the engine and plate numbers. The error tip for info.path
     * appears after 500 ms unless the path is "-1".
     */
    private val vinScanListener = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            this@SituationQueryActivity.scanning = false
            et_vin.setText(info.vin ?: "")
            et_vin.setSelection((info.vin ?: "").length)
            engineNo =info.engine_num ?: ""
            carNo = info.plate_num ?: ""
            et_vin.postDelayed({
                // On success the tip appears only for a non-empty path other than "-1".
                if (info.path.isNotEmpty() && info.path != "-1") {
                    failureView.showTip(info.path)
                }
            }, 500)
        }

        override fun onFailure(info: VinInfo) {
            this@SituationQueryActivity.scanning = false
            // A null result or a "-1" path leaves the VIN field and cached values untouched.
            if (info.isNull()) return
            if (info.path == "-1") return
            et_vin.postDelayed({
                failureView.showTip(info.path)
            }, 500)
            et_vin.setText(info.vin ?: "")
            et_vin.setSelection((info.vin ?: "").length)
            carNo = info.plate_num ?: ""
            engineNo =info.engine_num ?: ""
        }
    }

    /**
     * failureView and keyboard are created before EventBus registration and bindListeners, because
     * sticky events and listeners use both.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val stringExtra = intent.getStringExtra("title")
        setTitleText(stringExtra ?: "综合车况查询")
        failureView = VinErrorTip(this)
        keyboard = PlateKeyboardHelper(this)
        keyboard?.registerEditTexts(
                Pair(et_vin, 2))
        // Passes the online register switch when present, otherwise the registerComp default.
        upload_reg.setup(this, this, OnlineInfoHelp.getOnLineInfo().onOff?.isRegisterComp ?: registerComp)
        // Guards against a second register call, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        scan_tips.showMessage(this, ScanTipsView.defaultMessage, ScanTipsView.showTips)
        // bindListeners runs before initData, so the VIN format watcher is already attached when
        // intent extras fill et_vin.
        bindListeners()
        loadBusinessUrls()
        showProtocolDialogPlaceholder()
        // Setting the existing text again fires the watcher attached in bindListeners, refreshing
        // the counter and starting the check if it holds 17 characters.
        if (!et_vin.text.isNullOrBlank()) et_vin.setText(et_vin.text ?: "")
        if (OnlineInfoHelp.getOnLineInfo().onOff != null) registerComp = OnlineInfoHelp.getOnLineInfo().onOff.isRegisterComp

        val uploadReg: UploadRegistrationView = upload_reg
        // The visibility follows the final registerComp value, not the one passed to setup.
        if (registerComp == true) uploadReg.showView() else uploadReg.goneView()
    }

    /**
     * Shows the agreement dialog only while the "dialog_situation_protocol" flag is false.
     * Accepting starts clipboard VIN watching, and declining closes the activity. When the flag is
     * already set, watching starts at once, so clipboard watching begins only after agreement.
     */
    private fun showProtocolDialogPlaceholder() {
        if (!SharedUtil.getBoolean(mContext, "dialog_situation_protocol", false)) {
            val protocolAgreeInfo = ProtocolAgreeInfo()
            protocolAgreeInfo.src = "dialog_situation_protocol"
            val list = ArrayList<ProtocolAgreeInfo.Protocol>()
            list.add(ProtocolAgreeInfo.Protocol("《用户协议》", OnlineInfoHelp.getAgreementUrl(situationTitle)))
            protocolAgreeInfo.protocols = list
            val fragment = ProtocolAgreeDialog.newInstance(protocolAgreeInfo)
            fragment.setListener(object : ResultCallback {
                override fun onSuccess() {
                    fragment.dismissAllowingStateLoss()
                    ClipboardVinHelper.watchWindowFocus(et_vin, this@SituationQueryActivity)
                }

                override fun onError() {
                    fragment.dismissAllowingStateLoss()
                    finish()
                }
            })
            fragment.show(supportFragmentManager, "ProtocolAgreeDialog")
        } else {
            ClipboardVinHelper.watchWindowFocus(et_vin, this)
        }
    }

    /**
     * Each extra is used only when non-empty; setting the VIN runs the format watcher. Banners are
     * shown only for a non-empty list, and errors are only printed.
     */
    override fun initData() {
        if (Util.isNotEmpty(intent.getStringExtra("vin"))) {
            et_vin.setText(intent.getStringExtra("vin"))
        }
        if (Util.isNotEmpty(intent.getStringExtra("engine"))) {
            engineNo = intent.getStringExtra("engine") ?: ""
        }
        if (Util.isNotEmpty(intent.getStringExtra("car_no"))) {
            carNo =  intent.getStringExtra("car_no") ?: ""
        }
        BannerHelper.fetchHomeBanners("20")
                .subscribe(Action1<List<BannerInfo>> { list ->
                    if (list != null && list.size > 0) {
                        BannerHelper.showBanners(this@SituationQueryActivity.banner, list)
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        // Skips the reload while returning from a camera scan.
        if (!scanning) refreshRecentList()
    }

    /**
     * Binds one recent-order row. Swipe-to-delete is enabled only when situation.canDel(), and a
     * delete reloads the list. Tapping the row or the operate area calls loadOrderInfo.
     */
    private fun bindViewDataSource(holder: Holder, situation: VehicleSituation) {
        VehicleSituationManager.SituationItemBinder(this, mContext, 0).bindItemText(holder, situation)
        VehicleSituationManager.SituationItemBinder(this, mContext, 0).bindOperateArea(holder, situation)
        val layout = holder.getView(R.id.swipe_layout) as SwipeLayout
        layout.isSwipeEnabled = situation.canDel()
        // One shared SwipeItemManager for all rows.
        swipeHelper.bind(layout)
        holder.setOnClickListener(R.id.tv_del, View.OnClickListener {
            val orderId = situation.orderId
            VehicleSituationManager.deleteOrders(orderId, this@SituationQueryActivity) {
                this@SituationQueryActivity.refreshRecentList()
            }
        })
        val showRecentList: () -> Unit = {
            VehicleSituationManager.loadOrderInfo(
                    situation,
                    "查询页底部最近3条",
                    this,
                    {
                        this.clearKeyboardInput()
                        this.refreshRecentList()
                    }, {
                // Second callback patches status, colors and refund message into this item and
                // rebinds only its operate area, with no list reload.
                situation.status = it.status
                situation.solidColor = it.solidColor
                situation.strokeColor = it.strokeColor
                situation.refundMsg = it.refundMsg
                VehicleSituationManager.SituationItemBinder(this, mContext, 0).bindOperateArea(holder, situation)
            }
            )
        }
        holder.itemView.setOnClickListener {
            showRecentList()
        }
        (holder.getView(R.id.ll_operate) as LinearLayout).setOnClickListener {
            showRecentList()
        }
    }

    /**
     * First stage: CheckVinHelpKt.checkVin; its popup dismissal starts the support check with
     * business type "26". The support check reads the VIN from et_vin again, not from s. Errors
     * from either stage are stored in checkState.
     */
    private fun checkVinAndQuery(s: String, queryAfter: Boolean = false) {
        checkState = 1
        CheckVinHelpKt.checkVin(this, s, et_vin, tv_tip, keyboard, VehicleSituationManager.businessType.toInt(),
            PopupWindow.OnDismissListener {
                kotlin.run {
                    val vin: String = et_vin.getVin()
                    CheckVinHelpKt.checkVinSupport(this, vin, "26", { _, types ->
                        checkState = 4
                        // The extra inputs appear only when the support check returns at least one
                        // form type.
                        dynamic_extra.showOrGone(types.isNotEmpty())
                        // Dropping all registered inputs and re-adding et_vin removes dynamic
                        // inputs left from a previous VIN before renderDynamicForms registers the
                        // new ones.
                        keyboard?.clearEditTexts()
                        keyboard?.registerEditTexts(Pair(et_vin, 2))
                        renderDynamicForms(ArrayList(types))
                        // queryAfter is true only when onQueryClick found checkState at 3, so the
                        // order is submitted once the check passes and input is valid.
                        if (queryAfter && validateInput()) {
                            onAllUploaded()
                        }
                    }, { _, errorCode ->
                        checkState = errorCode
                    })
                }
            }, { _, errorCode ->
                checkState = errorCode
            }
        )
    }

    /**
     * Form type 1 becomes an ENGINE input and every other type becomes a PLATE input; status 1
     * marks the form as checked. The views come from dynamic_extra.setType, then each is
     * registered with the keyboard and prefilled from the cached values.
     */
    private fun renderDynamicForms(forms: ArrayList<CheckVinForm>) {
        formDataList.clear()
        forms.forEach { form ->
            val dynamicFormData = FormDataFactory.createFormData(
                    this,
                    if (form.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE,
                    title = form.title,
                    hint = form.desc,
                    textColor = R.color.gray_666666,
                    isCheck = form.status == 1,
                    watcher = if (form.type == 1) engineWatcherFactory else plateWatcherFactory
            ) {
                // the entered value needs no extra handling here
            }
            formDataList.add(dynamicFormData)
        }
        dynamic_extra.setType(formDataList)

        formDataList.forEach {
            // return@forEach only skips this item, acting as continue.
            if (keyboard == null) return@forEach
            // Relies on setType having built a view for every type in formDataList; a missing one
            // throws here.
            keyboard!!.registerEditTexts(
                    Pair(dynamic_extra.findFormView(it.type)!!.getInput(),
                            if (it.type != FormDataFactory.ENGINE) 1 else 0)
            )
        }
        val engineFormView = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
        val plateFormView = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
        // setText fires the attached watchers, which write the same values back into engineNo and
        // carNo.
        engineFormView?.setText(engineNo)
        plateFormView?.setText(carNo)
    }


    /**
     * Checks run in order and the first failure returns. An empty VIN is rejected, then one
     * shorter than 17, then a check not yet passed (state below 3); with state 1 and 17
     * characters, the hint says 17 entered and 0 missing. Next, any dynamic form view whose
     * isValid is false fails without a message here. Last, the agreement checkbox must be ticked.
     */
    private fun validateInput(): Boolean {
        val vin = et_vin.getVin()
        when {
            vin.isNullOrEmpty() -> {
                showMessage("请输入车架号")
                UIUtil.shake(et_vin)
                return false
            }
            vin.length < 17 -> {
                UIUtil.shake(et_vin)
                showMessage("请输入正确的车架号")
                return false
            }
            // 未通过动态车辆校验
            checkState < 3 -> {
                showMessage(vinHint)
                return false
            }
            else -> {
                val formItems = formDataList.mapNotNull { dynamic_extra.findFormView(it.type) }
                formItems.forEach {
                    if (!it.isValid()) {
                        return false
                    }
                }
            }
        }
        if (!checkbox.isChecked) {
            showMessage("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return false
        }
        return true
    }


    //历史已经查询过
    private fun showReportDialog(vin: String, data: String) {
        // The message embeds the data's timestamp. View report clears licenseModel and opens
        // report_url. Query again resubmits with check_history set to 0 instead of the default 1.
        val builder = DialogBuilder2(mContext).hideTitleBar()
                .setSureColor(R.color.blue_2a8cff)
                .setSureText2("查看报告")
                .setCancelText("重新查一次")
                .setMessage("此VIN码已在" + JsonUtils.getString(data, "timestamp") + "查询成功，您可以")
                .setSureListener(View.OnClickListener {
                    licenseModel = null
                    startActivity(
                         Intent(mContext, SimpleWebViewActivity::class.java).putExtra("url", JsonUtils.getString(data, "report_url"))
                    )
                }).setCancelListener(
                        View.OnClickListener { submitVinQuery(vin, 0) })
                .create()
        builder.show()
    }

    /**
     * Lifecycle-bound GET. When status is false nothing changes. A missing lists field is parsed
     * as "[]", and a null or empty list hides the section. Otherwise a new adapter is set each
     * time, a long press copies that row's VIN, and tv_more follows show_more.
     */
    private fun refreshRecentList() {
        val request = HttpUtil.Builder("pro/v1/comp-vehicle/recent-list").Obget()
        request.applySchedulersWithLife(this)
                .map(Func1<String, BaseModel> { BaseModel(it) })
                .subscribe(Action1<BaseModel> { model ->
                    if (model.status) {
                        val json = JsonUtils.getString(model.data, "lists") ?: "[]"
                        val orderListType = object : TypeToken<ArrayList<VehicleSituation>>() {

                        }.type
                        val list = Gson().fromJson<ArrayList<VehicleSituation>>(json, orderListType)
                        if (list.isNull() || list.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_recent).goneView()
                        } else {
                            findViewById<LinearLayout>(R.id.ll_recent).showView()
                            val mAdapter = ListViewAdapter<VehicleSituation>(this)
                                    .setLayoutId(R.layout.item_vehicle_situation_list)
                                    .withData(list)
                                    .setConverter { h, item -> bindViewDataSource(h as Holder, item) }
                            lv_history.adapter = mAdapter
                            lv_history.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
                                val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val text = ClipData.newPlainText("text", list[position].vin)
                                cmb.primaryClip = text
                                ToastUtil2.show(mContext, "VIN已复制")
                                true
                            }
                            val has_more = JsonUtils.getBoolean(model.data, "show_more")
                            findViewById<TextView>(R.id.tv_more).showOrGone(has_more)
                        }
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * The keyboard confirm handler hides the keyboard and returns true on every path, so
     * confirming is not blocked by VIN length.
     */
    private fun bindListeners() {
        keyboard?.setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
            override fun validate(text: EditText): Boolean {
                clearKeyboardInput()
                if (text.id == R.id.et_vin) {
                    if (!isEmptyStr(et_vin.getVin()) && et_vin.getVin().length >= 17) {
                        return true
                    }
                }
                return true
            }
        })

        // Every edit updates the counter, the delete icon and the hint, and resets checkState to
        // 0, so earlier check results no longer count. Only a trimmed length of exactly 17 starts
        // a check. At 16 characters the tip reads 16/17 and no check runs.
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                tv_tip.text = "${p0.length}/17"
                iv_del.showOrGone(p0.isNotEmpty())
                checkState = 0
                vinHint = "已输入${p0.length}位，还差${17 - p0.length}位"

                val s = p0.toString().trim { it <= ' ' }
                if (s.length != 17) return
                val vin = p0.toString().trim { it <= ' ' }
                // A second guard on the length of getVin(), which may differ from the raw trimmed
                // text.
                if (isVinLengthValid()) {
                    checkVinAndQuery(vin)
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        }))

        iv_del.setSingleClickListener{
            // Clearing the text fires the watcher, which resets checkState and the hint.
            et_vin.setText("")
            iv_del.hideView()
        }

        tv_more.setSingleClickListener {
            // Passes this screen's title on to the order list.
            startActivity(Intent(this, SituationOrderActivity::class.java)
                    .putExtra("title", intent.getStringExtra("title")))
        }

        iv_scan.setSingleClickListener {
            EventTracker(mContext)
                    .addParam("来源", "综合车况查询")
                    .event("车架号统一识别页-拍车架号")
            // startPhotoRecognition records its own event as well, so a scan tap records two
            // events.
            startPhotoRecognition()
        }
        //同意
        lin_check.setOnClickListener {
            val isChecked = checkbox.isChecked
            checkbox.isChecked = !isChecked
        }
        //协议
        tv_agreement.setOnClickListener {
            startActivity(Intent(this, SimpleWebViewActivity::class.java)
                    .putExtra("url", OnlineInfoHelp.getAgreementUrl(situationTitle)))
        }
        tv_example.setOnClickListener {
            startActivity(Intent(this, SimpleWebViewActivity::class.java)
                    .putExtra("url", OnlineInfoHelp.getSampleReportUrl(situationTitle)))
        }
        // Hides the keyboard before validating, so shake feedback and messages are visible.
        tv_query.setSingleClickListener {
            clearKeyboardInput()
            if (validateInput()) {
                onQueryClick()
            }
        }
    }

    /**
     * Engine and plate values are read from the dynamic input views and sent only when non-empty.
     * check_history defaults to 1, and register_pic is sent when the upload view has a picture. On
     * a true status, a history result shows the report dialog, and otherwise payment starts with
     * this VIN and order_id. Request errors go to HttpUtil.showError.
     */
    private fun submitVinQuery(vin: String, checkHistory: Int = 1) {
        var engineFormView = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
        val plateFormView = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
        val params = HashMap<String, String>()
        params["business_type"] = VehicleSituationManager.businessType
        params["vin"] = vin
        val engineNoStr = engineFormView?.text?.toString()
        if (!engineNoStr.isNullOrEmpty())
            params["engine_no"] = engineNoStr
        val plateNoStr = plateFormView?.text?.toString()
        if (!plateNoStr.isNullOrEmpty())
            params["car_no"] = plateNoStr
        params["check_history"] = checkHistory.toString()
        if (this.upload_reg.getPic().length > 0) params["register_pic"] = this@SituationQueryActivity.upload_reg.getPic()
        if (VinPicHelper.isCachedVinPicture(vin, licenseModel)) {
            params["vin_pic"] = (licenseModel?.pic_path ?: "")
        }
        VehicleSituationManager.createOrder(params, this, true, { response ->
            if (response.trueStatus(mContext)) {
                // Cached values are cleared before branching; the report dialog's resubmit reads
                // the input views, so it still sends the typed values.
                engineNo = ""
                carNo = ""
                val data = response.data
                if (JsonUtils.getBoolean(data, "history")) {
                    showReportDialog(vin, data)
                } else {
                    licenseModel = null
                    val orderId = JsonUtils.getString(response.data, "order_id") ?: ""
                    // On completion, the callback reloads the list and returns the form to its
                    // initial state: empty VIN, no dynamic inputs, no register picture, state 0
                    // and the default hint.
                    VehicleSituationManager.startPayment(vin, orderId, this, {
                        refreshRecentList()
                        et_vin.setText("")
                        dynamic_extra.setType(ArrayList())
                        dynamic_extra.goneView()
                        upload_reg.setPic(ArrayList())
                        checkState = 0
                        vinHint = "请输入VIN号"
                        clearKeyboardInput()
                    },"综合车况查询页点击查询")
                }
            }
        }, {
            HttpUtil.showError(mContext)
        })
    }

    /**
     * Does not validate again; callers validate first, and the upload view calls this only after
     * onQueryClick has passed validation and enabled auto-finish.
     */
    override fun onAllUploaded() {
        hideLoading()
        failureView.dismiss()
        val vin = et_vin.getVin()
        submitVinQuery(vin)
    }

    /**
     * Pending uploads block the query, and enableAutoFinish lets the upload view call
     * onAllUploaded when they finish. A state of exactly 3 reruns the check with queryAfter; any
     * other state submits at once.
     */
    private fun onQueryClick() {
        if (upload_reg.getUploadingCount() > 0) {
            showError("图片正在上传")
            upload_reg.enableAutoFinish()
            return
        }
        if (checkState == 3) {
            val s = et_vin.getVin()
            checkVinAndQuery(s, true)
            return
        }
        onAllUploaded()
    }

    private fun startPhotoRecognition() {
        // Set before the camera opens, so onResume on return skips the list reload; the scan
        // callbacks clear it.
        scanning = true
        VinRecognizer.startCameraScan(this, "26", vinScanListener)
        this.clearKeyboardInput()
        EventTracker(mContext)
                .addParam("来源", "综合车况页拍照识别车架号")
                .event("进入车型识别拍照控件")
    }

    private fun clearKeyboardInput() {
        keyboard?.hideKeyboard()
    }

    fun loadBusinessUrls() {
        // Hands the charge, VIP and query-tip views to the helper to fill for this business type.
        BusinessUrlHelper.fetchBusinessUrl(VehicleSituationManager.businessType, this,
                findViewById<TextView>(R.id.tv_charge), findViewById<View>(R.id.v_vip),
                findViewById<TextView>(R.id.tv_vip), findViewById<TextView>(R.id.tv_query_tip))
    }

    /**
     * Shows a toast and shakes the field when getVin() is shorter than 17.
     */
    private fun isVinLengthValid(): Boolean {
        if (et_vin.getVin().length < 17) {
            ToastUtil2.show(mContext, "车架号不正确")
            UIUtil.shake(et_vin)
            return false
        }
        return true
    }

    //综合车况-再次查询
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reQuery(info: VehicleSituation) {
        // Scrolls to the top so the refilled form is visible. Engine and plate are cached for
        // renderDynamicForms to prefill once the started check succeeds.
        sv_container.fullScroll(ScrollView.FOCUS_UP)
        et_vin.setText(info.vin ?: "")
        et_vin.setSelection((info.vin ?: "").length)
        engineNo =info.engine_no ?: ""
        carNo = info.carNo ?: ""
        checkVinAndQuery(info.vin)
        // Earlier register pictures are restored as completed uploads; otherwise the upload view
        // is emptied.
        if (!info.register_pic.isNullOrEmpty() && info.register_pic.size > 0) {
            upload_reg.setCompletePic(ArrayList(info.register_pic))
        } else {
            upload_reg.setPic(ArrayList())
        }
        failureView.dismiss()
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(info)
    }

    /**
     * Types "26", "999" and "" are stored in licenseModel. Only "26" and "" are removed from the
     * sticky store, so a "999" event stays available to later registrations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {

        if(model.type == "26" || model.type == "999" || model.type == ""){
            licenseModel=model
        }

        if (model.type == "26" || model.type == "") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }


    /**
     * Non-sticky; only events posted while this activity is registered reload the recent list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        this@SituationQueryActivity.refreshRecentList()
    }

    /**
     * Unregisters from EventBus and drops every input registered with the keyboard.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboard?.clearEditTexts()
    }

    /**
     * Created on first row bind and shared by every row that bindViewDataSource binds.
     */
    val swipeHelper by lazy {
        SwipeItemManager()
    }
}
