/*
 * Shows a full-width rounded button advertising a membership discount, with its label, click
 * target and visibility all set from a server response. Each time the window becomes visible, it
 * fetches discount info for business_type. A successful reply goes through bindData; a failed
 * status or any error hides the view. The view is shown only when both the server's is_show flag
 * and the host-controlled enableShow flag are true. Detaching cancels the pending request, and the
 * attached flag drops replies that arrive late.
 */
package com.ralrevel.kotlin.modules.vip

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import rx.Subscription

class VipGuildView(context: Context, attributeSet: AttributeSet?) : FrameLayout(
    context,
    attributeSet
) {
    /**
     * Stays false until a successful response is bound, so refreshEnableShow alone cannot reveal
     * the view before then.
     */
    var is_show = false
    var zhuge = ""
    var business_type = ""

    val fl_btn: View
    lateinit var tv_text: TextView
    var enableShow = false


    init {
        // Styleable index 1 fills zhuge and index 0 fills business_type; a missing attribute
        // becomes an empty string rather than null.
        val attrs = context.obtainStyledAttributes(attributeSet, R.styleable.VipGuildView)
        zhuge=attrs.getString(1)?:""
        business_type=attrs.getString(0)?:""
        attrs.recycle()
        fl_btn = frameLayout {
            backgroundDrawable = resources.getDrawable(R.drawable.round_stoke_bc994c_radius_24dp)

            layoutParams = FrameLayout.LayoutParams(matchParent, dip(48))
                .apply {
                    horizontalPadding = dip(20)
                    horizontalMargin = dip(15)
                    bottomMargin = dip(20)
                }

            imageView {
                background = resources.getDrawable(R.drawable.ic_vip)
            }.lparams(dip(17), dip(16)) {
                gravity = Gravity.CENTER_VERTICAL
            }
            // Assigned while the builder runs inside init, so it is always set before bindData
            // replaces this default label.
            tv_text = textView("开通会员，最低享受6折优惠") {
                textColor = resources.getColor(R.color.yellow_bc994c)
                textSize = 17f
            }.lparams {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = dip(24)
            } as TextView
            imageView {
                background = resources.getDrawable(R.drawable.ic_vip_arrow)
            }.lparams(dip(15), dip(15)) {
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
        }

        enableShow = true

    }

    private fun requestDiscountInfo() {
        // Cancelling first means only the newest request can bind data or hide the view.
        request?.unsubscribe()
        request = HttpUtil.Builder("pro/v1/membership/get_discount_info")
            .Params("business_type", business_type)
            .Obget()
            .applySchedulers()
            // drop responses that arrive while the view is detached
            .filter { attached }
            .map { BaseModel(it) }
            .subscribe({

                // A false status hides the view, the same as the error path, which also catches
                // exceptions thrown while building the BaseModel.
                if (it.status) {
                    bindData(it.data)
                } else {
                    hide()
                }
            }, {
                hide()
                it.printStackTrace()
            })

    }

    /**
     * Written by the attach and detach callbacks and read inside the Rx filter, so it is volatile
     * to keep the value visible across threads.
     */
    @Volatile
    private var attached = true
    private var request: Subscription? = null
    fun bindData(data: String) {

        JsonUtils.getString2(data, "content").let { tv_text.text = it }
        val url = JsonUtils.getString2(data, "url")
        // The listener is rebound on every response, so a click always opens the latest url and
        // tags the tracking event with zhuge.
        fl_btn.setSingleClickListener {
            EventTracker(context).put("来源", zhuge).track("进入vip会员")
            Router.build(url).go(context)
        }
        is_show = JsonUtils.getBoolean(data, "is_show")

        // For example, is_show true with enableShow false keeps the view gone; a later
        // refreshEnableShow(true) then shows it without another request.
        showOrGone(is_show && enableShow)
    }

    fun refreshEnableShow(f: Boolean) {
        enableShow = f
        showOrGone(is_show && f)
    }

    /**
     * This is not final: a later successful bindData with both flags true can make the view
     * visible again.
     */
    fun hide() {
        goneView(this)
    }

    /**
     * Every change to VISIBLE fires a new request; the previous request is cancelled.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            requestDiscountInfo()
        }
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the flag makes the filter drop any response still in flight, and unsubscribing
        // stops further delivery.
        attached = false
        request?.unsubscribe()
        request = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-enables delivery so the request fired on the next VISIBLE change can bind.
        attached = true
    }
}
