/*
 * Builds and drives the app's home screen from a HomeInfo configuration. initViews takes that
 * configuration from DataLoader's cached copy, or from a bundled asset when nothing is cached, and
 * copies its hint texts into ScanTipsView's class-level fields. It then binds banners, tool grids,
 * the peer-circle section and click handlers, and most taps end in navigateTo or Router. Network
 * calls through HttpUtil, wrapped in BaseModel, fill in visitor counts, articles, the dealer
 * recommendation card, the peer-circle flipper and the personal-car dot. A FlowController chain
 * runs the update, clipboard, popup and peer-circle steps one after another, and each step hands
 * control on by calling node.execute(). EventBus subscriptions are active between onStart and
 * onStop, and each handler removes its sticky event before acting on it.
 */
package com.ralrevel.price.fragment

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.location.BDLocation
import com.privetor.imgloader.ImageLoader2
import com.ralrevel.kotlin.component.MyOrderHorizontalListView
import com.ralrevel.kotlin.component.ShopRecommendView
import com.ralrevel.kotlin.component.flow.ActionNode
import com.ralrevel.kotlin.component.flow.FlowController
import com.ralrevel.kotlin.component.flow.FlowNode
import com.ralrevel.kotlin.component.flow.NodeAction
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.component.update.UpdateDialog
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.ClipboardHelper
import com.ralrevel.kotlin.help.MorePopupHelper
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.article.PaidArticleHelper
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.main.TitleUserInfoView
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleHelper
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryActivity
import com.ralrevel.kotlin.modules.tourists.TouristsListActivity
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.modules.vin_query_guide.VinQueryGuideActivity
import com.ralrevel.kotlin.modules.visitor.VisitorManagerActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.gson.typeToken
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.isFalse
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.toColorFont
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.ralrevel.price.data.City
import com.ralrevel.price.data.Constant
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.HomePeerCircle
import com.ralrevel.price.data.ShopRecommendInfo
import com.ralrevel.price.data.UpdateInfo
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.data.home.PopupInfo
import com.ralrevel.price.event.HomeInfoRefreshEvent
import com.ralrevel.price.event.LocationEvent
import com.ralrevel.price.event.RegisterEvent
import com.ralrevel.price.event.ShopRecommendEvent
import com.ralrevel.price.event.ShowUserRecommendEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.AssetsUtil
import com.ralrevel.price.util.LocationUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.StringUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ScreenUtils
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.utillibrary.json.getJsonBoolean
import com.peldevia.utillibrary.json.getJsonString
import com.peldevia.utillibrary.json.toJsonString
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.frag_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity
import java.util.ArrayList

class HomeFragment : MvpFragment() {

    /**
     * Assigned in initViews before any field of it is read, and replaced wholesale by
     * refreshHomeInfo. Every bind method reads it directly.
     */
    lateinit var homeInfo: HomeInfo
    /**
     * Null means the article section has no configuration, so loadArticles hides ll_article. The
     * click listeners read it with !! at click time, not when the listener is set.
     */
    var article_module: HomeInfo.ArticleModuleBean? = null
    /**
     * Ids of the four ActionNode steps built in initTaskChain. The flow callback's onNodeEntered
     * receives them but does nothing with them here.
     */
    private val updateNodeId = 10
    private val loginNodeId = 20
    private val popupNodeId = 30
    private val peerCircleNodeId = 40

