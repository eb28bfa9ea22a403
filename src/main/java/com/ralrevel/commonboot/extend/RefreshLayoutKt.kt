package com.ralrevel.commonboot.extend

import android.view.Gravity
import android.widget.TextView
import com.branerio.library.RefreshLayout

/** The view a refresh layout shows for an empty first page: an image above a line of text. */
fun RefreshLayout.noDataView(resId: Int, text: String): RefreshLayout = setEmptyView(TextView(context).apply {
    gravity = Gravity.CENTER
    this.text = text
    setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
})
