/*
 * Shows a paged list of peer-circle posts with a horizontal tag filter, a multi-city filter and
 * per-post contact, follow, chat, comment, delete and image-preview actions. initViews reads the
 * arguments, wires the refresh list and asks the presenter for tags and the first page. Refresh
 * and load-more go through requestPeerCircle to PeerCirclePresenter, which calls back into the
 * PeerCircleView methods such as showCircleItems, showTags and refreshList. The filter fields
 * (tagId, owner, mDealerId, jsonCityList, uuid) are shared by the tag bar, the city picker and
 * every list request, so a new tag or city choice followed by a refresh reloads page one with that
 * filter. bindViewData builds each row and its handlers; follow results travel over EventBus to
 * handleFollowStatus, which is why registration in initViews is paired with unregistering in
 * onDestroy.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.event.PeerCircleChange
import com.ralrevel.kotlin.help.toCityList
import com.ralrevel.kotlin.modules.application.AppRouteConfig
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isCollectionEmpty
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.CenterLayoutManager
import com.ralrevel.price.data.City
import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.price.data.PeerTag
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.event.PostPeerCircleEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.toc.helper.CryptoUtil
import com.chenenyu.router.Router
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtil
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.gson.GsonUtil
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.trello.rxlifecycle.android.FragmentEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.faragment_square.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import com.ralrevel.commonboot.extend.toast
import com.peldevia.retrofit.BaseModel
import java.util.ArrayList

/**
 * 同行圈列表界面
 */
class SquareFragment : MvpFragment(), PeerCircleView {

    /**
     * Index into lstTag of the highlighted tag. Index 0 is the "全部" entry that showTags
     * inserts.
     */
    var selectedIndex: Int = 0
    /**
     * Set by showCircleItems from the presenter. While true, the contact buttons in each row ask for
     * login before requesting contact info.
     */
    var loadMore = false
    var selectPeerCity: City? = null
    /**
     * City summary label owned by the host activity and looked up by getActivityViews; it stays
     * null for any other host, and showCityLabel then writes nothing.
     */
    private var mLabelCity: TextView? = null
    /**
     * City-picker row of a MicroCircleActivity host; tapping it opens chooseCity. With any other
     * host it is null and no city click is wired.
     */
    private var headDefault: LinearLayout? = null
    /**
     * Assigned in showTags; selectTag refreshes it, and selectTag is only reachable from rows this
     * adapter has bound, so it is initialized by then.
     */
    private lateinit var tagAdapter: RPAdapter<PeerTag>
    /**
     * Read from the "dealer_id" argument, "" when absent; a non-empty value hides the tag bar and
     * is sent with every list request.
     */
    var mDealerId: String? = null
    var owner = "0"  // 是否只显示自己的 0:否,1:是
    /**
     * initViews sets this from the "tag" argument with "0" as default, which matches the id of the
     * inserted "全部" tag so that entry starts selected.
     */
    var tagId = "" // 标签 id
    /**
     * A non-blank value hides the tag bar; when owner is "1" and no uuid was passed, initViews
     * falls back to the one stored under "uuid_key".
     */
    var uuid = "" // 查询的uuid
    /**
     * JSON array of the picked cities with "全国" removed; chooseCity parses it back into the
     * preselection only when it is longer than one character, so the initial "" yields an empty
     * list.
     */
    var jsonCityList: String = ""  //城市列表json
    /**
     * Created on first access, which is the loadTags call in initViews.
     */
    val presenter: PeerCirclePresenter by lazy { PeerCirclePresenter(mContext, this) }
    private val noDataView: NoDataView by lazy { NoDataView(mContext) }
    /**
     * Points at the adapter's current data after every applyItems, so showUnreadCount can remove a
     * row by index and push the list back.
     */
    var pageCacheList: ArrayList<PeerCircleItem> = ArrayList()
    /**
     * Server tags with "全部" inserted at index 0, so every server tag sits one position later than
     * in the list the presenter delivered.
     */
    var lstTag: ArrayList<PeerTag> = ArrayList()
    /**
     * refreshList clears this and hides the tag area; the next list delivery in applyItems sets it
     * back and asks for tags again.
     */
    var isRunning = true

