/*
 * Supports the new-car listing screens: it holds preference keys and fixed option lists, loads
 * option lists from a local cache and the network, keeps a one-entry cache of color ids per model,
 * builds the color and price picker popups, and binds one sale-item row. Option lists flow through
 * loadConfigs, which reads the cached JSON and answers from it, then calls fetchConfigs to rewrite
 * that cache from the server. The cachedModelId and cachedModelIds fields are shared by every
 * caller of loadColorList because they live on a singleton. Each popup keeps its selection state
 * in local variables captured by its click listeners.
 */
package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.imgloader.ImageLoader2
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.help.LeadingMarginHelper
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.NewCarConfig
import com.ralrevel.price.util.DensityUtils
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.price.component.RegexEditText
import com.peldevia.viewlibrary.mvp.BaseView
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

object NewCarConfigHelper {

    // key
    val brandIdKey = "brand_id"//品牌id
    val brandNameKey = "brand_name"//品牌名称
    val seriesIdKey = "series_id"//车系id
    val seriesNameKey = "series_name"//车系名称
    val locationsKey = "locations"
    val saleableAreaKey = "saleable_area"//可售区域
    val priceKey = "price"//价格区间
    val priceCustomKey = "price_custom"//自定义价格区间
    val colorKey = "color"//车身颜色
    val stockTypeKey = "stock_type"
    val modelNameKey = "model_name"//车型名称

    /**
     * These three keys serve both as SharedPreferences keys and as lookup keys into configKeyMap,
     * so loadConfigs and fetchConfigs expect one of them; any other key gives a null request type.
     */
    val newCarConfigPriceKey = "new_car_config_price"
    val newCarConfigColorKey = "new_car_config_color"
    val newCarConfigInteriorColorKey = "new_car_config_interior_color"

    /**
     * Maps a cache key to the value sent as the request "type" parameter and to the field read
     * from the response data, e.g. newCarConfigPriceKey sends type=price and reads the "price"
     * field.
     */
    val configKeyMap = hashMapOf(
            newCarConfigPriceKey to "price",
            newCarConfigColorKey to "color",
            newCarConfigInteriorColorKey to "interior_color"
    )

    val stockTypes = arrayListOf(
            NewCarConfig("不限", "0"),
            NewCarConfig("现货", "1"),
            NewCarConfig("期货", "2"))

    /**
     * Each value is a day count, except "-1", which marks the phone option instead of a duration.
     */
    val durationOptions = arrayListOf(
            NewCarConfig("1天", "1"),
            NewCarConfig("3天", "3"),
            NewCarConfig("5天", "5"),
            NewCarConfig("7天", "7"),
            NewCarConfig("10天", "10"),
            NewCarConfig("15天", "15"),
            NewCarConfig("电话沟通", "-1"))

    /**
     * Together with cachedModelIds this forms the single-entry cache used by loadColorList; a
     * request for a different model replaces it.
     */
    var cachedModelId = ""
    var cachedModelIds: List<String>? = null

