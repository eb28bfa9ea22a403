/*
 * Inflates an item layout against the parent, so the parent's layout params apply, without adding
 * the view to the parent.
 */
@file:JvmName("AdapterUtils")

package com.chad.library.adapter.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * inflate item view
 */
fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutResId, this, false)
}
