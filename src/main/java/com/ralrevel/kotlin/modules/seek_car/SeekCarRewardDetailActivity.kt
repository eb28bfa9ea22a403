/*
 * Shows one car-recovery reward, loaded by the id passed in the launching intent, and lets the
 * owner edit it or lets anyone else start a chat with its poster. onResume drives the flow:
 * SeekCarHelper loads the detail JSON, renderDetail fills the views from it, and the raw JSON is
 * kept in rewardInfo so the chat path can later build share cards from it. chatNum is lateinit, so
 * initViews must create it before renderDetail or refreshChatBadge touch it. The unread badge is
 * refreshed when the title-bar icon is built, on each resume, when the session list returns and on
 * each ADD_NEW IM event.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMEvent
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.im.SessionActivity
import com.ralrevel.kotlin.modules.peer_circle.PreviewDownActivity
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.show
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import java.text.MessageFormat
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_reward_car_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class SeekCarRewardDetailActivity : MVPActivity() {

    companion object {
        /**
         * Intent extra key read by initData. A missing or empty value leaves rewardId empty, which
         * makes onResume show a deleted notice and close the screen.
         */
        const val REWARD_ID = "reward_id"
    }

    override fun getLayoutId(): Int = R.layout.activity_reward_car_detail

    override fun initViews(savedInstanceState: Bundle?) {
        // Created here rather than at the declaration because a View needs the activity context;
        // initChatIcon then styles it and attaches it to the title bar.
        chatNum = TextView(this)
        initChatIcon()
    }

    override fun initData() {
        setTitle("悬赏车辆")
        // A missing or empty extra becomes "", so rewardId is never null; onResume treats "" as a
        // deleted reward.
        rewardId = if (isEmptyStr(this.intent.getStringExtra(REWARD_ID))) "" else this.intent.getStringExtra(REWARD_ID)

    }

    /**
     * Runs after every successful load, so it can run once per resume and must rebuild every view
     * from the new JSON each time.
     */
    private fun renderDetail(detail: String, rewardId: String) {
        val isOwner = JsonUtil.getBoolean(detail, "is_owner")
        setTitle(if (isOwner) "我的悬赏车辆" else "待找车")
        // Owners never see the badge; other users see it only while IMManager reports unread
        // one-to-one messages.
        if (isOwner) {
            chatNum.gone()
        } else if (IMManager.getUnreadC2cCount() > 0) {
            chatNum.show()
        } else {
            chatNum.gone()
        }
        tips.visibility = if (isOwner) View.GONE else View.VISIBLE

        var temp = ""
        // Each plain field falls back to the "not provided" placeholder when its key is missing or
        // empty.
        temp = JsonUtil.getString(detail, "title")
        tv_model.text = if (temp.isNotEmpty()) temp else "暂未提供"

        temp = JsonUtil.getString(detail, "car_number")
        tv_car_num.text = if (temp.isNotEmpty()) temp else "暂未提供"

        temp = JsonUtil.getString(detail, "vin")
        tv_car_vin.text = if (temp.isNotEmpty()) temp else "暂未提供"

        temp = JsonUtil.getString(detail, "engine_no")
        tv_car_engine.text = if (temp.isNotEmpty()) temp else "暂未提供"

        // The city id arrives as a numeric string; it is parsed and looked up through CityHelp,
        // and an empty city name also falls back to the placeholder.
        temp = JsonUtil.getString(detail, "delivery_city_id")
        tv_deliver_city.text = if (temp.isNotEmpty()) {
            if (isEmptyStr(CityHelp.getCityNameById(Integer.parseInt(temp)))) "暂未提供" else CityHelp.getCityNameById(Integer.parseInt(temp))
        } else "暂未提供"

        temp = JsonUtil.getString(detail, "last_city_id")
        tv_last_city.text = if (temp.isNotEmpty()) {
            if (isEmptyStr(CityHelp.getCityNameById(Integer.parseInt(temp)))) "暂未提供" else CityHelp.getCityNameById(Integer.parseInt(temp))
        } else "暂未提供"

        temp = JsonUtil.getString(detail, "last_time")
        tv_last_time.text = if (temp.isNotEmpty()) temp else "暂未提供"

        // has_key is read twice: as a string to tell an absent key (placeholder) from a present
        // one, then as a boolean choosing yes or no, so false shows "无" rather than the
        // placeholder.
        temp = JsonUtil.getString(detail, "has_key")
        tv_keys.text = if (temp.isNotEmpty()) {
            if (JsonUtil.getBoolean(detail, "has_key")) "有" else "无"
        } else "暂未提供"

        temp = JsonUtil.getString(detail, "has_gps")
        tv_gps.text = if (temp.isNotEmpty()) {
            if (JsonUtil.getBoolean(detail, "has_gps")) "有" else "无"
        } else "暂未提供"

        // Every viewer sees whether the license picture exists, but only the owner gets a tap that
        // opens PreviewDownActivity with a one-item list holding the picture URL.
        val licensePic = JsonUtil.getString(detail, "license_pic")
        if (licensePic.isNotEmpty()) {
            tv_drive.text = "有行驶证"
            tv_drive.textColor = Color.parseColor("#2bc1ae")
            iv_drive.setImageResource(R.drawable.icon_drive_license)
            if (isOwner) {
                ll_drive.setSingleClickListener({
                    val imageList = ArrayList<String>()
                    imageList.add(licensePic)
                    startActivity<PreviewDownActivity>("list" to imageList)
                })
            }
        } else {
            tv_drive.text = "暂未提供行驶证"
            tv_drive.textColor = Color.parseColor("#999999")
            iv_drive.setImageResource(R.drawable.icon_no_drive_license)
        }

        val registerPic = JsonUtil.getString(detail, "register_pic")
        if (registerPic.isNotEmpty()) {
            tv_register.text = "有登记证"
            tv_register.textColor = Color.parseColor("#ffa516")
            iv_register.setImageResource(R.drawable.icon_reg_license)
            if (isOwner) {
                ll_register.setSingleClickListener({
                    val imageList = ArrayList<String>()
                    imageList.add(registerPic)
                    startActivity<PreviewDownActivity>("list" to imageList)
                })
            }
        } else {
            tv_register.text = "暂未提供登记证"
            tv_register.textColor = Color.parseColor("#999999")
            iv_register.setImageResource(R.drawable.icon_no_reg_license)
        }

        // Time and price have no placeholder; the price is shown with the yuan suffix appended.
        tv_deliver_time.text = JsonUtil.getString(detail, "time")
        tv_reward_price.text = "${JsonUtil.getString(detail, "price") ?: "--"}元"

        // One button with two roles: the owner opens SeekCarVinActivity with the full detail JSON
        // and id for editing, others go through startChat; each path records a tracking event
        // first.
        tv_edit.text = if (isOwner) "编辑" else "聊一聊"
        tv_edit.setSingleClickListener({
            if (isOwner) {
                EventTracker(mContext).addParam("来源", "我的悬赏车辆-编辑").track("进入追车悬赏发布页")
                startActivity<SeekCarVinActivity>("reward_info" to detail, "reward_id" to rewardId)
            } else {
                EventTracker(mContext).addParam("来源", "追车悬赏待找车详情页下方聊一聊").track("进入单聊天")
                startChat()
            }
        })

        // Cleared first so that repeated renders on each resume do not stack duplicate clue rows.
        ll_clue_container.removeAllViews()
        val hasClue = JsonUtil.getString(detail, "clues").isNotEmpty()
        // The clue section is visible only to an owner whose reward has clues; for other viewers
        // the rows are still built but stay hidden.
        ll_clue_container.showOrGone(isOwner && hasClue)
        tv_clue.showOrGone(isOwner && hasClue)
        if (hasClue) {
            val jsonArr = JsonUtil.toJSONArray(JsonUtil.getString(detail, "clues"))
            for (i in 0 until jsonArr.length()) {
                val json = jsonArr.get(i).toString()
                // Each array element becomes one ClueProviderView, bound to this reward id, the
                // full detail JSON and that element's clue_id.
                val clueProviderView = ClueProviderView(mContext)
                val clue_img_url = JsonUtil.getString(json, "user_pic")
                val clue_provider_name = JsonUtil.getString(json, "user_name")
                val clue_time = JsonUtil.getString(json, "time")
                val clueId = JsonUtil.getString(json, "clue_id")
                clueProviderView.setName(clue_provider_name)
                clueProviderView.setTime(clue_time)
                clueProviderView.setAvatarUrl(clue_img_url)
                clueProviderView.bindClue(this, rewardId, detail, clueId, "")
                ll_clue_container.addView(clueProviderView)
            }
        }
    }

    //region chat logic
    private lateinit var chatNum: TextView
    /**
     * Builds an 18dp message icon, right-aligned and vertically centred 15dp from the edge, plus
     * an 18dp badge 8dp in from the top-right corner, both added to titleBar.
     */
    private fun initChatIcon() {
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_chat_white)
        val msgIcon = ImageView(this).apply {
            backgroundDrawable = drawable
        }
        val p = RelativeLayout.LayoutParams(dip(18), dip(18))
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        p.addRule(RelativeLayout.CENTER_VERTICAL)
        p.rightMargin = dip(15)
        msgIcon.layoutParams = p
        titleBar.addView(msgIcon)

        chatNum.background = ContextCompat.getDrawable(mContext, R.drawable.shape_round_bg_msg)
        chatNum.textSize = 5f
        chatNum.textColor = Color.WHITE
        chatNum.gravity = Gravity.CENTER
        chatNum.gone()
        val p2 = RelativeLayout.LayoutParams(dip(18), dip(18))
        p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        p2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        p2.rightMargin = dip(8)
        p2.topMargin = dip(8)
        chatNum.layoutParams = p2
        titleBar.addView(chatNum)

        // A tap needs app login and then IM login before SessionActivity opens; when that screen
        // returns the badge is refreshed, and errors are only printed.
        msgIcon.setSingleClickListener({
            LoginUtils.checkLoginOnly(mContext, LoginUtils.Callback {
                IMLoginManager.ensureLoggedIn(this@SeekCarRewardDetailActivity, {
                    EventTracker(mContext).addParam("来源", "追车悬赏待找车详情页右上角icon").track("进入消息页面")
                    val activity = this@SeekCarRewardDetailActivity
                    // open the session list and refresh the badge once it returns
                    com.branerio.result.ActivityResultStarter.with(activity)
                            .request(Intent(activity, SessionActivity::class.java), *emptyArray<Pair<String, Any?>>())
                            .subscribe({
                                refreshChatBadge()
                            }, {
                                it.printStackTrace()
                            })
                })
            })
        })
        refreshChatBadge()
    }

    /**
     * Receives IM events on the main thread because it touches views; only ADD_NEW triggers work,
     * and all other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateIMMsgs(imEvent: IMEvent) {
        when (imEvent.imStatus) {
            IMManager.IMEventType.ADD_NEW -> refreshChatBadge() //只刷新聊天数字
            else -> {
            }
        }
    }

    /**
     * 刷新聊天消息数量的
     */
    private fun refreshChatBadge() {
        // A logged-out user gets a hidden badge without any IM login attempt.
        if (!LoginUtils.isLoggedIn(mContext)) {
            chatNum.visibility = View.GONE
            return
        }
        IMLoginManager.ensureLoggedIn(this) {
            val unreadCount = IMManager.getUnreadC2cCount()
            chatNum.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
            // Caps the displayed count: 150 unread shows "99+", 5 shows "5".
            chatNum.text = if (unreadCount > 99) "99+" else unreadCount.toString()
        }
    }

    private var rewardId = ""
    /**
     * Raw detail JSON from the last successful load, empty until then; both share-card builders
     * toast and return "" while it is empty.
     */
    private var rewardInfo = ""
    /**
     * Set in startChat before sending. False when IMManager says a card for this reward was sent
     * recently, so neither the card nor the greeting is sent again and the chat opens without
     * pre-send JSON.
     */
    private var sendPreMessage = true

    /**
     * 1. app点击【聊一聊】，初始化IM，
     * 2，发送悬赏详情卡片
     * 3.IM结束后，进入IM聊天页面
     */
    private fun startChat() {
        // Order: app login check, then identifyUser with "6" and the reward id to get the peer id
        // and nickname, then IM login, then the recent-send check, and finally sending the queued
        // messages, whose block opens ChatActivity.
        LoginUtils.checkLoginOnly(mContext, LoginUtils.Callback {
            IMManager.identifyUser(this@SeekCarRewardDetailActivity, "6", rewardId, "", { identify, nick ->
                IMLoginManager.ensureLoggedIn(this@SeekCarRewardDetailActivity, {
                    sendPreMessage = !IMManager.isRecentlySent(mContext, mContext.getSharedString(IMLoginManager.identifyKey)
                            ?: "", "seek_car", rewardId)
                    sendRewardMessages(identify, "方便聊一下这辆车现在的情况吗？", block = {
                        //进入IM页面
                        if (sendPreMessage) {
                            startActivity<ChatActivity>("peer" to identify, "name" to nick, "hint" to ChatActivity.preHint(), "pre_send_json" to buildPreSendShareJson(rewardInfo, identify))
                        } else {
                            startActivity<ChatActivity>("peer" to identify, "name" to nick, "hint" to ChatActivity.preHint())
                        }
                    })
                })

            })
        })
    }

    /**
     * Queues the link card and then the optional greeting text. When sendPreMessage is false the
     * list stays empty, but it is still passed on because block, which opens the chat, reaches
     * only sendQueuedMessages.
     */
    private fun sendRewardMessages(to: String, content: String, block: (Boolean) -> Unit) {
        val list = ArrayList<Any>()
        val jsonStr = buildLinkShareJson(rewardInfo, to)
        val custom = jsonStr
        //发送悬赏卡片
        val sessionMsg = IMLoginManager.getSavedNickName(this@SeekCarRewardDetailActivity) + "：[追车悬赏] "
        if (sendPreMessage) {
            list.add(IMHelp.getMsgBuildPolicy().buildCustomMessage(custom, sessionMsg))
            //发送文字消息
            if (content.isNotEmpty()) {
                list.add(IMHelp.getMsgBuildPolicy().buildTextMessage(content))
            }
        }
        IMManager.sendQueuedMessages(this, list, to, block)
    }

    /**
     * For title "Model X" and price "5000", the card title is "Model X 悬赏5000元". The body puts the
     * plate and the VIN on two lines, and the card links back by scheme to this reward with the
     * normal show type.
     */
    private fun buildLinkShareJson(rewardInfo: String, identify: String): String {
        if (rewardInfo.isEmpty()) {
            showToast("消息为空")
            return ""
        }
        val title = MessageFormat.format(
                "{0} 悬赏{1}元",
                JsonUtil.getString(rewardInfo, "title"),
                JsonUtil.getString(rewardInfo, "price"))
        val content = "车牌号：" + JsonUtil.getString(rewardInfo, "car_number") + "\n车架号：" + JsonUtil.getString(rewardInfo, "vin")
        val msgInfo = ShareElem.Msg()
        msgInfo.setContent(content)
        msgInfo.setModule("追车悬赏")
        msgInfo.setPic_url("")
        msgInfo.setTitle(title)

        val urlScheme = "example://open/native/seekCarDetail?reward_id=$rewardId"
        val shareElem = ShareElem(urlScheme, 3, 0, msgInfo)
        val platform = IMManager.buildPlatform(this, identify)
        return JsonUtil.toJson(PreCustomElem(CustomType.share, platform, shareElem, "追车悬赏", PreCustomElem.ShowType.normal))
    }

    //卡片json数据
    private fun buildPreSendShareJson(rewardInfo: String, identify: String): String {
        if (rewardInfo.isEmpty()) {
            showToast("消息为空")
            return ""
        }
        val title = MessageFormat.format(
                "{0} 悬赏{1}元",
                JsonUtil.getString(rewardInfo, "title"),
                JsonUtil.getString(rewardInfo, "price"))
        val content = "车牌号：" + JsonUtil.getString(rewardInfo, "car_number") + "\n车架号：" + JsonUtil.getString(rewardInfo, "vin")
        val msgInfo = ShareElem.Msg()
        msgInfo.setContent(content)
        msgInfo.setModule("追车悬赏")
        msgInfo.setPic_url("https://img.example/boss/201909/2413/5d89ab6269a26225900.png")
        msgInfo.setTitle(title)

        // Built by hand: the reward id is inserted into the JSON text as it stands.
        val urlScheme = "{\n" +
                "\"origin_type\":\"18\",\n" +
                "\"origin_no\":\"$rewardId\"\n" +
                "}"
        val shareElem = ShareElem(urlScheme, 3, 0, msgInfo)
        val platform = IMManager.buildPlatform(this, identify)
        return JsonUtil.toJson(PreCustomElem(CustomType.share, platform, shareElem, "追车悬赏", PreCustomElem.ShowType.preSend))
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // An empty id means nothing can be loaded: the user sees a toast and the screen closes
        // after 800 ms.
        if (rewardId.isEmpty()) {
            showToast("该追车悬赏已被发布者删除", Gravity.CENTER)
            Handler().postDelayed({
                finish()
            }, 800)
        } else {
            // On success the detail is rendered first and only then stored for the chat cards. On
            // failure the server message is shown and the screen closes after 800 ms.
            SeekCarHelper.loadRewardDetail(rewardId, this, object : SeekCarHelper.SeekCarCallback {
                override fun onSuccess(re: String?) {
                    renderDetail(re!!, rewardId)
                    rewardInfo = re
                }

                override fun onFailure(code: String, msg: String) {
                    showToast(msg, Gravity.CENTER)
                    Handler().postDelayed({
                        finish()
                    }, 800)
                }
            })
            // Refreshes the badge on every resume, alongside the detail load, so counts changed
            // while the screen was hidden show up.
            refreshChatBadge()
        }
    }
}
