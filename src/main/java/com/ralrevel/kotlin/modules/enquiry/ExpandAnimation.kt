/*
 * Runs the first step of the float's two-step animation. Each frame widens the float view, and the
 * label and hidden view are shown when the animator starts. When it ends, it starts the collapse
 * it was given, so the collapse's own delay counts from the end of this animation.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.util.show
import org.jetbrains.anko.dip

/**
 * Grows the float from dip(55) to dip(55) + distance over 1 s, 3 s after expand() is called, then
 * hands off to the collapse.
 */
class ExpandAnimation(
    private val distance: Int,
    private val floatView: View,
    private val context: Context,
    private val collapse: CollapseAnimation,
    private val textView: TextView,
    private val hiddenView: View
) {
    fun expand() {
        val anim = ValueAnimator.ofInt(0, distance)
        anim.duration = 1_000
        anim.addUpdateListener {
            val value = it.animatedValue as Int
            // Width is rebuilt from dip(55) each frame rather than added to the current width;
            // value 0 gives dip(55) and value distance gives the widest size.
            floatView.layoutParams.width = context.dip(55) + value
            floatView.requestLayout()
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
                textView.show()
                hiddenView.show()
            }

            override fun onAnimationRepeat(p0: Animator?) {}

            override fun onAnimationEnd(p0: Animator?) {
                // The collapse runs only after a normal end; cancel does nothing.
                collapse.collapse()
            }

            override fun onAnimationCancel(p0: Animator?) {}

        })
        anim.startDelay = 3_000
        anim.start()
    }
}
