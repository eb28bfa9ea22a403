// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (only the members this app calls).
package com.chad.library.adapter.base.viewholder

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId) ?: throw IllegalStateException("No view found with id $viewId")
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(@IdRes viewId: Int, value: CharSequence?) = apply { getView<TextView>(viewId).text = value }

    fun setImageResource(@IdRes viewId: Int, imageResId: Int) = apply { getView<ImageView>(viewId).setImageResource(imageResId) }

    fun setGone(@IdRes viewId: Int, isGone: Boolean) = apply { getView<View>(viewId).visibility = if (isGone) View.GONE else View.VISIBLE }

    fun setVisible(@IdRes viewId: Int, isVisible: Boolean) = apply { getView<View>(viewId).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE }
}
