/*
 * Shows one peer-circle post. initData sends a GET, either by article id or by report id when
 * opened from a report page, decodes the reply into a PeerCircleItem and passes it to bindItem.
 * bindItem fills every view and attaches listeners, and these listeners start further requests:
 * follow through ContactRepository, chat after IM login, contact lookup through requestContactInfo
 * (which dispatches by type code to openShop, copyWechat or callPhone), and deleteMoment.
 * fromReportPage is set in initData and read again in bindItem, so initData must run first.
 * onRestart repeats the whole load.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.modules.application.AppRouteConfig
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.price.data.PeerItemInfo
import com.ralrevel.price.event.CircleMomentDeleteEvent
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.toc.helper.CryptoUtil
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Keeps no reference to the loaded item; each bindItem call captures the item in its listeners, so
 * a reload replaces them with ones bound to the fresh data.
 */
class PeerCircleDetailActivity : MVPActivity() {

    /**
     * 是否从举报页跳转而来
     */
    private var fromReportPage: Boolean = false

    /**
     * Sets only static chrome; all post content is filled in later, when the network reply
     * arrives.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("动态详情")
        contentLayout.setBackgroundColor(resources.getColor(R.color.white))
    }

    override fun initData() {
        // A missing intent or extra yields false. pick then chooses the endpoint, for example true
        // selects get_detail_by_reportid.
        fromReportPage = intent?.getBooleanExtra("from_report_page", false) ?: false
        // A missing art_id becomes an empty string and is still sent as the parameter value.
        val artId = intent.getStringExtra("art_id") ?: ""
        val url = pick(
            fromReportPage, "pro/v2/dealer-circle/get_detail_by_reportid",
            "pro/v2/dealer-circle/detail"
        )
        val params = HashMap<String, String>()
        // The same extra value is sent under report_id or art_id, matching the endpoint chosen
        // above.
        if(fromReportPage) {
            params["report_id"] = artId
        } else {
            params["art_id"] = artId
        }

        HttpUtil.Builder(url).Params(params).Obget()
            .map { BaseModel(it) }
            .applySchedulersLifeLoading(this)
            .subscribe({
                // On a non-success status the server message is shown and the screen closes one
                // second later, so no content is bound.
                if (it.trueStatus(mContext)) {
                    // 参数化类型带通配符时取原始类型，否则去掉类型中的通配符
                    val type: Type = object : TypeToken<PeerCircleItem>() {}.type
                    val rawType: Type = if (type is ParameterizedType && type.isWildcard()) {
                        type.rawType
                    } else {
                        removeTypeWildcards(type)
                    }
                    val item: PeerCircleItem = Gson().fromJson(it.data, rawType)
                    bindItem(item)
                } else {
                    showToast(it.msg)
                    runDelayed(1000L) {
                        finish()
                    }
                }
            }, {
                // The error path hides the loading indicator itself and leaves the screen open
                // with whatever was bound before.
                HttpUtil.showError(mContext)
                hideLoading()
                it.printStackTrace()
            })

        // The hint icon is toggled right away from the flag, before the response arrives.
        val ivMoment = findViewById<ImageView>(R.id.iv_moment_hint)
        ivMoment.showOrGone(fromReportPage)
    }

    /**
     * Reloads the post every time the activity comes back to the foreground, for example after
     * chat or a shop page, so follow state and counts are refreshed and listeners rebound.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    fun bindItem(item: PeerCircleItem) {
        // The button bar shows if any of the three contact flags is set; each row below follows
        // its own flag.
        findViewById<View>(R.id.fl_btn).showOrGone((item.isShow_tel || item.isShow_wechat || item.isShow_shop))
        findViewById<LinearLayout>(R.id.ll_store).showOrGone(item.isShow_shop)
        findViewById<LinearLayout>(R.id.ll_phone).showOrGone(item.isShow_tel)
        findViewById<LinearLayout>(R.id.ll_wechat).showOrGone(item.isShow_wechat)

        findViewById<TextView>(R.id.tv_follow).apply {
            // Following is offered only for posts that are neither already followed nor the user's
            // own.
            if (item.is_focus || item.isIs_mine) goneView() else showView()
            setSingleClickListener {
                LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                    override fun callBack() {
                        val en = CryptoUtil.aesDecrypt(item.uuid_en, "<UUID_DECRYPT_KEY>")
                        ContactRepository
                                .loadFocusState(this@PeerCircleDetailActivity, en, "dealer_circle", "1")
                                .map { BaseModel(it) }
                                .subscribe({
                                    // A failed status only shows the message; on success the
                                    // button is hidden and a FollowContactEvent carrying the
                                    // decrypted uuid is posted on the default EventBus.
                                    if (!it.status) {
                                        showToast(it.msg); return@subscribe
                                    }
                                    showToast("已关注");
                                    findViewById<TextView>(R.id.tv_follow).goneView()

                                    val uuid = CryptoUtil.aesDecrypt(item.uuid_en, "<UUID_DECRYPT_KEY>")
                                    EventBus.getDefault().post(FollowContactEvent(true, uuid))
                                }, { HttpUtil.showError(mContext) })
                    }
                })

            }
        }
        // Both branches set visibility explicitly because bindItem runs again on every reload and
        // the view may hold the previous state.
        if (item.isIs_mine) {
            findViewById<TextView>(R.id.tvChat).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvChat).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvChat).setSingleClickListener {
            EventTracker(mContext)
                    .put("来源", "同行圈列表头像旁聊一聊按钮")
                    .track("进入单聊天")

            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    // identifyUser resolves the post's id to an IM identity and nickname; the chat
                    // screen opens only after ensureLoggedIn completes.
                    IMManager.identifyUser(this@PeerCircleDetailActivity, "5", item.id, "") { identify, nick ->
                        IMLoginManager.ensureLoggedIn(this@PeerCircleDetailActivity, {
                            startActivity<ChatActivity>("peer" to identify, "name" to nick)
                        })
                    }
                }
            })
        }
        // The codes 0 for shop, 2 for phone and 1 for wechat must match the when branches in
        // requestContactInfo.
        findViewById<LinearLayout>(R.id.ll_store).onClick {
            requestContactInfo(item.id, 0)
        }
        findViewById<LinearLayout>(R.id.ll_phone).onClick {
            requestContactInfo(item.id, 2)
        }
        findViewById<LinearLayout>(R.id.ll_wechat).onClick {
            requestContactInfo(item.id, 1)
        }
        findViewById<TextView>(R.id.tv_content).apply {
            text = item.content
            // A long press copies the full post text to the clipboard as plain text.
            onLongClick {
                val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("text", item.content)
                ToastUtil2.show(mContext, "文本已复制")
            }
        }
        findViewById<TagFlowLayout>(R.id.flow_layout).apply {
            // Hidden when the tag list is empty, but the adapter is still set with that list.
            showOrGone(item.tag.isNotEmpty())
            adapter = object : TagAdapter<String>(item.tag) {
                // Each tag gets a freshly built TextView with 10dp gray text on a rounded
                // background.
                override fun getView(parent: FlowLayout, position: Int, o: String?): View {
                    val view = TextView(parent.context)
                    view.setTextColor(parent.resources.getColor(R.color.gray_666666))
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                    view.setBackgroundResource(R.drawable.round_f2f7fa_radius_9dp)
                    view.text = o
                    return view
                }
            }
        }

        findViewById<TextView>(R.id.tv_time).text = item.create_time
        // The delete button follows the server's isShow_delete flag, not ownership.
        findViewById<TextView>(R.id.btn_delete).visibility = if (item.isShow_delete) View.VISIBLE else View.GONE
        // From a report page the confirmation warns that the post will be removed for everyone;
        // otherwise it is a plain question.
        val msgString = pick(fromReportPage, "将从小圈子删除，删除后所有人均不可见？", "确定删除吗？")

        findViewById<TextView>(R.id.btn_delete)
                .onClick {
                    // Confirming the dialog calls deleteMoment with the post id.
                    DialogBuilder2(mContext)
                            .setMessageGravity(Gravity.CENTER)
                            .setMessage(msgString)
                            .setMessageColor(R.color.gray_666666)
                            .setMessageSize(15f)
                            .setSureColor(R.color.blue_2a8cff)
                            .setSureText("删除")
                            .setSureListener(View.OnClickListener { deleteMoment(item.id) })
                            .create().show()
                }
        findViewById<TextView>(R.id.tv_view_count).text = item.view_counts
        // No pictures hides both the grid and its frame; one to six pictures shows them and passes
        // the list to setImgs.
        if (item.pic.size == 0) {
            findViewById<PeerCircleMultiImageView>(R.id.img_multi).goneView()
            findViewById<FrameLayout>(R.id.img_ll).goneView()
        } else if (item.pic.size in 1..6) {
            findViewById<PeerCircleMultiImageView>(R.id.img_multi).showView()
            findViewById<FrameLayout>(R.id.img_ll).showView()
            findViewById<PeerCircleMultiImageView>(R.id.img_multi).setImgs(item.pic)
        }
        // The URL list is built once, and a click passes the tapped index plus this whole list to
        // the preview screen.
        val list = item.pic.map { it.url }
        findViewById<PeerCircleMultiImageView>(R.id.img_multi).onPicListener = (object : PeerCircleMultiImageView.PicClickListener {
            override fun onPicClick(index: Int, info: PeerCircleItem.PicBean) {
                startActivity<PreviewDownActivity>("index" to index, "list" to list)
            }
        })
        // CommentView receives the item and this activity, then the page's NestedScrollView as its
        // scroll parent.
        findViewById<CommentView>(R.id.comment_view).bind(item, this)
        findViewById<CommentView>(R.id.comment_view).setParentScrollView(findViewById<NestedScrollView>(R.id.peer_circle_detail_nsv))
        findViewById<TextView>(R.id.tv_comment).setSingleClickListener {
            EventTracker(mContext)
                    .put("来源", "同行圈动态详情页")
                    .track("同行圈点击评论")
            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    // The reply input opens only after the login check passes.
                    findViewById<CommentView>(R.id.comment_view).replyToComment()
                }
            })

        }
        findViewById<TextView>(R.id.tv_tel).text = item.name
        findViewById<TextView>(R.id.tv_tel).textColor = Color.parseColor("#2a8cff")
        // The default head drawable is used both as placeholder and as error image.
        ImageLoaderProvider.getLoader().loadImage(this@PeerCircleDetailActivity, item.user_pic, R.drawable.head_default, R.drawable.head_default, findViewById(R.id.iv_head))


        // cert_status 2 selects the verified badge; every other value, including unknown ones,
        // selects the not-verified badge.
        val authStatus: Int = pick(item.cert_status == 2, R.drawable.v_authed, R.drawable.v_not_auth)

        findViewById<View>(R.id.iv_auth_status).background = resources.getDrawable(authStatus)

        findViewById<LinearLayout>(R.id.ll_head).onClick {
            EventTracker(mContext)
                    .put("来源", "同行圈头像")
                    .track("进入我的名片")
            // The head routes straight to item.jump_url, without the prefix and route-map checks
            // that openRoute performs.
            Router.build(item.jump_url).go(mContext)
        }
        if (item.card_info != null) {
            //绑定车源数据
            val card: PeerCircleItem.CardInfo = item.card_info
            // The card shows only when card_info is present and its jump_url is non-empty; null
            // text fields and image URL fall back to empty strings.
            if (!card.jump_url.isNullOrEmpty()) {
                findViewById<View>(R.id.peer_circle_sale).showView()
                findViewById<TextView>(R.id.tv_sale_title).text = card.title ?: ""
                findViewById<TextView>(R.id.tv_sale_subtitle).text = card.subtitle ?: ""
                findViewById<TextView>(R.id.tv_sale_wholesale_name).text = card.extra_info ?: ""
                ImageLoaderProvider.getLoader().loadRoundImage(mContext, card.img_info
                        ?: "", 4,
                        R.drawable.pic_peer_circle_card_default,
                        R.drawable.pic_peer_circle_card_default, findViewById(R.id.iv_sale_pic))

                // card_sign "3" selects the new-car icon; any other value selects the second-hand
                // icon.
                findViewById<ImageView>(R.id.iv_sale_type).setImageResource(pick(
                        card.card_sign == "3", R.drawable.peer_circle_new_car, R.drawable.peer_circle_second_hand
                ))
                findViewById<View>(R.id.peer_circle_sale).setSingleClickListener {
                    openRoute(card.jump_url)
                }
            } else {
                findViewById<View>(R.id.peer_circle_sale).goneView()
            }

        } else {
            findViewById<View>(R.id.peer_circle_sale).goneView()
        }

    }

    /**
     * 打开卡片跳转路由
     */
    private fun openRoute(router: String) {
        // Takes the path segment between the last slash and the query: a route ending in
        // /car_detail?id=5 gives end at the '?' and routePath car_detail. Without a '?', end is
        // the string length; without a slash, last is -1 and the substring starts at 0.
        if (router.isNotEmpty() && router.startsWith("che300")) {
            val end = router.indexOf("?").let { if (it < 0) router.length else it }
            val last = router.lastIndexOf("/", end)
            val routePath = router.substring(last + 1, end)
            // A path missing from AppRouteConfig.routeMap shows an update dialog with no cancel
            // button, and nothing is routed.
            if (!AppRouteConfig.routeMap.containsKey(routePath)) {
                DialogBuilder2(mContext)
                        .hideCancelButton().setMessage("版本过低无法打开，请更新到最新版本")
                        .setMessageGravity(Gravity.CENTER).create().show()
                return
            }
            Router.build(router).go(mContext)
        } else {
            // Empty strings and strings without the expected prefix only show a route-error toast.
            showToast("路由地址错误")
        }
    }

