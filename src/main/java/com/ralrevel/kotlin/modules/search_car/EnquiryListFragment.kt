/*
 * Shows a paged, filterable list of peer-sale car listings, plus a horizontal row of notice cards
 * above it. All filter state lives in the string map `params`, with `brandId`, `seriesId`,
 * `brandName` and `seriesName` mirroring the brand and series entries. Each filter entry point
 * (car selector, vehicle-age popup, AddBookActivity in filter mode, removable tags, incoming
 * arguments) edits `params`, then calls `updateTags` and `loadData(true)`. `loadData` rebuilds a
 * signed request from `params`, `page` and the `maxPageId` cursor, and fills or extends
 * `refresh_layout`. `buildEnquiryInfo` turns the same map into a BookEnquiryInfo, which is used
 * both to pre-fill the filter screen and to create a subscription.
 */
package com.ralrevel.kotlin.modules.search_car

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.imgloader.ImageLoader2
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.LeadingMarginHelper
import com.ralrevel.kotlin.help.NoticeCardLoader
import com.ralrevel.kotlin.modules.cars.NewCarConfigHelper
import com.ralrevel.kotlin.modules.subscribe.SubscribeApi
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.parseIntOrDefault
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.AddBookActivity
import com.ralrevel.price.data.BookCarInfo
import com.ralrevel.price.data.BookCarListInfo
import com.ralrevel.price.data.BookEnquiryInfo
import com.ralrevel.price.data.City
import com.ralrevel.price.data.NoticCardInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.DensityUtils
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.amoycar.data.ModelInfo
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.amoycar.util.ViewUtils
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.retrofit.interfaces.Success
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonFieldUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.fragment_enquiry_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType

/**
 * Implements ParamsCallback so that a search map from outside can replace the current filters
 * through `onParams`.
 */
class EnquiryListFragment : MvpFragment(), ParamsCallback {
    override fun initData() {}


    /**
     * Assigned in `initViews` before `loadArguments` runs, so the first `updateTags` call always
     * finds it initialised.
     */
    lateinit var tagAdapter: ListViewAdapter<TagInfo>
    /**
     * One-based page number sent to the server. It resets to 1 on refresh and only advances when a
     * response reports a next page.
     */
    var page = 1
    /**
     * Paging cursor copied from the last successful response. It is sent as max_page_id only when
     * `page` is above 1, and cleared on every refresh.
     */
    private var maxPageId = ""
    /**
     * Filter state keyed by request field name. Values are list indexes or comma-separated index
     * lists, for example color "1,3", except "city", which holds a JSON array of City objects. A
     * missing key, "" or "0" means no filter on that field.
     */
    var params: MutableMap<String, String> = HashMap()
    /**
     * Mirrors params["brand_id"]; 0 means no brand. The car selector also maps the -1 it may
     * return to 0.
     */
    var brandId = 0
    var seriesId = 0
    /**
     * Every assignment in this class sets it to 0, so params["model_id"] is always written as "0".
     */
    var modelId = 0
    /**
     * Display name for the brand tag and for BookEnquiryInfo. It is only used while
     * params["brand_id"] is set and not "0".
     */
    var brandName: String? = null
    var seriesName: String? = null
    /**
     * Sent as page_size and also included in the string passed to Crypt.b, so a change here alters
     * both.
     */
    private val pageSize = 20
    override fun getLayoutId(): Int {
        return R.layout.fragment_enquiry_list
    }

    companion object {
        private val titleFormat = "{0}上牌—{1}万公里—{2}"
    }

