/*
 * Shows a paged list of peer dealers, filtered by city and by main business type, with follow,
 * chat and business-card actions that first pass a login and certification check. initViews sets
 * up several parts: the title-bar chat icon with its unread badge, the cached business types, a
 * hidden not-certified view, the filters and the contacts hint. initData then refreshes the list,
 * and the refresh listener calls loadPeers with the page reset. loadPeers signs a query built from
 * manageTypes, city, page and pageSize, and hands the results to refresh_layout. EventBus delivers
 * unread-message events and follow changes, which update the badge or the matching row;
 * FocusStateBinder and FlowTagAdapter draw parts of each row.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.ext.applySchedulers
import com.ralrevel.kotlin.ext.gson.isWildcardType
import com.ralrevel.kotlin.ext.gson.stripWildcards
import com.ralrevel.kotlin.ext.hide
import com.ralrevel.kotlin.ext.isEmptyOrNull
import com.ralrevel.kotlin.ext.isNullValue
import com.ralrevel.kotlin.ext.loadImage
import com.ralrevel.kotlin.ext.news
import com.ralrevel.kotlin.ext.put
import com.ralrevel.kotlin.ext.show
import com.ralrevel.kotlin.ext.showOrGone
import com.ralrevel.kotlin.help.CityHelper
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMEvent
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.MobileContactActivity
import com.ralrevel.kotlin.modules.im.SessionActivity
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.FindPeer
import com.ralrevel.price.data.ManageType
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.toc.helper.CryptoUtil
import com.common.crypt.Crypt
import com.branerio.permission.PermissionHelper
import com.branerio.qqresult.ActivityResultHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventStat
import com.peldevia.utillibrary.GsonUtil
import com.peldevia.utillibrary.LoginUtil
import com.peldevia.utillibrary.PopupUtil
import com.peldevia.utillibrary.json.JsonUtil
import com.peldevia.viewlibrary.refresh.NoCertViewBuilder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_find_peer.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.above
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.endOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import com.ralrevel.commonboot.extend.toast
import java.lang.reflect.ParameterizedType
import java.util.Calendar

class FindPeerListActivity: MVPActivity() {

    /**
     * SharedUtil key for the time, in milliseconds stored as a decimal string, when the hint
     * timestamp was last written.
     */
    private val hintKey = "key_find_peer_hint"
    /**
     * Set in initBadgeView, which initViews runs before anything here reads it through
     * updateImBadge.
     */
    private lateinit var countView: TextView


    override fun getLayoutId(): Int {
        return R.layout.activity_find_peer
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Falls back to the default title when the launching intent carries no "title" extra.
        setTitle(intent.getStringExtra("title") ?: "找同行")
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy undoes it the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initBadgeView()

        // Runs before bindFilterViews so the business filter has types to offer as soon as a cache
        // exists.
        loadCachedManageTypes()

        initListView()
        bindFilterViews()
        initHintView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun initData() {
        loadData()
    }

    /**
     * Places the not-certified view over the list, 48dp below the top of the container, and starts
     * it hidden.
     */
    private fun initListView() {
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.topMargin = dip(48)

        // getNoCertView reads a lazy value, so both calls return the same builder; hide therefore
        // acts on the view that was just added.
        fl_container.addView(getNoCertView() as View, layoutParams)

        (getNoCertView() as View).hide()
    }


    private fun initHintView() {

        // A missing value falls back to "0", so the first run always counts as a full day elapsed;
        // a stored value that is not numeric would make toLong throw.
        var longtime = SharedUtil.getString(this, hintKey) ?: "0"

        // One day in milliseconds: 86,400,000.
        val compareTime = (24 * 3600 * 1000L)
        val currentTime = Calendar.getInstance().timeInMillis

        // Example: stored 1,000,000 and now 90,000,000 gives 90,000,000 − 1,000,000 − 86,400,000 =
        // 2,600,000, which is at least 0, so the timestamp is rewritten; a visit within 24 hours
        // leaves it unchanged.
        if (currentTime - longtime.toLong() - compareTime >= 0) {
            put(hintKey, currentTime.toString())
        }

        fl_hint.news {
            // The stat is reported and the contacts screen opened only once READ_CONTACTS is
            // granted.
            PermissionHelper.with(this@FindPeerListActivity, "android.permission.READ_CONTACTS").onGranted {
                EventStat(mContext).param("来源", "找同行引导条").report("添加手机联系人")
                startActivity<MobileContactActivity>()
            }
        }
    }

    /**
     * A fixed id, so that countView's endOf and above rules can refer to the icon.
     */
    @SuppressLint("ResourceType")
    @IdRes
    var badgeId = 16746513

    private fun initBadgeView() {
        val iconView = View(mContext).apply {
            id = badgeId
            setBackgroundResource(R.drawable.ic_bar_chat)

            // Requires both the app login and the IM login; when the session screen returns, the
            // badge is recomputed because messages may have been read there.
            setOnClickListener {
                LoginUtil.superLogin(mContext) {
                    IMLoginManager.ensureLoggedIn(this@FindPeerListActivity) {
                        EventStat(mContext).param("来源", "找同行右上角icon").report("进入消息页面")
                        ActivityResultHelper.startForResult(this@FindPeerListActivity,
                                Intent(this@FindPeerListActivity, SessionActivity::class.java))
                                .result({ updateImBadge() }, {})
                    }
                }
            }
        }

        countView = TextView(mContext).apply {
            backgroundResource = R.drawable.shape_round_bg_msg
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            minWidth = dip(14)
            leftPadding = dip(4)
            rightPadding = dip(4)
            textSize = 10f
            textColor = ContextCompat.getColor(this@FindPeerListActivity, R.color.white)
            // Placeholder text only; updateImBadge below replaces it or hides the view.
            text = "10"
        }

        // countView is placed after and above the 18dp icon, and the negative start and bottom
        // margins pull it back over the icon's top-right corner.
        val countParams = RelativeLayout.LayoutParams(wrapContent, dip(14f)).apply {
            marginStart = -dip(23)
            bottomMargin = -dip(8)
            endOf(iconView)
            above(iconView)
        }

        updateImBadge()

        // An 18dp square icon, centred vertically, aligned to the right of the title bar with a
        // 15dp right margin.
        titleBar.addView(iconView, RelativeLayout.LayoutParams(dip(18f), dip(18f)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(15f), 0)
        })
        titleBar.addView(countView, countParams)
    }

    /**
     * Without an IM login the badge is hidden at once; otherwise the count is read once the IM
     * login is confirmed.
     */
    private fun updateImBadge() {
        if (!LoginUtil.isImLogin(mContext)) {
            countView.hide()
            return
        }

        IMLoginManager.ensureLoggedIn(this) {
            val unreadCount = IMManager.getUnreadC2cCount()
            // Visible only when there are unread one-to-one messages and the online config's IM
            // switch is on.
            countView.showOrGone(unreadCount > 0 && OnlineInfoHelp.getOnLineInfo().onOff.isIm)
            // Example: 150 unread shows "99+" and 5 shows "5"; for 99 or fewer the count is read a
            // second time to build the text.
            countView.text = (if (unreadCount > 99) "99+" else IMManager.getUnreadC2cCount().toString())
        }
    }


    /**
     * Only ADD_NEW events recompute the badge; every other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateIMNum(imEvent: IMEvent) {
        when (imEvent.imStatus) {
            IMManager.IMEventType.ADD_NEW -> {
                updateImBadge()
            }
            else -> {}
        }
    }


    /**
     * Handles follow changes for one uuid, including those posted by showStateAction in this
     * activity. Each row's uuid_en is decrypted and compared, so the cost grows with the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateItemFocus(focusEvent: FollowContactEvent) {
        val peers = refresh_layout.list as ArrayList<FindPeer>
        // the last matching item wins
        var index = -1
        // On an empty list, 0..-1 is an empty range, so index stays -1 and the handler returns.
        for (i in 0..peers.size - 1) {
            if (CryptoUtil.aesDecrypt(peers[i].uuid_en, "YOUR_UUID_KEY_HERE") == focusEvent.uuid) {
                index = i
            }
        }
        if (index < 0) {
            return
        }

        val item = refresh_layout.list[index] as FindPeer
        // Only the matched row is updated and redrawn; the rest of the list is left as it is.
        item.isIs_focus = focusEvent.status
        (refresh_layout.adapter as ListViewAdapter<FindPeer>).refreshItem(refresh_layout.listView, index)
    }


    //loadData
    private fun loadData() {
        // The adapter and listeners must be in place before refresh(), because the refresh
        // listener is what calls loadPeers(true).
        setupRefreshLayout()
        refresh_layout.refresh()
    }

    /**
     * Runs action only when the login succeeds and the server reports code 0 for permission check
     * 14. Code 20 offers the certification flow, code 60 shows an information-only dialog, and any
     * other code does nothing. A failed status or a network error hides the loading indicator and
     * shows a message instead.
     */
    private fun checkAuthThen(action: () -> Unit) {
        LoginUtil.superLogin(mContext) {
            AuthHelper.checkPermissionResult(this, 14).subscribe({ resp ->
                if (!resp.status) {
                    showMessage(resp.msg)
                    hideLoading()
                    return@subscribe
                }

                when (JsonUtil.getInt(resp.data, "code")) {
                    0 -> {
                        //已认证
                        action.invoke()
                    }
                    20 -> {
                        //未认证
                        DialogBuilder(this)
                                .confirmColor(R.color.blue_2a8cff)
                                .positiveText("去认证")
                                .positiveClick {
                                    EventStat(mContext).param("来源", "找同行列表").report("进入认证模块")
                                    AuthHelper.openCertRoute(mContext, this)
                                }
                                .negativeText("取消")
                                .message("完成认证即可联系同行")
                                .messageGravity(Gravity.CENTER)
                                .prepare()
                                .create()
                                .show()
                    }

                    60 -> {
                        //弹窗提示：请联系店铺管理者进行认证后方可使用该功能
                        DialogBuilder(this)
                                .confirmColor(R.color.blue_2a8cff)
                                .positiveText("确定")
                                .singleButton()
                                .message("请联系店铺管理者进行认证后方可使用该功能")
                                .messageGravity(Gravity.CENTER)
                                .prepare()
                                .create()
                                .show()
                    }
                }
            },{e ->
                hideLoading()
                HttpUtil.showError(this@FindPeerListActivity)
                e.printStackTrace()
            })
        }
    }

    /**
     * Each row is drawn by bindView. A pull-to-refresh goes back to page 1, and load-more carries
     * on from the current page.
     */
    private fun setupRefreshLayout() {
        refresh_layout
                .setAdapter(ListViewAdapter<FindPeer>(mContext)
                        .setLayoutId(R.layout.item_find_peer)
                        .setConverter { h, t -> bindView(h as Holder, t) })
                .setRefreshEnabled(true)
                .setEmptyTitle("暂无同行信息")
                .setEmptyImage(R.drawable.img_no_data)
                .setDividerHeight(dip(1))
                .setDividerDrawable(R.drawable.divider_linearlayout)
                .setRefreshListener {
                    loadPeers(true)
                }
                .setLoadMoreListener {
                    loadPeers(false)
                }
    }

    //筛选
    var manageTypes = ArrayList<ManageType>()
    /**
     * Together with manageTypes above, this is the filter state read by loadPeers. The default
     * nationwide city has ids 0, so prov=0 and city=0 are sent.
     */
    var city = City(0, "全国", 0, "全国")

    private fun bindFilterViews() {

        cv_manage.setOnClickListener {
            // Taps are ignored until business types have arrived from the cache or the network.
            if (manageTypes.isNullOrEmpty()) {
                return@setOnClickListener
            }
            PopupHelper3.showManageTypePopup(mContext, manageTypes, Int.MAX_VALUE) {
                // The popup's selection replaces the list with a copy, and refreshManageView then
                // reloads the peers.
                manageTypes = ArrayList(it)
                refreshManageView()
            }.apply {
                PopupUtil.showAsDropDown(this, v_line)
                setOnDismissListener {}
            }
        }

        cv_city.news {
            ActivityResultHelper.startForResult(this, Intent(this, GetCityActivity::class.java)
                    .putExtra("hasBaseCity", true)
                    .putExtra("showCountry", true))
                    .result({ data ->
                        if (data == null) {
                            return@result
                        }
                        // A cancelled picker or a result without a city leaves the current filter
                        // untouched; otherwise the label is updated and the list reloaded.
                        city = data.getParcelableExtra<City>("get_city_result_key") ?: return@result
                        refreshCityView()
                        refresh_layout.refresh()
                    }, {})
        }

        loadDefaultCity()
    }

    private fun refreshCityView() {
        // The stat is sent with the label as it reads before this method updates it.
        EventStat(mContext).param("地区", cv_city.text.toString()).report("找同行筛选")
        // For a province-wide pick the province name is shown in place of the city name.
        cv_city.text = if ("全省" == city.city_name)
            city.prov_name
        else
            city.city_name
        // The filter chip appears checked unless the label is the nationwide default.
        cv_city.setChecked(cv_city.text != "全国")
    }

    private fun loadDefaultCity() {
        // Without a stored city the nationwide default is used, and its ids 0 then go into the
        // query.
        city = CityHelper.getCity(mContext) ?: City(0, "全国", 0, "全国")
        refreshCityView()
    }

    private fun refreshManageView() {
        val selectedList = manageTypes.filter { it.selected }
        // Example: with 5 types and A, B and C selected the label reads "A等 "; with only A it
        // reads "A "; with all 5 it reads the "all" label. When there is a single type, the size-1
        // branch wins over the "all" branch.
        cv_manage.text = if (selectedList.isEmpty()) "主营业务" else if (selectedList.size == 1) selectedList[0].name + " " else if (manageTypes.size == selectedList.size) "全部" else selectedList[0].name + "等 "
        cv_manage.setChecked(cv_manage.text != "主营业务")

        // The list reloads before the per-type stats are sent.
        refresh_layout.refresh()

        selectedList.forEach {
            EventStat(mContext).param("主营业务", it.name).report("找同行筛选")
        }
    }

    /**
     * The class name is part of the key, so the cache belongs to this screen.
     */
    private val manageCacheKey = "manage_type" + javaClass.name

    private fun loadCachedManageTypes() {
        // The cached list is parsed right away so the filter works before, or without, the network
        // reply.
        SharedUtil.getString(mContext, manageCacheKey)?.let { parseManageTypes(it) }
        fetchManageTypes()
    }

    private fun fetchManageTypes() {
        HttpUtil.Builder("/pro/v1/dealer/manage").Obget()
                .applySchedulers(this).map {
                    return@map BaseModel(it)
                }.subscribe({
                    // parseManageTypes appends and does not clear, so the reply is parsed only
                    // when there was no cache. That keeps manageTypes from being filled twice; the
                    // reply still overwrites the cache for the next launch.
                    if (SharedUtil.getString(mContext, manageCacheKey) == null) {
                        parseManageTypes(it.data)
                    }
                    SharedUtil.putString(mContext, manageCacheKey, it.data)
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * Appends to manageTypes. Across loadCachedManageTypes and fetchManageTypes it runs at most
     * once per activity instance.
     */
    private fun parseManageTypes(data: String) {
        manageTypes.addAll(GsonUtil.parseList(data, object : TypeToken<List<ManageType>>() {
        }) as ArrayList<ManageType>)
    }



    //私有方法
    private fun bindView(holder: Holder, item: FindPeer) {
        // Called by the adapter's converter for every row that is bound or rebound, so listeners
        // and views are set up again each time.
        holder.getView<ImageView>(R.id.iv_head).loadImage(item.user_pic, R.drawable.head_default)

        val ivAuthStatus = holder.getView<View>(R.id.tv_sf_rz)
        // certify_status 1 shows the certified badge; any other value shows the uncertified one.
        ivAuthStatus.background = resources.getDrawable(when (item.certify_status == 1) {
            true -> R.drawable.v_authed
            else -> R.drawable.v_not_auth
        })

        holder.setText(com.peldevia.amoycar.R.id.tv_title, item.name)
        holder.setText(R.id.tv_source, item.company)

        val flowLayout = holder.getView<TagFlowLayout>(R.id.tag_flow_layout)
        // The tag area is shown only when all three emptiness checks pass; the adapter is attached
        // either way.
        if (!item.tags.isEmptyOrNull() && !item.tags.isNullValue() && !item.tags.isEmpty()) {
            flowLayout.show()
        } else {
            flowLayout.hide()
        }
        flowLayout.setAdapter(FlowTagAdapter(item, item.tags))

        // Decrypted once per bind and shared by the follow, chat and card actions below.
        val dealerUuid = CryptoUtil.aesDecrypt(item.uuid_en, "YOUR_UUID_KEY_HERE")

        // Keeps the row's holder so a successful follow can repaint this row in place.
        val focusStateBinder = FocusStateBinder(holder)

        focusStateBinder.bindFocusState(item)

        holder.getView<View>(R.id.ll_add).news {

            showStateAction(item, dealerUuid, focusStateBinder)
        }

        holder.getView<TextView>(R.id.tv_c2c).news {
            checkAuthThen {
                // Resolves the dealer to an IM identity and nickname, then opens a one-to-one chat
                // once the IM login is confirmed.
                IMManager.identifyUser(this, "9", dealerUuid, "") { identify, nick ->
                    IMLoginManager.ensureLoggedIn(this) {
                        EventStat(mContext).param("来源", "找同行聊一聊").report("进入单聊天")
                        startActivity<ChatActivity>("peer" to identify, "name" to nick)
                    }
                }
            }
        }

        // Tapping anywhere else on the row opens the dealer's card, after the same certification
        // check.
        holder.itemView.news {
            checkAuthThen {
                EventStat(mContext).param("来源", "找同行列表").report("进入我的名片")
                startActivity<DealerCardActivity>("uuid" to dealerUuid, "title" to "TA的名片")
            }
        }
    }

    /**
     * Follow only: the stat is reported, and if the peer is already followed nothing more happens,
     * so focusPeer is only reached with type "1".
     */
    private fun showStateAction(peer: FindPeer, dealerUuid: String, focusStateBinder: FocusStateBinder) {
        checkAuthThen {
            val isFocus = peer.isIs_focus
            EventStat(mContext).param("来源", "找同行列表").report("点击关注")
            if (isFocus) {
                return@checkAuthThen
            }
            focusPeer(dealerUuid, if (!isFocus) "1" else "0") {
                // On success the local flag is flipped and the row repainted, and the event is
                // posted so updateItemFocus and other subscribers can sync the same uuid.
                peer.isIs_focus = !isFocus
                focusStateBinder.bindFocusState(peer)
                EventBus.getDefault().post(FollowContactEvent(!isFocus, dealerUuid))
            }
        }
    }

    private fun FindPeerListActivity.focusPeer(dealerUid: String, type: String, onSuccess: () -> Unit) {
        // The signed string joins the fields in a fixed order. Example: uuid "abc" and type "1"
        // give "uuidabcfromdealer_listype1".
        val sign = Crypt.sign(mContext, "uuid${dealerUid}fromdealer_lis" + "type" + type)
        HttpUtil.Builder("pro/v1/home/focus")
                .Params("from", "dealer_lis")
                .Params("uuid", dealerUid)
                .Params("type", type)
                .Params("sign", sign)
                .Obget().compose(NetSchedulersTransformer.applySchedulers<String>()).map {
                    return@map BaseModel(it)
                }.subscribe({
                    // The server message is toasted whatever the status; onSuccess runs only when
                    // status is true.
                    toast(it.msg)
                    if (it.status) {
                        onSuccess.invoke()
                    }
                }, {
                    HttpUtil.showError(this)
                })
    }

    private fun FindPeerListActivity.loadPeers(refresh: Boolean) {
        if (refresh) {
            // Only a refresh resets the page; load-more goes on from the page that the last
            // successful response left.
            page = 1
        }
        val params = HashMap<String, String>()
        val selectedList = manageTypes.filter { it.selected }
        // Selected type ids are joined with commas, e.g. 3 and 7 give "3,7". The isNotEmpty guard
        // keeps reduce from ever running on an empty list, where it would throw.
        val manageTypeStr = if (selectedList.isNotEmpty()) {
            manageTypes.filter { it.selected }
                    .map { it.id }.reduce { acc, s -> "$acc,$s" }
        } else {
            ""
        }
        params["business"] = manageTypeStr
        params["prov"] = city.prov_id.toString()
        params["city"] = city.city_id.toString()
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()

        // Example: page 2, size 20, business "3,7" and nationwide city give
        // "page2page_size20business3,7city0prov0". Changing the order or the keys would change the
        // signature.
        val sign = Crypt.sign(mContext, "page${page}page_size${pageSize}business${params["business"]}city${params["city"]}prov${params["prov"]}")
        params["sign"] = sign

        HttpUtil.Builder("pro/v1/dealer-circle/dealer-list").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulers<String>()).map {
                    return@map BaseModel(it)
                }.subscribe({

                    // A failed status leaves the list and page as they were, so the next attempt
                    // asks for the same page.
                    if (!it.status) {
                        toast(it.msg)
                        return@subscribe
                    }

                    // The page moves on only after a successful response.
                    page++
                    val originBrands = JsonUtil.getString(it.data, "list") ?: "[]"
                    val type = object : TypeToken<List<FindPeer>>() {}.type
                    val rawType = if (type is ParameterizedType && isWildcardType(type)) type.rawType else stripWildcards(type)
                    val brands = Gson().fromJson<List<FindPeer>>(originBrands, rawType)
                    // The server's next_page flag decides whether load-more stays enabled.
                    val hasNextPage = JsonUtil.getBoolean(it.data, "next_page")

                    refresh_layout.let {
                        if (refresh) {
                            // A refresh replaces the rows, and load-more appends to them.
                            it.setData(brands)
                        } else {
                            it.addData(brands)
                        }
                        it.updateHasMore(hasNextPage)
                    }
                }, {
                    HttpUtil.showError(this)
                    // On a network error refresh_layout is told the request failed, and the page
                    // number is left unchanged.
                    refresh_layout.onRequestError()
                    it.printStackTrace()
                })
    }

    /**
     * The next page to request: it starts at 1, is reset by a refresh and is increased after each
     * successful reply.
     */
    var page = 1
    /**
     * Rows asked for per request; the value is also part of the signature.
     */
    val pageSize = 20

    /**
     * Built on first access; its button opens the same certification route as the code-20 dialog.
     */
    private val noCertLazy = lazy {
        NoCertViewBuilder(mContext)
                .btnBackground(R.drawable.round_btn)
                .btnClick {
                    EventStat(mContext).param("来源", "找同行列表").report("进入认证模块")
                    AuthHelper.openCertRoute(mContext, this)
                }
                .tipText("完成认证，即可找同行")
                .btnText("去认证")
                .imgResource(R.drawable.img_no_stock)
    }

    private fun getNoCertView() = noCertLazy.value
}


/**
 * Draws each tag string as a small grey 10sp text chip on a rounded background.
 */
class FlowTagAdapter(val peer: FindPeer, tags: List<String>): TagAdapter<String>(tags) {
    override fun getView(parent: FlowLayout, position: Int, s: String?): View {
        return TextView(parent.context).apply {
            setTextColor(parent.resources.getColor(R.color.gray_666666))
            textSize = 10f
            setBackgroundResource(R.drawable.round_f2f7fa_radius_9dp)
            setText(s)
        }
    }
}

/**
 * Redraws a row's follow button from isIs_focus. A followed peer gets the grey background, a
 * hidden plus icon and the followed text; otherwise the blue background, a visible plus icon and
 * the follow text.
 */
class FocusStateBinder(private val holder: Holder) {

    fun bindFocusState(item: FindPeer) {
        holder.getView<View>(R.id.ll_add).setBackgroundResource(when (item.isIs_focus) {
            true -> R.drawable.round_ccc_radius_13dp
            else -> R.drawable.round_2a8cff_radius_13dp
        })
        holder.getView<View>(R.id.v_add).showOrGone(!item.isIs_focus)
        holder.getView<TextView>(R.id.tv_add).text = if (item.isIs_focus) "已关注" else "关注"
    }
}
