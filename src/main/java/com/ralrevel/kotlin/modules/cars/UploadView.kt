package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** Overlay on a picked image: upload progress, failure text and a delete button. */
class UploadView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val status = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) }
    private val delete = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_delete) }

    init {
        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(delete, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
        resetViews()
    }

    fun setDeleteListener(l: () -> Unit) = delete.setOnClickListener { l() }

    private fun show(text: String?, deletable: Boolean) {
        status.text = text
        status.visibility = if (text == null) GONE else VISIBLE
        status.setBackgroundColor(if (text == null) Color.TRANSPARENT else 0x80000000.toInt())
        delete.visibility = if (deletable) VISIBLE else GONE
    }

    fun resetViews() = show(null, false)
    fun resetState() = show("0%", false)
    fun showProgress(progress: Int) = show("$progress%", false)
    fun showDeleteOnly() = show(null, true)
    fun showFailure() = show("上传失败", true)
    fun showWrongImage() = show("图片有误", true)
    fun showReplacing() = show("替换中", false)
}