    /**
     * When a cached list exists, the caller gets it at once and the network refresh runs with a
     * null callback, so the fresh data only reaches the cache for the next call. With no cache the
     * caller waits for fetchConfigs.
     */
    fun loadConfigs(mContext: Context, spKey: String, f: (List<NewCarConfig>?) -> Unit) {
        with(mContext.getSharedString(spKey)) {

            if (isNullOrBlank()) {
                fetchConfigs(mContext, spKey, f)
            } else {
                val type = object : TypeToken<List<NewCarConfig>>() {}.type
                // A wildcard parameterized type is replaced by its raw type; otherwise
                // removeTypeWildcards is applied before Gson deserializes.
                val configs = Gson().fromJson<List<NewCarConfig>>(this, if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type))

                f.invoke(configs)
                fetchConfigs(mContext, spKey, null)
            }
        }
    }

    /**
     * Passing a null function makes this a cache refresh only; on a false status or a request
     * error the function receives null.
     */
    fun fetchConfigs(mContext: Context, spKey: String, function: ((List<NewCarConfig>?) -> Unit)?) {
        HttpUtil.Builder("pro/v1/new-car/config")
                .Params("type", configKeyMap[spKey])
                .Obget()
                .applySchedulers()
                .map {
                    BaseModel(it)
                }
                .subscribe({
                    if (!it.status) {
                        function?.invoke(null)
                        return@subscribe
                    }

                    var configs: List<NewCarConfig>? = null

                    // Reads only the sub-JSON under the mapped field; if that field is absent,
                    // configs stays null.
                    JsonUtils.getString2(it.data, configKeyMap[spKey] ?: "")?.let { json ->
                        val type = object : TypeToken<List<NewCarConfig>>() {}.type
                        configs = Gson().fromJson<List<NewCarConfig>>(json, if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type))
                    }

                    // The cache write and the callback both happen only when parsing produced a
                    // list, so a successful response without the field leaves the old cache and
                    // calls nothing.
                    if (configs.isNotNull()) {
                        mContext.putSharedString(spKey, JsonUtils.getString2(it.data, configKeyMap[spKey] ?: ""))
                        function?.invoke(configs)
                    }
                }, {
                    function?.invoke(null)
                    it.printStackTrace()
                })
    }

    /**
     * The callback's Boolean is true only when the list comes from the in-memory cache, and false
     * for network results and failures.
     */
    fun loadColorList(mView: BaseView, model_id: String, f: (List<String>?, Boolean) -> Unit) {
        // A hit needs the same model id and a non-empty list, so an empty list from the server is
        // fetched again on the next call.
        if (model_id == cachedModelId && !cachedModelIds.isNullOrEmpty()) {
            f.invoke(cachedModelIds, true)
        } else {
            // The id is recorded and the list cleared before the request, so a second call for the
            // same model made while this one is in flight also goes to the network.
            cachedModelId = model_id
            cachedModelIds = null

            // The sign parameter is computed by Crypt.b from the literal prefix "model_id" joined
            // with the id.
            val sign = Crypt.b(mView.activity(), "model_id" + model_id)

            HttpUtil.Builder("pro/v1/new-car/car-info")
                    .Params("model_id", model_id)
                    .Params("sign", sign)
                    .Obget()
                    .applySchedulersWithLife(mView)
                    .map {
                        BaseModel(it)
                    }
                    .subscribe({
                        if (!it.status) {
                            f.invoke(null, false)
                            return@subscribe
                        }

                        var colorIds: List<String>? = null

                        JsonUtils.getString2(it.data, "general_color")?.let { json ->
                            val type = object : TypeToken<List<String>>() {}.type
                            colorIds = Gson().fromJson<List<String>>(json, if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type))
                        }

                        // The cache is filled only with a parsed list; a missing "general_color"
                        // field leaves it null and skips the callback.
                        if (colorIds.isNotNull()) {
                            cachedModelIds = colorIds

                            f.invoke(colorIds, false)
                        }
                    }, {
                        f.invoke(null, false)
                        it.printStackTrace()
                    })
        }
    }

    /**
     * count caps how many colors can be picked: with 1, a tap picks and closes; above 1, taps
     * toggle and the sure button confirms. isAdd switches the title to show the current picks.
     */
    fun createColorPopup(mView: BaseView, count: Int, title: String, isAdd: Boolean, ids: ArrayList<String>, list: List<NewCarConfig>, f: (ArrayList<NewCarConfig>) -> Unit): PopupWindow {

        // The preselection holds the items of list whose value is in ids; this mutable list is
        // shared by the title updater, the adapter converter and both click listeners.
        val selectedColors = ArrayList(list.filter { ids.contains(it.value) })

        val view = LayoutInflater.from(mView.activity()).inflate(R.layout.pop_color_layout, null)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.findViewById<TextView>(R.id.title).text = title

        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(0))

        // 多选时标题显示已选颜色，用 + 连接
        val updateTitle = {
            if (isAdd) {
                // Joins the picked names with "+", e.g. picks named A and B give "A+B"; the
                // emptiness check keeps reduce from throwing on an empty list.
                if (selectedColors.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = selectedColors.map { it.name }.reduce { acc, color -> acc + "+" + color }
                } else {
                    view.findViewById<TextView>(R.id.title).text = title
                }
            }
        }
        // Runs once up front so preselected colors appear in the title before any tap.
        updateTitle()

        val gv_pop = view.findViewById<GridView>(R.id.gv_pop)

        gv_pop.adapter = SPAdapter<NewCarConfig>(mView.activity())
                .setLayoutId(R.layout.pop_car_color_item)
                .withData(list)
                .setConverter(SPAdapter.Converter<NewCarConfig> { holder, item, _ ->
                    holder.getView<TextView>(R.id.tv_color).apply {
                        text = item.name
                        if (selectedColors.contains(item)) {
                            setTextColor(0xff009eff.toInt())
                            setBackgroundResource(R.drawable.radiob)
                        } else {
                            setTextColor(0xff666666.toInt())
                            setBackgroundResource(R.drawable.radio_default)
                        }
                    }

                    holder.itemView.setSingleClickListener {
                        // In single-pick mode the choice goes straight to f and the window closes;
                        // the sure button is hidden in this mode.
                        if (count == 1) {
                            f.invoke(arrayListOf(item))
                            window.dismiss()
                        } else {
                            if (selectedColors.contains(item)) {
                                selectedColors.remove(item)
                            } else {
                                // The item with value "0" excludes all others: picking it clears
                                // the selection, and picking anything while an item equal to
                                // NewCarConfig("", "0") is selected replaces that item. With count
                                // 3 and [red, blue] selected, tapping the "0" item gives just that
                                // item, and tapping green afterwards gives [green].
                                if (item.value == "0" || selectedColors.contains(NewCarConfig("", "0"))) {
                                    selectedColors.clear()
                                    selectedColors.add(item)
                                } else if (selectedColors.size >= count) {
                                    // Taps never push the list past count; a preselection from ids
                                    // is the only way it can exceed count.
                                    mView.showMessage("只能组合${count}个颜色")
                                } else {
                                    selectedColors.add(item)
                                }
                            }
                            updateTitle()
                            (gv_pop.adapter as SPAdapter<NewCarConfig>).refresh()
                        }
                    }
                })

        view.findViewById<TextView>(R.id.sure).apply {
            showOrGone(count > 1)
            setSingleClickListener {
                // Confirmation is refused when the preselection left more than count items or
                // nothing is selected.
                if(selectedColors.size > count){
                    mView.showMessage("只能组合${count}个颜色")
                }else{
                    if (selectedColors.isEmpty()) {
                        mView.showMessage("至少选择1个选项")
                    } else {
                        f.invoke(selectedColors)
                        window.dismiss()
                    }
                }
            }
        }

        view.findViewById<View>(R.id.cancel).setOnClickListener {
            window.dismiss()
        }

        view.findViewById<View>(R.id.back).setOnClickListener {
            window.dismiss()
        }

        return window
    }

    /**
     * id is the current price choice; a name of "-1" marks a custom range whose value is
     * "start-end". dis runs on every dismissal, including dismissals after a pick.
     */
    fun createPriceEditPopup(mView: BaseView, id: NewCarConfig?, list: List<NewCarConfig>, dis: () -> Unit, f: (NewCarConfig) -> Unit): PopupWindow {
        val view = LayoutInflater.from(mView.activity()).inflate(R.layout.pop_edit_price_layout, null)
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setOnDismissListener {
            dis.invoke()
        }

        view.findViewById<LinearLayout>(R.id.ll_desc).apply {
            showView()
        }

        val tv_sure = view.findViewById<TextView>(R.id.tv_sure)
        val et_price1 = view.findViewById<RegexEditText>(R.id.ev_price1)
        val et_price2 = view.findViewById<RegexEditText>(R.id.ev_price2)
        val tv_warning = view.findViewById<TextView>(R.id.tv_warning)

        view.findViewById<View>(R.id.v_shadow).setOnClickListener {
            window.dismiss()
        }

        // Empty or unparseable fields count as -1. With start 10 and end 5, isRangeValid returns
        // false, so the button turns gray and the warning is shown because both prices are
        // positive and start exceeds end.
        val updateButton = {
            val startPrice = et_price1.text.toString().toDoubleOrNull() ?: -1.0
            val endPrice = et_price2.text.toString().toDoubleOrNull() ?: -1.0
            if (isRangeValid(startPrice, endPrice)) {
                tv_sure.setBackgroundResource(R.drawable.round_blue_back)
                tv_sure.isClickable = true
            } else {
                tv_sure.setBackgroundResource(R.drawable.round_gray_back)
                tv_sure.isClickable = false
            }

            tv_warning.goneView()
            if (startPrice > 0 && endPrice > 0 && startPrice > endPrice) {
                tv_warning.showView()
            }
        }

        // name 为 "-1" 表示自定义价格区间，value 形如 "起价-止价"
        if (id.isNotNull() && id!!.name == "-1" && id.value!!.isNotEmpty() && id.value!!.split("-").size > 1) {
            // "10-20" fills both fields; "10-" splits into "10" and "", so only the start is
            // filled. The text watchers are added later, so these setText calls do not run
            // updateButton.
            id.value!!.split("-").apply {
                et_price1.setText(this[0])

                if (this[1].isNotEmpty()) {
                    et_price2.setText(this[1])
                }
            }
        } else {
            // Without a custom range to prefill, confirmation starts disabled until the fields
            // make a valid range.
            tv_sure.apply {
                setBackgroundDrawable(mView.activity().resources.getDrawable(R.drawable.round_gray_back))
                isClickable = false
            }
        }

        val priceTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateButton.invoke()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }

        et_price1.addTextChangedListener(priceTextWatcher)
        et_price2.addTextChangedListener(priceTextWatcher)

        // Builds the custom range from the fields: 10 and 20 give "10-20", an empty start with 20
        // gives "0-20", 15 with an empty end gives "15-". Any other combination returns without
        // calling f or closing the window.
        tv_sure.setOnClickListener {
            val startPrice = et_price1.text.toString().toDoubleOrNull() ?: -1.0
            val endPrice = et_price2.text.toString().toDoubleOrNull() ?: -1.0
            NewCarConfig("-1", if (startPrice >= 0 && endPrice > 0 && startPrice <= endPrice) {
                "${formatNumber(startPrice)}-${formatNumber(endPrice)}"
            } else if (startPrice < 0 && endPrice > 0) {
                "0-${formatNumber(endPrice)}"
            } else if (startPrice > 0 && endPrice < 0) {
                "${formatNumber(startPrice)}-"
            } else {
                return@setOnClickListener
            }).apply {
                f.invoke(this)
                window.dismiss()
            }
        }

        val gv_pop = view.findViewById<GridView>(R.id.gv_pop)

        // Preset ranges: a cell is highlighted only when the current choice is a preset (name not
        // "-1") with the same value, and tapping a cell passes it to f and closes the window.
        gv_pop.adapter = ListViewAdapter<NewCarConfig>(mView.activity())
                .setLayoutId(R.layout.pop_car_color_item)
                .withData(list)
                .setConverter(ItemConverter<NewCarConfig> { holder, item ->
                    holder.findView<TextView>(R.id.tv_color).apply {
                        text = item.name
                        if (id.isNotNull() && id!!.value == item.value && id.name != "-1") {
                            setTextColor(mView.activity().resources.getColor(R.color.blue_009eff))
                            setBackgroundResource(R.drawable.radiob)
                        } else {
                            setTextColor(mView.activity().resources.getColor(R.color.text2))
                            setBackgroundResource(R.drawable.radio_default)
                        }
                    }

                    holder.findView<TextView>(R.id.tv_color).setOnClickListener {
                        f.invoke(item)
                        window.dismiss()
                    }
                })

        return window
    }

    // 价格区间是否可以提交，未填写的价格按 -1 处理
    fun isRangeValid(startPrice: Double, endPrice: Double): Boolean {
        // Unfilled prices arrive as -1. Traces: (10, 20) passes the first branch; (-1, 20) also
        // passes it because -1 is at most 20; (15, -1) passes the second; (0, -1) and (-1, -1)
        // fail all three.
        if (endPrice > 0 && startPrice <= endPrice) {
            return true
        } else if (endPrice < 0 && startPrice > 0) {
            return true
        } else {
            return startPrice < 0 && endPrice > 0
        }
    }

    // 整数不显示小数部分
    fun formatNumber(num: Double): String {
        // A value whose floor equals itself prints without decimals, so 12.0 gives "12" and 12.5
        // gives "12.5"; the Int conversion limits the whole-number path to the Int range.
        return if (Math.floor(num) - num == 0.0) {
            Math.floor(num).toInt().toString()
        } else {
            num.toString()
        }
    }

    /**
     * Maps an item's trend to the balance text color; bindItem treats a null trend as "0".
     */
    val colorMap = hashMapOf("-1" to "#23cd77", "0" to "#999999", "1" to "#ff6600")

    /**
     * Binds one NewCarSaleItem into a row's ViewHelper; mine shows the v_line view, otherwise it
     * is hidden but still takes space.
     */
    class SaleItemAdapter(val mContext: Context) {

        fun bindItem(holder: ViewHelper, item: NewCarSaleItem, mine: Boolean = false) {
            if (mine) {
                holder.findView<View>(R.id.v_line).showView()
            } else {
                holder.findView<View>(R.id.v_line).hideView()
            }

            // Top items get the tag image, and the title is passed to LeadingMarginHelper with
            // 50dp converted to pixels and a leading space.
            if (item.is_top) {
                holder.setChecked(R.id.iv_tag, true)
                holder.findView<ImageView>(R.id.iv_tag).loadImageResource(R.drawable.ic_car_stick_tag)

                holder.findView<TextView>(R.id.tv_title).text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + item.title)
            } else {
                holder.setChecked(R.id.iv_tag, false)
                holder.setText(R.id.tv_title, item.title)
            }

            holder.findView<LinearLayout>(R.id.ll_icon_video).run {
                if (item.is_has_video) {
                    showView()
                } else {
                    goneView()
                }
            }

            holder.findView<TextView>(R.id.tv_guide_price).run {
                text = "指导价" + item.guiding_price + "万"
                // The guide price line is removed from layout when the price is null or blank, so
                // no line reads with an empty value.
                showOrGone(item.guiding_price.isNullOrBlank().not())
            }

            holder.setText(R.id.tv_color, item.color_info)
            holder.setText(R.id.tv_area, item.location_info)
            // Only the trimmed price digits get the 16dp size span; the appended unit keeps the
            // view's own size. For "12.5" the span covers characters 0 to 4.
            holder.findView<TextView>(R.id.tv_price).text = SpannableString(item.wholesale_price.orEmpty().trim() + "万").apply {
                setSpan(AbsoluteSizeSpan(mContext.dip(16)), 0, item.wholesale_price.orEmpty().trim().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            holder.findView<TextView>(R.id.tv_balance).apply {
                text = item.balance
                this.textColor = Color.parseColor(colorMap[item.trend ?: "0"])
            }

            holder.setText(R.id.tv_time, item.publish_time)
            // The same drawable serves as placeholder and error image, so a missing or failed
            // picture looks the same as one still loading.
            ImageLoader2.asDrawable(mContext).model(item.car_pic).errorRes(R.drawable.ic_no_car_pic).placeholderRes(R.drawable.ic_no_car_pic)
                    .loadInto(holder.findView(R.id.iv_pic))
        }
    }
}
