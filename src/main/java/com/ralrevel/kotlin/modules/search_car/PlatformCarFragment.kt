/*
 * Shows a paged, pull-to-refresh list of platform car listings with sort, brand/series and price
 * filters, and keeps all query state in PlatformCarPresenter, which reports back through the
 * PlatformCarView callbacks. Each filter control writes into the presenter's query map and then
 * calls refresh_layout.refresh(). The refresh listener reloads the notice cards and the first
 * page, and load-more asks the presenter for the next page. Active filters come back as removable
 * tag chips through showTags. Count messages appear in a floating tip that is animated inside the
 * activity's decor view and torn down in onStop.
 */
package com.ralrevel.kotlin.modules.search_car

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.LeadingMarginHelper
import com.ralrevel.kotlin.help.NoticeCardLoader
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarPresenter
import com.ralrevel.kotlin.modules.platformcar.PlatformCarView
import com.ralrevel.kotlin.modules.platformcar.filter.PlatformCarFilterActivity
import com.ralrevel.kotlin.modules.subscribe.SubscribeApi
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.NoticCardInfo
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.DensityUtils
import com.chenenyu.router.Router
import com.branerio.result.ResultLauncher
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.amoycar.util.ViewUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.display.ScreenUtils
import com.trello.rxlifecycle.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_amoy_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import java.text.MessageFormat

/**
 * saveParam is only forwarded to the presenter, and showNum decides whether showToast displays
 * anything.
 */
class PlatformCarFragment(val saveParam: Boolean = true, val showNum: Boolean = true) : MvpFragment(), PlatformCarView, ParamsCallback {
    override fun initData() {}


    /**
     * Lazy, so mContext is read only on first use after the fragment is attached. saveParam is
     * passed through unchanged.
     */
    private val presenter: PlatformCarPresenter by lazy { PlatformCarPresenter(mContext, this, saveParam) }

    /**
     * Serves as the list's empty view with its title hidden. showCars rewrites its message text on
     * every result.
     */
    private val noDataView by lazy {
        layoutInflater.inflate(R.layout.header_platform_car_list, null)
                .apply { findViewById<View>(R.id.tv_title).goneView() }
    }


    /**
     * A one-dip divider in the line colour, created lazily because it needs the attached activity
     * for dip().
     */
    private val decoration by lazy {
        ItemColorDecoration(requireActivity().dip(1), ContextCompat.getColor(mContext, R.color.line))
    }

    /**
     * Shared by showToastIn and removeToast. A running instance is restarted rather than replaced,
     * so its update listener keeps driving the same views.
     */
    var tipAnimator: ValueAnimator? = null
    var price = "" // 用于记录平台车源列表：价格筛选

    /**
     * A value of "0" is stored as empty, the same normalisation handleIntent applies, so the price
     * popup falls back to its no-preselection branch.
     */
    override fun updatePrice(price: String) {
        this.price = if (price == "0") "" else price
    }


    // 从外部更新筛选参数
    override fun onParams(searchParam: HashMap<String, String>) {
        // The local price is cleared before the external map reaches the presenter, so the price
        // popup no longer preselects a range from an earlier choice.
        price = ""
        presenter.applyCarMap(searchParam)
    }


    /**
     * The steps run in order: filters from the intent go into the presenter, hintShown is reset,
     * the price extra is read and normalised ("0" becomes empty), and only then is the list
     * refreshed so the reload sees the new filters.
     */
    fun handleIntent(intent: Intent) {
        //更新筛选条件
        presenter.applyIntentFilter(intent)
        presenter.hintShown = false
        price = intent.getStringExtra("price")
        if (price == "0") {
            price = ""
        }
        refresh_layout.refresh()
    }

