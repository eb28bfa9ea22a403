/*
 * Implements the VIN query screen: the user enters or scans a 17-character VIN, accepts the
 * agreement checkbox and submits it, after which the resulting order detail opens. initView wires
 * the custom plate keyboard, optional auto-scan and prefilled VIN, then installs the listeners,
 * the recent-history list and the clipboard prompt, which also starts the page-config request.
 * Page config fills the banner, agreement link and scan tip. Recent history comes from a separate
 * request. Any successful query or history delete posts RefreshHistoryEvent, which this activity
 * receives to reload the list, so registration with EventBus must stay in step with the activity
 * lifecycle.
 */
package com.ralrevel.commonepc.epc

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.android_utils.ClipboardHelper
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getBoolean
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.widgets.DialogBuilder
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.EpcConfigInfo
import com.ralrevel.commonepc.data.EpcQueryItem
import com.ralrevel.commonepc.marker.MarkerOne as RefreshHistoryEvent
import com.ralrevel.commonepc.image.load
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.d.CardNumberWatcher as PriceTextWatcher
import com.ralrevel.commonepc.widgets.EpcClearEditText
import com.ralrevel.commonepc.widgets.EpcScanTipsView
import com.ralrevel.commonepc.widgets.IdentifyFailureTip
import com.ralrevel.commonepc.widgets.SwipeMenuLayout
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import java.lang.reflect.ParameterizedType
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.epc_activity_epc_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.peldevia.utillibrary.json.getString2 as getString
import com.peldevia.utillibrary.json.jsonBoolean as getBoolean

class EpcQueryActivity : EpcBaseActivity() {

    /**
     * Assigned in initHistoryList before loadHistory runs, because loadHistory's success path
     * calls setData on it.
     */
    private lateinit var historyAdapter: RBAdapter<EpcQueryItem>
    private var keyboardHelper: PlateKeyboardHelper? = null
    /**
     * Filled by bindConfig from the config response, falling back to EpcConfig.agreementUrl.
     * tv_protocol opens whatever value it holds when tapped.
     */
    private var licenseUrl = ""
    /**
     * Created once in initView before any scan can start, so startVinScan's callback can always
     * dismiss it or show it.
     */
    private lateinit var failureView: IdentifyFailureTip

    override fun getLayoutId(): Int = R.layout.epc_activity_epc_query

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The caller may override the title through the "title" extra. Otherwise the default
        // Chinese title is used.
        val pageTitle = intent?.getStringExtra("title") ?: "EPC查询"
        titleBar?.setTitle(pageTitle)
        // The guard stops a second register call, which EventBus rejects for an already registered
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(
            *arrayOf(
                Pair(
                    cet_vin,
                    2
                )
            )
        )
        failureView = IdentifyFailureTip(this)
        // With the "scan" extra set, the scanner opens immediately instead of waiting for the scan
        // icon to be tapped.
        if (intent?.getBooleanExtra("scan", false) == true) {
            startVinScan()
        }
        val vin = intent?.getStringExtra("vin") ?: ""
        if (vin.isNotEmpty()) cet_vin.setText(vin)

