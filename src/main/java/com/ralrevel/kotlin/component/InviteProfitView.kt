/*
 * Shows a dismissible floating invite banner when both an online switch allows it and the user has
 * not closed it before; the dismissal is stored in shared preferences under the key from
 * getInviteKey. The constructor reads the tracking source, decides visibility, then builds two
 * children with getLayout. The banner opens the online invite link after a login check. The close
 * button hides the view and saves the dismissal. A one-shot layout listener then sets the view's
 * width.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.chenenyu.router.Router
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view

class InviteProfitView : FrameLayout {
    var zhuge: String = ""

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.InviteProfitView)
        // Index 0 is the first attribute in the InviteProfitView styleable. A missing attribute
        // becomes an empty source for the tracking event.
        zhuge = ta.getString(0) ?: ""
        ta.recycle()
        // Defaults to true, so the banner shows until the close button has saved false under the
        // same key.
        val showAd = SharedUtil.getBoolean(context, getInviteKey(), true)
        val onOffInfo = OnlineInfoHelp.getOnLineInfo().onOff
        showOrGone(this, onOffInfo.isInviteMtnc && showAd)
        getLayout()
    }

    private fun getLayout() {
        // banner
        imageView {
            if (OnlineInfoHelp.getOnLineInfo().desc.inviteMtnc != null
                    && OnlineInfoHelp.getOnLineInfo().desc.inviteMtnc.iconUrl != null) {
                ImageUtil.load(OnlineInfoHelp.getOnLineInfo().desc.inviteMtnc.iconUrl, this)
            }
            layoutParams = FrameLayout.LayoutParams(dip(70), dip(60)).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                rightMargin = dip(10)
            }
            // This call always runs after the optional remote load above.
            setImageResource(R.drawable.bg_invite_profit)
        }.setSingleClickListener {
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    // The link is read at click time, not at build time. If the online data has no
                    // inviteMtnc entry, the click does nothing after login.
                    val inviteMtnc = OnlineInfoHelp.getOnLineInfo().desc.inviteMtnc ?: return
                    Router.build(inviteMtnc.url).go(context)
                    EventTracker(context).addProperty("来源", zhuge).track("进入我的邀请")
                }
            })
        }

        // close
        view {
            layoutParams = FrameLayout.LayoutParams(dip(17), dip(17)).apply {
                gravity = Gravity.TOP or Gravity.START
            }
            backgroundResource = R.drawable.ic_invite_profit_close
        }.setSingleClickListener {
            // Closing also needs a login. A user who is not logged in cannot hide the banner
            // without going through the login check.
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    goneView(this@InviteProfitView)
                    // Saving false makes every later InviteProfitView built with this key start
                    // out hidden.
                    SharedUtil.putBoolean(context, getInviteKey(), false)
                }
            })
        }

        // Runs only on the first layout pass, because it removes itself straight away.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeGlobalOnLayoutListener(this)
                // Keeps the existing height, or falls back to 70dp when no params are set. The
                // width becomes 90dp: the 70dp banner plus its 10dp end margin take 80dp, leaving
                // 10dp at the start, where the 17dp close button overlaps.
                val params = layoutParams ?: FrameLayout.LayoutParams(0, dip(70))
                params.width = dip(90)
                layoutParams = params
            }
        })
    }

    companion object {
        /**
         * The constructor and the close handler both use this key, so they read and write the same
         * preference.
         */
        private var profitKey = "key_invite_profit"
        fun getInviteKey(): String {
            return profitKey
        }
    }
}