    /**
     * A drawable has no bounds until they are set and then draws at zero size, so it is given a
     * 15dp square before it is returned.
     */
    private fun createSelfSupportIcon(): Drawable {
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.selector_self_support_bt)!!
        val size = requireActivity().dip(15)
        drawable.setBounds(0, 0, size, size)
        return drawable
    }



    /**
     * Loads series levels and car sources and restores the sort label from the presenter's saved
     * sort map, then wires every control. It ends with the saved filters, any embedded launch
     * intent and the search-map argument, and restoreSearchArgs is the step that can trigger the
     * first refresh.
     */
    override fun initViews() {
        presenter.loadSeriesLevels()
        presenter.loadCarSources()

        refreshSortState()

        val sortList = arrayListOf("", "", "", "", "", "", "")


        cv_sort.setOnClickListener {
            val t1 = if (cv_sort.text == "") {
                cv_sort.text + ""
            } else {
                cv_sort.text
            }
            cv_sort.isSelected = true
            // The popup receives the current sort label, the option list, the value 2 and the
            // cb_self checked state. The choice comes back through chose.
            val popupWindow = PopupHelper3.showCheckedListPopup(mContext, t1, sortList, 2, cb_self.isChecked, object : PopupHelper3.OnChoseListener {
                override fun chose(s: String?) {
                    cv_sort.isChecked = true
                    val map = HashMap<String, String>()
                    // Each chosen label maps to at most one sort key and its direction.
                    when (s) {
                        "" -> map.put("priceSort", "")
                        "" -> map.put("priceSort", "desc")
                        "" -> map.put("regDateSort", "desc")
                        "" -> map.put("postDateSort", "desc")
                        "" -> map.put("mileSort", "")
                        "" -> map.put("", "desc")
                        "" -> {
                        }
                    }
                    // Old sort keys are cleared first so that only the newly chosen key remains in
                    // the query before the list reloads.
                    presenter.clearSortKeys()
                    presenter.applyCarMap(map)
                    // Requires a non-null choice of at least four characters, which is then shown
                    // as the shortened button label.
                    cv_sort.text = s!!.substring(0, 4)
                    refresh_layout.refresh()
                }
            })

            // Undoes the selected state set when the popup opened.
            popupWindow.setOnDismissListener {
                cv_sort.isSelected = false
            }


            PopupUtils.showPopupAsDropDown(popupWindow, v_line)
        }

        cv_brand.setOnClickListener {
            // Opens the car selector for a result. The subscription is bound until the fragment's
            // DESTROY event, so a late result after destruction is dropped.
            ResultLauncher.with(context!!)
                    .startForResult(Intent(context, CarSelectorActivity::class.java),
                            "enableNoLimit" to true, "carSelectLevel" to 2, "category" to "default")
                    .compose(bindUntilEvent<Intent>(FragmentEvent.DESTROY))
                    .subscribe { data ->
                        var brandName = ""
                        var seriesName = ""
                        var noLimit = ""
                        // Only results that carry a noLimit extra change the filter. With brandId
                        // ≤ 0 the brand and series are cleared to 0 and empty. With brandId 5 and
                        // seriesId 0, noLimit becomes the brand name. With brandId 5 and seriesId
                        // 12, the series name and id are stored and noLimit becomes the series
                        // name.
                        if (data.getStringExtra("noLimit") != null) {
                            var seriesId = 0
                            var brandId = data.getIntExtra("brandId", 0)
                            if (brandId <= 0) {
                                brandId = 0
                            } else {
                                brandName = data.getStringExtra("brandName") ?: ""
                                val selectedSeriesId = data.getIntExtra("seriesId", 0)
                                if (selectedSeriesId <= 0) {
                                    noLimit = brandName
                                } else {
                                    seriesName = data.getStringExtra("series_name")
                                    seriesId = selectedSeriesId
                                    noLimit = seriesName
                                }
                            }
                            val map = HashMap<String, Any>()
                            map["brandId"] = brandId
                            map["brandName"] = brandName
                            map["seriesId"] = seriesId
                            map["series_name"] = seriesName
                            map["noLimit"] = noLimit
                            // Every value in the map is an Int or a String, so the unchecked cast
                            // to Serializable values holds.
                            presenter.applyBrandModelMap(map as Map<String, java.io.Serializable>)
                        }
                    }
        }

        val priceList = arrayListOf("", "", "", "", "", "", "", "", "")
        // The popup opens only when the button turns checked. Dismissing sets it back to
        // unchecked, which calls this listener again with false and does nothing.
        cv_price.setOnCheckChangedListener {
            if (it) {
                val onChoseListener = object : PopupHelper3.OnChoseListener {
                    override fun chose(s: String?) {
                        // Some labels clear the price. Any other label is cleaned and kept as the
                        // price string.
                        val price = when (s) {
                            "", "", "" -> ""
                            else -> s!!.replace("", "")
                        }
                        // The fragment field is updated first because the presenter query, the tag
                        // chips and the next popup's preselection all read it.
                        this@PlatformCarFragment.price = price

                        presenter.putQueryParam("price", this@PlatformCarFragment.price)
                        presenter.rebuildTags()
                        refresh_layout.refresh()
                    }
                }
                // An empty price, "30" or "0-3" opens the popup with no preselected range. Any
                // other stored price is passed in so the popup can mark it.
                val popupWindow = when (price) {
                    "", "30", "0-3" -> PopupHelper3.showPriceRangePopup(mContext, "", priceList, onChoseListener)
                    else -> PopupHelper3.showPriceRangePopup(mContext, this.price + "", priceList, onChoseListener)
                }

                popupWindow.setOnDismissListener {
                    cv_price.isChecked = false
                    // The soft keyboard is hidden using fl_container's window token once the popup
                    // closes.
                    KeyboardUtils.hideKeyboard(fl_container.windowToken, mContext)
                }

                PopupUtils.showPopupAsDropDown(popupWindow, v_line)
            }
        }


        fl_subscribe.setSingleClickListener {
            // Runs only after login. The presenter's current queryMap is converted with
            // toServerParams and sent as a subscription, and the result callback is empty.
            LoginUtils.runAfterLogin(mContext) {
                EventTracker(mContext).addParam("", "").track("平台车源订阅成功")
                SubscribeApi.addSubscribe(this, "", SubscribeApi.toServerParams(presenter.queryMap)) {}
            }
        }

        v_subscribe.setSingleClickListener {
            LoginUtils.runAfterLogin(mContext) {
                EventTracker(mContext).addParam("", "").track("")
                // Opens the filter screen with bookCarActivityType 2.
                startActivity(Intent(mContext, PlatformCarFilterActivity::class.java).putExtra("bookCarActivityType", 2))
            }
        }

        // Rows are bound by bindViewData. A refresh reloads the notice cards and then the first
        // page, while load-more asks the presenter for the next page.
        refresh_layout.setAdapter(RBAdapter<PlatformCarInfo>(mContext)
                .setLayoutId(R.layout.item_platform_car_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) }).apply {
            setRefreshListener {
                loadNotices()
                presenter.loadCarList()
            }
            setLoadMoreListener {
                presenter.loadMoreCars()
            }
            setEmptyView(noDataView)
            // Shows the back-to-top button only after scrolling stops with a first fully visible
            // position above 0, and hides it while dragging or settling. When no item is fully
            // visible the position is -1, so the button stays hidden, and a header counts as
            // position 0.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val mLinearLayoutManager = refresh_layout.recyclerView.layoutManager as LinearLayoutManager//得到目前布局管理类中的第一个条目的位置信息
                            val firstPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

                            Log.i("firstPosition", firstPosition.toString())
                            if (firstPosition > 0) {
                                v_top.showView()
                            } else {
                                v_top.goneView()
                            }
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> v_top.goneView()

                    /*前状态为正在滑动，滑动到当前页面还没停下来*/ RecyclerView.SCROLL_STATE_SETTLING -> v_top.goneView()
                    }
                }
            })


        }

        v_top.setSingleClickListener {
            // Jumps to the first position without a smooth-scroll animation.
            refresh_layout.recyclerView.scrollToPosition(0)
        }

        setupTagList()
        presenter.loadSavedFilters()

        // An Intent stored in the arguments under PlatformCarActivity.getKey() is handed to
        // openFromInside.
        if (arguments?.getParcelable<Intent>(PlatformCarActivity.getKey()).isNotNull()) {
            val inside = arguments!!.getParcelable<Intent>(PlatformCarActivity.getKey())
            openFromInside(inside)
        }

        restoreSearchArgs()

    }

    /**
     * The search map argument is used once and then removed from the arguments, so running
     * initViews again does not reapply it. Without the argument, showRetry starts a plain refresh.
     */
    private fun restoreSearchArgs() {
        if (arguments?.getSerializable("CarSearchMapKey") != null) {
            onParams(arguments!!.getSerializable("CarSearchMapKey")
                    as HashMap<String, String>)
            arguments!!.remove("CarSearchMapKey")
        } else {
            showRetry()
        }
    }


    fun openFromInside(intent: Intent) {
        // Only an intent whose from_inside extra equals "1" is applied, and it is passed to
        // applyIntentFilter with false.
        if (intent.getStringExtra("from_inside").isNotEmptyStr() && intent.getStringExtra("from_inside") == "1") {
            presenter.applyIntentFilter(intent, false)
        }
    }

    private fun loadNotices() {
        // Builds a new horizontal adapter each time the cards arrive and then shows rv_notice.
        // Cards with isMore "1" use the "more" layout and route to item.link. All other cards show
        // a title and description.
        NoticeCardLoader.loadCarCardList(1, this) { noticCardInfoList ->
            rv_notice.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            rv_notice.adapter = RBAdapter<NoticCardInfo>(mContext)
                    .withData(noticCardInfoList)
                    .setLayoutId(R.layout.item_notice_card_list)
                    .setConverter(ItemConverter<NoticCardInfo> { holder, item ->
                            when (item.isMore) {
                                "1" -> {
                                    holder.findView<View>(R.id.ll_more).showView()
                                    holder.findView<View>(R.id.ll_item).goneView()
                                    holder.setText(2131298825, item.title)
                                    holder.itemView.onClick {
                                        EventTracker(mContext).addParam("", "").track("进入示例平台自营车源")
                                        Router.build(item.link).go(mContext)
                                    }
                                }
                                else -> {
                                    holder.findView<View>(R.id.ll_item).showView()
                                    holder.findView<View>(R.id.ll_more).goneView()
                                    holder.setText(R.id.tv_title, item.title)
                                    holder.setText(R.id.tv_text, item.desc)
                                    holder.itemView.onClick {
                                        // The card url is always passed to the route. Links
                                        // containing "open/native" also receive the title.
                                        val bundle = Bundle()
                                        bundle.putString("url", item.url)
                                        if (item.link.contains("open/native")) {
                                            bundle.putString("title", item.title)
                                            EventTracker(mContext).addParam("", "").track("")
                                        } else {
                                            EventTracker(mContext).addParam("", item.modelName).track("")
                                            EventTracker(mContext).addParam("", item.id).track("")
                                        }
                                        Router.build(item.link).with(bundle).go(mContext)
                                    }

                                }
                            }
                    })
            rv_notice.showView()
        }
    }


    /**
     * show_type "2" turns the row into a full-width guide image. Any other value binds a normal
     * car row.
     */
    fun bindViewData(holder: Holder, info: PlatformCarInfo) {
        holder.getView<LinearLayout>(R.id.ll_icon_video).apply {
            if (info.isIs_has_video) showView() else goneView()
        }
        val ivGuide = holder.getView<ImageView>(R.id.iv_guide)
        if (info.show_type == "2") {
            holder.getView<View>(R.id.rl_content).goneView()
            ivGuide.showView()
            val totalWidth = ScreenUtils.getScreenWidth(mContext)
            // The image keeps the aspect ratio from params. For example, with a 1080px screen at
            // density 3 the width is 1080 - 90 = 990, and params of 750×300 give a height of 990 ×
            // 300 / 750 = 396.
            val imageWidth = (totalWidth - requireActivity().dip(30)).toFloat()
            val computeHeight = imageWidth * info.params.height / info.params.width

            ivGuide.layoutParams.height = computeHeight.toInt()
            ivGuide.loadImage(info.params.pic_url)

            ivGuide.onClick {
                EventTracker(mContext).addParam("", "").track("进入发布同行圈页面")
                // When isNeed_login is set, the route runs inside checkLogin. Otherwise the route
                // opens directly.
                when (info.params.isNeed_login) {
                    true -> checkLogin {
                        Router.build(info.params.action).go(mContext)
                    }
                    else -> Router.build(info.params.action).go(mContext)
                }
            }


        } else {
            holder.getView<View>(R.id.rl_content).showView()
            ivGuide.goneView()
            val ivFavorite = holder.getView<ImageView>(R.id.iv_favorite)
            ivFavorite.loadImageWithError(info.picUrl, R.drawable.image_replace)

            // The stick tag takes precedence over optimumImg. Both cases check iv_tag and indent
            // the title by 50dp so the text starts after the tag image.
            if (info.isStick) {
                holder.setChecked(R.id.iv_tag, true)
                val ivTag = holder.getView<ImageView>(R.id.iv_tag)
                ivTag.loadImageResource(R.drawable.ic_car_stick_tag)

                val tvCar = holder.getView<TextView>(R.id.tv_car)
                tvCar.text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + info.title)
            } else {
                if (!info.optimumImg.isNullOrEmpty()) {
                    holder.setChecked(R.id.iv_tag, true)
                    val ivTag = holder.getView<ImageView>(R.id.iv_tag)
                    ivTag.loadImage(info.optimumImg)

                    val tvCar = holder.getView<TextView>(R.id.tv_car)
                    tvCar.text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + info.title)
                } else {
                    holder.setChecked(R.id.iv_tag, false)
                    holder.setText(R.id.tv_car, info.title)
                }
            }


            holder.setText(R.id.tv_info, info.desc)


            // A result of -1 means the type has no label icon.
            val icons = ViewUtils.getLabelIconRes(info.type.toString())
            val ivLabel = holder.getView<ImageView>(R.id.iv_label)
            if (icons != -1) {
                ivLabel.showView()
                ivLabel.loadImageResource(icons)
            } else {
                ivLabel.hideView()
            }

            holder.setText(R.id.tv_price, info.priceDesc)
            holder.setText(R.id.assess_price, info.evalPrice.toString() + "")
            // When a source name is present it gets a trailing space, and it becomes empty when
            // missing.
            holder.setText(R.id.tv_dealer, if (CommonUtil.isNullOrEmpty(info.sourceName)) "" else info.sourceName + " ")
            holder.setText(R.id.tv_date, info.updateTime)

            // is_show "0" hides both the assessment and vpr blocks. Otherwise each block is shown
            // or hidden separately.
            if (info.is_show == "0") {
                holder.getView<View>(R.id.ll_assess).visibility = View.GONE
                holder.getView<View>(R.id.ll_vpr).visibility = View.GONE
            } else {
                // An empty modelId is treated as "0", and the value must parse as a Long. Only ids
                // above 0 show the assessment block.
                val modelId = ifElse(info.modelId.isEmptyStr(), "0", info.modelId)
                if (modelId.toLong() <= 0) {
                    holder.getView<View>(R.id.ll_assess).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.ll_assess).visibility = View.VISIBLE
                }

                val vpr = info.vpr
                if (vpr > 0) {
                    holder.getView<View>(R.id.ll_vpr).visibility = View.VISIBLE
                    // For example, a vpr of 85 is shown as "85%".
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", vpr))
                } else {
                    holder.getView<View>(R.id.ll_vpr).visibility = View.GONE
                }

            }
            // The sold badge is hidden when carStatus is "1" or empty, and shown for any other
            // status.
            if (("1" == info.carStatus || info.carStatus.isEmptyStr())) {
                holder.getView<View>(R.id.is_sold).visibility = View.GONE
            } else {
                holder.getView<View>(R.id.is_sold).visibility = View.VISIBLE
            }

            holder.itemView.onClick {

                when {
                    // Items whose url passes this check open through Router after two tracking
                    // events. All others open CarBasicInfoActivity with the item id.
                    info.url.isNotEmptyStr() && info.url.contains("") -> {
                        EventTracker(mContext).addParam("", info.id).track("进入自营车源详情")
                        EventTracker(mContext).addParam("", "").track("进入自营车源详情")
                        Router.build(info.url).go(mContext)
                    }
                    else ->
                        startActivity<CarBasicInfoActivity>("id" to info.id, "src" to "")
                }

            }
        }
    }

    /**
     * Holds at most one list header, which showCars detaches before each new result.
     */
    var headerView : View? = null

    /**
     * Detaches the old header, then adds a freshly inflated one only on a non-empty first page. It
     * then sets the empty and header texts, replaces or appends the rows depending on isRfresh,
     * and enables load-more only when isHasMore is true.
     */
    override fun showCars(cars: List<PlatformCarInfo>, isRfresh: Boolean, isFirstPage: Boolean, isHasMore: Boolean) {

        if (headerView != null) {
            (refresh_layout.adapter as RBAdapter<PlatformCarInfo>).headers.remove(headerView)
            headerView = null
        }

        if (isFirstPage && cars.isNotEmpty()) {
            if (headerView == null) {
                headerView = layoutInflater.inflate(R.layout.header_platform_car_list, null)
            }
            (refresh_layout.adapter as RBAdapter<*>).addHeader(headerView)
        }


        // Which message text is used depends on ownBusiness being "1" while carSource is empty.
        if (presenter.getQueryParam("ownBusiness") == "1" && presenter.getQueryParam("carSource").isEmptyStr()) {
            noDataView.find<TextView>(2131298831).text = "暂无符合条件的车辆"
            headerView?.find<TextView>(2131298831)?.text = "暂无符合条件的车源"
        } else {
            noDataView.find<TextView>(2131298831).text = "暂无符合条件的车源"
            headerView?.find<TextView>(2131298831)?.text = "暂无符合条件的车源"
        }

        if (isRfresh) {
            refresh_layout.setData(cars)
        } else {
            refresh_layout.addData(cars)
        }
        refresh_layout.setLoadMoreEnabled(isHasMore)

    }

    /**
     * Closes the loading dialog and hides the notice strip.
     */
    fun hideLoadingAndNotices() {
        dismissDialog()
        rv_notice.goneView()
    }

    override fun setLoading(isLoading: Boolean) {
    }

    /**
     * Assigned in setupTagList, which initViews runs before loadSavedFilters. A showTags call
     * before that point would throw on this uninitialized property.
     */
    private lateinit var tagAdapter: RBAdapter<TagInfo>

    private fun setupTagList() {
        tagAdapter = RBAdapter<TagInfo>(mContext)
                .setLayoutId(R.layout.select_item)
                .setConverter(ItemConverter<TagInfo> { holder, item ->
                    if (item.type == "model_name") {
                        // Model names longer than 10 characters are cut, so "ABCDEFGHIJKL" becomes
                        // "ABCDEFGHIJ...".
                        if (item.value.length > 10) {
                            holder.setText(R.id.tv_select, item.value.substring(0, 10) + "...")
                        } else {
                            holder.setText(R.id.tv_select, item.value)
                        }
                    } else {
                        holder.setText(R.id.tv_select, item.value)
                    }

                    holder.itemView.onClick {
                        // Tapping a chip asks the presenter to drop that filter.
                        presenter.removeTag(item)
                    }
                })
        lv_tag_list.layoutManager = LinearLayoutManager(mContext,  RecyclerView.HORIZONTAL, false)
        lv_tag_list!!.adapter = tagAdapter
    }

    /**
     * The label comes from the first non-blank sort key, checked in this order: self, then price
     * (desc or not), then mileage, then registration date, then post date. With no key set, the
     * default label is used.
     */
    fun refreshSortState() {
        val sortMap = presenter.getSortMap()
        val price = sortMap["priceSort"]
        val km = sortMap["mileSort"]
        val time = sortMap["regDateSort"]
        val self = sortMap[""]
        val newTime = sortMap["postDateSort"]

        //every sortkey should be checked
        cv_sort.isChecked = true
        when {
            !CommonUtil.isBlank(self) -> cv_sort.text = ""
            !CommonUtil.isBlank(price) -> {
                if (price == "desc") {
                    cv_sort.text = ""
                } else {
                    cv_sort.text = ""
                }
            }
            !CommonUtil.isBlank(km) -> cv_sort.text = ""
            !CommonUtil.isBlank(time) -> cv_sort.text = ""
            !CommonUtil.isBlank(newTime) -> cv_sort.text = ""
            else -> cv_sort.text = ""
        }
    }

    /**
     * Only the local price is reset here.
     */
    override fun showEmptyState() {
        price = ""
    }

    /**
     * A retry is a full pull-to-refresh reload.
     */
    override fun showRetry() {
        refresh_layout.refresh()
    }

    /**
     * The chip row and its divider are shown only when tags exist. The subscribe button also needs
     * that none of the tags is a model_name tag.
     */
    override fun showTags(list: List<TagInfo>) {
        tagAdapter.setData(list)
        lv_tag_list.showOrGone(list.isNotEmpty())
        v_tag_line.showOrGone(list.isNotEmpty())
        fl_subscribe.showOrGone(list.isNotEmpty() && list.none { it.type == "model_name" })
    }

    override fun getLayoutId(): Int = R.layout.fragment_amoy_car

    /**
     * Stops and detaches a running tip animation so it does not keep running while the fragment is
     * stopped.
     */
    override fun onStop() {
        super.onStop()
        removeToast(activity().window.decorView as FrameLayout)
    }


    /**
     * Created once and reused by every showToastIn call.
     */
    var tipView :TextView? = null
    var tipContainer:FrameLayout? = null

    override fun showToast(msg: String) {
        // Empty messages are ignored, and nothing is shown when the fragment was built with
        // showNum false.
        if (msg.isNotEmpty() && showNum) {
            showToastIn(msg, activity().window.decorView as FrameLayout)
        }
    }

    /**
     * Places the styled tip in a transparent container that sits 72dp from the top of parent and
     * is centred horizontally. The tip starts one tip height above the container, and an animator
     * then moves both into place.
     */
    fun showToastIn(msg: String, parent: FrameLayout) {
        val toastH = mContext.dip(36f).toFloat()

        if (tipView.isNull()) {
            tipView = TextView(mContext)
        }

        tipView!!.let {
            it.text = msg
            it.textSize = 15f
            it.setTextColor(Color.parseColor(""))
            it.gravity = Gravity.CENTER
            it.setPadding(mContext.dip(20f), mContext.dip(8f), mContext.dip(20f), mContext.dip(8f))

            val gradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadius = mContext.dip(18f).toFloat()
            gradientDrawable.setColor(Color.parseColor(""))
            tipView!!.setBackgroundDrawable(gradientDrawable)
        }


        if (tipContainer.isNull()) {
            tipContainer = FrameLayout(mContext)
        }
        tipContainer!!.setBackgroundResource(android.R.color.transparent)

        val tipLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toastH.toInt()).apply {
            gravity = Gravity.CENTER
            topMargin = -toastH.toInt()
        }

        // A still running animation keeps the views attached, detach them before adding again
        (tipView!!.parent as? ViewGroup)?.removeView(tipView)
        tipContainer!!.addView(tipView, tipLp)

        val parentTopMargin = mContext.dip(72)
        val parentLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toastH.toInt()).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = parentTopMargin
        }

        (tipContainer!!.parent as? ViewGroup)?.removeView(tipContainer)
        parent.addView(tipContainer,parentLp)

        // For example, at density 3 toastH is 108 and editDis is 168. totalTime is then 1000 / 552
        // ≈ 1.81 per pixel, giving totalAdTime ≈ 195.7 and totalpaddingTime ≈ 304.3. The two
        // always add up to 500.
        val editDis = mContext.dip(56).toFloat()
        val toastAndPadding = toastH + editDis

        val totalTime = 1000f / (toastAndPadding * 2)

        val totalAdTime = totalTime * toastH

        val totalpaddingTime = totalTime * editDis

        // A tip already on screen only restarts its animation with the new text, and its existing
        // update listener keeps moving the same views.
        if (tipAnimator != null && tipAnimator!!.isRunning) {
            tipAnimator!!.cancel()
            tipAnimator!!.start()
            return
        }

        // The tip's margin runs from -toastH to 0 and the container's offset from 0 to editDis.
        // These are the endpoints given to CurveShakeEvaluator, and it computes the values between
        // them over the 3000ms run.
        tipAnimator = ValueAnimator.ofObject(CurveShakeEvaluator(3000f, totalAdTime, totalpaddingTime, editDis, toastH), ParentLp(-toastH, 0f), ParentLp(0f, editDis))
        tipAnimator!!.interpolator = PowerEaseInterpolator()
        tipAnimator!!.duration = 3000
        // Each frame writes the margins into the same LayoutParams and detaches and reattaches
        // both views to apply them. Once the play time reaches 3000 the views stay detached and
        // the listener is removed, which ends the tip.
        tipAnimator!!.addUpdateListener {
            val margins = it.animatedValue as ParentLp
            parentLp.topMargin = parentTopMargin + margins.parentMargin.toInt()
            tipLp.topMargin = margins.toastParentMargin.toInt()

            tipContainer!!.removeView(tipView)
            parent.removeView(tipContainer)
            if (it.currentPlayTime < 3000) {
                tipContainer!!.addView(tipView, tipLp)
                parent.addView(tipContainer, parentLp)
            } else {
                tipAnimator!!.removeAllUpdateListeners()
            }
            tipContainer!!.requestLayout()
            parent.requestLayout()
        }
        tipAnimator!!.start()
    }

    /**
     * Dismissing the loading state triggers a full refresh.
     */
    fun onDismissLoading() {
        showRetry()
    }

    fun removeToast(parent: FrameLayout) {
        // Acts only while the animator runs. tipContainer is not null at that point because the
        // animator exists only after showToastIn created it.
        if (tipAnimator != null && tipAnimator!!.isRunning) {
            tipAnimator!!.cancel()
            tipAnimator!!.removeAllUpdateListeners()
            tipContainer!!.removeView(tipView)
            parent.removeView(tipContainer)
            tipContainer!!.requestLayout()
            parent.requestLayout()
        }
    }

    /**
     * Carries the tip's margin inside its container and the container's offset, so one animator
     * can move both together.
     */
    class ParentLp(var toastParentMargin: Float, var parentMargin: Float)

}
