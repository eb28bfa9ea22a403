/*
 * Lets the user narrow a list of candidate car models for a VIN by tapping configuration tags. A
 * tap requires a tag and a long press forbids it, and a "none of the above" tag matches models
 * that carry none of the listed differing configs. initData reads the intent extras and the
 * serialized CarConfigCmpInfo, then fills the tag grid and the model list. Every tag change runs
 * refreshAll, which recomputes isInclude on each model, moves included models to the front, and
 * updates the matched count and the compare entry. Tapping an included model reports it to the
 * server, while tapping any other model loads that model's own configs as the selection. Selection
 * snapshots are also posted to a collection endpoint.
 */
package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.correct_vin.CorrectVinActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_car_config_cmp.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent
import java.text.MessageFormat

class CarConfigCmpActivity : MVPActivity() {
    /**
     * 车辆的vin码
     */
    lateinit var vin: String

    lateinit var modelIds: String

    /**
     * 订单id
     */
    lateinit var order_id: String

    /**
     * 车型adapter
     */
    lateinit var modelAdapter: RecyclerView.Adapter<RViewHolder>

    /**
     * 配置adapter
     */
    lateinit var configAdapter: SBAdapter<String>

    /**
     * The "none of the above" tag. It is appended to the grid data only when some model lacks
     * every differing config. Selecting it clears all other choices, it cannot be excluded, and it
     * is filtered out of sel_config before upload.
     */
    val noneMatchedLabel = "以上配置均无"

    /**
     * true 代表从独家定级识别进来的
     * false 代表从车型识别进来的
     */
    var isFromDj = false

    /**
     * 是否添加了“以上配置均无”标签
     */
    var hasDiffConfig = false

    /**
     * 选中的配置标签
     */
    private val selectedConfigs = mutableListOf<String>()

    /**
     * 反选的配置标签
     */
    private val excludedConfigs = mutableListOf<String>()

    /**
     * 车型列表
     */
    private var modelList = mutableListOf<CarConfigCmpInfo.ModelInfo>()

    /**
     * MessageFormat pattern where {0} becomes the number of included models; Html.fromHtml renders
     * the number in colour.
     */
    private val matchedCountFormat = "已匹配出<font color='#2a8cff'>{0}</font>款车型，点击车型查看结果"

