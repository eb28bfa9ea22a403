/*
 * The article detail screen. It fetches one article and its comments, shows text articles in a
 * WebView, and plays audio or video articles in an ExoPlayer view with a playlist. initViews picks
 * the layout from the intent's type and requests comments, initData fetches the detail, and
 * showArticle fills the views, wires the handlers and calls loadContent, which calls
 * setupVideoMedia for media articles. The server's contentAction steers decryption, pay-button
 * text and paywall prompts. prepareVideo always releases the old player before building a new one,
 * and a broadcast receiver plus a notification control play and pause from outside the screen.
 */
package com.ralrevel.kotlin.modules.article

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.ralrevel.price.data.Article
import com.ralrevel.price.util.ShareUtil
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.umeng.socialize.bean.SHARE_MEDIA
import rx.functions.Func1
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.modules.application.AppRouteConfig
import com.ralrevel.kotlin.modules.peer_circle.CommentDialog
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleHints
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isCollectionNotEmpty
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.registerEventBus
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.kotlin.util.unregisterEventBus
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.ralrevel.toc.helper.CryptoUtil
import com.chenenyu.router.Router
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.DeepLinkParser
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_article_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.notificationManager
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType

/**
 * Wraps a raw response string in a BaseModel. The other StringToBaseModelMapper objects below have
 * the same body.
 */
object StringToBaseModelMapperH : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperE : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperL : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

class ArticleTypeToken : TypeToken<Article>()

object StringToBaseModelMapperB : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

class CommentListTypeTokenB : TypeToken<List<Article.Comment>>()

object StringToBaseModelMapperP : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperR : Func1<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

/**
 * Adapts ArticleItemBinder.bindItem to a plain (Holder, Article) -> Unit function value.
 */
class BindViewDataReference(private val receiver: PaidArticleHelper.ArticleItemBinder) : (Holder, Article) -> Unit {
    override fun invoke(holder: Holder, article: Article) = receiver.bindItem(holder, article)
}

class CommentListTypeToken : TypeToken<List<Article.Comment>>()

/**
 * A share-click listener that ignores the chosen media.
 */
object ShareClickListener : ShareUtil.OnUMClickListener {
    override fun onUMClick(media: SHARE_MEDIA?) {}
}


/**
 * Expects an article_id extra and optionally an article_type extra. The fields below hold the
 * paywall mode and the playback state that must survive each player rebuild in prepareVideo.
 */
class ArticleDetailActivity : MVPActivity() {

    /**
     * Set in initViews and sent with every request here, including the favorite, delete and
     * comment calls.
     */
    lateinit var articleId : String

    /**
     * Stays 0 until the detail arrives. Both 0 and 2 fall through to the else branches of
     * buildPayText and buildBuyNowText.
     */
    private var contentAction = 0 //1:会员 2:加密内容 3:付费内容

    private var player: SimpleExoPlayer? = null

    /**
     * Filled by showArticle and used as the article name when a membership purchase is tracked.
     */
    private var title = ""

    /**
     * Written by savePlayback and cleared by resetPosition, together with position.
     */
    private var windowIndex: Int = 0

    /**
     * The position that restorePlayback seeks to. It is also handed to the full-screen player and
     * read back from its result.
     */
    private var position = 0L

    /**
     * Index in bean.video of the item now loaded. bindMediaViewData highlights it, and the
     * end-of-playback listener advances it, wrapping to 0.
     */
    private var selectedVideo = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_article_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("文章详情")


        // A missing extra falls back to a fixed string, so the lateinit is always set before
        // initData and loadComments read it.
        articleId = intent.getStringExtra("article_id") ?: "aaaaaa"
        var type = intent.getStringExtra("article_type") //1文字 2视频
        // The layout is chosen from the intent before the detail loads, and a missing type counts
        // as 1. parseInt throws on a non-numeric extra.
        updateLayoutForType(Integer.parseInt(type ?: "1"))

        // Comments are requested here, independently of the detail request in initData.
        loadComments()

