/*
 * Loads and shows the car models matched for the VIN and order id passed in the intent. initData
 * fetches the result, and bindResult fills the VIN line, the model banner, the tag list for each
 * model and the grid of tool buttons. Swiping the banner changes selectedModel, which the config
 * row, the share button and the "vin_evaluate" button read when tapped. initData runs again on a
 * new intent, an UpdateOrderListEvent, the changed-data dialog's button or a result from the order
 * screen. shareBtn is lateinit and set only in initShareButton, so initViews must have run before
 * initData's callbacks touch it.
 */
package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ralrevel.kotlin.component.ImageNoCycleBanner
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.correct_vin.CorrectVinActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.vin.TipPopup
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util._3m
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.component.NoScrollListView
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.data.VinModelResult
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.CityPickerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.Util
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.json.getString2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class VinDivisionResultActivity : MVPActivity() {
    override fun getLayoutId() = R.layout.activity_vindivition_result_layout

    /**
     * Bound to this activity in initViews; tapping it runs checkVinCorrect. initData pauses it on
     * any server answer and unpauses it on a network error.
     */
    private var loadingHelper:TipPopup? =null

    /**
     * Created in initViews and started and stopped with onStart and onStop; its onShot callback
     * only records a tracking event.
     */
    private var statHelper:CityPickerHelper? = null
    override fun initViews(savedInstanceState: Bundle?) {
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded; onDestroy undoes it with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        statHelper = CityPickerHelper.newInstance(this)
        statHelper!!.setListener(object: CityPickerHelper.CityPickListener{
            override fun onShot(path: String?) {
                EventTracker(this@VinDivisionResultActivity).trackEventParam("来源", "车型识别结果页").trackEvent("截屏统计")
            }
        })

        titleBar.setTitle("易估 车型识别")

        // Does nothing until bindResult has set vinResult and selectedModel. "&modelId=" is
        // appended directly, so detail_url must already carry a query string.
        findViewById<LinearLayout>(R.id.ll_config).onClick {
            if(vinResult.isNotNull() && selectedModel.isNotNull()){
                if(!NetworkUtil.isNetworkAvailable(context)){
                    HttpUtil.showError(context)
                    return@onClick
                }
                EventTracker(context).trackEventParam("来源", "车型识别结果页-查看更多配置").trackEvent("查看全部配置")
                Router.build(vinResult!!.detail_url + "&modelId=" +selectedModel!!.model_id).go(this@VinDivisionResultActivity)
            }
        }

        loadingHelper =TipPopup().setOnClickListener(View.OnClickListener {
            checkVinCorrect()
        }).bind(this)

       initShareButton()
    }

    /**
     * Builds an 18dp square share icon, right-aligned and vertically centred with a 15dp right
     * margin. Its click listener is attached only in bindResult, so a tap before the first
     * successful load does nothing.
     */
    private fun initShareButton() {

        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bar_share)
        shareBtn = ImageView(this)
        shareBtn.backgroundDrawable = drawable
        val params  = RelativeLayout.LayoutParams(dip(18), dip(18))
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.rightMargin = dip(15)
        shareBtn.layoutParams = params
        titleBar.addView(shareBtn)

    }

    /**
     * Posts the VIN. If status is false, only the server message is shown. A blank "content" opens
     * CorrectVinActivity with the intent's vin and order_id. Any other text is shown in a
     * one-button dialog, and the correction page is not opened.
     */
    private fun checkVinCorrect(){
        HttpUtil.Builder("pro/v1/error-report/check-vin-correct").Params("vin", intent.getStringExtra("vin")).Obpost<String>()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        showToast(it.msg)
                        return@subscribe
                    }
                    val str = it.data.getString2("content")
                    if (str.isNullOrBlank()) {
                        EventTracker(context).trackEventParam("来源", "车型识别结果页").trackEvent("进入车型识别纠错页")
                        startActivity<CorrectVinActivity>("vin" to  intent.getStringExtra("vin"), "order_id" to intent.getStringExtra("order_id"))
                    } else {
                        DialogBuilder2(this).hideTitleBar().setMessage(str).setSureText("我知道了").setSureColor(R.color.blue_2a8cff).hideCancelButton().create().show()
                    }
                },{
                    HttpUtil.showError(this)
                    it.printStackTrace()
                })

    }

    private lateinit var shareBtn:ImageView
    /**
     * Model on the banner page currently shown; bindModelBanner sets it to the first model and
     * updates it on each page change.
     */
    var selectedModel: VinModelResult.Model? =null
    /**
     * Last result passed to bindResult. It can also be a result flagged isResearch, stored by
     * initData without being bound, so that the next request asks for research data.
     */
    private var vinResult:VinModelResult? =null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes before initData so the reload reads the new vin, order_id and type
        // extras.
        setIntent(intent)
        initData()
    }

    override fun onStart() {
        super.onStart()
        statHelper?.start()
    }

    override fun onStop() {
        super.onStop()
        statHelper?.stop()
    }

    /**
     * Guide animation appears only when there is more than one model, and stops and hides after
     * 2500 ms. The hiding is wrapped in runOnUiThread so the view calls run on the main thread
     * whatever thread runDelayed uses.
     */
    private fun bindResult(b: VinModelResult){
        vinResult = b
        findViewById<LottieAnimationView>(R.id.lottie_guide).showOrGone(b.lists.size> 1)
        if(b.lists.size> 1){
            findViewById<LottieAnimationView>(R.id.lottie_guide).playAnimation()
            runDelayed(2500){
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.lottie_guide).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.lottie_guide).goneView()
                }
            }
        }

        findViewById<TextView>(R.id.tv_vin).text = b.vin
        // The count field, not lists.size, drives the match text and arrow; count 3 gives
        // "已匹配3款车型". At count 1 both are hidden, but the click listener below is still attached.
        findViewById<TextView>(R.id.tv_model_num).showOrGone(b.count > 1)
        findViewById<View>(R.id.v_arrow).showOrGone(b.count > 1)
        if(b.count > 1){
            findViewById<TextView>(R.id.tv_model_num).text = "已匹配${b.count}款车型"
        }

        findViewById<TextView>(R.id.tv_model_num).setSingleClickListener {
            EventTracker(context).trackEventParam("来源", "结果页点击已匹配X款车型").trackEvent("进入配置选车页")
            startCarModelFilter(intent.getStringExtra("order_id"),vinResult!!.model_ids,intent.getStringExtra("vin"),false,this)
        }

        bindModelBanner(b)

        bindMenuItems(b)

        // The model id is read at tap time, so the link follows the current banner page. For share
        // url U and model 42 the link is U&model_id=42. An empty or missing share url stops with a
        // toast; title, icon and description fall back to empty strings.
        shareBtn.setSingleClickListener {
            var lastUrl = ""
            if(!b.share?.url.isNullOrEmpty()){
                lastUrl = (b.share?.url ?: "") + "&model_id=${selectedModel?.model_id ?:""}"
            }

            var title = b.share?.title ?:""
            var iconUrl = b.share?.icon ?:""
            var desc = b.share?.content ?:""
            if(lastUrl.isEmpty()){
                showToast("分享出错了")
                return@setSingleClickListener
            }
            ShareUtil.showShareWindow(this,lastUrl,title,iconUrl,desc)
        }

    }


    /**
     * Starts on b.lists[0], so lists must hold at least one entry. The hint is shown only when the
     * selected model has a non-blank pic.
     */
    private fun bindModelBanner(b: VinModelResult){
        this.selectedModel = b.lists[0]
        bindModelTags(selectedModel!!)
        findViewById<TextView>(R.id.tv_hint).showOrGone(!this.selectedModel?.pic.isNullOrBlank())
        findViewById<ImageNoCycleBanner>(R.id.no_cycle_banner).apply {
            setBanner(b)
            bindOnPageChangeListener(object : ImageNoCycleBanner.OnPageSelectedListener{
                override fun onPageSelected2(position: Int) {
                    // The page position is used directly as an index into b.lists, and the tags
                    // and hint are rebuilt for that model.
                    this@VinDivisionResultActivity.selectedModel = b.lists[position]
                    bindModelTags(this@VinDivisionResultActivity.selectedModel!!)
                    this@VinDivisionResultActivity.findViewById<TextView>(R.id.tv_hint).showOrGone(!this@VinDivisionResultActivity.selectedModel?.pic.isNullOrBlank())
                }
            })
        }
    }


    override fun initData() {
        // Type "2" in the intent forces a research request. Otherwise the flag comes from the
        // previously stored vinResult, so the retry from showModelChangedDialog asks for research
        // data. The boolean is turned into the "type" parameter by _3m.
        val isResearch = if(intent.getStringExtra("type").isNotEmptyStr() && intent.getStringExtra("type") == "2"){
            true
        }else{
            vinResult.isNotNull() && vinResult!!.isResearch
        }
        HttpUtil.Builder("/pro/v2/order/vin-model-detail")
                .Params("vin", intent.getStringExtra("vin"))
                .Params("order_id", intent.getStringExtra("order_id"))
                .Params("type", isResearch._3m("2","1"))
                .Obget<String>()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    loadingHelper?.setPaused(true)
                    if(it.status){
                        val result = JsonUtil.fromJson(it.data, VinModelResult::class.java) as VinModelResult

                        //数据发生了变更，只更新弹窗提示
                        if(result.isResearch) {
                            vinResult = result
                            showModelChangedDialog()
                            return@subscribe
                        }

                        //后台已经做了重匹配 又直接返回结果的场景弹出配置选车页
                        if(vinResult.isNotNull() && vinResult!!.isResearch && result.lists.size > 1) {
                            EventTracker(context).trackEventParam("来源", "数据变更弹框").trackEvent("进入配置选车页")
                            startCarModelFilter(intent.getStringExtra("order_id"),result.model_ids ?:"",intent.getStringExtra("vin"),false,this)
                        }

                        bindResult(result)
                    }else{
                        // On a failed status, the share button is hidden and the page keeps
                        // whatever it showed before.
                        shareBtn.goneView()
                        showToast(it.msg)
                    }
                },{
                    it.printStackTrace()
                    hideLoading()
                    loadingHelper?.setPaused(false)
                    HttpUtil.showError(context)
                })
    }

    /**
     * The dialog cannot be cancelled and has no cancel button, so the user's only way out is the
     * retry that calls initData.
     */
    private fun showModelChangedDialog(){
        DialogBuilder2(this)
                .hideTitleBar()
                .setCancelable(false)
                .setCancelButtonVisible(false)
                .setMessageSize(15f)
                .setMessageGravity(Gravity.CENTER)
                .setMessage("您此前查询的${intent.getStringExtra("vin")}因数据更新，车型名称已变更。点击下方按钮查看最新数据")
                .setSureText("重新查询")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener(View.OnClickListener {
                    initData()
                })
                .create()
                .show()
    }


    /**
     * Builds rows in a fixed order and skips each empty field. The accuracy row comes from
     * vinResult and is the same for every model; the other rows come from the given model. A price
     * of 12.5 is shown as "12.5万". A new adapter replaces the old one on each call.
     */
    private fun bindModelTags(data: VinModelResult.Model){
        val mData = ArrayList<TagInfo>()
        if(Util.isNotEmpty(vinResult!!.verify_msg)){
            mData.add(TagInfo("精准度", vinResult!!.verify_msg))
        }
        if(Util.isNotEmpty(data.model_price)){
            mData.add(TagInfo("厂家指导价", "${data.model_price}万"))
        }
        if(Util.isNotEmpty(data.car_struct)){
            mData.add(TagInfo("车身结构", data.car_struct))
        }
        if(Util.isNotEmpty(data.level)){
            mData.add(TagInfo("级别", data.level))
        }
        if(Util.isNotEmpty(data.model_gear)){
            mData.add(TagInfo("变速箱",  data.model_gear))
        }
        if(Util.isNotEmpty(data.engine)){
            mData.add(TagInfo("发动机", data.engine))
        }
        if(Util.isNotEmpty(data.model_liter)){
            mData.add(TagInfo("排量",  data.model_liter))
        }
        if(Util.isNotEmpty(data.discharge_standard)){
            mData.add(TagInfo("排放标准",  data.discharge_standard))
        }
        if(Util.isNotEmpty(data.fuel_type)){
            mData.add(TagInfo("燃油类型", data.fuel_type))
        }
        if(Util.isNotEmpty(data.market_date)){
            mData.add(TagInfo("官方上市时间", data.market_date))
        }
        if(Util.isNotEmpty(data.stop_make_year)){
            mData.add(TagInfo("停产年份",  data.stop_make_year))
        }
        findViewById<NoScrollListView>(R.id.lv_result).adapter = ListViewAdapter<TagInfo>(context)
                        .setLayoutId(R.layout.item_car_model_result)
                        .setConverter { h: ViewHelper, info: TagInfo -> bindConfigViewData(h as Holder, info) }
                        .withData(mData)
    }

    private fun bindConfigViewData(holder: Holder, info: TagInfo) {
        holder.setText(R.id.tv_type, info.type)
        holder.setText(R.id.tv_value, info.value)

        val iconCanClick  = holder.getView<View>(R.id.v_icon)
        val resultValue  = holder.getView<TextView>(R.id.tv_value)

        // Rows are told apart by their label text, so only the row added as "精准度" gets the info
        // icon and colouring.
        if (info.type == "精准度") {
            iconCanClick.showView()

            // Status 0, 1 or -1 colours the value orange and 2 colours it green; any other value
            // sets no colour.
            when (vinResult!!.verify_status) {
                0, 1,-1 -> {
                    resultValue.textColorResource = R.color.yellow_ff6600
                }
                2 -> {
                    resultValue.textColorResource = R.color.green_23cd77
                }
            }
        } else {
            iconCanClick.goneView()
        }



        // Every row gets the listener, but the icon is visible only on the accuracy row. The
        // dialog text is read from OnlineInfoHelp at tap time.
        iconCanClick.setSingleClickListener {
            DialogBuilder2(this)
                    .setTitle("精准度说明")
                    .setTitleSize(16f)
                    .setCancelable(false)
                    .setCancelButtonVisible(false)
                    .setMessageSize(15f)
                    .setMessageColor(R.color.gray_666666)
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage(OnlineInfoHelp.getOnLineInfo().copywriter.vinPrecision)
                    .setSureText("我知道了")
                    .setSureColor(R.color.blue_2a8cff)
                    .create()
                    .show()
        }
    }


    /**
     * A null btns list is replaced by an empty one, so the grid is cleared rather than left unset.
     */
    private fun bindMenuItems(result: VinModelResult) {
        findViewById<RecyclerView>(R.id.rv_menu).adapter = RBAdapter<HomeInfo.ToolsBtnBean>(context)
                .setLayoutId(R.layout.item_vin_result_menu)
                .withData(result.btns ?: ArrayList<HomeInfo.ToolsBtnBean>())
                .setConverter { h: ViewHelper, bean: HomeInfo.ToolsBtnBean -> bindMenuViewData(h as Holder, bean) }
    }

    private fun bindMenuViewData(holder: Holder, bean: HomeInfo.ToolsBtnBean) {
        holder.setText(R.id.tv_name, bean.text)
        val icon  = holder.getView<ImageView>(R.id.iv_icon)
        loadImage(icon, bean.pic_url)
        // The tag view is shown and filled only when the label is non-empty.
        if(bean.label.isNotEmptyStr()){
            val tagIcon  = holder.getView<TextView>(R.id.tv_btn_tag)
            tagIcon.showView()
            tagIcon.text= bean.label
        }

        holder.itemView.onClick {
            // A disabled button does nothing except show a toast for "vin_verify", and it skips
            // the tracking event at the end.
            if(!bean.isEnabled){
                if(bean.key == "vin_verify"){
                    showToast("已提交人工校验")
                }
                return@onClick
            }
            when(bean.key){
                "vin_configs" -> {
                    startCarModelFilter(intent.getStringExtra("order_id"),vinResult!!.model_ids,intent.getStringExtra("vin"),false,this@VinDivisionResultActivity)
                }

                "vin_evaluate" -> {
                    // brand_id, series_id and model_id are parsed with Integer.parseInt, which
                    // throws NumberFormatException on non-numeric text.
                    if(selectedModel.isNull()) return@onClick
                    val carModelInfo = CarModelInfo()
                    carModelInfo.brandId = Integer.parseInt(selectedModel!!.brand_id)
                    carModelInfo.seriesId = Integer.parseInt(selectedModel!!.series_id)
                    carModelInfo.modelId = Integer.parseInt(selectedModel!!.model_id)
                    carModelInfo.modelName = selectedModel!!.model_name
                    carModelInfo.minRegYear = selectedModel!!.min_reg_year
                    carModelInfo.maxRegYear = selectedModel!!.max_reg_year
                    carModelInfo.vin = vinResult!!.vin

                    // Posted sticky so a subscriber registering later, such as one in the
                    // MainActivity that is about to be brought forward, still receives the model.
                    // MainPagerEvent(2) and FLAG_ACTIVITY_CLEAR_TOP then return to that screen.
                    EventBus.getDefault().postSticky(carModelInfo)
                    EventBus.getDefault().post(MainPagerEvent(2))
                    startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }

                "vin_verify" -> {
                    startActivity<ManualCheckUpActivity>("vin" to (intent.getStringExtra("vin") ?:""),"order_id" to (intent.getStringExtra("order_id") ?:""))

                }
                else -> {
                    // The VIN is joined with "&" when the url already has a query and with "?"
                    // otherwise: "page?a=1" becomes "page?a=1&vin=V" and "page" becomes
                    // "page?vin=V".
                    Router.build(bean.url + (if (bean.url.contains("?")) "&" else "?") + "vin=" + (intent.getStringExtra("vin") ?: ""))
                            .go(this@VinDivisionResultActivity)
                }
            }

            // Runs after every enabled action, using the key, value and name from the button's
            // zhugeio data.
            EventTracker(context).trackEventParam(bean.zhugeio.key, bean.zhugeio.value).trackEvent(bean.zhugeio.name)
        }
    }

    /**
     * Creates a verification order for the VIN and the current order id, with no loading overlay.
     * On success it opens OrderSureActivity with verifyTitle as "type" and the new order_id, then
     * reloads through initData when that screen returns a result.
     */
    private fun createVerifyOrder(){
        val req = HttpUtil.Builder("/pro/v1/order/create-verify-order")
                .Params("vin", intent.getStringExtra("vin"))
                .Params("vin_order_id", intent.getStringExtra("order_id"))
                .Obpost<String>()

        req
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    if(it.status){
                        val orderId = JsonUtil.getString(it.data, "order_id")
                        val intent = Intent(this@VinDivisionResultActivity, OrderSureActivity::class.java)
                        intent.putExtra("type", verifyTitle)
                        intent.putExtra("order_id", orderId)
                        QQResult.startForResult(this@VinDivisionResultActivity, intent).startForResult(object : OnResultListener {
                            override fun onResult(intent: Intent?) {
                                initData()
                            }
                        })
                    }else{
                        showToast(it.msg)
                    }
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(context)
                })
    }



    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after super.onBackPressed, so ReVinSearchEvent(0) goes out while the activity is
        // finishing.
        EventBus.getDefault().post(ReVinSearchEvent(0))
    }

    /**
     * Any UpdateOrderListEvent reloads the page on the main thread, whatever order it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The values are private vars exposed through read-only getters. verifyTitle is used by
     * createVerifyOrder; verifyTypeCode is not read here.
     */
    companion object {
        private var VERIFY_TITLE: String = "车型识别人工校验"

        private var VERIFY_TYPE_CODE: String = "23"

        val verifyTitle: String
            get() = VERIFY_TITLE

        val verifyTypeCode: String
            get() = VERIFY_TYPE_CODE
    }
}
