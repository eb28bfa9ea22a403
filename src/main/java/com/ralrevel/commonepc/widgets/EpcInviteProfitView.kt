/*
 * A floating invite button that appears only when the host plugin reports invite info to show and
 * the user has not dismissed it before. The constructor reads the attribute, decides visibility,
 * then builds a tappable icon and a small close button, and both actions pass a login check first.
 * Closing stores false under profitKey, so every later instance starts hidden.
 */
package com.ralrevel.commonepc.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.ralrevel.commonboot.extend.getBoolean
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.putBoolean
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.image.load
import com.ralrevel.commonepc.image.routeFromContext
import com.ralrevel.commonepc.plugin.HostPlugin
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view

class EpcInviteProfitView : FrameLayout {

    companion object {
        var profitKey = "key_invite_profit"
            private set
    }

    private var url = ""
    private var iconUrl = ""
    private var showInvite = true

    var zhuge = ""

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.EpcInviteProfitView)
        zhuge = typeArray.getString(R.styleable.EpcInviteProfitView_epc_invite_zhuge) ?: ""
        typeArray.recycle()
        loadInviteInfo()
        getLayout()
    }

    private fun loadInviteInfo() {
        // The default is true, so the button shows until the close button has written false under
        // this key.
        val inviteShow = context.getBoolean(profitKey, true)
        try {
            val info = HostPlugin.inviteEarnInfo
            showInvite = (info != null && info.is_show)
            iconUrl = HostPlugin.inviteEarnInfo?.icon_url ?: ""
            url = HostPlugin.inviteEarnInfo?.url ?: ""
        } catch (e: Exception) {
            showInvite = false
        }
        isShow(showInvite && inviteShow)
    }

    private fun getLayout() {
        imageView {
            if (iconUrl.isNotEmpty()) {
                load(iconUrl)
            }
            setImageResource(
                R.drawable.epc_invite_profit
            )
            layoutParams = LayoutParams(
                context.dip(70),
                context.dip(60)
            ).apply {
                rightMargin = context.dip(10)
                gravity = Gravity.END or Gravity.BOTTOM
            }
            // The route uses the url read at construction, and the tap does nothing unless
            // checkLogin calls success.
            singleClick {
                HostPlugin.checkLogin(success = {
                    routeFromContext(context, url)
                })
            }
        }
        view {
            layoutParams = LayoutParams(
                context.dip(17),
                context.dip(17)
            ).apply {
                gravity = Gravity.START or Gravity.TOP
            }
            backgroundResource = R.drawable.epc_invite_profit_close
        }.singleClick {
            HostPlugin.checkLogin(success = {
                this@EpcInviteProfitView.gone()
                context.putBoolean(profitKey, false)
            })
        }
        // once laid out, widen the view so the close button fits beside the icon
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the resize run only on the first layout pass.
                viewTreeObserver.removeGlobalOnLayoutListener(this)
                // When no params exist yet, a 0 by 70dp set is created. Its width is then
                // overwritten to 90dp, which is wider than the 70dp icon plus its 10dp right
                // margin.
                val params = layoutParams ?: LayoutParams(
                    0,
                    context.dip(70)
                )
                params.width = context.dip(90)
                layoutParams = params
            }
        })
    }
}
