// Stand-in for BaseRecyclerViewAdapterHelper's AdapterUtils.getItemView.
package com.chad.library.adapter.base.util

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.h.getItemView as inflateItemView

fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View = inflateItemView(layoutResId)
