/*
 * Builds the personal center screen: a header with avatar, name, certification badge and follow,
 * fan and article counts, a three-column car count grid, a three-column account grid, a membership
 * row with rolling texts, and order and record icon rows, plus fixed entries such as settings,
 * about, feedback and posting a car. Several independent HTTP requests feed field-held lists and
 * views, and each response handler writes straight into views found with requireView, so a view
 * must exist when it runs. refreshProfile is the shared refresh path, called on every onResume and
 * on a sticky MineInfoRefreshEvent, and it either loads the logged-in data or resets everything to
 * placeholder values. initView creates carAdapter through bindMyCars, so it must run before any
 * car count response is parsed.
 */
package com.ralrevel.kotlin.modules.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.MyOrderHorizontalListView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.CarCountInfo
import com.ralrevel.kotlin.data.MyAccountInfo
import com.ralrevel.kotlin.data.SetMealItem
import com.ralrevel.kotlin.help.CustomerServiceLauncher
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.help.UserPhoneHelper
import com.ralrevel.kotlin.help.WalletService
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.im.FollowActivity
import com.ralrevel.kotlin.modules.my.set_meal.SurplusSetMealDialog
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleListActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.activity.AboutUsActivity
import com.ralrevel.price.activity.AdviseActivity
import com.ralrevel.price.activity.SettingMoreActivity
import com.ralrevel.price.component.ItemLabelLayout
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.MyMembership
import com.ralrevel.price.data.VipInfo
import com.ralrevel.price.data.WalletNumInfo
import com.ralrevel.price.data.mine.MyMenuListData
import com.ralrevel.price.data.mine.MyOrderListInfo
import com.ralrevel.price.event.MineInfoRefreshEvent
import com.ralrevel.price.help.PkgGiftHelper
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.branerio.imui.ui.gone
import com.branerio.imui.ui.show
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ext.jsonInt
import com.peldevia.utillibrary.ext.jsonString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

/**
 * Uses members inherited from MvpFragment, such as mContext and showMessage; every UI write goes
 * through requireView, which throws IllegalStateException when the fragment has no view.
 */
class MineFragment : MvpFragment() {

    /**
     * Last membership authorization result parsed in dealVipInfo; stays null until a response with
     * a successful status arrives.
     */
    private var vipInfo: VipInfo? = null
    /**
     * Created in bindMyCars and replaced on each call; parseCarCounts calls refresh on it, so
     * bindMyCars must have run before a car count response is parsed.
     */
    private lateinit var carAdapter: RBAdapter<CarCountInfo>
    /**
     * Created in bindAccountMenus, a new instance per call, over the accountMenus list.
     */
    private lateinit var accountAdapter: RBAdapter<WalletNumInfo.AccountMenu>
    /**
     * Set only in bindOrders, once an order list with at least one icon has been bound; until then
     * every refreshProfile requests my-info again.
     */
    private var orderLoaded = false

    override fun initView() {
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_arrow2right_gray)!!
        drawable.setBounds(0, 0, requireActivity().dip(8), requireActivity().dip(13))

