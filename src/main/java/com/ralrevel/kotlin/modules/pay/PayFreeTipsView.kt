/*
 * A banner over the img_pay_free_tips drawable, holding a single 12sp TextView that fills it,
 * which starts hidden. showMessage is the only member that makes it visible: with freeTips true it
 * sets the text and shows the banner, and with false it hides the banner and keeps the previous
 * text.
 */
package com.ralrevel.kotlin.modules.pay

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class PayFreeTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    val tv_msg: TextView = TextView(context)

    init {
        this.backgroundDrawable = resources.getDrawable(R.drawable.img_pay_free_tips)
        orientation = HORIZONTAL
        goneView()
        tv_msg.apply { setPadding(0, context.dip(7), 0, 0) }
        tv_msg.apply { textSize = 12F }
        // -1 is the ARGB int for opaque white.
        tv_msg.textColor = -1
        tv_msg.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        addView(tv_msg, matchParent, matchParent)
    }

    fun showMessage(msg: String, freeTips: Boolean) {
        if (freeTips) {
            tv_msg.text = msg
            showView()
        } else {
            goneView()
        }
    }
}
