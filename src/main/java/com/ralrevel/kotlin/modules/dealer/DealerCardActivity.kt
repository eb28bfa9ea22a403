/*
 * Shows one user's dealer card: the profile header, main business tags, peer service posts and a
 * paged list of that user's car listings. The card's uuid comes from the intent and defaults to
 * the signed-in account. initData loads the card, and setData fixes isSelf before any binder runs,
 * because every binder and the car section branch on it. The car section uses shared state:
 * currentType picks the listing kind, and page holds the next page to request. Each fetchCarCounts
 * response rebuilds the type tabs and then either replaces or extends the adapter for that kind.
 * EventBus events from elsewhere trigger reloads of the card, the follow labels or the car list.
 */
package com.ralrevel.kotlin.modules.dealer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.QiniuHelper
import com.ralrevel.kotlin.help.ShareHelper
import com.ralrevel.kotlin.help.UploadCallback
import com.ralrevel.kotlin.help.AccountHelp
import com.ralrevel.kotlin.modules.auth.AuthCallback
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.auth.EditAuthActivity
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.dealer.adapter.NewCarAdapter
import com.ralrevel.kotlin.modules.dealer.adapter.UserCarAdapter
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.peer_circle.PostPeerCircleActivity
import com.ralrevel.kotlin.modules.peer_circle.PreviewDownActivity
import com.ralrevel.kotlin.util.debugLog
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.CarDealerCard
import com.ralrevel.price.data.ManageType
import com.ralrevel.price.data.UserCarSource
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.event.PostPeerCircleEvent
import com.ralrevel.price.help.PopupHelper
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.branerio.permission.GrantedCallback
import com.branerio.permission.Permissions
import com.branerio.result.ExtrasResultLauncher
import com.branerio.result.ActivityResultStarter
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonHelper
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.io.File
import java.io.IOException
import java.util.ArrayList

class DealerCardActivity : MVPActivity() {

    /**
     * Copied from the online switch settings in initData and used in bindActions to decide whether
     * the chat entry is shown.
     */
    private var isIm: Boolean = false
    /**
     * True when the server reports the card belongs to the viewer; it is only trustworthy after
     * setData has run.
     */
    private var isSelf = false
    /**
     * Holds the adapter for both the platform and wholesale kinds, since they share UserCarAdapter
     * and differ only by item layout.
     */
    private var userCarAdapter: BaseQuickAdapter<UserCarSource, BaseViewHolder>? = null
    private var tabTitles = arrayListOf<String>()
    /**
     * Whose card is shown; it is also sent with the card, car list, follow and contact requests
     * and compared against incoming events.
     */
    private var uuid = ""
    /**
     * Kept so the avatar preview can open the current picture, including one just uploaded.
     */
    private var avatarUrl = ""
    /**
     * One of the companion type strings; it is sent to the car list request and decides which
     * adapter loadCarList fills.
     */
    private var currentType = TYPE_PLATFORM
    /**
     * Follow state used by toggleFollow to pick between follow and unfollow; it is kept in step by
     * server replies and FollowContactEvent.
     */
    private var isFollowed: Boolean = false
    /**
     * Next page number to request; a reset fetch sets it back to 1, and each successful response
     * moves it forward by one.
     */
    private var page: Int = 1

    companion object {
        /**
         * These strings are passed as the list type to DealerCardRepository and match the keys
         * read from the response's count object.
         */
        val TYPE_PLATFORM = "platform"
        val TYPE_WHOLESALE = "wholesale"
        val TYPE_NEW_CARS = "new_cars"
    }

