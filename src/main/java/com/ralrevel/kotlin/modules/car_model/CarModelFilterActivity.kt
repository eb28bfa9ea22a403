/*
 * Loads the configurations that differ between the candidate models for a VIN, lets the user tap a
 * configuration to require it or long-press it to exclude it, and narrows the model list to match.
 * initViews wires the adapters and listeners, then initData fetches the differing configurations
 * and models and refreshMatches shows the unfiltered state. Each tap or long-press edits
 * selectedConfigs or unSelectedConfigs and calls filterModels, which re-filters modelInfos and
 * recomputes which configurations still tell the remaining models apart. Tapping a model logs a
 * collection record and asks the server to confirm it, then either posts EventBus events or opens
 * the result page.
 */
package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.extension.choose
import com.ralrevel.kotlin.extension.gone
import com.ralrevel.kotlin.extension.gson.typeToken
import com.ralrevel.kotlin.extension.readBoolean
import com.ralrevel.kotlin.extension.saveBoolean
import com.ralrevel.kotlin.extension.schedule
import com.ralrevel.kotlin.extension.scheduleWithView
import com.ralrevel.kotlin.extension.visible
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.correct_vin.CorrectVinActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.CommonDialog
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.collection.ListUtil
import kotlinx.android.synthetic.main.activity_car_config_cmp.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent
import java.text.MessageFormat

/**
 * 车型识别更多配置页面
 */
class CarModelFilterActivity : MVPActivity() {


    /**
     * 无配置
     */
    val noneConfigTip = "以上配置均无"
    /**
     * Its data list is also read back as "the configurations currently shown" when the
     * none-of-the-above option is selected in filtering.
     */
    lateinit var configAdapter: SBAdapter<String>
    /**
     * Holds the models that currently match; openCompareWeb reads its data to build the comparison
     * link.
     */
    lateinit var modelAdapter: RPAdapter<CarConfigCmpInfo.ModelInfo>

    /**
     * 选中配置
     */
    private var selectedConfigs: MutableList<String> = mutableListOf()
    /**
     * Full differing-config list from the server; its order is the display order for every rebuilt
     * config list, and it is replaced on each load.
     */
    private var originDiffConfigs: MutableList<String> = mutableListOf()
    /**
     * 反选配置
     */
    private var unSelectedConfigs: MutableList<String> = mutableListOf()
    /**
     * Every candidate model from the server; filtering builds new lists from it and never removes
     * items from it.
     */
    private var modelInfos: MutableList<CarConfigCmpInfo.ModelInfo> = mutableListOf()

    /**
     * MessageFormat fills {0} with the match count, and the result goes through Html.fromHtml so
     * the font tag colours the number.
     */
    private val matchedCountTemplate = "已匹配<font color='#2a8cff'>{0}</font>款车型"
    /**
     * Has no {0} placeholder, so any argument passed to MessageFormat is ignored and the text is
     * fixed.
     */
    private val matchedDiffTemplate = "无明显差异配置，<font color='#2a8cff'>点击查看配置对比</font>"
    var fromDj = false
    lateinit var vin: String
    lateinit var modelIds: String
    lateinit var order_id: String
    /**
     * Preference key for whether the help dialog should still appear automatically; read with
     * default true and set to false when the dialog is confirmed.
     */
    val helpShowKey = "CAR_CONFIG_CMP_HELP_SHOW"

    override fun getLayoutId(): Int {
        return R.layout.activity_car_config_cmp
    }