    override fun getLayoutId(): Int {
        return R.layout.activity_car_config_cmp
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Guarded because EventBus throws if the same subscriber registers twice; onDestroy
        // unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        titleBar.setTitle("选择配置确定车型")
        val onOff = OnlineInfoHelp.getOnLineInfo().onOff
        // The error-correction entry appears only when the online switch isVinError is on. Its
        // click passes vin and order_id, which are lateinit and assigned in initData.
        if (onOff.isVinError) {
            titleBar.showRightButton()
            titleBar.setRightButtonText("有奖纠错")
            titleBar.rightButton.setTextSize(14f)
            titleBar.setRightClickListener(View.OnClickListener {
                EventTracker(mContext).trackEventParam("来源", "车型识别配置选车页")
                        .trackEvent("进入车型识别纠错页")
                startActivity<CorrectVinActivity>("vin" to vin, "order_id" to order_id)
            })
        }
        configAdapter = SBAdapter<String>(mContext).setLayoutId(R.layout.config_item).setConverter(this::bindConfigViewData)
        gv_config.setAdapter(configAdapter)
        lv_car_model.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.VERTICAL, false))
        tv_help.onClick {
            showHelpDialog()
        }
        // Stays hidden until two or more models are included; refreshAll and the model click
        // handler toggle it through showView and goneView.
        tv_car_compare.setVisibility(View.INVISIBLE)
        tv_car_compare.onClick click@{
            // The button is only shown with two or more included models, so the filtered reduce
            // below has items. This check keeps the all_models reduce from running on an empty
            // list, where reduce throws.
            if (modelList.size == 0) return@click
            submitSkipCollection()
            // Comma-joins the included ids; for example, included models 11 and 12 give "11,12".
            val ids = modelList
                    .filter { it.isInclude }
                    .map { it.model_id.toString() }
                    .reduce { s1, s2 -> "$s1,$s2" }
            // all_models lists every candidate in the current list order, which refreshAll has
            // rearranged so that included models come first.
            val url = DataLoader.BASE_SERVER + "/h5pages/H5pages/contrastB?model_id=" + ids + "&vin=" + vin + "&isVinRecognition=" + isFromDj + "&order_id=" + order_id +
                    "&all_models=" + modelList.map{ it.model_id.toString() }.reduce { s1, s2 -> "$s1,$s2" }
            EventTracker(mContext)
                    .trackEventParam("来源", "选取配置识别车型页面")
                    .trackEvent("车型识别进入配置对比")
            startActivity<SimpleWebViewActivity>("url" to url)
        }
        tv_matched_count.setText(Html.fromHtml(MessageFormat.format(matchedCountFormat, 0)))
        tv_car_compare.text = Html.fromHtml("您还可以通过不同<font color='#2a8cff'>车型配置</font>对比快速识别")
    }

    override fun initData() {
        isFromDj = intent.getBooleanExtra("IsFromDj", false) // 判断是否从独家定价识别页面跳转
        vin = intent.getStringExtra("vin")
        modelIds = intent.getStringExtra("modelIds")
        order_id = intent.getStringExtra("order_id")
        // diff_config is mutated below when the none label is appended, and model_list becomes the
        // working list that refreshAll reorders in place.
        val info = intent.getSerializableExtra("info") as CarConfigCmpInfo
        val diffConfig = info.diff_config
        modelList = info.model_list
        // getItemCount and binding read modelList live, so adapter positions always follow its
        // current, possibly reordered, order.
        modelAdapter = object : RecyclerView.Adapter<RViewHolder>() {
            override fun onBindViewHolder(holder: RViewHolder, position: Int) {
                bindModelItem(holder, position)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RViewHolder {
                val itemView = LayoutInflater.from(mContext).inflate(R.layout.config_car_item, parent, false)
                return RViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                return modelList.size
            }
        }
        lv_car_model.setAdapter(modelAdapter)
        // Looks for any model whose parameters share nothing with diffConfig, using a copy so
        // retainAll leaves diffConfig intact. For example, with diffConfig [sunroof, navi], a
        // model with only [leather] leaves an empty intersection, so the none label is added to
        // let that model be chosen.
        modelList.firstOrNull {
            val list = ArrayList<String>(diffConfig)
            list.retainAll(it.parameters)
            list.isEmpty()
        }?.let {
            hasDiffConfig = true
            diffConfig.add(noneMatchedLabel)
        }
        configAdapter.setData(diffConfig)
    }

    /**
     * Copies the model into a CarModelInfo and posts order_id and model_id to vin_determine_model.
     * Loading is hidden on both success and failure, and nothing further happens unless the parsed
     * result's isStatus is true.
     */
    fun determineModel(info: CarConfigCmpInfo.ModelInfo) {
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
        showLoading()
        // 调用车型通知服务端接口
        val params = HashMap<String, String?>()
        params["order_id"] = intent.getStringExtra("order_id")
        params["model_id"] = carModelInfo.modelId.toString() + ""
        HttpUtil.post("api/inception/order_authorized/vin_determine_model", params, object : ResultCallBack() {
            override fun onSuccess(url: String, model: String) {
                hideLoading()
                val result = Util.parse(model)
                if (result.isStatus) {
                    if (isFromDj) {
                        EventBus.getDefault().postSticky(carModelInfo)
                        // This activity is itself subscribed to ReVinSearchEvent, so code 0 also
                        // finishes this page through finishReVinSearchPage.
                        EventBus.getDefault().post(ReVinSearchEvent(0))
                    } else {
                        // 跳转到VinDivisionResultActivity中
                        startActivity(
                                Intent(this@CarConfigCmpActivity, VinDivisionResultActivity::class.java)
                                        .putExtra("model_id", carModelInfo.modelId.toString())
                                        .putExtra("vin", vin)
                                        .putExtra("order_id", order_id)
                                        .putExtra("fromResult", true)
                        )
                    }
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String, t: Throwable?, proxyInfo: ProxyInfo?) {
                hideLoading()
            }
        })
    }

    /**
     * Included models get the highlighted background and a trailing ">" to show they can be tapped
     * to confirm. A tap on an included model confirms it and records the choice, while a tap on
     * any other model switches the filters to that model.
     */
    fun bindModelItem(holder: RViewHolder, position: Int) {
        val tv = holder.textView
        val car = modelList[position]
        if (car.isInclude) {
            tv.setBackgroundResource(R.drawable.round_009eff_stoke_e5f5ff_back_radius_2dp)
            tv.text = "${car.model_name} ${car.price}万 >"
        } else {
            tv.setBackgroundResource(R.drawable.stroke_bg)
            tv.text = "${car.model_name} ${car.price}万"
        }
        holder.itemView.onClick click@{
            if (car.isInclude) {
                determineModel(car) // 判断选择的是哪个车型
                submitVinCollection(car, holder.adapterPosition)
            } else {
                // Exclusions are dropped, and the selection becomes the model's parameters,
                // limited by retainAll to tags actually shown in the grid.
                selectedConfigs.clear()
                excludedConfigs.clear()
                selectedConfigs.addAll(car.parameters)
                selectedConfigs.retainAll(configAdapter.data)
                // A model with no grid tags, such as one with only [leather] against [sunroof,
                // navi], gets the none label selected instead when that label exists.
                if (selectedConfigs.isEmpty() && hasDiffConfig) selectedConfigs.add(noneMatchedLabel)
                // refreshAll is not called here, so only the tapped model is marked included even
                // if others match the new selection. The count below is therefore 1, and the
                // compare entry is hidden.
                modelList.forEach {
                    it.isClickChecked = false
                    it.isInclude = false
                }
                // isClickChecked marks a model chosen by tapping it directly. submitVinCollection
                // sends type "1" for it, and refreshAll resets the flag to false.
                car.isClickChecked = true
                car.isInclude = true
                configAdapter.notifyDataSetChanged()
                modelAdapter.notifyDataSetChanged()
                var count = modelList.count { it.isInclude }
                tv_matched_count.setText(Html.fromHtml(MessageFormat.format(matchedCountFormat, count)))
                if (count >= 2) showView(tv_car_compare) else goneView(tv_car_compare)
            }
        }
    }

    /**
     * Selected and excluded sets stay disjoint: a long press removes the tag from the selection, a
     * tap on an excluded tag only clears it, and the none label clears both. Each tag therefore
     * gets exactly one of the blue, orange or gray styles.
     */
    fun bindConfigViewData(holder: Holder, config: String) {
        val sv = holder.itemView
        val tv = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_config)
        tv.text = config
        when {
            selectedConfigs.contains(config) -> {
                sv.setBackgroundResource(R.drawable.round_009eff_stoke_e5f5ff_back_radius_2dp)
                tv.setTextColor(resources.getColor(R.color.blue_009eff))
            }
            excludedConfigs.contains(config) -> {
                sv.setBackgroundResource(R.drawable.round_ff6600_stoke_f4e9e1_back_radius_2dp)
                tv.setTextColor(resources.getColor(R.color.yellow_fba27b))
            }
            else -> {
                sv.setBackgroundResource(R.drawable.stroke_bg)
                tv.setTextColor(resources.getColor(R.color.gray666666))
            }
        }
        holder.itemView.onClick click@{
            // 点击以上均无
            if (config == noneMatchedLabel) {
                // Selecting the none label wipes every other selection and exclusion, while
                // deselecting it leaves nothing selected.
                if (selectedConfigs.contains(config)) selectedConfigs.remove(config) else {
                    selectedConfigs.clear()
                    excludedConfigs.clear()
                    selectedConfigs.add(config)
                }
                refreshAll()
                return@click
            }
            // 其它配置
            if (selectedConfigs.contains(config)) {
                selectedConfigs.remove(config)
            } else if (excludedConfigs.contains(config)) {
                excludedConfigs.remove(config)
            } else {
                selectedConfigs.add(config)
                // 当点击其它配置项标签的时候 要去掉
                selectedConfigs.remove(noneMatchedLabel)
                // The help dialog appears on selecting a normal tag until the user acknowledges
                // it.
                showHelpIfNeeded()
            }
            refreshAll()
        }
        // returnValue true consumes the long press so the tap handler does not also fire. A long
        // press toggles exclusion.
        holder.itemView.onLongClick(returnValue = true) click@{
            if (config == noneMatchedLabel) return@click
            if (!excludedConfigs.contains(config)) {
                excludedConfigs.add(config)
                selectedConfigs.remove(config)
                EventTracker(mContext).trackEventParam("来源", "车型识别配置选择页")
                        .trackEvent("车型识别反选")
            } else excludedConfigs.remove(config)
            refreshAll()
        }
    }

    /**
     * With the none label selected, a model is included when none of its parameters appear in the
     * grid data. Otherwise it needs all selected tags and no excluded tags; with nothing selected,
     * at least one exclusion must exist. For example, with selected [sunroof] and excluded [navi],
     * [sunroof, leather] is included but [sunroof, navi] is not. If nothing is selected or
     * excluded, no model is included.
     */
    private fun refreshAll() {
        configAdapter.notifyDataSetChanged()
        modelList.forEachIndexed { index, it ->
            it.isClickChecked = false
            val list = ArrayList<String>(it.parameters)
            it.isInclude = if (selectedConfigs.contains(noneMatchedLabel)) {
                list.retainAll(configAdapter.data)
                list.isEmpty()
            } else {
                list.retainAll(excludedConfigs)
                (it.parameters.containsAll(selectedConfigs) && selectedConfigs.isNotEmpty()
                        && list.isEmpty()) ||
                        (selectedConfigs.isEmpty()
                                && excludedConfigs.isNotEmpty()
                                && list.isEmpty())
            }
        }
        var count = 0
        // 按下标遍历，循环中会移动列表元素
        for (index in modelList.indices) {
            val modelInfo = modelList[index]
            if (modelInfo.isInclude) {
                // Stable partition: each included model moves to slot count, keeping the relative
                // order. For example, [A(no), B(yes), C(yes)] becomes [B, A, C] and then [B, C,
                // A].
                if (index > count) {
                    // 交换位置
                    modelList.add(count, modelList.removeAt(index))
                    modelAdapter.notifyItemMoved(index, count)
                }
                count++
            }
            // Restyles the view the layout manager currently holds at index, since moves are
            // notified without rebinding. Positions not laid out return null and are styled by
            // bindModelItem once bound.
            val itemView = lv_car_model.layoutManager!!.findViewByPosition(index)
            if (!isNull(itemView)) {
                itemView!!.findViewById<TextView>(R.id.tv_car).run {
                    if (modelInfo.isInclude) {
                        setBackgroundResource(R.drawable.round_009eff_stoke_e5f5ff_back_radius_2dp)
                        this.text = "${modelInfo.model_name} ${modelInfo.price}万 >"
                    } else {
                        setBackgroundResource(R.drawable.stroke_bg)
                        this.text = "${modelInfo.model_name} ${modelInfo.price}万"
                    }
                }
            }
        }
        // Scrolls to the top because included models now sit at the start of the list.
        lv_car_model.scrollToPosition(0)
        val selectModelCount = modelList.count { it.isInclude }
        tv_matched_count.setText(Html.fromHtml(MessageFormat.format(matchedCountFormat, selectModelCount)))
        if (selectModelCount >= 2) showView(tv_car_compare) else goneView(tv_car_compare)
    }

    override fun onBackPressed() {
        val vin = intent.getStringExtra("vin")
        if (modelList.isEmpty()) {
            super.onBackPressed(); return
        }
        val ids = modelList.filter { it.isInclude }
                .map { it.model_id.toString() }
                .run { if (isNotEmpty()) reduce { s1, s2 -> "$s1,$s2" } else null }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to code 0, which determineModel posts on success when isFromDj is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishReVinSearchPage(event: ReVinSearchEvent) {
        if (event.code == 0) finish()
    }

    /**
     * Posts the current filter state together with the confirmed model. model_index is the 1-based
     * adapter position, models holds the included ids, and type is "1" for a directly tapped model
     * and "2" otherwise. The response is only logged, and errors are only printed.
     */
    private fun submitVinCollection(info: CarConfigCmpInfo.ModelInfo, index: Int) {
        val user_id = SharedUtil.getString(mContext, "userid")
        val r = HttpUtil.Builder("api/util/vin_collection")
                .Params("model_index", (index + 1).toString())
                .Params("user_id", user_id)
                .Params("model_id", info.model_id.toString())
                .Params("sel_config", JsonUtils.toJson3(selectedConfigs.filter { it != noneMatchedLabel }))
                .Params("un_config", JsonUtils.toJson3(excludedConfigs))
                .Params("models", JsonUtils.toJson3(modelList.filter { it.isInclude }.map { it.model_id }))
                .Params("all_models", JsonUtils.toJson3(modelList.map { it.model_id }))
                .Params("vin", intent.getStringExtra("vin"))
                .Params("type", pick(info.isClickChecked, "1", "2"))
                .Open().Obpost()
        r.applySchedulers().subscribe({
            Log.d("tag", it)
        }, { it.printStackTrace() })
    }


    /**
     * Posts the same filter snapshot with type "3" and no chosen model, sent when the user leaves
     * for the comparison page.
     */
    private fun submitSkipCollection() {
        val user_id = SharedUtil.getString(mContext, "userid")
        val r = HttpUtil.Builder("api/util/vin_collection")
                .Params("user_id", user_id)
                .Params("sel_config", JsonUtils.toJson3(selectedConfigs.filter { it != noneMatchedLabel }))
                .Params("un_config", JsonUtils.toJson3(excludedConfigs))
                .Params("models", JsonUtils.toJson3(modelList.filter { it.isInclude }.map { it.model_id }))
                .Params("all_models", JsonUtils.toJson3(modelList.map { it.model_id }))
                .Params("vin", intent.getStringExtra("vin"))
                .Params("type", "3")
                .Open().Obpost()
        r.applySchedulers().subscribe({
            Log.d("tag", it)
        }, { it.printStackTrace() })
    }

    /**
     * Holds the tv_car TextView that both bindModelItem and the refreshAll restyling write to.
     */
    inner class RViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.tv_car)
    }

    /**
     * The shared flag defaults to true. Only the dialog's sure button stores false, after which
     * showHelpIfNeeded stops opening the dialog.
     */
    val helpShownKey = "CAR_CONFIG_CMP_HELP_SHOW"

    /**
     * 检查是否需要显示帮助弹窗
     * 点击“我知道了”之后不再显示
     */
    private fun showHelpIfNeeded() {
        val getted = getSharedBoolean(helpShownKey, true)
        if (getted) showHelpDialog()
    }

    /**
     * Opened unconditionally from tv_help, while tag selection opens it through the flag check.
     * Pressing the sure button records the acknowledgment.
     */
    fun showHelpDialog() {
        DialogBuilder2(mContext)
                .hideTitleBar()
                .setContentView(
                        layoutInflater.inflate(R.layout.dialog_car_config_cmp_help, null),
                        LinearLayout.LayoutParams(matchParent, wrapContent)
                )
                .hideCancelButton()
                .setSureText2("我知道了")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener {
                    putSharedBoolean(helpShownKey, false)
                }
                .create()
                .show()
    }
}
