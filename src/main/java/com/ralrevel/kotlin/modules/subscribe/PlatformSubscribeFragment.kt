/*
 * Shows the user's platform car-source subscriptions as a paged list with pull-to-refresh and
 * load-more, each row describing its filter as text with an icon before every condition. onStart
 * asks SubscribeApi for car sources and series levels, whose arrival only redraws existing rows,
 * then refreshes the list, which loads page 1. Adding, editing and deleting a subscription each
 * end in another refresh: the filter activity through onActivityResult with requestCode, deletion
 * through SubscribeApi's callback. The fragment listens on EventBus from view creation until
 * onDestroy, and a CommentChangeEvent in that span redraws the rows.
 */
package com.ralrevel.kotlin.modules.subscribe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.PlatformFilter
import com.ralrevel.price.event.CommentChangeEvent
import com.ralrevel.price.help.CarBookFilters
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.DensityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.amoycar.util.CarJsonParser
import com.peldevia.amoycar.util.CommonUtil as Util
import com.peldevia.amoycar.cache.SharedCache
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.IconSpan
import com.peldevia.viewlibrary.refresh.RefreshFooter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_enquiry_subscribe.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlatformSubscribeFragment : MvpFragment() {
    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.fragment_enquiry_subscribe

    /**
     * Next page to request. loadList resets it to 1 on refresh and advances it only after a
     * successful response, so a failed load-more asks for the same page again.
     */
    var page = 1
    /**
     * Shared by the add and edit launches. onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    val requestCode = 4

    var pageSize = 20

    override fun initView() {
        // The converter hands each row to bindViewData. The empty view's button starts the same
        // add flow as the floating button, with bookCarActivityType 2. Editing in bindViewData
        // uses 3 and passes the row as "info".
        refresh_layout
                .setAdapter(
                        ListViewAdapter<PlatformFilter>(context)
                                .setLayoutId(R.layout.item_book_manager_list)
                                .setConverter { h, item -> bindViewData(h as Holder, item) })
                .setRefreshListener { loadList(true) }
                .setEmptyView(
                        RefreshFooter(context)
                                .setButtonBackground(R.drawable.round_btn)
                                .setButtonText("添加订阅")
                                .setButtonClickListener {
                                    startActivityForResult(
                                            Intent(context, PlatformCarFilterActivity::class.java)
                                                    .putExtra("bookCarActivityType", 2)
                                            , requestCode
                                    )
                                }
                )
                .setEmptyTitle("暂未订阅平台车源")
                .setEmptySubtitle("添加订阅条件，有符合条件的新车上架时\n会立即收到通知")
                .setEmptyImage(R.drawable.bg_no_subscribe)
                .setLoadMoreListener { loadList(false) }

        setSingleClickListener(v_subscribe) {
            EventTracker(context)
                    .putParam("来源", "订阅管理平台车源tab悬浮icon")
                    .onEvent("进入平台车源订阅编辑页")

            startActivityForResult(
                    Intent(context, PlatformCarFilterActivity::class.java)
                            .putExtra("bookCarActivityType", 2)
                    , requestCode
            )
        }
    }


    override fun onStart() {
        super.onStart()
        // Both callbacks only redraw the rows already bound, so label text built before this data
        // arrives is rebuilt once it does.
        SubscribeApi.loadCarSources(this) {
            refresh_layout.adapter.refresh()
        }
        //加载车级别
        SubscribeApi.loadSeriesLevels(this) {
            refresh_layout.adapter.refresh()
        }


        //加载列表
        refresh_layout.refresh()
    }

    fun loadList(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        // A response with status false shows its message and reports a request error without
        // touching page or the floating button.
        HttpUtil.Builder("pro/v1/subscribe/lists")
                .Params("page", page.toString())
                .Params("page_size", pageSize.toString())
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        showError(it.msg)
                        refresh_layout.onRequestError()
                        return@subscribe
                    }
                    // Example: a refresh requests page 1 and page becomes 2, so the next load-more
                    // asks for page 2, then 3.
                    page += 1

                    // A response without "lists" is treated as an empty array, so an empty list is
                    // bound instead of a parse failure.
                    val json = JsonUtils.getString2(it.data, "lists") ?: "[]"
                    // 带通配符的参数化类型取原始类型，否则去掉类型中的通配符
                    val type = object : TypeToken<List<PlatformFilter>>() {}.type
                    // The TypeToken yields List<PlatformFilter>, a ParameterizedType. When
                    // isWildcard reports it, Gson parses with the raw List type. Otherwise it uses
                    // the type after removeTypeWildcards strips the wildcards.
                    val rawType: Type = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                    val list: List<PlatformFilter> = Gson().fromJson(json, rawType)
                    if (refresh) {
                        refresh_layout.setData(list)
                    } else {
                        refresh_layout.addData(list)
                    }
                    // The floating subscribe button follows the page just loaded on a refresh. A
                    // load-more page that comes back empty leaves it as it is.
                    if (refresh || list.isNotEmpty()) {
                        v_subscribe.showOrGone(list.isNullOrEmpty().not())
                    }
                }, {
                    // Network or parsing failures also hide the floating button, unlike
                    // status-false responses, which leave it as it was.
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    goneView(v_subscribe)
                })
    }

    /**
     * Runs for every bound row. The delete, edit and open handlers each capture this row's item.
     */
    fun bindViewData(holder: Holder, item: PlatformFilter) {
        holder.setText(R.id.model, item.title)
        //消息提示
        holder.getView<TextView>(R.id.msg).showOrGone(item.isHas_new)

        //详情
        holder.getView<TextView>(R.id.lable).text = buildFilterText(item)

        holder.getView<RelativeLayout>(R.id.delete).setOnClickListener {
            DialogBuilder2(context)
                    .hideTitleBar()
                    .setSureColor(R.color.blue)
                    .setMessage("是否删除此条订阅条件")
                    .setSureText("是")
                    .setSureListener {
                        // deleteSubscription reloads the list only after the server confirms.
                        deleteSubscription(item.id)
                    }.create()
                    .show()
        }

        holder.getView<RelativeLayout>(R.id.alter).setOnClickListener {
            EventTracker(context)
                    .putParam("来源", "订阅管理平台车源tab修改条件")
                    .onEvent("进入平台车源订阅编辑页")

            startActivityForResult(
                    Intent(context, PlatformCarFilterActivity::class.java)
                            .putExtra("bookCarActivityType", 3)
                            .putExtra("info", item)
                    , requestCode
            )
            // Hides the new-message badge right away. The next bind sets it again from
            // item.isHas_new.
            goneView(holder.getView<TextView>(R.id.msg))
        }
        holder.itemView.setOnClickListener {
            EventTracker(context)
                    .putParam("来源", "订阅管理平台车源tab")
                    .onEvent("进入平台车源订阅条件结果页")
            // Opened without a request code, so coming back from the result list does not reload
            // this list.
            startActivity(Intent(context, PlatformListActivity::class.java)
                    .putExtra("info", item))
        }
    }

    /**删除订阅条件*/
    fun deleteSubscription(id: String) {
        // Only the success callback runs. It reloads the whole list through refresh_layout, not
        // just the removed row.
        SubscribeApi.deleteSubscribe(this, id) {
            refresh_layout.refresh()
        }
    }

    /**
     * 组合标签
     */
    /** A car level id named from the series levels SubscribeApi.loadSeriesLevels cached (null when unknown). */
    private fun levelName(id: String): String = SharedCache.priceTwoList?.firstOrNull { it.attach == id }?.main ?: ""

    /**
     * Appends one segment for each condition that is set, in a fixed order. Each segment starts
     * with the marker and ends with spaces. Empty values and "0" are skipped, and "-1" is also
     * skipped for engine. Afterwards every occurrence of the marker is covered by the subscription
     * icon.
     */
    private fun buildFilterText(filter: PlatformFilter): SpannableString {
        var data = "";

        // Placeholder text that the loop at the end covers with an icon span. Each segment
        // contributes one occurrence.
        val arrow = "IMG"


        if (!Util.isNullOrEmpty(filter.year) && filter.year != "0")
            data += arrow + CarConfigureUtil.getYearText(filter.year) + "    "


        if (filter.city_name.isNullOrBlank().not())
            data += arrow + filter.city_name + "    "


        //屏蔽城市
        var beShieldCity = ""
        if (!filter.ignore_cities.isNullOrEmpty()) {
            // City ids are mapped to names and joined with commas. An unknown id becomes an empty
            // name. The isNullOrEmpty check above guarantees reduce has at least one element.
            beShieldCity = filter.ignore_cities.map { CityHelp.getCityNameById(it.city) ?: "" }.reduce { acc, s -> "$acc,$s" } ?: ""
            if (!Util.isNullOrEmpty(beShieldCity))
                data += arrow + "屏蔽:" + beShieldCity + "    "
        }

        //公里数
        if (!Util.isNullOrEmpty(filter.mile) && filter.mile != "0") {
            // Mileage is stored as a range such as "3-5". That splits into ["3","5"] and is passed
            // on as "3-5" to getMileText.
            val ss = filter.mile!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ss[0].toFloatOrNull()!=null ||  ss[1].toFloatOrNull()!=null){
                data += arrow + CarConfigureUtil.getMileText(ss[0] + "-" + (if (ss.size > 1) ss[1] else  "0")) + "    "
            }
        }

        //价格
        if (!Util.isNullOrEmpty(filter.price) && filter.price != "0")
            // A range such as "5-10" gets the plain unit suffix, giving "5-10万". A single value
            // such as "10" gets the open-ended suffix instead.
            data += arrow + pick(filter.price!!.contains("-"), "${filter.price}万", "${filter.price}万及以上") + "    "

        val sellerType = Util.getSellerTypeName(filter.seller_type)
        if (!Util.isNullOrEmpty(sellerType) && sellerType != "0")
            data += arrow + sellerType + "    "

        // The label is picked before the check below. "0" selects the naturally aspirated text and
        // any other value the turbo text. It is shown only when engine is set and is not "-1".
        val engine = pick(filter.engine == "0", "自然吸气", "涡轮增压")

        //进气方式
        if (!Util.isNullOrEmpty(filter.engine) && filter.engine != "-1")
            data += arrow + engine + "    "

        //排量
        if (Util.isValidString(filter.liter) && filter.liter != "0")
            data += arrow + pick(filter.liter!!.contains("-"), "${filter.liter}L", "${filter.liter}L及以上") + "    "

        //颜色
        if (!Util.isNullOrEmpty(filter.color)) {
            data += arrow + filter.color + "  "
        }

        //变速箱
        val gearType = filter.gear.orEmpty()
        if (!Util.isNullOrEmpty(gearType) && gearType != "0")
            data += arrow + CarConfigureUtil.getGearText(gearType) + "  "


        //原产地
        if (!Util.isNullOrEmpty(filter.maker_type) && filter.maker_type !="0")
            data += arrow + Util.getOriginName(filter.maker_type) + "    "

        //来源
        if (Util.isValidString(filter.car_source)) {
            // car_source is a comma-separated key list. Only keys that CarJsonParser can name are
            // kept, one named key is excluded, and the names of the rest are joined with commas.
            val array = filter.car_source!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().filter { (Util.isValidString(CarJsonParser.findMainByAttach(it)) && it != "che300_prefer") }
            var sour = ""
            if (array.isNotEmpty()) {
                sour = array.map { CarJsonParser.findMainByAttach(it) }.reduce { acc, s -> "$acc,$s" } ?: ""
            }

            if (!Util.isNullOrEmpty(sour)) {
                data += "$arrow$sour    "
            }
        }

        //标准
        if (!Util.isNullOrEmpty(filter.ds) && filter.ds != "0") {
            data += arrow + CarConfigureUtil.getStandardText(filter.ds) + "    "
        }

        //燃料
        val fuel = Util.getFuelTypeName(filter.fuel_type ?: "")
        if (!Util.isNullOrEmpty(fuel))
            data += arrow + fuel + "    "

        val level = filter.level
        //级别
        if (Util.isValidString(level)) {
            var data1 = "";
            // Keeps only level ids that levelName can resolve. When any remain, the joined names
            // replace the concatenation built by forEach. Example: "1,2", both known, gives
            // "Name1,Name2". If none resolve, data1 stays empty and no segment is added.
            val checked = level!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().filter { Util.isValidString(levelName(it)) }
            checked.forEach { key ->
                if (Util.isValidString(levelName(key))) {
                    data1 += levelName(key)
                }
            }
            if (checked.isNotEmpty()) {
                data1 = checked.map { levelName(it) }.reduce { acc, s -> "$acc,$s" }
            }
            if (!Util.isNullOrEmpty(data1))
                data += arrow + data1 + "    "

        }

        //驱动形式
        val drive = pick(filter.drive_type == "2", "四驱", "两驱")
        if (Util.isValidString(filter.drive_type) && filter.drive_type != "0") {
            data += arrow + drive + "    "
        }

        //车身类型
        if (Util.isValidString(filter.body_type)) {
            val attarr = filter.body_type!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val vartemplist = attarr.mapNotNull {
                // Body type keys are looked up in CarBookFilters.bodyTypeNames and joined with
                // commas. Keys without a name are skipped.
                CarBookFilters.bodyTypeNames[it]
            }.joinToString(",")

            if (Util.isValidString(filter.body_type)) {
                data += arrow + vartemplist + "    "
            }
        }

        //特殊配置
        if (!filter.highlight_configs.isNullOrEmpty()){
            // The isNullOrEmpty check above ensures reduce gets at least one name. The names are
            // joined with commas.
            val configNames = filter.highlight_configs.map { it.name }.reduce { acc, s -> "$acc,$s" }
            if (!Util.isNullOrEmpty(configNames))
                data += arrow + configNames + "    "
        }

        val pattern = Pattern.compile(arrow)
        val matcher = pattern.matcher(data)
        val list = ArrayList<IconSpan.Range>()
        // "IMG" has no regex metacharacters, so the pattern matches the marker literally. Each
        // match records its start and end, one range for each segment added above.
        while (matcher.find()) {
            list.add(IconSpan.Range().apply {
                start = matcher.start()
                end = matcher.end()
            })
        }
        val spannableString = SpannableString(data)
        for (item in list) {
            // 创建相应的IconSpan
            val span: IconSpan = IconSpan(context, R.drawable.ic_subscription, DensityUtils.dp2px(context, 12f), DensityUtils.dp2px(context, 12f))
            spannableString.setSpan(
                    span,
                    item.start,
                    item.end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Cancelled or failed results never reload the list, whatever their request code.
            resultCode != Activity.RESULT_OK -> return
            requestCode == this.requestCode -> {
                refresh_layout.refresh()
            }
        }
    }

    /**刷新列表*/
    fun reloadList() {
        // Refresh is re-enabled before refreshing, so the reload starts even if pull-to-refresh
        // was switched off earlier.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    @Subscribe
    fun refreshListDataEvent(event: CommentChangeEvent) {
        // Safe calls are used because registration lasts until onDestroy. An event can therefore
        // arrive after the view is gone, when refresh_layout is null.
        refresh_layout?.adapter?.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check keeps a recreated view from registering the fragment twice. EventBus throws
        // when the same subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView. It runs once for the fragment's whole
        // lifetime, not once for each view.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
