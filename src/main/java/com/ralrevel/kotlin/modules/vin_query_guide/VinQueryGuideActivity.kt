/*
 * Lets the user type, paste or camera-scan a 17-character vehicle identification number, checks it
 * against a server endpoint, and shows either a recent-search list or a grid of tool buttons
 * returned by the server. Keyboard confirmation, the scan view's text callback and the reload
 * button all end in checkVinSupport. Its success path records the VIN in history and hands the
 * parsed VinQueryInfo to applyQueryInfo. A request without a VIN fills toolBtns and queryDesc,
 * which showResultPanel later reuses to restore the default panel without another request. History
 * is read from shared preferences at startup, kept in memory, and written back in onDestroy, while
 * a sticky event-bus subscription keeps the latest VinLicenseModel of type "999" for the
 * tool-click handler.
 */
package com.ralrevel.kotlin.modules.vin_query_guide

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.ViewCallback
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.data.VinQueryInfo
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.help.ClipboardVinHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_vin_query_guide.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class VinQueryGuideActivity : MVPActivity() {
    /**
     * History list adapter. It must be assigned before loadSearchHistory runs, because that method
     * calls adapter.setData.
     */
    lateinit var adapter: RBAdapter<String>
    private lateinit var failureView:VinErrorTip
    /**
     * Set only by handleVinPic. It is read and possibly reposted when a tool button is tapped.
     */
    private var licenseModel: VinLicenseModel? = null
    private var keyboardHelper: PlateKeyboardHelper? = null
    /**
     * Engine and plate values come only from the camera scan callbacks. They are appended to tool
     * URLs and sent along with a VIN typed or scanned through onText.
     */
    private var engineNum: String? = null
    private var plateNum: String? = null
    /**
     * Default description, cached only from a plain-text response to a request without a VIN.
     * showResultPanel restores it.
     */
    private var queryDesc = ""
    /**
     * Default button set, taken from the first VIN-less response that carries buttons. It is
     * filled only while it is empty.
     */
    private var toolBtns = ArrayList<VinQueryInfo.Btn>()

    companion object {
        // Preference key whose value is a JSON array of VIN strings.
        val searchHistoryKey = "vin_search_history"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The shared title bar is dropped. tv_cancel, bound in bindClickListeners, closes the
        // screen instead.
        rootLayout.removeView(titleBar)
        keyboardHelper = PlateKeyboardHelper(this).apply {
            setSureClickListener(object : PlateKeyboardHelper.SureClickListener {
                override fun validate(v: EditText): Boolean {
                    // Spaces are stripped first, so a spaced entry of 17 characters still triggers
                    // the server check. The method returns false in every case.
                    val s = v.text.toString().replace(" ", "")
                    if (s.length >= 17) {
                        checkVinSupport(s)
                    }
                    return false
                }
            })
            registerEditTexts(*arrayOf((scan_edit_text.getEditText() to 2)))
        }
        // 设置工具表格
        setupToolGrid()
        // 设置点击监听器
        bindClickListeners()
        adapter = RBAdapter<String>(mContext).setLayoutId(R.layout.layout_search_item)
            .setConverter(object : ItemConverter<Any?> {
                override fun convert(holder: ViewHelper, bean: Any?) {
                    bindSearchItem(holder, bean as String)
                }

                fun bindSearchItem(holder: ViewHelper, item: String) {
                    holder.setText(R.id.tv_vin, item)
                    holder.findView<View>(R.id.tv_vin).apply {
                        setSingleClickListener {
                            rl_failure.goneView()
                            failureView.dismiss()
                            scan_edit_text.setText(item)
                        }
                    }
                }
            })
        rv_history.adapter = adapter
        rv_history.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The "scan" intent extra opens the camera straight away instead of waiting for the scan
        // icon.
        if (this.intent?.getBooleanExtra("scan", false) == true) {
            startScan()
        }
        // Focus is requested after a 200 ms delay on a main-thread Handler rather than at once.
        Handler().postDelayed({
            scan_edit_text.getEditText().requestFocus()
        }, 200)
        failureView = VinErrorTip(this@VinQueryGuideActivity)
        ClipboardVinHelper.watchWindowFocus(scan_edit_text.getEditText(),this)
        // This must run after the history adapter is created, because it may call adapter.setData.
        loadSearchHistory()
    }

    private fun bindClickListeners() {
        tv_cancel.setSingleClickListener { finish() }
        scan_edit_text.setOnScanListener(object : ViewCallback {
            override fun onText(vin: String) {
                checkVinSupport(vin, engineNum.orEmpty(), plateNum.orEmpty())
            }

            // Hides the result panels, then picks a panel by text length. Empty text prefers
            // history, 1 to 16 characters shows the cached tool panel, and 17 or more leaves both
            // panels hidden.
            override fun onClear() {
                ll_no_net.goneView()
                ll_scan_vin_result.goneView()
                val length = scan_edit_text.text.length
                if (length <= 0) {
                    showResultPanel(true)
                } else if (length <= 16) {
                    showResultPanel(false)
                }
            }

            override fun onView(v: View) {
                EventTracker(mContext).addParam("来源", "车架号查询功能引导页扫描icon").track("车架号统一识别页-扫车架号")
                dismissKeyboard()
                startScan()
            }
        })
        reload.setSingleClickListener {
            val text = scan_edit_text.text
            // Only an exact 17-character entry is re-checked, so 16 or 18 characters gets the
            // error message.
            if (text.length == 17) {
                checkVinSupport(text)
            } else {
                showMessage("请输入正确的车架号")
            }
        }
        ll_delete_history.setSingleClickListener {
            DialogBuilder2(mContext)
                .hideTitleBar()
                .setMessage("确认清空历史记录？")
                .setSureListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismissKeyboard()
                        // The empty list is saved as "[]" immediately, so the cleared state holds
                        // even if onDestroy never runs. showResultPanel(true) then falls through
                        // to the tool panel or a fresh request, because history is now empty.
                        searchHistory.clear()
                        adapter.setData(searchHistory)
                        adapter.refresh()
                        SharedUtil.putString(mContext, searchHistoryKey, "[]")
                        showResultPanel(true)
                    }
                })
                .setCancelable(true)
                .setMessageGravity(Gravity.CENTER)
                .setSureColor(R.color.blue_2a8cff)
                .create().show()
        }
    }

    /**
     * The history panel wins only when forced and non-empty. Otherwise the cached buttons are
     * shown; with no cached buttons, a VIN-less request fetches them. For example, forced with
     * empty history and two cached buttons, the tool panel shows queryDesc and those two buttons.
     */
    private fun showResultPanel(isForceUseHistory: Boolean) {
        if (isForceUseHistory && searchHistory.isNotEmpty()) {
            ll_scan_vin_result.goneView()
            ll_search_history.showView()
        } else if (toolBtns.isNotEmpty()) {
            tv_query_result.text = queryDesc
            ll_scan_vin_result.showView()
            ll_search_history.goneView()
            (gv_tool.adapter as RBAdapter<VinQueryInfo.Btn>).setData(toolBtns)
        } else {
            checkVinSupport()
        }
    }

    private fun setupToolGrid() {
        // Four columns, with vertical scrolling turned off.
        gv_tool.layoutManager = object : GridLayoutManager(mContext, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val adapter = RBAdapter<VinQueryInfo.Btn>(mContext).setLayoutId(R.layout.item_home_tools_list)
            .setConverter(object : ItemConverter<Any?> {
                override fun convert(holder: ViewHelper, bean: Any?) {
                    bindToolItem(holder, bean as VinQueryInfo.Btn)
                }

                fun bindToolItem(holder: ViewHelper, b: VinQueryInfo.Btn) {
                    holder.setText(R.id.tv_text, b.text)
                    holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(
                        b.pic_url,
                        R.drawable.ic_home_tool_default
                    )
                    holder.setText(R.id.tv_can_use, b.label ?: "")
                    // The checked state marks whether the button carries a label.
                    holder.setChecked(R.id.tv_can_use, !b.label.isNullOrEmpty())
                    holder.itemView.setSingleClickListener {
                        // Only enabled == true opens the tool. Null or false shows enabled_msg or
                        // the default message.
                        if (b.enabled == true) {
                            if (b.zhugeio != null && !Util.checkNULL(b.zhugeio.key)) {
                                EventTracker(mContext).addParam(b.zhugeio.key, b.zhugeio.value).track(b.zhugeio.name)
                            }
                            // The VIN is added as the first parameter when absent; engine and
                            // car_no are appended with "&". For example, url "x?a=1" with VIN V,
                            // engine E and plate P becomes "x?a=1&vin=V&engine=E&car_no=P".
                            var url = b.url ?: ""
                            val vin = scan_edit_text.text
                            if (!url.contains("vin=")) {
                                url = if (url.contains("?")) {
                                    "$url&vin=$vin"
                                } else {
                                    "$url?vin=$vin"
                                }
                            }
                            if (!url.contains("engine=")) {
                                url += "&engine=${this@VinQueryGuideActivity.engineNum.orEmpty()}"
                            }
                            if (!url.contains("car_no=")) {
                                url += "&car_no=${this@VinQueryGuideActivity.plateNum.orEmpty()}"
                            }
                            // When login is required, navigation happens inside the LoginUtils
                            // callback rather than straight away.
                            if (b.need_login == true) {
                                LoginUtils.checkLogin(mContext,object : LoginUtils.Callback {
                                    override fun callBack() {
                                        Router.build(url).go(mContext)
                                    }
                                })
                            } else {
                                Router.build(url).go(mContext)
                            }
                            // The model's type is blanked before it is reposted sticky, so
                            // handleVinPic, which accepts only "999", does not take this copy back
                            // in.
                            if (VinPicHelper.isCachedVinPicture(vin, licenseModel)){
                                if (failureView.isShowing()){
                                    licenseModel?.let {
                                        it.type = ""
                                        EventBus.getDefault().postSticky(it)
                                    }
                                }
                            }
                        } else {
                            showMessage(b.enabled_msg ?: "加速开发中，敬请期待")
                        }
                    }
                }
            })
        gv_tool.adapter = adapter
    }

    /**
     * Only non-blank arguments become parameters. A call with no arguments sends an empty map and
     * asks for the default description and buttons.
     */
    private fun checkVinSupport(vin: String = "", engineNo: String = "", carNo: String = "") {
        val map = HashMap<String, String>()
        if (vin.isNotBlank()) {
            map["vin"] = vin
        }
        if (engineNo.isNotBlank()) {
            map["engine_no"] = engineNo
        }
        if (carNo.isNotBlank()) {
            map["car_no"] = carNo
        }
        HttpUtil.Builder("pro/v1/car/check-vin-support")
            .Params(map)
            .Obpost().applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                ll_no_net.goneView()
                if (!it.status) {
                    showMessage(it.msg)
                    // With an empty map and no cached buttons, showResultPanel(false) would call
                    // checkVinSupport() again. This condition keeps a failing default request from
                    // repeating itself.
                    if (map.isNotEmpty() || toolBtns.isNotEmpty()) {
                        showResultPanel(false)
                    }
                } else {
                    // Only full 17-character VINs enter history. A default request passes an empty
                    // vin and is never recorded.
                    if (vin.length == 17) {
                        addSearchHistory(vin)
                    }
                    // If the data cannot be parsed into VinQueryInfo, nothing on screen changes.
                    JsonUtils.fromJson4<VinQueryInfo>(it.data, VinQueryInfo::class.java)?.apply {
                        applyQueryInfo(vin, this)
                        ll_scan_vin_result.showView()
                        ll_search_history.goneView()
                    }
                }
            }, {
                HttpUtil.showError(mContext)
            })
    }

    private fun applyQueryInfo(vin: String, info: VinQueryInfo) {
        // Plain text is used when there is no description or no highlight. Otherwise every
        // occurrence of highlight is wrapped, so desc "VIN X ok" with highlight "X" becomes "VIN
        // <strong> <font>X</font> </strong> ok" before HTML parsing.
        if (info.desc.isNullOrEmpty() || info.highlight.isEmpty()) {
            tv_query_result.text = info.desc ?: "输入或扫描17位车架号，可使用以下功能"
            if (vin.isEmpty()) {
                queryDesc = info.desc ?: "输入或扫描17位车架号，可使用以下功能"
            }
        } else {
            tv_query_result.text = HtmlCompat.fromHtml(info.desc.orEmpty().replace(
                info.highlight,
                "<strong> <font>${info.highlight}</font> </strong>"
            ), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // A response without buttons hides the result panel, even though the description was
        // already set.
        if (info.btn.isNullOrEmpty()) {
            ll_scan_vin_result.goneView()
        } else {
            // Only the first VIN-less response fills the cache. Later responses update the grid
            // without changing toolBtns.
            if (vin.isEmpty() && toolBtns.isEmpty()) {
                toolBtns.clear()
                toolBtns.addAll(info.btn)
            }
            (gv_tool.adapter as RBAdapter<VinQueryInfo.Btn>).setData(info.btn)
            ll_search_history.goneView()
        }
    }


    private fun startScan() {
        // "999" is the same value handleVinPic filters on.
        VinRecognizer.startCameraScan(this@VinQueryGuideActivity,"999", object : VinRecognizer.VinCallback {
            override fun onSuccess(info: VinInfo) {
                engineNum = info.engine_num.orEmpty()
                plateNum = info.plate_num.orEmpty()
                scan_edit_text.setText(info.vin.orEmpty())
                // A non-empty path other than "-1" shows the failure tip built from that path.
                if (info.path.isNotEmpty() && info.path!="-1") {
                    rl_failure.showView()
                    failureView.showTip(info.path)
                }
            }

            override fun onFailure(info: VinInfo) {
                // A path of "-1" returns early and leaves the text, the engine and plate values
                // and the panels untouched.
                if (info.path == "-1") return
                scan_edit_text.setText("")
                engineNum = info.engine_num.orEmpty()
                plateNum = info.plate_num.orEmpty()
                ll_scan_vin_result.goneView()
                ll_search_history.showOrGone(searchHistory.isNotEmpty())
                if (info.path.isNullOrEmpty()) {
                    rl_failure.goneView()
                    failureView.dismiss()
                } else {
                    rl_failure.showView()
                    failureView.showTip(info.path)
                }
            }
        })
    }

    private fun dismissKeyboard() {
        keyboardHelper?.hideKeyboard()
    }

    /**
     * 搜索历史
     */
    val searchHistory = ArrayList<String>()

    /**
     * A missing preference reads as "[]" and empty entries are skipped. Malformed JSON makes the
     * JSONArray constructor throw JSONException. Empty history hides its panel and requests the
     * defaults; otherwise history is shown in place of the tool panel.
     */
    private fun loadSearchHistory() {
        val json = SharedUtil.getString(mContext, searchHistoryKey) ?: "[]"
        JSONArray(json).apply {
            for (i in 0 until length()) {
                val str = getString(i) ?: ""
                if (str.isNotEmpty()) {
                    searchHistory.add(str)
                }
            }
        }
        if (searchHistory.isEmpty()) {
            ll_search_history.goneView()
            checkVinSupport()
        } else {
            adapter.setData(searchHistory)
            ll_search_history.showView()
            ll_scan_vin_result.goneView()
        }
    }

    /**
     * An existing VIN moves to the front without growing the list. A new VIN is inserted at the
     * front and the list is trimmed to 20, so a 21st entry drops the oldest one.
     */
    private fun addSearchHistory(vin: String) {
        for (i in 0 until searchHistory.size) {
            if (searchHistory[i] == vin) {
                searchHistory.remove(vin)
                searchHistory.add(0, vin)
                adapter.setData(searchHistory)
                adapter.refresh()
                return
            }
        }
        searchHistory.add(0, vin)
        if (searchHistory.size > 20) {
            val take = searchHistory.take(20)
            searchHistory.clear()
            searchHistory.addAll(take)
        }
        adapter.setData(searchHistory)
        adapter.refresh()
    }

    /**
     * 事件总线接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        // Only type "999" is taken. The sticky event is then removed so it is not delivered again
        // on a later registration.
        if (model.type == "999") {
            EventBus.getDefault().removeStickyEvent(model)
            licenseModel = model
        }
    }

    override fun onPause() {
        super.onPause()
        // The plate keyboard is hidden whenever the screen loses the foreground.
        dismissKeyboard()
    }

    override fun onDestroy() {
        // History is saved before super.onDestroy. A null serialization is stored as "[]".
        val toJson3 = JsonUtils.toJson3(searchHistory)
        SharedUtil.putString(mContext, searchHistoryKey, toJson3 ?: "[]")
        super.onDestroy()
        keyboardHelper?.clearEditTexts()
        // 注销事件总线
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vin_query_guide

    /**
     * Left empty; all setup happens in initViews.
     */
    override fun initData() {
    }

}
