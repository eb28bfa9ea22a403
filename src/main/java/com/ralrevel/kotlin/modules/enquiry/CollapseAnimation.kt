/*
 * Shrinks the float view's width back by distance over one second, starting five seconds after
 * collapse() is called, and hides the label and the hidden view once the shrinking ends.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.util.gone

class CollapseAnimation(
    private val distance: Int,
    private val floatView: View,
    private val fullWidth: Int,
    private val textView: TextView,
    private val hiddenView: View
) {
    fun collapse() {
        val anim = ValueAnimator.ofInt(0, distance)
        anim.duration = 1_000
        anim.addUpdateListener {
            val value = it.animatedValue as Int
            // Width is rebuilt from the fixed fullWidth each frame, so frames never add up; e.g.
            // fullWidth 990 and value 400 gives 590, and the last frame gives fullWidth minus
            // distance.
            floatView.layoutParams.width = fullWidth - value
            floatView.requestLayout()
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {}

            override fun onAnimationRepeat(p0: Animator?) {}

            // The views are hidden only at the end, so they stay visible while the float narrows.
            override fun onAnimationEnd(p0: Animator?) {
                textView.gone()
                hiddenView.gone()
            }

            override fun onAnimationCancel(p0: Animator?) {}

        })
        anim.startDelay = 5_000
        anim.start()
    }
}