    fun deleteMoment(id: String) {
        // The server message is shown whatever the status; only on success is
        // CircleMomentDeleteEvent posted and the screen left through onBackPressed.
        HttpUtil.Builder("/pro/v1/dealer-circle/delete")
                .Params("id", id)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    showToast(it.msg)
                    if (it.status) {
                        EventBus.getDefault().post(CircleMomentDeleteEvent())
                        onBackPressed()
                    }
                }, {
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
    }

    override fun getLayoutId() = R.layout.activity_peer_circle_detail

    /**
     * type: 0==shop, 1==wechat, 2==phone
     */
    fun requestContactInfo(id: String, type: Int) {
        // The signature comes from Crypt.b over the concatenation "device_id" + device id + "id" +
        // post id; for device abc and id 42 the input is device_idabcid42.
        val device_id = CommonUtil.getInfoByType(2, mContext)
        val encryptionCode: String = Crypt.b(
                mContext, "device_id$device_id" + "id" + id
        )
        val params = HashMap<String, String>().apply {
            put("id", id)
            // A type outside 0 to 2 adds no item key, and no handler runs on the reply either.
            when(type) {
                0 -> put("item", "shop")
                1 -> put("item", "wechat")
                2 -> put("item", "tel")
            }
            put("article_sign", encryptionCode)
        }
        HttpUtil.Builder("/pro/v1/dealer-circle/item")
                .Params(params)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        // The data is parsed into PeerItemInfo and dispatched on the same type
                        // code that chose the item key.
                        val info = JsonUtil.fromJson(it.data, PeerItemInfo::class.java) as PeerItemInfo
                        when (type) {
                            0 -> openShop(info.shop)
                            1 -> copyWechat(info.wechat)
                            2 -> callPhone(info.tel)
                        }
                    } else {
                        showToast(it.msg)
                    }

                }, {
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
    }

    fun openShop(shop: String) {
        EventTracker(mContext)
                .put("来源", "同行圈列表页")
                .track("进入店铺详情页")
        // A shop URL containing "certification" goes through AuthRepository's certificate routing
        // instead of opening a web view.
        if (shop.contains("certification")) {
            AuthRepository.loadCertAndRoute(mContext, this)
        } else
            startActivity<SimpleWebViewActivity>("url" to shop)
    }

    fun callPhone(phone: String) {
        // Delegates to the util call helper with the number exactly as the server returned it.
        call(phone)
    }

    fun copyWechat(number: String) {
        EventTracker(mContext)
                .put("来源", "同行圈列表页")
                .track("同行圈-复制微信号")
        // Copies the wechat id as plain text, replacing the current clip.
        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.primaryClip = ClipData.newPlainText("text", number)
        ToastUtil2.show(mContext, "微信已复制")
    }
}
