package com.peldevia.dialglibrary

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * Message dialog with a positive (sure) and a negative (cancel) button, built on [DialogBuilder2].
 * With singleButton() only one button stays; it shows the positive text, else the negative one.
 */
class DialogBuilder(context: Context) {

    interface SureCallback {
        fun onSure(dialog: Dialog)
    }

    private val builder = DialogBuilder2(context)
    private var single = false
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var negativeClick: View.OnClickListener? = null

    fun title(title: String) = apply { builder.setTitle(title) }
    fun setTitle(title: String) = title(title)
    fun titleColor(colorRes: Int) = apply { builder.setTitleColor(colorRes) }
    fun hideTitleBar() = apply { builder.hideTitleBar() }

    fun message(message: String) = apply { builder.setMessage(message) }
    fun setMessage(message: String) = message(message)
    fun gravity(gravity: Int) = apply { builder.setMessageGravity(gravity) }
    fun messageGravity(gravity: Int) = gravity(gravity)
    fun setMessageGravity(gravity: Int) = gravity(gravity)
    fun setContentView(view: View) = apply { builder.setContentView(view) }

    fun positiveText(text: String) = apply { positiveText = text; builder.setSureText(text) }
    fun setSureText(text: String) = positiveText(text)
    fun negativeText(text: String) = apply { negativeText = text; builder.setCancelText(text) }
    fun setCancelText(text: String) = negativeText(text)
    fun confirmColor(colorRes: Int) = apply { builder.setSureColor(colorRes) }
    fun setSureColor(colorRes: Int) = confirmColor(colorRes)

    fun positiveClick(listener: View.OnClickListener) = apply { builder.setSureListener(listener) }
    fun setSureListener(listener: View.OnClickListener) = positiveClick(listener)
    fun negativeClick(listener: View.OnClickListener) = apply { negativeClick = listener; builder.setCancelListener(listener) }
    fun setSureCallback(callback: SureCallback) = apply { builder.setSureCallback { callback.onSure(it) } }

    fun singleButton() = apply { single = true }
    fun canceledOnTouchOutside() = apply { builder.setCanceledOnTouchOutside(true) }

    fun prepare() = this

    fun create(): Dialog {
        if (single) {
            builder.hideCancelButton()
            if (positiveText == null && negativeText != null) {
                builder.setSureText(negativeText)
                negativeClick?.let { builder.setSureListener(it) }
            }
        }
        return builder.create()
    }

    fun build() = create()
}