    override fun initViews(savedInstanceState: Bundle?) {

        // Registration is guarded to avoid registering twice; it is needed for
        // finishReVinSearchPage and is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        titleBar.setTitle("选择配置确定车型")
        fromDj = intent.getBooleanExtra("IsFromDj", false)
        // Missing extras become empty strings, so these lateinit fields are set before any click
        // handler can read them.
        vin = intent.getStringExtra("vin") ?: ""
        modelIds = intent.getStringExtra("model_ids") ?: ""
        order_id = intent.getStringExtra("order_id") ?: ""


        // The correction entry in the title bar appears only when the online switch enables it.
        if (OnlineInfoHelp.getOnLineInfo().onOff.isVinError) {

            titleBar.showRightButton()
            titleBar.setRightButtonText("有奖纠错")
            titleBar.rightButton.textSize = 14f
            titleBar.setRightClickListener {
                EventTracker(mContext).put("来源", "车型识别配置选车页").track("进入车型识别纠错页")
                startActivity<CorrectVinActivity>("vin" to vin, "order_id" to order_id)
            }

        }

        //配置adapter
        configAdapter = SBAdapter<String>(mContext).setLayoutId(R.layout.config_item).setConverter(this::bindConfigViewData)
        gv_config.adapter = configAdapter

        //车型adapter
        lv_car_model.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        modelAdapter = RPAdapter<CarConfigCmpInfo.ModelInfo>(mContext).setLayoutId(R.layout.item_car_model_filter_model_list).setConverter(this::bindModelViewData)
        lv_car_model.adapter = modelAdapter

        // a / b：anko 协程方式的点击与长按监听
        tv_help.onClick { showHelpDialog() }
        // Clearing drops both required and excluded configs and restores the unfiltered lists and
        // count.
        tv_clear.onClick {

            selectedConfigs.clear()
            unSelectedConfigs.clear()
            refreshMatches()
        }

        // INVISIBLE keeps the view's space in the layout; later filtering switches it between
        // visible and gone.
        tv_matched_diff.visibility = View.INVISIBLE
        tv_matched_diff.onClick { openCompareWeb() }

        tv_clear.visible()
        // Shows a count of 0 until the server data arrives.
        tv_matched_count.text = Html.fromHtml(MessageFormat.format(matchedCountTemplate, 0))

        tv_no_config.text = Html.fromHtml(MessageFormat.format(matchedDiffTemplate, 0))
        tv_no_config.onClick { openCompareWeb() }
    }

    private fun openCompareWeb() {
        val modelAdapterData = modelAdapter.data as List<CarConfigCmpInfo.ModelInfo>

        // With no matching models there is nothing to compare, so no record is submitted and no
        // page opens.
        if (modelAdapterData.isEmpty()) return
        // Sends a type "3" collection record before leaving for the comparison page.
        submitVinCollections()
        // For example matched models 11 and 12 give "11,12"; all_models below lists every
        // candidate regardless of the current filter.
        val ids = modelAdapterData.map { "${it.model_id}" }.joinToString(",")
        val url = "${DataLoader.BASE_SERVER}/h5pages/H5pages/contrastB?model_id=$ids&vin=$vin&isVinRecognition=$fromDj&order_id=${order_id}&all_models=${modelInfos.map { "${it.model_id}" }.joinToString(",")}"
        EventTracker(mContext).put("来源", "选取配置识别车型页面").track("车型识别进入配置对比")
        startActivity<SimpleWebViewActivity>("url" to url)
    }

    override fun initData() {
        HttpUtil.Builder("pro/v1/car/model-diff-config")
                .Params("model_id", intent.getStringExtra("model_ids") ?: "")
                .Obget()
                .scheduleWithView(this)
                .map { BaseModel(it) }
                .subscribe({ baseModel ->
                    if (baseModel.status) {
                        // Parses the data payload into CarConfigCmpInfo; its diff_config and
                        // model_list replace the activity's state before the lists are redrawn.
                        val carConfigCmpInfo: CarConfigCmpInfo? = Gson().fromJson(baseModel.data, typeToken<CarConfigCmpInfo>())
                        originDiffConfigs = carConfigCmpInfo!!.diff_config
                        modelInfos = carConfigCmpInfo.model_list
                        refreshMatches()
                    } else {
                        showMessage(baseModel.msg)
                    }
                }, { e ->
                    HttpUtil.showError(this)
                    e.printStackTrace()
                })
    }

