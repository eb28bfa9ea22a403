/*
 * Renders a two-slot header from CircleHeaderItem data. The constructor inflates and binds both
 * slots' views once, then setData fills the first slot from item 0 and the second from item 1.
 * Each slot shows an icon, a description, and either a corner tag or a dot. The dot tracks whether
 * the slot's jump URL has been opened, using a boolean stored in SharedUtil with the URL itself as
 * the key. Clicking a slot logs an event, routes to the URL and writes that flag, so the dot stays
 * hidden on later binds.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.CircleHeaderItem
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker

class CircleHeader : LinearLayout {
    private lateinit var knowLayout: LinearLayout
    private lateinit var knowIcon: ImageView
    private lateinit var knowTag: TextView
    private lateinit var knowDesc: TextView
    private lateinit var knowDot: View

    private lateinit var inviteLayout: LinearLayout
    private lateinit var inviteIcon: ImageView
    private lateinit var inviteTag: TextView
    private lateinit var inviteDesc: TextView
    private lateinit var inviteDot: View

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        findViews(context)
    }

    private fun findViews(context: Context?) {
        // Inflating with attachToRoot true adds the layout as children of this LinearLayout. The
        // lateinit fields are all assigned here, so they are ready before setData can run.
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_circle_header, this, true)
        knowLayout = rootView.findViewById(R.id.ll_circle_know)
        knowIcon = rootView.findViewById(R.id.iv_circle_know)
        knowTag = rootView.findViewById(R.id.tv_circle_know_tag)
        knowDesc = rootView.findViewById(R.id.tv_circle_know_desc)
        knowDot = rootView.findViewById(R.id.v_circle_dot)

        inviteLayout = rootView.findViewById(R.id.ll_circle_invite)
        inviteIcon = rootView.findViewById(R.id.iv_circle_invite)
        inviteTag = rootView.findViewById(R.id.tv_circle_invite_tag)
        inviteDesc = rootView.findViewById(R.id.tv_circle_invite_desc)
        inviteDot = rootView.findViewById(R.id.v_invite_dot)
    }

    fun setData(headerList: List<CircleHeaderItem>) {
        // Index 0 is read directly, so the list must hold at least one item; an empty list throws.
        val item = headerList[0]
        ImageLoaderProvider.getLoader().loadImage(context, item.button_img ?: "", knowIcon)
        // The dot is only updated when there is no corner tag. While a tag is shown, the dot keeps
        // whatever visibility it already had.
        if (item.corner_marke.isNullOrEmpty()) {
            knowTag.goneView()
            knowDot.useJump(item.jump_url ?: "")
        } else {
            knowTag.text = item.corner_marke
            knowTag.showView()
        }
        knowDesc.text = item.desc ?: ""
        knowLayout.setSingleClickListener {
            val jumpUrl = item.jump_url
            // An item without a URL hides its whole slot on the first click instead of navigating.
            if (jumpUrl.isNullOrEmpty()) {
                knowLayout.goneView()
            } else {
                EventTracker(context).addParam("来源", "同行圈关注tab顶部左侧-加好友").onEvent("添加手机联系人")
                Router.build(jumpUrl).go(context)
                // useJump later reads this flag. A slot whose URL changes has no flag under the
                // new key, so its dot shows again.
                SharedUtil.putBoolean(context, jumpUrl, true)
                knowDot.goneView()
            }
        }
        // With a single item only the first slot is shown, and the return skips all second-slot
        // setup.
        if (headerList.size < 2) {
            inviteLayout.goneView()
            return
        }
        //邀请
        val item1 = headerList[1]
        ImageLoaderProvider.getLoader().loadImage(context, item1.button_img ?: "", inviteIcon)
        if (item1.corner_marke.isNullOrEmpty()) {
            inviteTag.goneView()
            inviteDot.useJump(item1.jump_url ?: "")
        } else {
            inviteTag.text = item1.corner_marke
            inviteTag.showView()
        }
        inviteDesc.text = item1.desc ?: ""
        inviteLayout.setSingleClickListener {
            val jumpUrl = item1.jump_url
            if (jumpUrl.isNullOrEmpty()) {
                inviteLayout.goneView()
            } else {
                EventTracker(context).addParam("来源", "同行圈关注tab顶部右侧-邀请赢奖励").onEvent("进入我的邀请")
                Router.build(jumpUrl).go(context)
                SharedUtil.putBoolean(context, jumpUrl, true)
                inviteDot.goneView()
            }
        }
    }

    // Shows the dot only while the jump target has not been opened yet
    private fun View.useJump(key: String) {
        if (key.isEmpty()) {
            this.goneView()
            return
        }
        // An unset key defaults to false, so a URL that was never clicked makes the dot visible.
        val isVisible = !SharedUtil.getBoolean(this@CircleHeader.context, key, false)
        if (isVisible) {
            this.showView()
        } else {
            this.goneView()
        }
    }
}
