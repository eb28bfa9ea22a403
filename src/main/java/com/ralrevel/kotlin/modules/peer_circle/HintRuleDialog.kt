/*
 * Builds a modal hint dialog from one inflated layout, configured through setters that return this
 * for chaining. createDialog makes a fresh Dialog, stores it in the dialog field, attaches
 * rootView and wires the hint row and confirm button. Confirming reports the checkbox state to the
 * confirm listener. Cancelling reports false to the cancel listener, whose default dismisses and
 * finishes a hosting Activity.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class HintRuleDialog(val context: Context) {

    /**
     * Inflated at construction with no parent, so the text and hint setters can fill views before
     * any dialog exists.
     */
    private val rootView: View =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialog_hint_rule,
            null
        )

    fun setTitle(title: String): HintRuleDialog {
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title).text = title
        return this
    }

    fun setContent(content: String): HintRuleDialog {
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_content).text = content
        return this
    }

    fun setConfirmListener(listener: ResultListener): HintRuleDialog {
        confirmListener = listener
        return this
    }

    fun setCancelListener(listener: ResultListener): HintRuleDialog {
        cancelListener = listener
        return this
    }
    fun setHintVisible(visible: Boolean): HintRuleDialog {
        val layout = rootView.findViewById<LinearLayout>(R.id.ll_hint)
        layout.showOrGone(visible)
        return this
    }

    /**
     * Set only in createDialog; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    private var confirmListener: ResultListener? = null
    // By default, cancelling the dialog also closes the hosting activity
    private var cancelListener: ResultListener? = object : ResultListener {
        override fun onResult(isSuccess: Boolean) {
            dialog.dismiss()
            if (context is Activity) {
                context.finish()
            }
        }
    }

    /**
     * Shows nothing for a non-Activity context or an Activity that is already finishing.
     */
    fun show2() {
        if (context is Activity) {
            if (context.isFinishing) return
            createDialog().show()
        }
    }


    fun createDialog(): Dialog {
        dialog = Dialog(context, R.style.base_dialog)
        dialog.setCanceledOnTouchOutside(false)
        // With touch-outside cancelling off, this runs on a back press and always passes false.
        dialog.setOnCancelListener {
            it.dismiss()
            cancelListener?.onResult(false)
        }
        val params = dialog.window!!.attributes
        params.dimAmount = 0.5f
        dialog.window!!.attributes = params
        dialog.addContentView(
            rootView,
            ActionBar.LayoutParams(
                context.dip(249),
                ActionBar.LayoutParams.WRAP_CONTENT
            )
        )
        val cbHint: CheckBox = rootView.findViewById(R.id.cb_hint)
        // Tapping anywhere on the hint row flips the checkbox, and the logged value is its state
        // before the flip.
        rootView.findViewById<LinearLayout>(R.id.ll_hint).onClick {
            Log.w("cb_hint", cbHint.isChecked.toString())
            cbHint.isChecked = !cbHint.isChecked
        }
        rootView.findViewById<View>(com.peldevia.amoycar.R.id.tv_sure).setOnClickListener {
            // The flag passed on is the checkbox state at the moment of the tap, not a success
            // result.
            confirmListener?.onResult(rootView.findViewById<CheckBox>(R.id.cb_hint).isChecked)
            dialog.dismiss()
        }

        return dialog
    }

    interface ResultListener {
        fun onResult(isSuccess: Boolean)
    }
}