    /**
     * Resets the screen to the unfiltered state: every model is shown and Clear is disabled. When
     * both selection lists are empty, every model passes the filter, so the count equals the
     * number of models.
     */
    fun refreshMatches() {
        tv_clear.isEnabled = false
        modelAdapter.setData(modelInfos)
        // Shows at most the first 30 configs; the copy keeps appendNoneConfigTip from adding the
        // tip to originDiffConfigs.
        val config = originDiffConfigs.take(30).toMutableList()
        configAdapter.setData(appendNoneConfigTip(config))
        tv_matched_count.text = "点击车型查看详细配置"
        // With no differing configs, the fixed comparison hint replaces the config grid.
        if(originDiffConfigs.size<1) {
            tv_no_config.visible()
            gv_config.gone()
        }
        tv_matched_diff.gone()

        // Same rule as filterModels, and it also resets isClickChecked on every model. Example:
        // required ["A"] and excluded ["B"]; a model with parameters [A,C] and standard_config [C]
        // matches, but one whose standard_config contains B is dropped.
        val matches = modelInfos.filter {
            it.isClickChecked = false
            if (selectedConfigs.contains(noneConfigTip)) {
                // With none-of-the-above selected, a model matches only if its parameters share
                // nothing with the configs now in the grid.
                val temp = ArrayList(it.parameters)
                temp.retainAll(configAdapter.data)
                temp.isEmpty()
            } else {
                val temp = ArrayList(it.standard_config)
                temp.retainAll(unSelectedConfigs)
                (temp.isEmpty() && (selectedConfigs.isNotEmpty() && it.parameters.containsAll(selectedConfigs) || selectedConfigs.isEmpty()))
            }
        }


        tv_matched_count.text = Html.fromHtml(MessageFormat.format(matchedCountTemplate, matches.size))

    }

    /**
     * 存在不含任何差异配置的车型时，追加“以上配置均无”选项
     */
    fun appendNoneConfigTip(diff_config: MutableList<String>): MutableList<String> {
        // Finds any model whose parameters contain none of the given configs, e.g. configs [A,B]
        // and a model with parameters [C]. The list is changed in place and also returned.
        val modelWithoutDiff = modelInfos.firstOrNull {
            val temp = ArrayList<String>()
            temp.addAll(diff_config)
            temp.retainAll(it.parameters)
            temp.isEmpty()
        }
        if (modelWithoutDiff != null) {
            // The tip is added only if at least one listed config is not excluded.
            if (diff_config.filter { !unSelectedConfigs.contains(it) }.isNotEmpty()) {
                diff_config.add(noneConfigTip)
            }
        }
        return diff_config
    }

