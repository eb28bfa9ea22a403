package com.peldevia.dialglibrary

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** A dialog with a custom content view and a confirm button, built on [DialogBuilder2]. */
class CommonDialog(private val context: Context) {
    fun builder(): Builder = Builder(DialogBuilder2(context))

    class Builder(private val builder: DialogBuilder2) {
        fun setContentView(view: View, params: LinearLayout.LayoutParams) = apply { builder.setContentView(view, params) }
        fun singleButton() = apply { builder.hideCancelButton() }
        fun setPositiveText(text: String) = apply { builder.setSureText2(text) }
        fun setPositiveTextColor(colorRes: Int) = apply { builder.setSureColor(colorRes) }
        fun setPositiveClickListener(listener: View.OnClickListener) = apply { builder.setSureListener(listener) }
        fun create(): Dialog = builder.create()
    }
}
