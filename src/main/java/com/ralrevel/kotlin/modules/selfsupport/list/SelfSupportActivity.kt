/*
 * Shows a scrollable list of self-operated car listings with a filter bar, removable filter tags
 * and a horizontal row of notice cards. User choices from the title-bar icons, the popups and the
 * picker screens go to SelfSupportCarListPresenter. The presenter answers through the
 * SelfSupportListView callbacks: showCarList, showFilterResult, showErrorMessage and hideLoading4.
 * hideLoading4 rebuilds the tags and restarts loading from page 1 through refresh_layout, whose
 * refresh and load-more listeners call presenter.loadList. Saved filters are restored at the end
 * of initViews and saved again in every onStop.
 */
package com.ralrevel.kotlin.modules.selfsupport.list

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.help.NoticeCardLoader
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.selfsupport.SelfSupportCarSelectActivity
import com.ralrevel.kotlin.modules.selfsupport.filter.SelfSupportFilterActivity
import com.ralrevel.kotlin.ext.PhoneExt
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.NoticCardInfo
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.branerio.result.ActivityResultStarter
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.PopupUtils
import com.trello.rxlifecycle.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_self_support.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 自营车源列表
 *
 */

class SelfSupportActivity : MVPActivity(), SelfSupportListView {
    val params: HashMap<String, String> by lazy { HashMap<String, String>() }
    /**
     * Built on first use with this activity as its view, so presenter callbacks land in the
     * SelfSupportListView overrides below.
     */
    private val presenter by lazy { SelfSupportCarListPresenter(this) }
    /**
     * These display strings are passed to the sort popup, and the chosen string itself is handed
     * to setSortBy, so the presenter receives text rather than an index.
     */
    private val sortOptions by lazy { arrayListOf("最新发布", "里程最短", "车龄最短") }
    /**
     * The grade popup marks its current entry by matching these labels: a stored grade "B" is
     * shown as "B等级", and an empty grade as "不限".
     */
    private val gradeOptions by lazy { arrayListOf("不限", "A等级", "B等级", "C等级", "D等级") }
    /**
     * Shows each active filter TagInfo by its value; hideLoading4 fills it, and a click on a row
     * removes that tag through the presenter.
     */
    private val tagAdapter by lazy {
        ListViewAdapter<TagInfo>(this)
                .setLayoutId(R.layout.select_item)
                .setConverter(ItemConverter<TagInfo> { holder, item -> holder.setText(R.id.tv_select, item.value) })
    }

    override fun initData() {
    }

    /**
     * Wires every filter control and both adapters before attachPresenter, so restoring saved
     * filters happens only once the listeners and adapters are in place.
     */
    override fun initViews(savedInstanceState: Bundle?) {

        setTitleText("星途自营车源")
        val filterIv = ImageView(mContext).apply {
            setImageResource(R.drawable.filter)
        }
        // A 19dp icon with a 15dp right margin occupies 15 to 34dp from the right edge of the
        // title bar.
        titleBar.addView(filterIv, RelativeLayout.LayoutParams(dip(19), dip(19)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(15), 0)
        })

        filterIv.onClick {
            // Opens the filter screen with the presenter's current state under "info". The
            // subscription is dropped on DESTROY, and null results are filtered out, so
            // applyFilters only sees a real Intent.
            ActivityResultStarter.with(this@SelfSupportActivity)
                .request(Intent(this@SelfSupportActivity, SelfSupportFilterActivity::class.java), "info" to presenter.buildBookInfo())
                .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                .filter { it != null }
                .subscribe({
                    presenter.applyFilters(it)
                }) { it.printStackTrace() }
        }