    override fun getLayoutId(): Int {
        return R.layout.faragment_square
    }

    override fun initData() {}

    override fun initViews() {
        // The guard stops a second register call, which EventBus rejects with an exception when
        // initViews runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Defaults keep a missing argument from turning into null: owner "0" means the feed is not
        // limited to the user's own posts.
        owner = arguments?.getString("owner") ?: "0"
        mDealerId = arguments?.getString("dealer_id") ?: ""
        tagId = arguments?.getString("tag") ?: "0"
        uuid = arguments?.getString("uuid") ?: ""

        // The tag bar is hidden whenever the feed is scoped to the user, a dealer or a uuid.
        if ("1" == owner || mDealerId.isNotEmptyStr() || uuid.isNotBlank()) {
            lv_tag_rv.goneView()
        }
        if ("1" == owner && uuid.isEmpty()) {
            uuid = SharedUtil.getString(mContext, "uuid_key") ?: ""
        }
        getActivityViews()
        headDefault?.setSingleClickListener {
            chooseCity()
        }
        // After PostPeerCircleActivity returns, the list is refreshed; bindUntilEvent(DESTROY)
        // drops that result if the fragment is already destroyed.
        v_post_peer.setSingleClickListener {
            checkLogin {
                EventTracker(mContext)
                    .put("来源", "同行圈列表底部悬浮按钮")
                    .track("进入发布同行圈页面")
                com.branerio.result.ActivityResultStarter.with(context!!)
                    .request(Intent(context, PostPeerCircleActivity::class.java))
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe { refresh_layout.refresh() }
            }
        }

        (this@SquareFragment.activity as MVPActivity).setSoftInputListener { isOpen ->
            if (isOpen)
                // Hides the floating post button while the soft keyboard is open and shows it
                // again when the keyboard closes.
                v_post_peer.goneView()
            else
                v_post_peer.showView()
        }
        // Styles noDataView before the list adopts it as its empty view just below.
        initPageCache1()
        // Every row is bound by bindViewData; pull-to-refresh calls requestPeerCircle(true) to
        // replace page one, and load-more calls requestPeerCircle(false) to append.
        refresh_layout.setAdapter(PositionListViewAdapter<PeerCircleItem>(mContext)
                .setLayoutId(R.layout.item_peer_circle_list)
                .setConverter { h, t, p -> bindViewData(h as Holder, t, p) }
        ).setLoadMoreEnabled(true)
                .setEmptyView(noDataView
                        .setEmptyImage(R.drawable.ic_no_peer_circle)
                        .setEmptyText("暂无同行动态消息").setButtonText("发布动态"))
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        requestPeerCircle(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        requestPeerCircle(false)
                    }
                })

        // Tags and the first page are requested one after the other; their results arrive through
        // showTags and showCircleItems.
        presenter.loadTags()
        refresh_layout.refresh()
    }

    /**
     * 获取父Activity的 View
     */
    private fun getActivityViews() {
        // Chooses the label views by host type: only MicroCircleActivity supplies the clickable
        // picker row, while PeerCircleListActivity supplies just the label.
        if (activity is MicroCircleActivity) {
            mLabelCity = (activity as? MicroCircleActivity)?.cityPickContent
            headDefault = (activity as? MicroCircleActivity)?.cityPickLayout
        } else if (activity is PeerCircleListActivity) {
            mLabelCity = (activity as? PeerCircleListActivity)?.regionText
        }
    }

    /**
     * 初始化空页面
     */
    private fun initPageCache1() {
        noDataView.getmText().textColor = ContextCompat.getColor(mContext, R.color.gray_333333)
        noDataView.getmText2().textSize = 16F
        noDataView.setImage(R.drawable.ic_no_peer_circle)
        noDataView.setText("暂无同行动态消息")
        noDataView.setButtonText("发布动态")
        noDataView.setButtonBackground(R.drawable.round_60_bg_blue)
        // The button is sized 160×40 dp with a 20 dp top margin, each converted to pixels for the
        // current screen density.
        val params = LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 160f), DensityUtil.dip2px(mContext, 40f))
        params.setMargins(0, DensityUtil.dip2px(mContext, 20f), 0, 0)
        noDataView.getmText2().layoutParams = params
        noDataView.invalidate()
        // The empty view's button runs the same login-gated flow as v_post_peer and refreshes the
        // list when the post page returns.
        noDataView.getmText2().setOnClickListener {
            checkLogin {
                EventTracker(mContext)
                        .put("来源", "同行圈列表缺省按钮")
                        .track("进入发布同行圈页面")
                com.branerio.result.ActivityResultStarter.with(context!!)
                        .request(Intent(context, PostPeerCircleActivity::class.java))
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe { refresh_layout.refresh() }
            }
        }
    }

    /**
     * 城市选择
     */
    fun chooseCity() {
        // Stays empty unless jsonCityList holds more than one character, so the picker opens with
        // no preselection the first time.
        var list = ArrayList<City>()
        if (jsonCityList.length > 1) {
            list = GsonUtil.toList(jsonCityList, object : TypeToken<List<City>>() {}) as ArrayList<City>
        }
        // Opens the picker in multi-select mode with at most 10 cities and the current selection
        // passed in as "cityList".
        com.branerio.result.ActivityResultStarter.with(context!!)
                .request(Intent(context, GetCityActivity::class.java),
                        "hasBaseCity" to true,
                        "showCountry" to true,
                        "showPlate" to true,
                        "choseMore" to true,
                        "maxCityNums" to 10,
                        "cityList" to list)
                .toCityList()
                .subscribe {
                    // "全国" is dropped before storing, so picking only "全国" stores "[]", and
                    // updateCityLabel then shows "全国" because the parsed list is empty.
                    jsonCityList = JsonUtil.toJson(it?.filter { it.city_name != "全国" })
                    // Builds a tracking string from the unfiltered picks: 北京 and 上海 give "北京,上海,",
                    // and the substring below drops the trailing comma.
                    var key = ""
                    for (item in it) {
                        key = key + item.city_name + ","
                    }
                    if (key.isNotEmpty()) {
                        EventTracker(mContext)
                                .put("来源", "同行圈列表")
                                .put("地区名称", key.substring(0, key.length - 1))
                                .track("同行圈地区筛选")
                    }
                    // The refresh goes through requestPeerCircle(true), which now sends the new
                    // jsonCityList.
                    refresh_layout.refresh()
                    updateCityLabel()
                }
    }

    override fun showCircleItems(lstInfo: List<PeerCircleItem>, isRefresh: Boolean, isLoadMore: Boolean) {
        loadMore = isLoadMore
        // applyItems below sets the button visibility again, so its rule decides the final state.
        if (lstInfo.isNotEmpty()) v_post_peer.showView()
        applyItems(lstInfo, isRefresh)
    }

    private fun applyItems(lstInfo: List<PeerCircleItem>, isRefresh: Boolean) {
        // The post button is hidden only when a refresh returns nothing; an empty load-more page
        // leaves it visible.
        if (lstInfo.isEmpty() && isRefresh) {
            v_post_peer.goneView()
        } else {
            v_post_peer.showView()
        }
        if (isRefresh) {
            // A refresh replaces the data and jumps to the top; a load-more appends to the end.
            refresh_layout.setData(lstInfo)
            refresh_layout.listView.apply { setSelection(0) }
        } else {
            refresh_layout.addData(lstInfo)
        }
        pageCacheList = refresh_layout.adapter.getData() as ArrayList<PeerCircleItem>
        // Runs the tag reload once after refreshList cleared isRunning, then sets the flag so
        // later pages skip it.
        if (!isRunning) {
            isRunning = true
            presenter.loadTags()
        }
    }

    /**
     * Treats id as a row index: removes that entry, rebinds the list and hides the post button
     * once no rows are left.
     */
    override fun showUnreadCount(id: Int) {
        pageCacheList.removeAt(id)
        refresh_layout.setData(pageCacheList)
        if (pageCacheList.size < 1) v_post_peer.goneView()
    }

    /**
     * Hands the phone number to the call extension on the host activity; nothing happens when the
     * fragment is detached.
     */
    override fun showErrorMessage(phone: String) {
        activity?.call(phone)
    }

    /**
     * Copies the given number to the clipboard as plain text and confirms with a toast.
     */
    override fun showToast(number: String) {
        EventTracker(mContext)
                .put("来源", "同行圈列表页")
                .track("同行圈-复制微信号")
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", number)
        clipboard.primaryClip = clip
        ToastUtil2.show(mContext, "微信已复制")
    }

    /**
     * A value containing "certification" goes to the certification flow; anything else is opened
     * as a web page URL.
     */
    override fun showEmptyMessage(shop: String) {
        EventTracker(mContext)
                .put("来源", "同行圈列表页")
                .track("进入店铺详情页")
        if (shop.contains("certification")) {
            AuthRepository.loadCertAndRoute(mContext, this)
        } else {
            mContext.startActivity<SimpleWebViewActivity>("url" to shop)
        }
    }

    /**
     * Shows the tag area, stops the refresh spinner and hides the post button.
     */
    override fun hideLoading2() {
        fl_peer_circle.showView()
        refresh_layout.hideRefreshing()
        v_post_peer.goneView()
    }

    /**
     * Clears isRunning so the next applyItems reloads tags, and hides the tag area and post button
     * meanwhile.
     */
    override fun refreshList() {
        isRunning = false
        (activity as? MVPActivity)?.dismissLoading()
        fl_peer_circle.goneView()
        v_post_peer.goneView()
    }

    /**
     * Builds the tag bar. For example, server tags A (id "5") and B (id "7") with tagId "7" become
     * [全部, A, B] and selectedIndex 2. If no id matches, selectedIndex keeps its previous value, 0
     * at first.
     */
    override fun showTags(listPeerTag: List<PeerTag>) {
        fl_peer_circle.showView()

        val all = PeerTag().apply {
            name = "全部"
            id = "0"
        }
        lstTag = ArrayList(listPeerTag)
        lstTag.add(0, all)

        for ((i, tag) in lstTag.withIndex()) {
            if (tag.id == tagId) {
                selectedIndex = i
            }
        }
        // A new adapter is built on every call, replacing any earlier one along with its click
        // handlers.
        tagAdapter = RPAdapter<PeerTag>(mContext)
                .setLayoutId(R.layout.item_peer_tag)
                .setConverter { h, t, p -> bindTagPosition(h as Holder, t, p) }
        tagAdapter.setData(lstTag)
        // CenterLayoutManager lays the tags out horizontally, and the smooth scroll brings the
        // selected tag into view.
        lv_tag_rv.layoutManager = CenterLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        lv_tag_rv.adapter = tagAdapter
        lv_tag_rv.smoothScrollToPosition(selectedIndex)
    }

    /**
     * 绑定标签数据
     * @param viewHolder Holder
     * @param tag 标签
     * @param position 位置
     */
    private fun bindTagPosition(viewHolder: Holder, tag: PeerTag, position: Int) {
        viewHolder.setText(R.id.tv_select, tag.name)
        // Only the row at selectedIndex shows the underline view and the blue text; all others are
        // reset, since recycled rows keep the previous styling.
        if (selectedIndex == position) {
            viewHolder.getView<View>(R.id.v_select).showView()
            viewHolder.getView<TextView>(R.id.tv_select)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.blue_2a8cff))
        } else {
            viewHolder.getView<View>(R.id.v_select).goneView()
            viewHolder.getView<TextView>(R.id.tv_select)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.gray_666666))
        }
        // Stores the tapped position as the new selection before selectTag repaints the bar, so
        // the highlight moves to this row.
        viewHolder.itemView.onClick {
            selectedIndex = position
            selectTag(tag)
            lv_tag_rv.smoothScrollToPosition(position)
        }
    }

    /**
     * 点击标签
     * @param tag 标签
     */
    private fun selectTag(tag: PeerTag) {
        // Copies the id of the matching lstTag entry; because the tag came from lstTag, this is
        // normally tag.id, and tagId stays "" only when nothing matches.
        tagId = ""
        for (netTag in lstTag) {
            if (netTag.id == tag.id) tagId = netTag.id
        }
        EventTracker(mContext)
                .put("标签名称", tag.name)
                .put("来源", "同行圈列表页")
                .track("同行圈标签筛选")
        // Repaints the highlight and then reloads page one with the new tagId.
        tagAdapter.refresh()
        requestPeerCircle(true)
    }

    /**
     * 请求同行圈
     * @param isRefresh 是否刷新
     */
    private fun requestPeerCircle(isRefresh: Boolean) {
        // Sends all current filters; the callback shows the post button only when the call
        // succeeded and returned at least one item.
        presenter.loadCircleList(
                tagId, owner, mDealerId, jsonCityList, isRefresh, uuid) { b, item ->
            if (b && !item?.list.isNullOrEmpty()) {
                v_post_peer.showView()
            } else {
                v_post_peer.goneView()
            }
        }
    }

    /**
     * Hides the tag bar while the city picker is in use.
     */
    fun cityPickClick() {
        lv_tag_rv.goneView()
    }

    /**
     * 更新城市展示
     */
    private fun updateCityLabel() {
        // Turns the stored cities into label entries, using the province name for a "全省" entry.
        // For example, [江苏/全省, 南京] becomes [江苏, 南京], which showCityLabel renders as "江苏等".
        val tagList = ArrayList<TagInfo>()
        val cityList: List<City>? = JsonUtil.fromJsonList(jsonCityList, object : TypeToken<List<City>>() {})
        if (cityList != null) {
            for (city in cityList) {
                if (city.city_name == ("全省")) {
                    tagList.add(TagInfo("0", city.prov_name))
                    continue
                }
                tagList.add(TagInfo("0", city.city_name))
            }
        }
        showCityLabel(tagList)
    }

    /**
     * 显示城市
     * @param lstCity List<TagInfo>
     */
    private fun showCityLabel(lstCity: List<TagInfo>) {
        // No cities shows "全国", one shows its name, and more than one shows the first name
        // followed by "等".
        mLabelCity?.text = when {
            lstCity.isEmpty() -> "全国"
            lstCity.size == 1 -> lstCity.get(0).value
            else -> lstCity.get(0).value + "等"
        }
    }

    /****************************************************************
     *******************事件相关处理*******************
     **************************************************************** */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        // Decrypts each row's uuid_en and updates every row whose author matches, so following
        // from one post updates all posts by that author.
        for (item in refresh_layout.list) {
            val decrypted = CryptoUtil.aesDecrypt((item as PeerCircleItem).uuid_en, "YOUR_UUID_AES_KEY")
            if (decrypted == event.uuid) {
                item.is_focus = event.status
            }
        }
        // Rebinding makes the follow buttons hide for rows whose is_focus is now true.
        refresh_layout.adapter.refresh()
    }

    fun bindViewData(holder: Holder, info: PeerCircleItem, position: Int) {
        // The option bar appears when at least one of the phone, WeChat or shop actions is
        // enabled.
        holder.setVisible(R.id.ll_option, info.isShow_tel || info.isShow_wechat || info.isShow_shop)
        holder.setVisible(R.id.tv_send, info.isShow_shop)
        holder.setVisible(R.id.tv_tel, info.isShow_tel) //电话
        holder.setVisible(R.id.tv_weixin, info.isShow_wechat)
        holder.setVisible(R.id.tv_open_store, info.isShow_cert)
        // The follow button shows only for posts by others that are not yet followed.
        holder.setVisible(R.id.tv_follow, !info.is_focus && !info.isIs_mine)
        val head = holder.getView<ImageView>(R.id.iv_head)
        ImageLoaderProvider.getLoader().loadImage(mContext, info.user_pic,
                R.drawable.head_default, R.drawable.head_default, head)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = info.name
        tvName.textColor = Color.parseColor("#2a8cff")
        holder.setVisible(R.id.tv_call, info.isTel_button)
        // Loads the author's contact info by the decrypted uuid; a false status shows model.msg,
        // and a non-empty user_mobile is then copied to the clipboard.
        holder.setOnClickListener(R.id.tv_call, View.OnClickListener {
            ContactRepository.loadContactInfo(this, CryptoUtil.aesDecrypt(info.uuid_en, "YOUR_UUID_AES_KEY"))
                    .subscribe({ model ->
                        if (!model.status) {
                            ToastUtil2.show(getHostActivity() as Context, model.msg)
                        }
                        val phone = GsonUtil.getString(model.data, "user_mobile") ?: ""
                        if (phone.isNotEmpty()) {
                            ClipboardUtils.copy(getHostActivity(), phone)
                        }
                    }, {
                        HttpUtil.showError(getHostActivity() as Context)
                    })
        })

        // A cert_status of 2 gives the authenticated badge; any other value gives the
        // not-authenticated badge.
        val authRes = pick(info.cert_status == 2, R.drawable.v_authed, R.drawable.v_not_auth)
        val ivAuthStatus = holder.getView<View>(R.id.fl_user_icon)
        ivAuthStatus.background = resources.getDrawable(authRes)
        holder.getView<LinearLayout>(R.id.ll_head).onClick {
            EventTracker(mContext)
                    .put("来源", "同行圈头像")
                    .track("进入我的名片")
            Router.build(info.jump_url).go(mContext)
        }

        holder.getView<TextView>(R.id.tv_open_store).onClick {
            EventTracker(mContext)
                    .put("来源", "同行圈点击开通店铺")
                    .track("进入认证模块")
            AuthRepository.loadCertAndRoute(mContext, this@SquareFragment)
        }

        // The shop, phone and WeChat buttons share one pattern: a login check only while loadMore
        // is true, and then presenter.loadContact with 0, 2 or 1 respectively.
        holder.setOnClickListener(R.id.tv_send, View.OnClickListener {
            if (loadMore) {
                checkLogin {
                    presenter.loadContact(info.id, 0)
                }
            } else {
                presenter.loadContact(info.id, 0)
            }
        })
        holder.setOnClickListener(R.id.tv_tel, View.OnClickListener {
            if (loadMore) {
                checkLogin {
                    presenter.loadContact(info.id, 2)
                }
            } else {
                presenter.loadContact(info.id, 2)
            }
        })
        holder.setOnClickListener(R.id.tv_weixin, View.OnClickListener {
            if (loadMore) {
                checkLogin {
                    presenter.loadContact(info.id, 1)
                }
            } else {
                presenter.loadContact(info.id, 1)
            }
        })

        val viewFollow = holder.getView<TextView>(R.id.tv_follow)
        //去关注
        holder.setOnClickListener(R.id.tv_follow, View.OnClickListener {
            // Requires login and then requests the follow. On success it hides this button and
            // posts FollowContactEvent, which handleFollowStatus uses to mark every post by the
            // same author.
            LoginUtils.requireLogin(mContext) {
                ContactRepository.loadFocusState(this, CryptoUtil.aesDecrypt(info.uuid_en, "YOUR_UUID_AES_KEY"), "dealer_circle", "1")
                        .map { BaseModel(it) }
                        .subscribe({ baseModel ->
                            if (!baseModel.status) {
                                toast(baseModel.msg)
                            } else {
                                toast("已关注")
                                viewFollow.goneView()
                                EventTracker(mContext)
                                        .put("来源", "同行圈列表")
                                        .track("点击关注")
                                EventBus.getDefault().post(FollowContactEvent(true,
                                        CryptoUtil.aesDecrypt(info.uuid_en, "YOUR_UUID_AES_KEY")))
                            }
                        }, {
                            HttpUtil.showError(mContext)
                        })
            }
        })

        //内容
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.text = info.content
        // A long press copies the full post text to the clipboard.
        tvContent.onLongClick {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", info.content)
            clipboard.primaryClip = clip
            ToastUtil2.show(mContext, "文本已复制")
        }

        //全文
        val tvAll = holder.getView<TextView>(R.id.tv_all)
        // Waits until the text is laid out, checks lineCount once and removes itself, showing "全文"
        // only for text longer than 8 lines.
        tvContent.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // 内容超过 8 行时显示“全文”
                        tvContent.viewTreeObserver.removeOnPreDrawListener(this)
                        tvAll.visibility = if (tvContent.lineCount > 8) View.VISIBLE else View.GONE
                        return true
                    }
                })
        // Sets the initial visibility from isFullTab; the pre-draw check above replaces it on the
        // next draw.
        if (info.isFullTab) {
            tvAll.visibility = View.VISIBLE
        } else {
            tvAll.visibility = View.GONE
        }
        // Expansion state is stored on the item, so a recycled row restores the right line limit
        // and button text.
        if (info.isExtend) {
            tvAll.text = "收起"

            tvContent.maxLines = Integer.MAX_VALUE;
        } else {

            tvAll.text = "全文"

            tvContent.maxLines = 8;
        }
        // Toggles between 8 lines and unlimited lines. On collapse the list jumps back to this
        // row's position, so the reader is not left far below the shortened post.
        tvAll.onClick {
            if (tvAll.text == "全文") {
                tvAll.setPadding(0, DensityUtil.dip2px(mContext, 7f), DensityUtil.dip2px(mContext, 15f), 0)
                tvAll.text = "收起"
                tvContent.maxLines = Integer.MAX_VALUE;
                info.isExtend = true
            } else {
                tvAll.setPadding(0, DensityUtil.dip2px(mContext, -2f), DensityUtil.dip2px(mContext, 15f), 0)
                tvAll.text = "全文"
                tvContent.maxLines = 8
                refresh_layout.listView.apply { setSelection(position) }
                info.isExtend = false
            }
        }

        //标签
        val tagFlowLayout = holder.getView<TagFlowLayout>(R.id.tfl_tag_option)
        // The tag flow is hidden when the post has no tags; the adapter is still set, with
        // whatever list info.tag holds.
        if (isCollectionEmpty(info.tag) || isNull(info.tag) || info.tag.isEmpty()) {
            tagFlowLayout.goneView()
        } else {
            tagFlowLayout.showView()
        }

        tagFlowLayout.adapter = object : TagAdapter<String>(info.tag) {
            override fun getView(parent: FlowLayout, position: Int, t: String): View {
                return TextView(mContext).apply { text = t }
            }
        }

        //其它
        holder.getView<TextView>(R.id.tv_time).text = info.create_time
        val tv_delete = holder.getView<TextView>(R.id.tv_delete)
        val tv_chat = holder.getView<TextView>(R.id.tv_chat)

        // The delete action follows isShow_delete, and the chat action is hidden on the user's own
        // posts.
        if (info.isShow_delete) {
            tv_delete.visibility = View.VISIBLE
        } else {
            tv_delete.visibility = View.GONE
        }

        if (info.isIs_mine) {
            tv_chat.visibility = View.GONE
        } else {
            tv_chat.visibility = View.VISIBLE
        }
        tv_chat.onClick {
            EventTracker(mContext)
                    .put("来源", "同行圈列表头像旁聊一聊按钮")
                    .track("进入单聊天")
            LoginUtils.requireLogin(mContext) {
                // Resolves the IM identity for the post id, makes sure the IM session is logged
                // in, and then opens ChatActivity with that peer and nickname.
                IMManager.identifyUser(this@SquareFragment, "5", info.id, "") { identify, nick ->
                    IMLoginManager.ensureLoggedIn(this@SquareFragment) {
                        mContext.startActivity<ChatActivity>(
                                "peer" to identify,
                                "name" to nick
                        )
                    }
                }
            }
        }

        // After the user confirms, it posts a deleted change event and asks the presenter to
        // delete the post by id and row position.
        tv_delete.onClick {
            DialogBuilder2(mContext).hideTitleBar().setMessageGravity(Gravity.CENTER)
                    .setMessage("确定删除吗？").setMessageColor(R.color.gray_666666).setMessageSize(15f)
                    .setSureColor(R.color.blue_2a8cff).setSureText("删除")
                    .setSureListener(View.OnClickListener {
                        EventBus.getDefault().post(PostPeerCircleEvent(PeerCircleChange.deleted()))
                        presenter.deleteArticle(info.id, position)
                    }).create().show()
        }
        //查看人数
        holder.getView<TextView>(R.id.tv_view_count).text = info.view_counts

        //图片
        val fl_Picture = holder.getView<FrameLayout>(R.id.fl_picture)
        val view = holder.getView<PeerCircleMultiImageView>(R.id.multi_image_view)
        // No pictures hides both the grid and its frame; 1 to 6 pictures show them and load the
        // images.
        when (info.pic.size) {
            0 -> {
                view.goneView()
                fl_Picture.goneView()
            }
            in 1..6 -> {
                view.showView()
                fl_Picture.showView()
                view.setImgs(info.pic)
            }
        }
        // The preview gets every picture URL; the tapped index arrives as state and becomes the
        // preview's start index.
        val lstPreview = ArrayList<String>()
        info.pic.iterator().forEach { lstPreview.add(it.url) }
        view.onPicListener = (
                object : PeerCircleMultiImageView.PicClickListener {
                    override fun onPicClick(state: Int, item: PeerCircleItem.PicBean) {
                        mContext.startActivity<PreviewDownActivity>(
                                "index" to state, "list" to lstPreview
                        )
                    }
                })

        //评论
        val isolate_scroll_view = holder.getView<NestedScrollView>(R.id.item_nested_scroll)
        // Turns off nested scrolling for the comment area so it does not take scroll gestures from
        // the outer list.
        isolate_scroll_view.isNestedScrollingEnabled = false
        val com_cl = holder.getView<CommentView>(R.id.com_cl)
        com_cl.bind(info, this)
        com_cl.setParentScrollView(isolate_scroll_view)
        holder.getView<View>(R.id.tv_comment).setSingleClickListener {
            EventTracker(mContext)
                    .put("来源", "同行圈列表页")
                    .track("同行圈点击评论")
            // Replying to a comment requires login first.
            LoginUtils.requireLogin(mContext) { com_cl.replyToComment() }
        }
        //名片
        if (info.card_info != null && !info.card_info?.jump_url.isNullOrEmpty()) {
            holder.setVisible(R.id.ll_sale_bill, true)
            val ll_sale_bill = holder.getView<LinearLayout>(R.id.ll_sale_bill)
            holder.setText(R.id.tv_sale_title, info.card_info?.title ?: "")
            holder.setText(R.id.tv_sale_wholesale_name, info.card_info?.extra_info ?: "")
            holder.setText(R.id.tv_sale_subtitle, info.card_info?.subtitle ?: "")
            val ivPic = holder.getView<ImageView>(R.id.iv_sale_pic)

            ImageLoaderProvider.getLoader().loadRoundedImage(mContext, info.card_info?.img_info ?: "",
                    4,
                    R.drawable.pic_peer_circle_card_default,
                    R.drawable.pic_peer_circle_card_default,
                    ivPic
            )
            holder.setImageResource(R.id.iv_sale_type, pick(info.card_info?.card_sign == "3",
                    R.drawable.peer_circle_new_car, R.drawable.peer_circle_second_hand))

            ll_sale_bill.setSingleClickListener {
                // A tap on the card opens its jump_url through openRoute.
                openRoute(info.card_info?.jump_url ?: "")
            }
        } else {
            holder.setVisible(R.id.ll_sale_bill, false)
        }
    }


    /**
     * 打开路由地址
     *
     * @param routeUrl 路由地址
     */
    private fun openRoute(routeUrl: String) {
        if (routeUrl.isNotEmpty() && routeUrl.startsWith("che300")) {
            // 路由不带参数时取到末尾
            val endIndex = routeUrl.indexOf("?").let { if (it < 0) routeUrl.length else it }
            val startIndex = routeUrl.lastIndexOf("/", endIndex)
            val path = routeUrl.substring(startIndex + 1, endIndex)
            if (!AppRouteConfig.routeMap.containsKey(path)) {
                toast("版本过低无法打开，请更新到最新版本")
            } else {
                Router.build(routeUrl).go(mContext)
            }
        } else {
            toast("路由地址错误")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews so EventBus no longer delivers
        // FollowContactEvent to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