        requireView().findViewById<ItemLabelLayout>(R.id.ill_setting).onClick {
            startActivity(Intent(mContext, SettingMoreActivity::class.java))
        }
        requireView().findViewById<ItemLabelLayout>(R.id.ill_about_us).onClick {
            startActivity(Intent(mContext, AboutUsActivity::class.java))
        }
        bindSuggestEntry()
        // Posting a car passes two gates in order, the login check and then
        // PostCarUtil.checkPrivilege; the tracking event is sent after the login check but before
        // the privilege check, and PostCarActivity opens only from the innermost block.
        requireView().findViewById<TextView>(R.id.tv_post_car).setSingleClickListener {
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext).addParam("来源", "我的中心-发布车源").sendEvent("进入发车页")
                PostCarUtil.checkPrivilege(mContext, this@MineFragment) {
                    requireActivity().startActivity<PostCarActivity>()
                }
            }
        }
        // Follow and fans both open FollowActivity; the tab extra picks the page, "0" here and "1"
        // for fans below.
        requireView().findViewById<LinearLayout>(R.id.ll_follow).setSingleClickListener {
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext).addParam("来源", "个人中心头部名字下方关注按钮").sendEvent("我的关注")
                requireActivity().startActivity<FollowActivity>("tab" to "0")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fans).setSingleClickListener {
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext).addParam("来源", "个人中心头部名字下方粉丝按钮").sendEvent("进入我的粉丝页")
                requireActivity().startActivity<FollowActivity>("tab" to "1")
            }
        }
        // Opens the peer circle list for the uuid stored under uuid_key, or an empty string when
        // nothing is stored, with owner set to "1".
        requireView().findViewById<LinearLayout>(R.id.ll_article).setSingleClickListener {
            LoginUtils.checkLogin(mContext) {
                requireActivity().startActivity<PeerCircleListActivity>("uuid" to SharedUtil.getString(mContext, "uuid_key").orEmpty(), "owner" to "1")
            }
        }
        bindMyCars()
        // account still holds its initial empty string on this first pass, so the grid shows the
        // placeholder gold and coupon cells until loadUserInfo supplies real data.
        bindAccountMenus(account!!)
        // The divider and the car viewer row share one visibility flag from the online config, so
        // both appear or disappear together.
        requireView().findViewById<View>(R.id.v_car_viewer_line).showOrGone(ReportUrls.getOnLineInfo2().onOff.isCarViewer)
        requireView().findViewById<LinearLayout>(R.id.ll_car_viewer).showOrGone(ReportUrls.getOnLineInfo2().onOff.isCarViewer)
        // The click handler is attached only when desc.carViewer is present, because its url is
        // read inside the handler; tracking is sent before the login check, so it fires on each
        // accepted tap.
        if (ReportUrls.getOnLineInfo2().desc.carViewer.isNotNull()) {
            requireView().findViewById<LinearLayout>(R.id.ll_car_viewer).setSingleClickListener {
                EventTracker(mContext).addParam("来源", "我的-我的车辆-新客源线索").sendEvent("进入买车客源")
                LoginUtils.checkLogin(mContext) {
                    Router.build(ReportUrls.getOnLineInfo2().desc.carViewer.url).go(context)
                }
            }
        }

    }

    /**
     * Chooses the suggestion row by desc.feedBackType: "2" opens customer service with no login
     * check, while "1" and any other value, including a null desc, label the row for feedback and
     * open AdviseActivity after the login check.
     */
    private fun bindSuggestEntry() {
        when (ReportUrls.getOnLineInfo2().desc?.feedBackType) {
            "2" -> {
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setLeftText("在线客服")
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setSingleClickListener {
                    CustomerServiceLauncher.openCustomerService(mContext)
                }
            }
            "1" -> {
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setLeftText("意见反馈")
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setSingleClickListener {
                    LoginUtils.checkLogin(mContext) {
                        startActivity(Intent(mContext, AdviseActivity::class.java))
                    }
                }
            }
            else -> {
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setLeftText("意见反馈")
                requireView().findViewById<ItemLabelLayout>(R.id.ill_suggest).setSingleClickListener {
                    LoginUtils.checkLogin(mContext) {
                        startActivity(Intent(mContext, AdviseActivity::class.java))
                    }
                }
            }
        }
    }

    fun onFirstVisible() {}

    fun onInvisible() {}

    /**
     * Runs on every resume, so all profile requests repeat each time the screen returns to the
     * foreground; the register coupon check follows the refresh.
     */
    override fun onResume() {
        super.onResume()
        refreshProfile()
        PkgGiftHelper.checkRegisterCoupon(context!!)

    }

    /**
     * Resets the car grid to three placeholder entries with "--" counts and empty urls and builds
     * a fresh layout manager and adapter; called from initView and from the logged-out branch of
     * refreshProfile.
     */
    private fun bindMyCars() {
        carCounts.clear()
        carCounts += CarCountInfo("二手零售", "--", "")
        carCounts += CarCountInfo("二手批发", "--", "")
        carCounts += CarCountInfo("新车批售", "--", "")
        requireView().findViewById<RecyclerView>(R.id.rv_my_cars).apply {
            // Vertical scrolling is turned off so the three-column grid does not scroll on its own
            // inside the page; the account grid uses the same pattern.
            layoutManager = object : GridLayoutManager(mContext, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            carAdapter = RBAdapter<CarCountInfo>(mContext)
                    .setLayoutId(R.layout.item_menu2)
                    .withData(carCounts)
                    .setConverter { holder, item -> bindCarCount(holder, item) }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_my_cars).adapter = carAdapter
        if (!LoginUtils.isLoggedIn(mContext)) return

    }


    /**
     * Raw JSON array string for the account cells, taken from the user info response; an empty
     * value means the placeholder cells are shown.
     */
    private var account: String? = ""
    /**
     * Backing list for carAdapter, cleared and refilled in place by bindMyCars and parseCarCounts.
     */
    private val carCounts = ArrayList<CarCountInfo>()
    /**
     * Backing list for accountAdapter, rebuilt on each bindAccountMenus call.
     */
    private val accountMenus = ArrayList<WalletNumInfo.AccountMenu>()
    /**
     * Rebuilds the account cells from a JSON array of MyAccountInfo. An empty string yields the
     * placeholders; otherwise each kept entry becomes a cell whose key is set to its title.
     */
    private fun bindAccountMenus(accountString: String) {
        accountMenus.clear()
        if (accountString.isNullOrEmpty()) {
            // The gold placeholder already carries a page url built from DataLoader.BASE_SERVER,
            // while the coupon placeholder has an empty url.
            accountMenus += WalletNumInfo.AccountMenu("金币", "--", "che300://open/webv/${DataLoader.BASE_SERVER}/h5pages/H5pages/newPackage?type=1", "金币")
            accountMenus += WalletNumInfo.AccountMenu("优惠券", "--", "", "优惠券")
        } else {

            JsonUtils.fromJsonToList(accountString, MyAccountInfo::class.java)
                    .forEach {
                        // Entries whose title contains 会员 are left out, since membership has its
                        // own rl_account row filled by loadMembership; entries titled 套餐, 金币 and
                        // 会员 give two cells.
                        if (!it.title.contains("会员"))
                            accountMenus.add(WalletNumInfo.AccountMenu(it.title, it.content, it.url, it.title))
                    }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_my_account).apply {
            layoutManager = object : GridLayoutManager(mContext, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }


            // The converter is bindAccountData, which runs for each cell as it is bound.
            accountAdapter = RBAdapter<WalletNumInfo.AccountMenu>(mContext)
                    .setLayoutId(R.layout.item_menu2)
                    .withData(accountMenus)
                    .setConverter(this@MineFragment::bindAccountData)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_my_account).adapter = accountAdapter
        if (!LoginUtils.isLoggedIn(mContext)) return
    }


    /**
     * Fills one account cell and sets its click behavior. The content uses "--" when empty and the
     * label uses the key when the title is empty. Because key equals title for parsed entries, the
     * when below effectively matches on titles.
     */
    private fun bindAccountData(holder: ViewHelper, item: WalletNumInfo.AccountMenu) {
        holder.setText(R.id.tv_content, ifElse(item.content.isEmpty(), "--", item.content))
        holder.setText(R.id.tv_name, pick(item.title.isNullOrEmpty(), item.key, item.title))
        holder.itemView.setSingleClickListener {
            // Only the three known keys send a tracking event; any other key navigates without
            // one.
            when (item.key) {
                "套餐" -> {
                    EventTracker(mContext).addParam("来源", "我的-我的账户-套餐").sendEvent("进入自选套餐")
                }
                "金币" -> {
                    EventTracker(mContext).addParam("来源", "我的-我的账户-金币").sendEvent("进入金币页")
                }
                "优惠券" -> {
                    EventTracker(mContext).addParam("来源", "我的优惠券").sendEvent("进入优惠券")
                }
            }
            // 套餐 with a url routes to it; 套餐 without a url loads the remaining set meals and shows
            // them in a dialog; every other key routes item.url after the login check.
            if (item.key == "套餐") {
                if (!item.url.isNullOrEmpty()) {
                    LoginUtils.checkLogin(mContext) {
                        Router.build(item.url).go(mContext)
                    }
                } else
                    LoginUtils.checkLogin(mContext) {
                        SurplusSetMealDialog.loadRemain(this@MineFragment)
                                .subscribe({
                                    if (it.status) {
                                        // A response without a list is read as an empty array,
                                        // which the empty check below turns into no dialog.
                                        val json = it.data.orEmpty().jsonString("list") ?: "[]"
                                        // This token is a ParameterizedType, so the branch below
                                        // uses its raw type when isWildcard reports true and the
                                        // result of removeTypeWildcards otherwise.
                                        val setMealType = object : TypeToken<List<SetMealItem>>() {}.type
                                        val list = Gson().fromJson<List<SetMealItem>>(json,
                                                if (setMealType is ParameterizedType && setMealType.isWildcard()) setMealType.rawType
                                                else setMealType.removeTypeWildcards())
                                        if (list.isNullOrEmpty()) return@subscribe
                                        // Gson builds a List target as an ArrayList by default,
                                        // which this cast relies on; the dialog is skipped when
                                        // the fragment has no activity.
                                        SurplusSetMealDialog.newInstance(list as ArrayList<SetMealItem>)
                                                .showSafely(activity?.supportFragmentManager
                                                        ?: return@subscribe, SurplusSetMealDialog.tag)
                                    } else {
                                        // A failed status shows the server message, while a
                                        // request error shows the generic HTTP error and prints
                                        // the stack trace.
                                        showMessage(it.msg)
                                    }
                                }, {
                                    HttpUtil.showError(mContext)
                                    it.printStackTrace()
                                })
                    }
            } else {
                LoginUtils.checkLogin(mContext) {
                    Router.build(item.url).go(mContext)
                }
            }
        }
    }


    /**
     * Binds one car count cell; a click passes the login check and then PostCarUtil.checkPrivilege
     * before tracking and routing to item.url, and the tracking fields may be null.
     */
    private fun bindCarCount(holder: ViewHelper, item: CarCountInfo) {
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_name, item.title)
        holder.itemView.setOnClickListener {
            LoginUtils.checkLogin(mContext) {
                PostCarUtil.checkPrivilege(mContext, this@MineFragment) {
                    EventTracker(mContext).addParam(item.zhugeio?.key, item.zhugeio?.value).sendEvent(item.zhugeio?.name)
                    Router.build(item.url).go(mContext)
                }
            }
        }
    }

    /**
     * Shows the record row from the my_record part of my-info. Null data or an empty icon list
     * returns before the row is shown, leaving its visibility as it was.
     */
    private fun bindMenus(data: MyMenuListData?) {
        if (data == null) return

        val icons = data.icons
        if (icons.isNullOrEmpty()) return

        requireView().findViewById<TextView>(R.id.tv_record_title).text = data.title ?: "我的记录"
        requireView().findViewById<LinearLayout>(R.id.ll_record).show()

        // Four items fit across after 50dp of margins: on a 1080px screen at density 3, dip(50) is
        // 150 and each item is (1080 - 150) / 4 = 232px wide, with a 65dp height of 195px.
        val screenWidth = resources.displayMetrics.widthPixels
        val diff = requireActivity().dip(50)
        val itemWidth = (screenWidth - diff) / 4
        (view?.findViewById<View>(R.id.menu_list) as MyOrderHorizontalListView<MyMenuListData.IconsBean>)
            .setLayoutRes(R.layout.item_menu)
            .setItems(icons)
            .bindViewData { item, holder ->
                holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(item.pic_url, R.drawable.img_mine_order_default)
                holder.setText2(R.id.tv_name, item.text)
                holder.itemView.layoutParams.width = itemWidth
                holder.itemView.layoutParams.height = requireActivity().dip(65)
                holder.itemView.setSingleClickListener {
                    val zhuge = item.zhugeio
                    EventTracker(mContext).addParam(zhuge.key, zhuge.value).sendEvent(zhuge.name)

                    // The tracking event is sent first; icons flagged isNeed_login then route only
                    // after the login check, others route directly.
                    if (item.isNeed_login) {
                        LoginUtils.checkLogin(mContext) {
                            Router.build(item.url).go(context)
                        }
                    } else Router.build(item.url).go(context)
                }
            }
            .setupSingleRow()
    }

    /**
     * Registers for EventBus before the view exists; the isRegistered guard prevents a second
     * registration when the view is recreated on the same instance, and unregistration waits until
     * onDestroy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky subscriber, so a MineInfoRefreshEvent posted earlier is delivered on registration;
     * removing it keeps later registrations from receiving it again. A delivery during
     * onCreateView finds no view yet and is dropped, and the following onResume refreshes anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshUser(event: MineInfoRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        if (view == null) return
        refreshProfile()
    }

    /**
     * Starts the car count, my-info and membership loads in every state, then branches on the
     * stored phone: when Util.checkNULL(phone) is false it loads user and VIP info and lets the
     * header open the dealer card; otherwise it resets the header, grids and counters to the
     * logged-out look.
     */
    fun refreshProfile() {
        loadCarCount()
        val phone = UserPhoneHelper.getUserPhone(mContext)
        loadMyInfo()
        loadMembership()
        if (!Util.checkNULL(phone)) {
            requireView().findViewById<ImageView>(R.id.iv_avatar_edit).showOrGone(true)
            loadUserInfo()
            loadVipInfo()
            requireView().findViewById<RelativeLayout>(R.id.ll_head_container).setSingleClickListener {
                EventTracker(mContext).addParam("来源", "我的个人中心头像").sendEvent("进入我的名片")
                requireActivity().startActivity<DealerCardActivity>("title" to "我的名片")
            }
        } else {
            requireView().findViewById<TextView>(R.id.name).text = "点击登录"
            requireView().findViewById<ImageView>(R.id.iv_cert).gone()

            // In the logged-out state the header, avatar and shop areas all call
            // LoginUtils.checkLoginOnly; loadUserInfo replaces the avatar and shop handlers after
            // a successful load.
            requireView().findViewById<RelativeLayout>(R.id.ll_head_container).setSingleClickListener {
                LoginUtils.checkLoginOnly(mContext)
            }

            requireView().findViewById<RelativeLayout>(R.id.rl_avatar).setSingleClickListener {
                LoginUtils.checkLoginOnly(mContext)
            }

            requireView().findViewById<RelativeLayout>(R.id.rl_shop).setSingleClickListener {
                LoginUtils.checkLoginOnly(mContext)
            }
            requireView().findViewById<ImageView>(R.id.iv_avatar).setImageDrawable(resources.getDrawable(R.drawable.head_default))
            requireView().findViewById<ImageView>(R.id.iv_avatar_edit).showOrGone(false)
            // Clearing avatarUrl makes the next loadUserInfo load the avatar again even when its
            // URL is unchanged, since the view now shows the default image.
            avatarUrl = ""

            // Car and account grids go back to placeholders, and the car viewer, red point and
            // social counters are reset to "--" or hidden.
            bindMyCars()
            bindAccountMenus("")
            requireView().findViewById<TextView>(R.id.tv_car_viewer).text = "--"
            requireView().findViewById<TextView>(R.id.tv_red_point).gone()
            requireView().findViewById<TextView>(R.id.tv_follow_num).text = "--"
            requireView().findViewById<TextView>(R.id.tv_fans_num).text = "--"
            requireView().findViewById<TextView>(R.id.tv_moments_num).text = "--"
        }
    }

    /**
     * Fetches my-info, which carries both the order and the record sections. Once orders are bound
     * the guard stops further requests, so the record row is not refreshed after that either.
     */
    private fun loadMyInfo() {
        if (orderLoaded) return // 只加载一次
        HttpUtil.Builder("/pro/v1/home/my-info")
                .Obget()
                .applySchedulers()
                .map { BaseModel(it) }
                .filter { it.status }
                .filter { it.isNotNull() }
                .subscribe({
                    // The response can arrive after the view is gone; without this check
                    // requireView in bindOrders and bindMenus would throw.
                    if (view == null || activity == null) return@subscribe
                    val orderListInfo = JsonUtils.getString(it.data, "my_order")
                    // For a plain class token the type is a Class, not a ParameterizedType, so the
                    // removeTypeWildcards branch is the one taken.
                    val orderType = object : TypeToken<MyOrderListInfo>() {}.type
                    bindOrders(Gson().fromJson<MyOrderListInfo>(orderListInfo,
                            if (orderType is ParameterizedType && orderType.isWildcard()) orderType.rawType
                            else orderType.removeTypeWildcards()))

                    val recordsListInfo = JsonUtils.getString(it.data, "my_record")
                    val recordType = object : TypeToken<MyMenuListData>() {}.type
                    bindMenus(Gson().fromJson<MyMenuListData>(recordsListInfo,
                            if (recordType is ParameterizedType && recordType.isWildcard()) recordType.rawType
                            else recordType.removeTypeWildcards()))

                }, { it.printStackTrace() })
    }

    /**
     * Shows the order row as a double row. Null info or no icons returns without setting
     * orderLoaded, so the next refresh asks again.
     */
    private fun bindOrders(orderListInfo: MyOrderListInfo?) {
        orderListInfo ?: return
        val icons = orderListInfo.icons
        if (icons.isNullOrEmpty()) return
        orderLoaded = true
        requireView().findViewById<TextView>(R.id.tv_title).text = orderListInfo.title ?: "我的订单"
        requireView().findViewById<LinearLayout>(R.id.ll_order).show()

        // Item size matches bindMenus: a quarter of the width left after 50dp, and 65dp high.
        val screenWidth = resources.displayMetrics.widthPixels
        val diff = requireActivity().dip(50)
        val itemWidth = (screenWidth - diff) / 4
        (view?.findViewById<View>(R.id.order_list) as MyOrderHorizontalListView<MyOrderListInfo.IconsInfo>)
                .setLayoutRes(R.layout.item_menu)
                .setItems(icons)
                .bindViewData { item, holder ->
                    holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(item.picUrl, R.drawable.img_mine_order_default)
                    holder.setText2(R.id.tv_name, item.text)
                    holder.itemView.layoutParams.width = itemWidth
                    holder.itemView.layoutParams.height = requireActivity().dip(65)
                    holder.itemView.setSingleClickListener {
                        val zhuge = item.zhugeio
                        EventTracker(mContext)
                                .addParam(zhuge.key, zhuge.value)
                                .sendEvent(zhuge.name)
                        // The tracking event goes first; isNeedLogin then decides whether routing
                        // waits for the login check.
                        if (item.isNeedLogin) {
                            LoginUtils.checkLogin(mContext) {
                                Router.build(item.url).go(context)
                            }
                        } else {
                            Router.build(item.url).go(context)
                        }
                    }
                }
                .setupDoubleRow()
    }

    /**
     * Only a successful status reaches parseCarCounts; errors are only printed, so the current
     * cells stay on screen.
     */
    private fun loadCarCount() {
        HttpUtil.Builder("/pro/v1/car/my-car-count")
                .Obpost()
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) parseCarCounts(it.data)
                }, { it.printStackTrace() })
    }

    /**
     * Replaces the car cells with the array under list. Empty data or a missing list keeps the
     * current cells. carCounts is cleared and refilled rather than reassigned, so it stays the
     * list given to withData before carAdapter.refresh redraws the grid.
     */
    private fun parseCarCounts(data: String) {
        if (data.isNullOrEmpty()) return
        val listStr = data.jsonString("list")
        if (listStr.isNullOrEmpty()) return
        val carCountType = object : TypeToken<List<CarCountInfo>>() {}.type
        val usedCarListInfo = Gson().fromJson<List<CarCountInfo>>(data.jsonString("list")!!,
                if (carCountType is ParameterizedType && carCountType.isWildcard()) carCountType.rawType
                else carCountType.removeTypeWildcards())
        carCounts.clear()
        carCounts.addAll(usedCarListInfo)
        carAdapter.refresh()
    }

    /**
     * Shows rl_account only for a successful status and hides it on a request error; when the
     * parsed membership is null the row stays visible but is not bound.
     */
    private fun loadMembership() {
        HttpUtil.Builder("pro/v1/home/my-membership")
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    requireView().findViewById<RelativeLayout>(R.id.rl_account).showOrGone(it.status)
                    if (it.status) {
                        val data = it.data
                        val membershipType = object : TypeToken<MyMembership>() {}.type
                        val membership = Gson().fromJson<MyMembership>(data,
                                if (membershipType is ParameterizedType && membershipType.isWildcard()) membershipType.rawType
                                else membershipType.removeTypeWildcards())
                        if (membership.isNull()) return@subscribe
                        bindMembership(membership)
                    }
                }, {
                    requireView().findViewById<RelativeLayout>(R.id.rl_account).gone()
                    it.printStackTrace()
                })
    }

    /**
     * Status 2 counts as paid: an 80dp row with the description and icon and no flipper. Any other
     * status gives a 55dp row with the flipper; status 1 shows 未开通, status 3 shows 已过期, and other
     * values hide the status text.
     */
    private fun bindMembership(membership: MyMembership) {
        val isPaid = membership.status == 2
        requireView().findViewById<RelativeLayout>(R.id.rl_account).layoutParams.height =
                requireActivity().dip(if (isPaid) 80 else 55)
        requireView().findViewById<TextView>(R.id.tv_vip_desc).showOrGone(isPaid)
        requireView().findViewById<ImageView>(R.id.iv_account).showOrGone(isPaid)
        requireView().findViewById<TextView>(R.id.tv_vip_status).showOrGone(membership.status == 1 || membership.status == 3)
        requireView().findViewById<ViewFlipper>(R.id.vf).showOrGone(!isPaid)
        // Missing detail parts become empty strings, so with no detail the text is just the
        // separator with its spaces.
        requireView().findViewById<TextView>(R.id.tv_vip_desc).text = "${membership.detail?.saved.orEmpty()}  |  ${membership.detail?.expired.orEmpty()}"
        requireView().findViewById<TextView>(R.id.tv_vip_status).text = when (membership.status) {
            1 -> "未开通"
            3 -> "已过期"
            else -> ""
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_account).setSingleClickListener {
            EventTracker(mContext).addParam("来源", "我的-我的账户-会员").sendEvent("进入vip会员")
            Router.build(membership.jump_url).go(context)
        }
        // A null or empty roll_text list returns before the flipper is cleared, so the pages from
        // the previous bind remain.
        bindRollTexts(membership.roll_text)
    }

    private fun bindRollTexts(texts: List<String>?) {
        if (texts.isNullOrEmpty()) return

        // Each text becomes one flipper page. Pages from an earlier call are removed first.
        requireView().findViewById<ViewFlipper>(R.id.vf).removeAllViews()
        for (text in texts) {
            // Inflated with no parent; addView then gives each page the flipper's default layout
            // params.
            val view = layoutInflater.inflate(R.layout.layout_item_flipper, null)
            val name = view.findViewById<TextView>(R.id.tv_name)
            val content = view.findViewById<TextView>(R.id.tv_content)
            val left = view.findViewById<View>(R.id.v_left)
            val arrow = view.findViewById<ImageView>(R.id.iv_arrow)
            arrow.show()
            arrow.setImageResource(R.drawable.ic_vip_arrows)
            left.show()
            name.textSize = 14f
            name.setTextColor(ContextCompat.getColor(mContext, R.color.black_2f2920))
            name.text = text
            content.gone()
            requireView().findViewById<ViewFlipper>(R.id.vf).addView(view)
        }
        // Pages switch every 3000 ms, so five texts take 15 seconds to cycle.
        requireView().findViewById<ViewFlipper>(R.id.vf).flipInterval = 3000
        requireView().findViewById<ViewFlipper>(R.id.vf).startFlipping()
    }

    /**
     * Uses the callback form of HttpUtil instead of a stream; dealVipInfo receives the raw body.
     */
    private fun loadVipInfo() {
        HttpUtil.Builder("api/inception/membership_authorized")
                .Success(this::dealVipInfo)
                .get()
    }

    /**
     * Parses the body only on a successful status, keeps the VipInfo in the field and stores its
     * JSON under VipInfo in SharedUtil; a failed status leaves both as they were.
     */
    internal fun dealVipInfo(json: String) {
        val response = BaseModel(json)
        if (response.status) {
            vipInfo = JsonUtils.fromJson(response.data, VipInfo::class.java) as VipInfo
            SharedUtil.putString(mContext, "VipInfo", JsonUtils.toJson(vipInfo))
        }
    }

    /**
     * URL last passed to the image loader for the avatar, compared in loadUserInfo so an unchanged
     * image is not loaded again.
     */
    private var avatarUrl: String = ""

    /**
     * Loads user info and fills the header, certification badge, car viewer count, account grid
     * and social counters. Only a successful status reaches the handler; a request error shows the
     * generic HTTP error.
     */
    private fun loadUserInfo() {
        WalletService.buildUserInfoV2Request()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .filter { it.status }
                .map { it.data }
                .subscribe({ it ->
                    val userInfo = JsonUtils.getString(it, "user_info")
                    val avatar = JsonUtils.getString(userInfo, "user_pic")
                    // Two refreshes that return the same user_pic load the image only once.
                    if (avatarUrl != avatar) {
                        ImageLoaderProvider.getLoader().loadImage(requireActivity(), avatar, R.drawable.head_default, requireView().findViewById(R.id.iv_avatar))
                        avatarUrl = avatar
                    }
                    requireView().findViewById<TextView>(R.id.name).text = JsonUtils.getString(userInfo, "user_name")
                    val shop_name = JsonUtils.getString(userInfo, "shop_name")
                    // The shop name is saved whatever its length.
                    SharedUtil.putString(mContext, "shop_name", shop_name)
                    if (shop_name.isNotEmpty() && shop_name.length > 10) {
                        val shop = shop_name.substring(0, 10) + "\n" + shop_name.substring(10, shop_name.length)
                    }

                    val certStatus = JsonUtils.getInt(userInfo, "cert_status")
                    val isShopOwner = JsonUtils.getBoolean(userInfo, "is_shop_owner")
                    // cert_status 2 shows the authorized badge; every other value shows the not
                    // authorized one.
                    val certIcon = when (certStatus) {
                        2 -> R.drawable.ic_dealer_authed // 已认证
                        else -> R.drawable.ic_dealer_not_authed // 未认证
                    }
                    requireView().findViewById<ImageView>(R.id.iv_cert).setImageResource(certIcon)
                    requireView().findViewById<ImageView>(R.id.iv_cert).show()
                    // A tap asks AuthHelper for permission result 14. A failed status shows its
                    // message. For code 0 or 20 only shop owners go on to
                    // AuthRepository.loadCertAndRoute, code 60 shows a message, and other codes do
                    // nothing.
                    requireView().findViewById<ImageView>(R.id.iv_cert).setSingleClickListener {
                        AuthHelper.checkPermissionResult(this@MineFragment, 14)
                                .subscribe({ result ->
                                    if (!result.status) {
                                        showMessage(result.msg)

                                    } else {
                                        val statusCode = result.data.jsonInt("code")
                                        when (statusCode) {
                                            0 -> {
                                                // isShopOwner is captured from this response, so a
                                                // change takes effect only after the next user info
                                                // load.
                                                if (!isShopOwner) return@subscribe
                                                EventTracker(mContext).addParam("来源", "我的个人中心头部认证icon").sendEvent("进入认证模块")
                                                AuthRepository.loadCertAndRoute(mContext, this@MineFragment)
                                            }
                                            20 -> {
                                                if (!isShopOwner) return@subscribe
                                                EventTracker(mContext).addParam("来源", "我的个人中心头部认证icon").sendEvent("进入认证模块")
                                                AuthRepository.loadCertAndRoute(mContext, this@MineFragment)
                                            }
                                            60 -> {
                                                showMessage("请联系店铺管理者进行认证或修改认证")
                                            }
                                        }
                                    }
                                }, {
                                    HttpUtil.showError(mContext)
                                    it.printStackTrace()
                                })
                    }

                    // The avatar and shop areas now open the dealer card, replacing the login
                    // handlers set in the logged-out branch of refreshProfile.
                    requireView().findViewById<RelativeLayout>(R.id.rl_avatar).setSingleClickListener {
                        EventTracker(mContext).addParam("来源", "我的个人中心头像").sendEvent("进入我的名片")
                        requireActivity().startActivity<DealerCardActivity>("title" to "我的名片")
                    }
                    requireView().findViewById<RelativeLayout>(R.id.rl_shop).setSingleClickListener {
                        EventTracker(mContext).addParam("来源", "我的个人中心头像").sendEvent("进入我的名片")
                        requireActivity().startActivity<DealerCardActivity>("title" to "我的名片")
                    }
                    val viewerMap = JsonUtils.getString(it, "car_viewer")
                    val car_viewer = JsonUtils.getInt(viewerMap, "new_count")
                    requireView().findViewById<TextView>(R.id.tv_car_viewer).text = car_viewer.toString()
                    // The red point shows only for a positive new_count, so 0 hides it and 3 shows
                    // it.
                    requireView().findViewById<TextView>(R.id.tv_red_point).showOrGone(car_viewer > 0)
                    // Kept in the field so initView can reuse it on a later view, then bound right
                    // away.
                    account = JsonUtils.getString(it, "account")
                    bindAccountMenus(account!!)

                    // Missing counters fall back to "--", matching the logged-out display.
                    val statistic = it.jsonString("statistic") ?: ""
                    val follow_number = statistic.jsonString("follow_number") ?: "--"
                    val fans_number = statistic.jsonString("fans_number") ?: "--"
                    val article_number = statistic.jsonString("article_number") ?: "--"

                    requireView().findViewById<TextView>(R.id.tv_follow_num).text = follow_number
                    requireView().findViewById<TextView>(R.id.tv_fans_num).text = fans_number
                    requireView().findViewById<TextView>(R.id.tv_moments_num).text = article_number

                }, {
                    it.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    override fun getLayoutId() = R.layout.frag_mine

    override fun initData() {}
}
