/*
 * Builds a styled confirmation dialog around one layout, inflated when the builder is created.
 * Setters either write straight into that layout's views (title, message, button text) or store
 * listeners and flags. builder() wraps the layout in a Dialog and wires the sure and cancel
 * buttons to run their listeners and then dismiss. It also applies styling chosen by whether the
 * title bar is visible, and sets the window to three quarters of the screen width.
 */
package com.ralrevel.commonboot.widgets

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.ralrevel.commonboot.R

import org.jetbrains.anko.textColor

class DialogBuilder(private val context: Activity) {
    private var sureClickListener: View.OnClickListener? = null
    private var cancelClickListener: View.OnClickListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Inflated once per builder with no parent, so every setter edits the same views that
     * builder() later adds to the dialog.
     */
    private val mLayout: View = (context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater).inflate(
        R.layout.boot_base_dialog_layout, null
    )
    private var mCancelable: Boolean = true

    fun setCancelable(cancelable: Boolean?): DialogBuilder {
        mCancelable = cancelable!!
        return this
    }

    /**
     * Makes the title bar visible as well as setting its text, so the title shows even if
     * noTitle() was called earlier.
     */
    fun title(title: CharSequence): DialogBuilder {
        val titleView = mLayout.findViewById<View>(R.id.title) as TextView
        val titleBack = mLayout.findViewById<View>(R.id.title_back)
        titleBack.visibility = View.VISIBLE
        titleView.text = title
        return this
    }

    /**
     * A hidden title bar also switches builder() to the no-title styling: larger message text and
     * equal margins around the content.
     */
    fun noTitle(): DialogBuilder {
        val titleBack = mLayout.findViewById<View>(R.id.title_back)
        titleBack.visibility = View.GONE
        return this
    }

    fun setSureOnClickListener(listener: View.OnClickListener): DialogBuilder {
        sureClickListener = listener
        return this
    }

    fun setCancelOnClickListener(listener: View.OnClickListener): DialogBuilder {
        cancelClickListener = listener
        return this
    }

    fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener): DialogBuilder {
        this.dismissListener = dismissListener
        return this
    }

    fun message(message: CharSequence): DialogBuilder {
        val messageView = mLayout.findViewById<View>(R.id.message) as TextView
        messageView.text = message
        return this
    }

    fun cancelText(str: CharSequence): DialogBuilder {
        val cancelText = mLayout.findViewById<View>(R.id.cancel) as TextView
        cancelText.text = str
        return this
    }

    /**
     * Clears whatever the content container already held before adding the given view.
     */
    fun setView(v: View): DialogBuilder {
        (mLayout.findViewById<View>(
            R.id.content
        ) as LinearLayout).removeAllViews()
        (mLayout.findViewById<View>(
            R.id.content
        ) as LinearLayout).addView(v)
        return this
    }

    fun messageGravit(gravity: Int): DialogBuilder {
        val messageView = mLayout.findViewById<View>(R.id.message) as TextView
        messageView.gravity = gravity
        return this
    }

    fun sureText(str: CharSequence): DialogBuilder {
        val sureText = mLayout.findViewById<View>(R.id.sure) as TextView
        sureText.text = str
        return this
    }

    fun sureTextSize(size: Float): DialogBuilder {
        val sureText = mLayout.findViewById<View>(R.id.sure) as TextView
        sureText.textSize = size
        return this
    }

    fun sureTextColor(color: Int): DialogBuilder {
        val sureText = mLayout.findViewById<View>(R.id.sure) as TextView
        sureText.textColor = (color)
        return this
    }

    /**
     * Read only in builder(). When set, the cancel button and the line view are hidden, leaving
     * only the sure button.
     */
    private var justMessage: Boolean = false

    fun justMessageDialog(): DialogBuilder {
        justMessage = true
        return this
    }


    /**
     * justMessage and the title bar's visibility are read only here. The button lambdas read the
     * listener fields at click time, so a listener set after this call still takes effect.
     */
    fun builder(): Dialog {
        val dialog = Dialog(context, R.style.BootBaseDialog)
        dialog.setCancelable(mCancelable)
        dialog.addContentView(mLayout, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT))
        // Runs the caller's listener first, then dismisses, so the dialog closes even when no
        // listener was set.
        mLayout.findViewById<View>(R.id.sure).setOnClickListener {
            sureClickListener?.onClick(it)
            dialog.dismiss()
        }
        mLayout.findViewById<View>(R.id.cancel).setOnClickListener {
            cancelClickListener?.onClick(it)
            dialog.dismiss()
        }
        // Runs on every dismissal, whether from a button or from cancelling the dialog, and
        // forwards it to the stored listener.
        dialog.setOnDismissListener {
            dismissListener?.onDismiss(it)
        }
        if (justMessage) {
            mLayout.findViewById<View>(R.id.cancel).visibility = View.GONE
            mLayout.findViewById<View>(R.id.line).visibility = View.GONE
        }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Despite the name, this is 20 dp converted to pixels, used for every margin below.
        val dp1 = SizeUtils.dp2px(20.0f)
        params.setMargins(dp1, dp1, dp1, dp1)
        val params1 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Used when the title bar is visible; unlike params, it has no top margin.
        params1.setMargins(dp1, 0, dp1, dp1)


        val title_back = mLayout.findViewById<View>(R.id.title_back)
        // No-title styling: darker message colour, 16 dp text and a 20 dp margin on all four sides
        // of the content.
        if (title_back.visibility == View.GONE && mLayout.findViewById<View?>(R.id.message) != null) {
            (mLayout.findViewById<View>(R.id.message) as TextView).setTextColor(Color.parseColor("#333333"))
            (mLayout.findViewById<View>(R.id.content) as LinearLayout).layoutParams = params
            (mLayout.findViewById<View>(R.id.message) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        }
        // If the title bar is INVISIBLE rather than VISIBLE or GONE, neither branch runs and the
        // layout's own styling stays.
        val title_back1 = mLayout.findViewById<View>(R.id.title_back)
        if (title_back1.visibility == View.VISIBLE && mLayout.findViewById<View?>(R.id.message) != null) {
            (mLayout.findViewById<View>(R.id.message) as TextView).setTextColor(Color.parseColor("#666666"))
            (mLayout.findViewById<View>(R.id.content) as LinearLayout).layoutParams = params1
            (mLayout.findViewById<View>(R.id.message) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        }
        val dialogWindow = dialog.window
        // Assigning the attributes back to the window is what makes the new width apply.
        val params2 = dialogWindow!!.attributes
        val wm = context.windowManager
        val d = wm.defaultDisplay // 获取屏幕宽、高度
        // For example, a display 1080 pixels wide gives a dialog 810 pixels wide.
        params2.width = (d.width * 0.75).toInt() // 宽度设置为屏幕的0.75
        dialog.window!!.attributes = params2
        return dialog
    }
}