    /**
     * The order matters: list, adapters and click handlers are set up first, and `loadArguments`
     * runs last because it may call `updateTags`, which needs `tagAdapter` and the tag views.
     */
    override fun initViews() {
        initNoticeList()
        // Each row is bound by `bindListData`. Pull-to-refresh reloads from page 1, and load-more
        // requests the next page using the stored cursor.
        refresh_layout.setAdapter(RBAdapter<BookCarInfo>(mContext).setLayoutId(R.layout.item_enquiry_list).setConverter(this::bindListData))
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadData(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadData(false)
                    }
                }
                )
                .setEmptyView(RefreshEmptyView(mContext)
                        .setEmptyImage(R.drawable.img_no_car_source)
                        .setEmptyText("暂无符合条件的车源"))
                .recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // The back-to-top button is shown only once scrolling stops with the first
                    // fully visible row past index 0. Dragging and settling always hide it.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                //停止滚动，列表不在顶部时显示回顶图标
                                var lm = refresh_layout.recyclerView.layoutManager as LinearLayoutManager
                                // RecyclerView returns NO_POSITION (-1) when no row is fully
                                // visible, which falls into the hide branch below.
                                var firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition()
                                Log.i("firstPosition", firstVisibleItemPosition.toString())
                                if (firstVisibleItemPosition > 0) {
                                    v_top.showView()
                                } else {
                                    v_top.goneView()
                                }
                            }
                            RecyclerView.SCROLL_STATE_SETTLING -> {
                                //滚动过程，图标消失
                                v_top.goneView()
                            }
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                //滚动过程，图标消失
                                v_top.goneView()
                            }
                        }
                    }
                })
        // Jumps straight to the first row; no smooth scroll is requested.
        v_top.setSingleClickListener {
            refresh_layout.recyclerView.scrollToPosition(0)
        }
        // Each tag shows only its display value. Tapping one passes the TagInfo to `removeTag`,
        // which uses its `type` to decide what to clear.
        tagAdapter = ListViewAdapter<TagInfo>(mContext)
                .setLayoutId(R.layout.select_item)
                .setConverter(ItemConverter<TagInfo> { holder, item -> holder.setText(R.id.tv_text, item.value) })
        tag_list_view!!.adapter = tagAdapter
        tag_list_view!!.setOnItemClickListener { _, _, position, _ -> removeTag((tag_list_view.adapter.getItem(position) as TagInfo)) }
        // After the login check, opens the subscription editor with no extras, unlike `ll_chose`,
        // which opens it in filter mode.
        v_subscribe.onClick {
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    EventTracker(mContext)
                            .addParam("来源", "同行批发列表悬浮icon")
                            .sendEvent("进入同行批发订阅编辑页")
                    startActivity(Intent(mContext, AddBookActivity::class.java))
                }
            })
        }
        // Creates a subscription from the current filters. Fields that are empty or "0" are
        // skipped, so an unfiltered field is simply absent from the request.
        fl_subscribe.onClick {
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    val bookEnquiryInfo = buildEnquiryInfo()
                    val params = HashMap<String, String>()
                    // Brand and series come from the mirror fields rather than from `params`; the
                    // two are kept in step by every code path that changes them.
                    if (brandId != 0) {
                        params.put("brand_id", "$brandId")
                    }
                    if (seriesId != 0) {
                        params.put("series_id", "$seriesId")
                    }
                    if (!StringUtil.isEmpty(bookEnquiryInfo.year) && bookEnquiryInfo.year != "0") {
                        params.put("year", bookEnquiryInfo.year)
                    }
                    // A non-empty area list is sent as a JSON array string. For example, one City
                    // element becomes a one-element array under "area".
                    if (bookEnquiryInfo.area != null && bookEnquiryInfo.area.size > 0) {
                        val areas = JsonUtils.listToJson(bookEnquiryInfo.area)
                        params.put("area", areas)
                    }
                    if (!StringUtil.isEmpty(bookEnquiryInfo.gear) && bookEnquiryInfo.gear != "0") {
                        params.put("gear", "${bookEnquiryInfo.gear}")
                    }
                    if (!StringUtil.isEmpty(bookEnquiryInfo.mile) && bookEnquiryInfo.mile != "0") {
                        params.put("mile", bookEnquiryInfo.mile)
                    }
                    if (!StringUtil.isEmpty(bookEnquiryInfo.color) && bookEnquiryInfo.color != "0") {
                        params.put("color", bookEnquiryInfo.color)
                    }
                    if (!StringUtil.isEmpty(bookEnquiryInfo.discharge) && bookEnquiryInfo.discharge != "0") {
                        params.put("discharge", bookEnquiryInfo.discharge)
                    }
                    SubscribeApi.addInquireSubscribe(this@EnquiryListFragment, params)
                }
            })
        }
        // Opens the car selector at level 2 with a "no limit" option allowed. The result replaces
        // brand and series and always clears the free-text model_name filter.
        ll_model.onClick {
            ActivityResultLauncher.with(context!!)
                    .launch(Intent(context, CarSelectorActivity::class.java), "enableNoLimit" to true, "category" to "buy", "carSelectLevel" to 2)
                    .compose(bindActivityEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        var modelInfo: ModelInfo? = null
                        // The presence of the "noLimit" extra tells the two result shapes apart.
                        // Only this branch normalises -1 ids to 0.
                        if (it.getStringExtra("noLimit") != null) {
                            params.remove("model_name")
                            brandId = it.getIntExtra("brandId", 0)
                            // -1 is folded into 0 so that `updateTags` hides the tag and
                            // `loadData` sends the same "0" as an unset brand.
                            if (brandId == -1) {
                                brandId = 0
                            }
                            seriesId = it.getIntExtra("seriesId", 0)
                            if (seriesId == -1) {
                                seriesId = 0
                            }
                            modelId = 0
                            brandName = it.getStringExtra("brandName")
                            seriesName = it.getStringExtra("series_name")
                        } else {
                            params.remove("model_name")
                            modelInfo = it.getSerializableExtra("modelInfo") as ModelInfo
                            brandId = it.getIntExtra("brandId", 0)
                            seriesId = it.getIntExtra("seriesId", 0)
                            modelId = 0
                            brandName = it.getStringExtra("brandName")
                            seriesName = it.getStringExtra("series_name")
                        }
                        EventTracker(mContext)
                                .addParam("品牌", brandName)
                                .sendEvent("同行批发品牌选择器")
                        EventTracker(mContext)
                                .addParam("车系", seriesName)
                                .sendEvent("同行批发品牌选择器")
                        // Written even when 0. `updateTags` and `buildEnquiryInfo` both treat "0"
                        // as unset, so no tag appears for it.
                        params["brand_id"] = "$brandId"
                        params["series_id"] = "$seriesId"
                        params["model_id"] = "$modelId"
                        updateTags()
                        loadData(true)
                    }, { it.printStackTrace() })
        }

        // Highlights the age selector while its popup is open; the dismiss listener below restores
        // the grey text and down arrow.
        ll_status.onClick {
            tv_status_text!!.setTextColor(resources.getColor(R.color.blue_2a8cff))
            v_status_img!!.setBackgroundDrawable(resources.getDrawable(R.drawable.up_arrow))
            // A missing or empty age is shown as "0", the popup's unset choice.
            var year = params.get("vehicle_age")
            if (isEmptyStr(year)) {
                year = "0"
            }
            val choseWindow = PopupHelper3.showMileagePopup(true, mContext, "year", CarConfigureUtil.yearList, year, object : PopupHelper3.OnChoseListener {
                override fun chose(newTx: String) {
                    // Choosing "0" deletes the key instead of storing "0", which keeps the tag
                    // list and the request free of an empty age filter.
                    if (newTx != "0")
                        params.put("vehicle_age", newTx)
                    else
                        params.remove("vehicle_age")
                    updateTags()
                    loadData(true)
                }
            })
            choseWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    tv_status_text!!.setTextColor(resources.getColor(R.color.gray_666666))
                    v_status_img!!.setBackgroundDrawable(resources.getDrawable(R.drawable.down_arrow_d))
                }
            })
            // Shown pinned to the bottom centre of `ll_content`.
            choseWindow.showAtLocation(ll_content, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }

        // Opens AddBookActivity in filter mode, pre-filled from the current state through
        // `buildEnquiryInfo`. The returned Intent is merged into `params` before the tags and list
        // are rebuilt.
        ll_chose.onClick {
            ActivityResultLauncher.with(context!!)
                    .launch(Intent(context, AddBookActivity::class.java), "filter" to true, "info" to buildEnquiryInfo())
                    .compose(bindActivityEvent(ActivityEvent.DESTROY))
                    .subscribe({ data ->
                        applyFilterIntent(data)
                        updateTags()
                        loadData(true)
                    }, { it.printStackTrace() })
        }

        loadArguments()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Rows come in two kinds: show_type "2" is a full-width guide image and anything else is a car
     * row. Because views are recycled, each branch sets the visibility of both `rl_content` and
     * `iv_guide`.
     */
    fun bindListData(holder: ViewHelper, item: BookCarInfo) {
        if (item.isIs_has_video) {
            holder.findView<LinearLayout>(R.id.ll_icon_video).showView()
        } else {
            holder.findView<LinearLayout>(R.id.ll_icon_video).goneView()
        }
        var iv_guide = holder.findView<ImageView>(R.id.iv_guide)
        if (item.show_type == "2") {
            holder.findView<View>(R.id.rl_content).goneView()
            iv_guide.showView()
            // The guide keeps the aspect ratio given in item.params. Example: a 1080 px screen
            // minus 30 dp (90 px at density 3) gives 990. With params width 690 and height 200,
            // the height is 990 × 200 / 690 = 286.9, truncated to 286.
            var width = (ScreenUtils2.getScreenWidth(mContext) - requireActivity().dip(30)).toFloat()
            iv_guide.layoutParams.height = ((width * item.params.height) / item.params.width).toInt()
            iv_guide.loadImage(item.params.pic_url)
            iv_guide.onClick {
                EventTracker(mContext)
                        .addParam("来源", "平台车源列表")
                        .sendEvent("进入发布同行圈页面")
                Router.build(item.params.action).go(mContext)
            }
            // Returns early so that none of the car-row bindings below run for a guide row.
            return
        }

        holder.findView<View>(R.id.rl_content).showView()
        iv_guide.goneView()

        // Pinned rows check `iv_tag` and indent the model text by 50 dp, leaving room for the
        // stick badge drawn over its start.
        if (item.isStick) {
            holder.setChecked(R.id.iv_tag, true)
            holder.findView<ImageView>(R.id.iv_tag).loadImageResource(R.drawable.ic_car_stick_tag)
            holder.findView<TextView>(R.id.model).text = LeadingMarginHelper
                    .createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + item.model_name)
        } else {
            holder.setChecked(R.id.iv_tag, false)
            holder.setText(R.id.model, item.model_name)
        }


        holder.setText(R.id.lable, item.desc)
        holder.findView<ImageView>(R.id.img)
                .apply {
                    // A null picture is passed as an empty string, and the same default car
                    // drawable is used as both placeholder and error image.
                    ImageLoader2.asDrawable(mContext).model(item.pic ?: "")
                            .errorRes(R.drawable.enquiry_default_car)
                            .placeholderRes(R.drawable.enquiry_default_car)
                            .loadInto(this)
                }
        holder.setText(R.id.time, item.create_time)
        holder.setText(R.id.price, item.priceDesc)
        // `getLabelIconRes` returns -1 when the type has no label icon, and in that case the label
        // view is hidden.
        val labelIconRes = ViewUtils.getLabelIconRes(item.getType().toString())
        val iv_label = holder.findView<ImageView>(R.id.iv_label)
        if (labelIconRes != -1) {
            iv_label.visibility = View.VISIBLE
            ImageUtil.load(labelIconRes, iv_label)
        } else {
            iv_label.visibility = View.GONE
        }
        // Records the tapped row's index in the adapter data in `selectedPosition` (-1 if it is no
        // longer there), then routes to the detail page with the row's car_id.
        holder.findView<View>(R.id.rl_content).setOnClickListener {
            refresh_layout!!.adapter.data.indexOf(item).run {
                selectedPosition = this
            }
            Router.build("che300://open/native/enquiry_detail?carid=" + item.car_id + "&src=" + "同行批发列表").go(mContext)
        }
    }

    /**
     * Requests three notice cards. The horizontal list is configured and made visible only inside
     * the callback, so it stays in its layout default state until cards arrive.
     */
    private fun initNoticeList() {
        NoticeCardLoader.loadCarCardList(3, this) { cards ->
                    rv_notice.layoutManager = LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false)
                    rv_notice.adapter = RBAdapter<NoticCardInfo>(mContext)
                            .withData(cards)
                            .setLayoutId(R.layout.item_notice_card_list)
                            .setConverter(ItemConverter<NoticCardInfo> { holder, item ->
                                if (item.isMore == "1") {
                                    holder.findView<View>(R.id.ll_more).showView()
                                    holder.findView<View>(R.id.ll_item).goneView()
                                    holder.setText(R.id.tv_more, item.title)
                                    holder.itemView.onClick {
                                        EventTracker(mContext)
                                                .addParam("来源", "同行批发-更多车源卡片")
                                                .sendEvent("进入易达自营车源")
                                        Router.build(item.link).go(mContext)
                                    }
                                } else {
                                    holder.findView<View>(R.id.ll_item).showView()
                                    holder.findView<View>(R.id.ll_more).goneView()
                                    holder.setText(R.id.tv_title, item.title)
                                    holder.setText(R.id.tv_text, item.desc)
                                    holder.itemView.onClick {
                                        var bundle = Bundle()
                                        bundle.putString("url", item.url)
                                        // Only links containing "open/native" also receive the
                                        // card title, and the two kinds are tracked under
                                        // different events.
                                        if (item.link.contains("open/native")) {
                                            bundle.putString("title", item.title)
                                            EventTracker(mContext)
                                                    .addParam("来源", "同行批发顶部专场卡片")
                                                    .sendEvent("进入卡片专场")
                                        } else {
                                            EventTracker(mContext)
                                                    .addParam("车型名称", item.id)
                                                    .sendEvent("进入批量车源详情")
                                        }
                                        Router.build(item.link).with(bundle).go(mContext)
                                    }

                                }
                            })
                    rv_notice.showView()
                }
    }

    /**
     * A search map passed in the arguments is applied once through `onParams`, which also starts
     * the refresh, and then removed from the arguments. Without such a map, the list just
     * refreshes with the current filters.
     */
    private fun loadArguments() {
        arguments?.getSerializable("CarSearchMapKey")?.run {
            onParams(this as HashMap<String, String>)
            arguments!!.remove("CarSearchMapKey")
        } ?: startRefresh()
    }

    /**
     * 应用搜索参数
     *
     * @param searchParam
     */
    override fun onParams(searchParam: HashMap<String, String>) {
        // Replaces every filter. A non-blank model name wins and leaves brand and series unset.
        // Otherwise brand and series come from the map, with missing ids stored as "0". Example:
        // {brand: "5", brandName: "X"} gives brand_id "5", series_id "0", brandName "X".
        params.clear()
        params.put("model_name", searchParam.get(NewCarConfigHelper.modelNameKey).orEmpty())
        if (params["model_name"].isNullOrBlank()) {
            params.remove("model_name")
            params.put("brand_id", searchParam["brand"] ?: "0")
            params.put("brand_name", searchParam["brandName"].orEmpty())
            params.put("series_id", searchParam["series"] ?: "0")
            params.put("series_name", searchParam["series_name"].orEmpty())
            brandId = params["brand_id"].parseIntOrDefault()
            seriesId = params["series_id"].parseIntOrDefault()
            brandName = params["brand_name"]
            seriesName = params["series_name"]
        }
        updateTags()
        startRefresh()
    }

    /**
     * Shows the refresh indicator and asks `refresh_layout` to refresh. It is used by
     * `loadArguments`, `onParams` and `lazyLoad`.
     */
    fun startRefresh() {
        refresh_layout.setRefreshing(true)
        refresh_layout.refresh()
    }

    /**
     * Merges the filter screen's result into `params`. For most fields a non-empty extra is stored
     * and an empty or missing one removes the key.
     */
    private fun applyFilterIntent(intent: Intent) {
        val vehicleAge = intent.getStringExtra("vehicle_age")
        if (!vehicleAge.isNullOrEmpty()) {
            params.put("vehicle_age", vehicleAge)
        } else {
            params.remove("vehicle_age")
        }
        val cityList = intent.getStringExtra("cityList")
        // City is updated only when the extra is non-empty and contains no entry with prov_id 0.
        // Otherwise the previous "city" value is kept as it is.
        if (isNotEmptyStr(cityList)) {
            if (!cityList!!.contains("prov_id\":0")) {
                if (cityList.length > 0) {
                    params.put("city", cityList)
                } else
                    params.remove("city")
            }
        }

        val mileAge = intent.getStringExtra("mile_age")
        if (!mileAge.isNullOrEmpty()) {
            params.put("mile_age", mileAge)
        } else {
            params.remove("mile_age")
        }

        if (!intent.getStringExtra("color").isNullOrEmpty()) {
            params.put("color", intent.getStringExtra("color")!!)
        } else {
            params.remove("color")
        }

        if (!intent.getStringExtra("gear_type").isNullOrEmpty()) {
            params.put("gear_type", intent.getStringExtra("gear_type")!!)
        } else {
            params.remove("gear_type")
        }

        if (!intent.getStringExtra("discharge_standard").isNullOrEmpty()) {
            params.put("discharge_standard", intent.getStringExtra("discharge_standard")!!)
        } else {
            params.remove("discharge_standard")
        }

        params.put("color", intent.getStringExtra("color").orEmpty())
        params.put("gear_type", intent.getStringExtra("gear_type").orEmpty())
        params.put("discharge_standard", intent.getStringExtra("discharge_standard").orEmpty())
        // Brand and series are always overwritten from the result, with 0 when absent, and written
        // back into `params` as strings.
        brandId = intent.getIntExtra("brand_id", 0)
        seriesId = intent.getIntExtra("series_id", 0)
        brandName = intent.getStringExtra("brand_name")
        seriesName = intent.getStringExtra("series_name")
        params.put("brand_id", brandId.toString())
        params.put("series_id", seriesId.toString())
        // brand_id was just written as a non-blank number string, so this branch always runs and
        // the free-text model filter is dropped.
        if (!params["brand_id"].isNullOrBlank()) {
            params.remove("model_name")
        }

    }

    /**
     * Each time the base class triggers its lazy load, the list is refreshed with the current
     * filters.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        startRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Index in the list adapter's data of the last car row tapped, or -1 before any tap or when
     * the row was not found.
     */
    private var selectedPosition = -1

    /**
     * 删除标签
     *
     * @param tagInfo
     */
    private fun removeTag(tagInfo: TagInfo) {
        // Single-valued filters are removed outright. Multi-valued ones (color,
        // discharge_standard) drop only the entries matching the tapped tag.
        if ((tagInfo.type == "model_name")) {
            params.remove(tagInfo.type)
        } else if (tagInfo.type == "vehicle_age") {
            params.remove(tagInfo.type)
        } else if (tagInfo.type == "mile_age") {
            params.remove(tagInfo.type)
        } else if (tagInfo.type == "color") {
            // Color indexes whose label in old_colorList equals the tag text are dropped. Example:
            // "1,3,4" with a tag for index 3 builds ",1,4", and stripping the leading comma stores
            // "1,4". If nothing remains, the key is removed.
            var list = params[tagInfo.type]
            if (CommonUtil.isValidString(list)) {
                val split = list!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var newList = ""
                for (i in split) {
                    if (CarConfigureUtil.old_colorList[i.toInt()] != tagInfo.value) {
                        newList += "," + i
                    }
                }
                if (newList == "") {
                    params.remove(tagInfo.type)
                } else {
                    newList = newList.substring(1)
                    params.put(tagInfo.type, newList)
                }

            }
        } else if (tagInfo.type == "gear_type") {
            params.remove(tagInfo.type)
        } else if (tagInfo.type == "discharge_standard") {
            var list = params[tagInfo.type]
            if (CommonUtil.isValidString(list)) {
                val split = list!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var newList = ""
                for (i in split) {
                    // Same rebuild as for color, except that labels are compared through
                    // `getStandardText`.
                    if (CarConfigureUtil.getStandardText(i) != tagInfo.value) {
                        newList += "," + i
                    }
                }
                if (newList == "") {
                    params.remove(tagInfo.type)
                } else {
                    newList = newList.substring(1)
                    params.put(tagInfo.type, newList)
                }
            }
        } else if (tagInfo.type == "brand_id") {
            // Removing the brand also clears series and model, because a series only has meaning
            // under its brand. The name fields are left as they are; `updateTags` ignores them
            // once the ids are gone.
            if (CommonUtil.isValidString(params[tagInfo.type])) {
                params.remove("brand_id")
                params.remove("series_id")
                params.remove("model_id")
                brandId = 0
                seriesId = 0
                modelId = 0
            }
        } else if (tagInfo.type == "series_id") {
            if (CommonUtil.isValidString(params[tagInfo.type])) {
                params.remove("series_id")
                params.remove("model_id")
                seriesId = 0
                modelId = 0
            }
        } else if (tagInfo.type.contains("city")) {
            val city = params["city"]
            if (CommonUtil.isValidString(city)) {
                // The key is removed first and written back only when the parsed list is
                // non-empty, so an empty stored list ends up with no city filter at all.
                params.remove("city")
                // 泛型含通配符时按原始类型解析
                val cityType = object : TypeToken<ArrayList<City>>() {}.type
                val cityListType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
                val cities: ArrayList<City> = Gson().fromJson(city!!, cityListType)
                val split = tagInfo.type.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (cities.size > 0) {
                    for (item in cities) {
                        if ("" + item.city_id == split[2] && "" + item.prov_id == split[1]) {
                            // Stops right after removing the first match, so the for-each iterator
                            // never moves on after the list was changed, and duplicates of the
                            // same city lose only one entry.
                            cities.remove(item)
                            break
                        }
                    }
                    val areas = JsonUtils.listToJson(cities)
                    params.put("city", areas)
                }

            }
        } else if ("status" == tagInfo.type) {
            if (CommonUtil.isValidString(params[tagInfo.type])) {
                params.remove("status")
            }
        }
        // Every removal rebuilds the tags and reloads from page 1.
        updateTags()
        loadData(true)
    }

    /**
     * 请求数据
     *
     * @param isRefresh 是否刷新
     */
    fun loadData(isRefresh: Boolean) {
        // A refresh restarts paging: page 1 and no cursor. Load-more keeps both, so it continues
        // from the last successful response.
        if (isRefresh) {
            page = 1
            maxPageId = ""
        }
        var modelName = params.get("model_name") ?: ""
        var brandId = params.get("brand_id") ?: "0"
        var seriesId = params.get("series_id") ?: "0"
        // Age and mileage are stored as list indexes and translated into server text here. Absent
        // keys are passed as "".
        var vehicle_age = CarConfigureUtil.getYearTextByIndex(params.get("vehicle_age") ?: "")
        var citys = params.get("city") ?: ""
        var mileage = CarConfigureUtil.getMileTextByIndex(params.get("mile_age") ?: "")
        var color = params.get("color") ?: ""
        var discharge_standard = params.get("discharge_standard") ?: ""
        var gear_type = params.get("gear_type") ?: ""
        // The status sent is always "10", whatever params["status"] holds.
        var status = "10"
        // Field names and values are joined in a fixed order, and the result of Crypt.b on this
        // string is sent as "sign". Reordering, renaming or adding a field here changes that
        // value. Example start for page 1: "page1page_size20model_namebrand_id0series_id0…".
        var signS = "page" + page + "page_size" + (pageSize) + "model_name" + modelName + "brand_id" + brandId + "series_id" + seriesId + "vehicle_age" + vehicle_age + "city" + citys + "mile_age" + mileage + "color" + color + "discharge_standard" + discharge_standard + "status" + status
        Log.i("signS", signS)
        var sign = Crypt.b(mContext, signS)
        // This local map shadows the filter field `params`, so building the request never changes
        // the filter state.
        val params = HashMap<String, String?>()
        params.put("page", "" + page)
        params.put("page_size", pageSize.toString())
        params.put("model_name", (modelName))
        params.put("brand_id", (brandId))
        params.put("series_id", (seriesId))
        params.put("vehicle_age", vehicle_age)
        params.put("city", (citys))
        params.put("mile_age", (mileage))
        params.put("color", (color))
        params.put("discharge_standard", (discharge_standard))
        params.put("gear_type", (gear_type))
        params.put("status", status)
        params.put("sign", sign)
        //非第一页时传最大页id
        if (page != 1) {
            params.put("max_page_id", maxPageId)
        }
        HttpUtil.Builder("demo/carPeerSale/getSaleList")
                .Params(params)
                .Success(object : Success {
                    override fun Success(data: String) {
                        // Empty data or "[]" sets an empty list, including on load-more, which
                        // replaces what was shown.
                        val baseModel = BaseModel(data)
                        if (baseModel.data.isNullOrEmpty() || "[]" == baseModel.data) {
                            refresh_layout!!.setData(ArrayList<BookCarInfo>())
                            return
                        }
                        // The cursor is read from the raw data JSON before parsing. A missing
                        // field leaves it empty.
                        maxPageId = baseModel.data?.let { JsonFieldUtil.getString(it, "max_page_id") }.orEmpty()
                        var bookCarListInfo: BookCarListInfo? = JsonUtils.fromJson5(baseModel.data, BookCarListInfo::class.java)
                        bookCarListInfo?.cars?.let {
                            // A refresh replaces the rows and load-more appends them. In both
                            // cases load-more stays enabled only while the server reports a next
                            // page.
                            if (isRefresh) {
                                refresh_layout!!.setData(it)
                                refresh_layout.setLoadMoreEnabled(bookCarListInfo!!.isNext_page)
                            } else {
                                refresh_layout!!.addData(it)
                                refresh_layout.setLoadMoreEnabled(bookCarListInfo!!.isNext_page)
                            }
                        }
                        // The page advances only when more pages exist, so after the last page a
                        // further load-more request would ask for the same page again.
                        if (bookCarListInfo?.isNext_page == true) {
                            page++
                        }
                    }
                })
                .Error(object : com.peldevia.retrofit.interfaces.Error {
                    // On failure only the dialog is dismissed. The cursor is cleared only for a
                    // refresh, so a later load-more retries the same page with the same cursor.
                    override fun Error(vararg objects: Any) {
                        reloadData(isRefresh)
                        if (isRefresh) maxPageId = ""
                    }
                })
                .get()
    }


    /**
     * Called after a failed request and only dismisses the base-class dialog.
     */
    fun reloadData(isRefresh: Boolean) {
        dismissDialog()
    }

    /**
     * Formats a mileage range in units of ten thousand km. Examples: "" gives "不限", "5" gives
     * "5万公里以上", "3,0" gives "3万公里以上", "3,6" gives "3-6万公里". `updateTags` passes only
     * comma-containing values here.
     */
    fun formatMile(mile: String): String {
        if (isEmptyStr(mile)) {
            return "不限"
        }
        val split = mile.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var text = ""
        if (split.size == 1) {
            text = mile + "万公里以上"
        } else {
            if (split[1] == "0") {
                text = split[0] + "万公里以上"
            } else {
                text = split[0] + "-" + split[1] + "万公里"
            }
        }
        return text
    }


    /**
     * Same rules as `formatMile` with a year suffix. Examples: "3,0" gives "3年以上" and "1,3" gives
     * "1-3年".
     */
    fun formatYear(year: String): String {
        if (isEmptyStr(year)) {
            return "不限"
        }
        val split = year.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var text = ""
        if (split.size == 1) {
            text = year + "年以上"
        } else {
            if (split[1] == "0") {
                text = split[0] + "年以上"
            } else {
                text = split[0] + "-" + split[1] + "年"
            }
        }
        return text
    }


    @Keep
    data class TagInfo(
            var type: String, var value: String
    )

    /**
     * 更新标签
     */
    private fun updateTags() {
        val list = ArrayList<TagInfo>()
        if (CommonUtil.isValidString(params["model_name"])) {
            list.add(TagInfo("model_name", params["model_name"] ?: ""))
        }
        if (CommonUtil.isValidString(params["brand_id"]) && params["brand_id"] != "0") {
            if (CommonUtil.isValidString(brandName))
                list.add(TagInfo("brand_id", brandName ?: ""))
        }
        if (CommonUtil.isValidString(params["series_id"]) && params["series_id"] != "0") {
            if (CommonUtil.isValidString(seriesName))
                list.add(TagInfo("series_id", seriesName ?: ""))
        }
        if (CommonUtil.isValidString(params["vehicle_age"])) {
            params["vehicle_age"]!!.apply {
                // A comma means a range, formatted by `formatYear`. Otherwise the value is an
                // index into yearList, with "0" meaning unset.
                if (this.contains(",")) {
                    list.add(TagInfo("vehicle_age", formatYear(this)))
                } else if (this != "0") {
                    list.add(TagInfo("vehicle_age", CarConfigureUtil.yearList[this.toInt()]))
                }
            }
        }
        if (CommonUtil.isValidString(params["mile_age"])) {
            params["mile_age"]!!.apply {
                if (this.contains(",")) {
                    list.add(TagInfo("mile_age", formatMile(this)))
                } else if (this != "0") {
                    list.add(TagInfo("mile_age", CarConfigureUtil.mileList[this.toInt()]))
                }
            }
        }
        if (CommonUtil.isValidString(params["color"]) && params["color"] != "0") {
            var split = params["color"]!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Each comma-separated index gets its own tag, so "1,3" shows two color tags that
            // `removeTag` can take away one at a time.
            split.forEach { list.add(TagInfo("color", CarConfigureUtil.old_colorList[it.toInt()])) }
        }
        if (CommonUtil.isValidString(params["gear_type"]) && params["gear_type"] != "0") {
            var split = params["gear_type"]!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            split.forEach { list.add(TagInfo("gear_type", CarConfigureUtil.gearList[it.toInt()])) }
        }
        if (CommonUtil.isValidString(params["discharge_standard"]) && params["discharge_standard"] != "0") {
            var split = params["discharge_standard"]!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            split.forEach { list.add(TagInfo("discharge_standard", CarConfigureUtil.getStandardText(it))) }
        }
        if (CommonUtil.isValidString(params["status"]) && params["status"] != "00") {
            // Only the first character of status is used as the index into stateList, and "00"
            // counts as unset.
            list.add(TagInfo("status", CarConfigureUtil.stateList[params["status"]!!.substring(0, 1).toInt()]))
        }
        if (CommonUtil.isValidString(params["reward_coin"]) && params["reward_coin"] != "0") {
            list.add(TagInfo("reward_coin", "悬赏金币"))
        }
        if (CommonUtil.isValidString(params["city"]) && params["city"] != "0") {
            // 泛型含通配符时按原始类型解析
            val cityType = object : TypeToken<List<City>>() {}.type
            val cityListType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            var city: List<City> = Gson().fromJson(params["city"]!!, cityListType)
            if (city.size > 0) {
                for (item in city) {
                    // An entry with province and city both 0 shows the fixed nationwide label.
                    // City 0 alone shows the province name, and anything else shows the city name.
                    val cityName: String? = if (item.city_id == 0 && item.prov_id == 0) {
                        "全国"
                    } else if (item.city_id == 0) {
                        CityHelp.getProvinceNameById(item.prov_id)
                    } else {
                        CityHelp.getCityNameById(item.city_id)
                    }
                    list.add(TagInfo("city-" + item.prov_id + "-" + item.city_id, cityName!!))
                }
            }
        }

        if (list.size == 0) {
            tag_list_view!!.visibility = View.GONE
            fl_subscribe!!.visibility = View.GONE
        } else {
            tag_list_view!!.visibility = View.VISIBLE
            fl_subscribe!!.visibility = View.VISIBLE
            tagAdapter.setData(list)
        }
        /**
         * Overrides the visibility set just above: the subscribe entry is also hidden when a
         * model_name tag is present, because `buildEnquiryInfo` carries no model name.
         */
        fl_subscribe.showOrGone(list.isNotEmpty() && list.none { it.type == "model_name" })
    }

    /**
     * Converts `params` into a BookEnquiryInfo, leaving every empty or "0" field at its default.
     * Series is applied after brand, so car_name ends up as the series name when both are set and
     * as the brand name otherwise.
     */
    private fun buildEnquiryInfo(): BookEnquiryInfo {
        val book = BookEnquiryInfo()
        if (CommonUtil.isValidString(params["vehicle_age"]) && params["vehicle_age"] != "0") {
            book.year = params["vehicle_age"].orEmpty()
        }
        if (CommonUtil.isValidString(params["mile_age"]) && params["mile_age"] != "0") {
            book.mile = params["mile_age"].orEmpty()
        }
        if (CommonUtil.isValidString(params["color"]) && params["color"] != "0") {
            book.color = params["color"].orEmpty()
        }
        if (CommonUtil.isValidString(params["gear_type"]) && params["gear_type"] != "0") {
            book.gear = params["gear_type"].orEmpty()
        }
        if (CommonUtil.isValidString(params["discharge_standard"]) && params["discharge_standard"] != "0") {
            book.discharge = params["discharge_standard"].orEmpty()
        }
        if (CommonUtil.isValidString(params["status"]) && params["status"] != "00") {
            // Like the status tag, only the first character of status is kept.
            book.status = params["status"]!!.substring(0, 1)
        }
        if (CommonUtil.isValidString(params["brand_id"]) && params["brand_id"] != "0") {
            book.brand_id = params["brand_id"].orEmpty()
            if (CommonUtil.isValidString(brandName)) {
                book.brand_name = brandName ?: ""
                book.car_name = brandName ?: ""
            }
        }
        if (CommonUtil.isValidString(params["series_id"]) && params["series_id"] != "0") {
            book.series_id = params["series_id"].orEmpty()
            if (CommonUtil.isValidString(seriesName)) {
                book.series_name = seriesName ?: ""
                book.car_name = seriesName ?: ""
            }
        }
        if (CommonUtil.isValidString(params["city"]) && params["city"] != "0") {
            // 泛型含通配符时按原始类型解析
            val cityType = object : TypeToken<List<City>>() {}.type
            val cityListType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            book.area = Gson().fromJson<List<City>>(params["city"]!!, cityListType)
        }
        return book
    }
}
