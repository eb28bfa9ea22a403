/*
 * A compound LinearLayout that shows a clue provider's avatar, name and time, with a chat button
 * that starts an IM conversation about a reward clue. A tap on chat runs a chain of steps: a login
 * check, IMManager user identification, IM login, an analytics event, queuing a share card and a
 * greeting, and then opening ChatActivity. Until bindClue is called, the chat button has no
 * listener from this class.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.imgloader.ImageLoader2
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.util.JsonUtil
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.tencent.imsdk.TIMMessage
import java.text.MessageFormat
import org.jetbrains.anko.startActivity

/**
 * description：线索提供人个人信息
 */
class ClueProviderView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {
    private var mAvatar: ImageView
    private var mName: TextView
    private var mTime: TextView
    private var mChat: TextView
    private var mCurrentName: String? = ""

    init {
        // The layout is inflated with attachToRoot set to true, so its views become children of
        // this view before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.layout_item_clue_provider, this, true)
        mAvatar = findViewById(R.id.iv_avatar)
        mName = findViewById(com.peldevia.amoycar.R.id.tv_name)
        mTime = findViewById(R.id.tv_time)
        mChat = findViewById(R.id.tv_chat)
    }

    /**
     * The raw name is kept, null included, while the label shows empty text for null.
     */
    fun setName(name: String?) {
        mName.text = name ?: ""
        mCurrentName = name
    }

    fun setTime(time: String?) {
        mTime.text = time ?: ""
    }

    fun setAvatarUrl(url: String?) {
        // A null url loads an empty model, so the placeholder head image is shown; either way the
        // image is cropped to a circle.
        ImageLoader2.asDrawable(context).model(url ?: "").placeholderRes(R.drawable.head_default).circleCrop(true).loadInto(mAvatar)
    }

    /**
     * Nothing is sent here; the arguments are captured by the chat click listener and used only
     * when it is tapped.
     */
    fun bindClue(view: BaseView, rewardId: String, info: String, clueId: String, tel: String) {
        mChat.setSingleClickListener {
            showAskDialog(view, rewardId, info, clueId, tel)
        }
    }

    private fun showAskDialog(
            view: BaseView,
            rewardId: String,
            extra_info: String,
            clueId: String,
            tel: String
    ) {
        // Every later step runs inside the login callback, so a user who doesn't log in never
        // reaches identification or messaging.
        LoginUtils.checkLoginOnly(context, object : LoginUtils.Callback {
            override fun callBack() {
                IMManager.identifyUser(
                    view,
                    "7",
                    clueId,
                    "",
                    { identify, nick ->
                        IMLoginManager.ensureLoggedIn(view) {
                            EventTracker(view.activity2).addParam("来源", "追车悬赏我的悬赏车辆线索信息聊一聊").track("进入单聊天")
                            val content = "我正在找这个车，看到您之前提交过此车线索，方便聊一下吗？"
                            // Messages are queued before the chat screen opens; the callback opens
                            // the screen whatever Boolean it receives.
                            sendCustomMessage(
                                clueId,
                                rewardId,
                                extra_info,
                                view,
                                identify,
                                content
                            ) {
                                context.startActivity<ChatActivity>(
                                    "peer" to identify,
                                    "name" to nick,
                                    "hint" to ChatActivity.preHint()
                                )
                            }
                        }
                    })
            }
        })
    }

    /**
     * Queues a share card for the reward and then, if msg is not empty, a greeting text to the
     * peer. Both are skipped when IMManager reports this reward and clue as recently sent for the
     * current user.
     */
    private fun sendCustomMessage(
            clueId: String,
            rewardId: String,
            extra_info: String,
            view: BaseView,
            identifier: String,
            msg: String,
            callBack: (Boolean) -> Unit
    ) {
        val list = ArrayList<TIMMessage>()
        val json = buildShareJson(extra_info, identifier, rewardId)
        val prefix = "${IMLoginManager.getSavedNickName(context)}：[追车悬赏] "
        // The check is keyed by the saved identify value, the "seek_car" tag, the reward id and
        // the clue id, so another clue of the same reward doesn't count as sent.
        val isSent = IMManager.isRecentlySent(
                context,
                context.getSharedString(IMLoginManager.identifyKey) ?: "",
                "seek_car",
                rewardId,
                clueId
        )
        if (!isSent) {
            list.add(IMHelp.getMsgBuildPolicy().buildCustomMessage(json, prefix))
            if (msg.isNotEmpty()) {
                list.add(IMHelp.getMsgBuildPolicy().buildTextMessage(msg))
            }
        }
        // This is called even with an empty list, so whether callBack runs is left to
        // sendQueuedMessages.
        IMManager.sendQueuedMessages(view, list, identifier, callBack)
    }

    /**
     * Reads title, price, car_number and vin from the extra_info JSON and wraps them in a share
     * element that carries a reward-detail link. An empty extra_info returns an empty string
     * instead of JSON.
     */
    private fun buildShareJson(extra_info: String, identifier: String, rewardId: String): String {
        if (extra_info.isEmpty()) return ""
        val title = JsonUtil.getString(extra_info, "title")
        val price = JsonUtil.getString(extra_info, "price")
        val number = JsonUtil.getString(extra_info, "car_number")
        val vin = JsonUtil.getString(extra_info, "vin")
        // For title "A" and price "500", this gives "A 悬赏500元"; price is a String, so
        // MessageFormat inserts it unformatted.
        val formatTitle = MessageFormat.format("{0} 悬赏{1}元", title, price)
        val content = "车牌号：$number\n车架号：$vin"
        val msg = ShareElem.Msg().apply {
            setContent(content)
            setModule("追车悬赏")
            setPic_url("")
            setTitle(formatTitle)
        }
        // The link carries only the reward id, not the clue id.
        val url = "che300://open/native/seekCarDetail?reward_id=$rewardId"
        val shareElem = ShareElem(url, 3, 0, msg)
        // The platform data is built for the peer's identifier, not for the current user.
        val platform = IMManager.buildPlatform(context, identifier)
        return JsonUtil.toJson(PreCustomElem(
                CustomType.share,
                platform,
                shareElem,
                "追车悬赏",
                PreCustomElem.ShowType.normal
        ))
    }
}