    /**
     * Shared listener for the car tabs, so buildTypeTabs can detach it and attach it again around
     * tab rebuilding.
     */
    private val tabSelectListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            debugLog("Tab" + findViewById<TabLayout>(R.id.tab_layout_cars).selectedTabPosition + "被选中了")
            // Maps the tab to a type by substring of its label, because the label also carries a
            // changing count such as 二手零售（5）.
            if (tab?.text?.contains("二手零售") == true)
                currentType = TYPE_PLATFORM
            if (tab?.text?.contains("二手批发") == true)
                currentType = TYPE_WHOLESALE
            if (tab?.text?.contains("新车批售") == true)
                currentType = TYPE_NEW_CARS
            // A new type always starts from page 1 and replaces the list.
            fetchCarCounts(true)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

    }

    override fun getLayoutId(): Int =
        R.layout.activity_dealer_card

    override fun initViews(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The uuid must be parsed here, because initData uses it for the first card request.
        parseIntentArgs()
    }

    override fun initData() {
        val onOffModule = OnlineInfoHelp.getOnLineInfo().onOff
        // Read before the card request so bindActions sees the final value when the response
        // arrives.
        isIm = onOffModule.isIm

        DealerCardRepository.fetchDealerCard(uuid, this)
            .subscribe({ card ->
                setData(card)
                // Car loading starts only after setData, so isSelf is already known when tabs and
                // automatic type selection run.
                fetchCarCounts(true)
            }, {
                HttpUtil.showError(this)
                // A failed card request shows the bad network view; a null card in setData only
                // shows the error toast.
                showBadNetworkView()
            })
    }

    /* 绑定名片 */
    private fun setData(card: CarDealerCard?) {
        if (card == null) {
            HttpUtil.showError(this)
            return
        }
        // Set first, because bindHeader, bindPeerService and bindActions all read isSelf.
        isSelf = card.isSelf
        bindHeader(card)
        bindPeerService(card)
        bindActions(card)
        if (isSelf) {
            //分享我的名片
            titleBar.setRightClickListener {
                EventTracker(mContext).log("来源", "我的名片").log("分享我的名片")
                callStatusUpdate()
            }
        }
    }

    private fun bindHeader(card: CarDealerCard) {
        // Stored before binding so a tap on the avatar can preview the image even when userPic is
        // null, which becomes an empty string.
        avatarUrl = card.userPic.orEmpty()
        findViewById<ImageView>(R.id.iv_edit).showOrGone(isSelf)
        ImageLoaderProvider.instance.loadCircleImage(this, card.userPic, R.drawable.head_default, R.drawable.head_default, findViewById<ImageView>(R.id.iv_avatar))
        findViewById<ImageView>(R.id.iv_avatar).setSingleClickListener {
            showAvatarPicker()
        }
        findViewById<TextView>(R.id.tv_dealer_name).text = card.name.orEmpty()
        findViewById<TextView>(R.id.tv_user_type).text = card.userType.orEmpty()
        findViewById<TextView>(R.id.tv_user_type).showOrGone(!card.userType.isNullOrEmpty())

        // Only certStatus "4" counts as certified, and that choice drives the badge icon and
        // whether the company row opens.
        val isAuth = card.certStatus == "4"
        val iconRes = isAuth.pick(R.drawable.ic_dealer_authed, R.drawable.ic_dealer_not_authed)
        (findViewById<ImageView>(R.id.iv_auth_status)).setImageDrawable(resources.getDrawable(iconRes))
        (findViewById<ImageView>(R.id.iv_auth_status)).showOrGone(isAuth.or(isSelf))
        // Disabled for other viewers, so only the owner's taps reach checkAuth.
        findViewById<ImageView>(R.id.iv_auth_status).isEnabled = isSelf
        findViewById<ImageView>(R.id.iv_auth_status).setSingleClickListener {
            checkAuth(card.isShopOwner)
        }

        findViewById<TextView>(R.id.tv_dealer_company).text = card.company.orEmpty()
        findViewById<TextView>(R.id.tv_dealer_address).text = card.address.orEmpty()
        findViewById<TextView>(R.id.tv_dealer_address).showOrGone(!card.address.isNullOrEmpty())
        if (card.company.isNullOrEmpty() && card.address.isNullOrEmpty()) {
            // Hides the whole company row when there is nothing to show in it.
            findViewById<LinearLayout>(R.id.ll_company_part).goneView()
        }
        // 进入商店
        findViewById<LinearLayout>(R.id.ll_company_part).setSingleClickListener {
            EventTracker(mContext).log("来源", "名片页头部进店按钮").log("进入店铺详情页")
            startActivity<SimpleWebViewActivity>("url" to card.dealerUrl)
        }
        // The store page opens only when the server allows showing the dealer and the card is
        // certified; the arrow mirrors the enabled state.
        val companyOpenFlag = card.isShowDealer && isAuth
        findViewById<LinearLayout>(R.id.ll_company_part).isEnabled = companyOpenFlag
        findViewById<ImageView>(R.id.iv_company_arrow).showOrGone(companyOpenFlag)

        // Both the empty prompt and the edit button open the same editor, seeded with the card's
        // manage_infos.
        findViewById<LinearLayout>(R.id.ll_empty_main_business).setSingleClickListener {
            EventTracker(mContext).log("来源", "我的名片页").log("名片页编辑主营业务")
            editMainBusiness(card.manage_infos)
        }
        findViewById<LinearLayout>(R.id.ll_edit).setSingleClickListener {
            EventTracker(mContext).log("来源", "我的名片页").log("名片页编辑主营业务")
            editMainBusiness(card.manage_infos)
        }
        // With no tags, the owner sees an empty prompt to add some and other viewers lose the
        // section; the early return also skips building the tag adapter.
        if (card.manages.isNullOrEmpty()) {
            if (isSelf) {
                findViewById<LinearLayout>(R.id.ll_main_business_module).showView()
                findViewById<LinearLayout>(R.id.ll_empty_main_business).showView()
                findViewById<LinearLayout>(R.id.ll_edit).goneView()
                findViewById<TagFlowLayout>(R.id.flow_business_tags).goneView()
            } else {
                findViewById<LinearLayout>(R.id.ll_main_business_module).goneView()
            }
            return
        }
        findViewById<LinearLayout>(R.id.ll_empty_main_business).goneView()
        if (!isSelf) {
            findViewById<LinearLayout>(R.id.ll_edit).goneView()
        } else {
            findViewById<LinearLayout>(R.id.ll_edit).showView()
        }
        findViewById<TagFlowLayout>(R.id.flow_business_tags).showView()
        findViewById<TagFlowLayout>(R.id.flow_business_tags).adapter = object : TagAdapter<String>(card.manages) {
            override fun getView(parent: FlowLayout, position: Int, t: String?): View {
                // The flow layout is passed as parent with attach false, so the tag view gets
                // proper layout params while TagFlowLayout still adds it itself.
                val tvTag = LayoutInflater.from(mContext).inflate(R.layout.layout_tv_tag, findViewById<TagFlowLayout>(R.id.flow_business_tags), false) as TextView
                tvTag.text = t ?: ""
                return tvTag
            }
        }
    }

    private fun checkAuth(isOwner: Boolean) {
        // Asks the server which certification step applies; the reply's data holds a JSON object
        // whose code field selects the action.
        AuthHelper.checkPermissionResult(this, 14)
            .subscribe({ stringBaseModel ->
                if (!stringBaseModel.status) {
                    showMessage(stringBaseModel.msg)
                    return@subscribe
                }
                val code = JsonUtils.getInt(stringBaseModel.data, "code")
                // Codes 20 and 0 route into certification, but only for a shop owner; for anyone
                // else the tap does nothing.
                if (code == 20 || code == 0) { // 跳转认证
                    if (!isOwner) return@subscribe
                    EventTracker(mContext).log("来源", "名片页头部认证icon").log("进入认证模块")
                    AuthRepository.loadCertAndRoute(mContext, this)
                } else if (code == 60) { // 联系管理者
                    toast("请联系店铺管理者进行认证或修改认证")
                }
            }, { throwable ->
                throwable.printStackTrace()
                HttpUtil.showError(mContext)
            })
    }

    private fun bindActions(card: CarDealerCard) {
        // The owner sees only the share button at the bottom; the call, follow and icon rows are
        // hidden.
        if (isSelf) {
            findViewById<LinearLayout>(R.id.ll_share_card).showView()
            findViewById<LinearLayout>(R.id.ll_share_card).setSingleClickListener {
                EventTracker(mContext).log("来源", "我的名片底部分享按钮").log("分享我的名片")
                callStatusUpdate()
            }
            findViewById<LinearLayout>(R.id.ll_phone_contact).goneView()
            findViewById<LinearLayout>(R.id.ll_follow).goneView()
            findViewById<LinearLayout>(R.id.bottom_ic_container).goneView()
        } else {
            // A null is_focus counts as not followed.
            isFollowed = card.is_focus == true
            findViewById<TextView>(R.id.tv_follow).text = if (isFollowed) "已关注" else "加关注"
            findViewById<ImageView>(R.id.iv_follow).imageResource = isFollowed.pick(R.drawable.icon_al_followed, R.drawable.icon_do_follow)

            // The white variants are set alongside the dark ones because either row may be the
            // visible one, chosen below.
            findViewById<TextView>(R.id.tv_follow_white).text = if (isFollowed) "已关注" else "加关注"
            findViewById<ImageView>(R.id.iv_follow_white).imageResource = isFollowed.pick(R.drawable.ic_followed_white, R.drawable.ic_unfollow_white)
            findViewById<LinearLayout>(R.id.ll_phone_contact).setSingleClickListener { callDealer() }

            // Following needs a signed-in user, so the toggle runs only after the login check
            // passes.
            findViewById<LinearLayout>(R.id.ll_follow).setSingleClickListener { LoginUtils.checkLoginOnly(mContext) { toggleFollow() } }
            findViewById<LinearLayout>(R.id.ll_ic_follow).setSingleClickListener { LoginUtils.checkLoginOnly(mContext) { toggleFollow() } }
            findViewById<LinearLayout>(R.id.ll_ic_call).setSingleClickListener { callDealer() }
            findViewById<LinearLayout>(R.id.ll_ic_talk).setSingleClickListener {
                LoginUtils.checkLoginOnly(mContext) {
                    // Resolves the dealer's chat identity and nickname, makes sure the chat login
                    // is done, and only then opens the chat screen.
                    IMManager.identifyUser(this, "10", "", uuid) { identify, nick ->
                        IMLoginManager.ensureLoggedIn(this) {
                            EventTracker(mContext).log("来源", "名片页底部聊一聊").log("进入单聊天")
                            startActivity<ChatActivity>(
                                "peer" to identify,
                                "name" to nick
                            )
                        }
                    }
                }
            }
            findViewById<LinearLayout>(R.id.ll_ic_call_blue).setSingleClickListener { callDealer() }

            val openHarassment = card.is_open_harassment == true
            // Resets to the icon bar with the share, phone and follow rows hidden; the when below
            // then shows the right controls.
            findViewById<LinearLayout>(R.id.bottom_ic_container).showView()
            findViewById<LinearLayout>(R.id.ll_share_card).goneView()
            findViewById<LinearLayout>(R.id.ll_phone_contact).goneView()
            findViewById<LinearLayout>(R.id.ll_follow).goneView()
            // Each flag maps to 1 or 10 through pick, and the bitwise or gives one of four codes.
            // For example, harassment on and chat on gives 1 or 10, which is 11 since 0b0001 |
            // 0b1010 = 0b1011, so only the chat entry stays.
            when (openHarassment.pick(1, 0) or isIm.pick(10, 0)) {
                // Harassment protection without chat shows just the follow row, with no call or
                // chat icons.
                1 -> {
                    findViewById<LinearLayout>(R.id.ll_follow).showView()
                    findViewById<LinearLayout>(R.id.bottom_ic_container).goneView()
                }

                // Chat without harassment protection shows both call and chat icons.
                10 -> {
                    findViewById<LinearLayout>(R.id.ll_ic_call).showView()
                    findViewById<LinearLayout>(R.id.ll_ic_call_blue).goneView()
                    findViewById<LinearLayout>(R.id.ll_ic_talk).showView()
                }

                11 -> {
                    findViewById<LinearLayout>(R.id.ll_ic_call).goneView()
                    findViewById<LinearLayout>(R.id.ll_ic_call_blue).goneView()
                    findViewById<LinearLayout>(R.id.ll_ic_talk).showView()
                }

                // Neither flag set leaves only the blue call button.
                0 -> {
                    findViewById<LinearLayout>(R.id.ll_ic_call).goneView()
                    findViewById<LinearLayout>(R.id.ll_ic_call_blue).showView()
                    findViewById<LinearLayout>(R.id.ll_ic_talk).goneView()
                }
            }
        }
    }

    private fun toggleFollow() {
        // Computed before the branch: "0" asks the server to unfollow and "1" to follow.
        val flag = if (isFollowed) "0" else "1"
        if (isFollowed) {
            // Unfollowing needs a confirmation dialog first; following is sent at once.
            DialogBuilder2(mContext)
                .hideTitleBar().setMessageGravity(Gravity.CENTER).setMessage("确定不再关注此人？")
                .setSureColor(R.color.blue_2a8cff).setSureText("确定").setSureListener {
                    ContactRepository.loadFocusState(this, uuid, "card", flag)
                        .map { BaseModel(it) }
                        .subscribe({ model ->
                            if (!model.status) {
                                toast(model.msg)
                                return@subscribe
                            }
                            // Only the flag changes here; the labels are updated by
                            // handleFollowStatus when the posted FollowContactEvent comes back to
                            // this activity.
                            isFollowed = false
                            toast("已取消关注")
                            EventTracker(mContext).log("来源", "名片页下方悬浮框").log("取消关注")
                            EventBus.getDefault().post(FollowContactEvent(false, uuid))
                        }, {
                            HttpUtil.showError(mContext)
                        })
                }.create().show()
        } else {
            ContactRepository.loadFocusState(this, uuid, "card", flag)
                .map { BaseModel(it) }
                .subscribe({ model ->
                    if (!model.status) {
                        toast(model.msg)
                        return@subscribe
                    }
                    isFollowed = true
                    toast("已关注")
                    EventTracker(mContext).log("来源", "名片页下方悬浮框").log("点击关注")
                    EventBus.getDefault().post(FollowContactEvent(true, uuid))
                }, {
                    HttpUtil.showError(mContext)
                }
                )
        }
    }

    private fun callDealer() {
        EventTracker(mContext).log("来源", "名片页底部打电话按钮").log("名片页-电话联系")
        // The phone number is fetched from the server on each tap, not taken from the card, then
        // passed to ClipboardUtils.callPhone.
        ContactRepository.loadContactInfo(this, uuid)
            .subscribe({ model ->
                if (!model.status) {
                    toast(model.msg)
                    return@subscribe
                }
                val phone = JsonUtils.getString(model.data, "user_mobile")
                ClipboardUtils.callPhone(this, phone)
            }, {
                HttpUtil.showError(mContext)
            })
    }

    private fun callStatusUpdate() {
        ShareHelper.requestShareInfo(this, uuid, "4")
    }

    private fun bindPeerService(card: CarDealerCard) {
        // Another user's card without circle data hides the whole peer service section; the owner
        // always keeps it so they can post.
        if (card.dealerCircle == null && !isSelf) {
            findViewById<View>(R.id.v_peer_service_divider).goneView()
            findViewById<LinearLayout>(R.id.peer_service_module).goneView()
        } else {
            // 发布动态，返回后刷新名片
            findViewById<TextView>(R.id.tv_peer_btn).setSingleClickListener {
                EventTracker(mContext).log("来源", "名片页中部发布动态").log("进入发布同行圈页面")
                // Opens the post screen for a result and reloads the card when it returns; the
                // subscription is dropped if this activity is destroyed first.
                ActivityResultStarter.with(this).request(Intent(this, PostPeerCircleActivity::class.java))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe { reloadCard() }
            }
            // The owner with no circle data sees the empty prompt and no list; nothing else is
            // bound.
            if (card.dealerCircle == null) {
                findViewById<LinearLayout>(R.id.ll_peer_service_more).goneView()
                findViewById<LinearLayout>(R.id.ll_empty_peer_service).showView()
                findViewById<RecyclerView>(R.id.rv_peer_service).goneView()
                return
            }
            val count = card.dealerCircle.count
            val jumpUrl = card.dealerCircle.jumpUrl
            // The title gets the count only when it is positive; otherwise the layout's default
            // title stays.
            if (count > 0) {
                findViewById<TextView>(R.id.tv_peer_service_title).text = "同行服务（$count）"
            }
            findViewById<LinearLayout>(R.id.ll_peer_service_more).showOrGone(card.dealerCircle.isShowMore)
            findViewById<LinearLayout>(R.id.ll_peer_service_more).setSingleClickListener {
                if (jumpUrl.isNullOrEmpty()) return@setSingleClickListener
                Router.build(card.dealerCircle.jumpUrl).go(mContext)
            }
            val mList = card.dealerCircle.list
            // For another user, an empty list hides the section but binding continues below with
            // that empty list.
            if (!isSelf) {
                if (mList.isNullOrEmpty()) {
                    findViewById<View>(R.id.v_peer_service_divider).goneView()
                    findViewById<LinearLayout>(R.id.peer_service_module).goneView()
                }
            }

            // The owner with an empty list sees the empty prompt instead of the list.
            if (mList.isNullOrEmpty() && isSelf) {
                findViewById<LinearLayout>(R.id.ll_empty_peer_service).showView()
                findViewById<RecyclerView>(R.id.rv_peer_service).goneView()
                return
            } else {
                findViewById<LinearLayout>(R.id.ll_empty_peer_service).goneView()
                findViewById<RecyclerView>(R.id.rv_peer_service).showView()
            }
            val adapter = RBAdapter<CarDealerCard.DealerCircleBean.ListBean>(mContext)
                .setLayoutId(R.layout.item_peer_service)
            findViewById<RecyclerView>(R.id.rv_peer_service).adapter = adapter
                .withData(card.dealerCircle.list)
                .setConverter { holder, item ->
                    val ivPic = holder.findView<ImageView>(R.id.iv_pic)
                    // A blank picture hides the image view, so text-only posts leave no blank
                    // space.
                    if (item.pic.isNullOrBlank()) {
                        ivPic.goneView()
                    } else {
                        ivPic.showView()
                        ivPic.loadImage(item.pic)
                    }
                    holder.findView<TextView>(R.id.tv_content).text = item.content
                    holder.findView<TextView>(R.id.tv_time).text = item.createTime
                    // Tags are bound only when the list is present and not empty.
                    if (item.tag.isNotNull()) {
                        if (item.tag.isNotEmpty()) {
                            holder.findView<TagFlowLayout>(R.id.flow_business).adapter = object : TagAdapter<String>(item.tag) {
                                override fun getView(parent: FlowLayout, position: Int, t: String?): View {
                                    val tvTag = LayoutInflater.from(mContext).inflate(R.layout.layout_tv_tag, parent, false) as TextView
                                    tvTag.text = t ?: ""
                                    return tvTag
                                }
                            }
                        }
                    }
                    // Item taps open the circle's jump URL through the router, and nothing happens
                    // when it is blank.
                    holder.itemView.setSingleClickListener {
                        if (!card.dealerCircle.jumpUrl.isNullOrBlank()) {
                            EventTracker(mContext).log("来源", "名片页点击同行圈").log("进入同行圈")
                            Router.build(jumpUrl).go(this)
                        }
                    }
                }
            findViewById<RecyclerView>(R.id.rv_peer_service).layoutManager =
                object : LinearLayoutManager(mContext) {
                    // Vertical scrolling is switched off, so the RecyclerView never scrolls on its
                    // own and lays out all items.
                    override fun canScrollVertically() = false
                }
        }
    }

    private fun parseIntentArgs() {
        val incomingUuid = intent?.getStringExtra("uuid").orEmpty()
        // An incoming uuid counts as another user's card only when it is non-blank and differs
        // from the signed-in user's; otherwise the viewer's own card is shown.
        if (incomingUuid.isNotBlank() && incomingUuid != AccountHelp.IdStore.getUuid()) {
            // 不是自己的名片
            setTitleText("TA的名片")
            uuid = incomingUuid
        } else {
            uuid = AccountHelp.IdStore.getUuid()
            setTitleText("我的名片")
        }
        val titleStr = intent?.getStringExtra("title").orEmpty()
        // A non-empty title extra takes priority over the default title set above.
        if (titleStr.isNotEmpty()) {
            setTitleText(titleStr)
        }
    }

    /**
     * Fills the car list from one page of the response. When reset is true it builds a new
     * adapter; otherwise it appends to the adapter for currentType.
     */
    private fun loadCarList(json: String, reset: Boolean) {
        findViewById<RecyclerView>(R.id.rv_cars).layoutManager = LinearLayoutManager(mContext)
        val listPlatform = JsonUtils.getString(json, "list")
        // Both lists are parsed from the same "list" array; only the one that matches currentType
        // is used below. A missing array gives an empty list.
        val newCarList = if (listPlatform != null) Gson().fromJson<ArrayList<NewCarSaleItem>>(
            listPlatform, object : TypeToken<ArrayList<NewCarSaleItem>>() {}.type
        ) else ArrayList()
        val listPlatform1 = JsonUtils.getString(json, "list")
        val platformList = if (listPlatform1 != null) Gson().fromJson<ArrayList<UserCarSource>>(
            listPlatform1, object : TypeToken<ArrayList<UserCarSource>>() {}.type
        ) else ArrayList()
        if (currentType == TYPE_NEW_CARS) {
            // Load more: append, refresh and scroll to the last old item. For example, 20 existing
            // rows plus 10 new ones scroll to position 19. An empty page ends loading; a non-empty
            // page lets the next one load.
            if (!reset) {
                val oldSize = newCarAdapter?.data?.size ?: 0
                newCarAdapter?.data?.addAll(newCarList)
                newCarAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_cars).scrollToPosition(if (oldSize > 0) oldSize - 1 else 0)
                if (newCarList.size > 0)
                    newCarAdapter?.loadMoreModule?.loadMoreComplete()
                else newCarAdapter?.loadMoreModule?.loadMoreEnd()
                return
            }

            newCarAdapter = NewCarAdapter(newCarList)
            // Only the owner gets the empty view with a post button, which opens the new car
            // posting tab after login and privilege checks.
            if (isSelf) {
                val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_dealer_card_cars_empty, null)
                val tvAddCar = emptyView.findViewById<TextView>(R.id.tv_post_car)
                tvAddCar.setSingleClickListener {
                    PostCarUtil.checkLoginAndPrivilege(this, this) {
                        EventTracker(mContext).log("来源", "名片页-新车批售列表缺省").log("进入新车发车页")
                        startActivity<PostCarActivity>("tab" to "1")
                    }
                }
                newCarAdapter?.setEmptyView(emptyView)
            }
            // An empty first page disables load more, so the listener is only set when there is at
            // least one row.
            val hasMore = newCarList.size > 0
            newCarAdapter?.loadMoreModule?.isEnableLoadMore = hasMore
            if (hasMore) {
                newCarAdapter?.loadMoreModule?.setOnLoadMoreListener { fetchCarCounts(false) }
            }
            findViewById<RecyclerView>(R.id.rv_cars).adapter = newCarAdapter
        } else {
            if (!reset) {
                val oldSize = userCarAdapter?.data?.size ?: 0
                userCarAdapter?.data?.addAll(platformList)
                userCarAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_cars).scrollToPosition(if (oldSize > 0) oldSize - 1 else 0)
                if (platformList.size > 0)
                    userCarAdapter?.loadMoreModule?.loadMoreComplete()
                else userCarAdapter?.loadMoreModule?.loadMoreEnd()
                return
            }
            // Retail and wholesale share UserCarAdapter but get different item layouts chosen by
            // currentType.
            userCarAdapter = UserCarAdapter(
                if (currentType == TYPE_PLATFORM) R.layout.item_dealer_car_list else R.layout.item_wholesale_car_list,
                currentType, isSelf, platformList
            )
            if (isSelf) {
                val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_dealer_card_cars_empty, null)
                val tvAddCar = emptyView.findViewById<TextView>(R.id.tv_post_car)
                tvAddCar.setSingleClickListener {
                    PostCarUtil.checkLoginAndPrivilege(this, this) {
                        EventTracker(mContext).log("来源", "名片页下部免费发车").log("进入发车页")
                        // Used car listings open the posting screen on tab "0", while the new car
                        // list above uses tab "1".
                        startActivity<PostCarActivity>("tab" to "0")
                    }
                }
                userCarAdapter?.setEmptyView(emptyView)
            }
            val hasMore = platformList.size > 0
            userCarAdapter?.loadMoreModule?.isEnableLoadMore = hasMore
            if (hasMore) {
                userCarAdapter?.loadMoreModule?.setOnLoadMoreListener { fetchCarCounts(false) }
            }
            findViewById<RecyclerView>(R.id.rv_cars).adapter = userCarAdapter
        }
    }

    /**
     * Adapter for the new car kind, replaced on each reset fetch and appended to on load more.
     */
    private var newCarAdapter: BaseQuickAdapter<NewCarSaleItem, BaseViewHolder>? = null

    /**
     * Requests the current page for currentType. A reset starts again at page 1. The refresh
     * parameter is accepted but not read here.
     */
    private fun fetchCarCounts(reset: Boolean, refresh: Boolean = false) {
        if (reset) page = 1
        DealerCardRepository.fetchUserCarList(this, page, uuid, currentType) { json ->
            if (json == null) {
                HttpUtil.showError(mContext)
                return@fetchUserCarList
            }
            // Moved forward before parsing: a reset fetch uses page 1 and leaves page at 2, so the
            // next load more asks for page 2.
            page++
            val count = JsonUtils.getString(json, "count")
            // Every count defaults to 0 when the count object is missing.
            val platformCount = if (count != null) JsonUtils.getInt(count, "platform") else 0
            val count1 = JsonUtils.getString(json, "count")
            val wholesaleCount = if (count1 != null) JsonUtils.getInt(count1, "wholesale") else 0
            val count2 = JsonUtils.getString(json, "count")
            val newCarCount = if (count2 != null) JsonUtils.getInt(count2, "new_cars") else 0
            // Only other users' cards switch type automatically, so a viewer never opens on an
            // empty kind; the owner keeps the chosen tab even with zero cars.
            if (!isSelf) selectTypeByCounts(platformCount, wholesaleCount, newCarCount)
            // Tabs are rebuilt on every response, load more included, so the counts stay current.
            buildTypeTabs(platformCount, wholesaleCount, newCarCount)
            loadCarList(json, reset)
        }
    }

    // 根据数量自动选择类型
    private fun selectTypeByCounts(platformCount: Int, wholesaleCount: Int, newCarCount: Int) {
        // When the current kind has no cars, this switches to the next kind that has some, in the
        // order platform, wholesale, new cars, and starts a new reset fetch. For example, counts
        // 0, 0 and 3 on platform switch to new cars. If all three are zero, the car section is
        // hidden.
        if (platformCount == 0 && TYPE_PLATFORM == currentType) {
            if (wholesaleCount == 0 && newCarCount == 0) {
                // 隐藏车
                findViewById<LinearLayout>(R.id.ll_cars_module).goneView()
                findViewById<RecyclerView>(R.id.rv_cars).goneView()
                return
            } else if (wholesaleCount > 0) {
                currentType = TYPE_WHOLESALE
                fetchCarCounts(true)
                return
            }
            currentType = TYPE_NEW_CARS
            fetchCarCounts(true)
            return
        } else if (wholesaleCount == 0 && TYPE_WHOLESALE == currentType) {
            if (platformCount == 0 && newCarCount == 0) {
                // 隐藏车
                findViewById<LinearLayout>(R.id.ll_cars_module).goneView()
                findViewById<RecyclerView>(R.id.rv_cars).goneView()
                return
            } else if (platformCount > 0) {
                currentType = TYPE_PLATFORM
                fetchCarCounts(true)
                return
            }
            currentType = TYPE_NEW_CARS
            fetchCarCounts(true)
            return
        } else if (newCarCount == 0 && TYPE_NEW_CARS == currentType) {
            if (platformCount == 0 && wholesaleCount == 0) {
                // 隐藏车
                findViewById<LinearLayout>(R.id.ll_cars_module).goneView()
                findViewById<RecyclerView>(R.id.rv_cars).goneView()
                return
            } else if (platformCount > 0) {
                currentType = TYPE_PLATFORM
                fetchCarCounts(true)
                return
            }
            currentType = TYPE_WHOLESALE
            fetchCarCounts(true)
            return
        }
    }

    // 创建类型
    private fun buildTypeTabs(platformCount: Int, wholesaleCount: Int, newCarCount: Int) {
        // The listener is detached while tabs are rebuilt, because adding a tab as selected fires
        // onTabSelected and would start another fetch.
        findViewById<TabLayout>(R.id.tab_layout_cars).removeAllTabs()
        findViewById<TabLayout>(R.id.tab_layout_cars).removeOnTabSelectedListener(tabSelectListener)
        // The owner always sees all three tabs, zero counts included, so any kind can be chosen.
        if (isSelf) {
            findViewById<TabLayout>(R.id.tab_layout_cars).showView()
            findViewById<RecyclerView>(R.id.rv_cars).showView()
            findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("二手零售（$platformCount）"), currentType == TYPE_PLATFORM
            )
            findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("二手批发（$wholesaleCount）"), currentType == TYPE_WHOLESALE
            )
            findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("新车批售（$newCarCount）"), currentType == TYPE_NEW_CARS
            )
            findViewById<TabLayout>(R.id.tab_layout_cars).addOnTabSelectedListener(tabSelectListener)
        } else {
            // Counts how many kinds have cars. The single tab label ends up showing the last one
            // added, which is the only one when count is 1. For example, counts 5, 0 and 0 give
            // one label, 二手零售（5）.
            var count = 0
            if (platformCount > 0) {
                count += 1
                findViewById<TextView>(R.id.tv_single_tab).text = "二手零售（$platformCount）"
                findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                    findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("二手零售（$platformCount）"), currentType == TYPE_PLATFORM
                )
            }
            if (wholesaleCount > 0) {
                count += 1
                findViewById<TextView>(R.id.tv_single_tab).text = "二手批发（$wholesaleCount）"
                findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                    findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("二手批发（$wholesaleCount）"), currentType == TYPE_WHOLESALE
                )
            }
            if (newCarCount > 0) {
                count += 1
                findViewById<TextView>(R.id.tv_single_tab).text = "新车批售（$newCarCount）"
                findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                    findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText("新车批售（$newCarCount）"), currentType == TYPE_NEW_CARS
                )
            }
            if (count == 0) {
                // 隐藏车模块
                findViewById<LinearLayout>(R.id.ll_cars_module).goneView()
                findViewById<RecyclerView>(R.id.rv_cars).goneView()
            } else if (count == 1) {
                // 显示车模块
                findViewById<LinearLayout>(R.id.ll_cars_module).showView()
                findViewById<RecyclerView>(R.id.rv_cars).showView()
                // 单个tab
                findViewById<TextView>(R.id.tv_single_tab).showView()
                findViewById<TabLayout>(R.id.tab_layout_cars).goneView()
            } else {
                // 显示车模块
                findViewById<LinearLayout>(R.id.ll_cars_module).showView()
                findViewById<RecyclerView>(R.id.rv_cars).showView()
                // 多tab模式
                findViewById<TextView>(R.id.tv_single_tab).goneView()
                findViewById<TabLayout>(R.id.tab_layout_cars).showView()
                // The listener is attached again only in multi-tab mode, after the tabs exist.
                findViewById<TabLayout>(R.id.tab_layout_cars).addOnTabSelectedListener(tabSelectListener)
            }
        }
    }

    /**
     * Builds tabs from a list of titles with none selected, attaches a listener and then selects
     * the first tab, which fires that listener and starts a reset fetch for the type found in the
     * first title.
     */
    private fun setupTabs(titles: ArrayList<String>) {
        findViewById<TabLayout>(R.id.tab_layout_cars).removeAllTabs()
        for (title in titles) {
            findViewById<TabLayout>(R.id.tab_layout_cars).addTab(
                findViewById<TabLayout>(R.id.tab_layout_cars).newTab().setText(title), false
            )
        }
        findViewById<TabLayout>(R.id.tab_layout_cars).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The title is looked up by the selected position, so titles must line up with the
                // tabs added above.
                val pos = findViewById<TabLayout>(R.id.tab_layout_cars).selectedTabPosition
                val tabStr = titles[pos]
                when {
                    tabStr.contains("二手零售") -> currentType = TYPE_PLATFORM
                    tabStr.contains("二手批发") -> currentType = TYPE_WHOLESALE
                    tabStr.contains("新车批售") -> currentType = TYPE_NEW_CARS
                }
                fetchCarCounts(true, true)
                debugLog("执行了一次onTabSelected")
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
        findViewById<TabLayout>(R.id.tab_layout_cars).getTabAt(0)?.select()
    }

    private fun showAvatarPicker() {
        // On another user's card the avatar can only be previewed; the photo popup is for the
        // owner.
        if (!isSelf) {
            previewAvatar(avatarUrl)
            return
        }
        val popup = PopupHelper.createPhotoPopup(this) { value ->
            when (value) {
                "0" -> { // 拍照
                    // The camera needs camera and storage permissions. The captured path, with a
                    // null turned into an empty string, goes to the crop step.
                    Permissions.with(this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").prepare()
                        .ask(object : GrantedCallback {
                            override fun permit() {
                                ActivityResultStarter.with(this@DealerCardActivity)
                                    .request(Intent(this@DealerCardActivity, CameraPortraitActivity::class.java), "maskRes" to -1)
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .map { it.getStringExtra("imagePath") }
                                    .map { it.orEmpty() }
                                    .subscribe({ path ->
                                        cropAvatar(path)
                                    }, {
                                        it.printStackTrace()
                                    })
                            }
                        })
                }
                "1" -> { // 相册
                    // Picks exactly one image from the gallery, compresses it and then crops it;
                    // the first path in the result is the chosen image.
                    Permissions.with(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").prepare()
                        .ask(object : GrantedCallback {
                            override fun permit() {
                                ExtrasResultLauncher.with(this@DealerCardActivity).startForResult(
                                    Matisse.from(this@DealerCardActivity)
                                        .choose(MimeType.ofImage())
                                        .countable(true)
                                        .maxSelectable(1)
                                        .imageEngine(ImageLoaderEngine())
                                        .thumbnailScale(0.85f)
                                        .createIntent()
                                )
                                    .map { Matisse.obtainPathResult(it) }
                                    .map { paths -> LubanImageCompressor.compressImage(this@DealerCardActivity, paths[0]) }
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe({ path -> cropAvatar(path) }, { it.printStackTrace() })
                            }
                        })
                }
                "2" -> { // 查看大图
                    previewAvatar(avatarUrl)
                }
            }
        }
        popup.showAtLocation(contentView, 80, 0, 0)
    }

    // 裁剪头像后压缩上传
    private fun cropAvatar(picPath: String) {
        // The crop screen gets round set to true. Its returned path is compressed again before the
        // upload, and the chain is dropped if this activity is destroyed.
        ActivityResultStarter.with(this).request(Intent(this, EditAuthActivity::class.java), "imagePath" to picPath, "round" to true)
            .map { it.getStringExtra("imagePath") }
            .map { LubanImageCompressor.compressImage(this, it) }
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe { uploadAvatar(it) }
    }

    private fun previewAvatar(picPath: String) {
        // The preview screen takes a one-item list and is marked as showing an avatar.
        startActivity<PreviewDownActivity>("list" to arrayListOf(picPath), "is_avatar" to true)
    }

    private fun uploadAvatar(picPath: String?) {
        // A missing path ends the flow without feedback.
        if (picPath == null) return
        QiniuHelper.upload(
            this, this, File(picPath), object : UploadCallback {
                override fun onProgress(progress: Float) {
                }

                override fun onSuccess(json: String) {
                    if (json.isNotEmpty()) {
                        // The public URL is the domain and the stored name from the upload reply,
                        // joined as they are.
                        val picName = JsonHelper.getString(
                            json,
                            "domain"
                        ) + JsonHelper
                            .getString(json, "pic")
                        // Updated before the profile request, so the preview shows the new image
                        // even if saving it to the profile fails.
                        avatarUrl = picName
                        // The avatar view is reloaded only after the server accepts the new
                        // picture URL.
                        AuthRepository.uploadAvatar(picName, this@DealerCardActivity, object : AuthCallback {
                            override fun onSuccess() {
                                ImageLoaderProvider.instance.loadCircleImage(
                                    this@DealerCardActivity,
                                    picName,
                                    R.drawable.head_default,
                                    R.drawable.head_default,
                                    findViewById<ImageView>(R.id.iv_avatar)
                                )
                            }

                            override fun onFailure(msg: String) {
                                // Failures are posted to the UI thread before the toast, whatever
                                // thread the callback arrives on.
                                runOnUiThread { toast("用户头像更新失败") }
                            }

                        })
                    }
                }

                override fun onFailure(e: IOException) {
                    runOnUiThread { toast("图片上传失败") }
                }
            }
        )
    }

    private fun editMainBusiness(list: List<ManageType>) {
        // Copies each item into a new ManageType, so changes in the popup do not touch the card's
        // own list.
        var oldBusiness = ArrayList<ManageType>()
        for (item in list) {
            oldBusiness.add(ManageType(item.id, item.name, item.selected))
        }

        val popup = PopupHelper.createManageTypePopup(this, "主营业务", oldBusiness) { result ->
            oldBusiness = result as ArrayList<ManageType>
            var managesId = ""
            var manages = ""
            // Joins the selected ids with commas and the names with full-width commas, then cuts
            // the trailing separator. For example, selected ids 3 and 7 give "3,7," and then
            // "3,7".
            for (item in result) {
                if (item.selected) {
                    managesId += "${item.id},"
                    manages += "${item.name}，"
                }
            }
            managesId = managesId.substring(0, managesId.length - 1)
            manages = manages.substring(0, manages.length - 1)

            AuthRepository.editManageIds(managesId, this, object : AuthCallback {
                override fun onSuccess() {
                    EventTracker(mContext).log("来源", "我的名片页").log("名片页修改主营业务")
                    EventTracker(mContext).log("业务名称", manages)
                        .log("名片页修改主营业务")
                    toast("主营业务更新成功")
                    // A successful save reloads the card so the new tags appear.
                    reloadCard()
                }

                override fun onFailure(msg: String) {
                    toast("主营业务更新失败")
                }
            })
        }
        popup.showAtLocation(contentView, 80, 0, 0)
    }

    /**
     * Fetches and rebinds only the card; the car list is left as it is.
     */
    private fun reloadCard() {
        DealerCardRepository.fetchDealerCard(uuid, this)
            .subscribe(this::setData, {
                HttpUtil.showError(mContext)
                showBadNetworkView()
                it.printStackTrace()
            })
    }

    override fun onBackPressed() {
        // Always returns RESULT_OK with an empty intent to the caller.
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        // Events for other uuids are ignored. Both the dark and white follow controls are updated,
        // because bindActions may have shown either.
        if (event.uuid == uuid) {
            isFollowed = event.status
            if (event.status) {
                findViewById<TextView>(R.id.tv_follow).text = "已关注"
                findViewById<ImageView>(R.id.iv_follow).imageResource = R.drawable.icon_al_followed
                findViewById<TextView>(R.id.tv_follow_white).text = "已关注"
                findViewById<ImageView>(R.id.iv_follow_white).imageResource = R.drawable.ic_followed_white
            } else {
                findViewById<TextView>(R.id.tv_follow).text = "加关注"
                findViewById<ImageView>(R.id.iv_follow).imageResource = R.drawable.icon_do_follow
                findViewById<TextView>(R.id.tv_follow_white).text = "加关注"
                findViewById<ImageView>(R.id.iv_follow_white).imageResource = R.drawable.ic_unfollow_white
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCarList(event: EventBusEvent) {
        // Any change to new cars, enquiries or platform cars reloads the car list from page 1 for
        // the current type.
        if (event == EventBusEvent.NEW_CAR_CHANGED
            || event == EventBusEvent.ENQUIRY_CHANGED
            || event == EventBusEvent.PLATFORM_CAR_CHANGED
        ) {
            fetchCarCounts(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDealerInfo(event: PostPeerCircleEvent) {
        // Only a post for the uuid on screen reloads the card.
        if (uuid == event.uuid) {
            reloadCard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered after super.onDestroy, so no event handler touches views once the screen is
        // gone.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
