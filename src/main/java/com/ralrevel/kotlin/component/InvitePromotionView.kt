/*
 * Builds a fixed white invite row: an icon, a title and subtitle column, and a "go invite" label.
 * Tapping anywhere on the row opens the online invite link after a login check. Visibility depends
 * only on the onOff.isInvite switch and has no dismissal. The constructor reads the tracking
 * source, sets visibility, builds the children with getLayout, and then attaches the row-wide
 * click handler. Title, subtitle and icon come from the online invite description when it is
 * present and otherwise use built-in defaults.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class InvitePromotionView : LinearLayout {
    var zhuge: String = ""
    /**
     * These child references are assigned inside getLayout, so they are set once the constructor
     * returns.
     */
    var tv_title: TextView? = null
    var tv_subtitle: TextView? = null
    var view_invite: View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.InvitePromotionView)
        // The tracking source comes from the first styleable attribute, and is empty when that
        // attribute is absent.
        zhuge = ta.getString(0) ?: ""
        ta.recycle()
        val onOffInfo = OnlineInfoHelp.getOnLineInfo().onOff
        showOrGone(this, onOffInfo.isInvite)
        getLayout()
        // The listener sits on the whole view. The button label below has no listener of its own,
        // so a tap on it is handled here too.
        setSingleClickListener {
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    // The URL is read when tapped. With no invite entry or no URL, the handler
                    // returns after login without routing or tracking.
                    val url = OnlineInfoHelp.getOnLineInfo().desc.invite?.url ?: return
                    Router.build(url).go(context)
                    EventTracker(context).addProperty("来源", zhuge).track("进入我的邀请")
                }
            })
        }
    }

    private fun getLayout() {
        linearLayout {
            backgroundColorResource = R.color.white
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            // The fixed 96dp height holds the 53dp icon and the two text lines, all centred
            // vertically.
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(96))

            // icon
            view_invite = imageView {
                if (OnlineInfoHelp.getOnLineInfo().desc.invite != null
                        && OnlineInfoHelp.getOnLineInfo().desc.invite.iconUrl != null) {
                    ImageUtil.load(OnlineInfoHelp.getOnLineInfo().desc.invite.iconUrl, this)
                }
                // This call always runs after the optional remote load above.
                setImageResource(R.drawable.ic_invite_promotion)
                layoutParams = LinearLayout.LayoutParams(dip(50), dip(53)).apply {
                    leftMargin = dip(15)
                }
            }

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.VERTICAL

                // title
                tv_title = textView {
                    // The 8dp bottom margin sets the gap between title and subtitle.
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = dip(8)
                    }
                    textSize = 17f
                    textColor = ContextCompat.getColor(context, R.color.gray_333333)
                    // Fake bold draws heavier strokes through the paint instead of needing a bold
                    // typeface.
                    paint.isFakeBoldText = true
                    // Turning off font padding removes the extra space above and below the text,
                    // so the margins set the spacing exactly.
                    includeFontPadding = false
                    text = OnlineInfoHelp.getOnLineInfo()?.desc?.invite?.title ?: "邀请新用户，免费查维保"
                }

                // subTitle
                tv_subtitle = textView {
                    textSize = 13f
                    textColor = ContextCompat.getColor(context, R.color.gray_999999)
                    includeFontPadding = false
                    text = OnlineInfoHelp.getOnLineInfo()?.desc?.invite?.subTitle
                            ?: "邀请好友使用示例应用专业版\n你和TA都能得到奖励"
                }
                // With width 0 and weight 1, the column takes whatever the icon and button leave.
                // On a 360dp row that is 360 − (15+50) − (60+15) − 10 = 210dp.
                layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f).apply {
                    leftMargin = dip(10)
                }
            }

            // invite button
            textView {
                textSize = 12f
                textColor = ContextCompat.getColor(context, R.color.white)
                includeFontPadding = false
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.bg_invite_promotion)
                layoutParams = LinearLayout.LayoutParams(dip(60), dip(24)).apply {
                    rightMargin = dip(15)
                }
                text = "去邀请"
            }
        }
    }
}