    /**
     * Adds no behaviour of its own: it only delegates to MvpFragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The order matters: homeInfo must be assigned before the hint and bind calls below read it.
     * Every listener set here captures this fragment and goes through mContext.
     */
    override fun initViews() {
        // Makes the header spacer exactly as tall as the status bar, so the content starts below
        // it.
        v_header.layoutParams.height = ScreenUtils.getStatusHeight(mContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            v_header!!.visibility = View.VISIBLE
        }
        // Started first. Its steps work through async callbacks, and the update step is itself
        // delayed by 500 ms, so the binding below does not wait for dialogs or popups.
        initTaskChain()

        //是否获取过首页数据
        if (DataLoader.getInstance(mContext).homeInfo == null) {
            //缓存中没有数据,从本地获取
            var home_json_str = AssetsUtil.assets2String(activity, "home_info.json")
            if (home_json_str != null) {
                // The bundled asset uses the same envelope as a server response, so BaseModel
                // unwraps its data part before it is parsed into HomeInfo.
                home_json_str = BaseModel(home_json_str).data
                homeInfo = JsonUtils.fromJson(home_json_str, HomeInfo::class.java) as HomeInfo
            }
        } else {
            //缓存中有数据
            homeInfo = DataLoader.getInstance(mContext).homeInfo
        }

        // Each ScanTipsView value is overwritten only when the matching server text is non-empty;
        // otherwise that class keeps its own defaults. Because these are class-level properties,
        // they apply to every ScanTipsView shown later.
        if (homeInfo.vin_msg.isNotEmptyStr()) {
            ScanTipsView.defaultMessage = homeInfo.vin_msg
            ScanTipsView.showTips = homeInfo.isShow_vin
        }
        if (homeInfo.illegal_msg.isNotEmptyStr()) {
            ScanTipsView.drivingLicenseHint = homeInfo.illegal_msg
        }
        if (homeInfo.personal_msg.isNotEmptyStr()) {
            ScanTipsView.idCardHint = homeInfo.personal_msg
            ScanTipsView.showCloseButton = homeInfo.isShow_personal
        }
        if (homeInfo.carrier_msg.isNotEmptyStr()) {
            ScanTipsView.idCardLabel = homeInfo.carrier_msg
            ScanTipsView.showIdTip = homeInfo.isShow_carrier
        }
        if (homeInfo.dishonest_msg.isNotEmptyStr()) {
            ScanTipsView.drivingLicenseLabel = homeInfo.dishonest_msg
            ScanTipsView.showCarTip = homeInfo.isShow_dishonest
        }
        //头部banner
        setupBanner(homeInfo.banner)
        // The bottom banner is hidden when its list is null or empty, while the top banner is
        // always configured.
        setupBottomBanner(homeInfo.banner_under)
        //首页工具模块
        bindMainTools(homeInfo.main)
        // The post button stays visible only when post_car exists and isShow is true.
        updatePostCarVisibility(homeInfo.post_car)
        showPeerCircle(homeInfo.dealer_circle)
        bindPeerButtons(homeInfo.dealer_button)
        // Titles change only when car_vin has at least two entries, and only the first two are
        // used.
        bindTopTitles(homeInfo.car_vin)
        article_module = homeInfo.article_module
        tv_article_title.setText(article_module?.title)
        rl_article_title
            .setSingleClickListener({
                EventTracker(mContext)
                    .put("来源", "首页学院右侧查看更多")
                    .track("进入行业学院列表")
                // Uses whatever article_module holds when the user taps, so it needs the article
                // configuration to be present at that moment.
                navigateTo(article_module!!.look_more)
            })
        tv_tools_title
            .setText(homeInfo.car_transaction_name ?: "车辆交易必查")
        tv_epc_title
            .setText(homeInfo.epc_button?.key ?: "汽配、汽修必备")
        //底部车辆工具模块
        bindToolsGrid(homeInfo.mine_tools)
        bindEpcTools(homeInfo.epc_button?.btn)
        // Opens the guide activity with the extra "scan" set to the boolean true. cv_scan below
        // passes the string "true" to a different activity.
        iv_vin_scan.setSingleClickListener({
            EventTracker(mContext)
                .put("来源", "首页车架号查询功能引导扫描icon")
                .track("车架号统一识别页-扫车架号")
            startActivity<VinQueryGuideActivity>("scan" to true)
        })
        //发布车源
        cv_post.setSingleClickListener({
            // The user must pass the login check first, then PostCarUtil's privilege check; only
            // then does PostCarActivity open.
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext)
                    .put("来源", "首页-发布车源")
                    .track("进入发车页")
                PostCarUtil.checkPrivilege(mContext, this@HomeFragment) {
                    startActivity<PostCarActivity>()
                }
            }
        })
        //扫描查车型
        if (homeInfo.gamma_to_right.isNotNull()) {
            // gamma_to_right.isIs_show picks exactly one of the two cards: true shows fl_gama and
            // hides cv_scan, false does the reverse. When gamma_to_right is null, both keep their
            // layout visibility.
            cv_scan.showOrGone(!homeInfo.gamma_to_right.isIs_show)
            fl_gama.showOrGone(homeInfo.gamma_to_right.isIs_show)
        }
        cv_scan.setSingleClickListener({
            EventTracker(mContext)
                .put("来源", "扫描查车型")
                .track("首页点击扫描查车型按钮")
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext)
                    .put("来源", "扫描查车型")
                    .track("车架号统一识别页-扫车架号")
                startActivity<VinDivisionActivity>("scan" to "true")
            }
        })
        //伽马反欺诈
        fl_gama.setSingleClickListener({
            LoginUtils.checkLogin(mContext) {
                EventTracker(mContext)
                    .put("来源", "首页-伽马反欺诈")
                    .track("进入个人信息查询")
                startActivity<PersonalInfoQueryActivity>()
            }

        })
        /*客源管理*/
        fl_tourists_left.setSingleClickListener({
            LoginUtils.checkLogin(mContext) {
                // Visitor management needs both a login and a pass from AuthHelper.checkPermission
                // before it is tracked and opened.
                AuthHelper.checkPermission(mContext, this@HomeFragment, 3) {
                    EventTracker(mContext)
                        .put("来源", "首页-客源管理")
                        .track("进入访客管理")
                    startActivity<VisitorManagerActivity>()
                }
            }
        })
        fl_tourists_right.setSingleClickListener({
            LoginUtils.checkLogin(mContext) {
                startActivity<TouristsListActivity>()
            }
        })
        /*更多*/
        article_module?.let { tv_look_more.text = (it.look_more.text + " >") }
        tv_look_more.setSingleClickListener({ navigateTo(article_module!!.look_more) })
        /*车架号查询*/
        tv_search_vin.text =
            (homeInfo.vin_query?.desc ?: "17位车架号查询")
        // The VIN search module is shown only when vin_query exists and its isIs_show is true; a
        // null vin_query hides it.
        ll_vin_search_module
            .showOrGone(homeInfo.vin_query?.isIs_show ?: false)
        /*搜索框*/
        ll_search_vin.setSingleClickListener({
            EventTracker(mContext)
                .put("来源", "首页车架号查询功能引导")
                .track("进入车架号查询功能引导页")
            startActivity<VinQueryGuideActivity>()
        })
        // 设置用户信息View的更多按钮监听
        title_user.setOnClickMoreListener(object : TitleUserInfoView.OnClickMoreListener {
            override fun onMoreClick() {
                val userInfoView = title_user
                // The popup is placed relative to the more icon's position on screen, read at the
                // moment of the tap.
                val ivHomeMore = userInfoView.find<View>(R.id.iv_home_more)
                val location = IntArray(2)
                ivHomeMore.getLocationOnScreen(location)

                val mCreatePupopWindow = MorePopupHelper.createMorePopup(
                    this@HomeFragment,
                    homeInfo.top_more
                ) {
                    //诸葛io
                    EventTracker(mContext)
                        .put(it.zhugeio.key, it.zhugeio.value)
                        .track(it.zhugeio.name)

                    EventTracker(mContext)
                        .put("来源", "首页顶部更多按钮")
                        .track("首页顶部更多按钮")

                    // Menu items flagged isNeed_login go through the login check first; the others
                    // open their route directly.
                    if (it.isNeed_login) {
                        LoginUtils.checkLogin(mContext) {
                            Router.build(it.url).go(mContext)
                        }
                    } else {
                        Router.build(it.url).go(mContext)
                    }
                }

                // x is the icon's screen x minus 220 dp and y is the icon's y plus 20 dp. For
                // example, at a density of 3, an icon at (1000, 100) puts the popup at (340, 160).
                mCreatePupopWindow.showAtLocation(
                    scroll_view,
                    Gravity.TOP,
                    location[0] - requireActivity().dip(220),
                    location[1] + requireActivity().dip(20)
                )
            }
        })
        //请求存储、电话权限
        PermissionRequest.with(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE
        )
            .build()
            .request({ })
        // The LocationUtil instance is created here, but locating starts only once the location
        // permission request reports success.
        val locationUtil = LocationUtil(mContext)
        locationUtil.setGetLocListener(object : LocationUtil.GetLocListener {
            override fun onLocGet(bdLocation: BDLocation, city: City) {
                // Both outcomes post a LocationEvent and then load the shop card. A failure posts
                // -1 for both province and city ids.
                EventBus.getDefault().post(LocationEvent(city.prov_id, city.city_id))
                initShopRecommend()
            }

            override fun onLocFail() {
                EventBus.getDefault().post(LocationEvent(-1, -1))
                initShopRecommend()
            }
        })
        // bindMainTools has already set gv_main's adapter, so the dot response always finds the
        // adapter in place.
        loadPersonalCarDot()

        //请求定位权限,拒绝时直接加载推荐商家
        PermissionRequest.with(
            requireActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .build()
            .onResult({ locationUtil.start() }) {
                // If the user refuses location, the shop card loads at once. If they grant it,
                // loading waits for the location callback. Either way initShopRecommend runs after
                // the location step.
                initShopRecommend()
            }
        val loader = ImageLoaderProvider.getLoader()
        loader.loadResource(mContext, R.drawable.ic_home_scan, iv_scan)
    }

    private fun initShopRecommend() {
        // The card is hidden and nothing is loaded only when onOff exists and isStick is false. A
        // null onOff counts as enabled.
        if (OnlineInfoHelp.getOnLineInfo().onOff != null) {
            if (!OnlineInfoHelp.getOnLineInfo().onOff.isStick) {
                shop_recommend.goneView()
                return
            }
        }
        // This can run several times (from the location callbacks and from ShopRecommendEvent);
        // each call replaces the listener and fetches again.
        shop_recommend
            .setShopRecommendListener(object : ShopRecommendView.ShopRecommendListener {
                override fun onInvestClick(investPath: String) {
                    // An empty invest path has no page behind it, so a notice is shown instead of
                    // routing.
                    if (investPath.isEmpty()) {
                        showMessage("敬请期待")
                        return
                    }
                    EventTracker(mContext)
                        .put("来源", "首页推荐商家卡片")
                        .track("进入城市好店招募页")
                    Router.build(investPath).go(mContext)
                }

                override fun onDealerClick(dealerPath: String) {
                    if (dealerPath.isEmpty()) {
                        return
                    }
                    EventTracker(mContext)
                        .put("来源", "首页推荐商家卡片")
                        .track("进入我的名片")
                    Router.build(dealerPath).go(mContext)
                }
            })

        // An empty string means a failed request, a false status or null data, and hides the card;
        // any other text is parsed as ShopRecommendInfo.
        loadDealerRecommend { s: String ->
            if (s.isEmpty()) {
                shop_recommend.goneView()
            } else {
                shop_recommend.showView()

                val mRecommendInfo = Gson().fromJson<ShopRecommendInfo>(s, typeToken<ShopRecommendInfo>())
                shop_recommend.setShopRecommendInfo(mRecommendInfo)
            }
        }

    }

    private fun bindTopTitles(carVin: List<HomeInfo.ToolsBtnBean>?) {
        // The size check alone is enough here; a list with one entry leaves the layout's default
        // texts in place.
        if (!carVin.isNullOrEmpty() && carVin.size >= 2) {
            tv_wholesale_title.setText(carVin[0].text)
            tv_wholesale_label.setText(carVin[0].desc)
            tv_scan_title.setText(carVin[1].text)
            tv_scan_label.setText(carVin[1].desc)
        }
    }

    private fun updatePostCarVisibility(postCar: HomeInfo.PostCar?) {
        // Returns early to keep cv_post visible; a null postCar or a false isShow hides it.
        if (postCar != null && postCar.isShow) {
            return
        }
        cv_post.goneView()
    }

    private fun loadVisitorStats() {
        // A logged-out user sees "--" in both counters, and no request is made.
        if (!LoginUtils.isLoggedIn(mContext)) {
            tv_number_left.text =
                Html.fromHtml("新访客：" + "--".toColorFont("#2a8cff"))
            tv_number_right.text =
                Html.fromHtml("新商机：" + "--".toColorFont("#2a8cff"))
            return
        }
        // Called from every onStart, so the counts refresh each time the screen returns. The
        // response's data holds a "customer" object with customer_num and source_num.
        HttpUtil.Builder("pro/v1/home/post-car").Obget().applySchedulersWithLife(this).map { s -> BaseModel(s) }
            .subscribe({ baseModel ->
                if (baseModel.status) {
                    // The safe call skips the update when the synthetic view lookup returns null.
                    // A missing count field fails on the !!, which leaves the previous text in
                    // place.
                    tv_number_left?.let {
                        val customer_num = baseModel.data.getJsonString("customer")?.getJsonString("customer_num")
                        it.text = Html.fromHtml("新访客：" + customer_num!!.toColorFont("#2a8cff"))
                    }
                    tv_number_right?.let {
                        val source_num = baseModel.data.getJsonString("customer")?.getJsonString("source_num")
                        it.text = Html.fromHtml("新商机：" + source_num!!.toColorFont("#2a8cff"))
                    }
                }
            }) { }
    }

    private fun loadArticles() {
        // With no article configuration the section is hidden and no request is sent.
        if (article_module == null) {
            ll_article?.goneView()
            return
        }
        val apiUrl = article_module!!.api_url
        HttpUtil.Builder(apiUrl).Obget().applySchedulersWithLife(this).map { s -> BaseModel(s) }
            .subscribe({ baseModel ->
                if (baseModel.status && !StringUtil.isEmpty(baseModel.data)) {
                    // A missing "lists" key is treated as an empty array, so the section is hidden
                    // rather than parsed from null.
                    var articles = baseModel.data.getJsonString("lists")
                    if (articles == null) {
                        articles = "[]"
                    }
                    val articleList: ArrayList<Article> = Gson().fromJson(articles, typeToken<ArrayList<Article>>())
                    if (articleList.isNullOrEmpty()) {
                        ll_article?.goneView()
                        return@subscribe
                    }
                    showArticles(articleList)
                } else {
                    // A response with a false status or empty data reports its message through
                    // showError but leaves the section as it was.
                    showError(baseModel.msg)
                }
            }) {
                // Network or parse errors hide the whole article section.
                ll_article?.goneView()
                it.printStackTrace()
            }
    }

    private fun showArticles(list: ArrayList<Article>) {
        ll_article?.showView()
        // Turning off nested scrolling lets the list scroll together with the outer scroll view. A
        // new adapter is built on each call, so every onStart rebinds fresh data.
        lv_article.isNestedScrollingEnabled = false
        lv_article?.apply {
            adapter = RBAdapter<Article>(mContext).setLayoutId(R.layout.item_article).withData(list)
                .setConverter(PaidArticleHelper.ArticleItemBinder(mContext, "首页学院文章列表")::bindItem)
        }

    }

    private fun bindMainTools(mTools: HomeInfo.ToolsModel) {
        val rpAdapter = RPAdapter<HomeInfo.ToolsBtnBean>(mContext).withData(mTools.btn)
        gv_main.layoutManager =
            GridLayoutManager(mContext, if ((mTools.btn.size <= 4 && mTools.btn.size >= 1)) mTools.btn.size else 5)
        rpAdapter.setLayoutId(R.layout.item_home_main_list4)
        // Each cell is filled by bindMainViewData, which also handles the personal car source dot.
        rpAdapter.setConverter(::bindMainViewData)

        gv_main.adapter = rpAdapter
        gv_main.isNestedScrollingEnabled = false
    }

    private fun bindPeerButtons(mBtnList: List<HomeInfo.ToolsBtnBean>?) {
        // The peer button row is hidden when the server sends no buttons.
        if (mBtnList.isNullOrEmpty()) {
            rv_peer_btn.goneView()
            return
        }
        rv_peer_btn.showView()
        rv_peer_btn.adapter = RBAdapter<HomeInfo.ToolsBtnBean>(mContext)
            .setLayoutId(R.layout.item_home_peer_btn).withData(mBtnList)
            .setConverter { holder, item ->
                holder.findView<ImageView>(R.id.iv_pic).loadImage(item.pic_url)
                holder.setText(R.id.tv_text, item.text)
                holder.setText(R.id.tv_desc, item.desc)
                val iv_dot_pic = holder.findView<ImageView>(R.id.iv_dot_pic)
                // Null dot URLs are passed as an empty string, and the dot image is shown only
                // when the URL is not blank.
                iv_dot_pic.loadImage(item.dot_pic_url ?: "")
                iv_dot_pic.showOrGone(!item.dot_pic_url.isNullOrBlank())

                holder.itemView.setSingleClickListener({ navigateTo(item) })
            }
        rv_peer_btn.isNestedScrollingEnabled = false

    }

    private fun showPeerCircle(dealerCircle: HomeInfo.TopLine?) {
        // The section is set up only when dealer_circle exists and has at least one tag; otherwise
        // it keeps its layout state and the circle feed is not loaded.
        if (dealerCircle != null && dealerCircle.tag.isNotEmpty()) {
            // The first tag fills the featured rl_micro_circle card, and the grid below shows the
            // remaining tags.
            val mTagBean = dealerCircle.tag[0]
            tv_peer_circle_title.text = dealerCircle.title
            ll_peer_circle.setSingleClickListener({
                navigateTo(dealerCircle.look_more)
            })
            iv_circle.loadImageWithError(mTagBean.pic_url, R.drawable.bg_home_peer_tag_default)
            tv_micro_circle.text = mTagBean.text
            rl_micro_circle.setSingleClickListener({
                //诸葛io
                EventTracker(mContext)
                    .put(mTagBean.zhugeio.key, mTagBean.zhugeio.value)
                    .track(mTagBean.zhugeio.name)

                Router.build(mTagBean.url).go(context)
            })
            // This code never changes rl_micro_circle's visibility, so the layout decides it. A
            // visible card leaves room for 2 columns; otherwise the grid uses 4.
            if (rl_micro_circle.visibility == View.VISIBLE) {
                rv_peer_circle_tag.layoutManager = GridLayoutManager(mContext, 2)
            } else {
                rv_peer_circle_tag.layoutManager = GridLayoutManager(mContext, 4)
            }
            rv_peer_circle_tag.adapter = RBAdapter<HomeInfo.TopLine.TagBean>(mContext).setLayoutId(R.layout.item_home_peer_tag).withData(
                dealerCircle.tag.subList(1, dealerCircle.tag.size)
            )
                .setConverter { holder, item ->
                    holder.setText(R.id.tv_name, item.text)
                    holder.findView<ImageView>(R.id.iv_icon).loadImageWithError(item.pic_url, R.drawable.bg_home_peer_tag_default)
                    holder.itemView.setSingleClickListener({
                        EventTracker(mContext)
                            .put("来源", "首页同行圈-快捷按钮")
                            .track("进入同行圈")
                        EventTracker(mContext)
                            .put("来源", "首页同行圈-快捷按钮")
                            .put("标签名称", item.text)
                            .track("同行圈标签筛选")
                        Router.build(item.url).go(context)
                    })
                }
            rv_peer_circle_tag
                .isNestedScrollingEnabled = false
            // Called only on this path, so dealer_circle is known to be non-null when
            // loadDealerCircle reads it with !!.
            loadDealerCircle()
        }
    }

    /**
     * The api_url comes from the dealer_circle configuration that showPeerCircle has already
     * checked.
     */
    private fun loadDealerCircle() {
        val url = homeInfo.dealer_circle!!.api_url
        HttpUtil.Builder(url).Obget().applySchedulersWithLife(this)
            .map { s -> BaseModel(s) }
            .subscribe({ baseModel ->
                if (baseModel.status) {
                    val peerCircles = Gson().fromJson<List<HomePeerCircle>>(baseModel.data, typeToken<List<HomePeerCircle>>())
                    // An empty list leaves the flipper as it is. A false status does the same,
                    // while request or parse errors hide it.
                    if (peerCircles.isEmpty()) {
                        return@subscribe
                    }
                    showPeerFlipper(peerCircles)
                }
            }) {
                vf?.goneView()
                it.printStackTrace()
            }
    }

    private fun showPeerFlipper(data: List<HomePeerCircle>) {
        if (data.isEmpty()) return
        // Adds one inflated row per entry to the flipper; existing children are not removed first.
        for (homePeerCircle in data) {
            val mFlipper = layoutInflater.inflate(R.layout.layout_item_flipper, null)
            val tv_flipper_name = mFlipper.findViewById<TextView>(R.id.tv_name)
            val tv_flipper_dec = mFlipper.findViewById<TextView>(R.id.tv_content)
            tv_flipper_name.text = homePeerCircle.user
            tv_flipper_dec.text = homePeerCircle.content
            vf.addView(mFlipper)
        }
        // Each entry stays on screen for 3000 ms before the flipper moves to the next one.
        vf.flipInterval = 3000
        vf.startFlipping()
    }


    private fun bindToolsGrid(data: List<HomeInfo.ToolsBtnBean>) {
        // The title comes from homeInfo.tool, not from the list passed in.
        tv_tool.text = homeInfo.tool.title
        // Turning off vertical scrolling makes the grid lay out every row inside the outer scroll
        // view, with 5 items per row.
        gv_tool.layoutManager = object : GridLayoutManager(mContext, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        gv_tool
            .adapter = RBAdapter<HomeInfo.ToolsBtnBean>(mContext).setLayoutId(R.layout.item_home_tools_list).withData(data)
            .setConverter(::bindToolViewData)
        gv_tool
            .isNestedScrollingEnabled = false
        // Run after each bind, so the module order follows button_sort on the first bind and on
        // every refresh.
        sortModules()
    }

    private fun bindEpcTools(epcTools: List<HomeInfo.ToolsBtnBean>?) {
        // The EPC block is hidden when there are no buttons.
        if (epcTools.isNullOrEmpty()) {
            ll_epc_part.goneView()
            return
        }
        ll_epc_part.showView()
        val columnCount = 5
        //计算每个item的包裹宽度，使整个GridView占一个屏幕
        val screenWidth = resources.displayMetrics.widthPixels
        // Each item's width is one fifth of the screen, so five items fill the row. For example,
        // 1080 px gives 216 px per item, and 1082 px also gives 216 after integer division.
        val part = screenWidth / columnCount
        (view?.findViewById<View>(R.id.epc_list) as MyOrderHorizontalListView<HomeInfo.ToolsBtnBean>)
            .setLayoutRes(R.layout.item_home_tools_list)
            .setItems(epcTools)
            .bindViewData { tool: HomeInfo.ToolsBtnBean, holder: MyOrderHorizontalListView.Holder ->
                holder.findView<TextView>(R.id.tv_text).run {
                    text = tool.text
                    setPadding(0, requireActivity().dip(6), 0, 0)
                }
                holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(tool.pic_url, R.drawable.ic_home_tool_default)
                // The label is shown only when the text is non-empty; otherwise the layout's
                // default visibility stays.
                if (tool.label.isNotEmptyStr()) {
                    holder.findView<TextView>(R.id.tv_label).run {
                        showView()
                        text = tool.label
                    }
                }
                holder.itemView.layoutParams.width = part
                holder.itemView.setSingleClickListener { navigateTo(tool) }
            }.setupSingleRow()

    }

    private fun sortModules() {
        // "2" puts the EPC block above the car tools. "1" or a null sort does the reverse. Any
        // other value leaves the current order.
        when (homeInfo.button_sort ?: "1") {
            "2" -> {
                // Both views are held in locals so they can be added back after removeAllViews
                // detaches them. Any other child of ll_car_modules is dropped too.
                val mEpcPart = ll_epc_part
                val mCarTools = rl_car_tools
                ll_car_modules.removeAllViews()

                ll_car_modules.addView(mEpcPart)
                ll_car_modules.addView(mCarTools)
            }
            "1" -> {
                val mEpcPart = ll_epc_part
                val mCarTools = rl_car_tools
                ll_car_modules.removeAllViews()

                ll_car_modules.addView(mCarTools)
                ll_car_modules.addView(mEpcPart)
            }
        }
    }

    fun loadPersonalCarDot() {
        // Nothing happens for logged-out users. The dot is fetched only while the saved flag is
        // true, and tapping the tile sets it to false.
        if (!LoginUtils.isLoggedIn(mContext)) {
            return
        }
        if (mContext.getSharedBoolean("home_personal_car_dot", false)) {
            HttpUtil.Builder("pro/v2/car-src/count").Obget().applySchedulersWithLife(this)
                .map { s -> BaseModel(s) }
                .subscribe({ baseModel ->
                    if (baseModel.status) {
                        // A false show_dot changes nothing. Otherwise the flag is set on every
                        // tile whose key is "个人车源", and notifyDataSetChanged rebinds them through
                        // bindMainViewData.
                        val showDot = baseModel.data.getJsonBoolean("show_dot")
                        if (showDot.isFalse()) {
                            return@subscribe
                        }
                        val mainAdapter = gv_main.adapter as? RPAdapter<*>
                        // The adapter's data is cast back to the ToolsBtnBean list that
                        // bindMainTools supplied; if either cast fails, nothing is marked.
                        val tools = mainAdapter?.data as? List<HomeInfo.ToolsBtnBean>
                        if (tools != null) {
                            for (tool in tools) {
                                if (tool.key == "个人车源") {
                                    tool.setShow_dot(showDot)
                                }
                            }
                        }
                        mainAdapter?.notifyDataSetChanged()
                    }
                }) { }
        }
    }

    private fun loadDealerRecommend(callback: (response: String) -> Unit = {}) {

        // With no selected city, the null result turns into the text "null", which is still sent
        // as the area.
        val city = CityHelp.loadSelectedCity(mContext)
        val area = city?.toJsonString().toString()
        HttpUtil.Builder("pro/v1/home/dealer-recommend")
            .Params("area", area)
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({ callback(if (it.status) it.data ?: "" else "") }) { callback("") }
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a double registration. Sticky events posted while the fragment was
        // stopped are delivered at the moment of registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Autoplay restarts here to match stopAutoPlay in onStop. Articles and visitor counts are
        // reloaded on every start.
        banner!!.startAutoPlay()
        loadArticles()
        loadVisitorStats()
    }

    private fun setupBanner(banner: List<HomeInfo.ToolsBtnBean>) {
        // Both banners use a ratio of 20, giving a height of 20/75 of the screen width.
        setupBannerCommon(R.id.banner, banner, 20)
    }

    private fun setupBottomBanner(bottomBanner: List<HomeInfo.ToolsBtnBean>?) {
        if (bottomBanner.isNullOrEmpty()) {
            bot_banner.goneView()
            return
        }
        setupBannerCommon(R.id.bot_banner, bottomBanner, 20)
    }


    private fun setupBannerCommon(bannerId: Int, banner: List<HomeInfo.ToolsBtnBean>, radio: Int) {
        requireView().findViewById<Banner>(bannerId).run {
            // Height is screenWidth * radio / 75, rounded. For example, 1080 * 20 / 75 = 288.0,
            // plus 0.5 gives 288 px; a 720 px screen gives 192 px.
            val real_height = (ScreenUtils.getScreenWidth(mContext) * radio / 75.0 + 0.5).toInt()
            layoutParams.height = real_height

            setBannerStyle(1)
            setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, o: Any, imageView: ImageView) {
                    // The banner library passes each element of the images list back as Any, so it
                    // is cast back to ToolsBtnBean.
                    val bean = o as HomeInfo.ToolsBtnBean
                    ImageUtil.load(bean.pic_url, imageView)
                    // The click listener is attached each time an image is loaded, so each page
                    // routes through navigateTo with its own bean.
                    imageView.setSingleClickListener { navigateTo(bean) }
                }
            })
            setImages(banner)
            setBannerAnimation(Transformer.Default)
            setDelayTime(3000)
            setIndicatorGravity(6)
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called every time the fragment resumes, together with the peer circle helper check
        // below, which runs only while the fragment is attached to an activity.
        banner!!.requestFocus()

        //初始化同行圈操作
        activity?.let {
            PeerCircleHelper.checkRecommendOnStart(it)
        }
    }

    private fun bindMainViewData(holder: ViewHelper, tool: HomeInfo.ToolsBtnBean, position: Int) {
        holder.setText(R.id.tv_text, tool.text)
        ImageLoader2.asDrawable(activity).model(tool.pic_url)
            .placeholderRes(R.drawable.ic_home_main_default).loadInto(holder.findView<ImageView>(R.id.iv_icon))
        val tv_label = holder.findView<TextView>(R.id.tv_label)
        val tv_desc = holder.findView<TextView>(R.id.tv_desc)
        val dot = holder.findView<View>(R.id.v_dot)
        // The label is hidden first, so a rebound cell does not keep a label from earlier data.
        tv_label.goneView()
        if (tool.label.isNotEmptyStr()) {
            tv_label.showView()
            tv_label.text = tool.label
        }
        // The dot is only ever shown in this method. It is hidden by the click handler below,
        // which also clears the model flag.
        if ("个人车源" == tool.key) {
            //此模块是否显示红点
            if (tool.isShow_dot) {
                dot.showView()
            }
        }
        holder.itemView.setSingleClickListener({
            if ("个人车源" == tool.key) {
                // Clears the flag in the model, on screen and in shared preferences, so
                // loadPersonalCarDot stops asking until the flag is set true again.
                tool.setShow_dot(false)
                dot.goneView()
                //保存状态
                mContext.putSharedBoolean("home_personal_car_dot", false)
            }
            navigateTo(tool)
        })

    }

    private fun bindToolViewData(holder: ViewHelper, tool: HomeInfo.ToolsBtnBean) {
        holder.setText(R.id.tv_text, tool.text)
        holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(tool.pic_url, R.drawable.ic_home_tool_default)

        // As in the EPC list, the label is shown only when there is text and is never hidden here.
        if (tool.label.isNotEmptyStr()) {
            val tv_label = holder.findView<TextView>(R.id.tv_label)
            tv_label.showView()
            tv_label.text = tool.label
        }
        holder.itemView.setSingleClickListener({ navigateTo(tool) })
    }

    private fun navigateTo(toolsBtnBean: HomeInfo.ToolsBtnBean) {
        // Disabled items show a notice instead of routing.
        if (toolsBtnBean.isEnabled) {
            Util.checkNULL(toolsBtnBean.umeng_event_id)
            // Tracking runs only when zhugeio exists and its key is not empty.
            if (toolsBtnBean.zhugeio != null) {
                if (!Util.checkNULL(toolsBtnBean.zhugeio.key))
                //诸葛io
                    EventTracker(mContext)
                        .put(toolsBtnBean.zhugeio.key, toolsBtnBean.zhugeio.value)
                        .track(toolsBtnBean.zhugeio.name)
            }

            // Items flagged isNeed_login open only after the login check; the others open their
            // URL directly.
            if (toolsBtnBean.isNeed_login) {
                LoginUtils.checkLogin(mContext) {
                    openUrl(toolsBtnBean.url)
                }
            } else {
                openUrl(toolsBtnBean.url)
            }
        } else {
            ToastUtil.show(mContext, "加速开发中，敬请期待")
        }
    }

    private fun openUrl(url: String) {
        // Every tool, banner and more-menu route that goes through navigateTo ends here.
        Router.build(url).go(mContext)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart: autoplay stops and the subscriber is unregistered, so no event
        // handler runs while the fragment is stopped.
        banner!!.stopAutoPlay()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun registerSuccessEvent(event: RegisterEvent) {
        // Removes the sticky copy so the event is not delivered again on the next registration.
        // Nothing else happens for either tag value.
        EventBus.getDefault().removeStickyEvent(event)
        if (event.tag == 1) {
            return
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowRecommendEvent(event: ShowUserRecommendEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Passes no node, so the permission check runs without advancing the startup flow chain.
        checkPeerCircle(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShopRecommendEvent(event: ShopRecommendEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Reloads the shop recommendation card from scratch, including its on/off check.
        initShopRecommend()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshHomeInfo(event: HomeInfoRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        title_user?.updateUserInfo()
        val cityName = CityHelp.getSelectedCityName(mContext)
        // An empty selected city name falls back to "全国" before the lookup. The result is
        // dereferenced directly, so the lookup is expected to find a city.
        val city = CityHelp.findCityByName(if (Util.checkNULL(cityName)) "全国" else cityName)
        HttpUtil.Builder("pro/v1/home/home")
            .Params("city_id", city.city_id.toString())
            .Params("prov_id", city.prov_id.toString())
            .Obget()
            .applySchedulersWithLife(this)
            .subscribe({
                val data = BaseModel(it)
                if (data.status) {
                    // Replaces homeInfo but rebinds only the main tools, the tool grid (which also
                    // re-sorts the modules) and the EPC list. Banners, peer circle and article
                    // settings keep the earlier configuration. Errors are ignored.
                    homeInfo = JsonUtils.fromJson(data.data, HomeInfo::class.java) as HomeInfo

                    //首页工具模块
                    bindMainTools(homeInfo.main)

                    //车辆交易必查
                    bindToolsGrid(homeInfo.mine_tools)

                    //汽配汽修
                    bindEpcTools(homeInfo.epc_button?.btn)
                }
            }) {}
    }

    private fun initTaskChain() {
        // Steps run in the order they are added. Each step's action calls node.execute() when it
        // is done, which hands control to the next step.
        FlowController.Companion.Builder()
            .addNode(createUpdateNode())
            .addNode(createLoginNode())
            .addNode(createPopupNode())
            .addNode(createPeerCircleNode())
            .setCallback(object : FlowController.FlowCallback {
                override fun onStarted() {}
                override fun onNodeEntered(nodeId: Int) {}
                override fun onFinished() {
                }
            })
            .build()
            .start()
    }

    private fun createUpdateNode(): ActionNode {
        return ActionNode(
            updateNodeId,
            object : NodeAction {
                override fun run(node: FlowNode) {
                    // The flag is set before the delayed check runs, so other code reading it sees
                    // that an update request has started.
                    Constant.KEY_HAS_REQ_UPDATE = true
                    runDelayed(500L) {
                        // If an update exists, the dialog is shown and the chain continues only
                        // after it is dismissed. The second lambda continues the chain at once.
                        AppUpdateHelper.checkUpdate(
                            mContext,
                            { info: UpdateInfo ->
                                val mUpdateDialog: UpdateDialog = UpdateDialog.newInstance(info)
                                mUpdateDialog.setCallback(object : UpdateDialog.UpdateCallback {
                                    override fun onDismiss() {
                                        "升级弹框取消了".ignore()
                                        node.execute()
                                    }
                                })
                                mUpdateDialog.show(fragmentManager!!, "UpdateDialog")
                            }
                        ) { node.execute() }
                    }
                }
            })
    }


    private fun createLoginNode(): ActionNode {
        return ActionNode(loginNodeId, object : NodeAction {
            override fun run(node: FlowNode) {
                if (activity == null) {
                    node.execute()
                    return
                }
                // With no activity the step is skipped; otherwise the chain waits until
                // ClipboardHelper reports that it is ready.
                ClipboardHelper.runWhenReady(activity) { node.execute() }
            }
        })

    }

    private fun createPopupNode(): ActionNode {
        return ActionNode(popupNodeId, object : NodeAction {
            override fun run(node: FlowNode) {
                MorePopupHelper.fetchHomePopup()
                    .map { BaseModel(it) }
                    .compose(NetSchedulersTransformer.applySchedulers<BaseModel>())
                    .filter { baseModel ->
                        if (!baseModel.status) {
                            node.execute()
                        }
                        baseModel.status
                    }
                    .map { baseModel -> JsonUtils.fromJson(baseModel.data, PopupInfo::class.java) as? PopupInfo }
                    .subscribe({ popupInfo: PopupInfo? ->
                        if (popupInfo != null) {
                            // A shown popup continues the chain when it is dismissed. A null parse
                            // result or any error continues the chain immediately.
                            AppUpdateHelper.showPopup(
                                requireActivity(),
                                requireView(), popupInfo
                            ) {
                                "系统配置弹框取消了".ignore()
                                node.execute()
                            }

                        } else {
                            node.execute()
                        }
                    }, { node.execute() })

            }
        })

    }

    private fun createPeerCircleNode(): ActionNode {
        return ActionNode(peerCircleNodeId, object : NodeAction {
            override fun run(node: FlowNode) {
                // Passes its own node, so the chain ends once the contact permission check has
                // been started.
                checkPeerCircle(node)
            }
        })
    }

    /**
     * The node is nullable so ShowUserRecommendEvent can reuse this check without a flow step.
     * With no activity, only the node is advanced.
     */
    private fun checkPeerCircle(node: FlowNode?) {
        if (activity == null) {
            node?.execute()
            return
        }
        if (activity != null) {
            PeerCircleHelper.checkContactPermission(activity!!)
            node?.execute()
        }
    }

    override fun getLayoutId(): Int {
        // The layout inflated for this fragment; the synthetic view fields used throughout this
        // class come from frag_home.
        return R.layout.frag_home
    }

    override fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