        var layoutParams = fl_video.layoutParams
                // The video box is 16:9 from the screen width. For example, a 1080 px width gives
                // 1080 / 16 * 9 = 607.5, truncated to 607.
                layoutParams.height = (ScreenUtils.getScreenWidth(this) / 16f * 9f).toInt()
                fl_video.layoutParams = layoutParams
    }

    /**
     * Posts for the detail with a loading indicator tied to the lifecycle. A false status closes
     * the screen, and a transport error shows the bad-network view. This also runs again after any
     * EventBus event and after a single-article order, refreshing the whole page.
     */
    override fun initData() {
        HttpUtil.Builder("pro/v2/article/detail")
                .Params("article_id", articleId)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (it.trueStatus(mContext)) {
                        val type = object : TypeToken<Article>() {}.type
                        // Article is not a parameterized type, so this takes the
                        // removeTypeWildcards branch before Gson parses data.
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        showArticle(Gson().fromJson(it.data, rawType))
                        return@subscribe
                    }
                    finish()
                }, {
                    showBadNetworkView()
                    it.printStackTrace()
                })
    }

    /**
     * Fetches the comments and renders them through showComments. On a false status it shows the
     * server message and closes the screen only when the code is "1". On a transport error it
     * shows ll_net_error with a reload button.
     */
    fun loadComments() {
        HttpUtil.Builder("pro/v1/article/comments")
                .Params("article_id", articleId)
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (it.trueStatus(mContext)) {
                        val type = object : TypeToken<MutableList<Article.Comment>>() {}.type
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        showComments(Gson().fromJson(it.data, rawType))
                        return@subscribe
                    }
                    showMessage(it.msg)
                    if (it.code == "1") {
                        finish()
                    }
                }, {
                    ll_net_error.showView()
                    tv_reload.setSingleClickListener {
                        // The retry runs only when the device reports a connection. When it does,
                        // it hides the error panel and requests the comments again.
                        if (!NetworkUtil.isConnected(mContext)) {
                            ToastUtil2.show(mContext, "似乎已断开与互联网连接")
                            return@setSingleClickListener
                        }
                        ll_net_error.goneView()
                        loadComments()
                    }
                    it.printStackTrace()
                })
    }

    /**
     * Receives every EventBusEvent on the main thread once onCreate has registered. Only
     * MEMBER_PAY is tracked, but every event runs initData again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun enquiryChangedEvent(event: EventBusEvent) {
        when (event) {
            EventBusEvent.MEMBER_PAY -> EventTracker(mContext)
                    .put("文章名称", title)
                    .track("成功开通会员")
            else -> {}
        }
        initData()
    }

    /**
     * Stays true until the user taps v_play to play over mobile data. After that, later
     * prepareVideo calls on mobile data play at once and show the "already using data" hint
     * instead of waiting.
     */
    private var autoPlay = true

    /**
     * Fills the page from a parsed Article and wires every click handler. It runs again on each
     * initData refresh, so the handlers are set again and capture the new bean.
     */
    private fun showArticle(bean: Article) {


        var articleProperty = ""

        // A status outside 1 to 4 leaves the property empty for the tracking call below.
        when (bean.status) {
            1 -> articleProperty = "免费文章"
            2 -> articleProperty = "会员文章"
            3 -> articleProperty = "单次付费"
            4 -> articleProperty = "已购买文章"
        }

        EventTracker(mContext)
                .put("文章属性", articleProperty)
                .track("进入学院文章详情页")

        EventTracker(mContext)
                .put("帖子类型", if (bean.type == 2) "音视频文章" else "文字文章")
                .track("进入学院文章详情页")

        //1 会员 2 加密文章 3 单次付费的文章
        contentAction = bean.contentAction


        tv_title.text = bean.title
        title = bean.title

        tv_author.text = bean.userName

        tv_time.text = bean.time

        tv_count.text = bean.view

        tv_tag_name.text = bean.tagName

        // buildPayText reads contentAction, so this line must run after contentAction is assigned
        // above.
        tv_pay.text = buildPayText(bean.price.toString(), bean.type)

        iv_head.loadCircleImage(bean.userPic)

        // loadContent also depends on contentAction, to decide whether to decrypt.
        loadContent(bean)


        // The banner shows only with a non-empty picture URL. A null banner or an empty URL hides
        // it.
        bean.banner?.let { b ->
            if (b.pic_url.isNotEmptyStr()) {
                iv_banner.showView()
                iv_banner.loadImage(b.pic_url)
                iv_banner.setSingleClickListener {
                    StringUtil.isEmpty(b.umeng_event_id)
                    if (b.zhugeio != null && !StringUtil.isEmpty(b.zhugeio!!.key)) {
                        EventTracker(mContext)
                                .put(b.zhugeio!!.key, b.zhugeio!!.value)
                                .track(b.zhugeio!!.name)
                    }
                    //加需要登录标识
                    if (b.isNeed_login) {
                        // A banner that requires login opens only from inside LoginUtils's
                        // callback.
                        LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                            override fun callBack() {
                               openBanner(b)
                            }
                        })
                    } else {
                        openBanner(b)
                    }

                }
                // Without aspect_ratio the banner keeps its layout height. With it, height is
                // width / ratio. For example, 1080 px minus dip(30) (90 px at density 3) is 990,
                // and a ratio of 3 gives 330 px.
                if (b.aspect_ratio.isNull()) {
                    return@let
                }
                val layoutParams = iv_banner.layoutParams

                val width = ScreenUtils.getScreenWidth(this) - dip(30)
                val height = width / b.aspect_ratio

                layoutParams.height = height.toInt()
                iv_banner.layoutParams = layoutParams

            } else {
                iv_banner.goneView()
            }
        } ?: iv_banner.goneView()

        // 底部悬浮栏 会员按钮
        fl_buy_members.setSingleClickListener {
            // The text-article bottom bar. contentAction 1 routes to bean.jumpUrl, contentAction 3
            // passes initData as the callback to PaidArticleHelper.createOrder, and any other
            // value does nothing.
            LoginUtils.checkLogin(this,object : LoginUtils.Callback{
                override fun callBack() {
                    when(contentAction){
                        1 -> {//会员
                            EventTracker(mContext)
                                    .put("来源", "会员文章详情购买会员")
                                    .track("进入vip会员")
                            Router.build(bean.jumpUrl).go(mContext)
                        }
                        3 -> {//单次付费
                            EventTracker(mContext)
                                    .put("来源", "付费文字文章点击底部悬浮栏购买引导")
                                    .track("进入付费文章支付页")
                            EventTracker(mContext)
                                    .put("文章类型", "文字文章")
                                    .track("进入付费文章支付页")
                            PaidArticleHelper.createOrder(articleId,this@ArticleDetailActivity){
                                initData()
                            }
                        }
                    }
                }
            })

        }

        // 底部播放栏 支付按钮
        fl_pay.setSingleClickListener {
            // The same branching as the bottom bar, for the media player bar, with its own
            // tracking source.
            LoginUtils.checkLogin(this,object : LoginUtils.Callback{
                override fun callBack() {
                    when(contentAction){
                        1 -> {//会员
                            EventTracker(mContext)
                                    .put("来源", "音视频文章播放栏购买会员引导")
                                    .track("进入vip会员")
                            Router.build(bean.jumpUrl).go(mContext)
                        }
                        3 -> {//单次付费
                            EventTracker(mContext)
                                    .put("来源", "付费音视频文章点击播放栏购买引导")
                                    .track("进入付费文章支付页")
                            EventTracker(mContext)
                                    .put("文章类型", "音视频文章")
                                    .track("进入付费文章支付页")
                            PaidArticleHelper.createOrder(articleId,this@ArticleDetailActivity){
                                initData()
                            }

                        }
                    }
                }
            })
        }

        // 底部悬浮栏 支付按钮
        tv_media_pay.setSingleClickListener {
            // The same branching again, for the media article's floating pay button.
            LoginUtils.checkLogin(this,object : LoginUtils.Callback{
                override fun callBack() {
                    when(contentAction){
                        1 -> {//会员
                            EventTracker(mContext)
                                    .put("来源", "音视频文章底部悬浮栏购买会员引导")
                                    .track("进入vip会员")
                            Router.build(bean.jumpUrl).go(mContext)
                        }
                        3 -> {//单次付费
                            EventTracker(mContext)
                                    .put("来源", "付费音视频文章点击底部悬浮栏购买引导")
                                    .track("进入付费文章支付页")
                            EventTracker(mContext)
                                    .put("文章类型", "音视频文章")
                                    .track("进入付费文章支付页")
                            PaidArticleHelper.createOrder(articleId,this@ArticleDetailActivity){
                                initData()
                            }
                        }
                    }
                }
            })
        }

        // The recommended-reading list shows only when bean.recommend has items. Each row is bound
        // by ArticleItemBinder with this page as the tracking source.
        if (bean.recommend.isCollectionNotEmpty()) {
            ll_recommend.showView()
            lv_recommend.adapter = ListViewAdapter<Article>(mContext)
                    .setLayoutId(R.layout.item_article)
                    .withData(bean.recommend)
                    .setConverter((PaidArticleHelper.ArticleItemBinder(mContext,"学院文章详情页底部推荐阅读"))::bindItem)
        } else {
            ll_recommend.goneView()
        }

        tv_comment.setSingleClickListener{
            EventTracker(mContext)
                    .put("来源","学院文章详情页")
                    .track("文章详情点击评论")
            // The inline comment button only checks login and opens the dialog. ll_comment below
            // also scrolls to the comments first.
            LoginUtils.checkLogin(mContext,object : LoginUtils.Callback{
                override fun callBack() {
                    replyComment()
                }
            })
        }

        ll_comment.setSingleClickListener{
            EventTracker(mContext)
                    .put("来源","文章页面底部悬浮评论")
                    .track("文章详情点击评论")
            // Passing true forces the jump and saves the current scroll, which the floating
            // comment icon can later return to.
            scrollToComment(true)
            LoginUtils.checkLogin(mContext,object : LoginUtils.Callback{
                override fun callBack() {
                    replyComment()
                }
            })

        }

        //分享
        titleBar.addShareButton(View.OnClickListener {
            // Shares bean.share through shareArticle, using its url, title, subtitle and
            // thumbnail.
            shareArticle(bean.share)
        })

        // The favorite icons and label start from isHasFavorite. addFavorite and removeFavorite
        // later update the bean and these same three views.
        iv_house.setBackgroundResource(
                bean.isHasFavorite.pick(R.drawable.collection_selected,
                        R.drawable.ic_collect_unselected_gray)
        )

        iv_house2.setBackgroundResource(
                bean.isHasFavorite.pick(R.drawable.collection_selected,
                        R.drawable.ic_collect_unselected_gray)
        )

        tv_house.setTextColor(resources.getColor(bean.isHasFavorite.pick(R.color.blue_2a8cff, R.color.gray333333)))

        ll_house.setSingleClickListener {
            EventTracker(mContext)
                    .put("来源", "文章内容末尾收藏")
                    .track("收藏文章")
            LoginUtils.checkLogin(mContext,object :LoginUtils.Callback{
                override fun callBack() {
                    // Toggles on the bean's current flag. The favorite calls update that flag on
                    // success, so a second tap reverses the first.
                    if (bean.isHasFavorite) {
                        removeFavorite(bean)
                    } else {
                        addFavorite(bean)
                    }
                }
            })
        }

        iv_house2.setSingleClickListener {
            EventTracker(mContext)
                    .put("来源", "文章页面底部悬浮收藏")
                    .track("收藏文章")
            LoginUtils.checkLogin(mContext,object :LoginUtils.Callback{
                override fun callBack() {
                    if (bean.isHasFavorite) {
                        removeFavorite(bean)
                    } else {
                        addFavorite(bean)
                    }
                }
            })
        }

        iv_share.setSingleClickListener {
            PaidArticleHelper.shareArticle(this,bean,"文章页面底部悬浮分享")

        }

        ll_share.setSingleClickListener {
            PaidArticleHelper.shareArticle(this,bean,"文章内容末尾分享")
        }

        titleBar.addShareButton(View.OnClickListener {
            PaidArticleHelper.shareArticle(this,bean,"文章页面右上角分享")
        })

        // 底部悬浮评论按钮
        fl_comment.onClick {
            EventTracker(mContext)
                    .put("来源","文章页面底部悬浮评论icon")
                    .track("文章详情页查看评论")
            // With false, scrollToComment returns to the saved position if the comment button is
            // already on screen, and otherwise jumps down to it.
            scrollToComment(false)

        }

    }


    /**
     * Builds the media section: the playlist, the "view all" popup, the cover overlay and the
     * end-of-track listener. It then prepares the first item and registers the play and pause
     * receiver. It is called only when type is 2 and video is non-empty, so video[0] exists.
     */
    private fun setupVideoMedia(bean: Article) {
        setTitleText(bean.title)

        tv_media_num.text = "${bean.view}阅读"

        tv_media_pay.text = buildPayText(bean.price.toString(), bean.type)

        tv_play_buy.text = buildBuyNowText(bean.price.toString())

        rv_media.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_media.adapter = RPAdapter<Article.Video>(this)
                .setLayoutId(R.layout.item_article_media)
                .withData(bean.video)
                .setConverter { h, v, i -> bindMediaViewData(h as Holder, v, i) }

        // The playlist strip shows only with two or more items, since size > 1 already implies a
        // non-empty list.
        rl_media_content.showOrGone(bean.video.isNotEmpty() && bean.video.size > 1)
        v_line0.showOrGone(bean.video.isNotEmpty() && bean.video.size > 1)

        tv_media_all.setSingleClickListener {
            // Picking an item in the popup works like tapping a row: it sets selectedVideo,
            // prepares that item, refreshes the highlight and scrolls the strip to it.
            MediaPopup.createPopup(
                    this,
                    selectedVideo,
                    bean.video
            ) { item, pos ->
                        selectedVideo = pos
                        EventTracker(mContext)
                                .put("来源", "查看全部弹框")
                                .track("文章详情切换音视频内容")
                        prepareVideo(item)
                        rv_media.adapter?.notifyDataSetChanged()
                        scrollMediaList(pos)
                    }.showAtLocation(
                    findViewById<View>(android.R.id.content),
                    Gravity.TOP,
                    0,
                    0
            ) //显示弹窗
        }

        iv_media_mask.loadImage(bean.video_pic)

        // matchParent is MATCH_PARENT, so the cover image fills the overlay in both directions.
        val mFrameLayout = matchParent
        val mLLParams = FrameLayout.LayoutParams(mFrameLayout, mFrameLayout)

        val ivHead = ImageView(this)
        ivHead.scaleType = ImageView.ScaleType.FIT_XY
        ivHead.loadImage(bean.video_pic)

        // The cover sits in the player's overlay layer, and prepareVideo shows that layer only for
        // audio items (type 1).
        play_view.overlayFrameLayout?.addView(ivHead, mLLParams)


        playListener = object : Player.EventListener {
            override fun onPlayerStateChanged(b: Boolean, i: Int) {
                // State 4 is ExoPlayer's ended state.
                if (i == 4) { // 播放结束
                    var dur = player?.duration ?: 0L
                    // A duration that is not yet known or not positive skips advancing.
                    if (dur <= 0) return

                    // At the last item the list wraps to 0 and prepares with force, which skips
                    // autoplay, so playback stops after one full pass. Otherwise it moves to the
                    // next item, for example from index 1 to 2 of 3.
                    if(selectedVideo+1>=bean.video.size){
                        selectedVideo = 0
                        prepareVideo(bean.video[selectedVideo], true)
                    }else{
                        prepareVideo(bean.video[++selectedVideo])
                    }
                    rv_media.adapter?.notifyDataSetChanged()
                    scrollMediaList(selectedVideo)
                }
            }
        }

        // playListener must already be assigned here, because prepareVideo adds it to each new
        // player.
        prepareVideo(bean.video[0]) // 准备播放器
        registerNotificationReceiver()
    }

    /**
     * Lets setupVideoMedia, which runs again on every refresh, register only once, and tells
     * onDestroy whether to unregister.
     */
    private var receiverRegistered = false

    private fun registerNotificationReceiver() {
        if (receiverRegistered) return
        // Listens for the bare action strings "pause" and "play".
        val filter = IntentFilter("pause")
        filter.addAction("play")
        registerReceiver(notificationActionReceiver, filter)
        receiverRegistered = true
    }

    private val notificationActionReceiver = object : BroadcastReceiver() {
        // "pause" saves the position and stops playback, and "play" resumes from the saved
        // position. Both then rebuild the notification so its state follows the player.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                //暂停播放
                "pause" -> {
                    savePlayback()
                    showNotification()
                }
                //播放
                "play" -> {
                    restorePlayback()
                    showNotification()
                }

            }

        }
    }

    private fun cancelNotification() {
        notificationManager.cancel(notificationId)
    }

    /**
     * Assigned in setupVideoMedia. Reading it before then throws, so prepareVideo depends on that
     * order.
     */
    private lateinit var playListener: Player.EventListener

    /**
     * Replaces the player with a new one for this video and wires the play button, full-screen
     * button and double-tap to it. The old position is saved before release, but the new player
     * starts fresh unless a caller seeks afterwards.
     */
    private fun prepareVideo(video: Article.Video, force: Boolean = false) {
        savePlayback()
        releasePlayer()

        mobile_hint.showOrGone(false)

        tv_media_title.text = video.content
        v_play.showOrGone(false)
        iv_full.showOrGone(video.type == 2)// 如果是视频显示全屏按钮
        play_view.overlayFrameLayout?.showOrGone(video.type == 1)
        var url = video.file
        // Encrypted articles carry an encrypted file URL, which is decrypted with
        // CryptoUtil.aesDecrypt before the player is built.
        if (contentAction == 2) {
            url = CryptoUtil.aesDecrypt(video.file, "YOUR_CONTENT_KEY")

        }
        player = PaidArticleHelper.createVideoPlayer(this,url)

        // The listener is added to every new player so that end-of-track advancing keeps working
        // after each rebuild.
        player!!.addListener(playListener)

        exo_play.setSingleClickListener {
            if (!NetworkUtil.isConnected(this)) {
                HttpUtil.showError(this)
                return@setSingleClickListener
            }
            handleVideoClick(video)
        }
        iv_full.setSingleClickListener {

            // Only URLs starting with http open full screen, and https also matches.
            if (!url.startsWith("http")) {
                showMessage("播放地址不正确")
                return@setSingleClickListener
            }

            // Saving first stores position, which the full-screen screen receives as its seek
            // start. Its result position is applied back here, and when it finishes,
            // handleVideoClick acts on this player.
            savePlayback()

            QQResult.startActivityWithResult(this, FullExoPlayerActivity::class.java)
                    .putAll(Bundle().pair(arrayOf(FullExoPlayerActivity.videoPathKey to url, FullExoPlayerActivity.videoSeekKey to position)))
                    .startForResult(OnResultListener {
                        position = it.getLongExtra(FullExoPlayerActivity.videoSeekKey, 0L)
                        player?.seekTo(position)
                    }, FinishListener {
                        handleVideoClick(video)
                    })
        }

        // A double tap acts like the play button, with the same connectivity check.
        val detector = GestureDetector(
                mContext,
                object : GestureDetector.SimpleOnGestureListener() {

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        if (!NetworkUtil.isConnected(mContext)) {
                            HttpUtil.showError(mContext)
                            return true
                        }
                        handleVideoClick(video)
                        return true
                    }
                }
        )

        play_view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

        // Autoplay logic applies only when the call is not forced and the article is not
        // pay-per-article. Otherwise the player is attached without calling resumePlayback.
        if (!force && contentAction != 3) {
            // On mobile data, while autoPlay is still true, playback waits for a tap on v_play.
            if (NetworkUtil.isMobile(this) && autoPlay) {
                play_view.overlayFrameLayout?.showView()
                v_play.showView()
                v_play.setSingleClickListener {
                    EventTracker(mContext)
                            .put("播放方式", "点击使用流量播放")
                            .track("文章详情音视频播放")
                    play_view.player = player
                    if (!NetworkUtil.isConnected(this)) {
                        HttpUtil.showError(this)
                        return@setSingleClickListener
                    }
                    autoPlay = false
                    resumePlayback()
                    play_view.overlayFrameLayout?.showOrGone(video.type == 1)
                    v_play.goneView()
                }

                // The hint is shown once the main queue goes idle, and returning false removes the
                // handler after one run.
                Looper.myQueue().addIdleHandler {
                    mobile_hint.text = "当前非WiFi环境 点击使用流量播放"
                    showMobileHint()
                    false
                }
            } else {
                // This branch covers Wi-Fi, or mobile data after the user has opted in. It
                // attaches the player and plays, and notes data use when on mobile.
                play_view.player = player
                resumePlayback()
                if (NetworkUtil.isMobile(this)) {
                    mobile_hint.text = "当前非WiFi环境 已使用流量播放"
                    showMobileHint()
                }
                if (autoPlay) {
                    EventTracker(mContext).put("播放方式", "WiFi自动播放")
                            .track("文章详情音视频播放")
                }
            }
        } else {
            play_view.player = player
        }
    }

    //显示无wifi网络的提示
    private fun showMobileHint() {

        // Checks mobile data again at call time, and the hint hides after 2000 ms.
        if (NetworkUtil.isMobile(this)) {
            mobile_hint.showOrGone(true)
            mobile_hint.postDelayed({
                mobile_hint.showOrGone(false)
            }, 2000)
        }
    }


    /**
     * player未初始化的时候点击播放按钮播放
     * 正在播放时（player.getPlayWhenReady()==true），点击暂停按钮暂停视频
     * 停止状态（player.getPlaybackState()==1）点击开始按钮重新启动视频，恢复播放位置
     * 完成播放状态（player.getPlaybackState()==4）点击开始按钮从头开始重放当前视频
     * player初始化完成但在其他情况时（player.getPlayWhenReady()==false）点击开始按钮开始播放
     * @param video
     */
    private fun handleVideoClick(video: Article.Video) {
        // Order matters here. Any player not set to play resumes first, so the ended (4) and idle
        // (1) checks below only ever see a player that is set to play.
        if (player.isNotNull() && !player!!.playWhenReady) {
            resumePlayback()
        } else {
            if (player.isNotNull() && player!!.playWhenReady && player!!.playbackState == 4) {
                replayFromStart()
            } else {
                // For an idle player set to play, the position is read before prepareVideo
                // rebuilds the player, and the new player then seeks to it.
                if (player.isNotNull() && player!!.playWhenReady && player!!.playbackState == 1) {
                    val currentPosition = Math.max(0L, player!!.currentPosition)
                    prepareVideo(video)
                    player!!.seekTo(currentPosition)
                    return
                } else {
                    // Otherwise, a player that is playing is paused through savePlayback, and a
                    // null player is prepared.
                    if (player.isNotNull() && player!!.playWhenReady) {
                        //正在播放
                        savePlayback()
                    } else {
                        //首次播放
                        prepareVideo(video)
                    }
                }

            }
        }
    }


    /**
     * Each rebind restyles the row from selectedVideo, so calling notifyDataSetChanged after
     * changing selectedVideo moves the highlight.
     */
    private fun bindMediaViewData(
        holder: Holder,
        video: Article.Video,
        position: Int
    ) {
        val tvType: TextView = holder.findView(R.id.tv_media_type)
        val tvMmediaTitle: TextView = holder.findView(R.id.tv_media_title)
        val llContent: LinearLayout = holder.findView(R.id.ll_content)

        tvType.text = (video.type == 1).pick("音频", "视频")
        tvMmediaTitle.text = video.content
        //判斷是否選中
        if (selectedVideo == position) {
            tvType.backgroundResource = R.color.blue_2a8cff
            tvMmediaTitle.textColor = ContextCompat.getColor(this, R.color.blue_2a8cff)
            llContent.backgroundResource = R.drawable.round_blue_stroke_4dp
        } else {
            tvType.backgroundColor = Color.parseColor("#ffbdc4c8")
            tvMmediaTitle.textColor = ContextCompat.getColor(this, R.color.gray_333333)
            llContent.backgroundResource = R.drawable.round_f2f7fa_bg_4dp
        }
        holder.itemView.setSingleClickListener {
            selectedVideo = position
            EventTracker(mContext)
                    .put("来源", "内容列表")
                    .track("文章详情切换音视频内容")
            prepareVideo(video)
            rv_media.adapter?.notifyDataSetChanged()
            scrollMediaList(position)

        }

    }

    /**
     * For example, contentAction 3 with price "9.9" gives the buy-now label with (9.9元). For
     * contentAction 1, only type 1 text articles get the short label.
     */
    private fun buildPayText(price: String, type: Int): String {
        //1 会员 2 加密文章 3 单次付费的文章
        return when (contentAction) {
            1 -> if (type == 1) "购买会员" else "购买会员，即可播放"
            3 -> "立即购买（${price}元）"
            else -> "购买会员，即可播放"
        }
    }

    /**
     * Only contentAction 1 gets the membership label. Every other value, 3 included, gets the
     * buy-then-play label.
     */
    private fun buildBuyNowText(price: String): String {
        //1 会员 2 加密文章 3 单次付费的文章
        return when (contentAction) {
            1 -> "购买会员，即可播放"
            3 -> "购买后即可播放"
            else -> "购买后即可播放"
        }
    }

    /**
     * Puts the chosen item at the leading edge of the horizontal strip.
     */
    private fun scrollMediaList(pos: Int) {
        (rv_media.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
    }

    /**
     * The player is stopped, then released, then nulled, so every later isNotNull check treats it
     * as gone.
     */
    private fun releasePlayer() {
        if (player.isNotNull()) {
            player!!.stop()
            player!!.release()
            player = null
        }
    }

    private fun resumePlayback() {
        // A resume plays on from where the player stands; only replayFromStart goes back to 0.
        if (player.isNotNull() && !player!!.playWhenReady) {
            player!!.setPlayWhenReady(true)
        }
    }

    /**
     * Seeks to 0 and clears the saved window and position, so a later restorePlayback also starts
     * from the beginning.
     */
    private fun resetPosition() {
        if (player.isNotNull()) {
            player!!.seekTo(0L)
            windowIndex = 0
            position = 0
        }
    }

    /**
     * Called only from the ended branch of handleVideoClick, whose checks it repeats before
     * playing again from 0.
     */
    private fun replayFromStart() {
        if (player.isNotNull() && player!!.playWhenReady && player!!.playbackState == 4) {
            //从头播
            player!!.setPlayWhenReady(true)
            resetPosition()
        }
    }

    /**
     * Only a player that is set to play records its position. An already paused player keeps the
     * older saved values, and negative positions clamp to 0.
     */
    private fun savePlayback() {
        if (player.isNotNull() && player!!.playWhenReady) {
            windowIndex = player!!.currentWindowIndex
            position = Math.max(0L, player!!.currentPosition)
            player!!.setPlayWhenReady(false)
        }
    }

    /**
     * Needs a known duration greater than 0, then plays from the last saved position, so a pause
     * and play from the notification return to the same spot.
     */
    private fun restorePlayback() {
        if (player.isNotNull()) {
            if (player!!.duration > 0) {
                player!!.setPlayWhenReady(true)
                player!!.seekTo(position)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Coming back to the screen removes the notification that onPause posted.
        cancelNotification()
    }

    override fun onResume() {
        super.onResume()
    }

    private val notificationId = 2001

    fun getNotificationId() = notificationId

    override fun onPause() {
        super.onPause()
        // Leaving the screen posts a notification with the current play state, which the
        // receiver's actions can then control.
        showNotification()
    }

    private fun showNotification() {
        // Without a player there is no notification, so text articles never post one.
        player?: return
        val title = titleBar.title

        // The notification title is the title-bar text, which setupVideoMedia sets to the article
        // title.
        val notification = MusicNotification.buildNotification(this, title, player!!.playWhenReady)

        notificationManager.notify(notificationId, notification)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers with EventBus before super.onCreate, and onDestroy unregisters.
        registerEventBus()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        unregisterEventBus()
        // The receiver is unregistered only if registerNotificationReceiver ran. The player is
        // released and the notification cleared after super.onDestroy.
        if (receiverRegistered) unregisterReceiver(notificationActionReceiver)
        super.onDestroy()
        mobile_hint.showOrGone(false)
        releasePlayer()
        cancelNotification()
    }


    /**
     * Int.MIN_VALUE means no saved position. scrollToComment sets it when it jumps down.
     */
    var savedScrollY = Int.MIN_VALUE
    /**
     * Jumps so the comment button sits about 96dp below the top. For example, with the button at
     * screen y 2400, a current scroll of 500 and dip(96) = 288, the target is 2400 - 288 + 500 =
     * 2612.
     */
    fun scrollToComment(pop:Boolean = false) {
        val location = IntArray(2)

        tv_comment.getLocationOnScreen(location)


        val y = location[1]
        // If the button is already within screen height and the jump is not forced, the view goes
        // back to the saved spot, and does nothing when none is saved.
        if (y < ScreenUtils.getScreenHeight(this) && !pop) {
            if (savedScrollY != Int.MIN_VALUE) {
                scroll_view.smoothScrollTo(0, savedScrollY)
            }
        } else {
            savedScrollY = scroll_view.scrollY

            scroll_view.smoothScrollTo(0, y - dip(96) + savedScrollY)
        }

    }

    fun openBanner(bean: BannerInfo){
        val parse = DeepLinkParser.parse(bean.url)
        //配置表里是否包含此页面
        var targetStr = parse.url
        var str = parse.url
        var index = str.indexOf("?")
        if(index!=-1){
            targetStr = parse.url.substring(0,index)
        }

        if (parse.type==DeepLinkParser.LinkType.NET_WEB||
                AppRouteConfig.routeMap.containsKey(targetStr)) {// 如果当前页面支持，则正常跳，否则version too low
            Router.build(bean.url).go(mContext)

        } else {
            DialogBuilder2(mContext)
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("当前版本过低，请升级")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("立即升级")
                    .setSureListener(View.OnClickListener {
                        startActivity<SimpleWebViewActivity>("url" to bean.down_url)
                    })
                    .create().show()

        }
    }

    //收藏
    private fun addFavorite(bean: Article) {

        // A false status still counts as success when the code is "6000". Any other failure shows
        // the server message and leaves the icons unchanged.
        HttpUtil.Builder("pro/v1/article/add-favorite")
                .Params("article_id", articleId)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ model ->
                    if (!model.status && model.code != "6000") {
                        showMessage(model.msg)
                        return@subscribe
                    }
                    showMessage("已收藏")
                    bean.isHasFavorite = true
                    iv_house.setBackgroundResource(R.drawable.collection_selected)
                    iv_house2.setBackgroundResource(R.drawable.collection_selected)
                    tv_house.setTextColor(
                            resources.getColor(R.color.blue_2a8cff))
                },
                        {
                            it.printStackTrace()
                            HttpUtil.showError(mContext)
                        })

    }

    //取消收藏
    private fun removeFavorite(bean: Article) {

        // The server message always shows, but the icons flip back only when status is true.
        HttpUtil.Builder("pro/v2/article/delete")
                .Params("ids", articleId)
                .Params("type", "1")
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    showMessage(it.msg)
                    if(it.status){
                        bean.isHasFavorite = false
                        iv_house.setBackgroundResource(R.drawable.ic_collect_unselected_gray)
                        iv_house2.setBackgroundResource(R.drawable.ic_collect_unselected_gray)
                        tv_house.setTextColor(resources.getColor(R.color.gray333333))
                    }
                },
                        {
                            it.printStackTrace()
                            HttpUtil.showError(mContext)
                        })


    }

    /**
     * Shares through ShareUtil's window, with a click listener that ignores the chosen media.
     */
    private fun shareArticle(shareBean: Article.Share) {
        val shareUrl = shareBean.url
        val title = shareBean.title
        val desc = shareBean.subTitle
        val thumbUmImage = shareBean.thumbnail
        ShareUtil.showShareWindowNoFavorite(
                this,
                shareUrl,
                title,
                thumbUmImage,
                desc,
                ShareUtil.CustomShareListener(this),
                object : ShareUtil.OnUMClickListener {
                    override fun onUMClick(shareMedia: SHARE_MEDIA?) {

                    }
                })

    }


    /**
     * Sets the layout by the server's type, which overrides the intent's guess, and hides purchase
     * prompts with reset=true. It then builds and loads the HTML. After the page loads,
     * contentAction 1 or 3 switches to the paywall layout.
     */
    private fun loadContent(data: Article) {

        updateLayoutForType(data.type)
        setupLayoutForType(true, data.type)


        var content:String? = data.content
        // Only text content (type 1) is decrypted here. Encrypted media URLs are decrypted in
        // prepareVideo.
        if (contentAction == 2 && data.type == 1) {
            content = CryptoUtil.aesDecrypt(data.content, "YOUR_CONTENT_KEY")
        }


        // The comparison with false holds only for a non-null, non-empty list.
        if (data.type == 2 && data.video?.isEmpty() == false) {
            setupVideoMedia(data)
        }



        // data.style is placed before the body as it is, followed by the body content.
        val html =
            "<html>" + data.style + "<body>" + content + "</body></html>"

        //设置自适应屏幕，两者合用 屏幕自适应
        WV_content.settings.useWideViewPort = true
        WV_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        WV_content.settings.loadWithOverviewMode = true
        WV_content.settings.defaultTextEncodingName = "UTF -8"
        WV_content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        WV_content.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Log.e("webViewClient", url.toString())
                if (url == null) return false
                if (url.startsWith("exampleapp://open")) {
                    Router.build(url).go(mContext)
                } else {
                    if (!Util.isValid(url)) {
                        showMessage("网络操作失败")
                    } else {
                        this@ArticleDetailActivity.startActivity<SimpleWebViewActivity>("url" to url)
                    }
                }

                return true
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                showLoading()

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
                // Purchase prompts appear only after the content has rendered.
                if ((contentAction == 1 || contentAction == 3)) {
                    setupLayoutForType(false, data.type)
                }
            }
        }

    }

    /**
     * 设置布局状态，用于处理引导状态隐藏显示
     *
     */
    private fun setupLayoutForType(reset: Boolean, type: Int) {
        // reset=true shows the full page and hides the purchase prompts, and false does the
        // reverse. Type 1 toggles the text-article views, type 2 only the two pay buttons, and any
        // other type nothing.
        if (type != 1) {
            if (type != 2) {
                return
            }
            fl_pay.showOrGone(reset.not())
            tv_media_pay.showOrGone(reset.not())
        } else {

            fl_buy_members.showOrGone(reset.not())
            v_line.showOrGone(reset)
            ll_comment_bar.showOrGone(reset)
            tv_count.showOrGone(reset)
            ll_operate_btn.showOrGone(reset)
            iv_banner.showOrGone(reset)
            fl_write.showOrGone(reset)
            fl_comment_block.showOrGone(reset)

            v_divider.showOrGone(reset)
            ll_recommend.showOrGone(reset)
        }
    }

    /**
     * Type 2 shows the media views and hides the text ones. Any other value, including unknown
     * types, gets the text layout.
     */
    private fun updateLayoutForType(type: Int) {
        val isVideo = type == 2
        tv_title.showOrGone(isVideo.not())
        ll_subtitle.showOrGone(isVideo.not())
        fl_video.showOrGone(isVideo)
        tv_media_title.showOrGone(isVideo)
        tv_media_num.showOrGone(isVideo)
        v_line0.showOrGone(isVideo)
        rl_media_content.showOrGone(isVideo)
        v_line1.showOrGone(isVideo)

        tv_subtitle.showOrGone(isVideo)
        tv_count.showOrGone(isVideo.not())
        tv_media_pay.showOrGone(isVideo)
        fl_buy_members.showOrGone(isVideo.not())
        iv_full.showOrGone(isVideo)
    }

    /**
     * Counts above 9999 become whole ten-thousands with "W+", so 25300 becomes "2W+" while 9999
     * stays "9999".
     */
    fun formatCount(count: Int): String {
        if(count > 9999) return (count / 10000).toString() + "W+"
        return count.toString()
    }

    /**
     * Builds a new adapter on every call, and also sets commentDialog.submitListener again each
     * time. An empty list shows ll_no_comment and a blank count.
     */
    private fun showComments(beanList: MutableList<Article.Comment>) {
        lv_comment.showOrGone(beanList.isNotEmpty())
        ll_no_comment.showOrGone(beanList.isEmpty())
        tv_comment_num.text = beanList.isEmpty().pick("", formatCount(beanList.size))
        lv_comment.adapter = ListViewAdapter<Article.Comment>(mContext)
                .setLayoutId(R.layout.item_comment_view)
                .withData(beanList)
                .setConverter(object : ItemConverter<Article.Comment> {
                    override fun convert(holder: ViewHelper, comment: Article.Comment) {
                        (holder.itemView as TextView).apply {
                            // The title is drawn grey in front of the comment text, and both are
                            // parsed as HTML.
                            text = Html.fromHtml("<font color='#999999'>${comment.title}</font>${comment.comment}")
                            onClick {
                                EventTracker(mContext)
                                        .put("来源","学院文章详情页")
                                        .track("文章详情点击评论")
                                LoginUtils.checkLogin(mContext,object : LoginUtils.Callback{
                                    override fun callBack() {
                                        // A comment with isShow_delete set opens a delete
                                        // confirmation, and any other comment opens a reply.
                                        if (comment.isShow_delete.not()) {
                                            //回复
                                            replyComment(comment)
                                        } else {//删除
                                            DialogBuilder2(mContext)
                                                    .setMessageGravity(Gravity.CENTER)
                                                    .setMessage("是否删除评论")
                                                    .setSureColor(R.color.blue_2a8cff)
                                                    .setSureText("删除").setSureListener(View.OnClickListener {
                                                        deleteComment(comment, beanList)
                                                    }).create().show()
                                        }
                                    }
                                })
                            }
                            setOnLongClickListener {
                                // A long press copies the raw comment text, without the title, to
                                // the clipboard.
                                val copy = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("text",comment.comment)
                                copy.primaryClip = clip
                                showMessage("文本已复制")
                                true
                            }
                        }
                    }
                })

        /**
         * 提交评论
         */
        commentDialog.submitListener = (object : CommentDialog.SubmitListener {
            // A non-null pid makes the post a reply. On success, c() runs first, and then the
            // data's "list" field, or [] when it is missing, replaces the shown comments.
            override fun onSubmit(
                art_id: String,
                pid: String?, //评论id 不为null则为回复
                content: String,
                showLoading: () -> Unit,
                hideLoading: () -> Unit,
                c: () -> Unit
            ) {
                showLoading()


                HttpUtil.Builder("pro/v1/article/post-comment")
                        .ParamsNotNull("comment_id", pid)
                        .ParamsNotNull("article_id", art_id)
                        .Params("comment", content)
                        .Obpost()
                        .map { BaseModel(it) }
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            hideLoading()
                            showMessage(it.msg)
                            if (it.status) {
                                c.invoke()

                                val json = JsonUtils.getString(it.data, "list") ?: "[]"

                                val type = object : TypeToken<MutableList<Article.Comment>>() {}.type
                                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                                val list: MutableList<Article.Comment> = Gson().fromJson(json, rawType)
                                showComments(list)
                            }
                        }, {
                            hideLoading()
                            HttpUtil.showError(mContext)
                            it.printStackTrace()
                        })

            }

        })
    }

    //删除评论
    private fun deleteComment(
            comment: Article.Comment,
            beanList: MutableList<Article.Comment>
    ) {
        // On success the whole comment list is reloaded from the server.
        HttpUtil.Builder("pro/v1/article/del-comment")
                .Params("comment_id", comment.comment_id.toString())
                .Obpost()
                .map { BaseModel(it) }
                .applySchedulersLifeLoading(this)
                .subscribe({

                    showMessage(it.msg)
                    if(it.status){
                        loadComments()
                    }
                }, {
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
    }

    /**
     * One dialog per activity, reused for every comment and reply.
     */
    private val commentDialog = CommentDialog()
    fun getCommentDialog(): CommentDialog {
        return commentDialog
    }
    /**
     * With no comment the dialog targets the article with a default label, and with a comment it
     * uses that comment's id and replyUser. The dialog opens from PeerCircleHints's callback.
     */
    fun replyComment(comment: Article.Comment? = null) {
        PeerCircleHints.showPublishRulesIfNeeded(this) {
            getCommentDialog().showForArticle(articleId, comment?.comment_id, comment?.replyUser ?: "评论该文章", this@ArticleDetailActivity)
        }
    }

}