    /**
     * 绑定配置点击事件
     */
    fun bindConfigViewData(holder: Holder, config: String) {


        val itemView = holder.itemView
        val textView = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_config)
        textView.text = config
        // Selected is checked first, but tap and long-press keep a config out of both lists at
        // once, so the styles are exclusive: blue for required, orange for excluded, gray
        // otherwise.
        if (selectedConfigs.contains(config)) {
            itemView.setBackgroundResource(R.drawable.round_009eff_stoke_e5f5ff_back_radius_2dp)
            textView.setTextColor(resources.getColor(R.color.blue_009eff))
        } else if (unSelectedConfigs.contains(config)) {
            itemView.setBackgroundResource(R.drawable.round_ff6600_stoke_f4e9e1_back_radius_2dp)
            textView.setTextColor(resources.getColor(R.color.yellow_fba27b))
        } else {

            itemView.setBackgroundResource(R.drawable.stroke_bg)
            textView.setTextColor(resources.getColor(R.color.gray666666))
        }
        // The none-of-the-above option toggles on its own and clears every other choice when
        // turned on. A normal config cycles from required to neutral, from excluded to neutral, or
        // from neutral to required, and becoming required drops the tip.
        holder.itemView.onClick {
            if (config == noneConfigTip) {
                if (selectedConfigs.contains(config)) {
                    selectedConfigs.remove(config)
                } else {
                    selectedConfigs.clear()
                    unSelectedConfigs.clear()
                    selectedConfigs.add(config)
                }
                filterModels()
            } else {
                if (selectedConfigs.contains(config)) {
                    selectedConfigs.remove(config)
                } else if (unSelectedConfigs.contains(config)) {
                    unSelectedConfigs.remove(config)
                } else {
                    selectedConfigs.add(config)
                    selectedConfigs.remove(noneConfigTip)
                    // The help dialog opens on the first positive selection until the user
                    // confirms it once.
                    showHelpIfNeeded()
                }
                filterModels()
            }

        }
        // Long-press toggles exclusion, and excluding a config also removes it from the required
        // list. The tip cannot be excluded, and returnValue true consumes the press.
        holder.itemView.onLongClick(returnValue = true) {
            if (config == noneConfigTip) return@onLongClick
            if (!unSelectedConfigs.contains(config)) {
                unSelectedConfigs.add(config)
                selectedConfigs.remove(config)
                EventTracker(mContext).put("来源", "车型识别配置选择页").track("车型识别反选")
            } else {
                unSelectedConfigs.remove(config)
            }
            filterModels()
        }
    }

    /**
     * 显示帮助弹窗
     */
    private fun showHelpIfNeeded() {
        // Defaults to true, so the dialog keeps appearing until its button stores false.
        if (readBoolean(helpShowKey, true)) {
            showHelpDialog()
        }
    }

    /**
     * 绑定车型数据
     */
    fun bindModelViewData(holder: ViewHelper, model: CarConfigCmpInfo.ModelInfo, position: Int) {
        val tvCar = holder.findView<TextView>(R.id.tv_car)
        // Renders like "<model_name> 12.5万" from the name and price.
        tvCar.text = model.model_name + " " + model.price + "万"
        // One tap both asks the server to confirm the model and logs a collection record.
        holder.itemView.onClick {
            selectModel(model)
            addVinCollection(model, position)
        }
    }

    /**
     * Sends a collection record for a tapped model. The adapter position is zero-based and is sent
     * one-based, the tip is left out of sel_config, and type is "1" when isClickChecked is true
     * and "2" otherwise. The response is only logged.
     */
    private fun addVinCollection(info: CarConfigCmpInfo.ModelInfo, position: Int) {
        val uid = SharedUtil.getString(mContext, "userid")
        HttpUtil.Builder("api/util/vin_collection")
                .Params("model_index", "${position + 1}")
                .Params("user_id", uid)
                .Params("model_id", "${info.model_id}")
                .Params("sel_config", ListUtil.format(selectedConfigs.filter { it != noneConfigTip }))
                .Params("un_config", ListUtil.format(unSelectedConfigs))
                .Params("models", ListUtil.format(modelInfos.filter { it.isInclude }.map { it.model_id }))
                .Params("all_models", ListUtil.format(modelInfos.map { it.model_id }))
                .Params("vin", intent.getStringExtra("vin"))
                .Params("type", info.isClickChecked.choose("1", "2"))
                .Open()
                .Obpost()
                .schedule()
                .subscribe({ Log.d("tag", it) }, { it.printStackTrace() })
    }

    /**
     * Same record as addVinCollection but with no model, type "3", sent when opening the
     * comparison page.
     */
    private fun submitVinCollections() {
        val uid = SharedUtil.getString(mContext, "userid")
        HttpUtil.Builder("api/util/vin_collection")
                .Params("user_id", uid)
                .Params("sel_config", ListUtil.format(selectedConfigs.filter { it != noneConfigTip }))
                .Params("un_config", ListUtil.format(unSelectedConfigs))
                .Params("models", ListUtil.format(modelInfos.filter { it.isInclude }.map { it.model_id }))
                .Params("all_models", ListUtil.format(modelInfos.map { it.model_id }))
                .Params("vin", intent.getStringExtra("vin"))
                .Params("type", "3")
                .Open()
                .Obpost()
                .schedule()
                .subscribe({ Log.d("tag", it) }, { it.printStackTrace() })
    }

    /**
     * 按选中/反选配置筛选车型，并刷新配置列表
     */
    private fun filterModels() {
        // A selection changed, so Clear becomes available; refreshMatches disables it again.
        tv_clear.isEnabled = true
        // Same matching rule as refreshMatches: excluded standard configs reject a model, and
        // required configs must all be in its parameters.
        val matches = modelInfos.filter {
            it.isClickChecked = false
            if (selectedConfigs.contains(noneConfigTip)) {
                val temp = ArrayList(it.parameters)
                temp.retainAll(configAdapter.data)
                temp.isEmpty()
            } else {
                val temp = ArrayList(it.standard_config)
                temp.retainAll(unSelectedConfigs)
                (temp.isEmpty() && (selectedConfigs.isNotEmpty() && it.parameters.containsAll(selectedConfigs) || selectedConfigs.isEmpty()))
            }
        }
        // Matches are shown first; when both lists are empty, refreshMatches replaces them with
        // the full list and the unfiltered config grid.
        modelAdapter.setData(matches)
        if (unSelectedConfigs.isEmpty() && selectedConfigs.isEmpty()) {
            refreshMatches()
            return
        }
        val size = matches.size
        tv_matched_count.text = Html.fromHtml(MessageFormat.format(matchedCountTemplate, size))
        // The comparison link appears only when at least two models remain.
        if (size >= 2) {
            tv_matched_diff.visible()
        } else {
            tv_matched_diff.gone()
        }
        // With zero matches, the grid keeps the chosen configs at the front so they can be undone.
        // Other shown configs follow in server order, and the tip drops out because it is not in
        // originDiffConfigs.
        if (matches.isEmpty()) {
            tv_matched_count.text = Html.fromHtml("已匹配出<font color='#2a8cff'>0</font>款车型")
            val shownConfigs = configAdapter.data
            shownConfigs.removeAll(selectedConfigs)
            shownConfigs.removeAll(unSelectedConfigs)
            val configs = originDiffConfigs.filter { shownConfigs.contains(it) }.toMutableList()
            configs.addAll(0, unSelectedConfigs)
            configs.addAll(0, selectedConfigs)
            configAdapter.setData(configs)
            return
        }
        // 匹配车型间存在差异的配置
        val allParameters = LinkedHashSet<String>()
        val commonParameters = ArrayList<String>()
        commonParameters.addAll(matches.first().parameters)
        for (model in matches) {
            allParameters.addAll(model.parameters)
            commonParameters.retainAll(model.parameters)
        }
        val diffConfigs = allParameters.toMutableList()
        diffConfigs.removeAll(commonParameters)
        diffConfigs.retainAll(originDiffConfigs)
        diffConfigs.removeAll(selectedConfigs)
        diffConfigs.removeAll(unSelectedConfigs)
        // Puts the configs in server order, then the two inserts at index 0 place required configs
        // first, then excluded ones, then the rest.
        val configs = originDiffConfigs.filter { diffConfigs.contains(it) }.toMutableList()
        configs.addAll(0, unSelectedConfigs)
        configs.addAll(0, selectedConfigs)
        // Caps the grid at 30; the tip is offered only while nothing is required.
        var shownConfigs = configs.take(30).toMutableList()
        if (selectedConfigs.isEmpty()) {
            shownConfigs = appendNoneConfigTip(shownConfigs)
        }
        configAdapter.setData(shownConfigs)
    }

    /**
     * Copies the chosen model into CarModelInfo and asks the server to confirm it for the order.
     * On success with fromDj it posts the info and a code 0 event; otherwise it opens the division
     * result page.
     */
    fun selectModel(info: CarConfigCmpInfo.ModelInfo) {
        val carModelInfo = CarModelInfo()
        carModelInfo.vin = vin
        carModelInfo.brandId = info.brand_id
        carModelInfo.seriesId = info.series_id

        carModelInfo.modelName = info.model_name
        carModelInfo.modelId = info.model_id
        carModelInfo.minRegYear = info.min_reg_year.toString()
        carModelInfo.maxRegYear = info.max_reg_year.toString()
        carModelInfo.modelPrice = info.price
        carModelInfo.marketDate = info.market_date

        carModelInfo.dischargeRtandard = info.discharge_standard
        carModelInfo.stopMakeYear = info.stop_make_year

        carModelInfo.model_gear = info.model_gear
        carModelInfo.model_liter = info.model_liter
        carModelInfo.fuel_type = info.fuel_type
        carModelInfo.net_pic = info.net_pic

        // The loading dialog is dismissed in both the success and the failure callback.
        loadingDialog.show()
        val map = HashMap<String, String?>()
        map["order_id"] = intent.getStringExtra("order_id")
        map["model_id"] = "" + carModelInfo.modelId
        HttpUtil.post("api/inception/order_authorized/vin_determine_model", map, object : ResultCallBack() {
            override fun onSuccess(url: String, model: String) {
                loadingDialog.dismiss()
                val baseJson = Util.parse(model)
                if (baseJson.isStatus) {
                    if (fromDj) {
                        // Sticky, so a subscriber that registers later still receives the chosen
                        // model.
                        EventBus.getDefault().postSticky(carModelInfo)
                        // Code 0 is also received by finishReVinSearchPage here, which closes this
                        // page.
                        EventBus.getDefault().post(ReVinSearchEvent(0))
                    } else {
                        val mIntent = Intent(this@CarModelFilterActivity, VinDivisionResultActivity::class.java)
                        mIntent.putExtra("model_id", "" + carModelInfo.modelId)
                        mIntent.putExtra("vin", vin)
                        mIntent.putExtra("order_id", order_id)
                        mIntent.putExtra("fromResult", true)
                        startActivity(mIntent)
                    }
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String, error: Throwable?, proxyInfo: ProxyInfo?) {
                loadingDialog.dismiss()
                HttpUtil.showError(mContext)
            }
        })
    }

    /**
     * 显示帮助弹窗
     */
    fun showHelpDialog() {
        // Confirming stores false under helpShowKey, which stops the automatic display; the help
        // button still opens it at any time.
        CommonDialog(mContext).builder().setContentView(layoutInflater.inflate(R.layout.dialog_car_config_cmp_help, null), LinearLayout.LayoutParams(matchParent, wrapContent)).singleButton().setPositiveText("我知道了").setPositiveTextColor(R.color.blue_2a8cff).setPositiveClickListener(View.OnClickListener {
            saveBoolean(helpShowKey, false)
        }).create().show()
    }

    override fun onBackPressed() {
        intent.getStringExtra("vin")
        // With no models loaded, back goes straight to the default handling.
        if (modelInfos.isEmpty()) {
            super.onBackPressed()
            return
        }
        val date = modelInfos.filter { it.isInclude }
                .map { "${it.model_id}" }

        // Joins the included ids with commas, e.g. ["3","5"] gives "3,5"; the empty check is
        // needed because reduce throws on an empty list.
        val model_ids = if (date.isNotEmpty()) {
            date.reduce { a: String, b: String ->
                val a = "$a,$b"
                a
            }
        } else {
            ""
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and finishes this page only for code 0, including the event posted
     * by selectModel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishReVinSearchPage(event: ReVinSearchEvent) {
        if (event.code == 0) {
            finish()
        }
    }
}