        bindListeners()
        initHistoryList()
        showVinPrompt()
    }

    /**
     * 剪贴板中是合法 VIN 码时弹窗询问是否查询
     */
    private fun showVinPrompt() {
        // Sets the field again from the "vin" extra, so its text equals what initView set, or
        // becomes empty when there is no extra.
        cet_vin.setText(intent.getStringExtra("vin") ?: "")
        loadConfig()

        // The callback receives the clipboard text. It only prompts when that text passes
        // isValidVin and differs from the current input once spaces are stripped, so a VIN already
        // in the field is not offered again.
        ClipboardHelper.readClipboardOnFocus(this) { clipContent ->
            if (clipContent.isEmpty()) return@readClipboardOnFocus
            if (!isValidVin(clipContent)) return@readClipboardOnFocus
            // 内容不相同在弹窗
            if (cet_vin.text.toString().replace(" ", "") !=
                clipContent.replace(" ", "")
            ) {
                // Builds and shows the dialog 300 ms after the clipboard read, not inside the
                // callback itself.
                Handler().postDelayed({
                    val builder = DialogBuilder(this)
                        .noTitle()
                        .message("是否要查询这个VIN码？\n${clipContent.replace(" ", "")}")
                        .sureTextColor(ContextCompat.getColor(this, R.color.themeColorPro))
                        .sureText("马上查询")
                        .cancelText("不用了")
                        .setSureOnClickListener {

                            // Puts in the clipboard text with its spaces. The watchers then update
                            // the counter and close the keyboard when 17 characters are reached.
                            // The query itself still needs the query button.
                            cet_vin.setText(clipContent)
                        }
                        .messageGravit(Gravity.CENTER)
                        .builder()
                    builder.show()
                    // Clearing the clipboard on dismiss, whichever button was used, makes the next
                    // read empty, so the same VIN is not offered twice.
                    builder.setOnDismissListener {   // 对话框关闭时清空剪贴板
                        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        clipboardManager?.setPrimaryClip(ClipData.newPlainText(null, ""))
                    }

                }, 300)
            }
        }
    }

    private fun isValidVin(text: String): Boolean {
        // The raw length is checked before spaces are stripped, and again after, because stripping
        // can push the text under 17.
        if (text.length < 17) return false
        val content = text.replace(" ", "")
        if (content.length < 17) return false

        // The character class leaves out I, O and Q in both cases. Only the first run of allowed
        // characters is tested, so "ABC-12345678901234567" fails: find() returns "ABC", which has
        // length 3, even though a valid 17-character run follows. A run longer than 17 still
        // passes.
        val pattern = Pattern.compile("[A-HJ-NPR-Za-hj-npr-z0-9]+")
        val matcher = pattern.matcher(content)
        if (!matcher.find()){
            return false
        }
        val vinContent = matcher.group()
        if (vinContent.length< 17) return false
        return true
    }

    /**
     * 加载页面配置
     */
    @SuppressLint("CheckResult")
    private fun loadConfig() {
        // Failures are only logged, so the screen keeps the layout defaults for the banner, tips
        // and agreement link.
        EpcOrderApi.getEpcCategories()
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (!model.status) return@subscribe

                // EpcConfigInfo is not generic, so this token type is a plain Class rather than a
                // ParameterizedType and always takes the removeTypeWildcards branch.
                val configType = object : TypeToken<EpcConfigInfo>() {}.type
                val rawType = if (configType is ParameterizedType && configType.isWildcard()) {
                    configType.rawType
                } else {
                    removeTypeWildcards(configType)
                }
                // The result may be null, for example when data is empty, and then nothing is
                // bound.
                val epcInfo: EpcConfigInfo? = Gson().fromJson(model.data, rawType)
                epcInfo?.let { bindConfig(it) }

            }, {
                it.printStackTrace()
            })
    }

    private fun bindConfig(epcInfo: EpcConfigInfo) {
        val tips = epcInfo.banner?.tip ?: "免费查询EPC"
        tv_title_tip.text = tips

        val picUrl = epcInfo.banner?.pic_url
        if (!picUrl.isNullOrEmpty()) {
            banner.load(picUrl)
        }
        // The click handler is installed even without a URL. At tap time it reads the banner
        // fields and does nothing unless url is non-empty and enabled is exactly true. When
        // need_login is true, opening the page is deferred to HostPlugin.checkLogin.
        banner.singleClick {
            val url = epcInfo.banner?.url
            if (url.isNullOrEmpty()) return@singleClick
            if (epcInfo.banner?.enabled != true) return@singleClick
            if (epcInfo.banner?.need_login == true) {
                HostPlugin.checkLogin({
                    HostPlugin.openH5Page(this, url)
                })
            } else {
                HostPlugin.openH5Page(this, url)
            }

        }

        this.licenseUrl = epcInfo.license_url ?: EpcConfig.agreementUrl
        val tip = epcInfo.vin_recognize?.tip ?: "点击扫一扫,智能识别车架号"
        // The scan tip is shown by default unless the config explicitly sets is_show to false.
        val showTip = epcInfo.vin_recognize?.is_show ?: true
        scan_tip.showMessageIf(this, tip, showTip)
    }

    private fun startVinScan() {
        HostPlugin.vinLicense(
            "33",
            this
        ) { bean ->
            when {
                // A result_code of "1" fills the field with the spaces removed. Any other code
                // shows the failure tip only when img_path is neither "" nor "-1". For a null
                // img_path this branch is taken and the tip receives an empty string.
                bean.result_code == "1" -> {
                    failureView.dismiss()
                    cet_vin.setText(bean.vin?.replace(" ", "") ?: "")
                    cet_vin.setSelection(20)

                }

                !(bean.img_path == "" || bean.img_path == "-1") -> {

                    failureView.showTip(bean.img_path ?: "")

                }

            }
        }
    }

    private fun bindListeners() {
        // Two watchers are attached to the same field. The second one always counts characters
        // with spaces removed, so spaces the first one may insert never change the count.
        cet_vin.addTextChangedListener(PriceTextWatcher(this@EpcQueryActivity.cet_vin))

        this.cet_vin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val inputContent = s.toString().replace(" ", "")
                // For example, "LSV 1234" shows "7/17". The keyboard closes only at exactly 17
                // characters, not above.
                tv_vin_num.text = "${inputContent.length}/17"
                if (inputContent.length == 17) {
                    closeKeyboard()
                }
            }
        })

        iv_vin_scan.singleClick {
            HostPlugin.zhuge(
                "来源",
                "EPC锁VIN查询页扫描icon",
                "车架号统一识别页-扫车架号"
            )
            closeKeyboard()
            startVinScan()
        }

        tv_protocol.singleClick {
            closeKeyboard()
            HostPlugin.openH5Page(this, licenseUrl)
        }

        tv_sample.singleClick {
            closeKeyboard()
        }

        // The keyboard is closed before queryVin, whose checks may show a toast.
        tv_query.singleClick {
            closeKeyboard()
            queryVin()
        }

        ll_more_history.singleClick {
            HostPlugin.zhuge(
                "来源",
                "EPC锁VIN查询页更多查询记录",
                "进入EPC查询历史页"
            )
            // Opens the full history screen. Its visibility is controlled by show_more in
            // loadHistory.
            startActivity<EpcHistoryActivity>()
        }
    }

    @SuppressLint("CheckResult")
    private fun initHistoryList() {
        rv_epc_history.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.epc_bg_divider)!!)
        rv_epc_history.addItemDecoration(divider)

        historyAdapter =
                RBAdapter<EpcQueryItem>(this)
            .setLayoutId(R.layout.epc_layout_item_epc)
            .setConverter(object : ItemConverter<EpcQueryItem> {
                // Runs for each bound row, so every listener below captures that row's item.
                override fun convert(helper: ViewHelper, item: EpcQueryItem) {
                    helper.setText(R.id.tv_title, item.title)
                    helper.setText(R.id.tv_vin, item.vin)
                    helper.setText(R.id.tv_time, item.timestamp)
                    // Checked state marks rows that carry a VIN. The layout decides how that state
                    // is drawn.
                    helper.setChecked(R.id.ll_vin, !item.vin.isNullOrEmpty())

                    helper.findView<LinearLayout>(R.id.ll_epc_item)
                        .setOnLongClickListener {
                            if (!item.vin.isNullOrEmpty()) {
                                val clipboard =
                                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.text = item.vin
                                toast("VIN码已复制")
                            }
                            // Returning true consumes the long press even when the item has no
                            // VIN.
                            true
                        }
                    helper.findView<LinearLayout>(R.id.ll_epc_item).singleClick {
                        EpcOrderApi.loadOrderDetailAndTrack(
                            this@EpcQueryActivity,
                            item.order_id ?: "",
                            "EPC锁VIN查询页底部最近3条"
                        )
                    }
                    val tvDelete = helper.findView<TextView>(R.id.tv_delete)
                    val swipeMenuLayout =
                        helper.findView<SwipeMenuLayout>(R.id.swipe_menu_layout)
                    // Swiping is turned off for these rows. After a successful delete request the
                    // menu is still closed explicitly.
                    swipeMenuLayout.setSwipeEnabled(false)
                    tvDelete.singleClick {
                        // A failed status shows the server message and leaves the row unchanged.
                        // On success the refresh event reloads the list through refreshRecent.
                        EpcOrderApi.getOrdersByIds(item.order_id ?: "")
                            .map { BaseModel(it) }
                            .subscribe({ model ->
                                if (!model.status) {
                                    toast(model.msg)
                                    return@subscribe
                                }
                                swipeMenuLayout.closeMenu()
                                //刷新最近查询列表
                                EventBus.getDefault().post(RefreshHistoryEvent())
                            }, {
                                ToastUtil.toastError()
                            })
                    }
                }
            })
        rv_epc_history.adapter = historyAdapter
        loadHistory()
    }

    @SuppressLint("CheckResult")
    fun queryVin() {
        // Spaces are stripped first, so the length checks in isInputValid count only VIN
        // characters.
        val input = this@EpcQueryActivity.cet_vin.text.toString().replace(" ", "")
        if (!isInputValid(input)) return

        // The request is sent only inside the callback handed to HostPlugin.shareEPC, so the
        // loading indicator appears only once that callback runs.
        HostPlugin.shareEPC(this) {
            showLoading()
            EpcOrderApi.getCheckHistoryByVin(this, input)
                .map { BaseModel(it) }
                .subscribe({
                    hideLoading()
                    // Only code 2000 counts as success here, unlike the status flag the other
                    // requests check. On success the input is cleared, history is refreshed and
                    // the returned order_id opens the detail page.
                    if (it.code != 2000) {
                        toast(it.msg)
                        return@subscribe
                    }
                    this@EpcQueryActivity.cet_vin.setText("")
                    EventBus.getDefault().post(RefreshHistoryEvent())
                    EpcOrderApi.loadOrderDetailAndTrack(
                        this@EpcQueryActivity,
                        it.data.getString("order_id") ?: "",
                        "EPC锁VIN查询"
                    )
                }, {
                    hideLoading()
                    ToastUtil.toastError()
                })
        }
    }

    /**
     * The checks run in order and only the first failing one shows its toast. For example, 16
     * characters with the box unticked produce only "请输入正确的车架号".
     */
    private fun isInputValid(input: String): Boolean {
        if (input.isEmpty()) {
            toast("请输入车架号")
            return false
        } else if (input.length < 17) {
            toast("请输入正确的车架号")
            return false
        } else if (!check_box.isChecked) {
            toast("您需要先同意并勾选用户协议")
            return false
        }
        return true
    }

    private fun closeKeyboard() {
        keyboardHelper?.hideKeyboard()
    }

    /**
     * Unregistering lets EventBus drop its reference to this activity, so later refresh events are
     * not delivered to a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboardHelper?.clearEditTexts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRecent(event: RefreshHistoryEvent) {
        loadHistory()
    }

    @SuppressLint("CheckResult")
    private fun loadHistory() {
        EpcOrderApi.getEpcConfig()
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    toast(it.msg)
                    return@subscribe
                }
                // A missing "lists" field is treated as an empty array, so the module is hidden
                // instead of parsing failing.
                val data = it.data.getString("lists") ?: "[]"
                val listType = object : TypeToken<List<EpcQueryItem>>() {}.type
                val rawType = if (listType is ParameterizedType && listType.isWildcard()) {
                    listType.rawType
                } else {
                    removeTypeWildcards(listType)
                }
                val list: List<EpcQueryItem> = Gson().fromJson(data, rawType)
                // show_more only toggles the "more history" entry. The list itself is shown
                // whenever it is non-empty.
                val showMore = it.data.getBoolean("show_more")
                ll_more_history.isShow(showMore!!)
                if (list.isNotEmpty()) {
                    ll_history_module.show()
                    historyAdapter.setData(list)
                    historyAdapter.refresh()
                } else {
                    ll_history_module.gone()
                }
            }, {
                // On a request error the whole history module is hidden, not just emptied.
                ll_history_module.gone()
            })
    }


}