        val callIv = ImageView(mContext).apply {
            setImageResource(R.drawable.ic_service_tel)
        }
        // The 45dp margin places this 18dp icon at 45 to 63dp from the right, leaving an 11dp gap
        // left of the filter icon.
        titleBar.addView(callIv, RelativeLayout.LayoutParams(dip(18), dip(18)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(45), 0)
        })
        callIv.onClick {
            EventTracker(mContext).addParam("来源", "自营车源列表页icon").track("自营电话联系客服")
            // The confirm action reads the ensureSale number again at click time and dials it; the
            // dialog text is read when the dialog opens.
            DialogBuilder2(mContext)
                    .setTitle("联系客服")
                    .setMessage(OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    .setSureText2("确定")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener {
                        PhoneExt.callPhone(this@SelfSupportActivity, OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    }
                    .create().show()
        }

        setupNoticeList()

        // setCompoundDrawables draws using the drawable's own bounds, which is why
        // createCheckDrawable sets them before this call.
        check_self.setCompoundDrawables(createCheckDrawable(), null, null, null)
        cv_sort.isChecked = true
        // isSelected stays true only while the popup is open, and the dismiss listener clears it.
        // A chosen option replaces the button text and is sent to setSortBy.
        cv_sort.onClick {
            cv_sort.isSelected = true
            var popupWindow = PopupHelper3.showCheckListPopup(mContext, cv_sort.text, sortOptions, PopupHelper3.OnChoseListener {
                cv_sort.isChecked = true
                cv_sort.text = it
                presenter.setSortBy(it)
            })
            popupWindow.setOnDismissListener { cv_sort.isSelected = false }
            PopupUtils.showPopupAsDropDown(popupWindow, v_line)
        }
        // The picker's result Intent is passed straight to applyBrandSeries; errors are only
        // printed.
        cv_brand.onClick {
            ActivityResultStarter.with(this@SelfSupportActivity).request(Intent(this@SelfSupportActivity, SelfSupportCarSelectActivity::class.java))
                .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                .subscribe({ data ->
                    presenter.applyBrandSeries(data)
                }, {
                    it.printStackTrace()
                })
        }
        // The popup opens only on a change to checked. Dismissing it sets isChecked to false,
        // which re-enters this listener with false and does nothing, so there is no loop.
        cv_price.setOnCheckChangedListener {
            if (it) {
                var price = presenter.price
                price = if (price.isEmptyStr()) "不限" else price
                var popupWindow = PopupHelper3.showPriceListPopup(mContext, "价格", price, presenter.priceRanges, PopupHelper3.OnChoseListener {
                    presenter.selectPrice(it)
                })
                popupWindow.setOnDismissListener { cv_price.isChecked = false }
                PopupUtils.showPopupAsDropDown(popupWindow, v_line)
            }
        }
        // Works like the price filter: the popup opens only on checked, and dismissing it unchecks
        // the view.
        cv_car_grade.setOnCheckChangedListener {
            if (it) {
                var grade = presenter.grade
                grade = if (grade.isEmpty()) "不限" else "${grade}等级"
                var popupWindow = PopupHelper3.showPriceListPopup(mContext, "车况等级", grade, gradeOptions, PopupHelper3.OnChoseListener {
                    presenter.selectGrade(it)
                })
                popupWindow.setOnDismissListener { cv_car_grade.isChecked = false }
                PopupUtils.showPopupAsDropDown(popupWindow, v_line)
            }
        }
        // Any change in this option resets the list: it scrolls to the top, sets page 1 and
        // triggers refresh, whose listener calls loadList(true).
        check_self.onCheckedChange { _, isChecked ->
            presenter.setNoLimit(isChecked)
            refresh_layout.listView.setSelection(0)
            presenter.page = 1
            refresh_layout.refresh()
        }

        // Pull-to-refresh requests loadList(true) and scrolling to the end requests
        // loadList(false); showCarList replaces or appends the rows to match.
        refresh_layout.setAdapter(ListViewAdapter<SelfSupportCarInfo>(mContext)
                .setLayoutId(R.layout.item_self_support)
                .setConverter(ItemConverter<SelfSupportCarInfo> { h, item -> bindViewData(h as Holder, item) }))
                .setEmptyImage(R.drawable.img_no_car_source)
                .setEmptyTitle("暂无符合条件的车源")
                .setRefreshListener {
                    presenter.loadList(true)
                }
                .setLoadMoreListener {
                    presenter.loadList(false)
                }
        lv_tag_list.setAdapter(tagAdapter)
        lv_tag_list.setOnItemClickListener { parent, view, position, id ->
            presenter.removeTag(lv_tag_list.adapter.getItem(position) as TagInfo)
        }
        attachPresenter()
    }

    /**
     * The card row is configured and shown only inside the loader callback, so rv_notice keeps its
     * layout state until cards arrive.
     */
    private fun setupNoticeList() {
        NoticeCardLoader.loadCarCardList(2, this, {
            rv_notice.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            rv_notice.adapter = RBAdapter<NoticCardInfo>(mContext)
                    .withData(it)
                    .setLayoutId(R.layout.item_notice_card_list)
                    .setConverter(object : ItemConverter<NoticCardInfo> {
                        override fun convert(helper: ViewHelper, item: NoticCardInfo) {
                        val holder = helper as Holder
                            // A card whose isMore is "1" is a "more" tile. Both layouts are set
                            // visible or gone on every bind because recycled holders may carry the
                            // other state. The tile routes only by item.link.
                            if (item.isMore == "1") {
                                holder.getView<View>(R.id.ll_more).showView()
                                holder.getView<View>(R.id.ll_item).goneView()
                                holder.setText(R.id.tv_more, item.title)
                                holder.itemView.onClick {
                                    Router.build(item.link).go(mContext)
                                }
                            } else {
                                holder.getView<View>(R.id.ll_item).showView()
                                holder.getView<View>(R.id.ll_more).goneView()
                                holder.setText(R.id.tv_title, item.title)
                                holder.setText(R.id.tv_text, item.desc)

                                holder.itemView.onClick {
                                    // Regular cards always pass the url. A title is added only for
                                    // links containing "open/native", and those links also log a
                                    // different tracking event.
                                    val bundle = Bundle()
                                    bundle.putString("url", item.url)
                                    if (item.link.contains("open/native")) {
                                        bundle.putString("title", item.title)
                                        EventTracker(mContext).addParam("来源", "自营车源顶部专场卡片").track("进入卡片专场")
                                    } else {
                                        EventTracker(mContext).addParam("车型名称", item.modelName).track("进入批量车源详情")
                                    }
                                    Router.build(item.link)
                                        .with(bundle)
                                        .go(mContext)
                                }

                            }
                        }
                    })
            rv_notice.showView()
            // ll_content is given the list view only after the card row has become visible.
            ll_content.setListView(refresh_layout.listView)
        })
    }

    /**
     * Binds one listing row. For example, reg_date "2019-05", mileage "3.2" and city_name "X" give
     * "2019-05 上牌-3.2万公里-X". A tap logs two tracking events and opens item.link in the web view
     * screen.
     */
    fun bindViewData(holder: Holder, item: SelfSupportCarInfo) {
        holder.setText(R.id.tv_title, item.model_name)
        holder.getView<ImageView>(R.id.iv_image).loadImageWithError(item.pic_url, R.drawable.image_replace)
        holder.setText(R.id.tv_info, item.reg_date + " 上牌-" + item.mileage + "万公里-" + item.city_name)
        holder.itemView.onClick {
            EventTracker(mContext).addParam("车辆ID", item.task_id.toString()).track("进入自营车源详情")
            EventTracker(mContext).addParam("来源", "自营车源列表").track("进入自营车源详情")
            startActivity<SimpleWebViewActivity>("url" to item.link)
        }
        var tvGrade = holder.getView<TextView>(R.id.tv_car_grade)
        var level = item.vehicle_condition_level
        // An empty level hides the badge. Levels A to D get their own colour and background. Any
        // other non-empty level shows its text but keeps whatever colour and background the view
        // already had.
        if (level.length > 0) {
            tvGrade.visibility = View.VISIBLE
            tvGrade.text = Html.fromHtml("车况评级：<b>${item.vehicle_condition_level}</b>")
            when (item.vehicle_condition_level) {
                "A" -> {
                    tvGrade.setTextColor(Color.parseColor("#2a8cff"))
                    tvGrade.setBackgroundResource(R.drawable.shape_self_support_grade_a)
                }
                "B" -> {
                    tvGrade.setTextColor(Color.parseColor("#00c863"))
                    tvGrade.setBackgroundResource(R.drawable.shape_self_support_grade_b)
                }
                "C" -> {
                    tvGrade.setTextColor(Color.parseColor("#ffa800"))
                    tvGrade.setBackgroundResource(R.drawable.shape_self_support_grade_c)
                }
                "D" -> {
                    tvGrade.setTextColor(Color.parseColor("#ff4433"))
                    tvGrade.setBackgroundResource(R.drawable.shape_self_support_grade_d)
                }
                else -> {
                }
            }
        } else {
            tvGrade.visibility = View.GONE
        }
    }

    /**
     * The non-null assertion fails fast if the selector resource cannot be loaded. The bounds make
     * it a 15dp square.
     */
    private fun createCheckDrawable(): Drawable {
        val drawable= ContextCompat.getDrawable(this, R.drawable.selector_self_support_bt)!!
        val wh = dip(15)
        drawable.setBounds(0, 0, wh, wh)
        return drawable
    }

    private fun attachPresenter() {
        // Pairs with saveFilters in onStop, so the filter state survives between visits.
        presenter.restoreFilters(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.saveFilters(this)
    }

    /**
     * Replaces the rows when isRefresh is true and appends them otherwise, as with a further page.
     */
    override fun showCarList(isRefresh: Boolean, data: ArrayList<SelfSupportCarInfo>) {
        if (isRefresh) {
            refresh_layout.setData(data)
        } else {
            refresh_layout.addData(data)
        }
    }

    override fun showFilterResult(sortText: String, isNoLimit: Boolean, gradeText: String) {
        cv_sort.text = sortText
        // Setting this to a different value fires check_self's change listener, which resets to
        // page 1 and refreshes again.
        check_self.isChecked = isNoLimit
    }

    override fun showErrorMessage(message: String?) {
        // Marks the refresh or load-more request as failed first. It then shows the fallback
        // network text when message is empty according to isEmptyStr.
        refresh_layout.onRequestError()
        showMessage(if (message.isEmptyStr()) "网络开小差，请检查网络！" else message)
    }

    /**
     * Called after a filter changes. An empty tag list hides the tag row but leaves its old data
     * in tagAdapter. The list then restarts from page 1 at the top through refresh.
     */
    override fun hideLoading4() {
        var list = presenter.buildTags()
        if (list.size == 0) {
            lv_tag_list.goneView()
        } else {
            lv_tag_list.showView()
            tagAdapter.setData(list)
        }
        refresh_layout.listView.setSelection(0)
        presenter.page = 1
        refresh_layout.refresh()
    }

    override fun getLayoutId(): Int = R.layout.activity_self_support

    fun onViewsReady() {
    }
}
