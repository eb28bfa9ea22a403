/*
 * Builds a static "add job log" block in code with Anko builders: a 10dp tinted strip, a 44dp
 * bordered row holding a 14dp icon and a blue 16sp label, then a grey centred 13sp caption. All
 * children are created once in init, in this top-to-bottom order. No click listener or state lives
 * here, so a host that wants the row to react attaches it from outside.
 */
package com.ralrevel.kotlin.modules.job_log

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.ralrevel.price.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AddJobLogView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    init {
        orientation = VERTICAL
        backgroundColor = Color.WHITE
        // Width fills the parent while height wraps the three children stacked vertically.
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

        view {
            backgroundColor = Color.parseColor("#f2f7fa")
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(10))
        }

        linearLayout {
            background = resources.getDrawable(R.drawable.bg_add_job_log)
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            // With the 20dp top margin under the 10dp strip, the row's top edge sits 30dp below
            // the top of the block.
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(44)).apply {
                leftMargin = dip(15)
                rightMargin = dip(15)
                topMargin = dip(20)
            }

            imageView {
                imageResource = R.drawable.ic_add_job_log_blue
                // The 6dp right margin spaces the icon from the label, and the row's
                // Gravity.CENTER centres the pair as one unit.
                layoutParams = FrameLayout.LayoutParams(dip(14), dip(14)).apply {
                    rightMargin = dip(6)
                }
            }

            textView {
                text = "添加业务日志"
                textSize = 16f
                textColor = Color.parseColor("#2a8cff")
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }
        }

        textView {
            text = "建立自己的车辆收购出售人脉圈、风向标和大数据库"
            textSize = 13f
            textColor = Color.parseColor("#666666")
            gravity = Gravity.CENTER
            // These margins leave 15dp above the caption and 20dp below it to the bottom of the
            // block.
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(15)
                bottomMargin = dip(20)
            }
        }
    }


}
