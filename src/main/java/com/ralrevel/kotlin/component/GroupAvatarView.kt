/*
 * A horizontal RecyclerView that shows at most maxCount circular avatars, with each one after the
 * first pulled left by spacing so they overlap. getAttrs reads both values from attributes and
 * installs the layout manager and adapter at construction. setData then replaces the URL list that
 * the adapter reads and triggers a full rebind.
 */
package com.ralrevel.kotlin.component

import org.jetbrains.anko.dip
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.price.R
import org.jetbrains.anko.dip

/**
 * 一个水平滚动显示多个头像信息的列表，可以设置最多显示个数和左右间隔
 */
class GroupAvatarView : RecyclerView {
    private var avatarUrls = arrayListOf<String>()
    private var maxCount = 3
    private var spacing = 0f

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        getAttrs(context, attrs)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun getAttrs(context: Context, attrs: AttributeSet?) {
        val tya = context.obtainStyledAttributes(attrs, R.styleable.GroupAvatarView)
        // Spacing is the first attribute and defaults to 10dp converted to pixels; maxCount is the
        // second and defaults to 3.
        spacing = tya.getDimension(0, context.dip(10).toFloat())
        maxCount = tya.getInt(1, 3)
        tya.recycle()
        val manager = LinearLayoutManager(context, HORIZONTAL, false)
        manager.stackFromEnd = false
        layoutManager = manager
        adapter = AvatarAdapter()
    }

    fun setData(list: ArrayList<String>) {
        avatarUrls.clear()
        // Extra URLs are dropped from the end, so five URLs with maxCount 3 keep the first three.
        // A list at or under the limit is copied whole.
        avatarUrls.addAll(if (list.size > maxCount) list.take(maxCount) else list)
        adapter?.notifyDataSetChanged()
    }

    private inner class AvatarAdapter : Adapter<AvatarViewHolder>() {

        override fun getItemCount() = avatarUrls.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AvatarViewHolder {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.item_group_avatar,
                parent,
                false
            )

            return AvatarViewHolder(itemView)
        }

        override fun onBindViewHolder(
            holder: AvatarViewHolder,
            position: Int
        ) {
            holder.avatarImage.loadCircleImage(avatarUrls[position], R.drawable.head_default)
            // With spacing 30px, item 1 gets a left margin of -30 and sits 30px over item 0.
            if (position != 0) {
                // Negative margin makes each avatar overlap the previous one
                holder.avatarLayout.setLeftMargin(-spacing.toInt())
            } else {
                // Holders are recycled, so the first position must restore the margin captured at
                // creation rather than keep a negative one from an earlier position.
                holder.avatarLayout.setLeftMargin(holder.initialLeftMargin)
            }
        }

        private fun View.setLeftMargin(margin: Int) {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val p = layoutParams as ViewGroup.MarginLayoutParams
                // setMargins also sets the top, right and bottom margins to 0, whatever the layout
                // declared.
                p.setMargins(margin, 0, 0, 0)
                layoutParams = p
                requestLayout()
            }
        }
    }

    private class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage = itemView.findViewById<ImageView>(R.id.iv)
        val avatarLayout = itemView.findViewById<LinearLayout>(R.id.ll)
        /**
         * This is captured once when the holder is built, before any negative margin is applied,
         * so it holds the inflated value. It is 0 when the params carry no margins.
         */
        val initialLeftMargin =
            (avatarLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    }
}
