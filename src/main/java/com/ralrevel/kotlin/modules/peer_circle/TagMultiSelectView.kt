package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import com.peldevia.utillibrary.ToastUtil2
import com.ralrevel.price.data.PeerTag
import com.zhy.view.flowlayout.FlowLayout

/** Tags of a post, one check box each, wrapped in rows; at most maxSelectNumber may be checked. */
class TagMultiSelectView(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    private val selected = mutableListOf<PeerTag>()
    private var tags: List<PeerTag> = emptyList()
    var maxSelectNumber = Int.MAX_VALUE

    /** The tags shown, in order. */
    val data: List<PeerTag> get() = tags

    /** The checked tags, in the order they were checked. */
    var selectList: List<PeerTag>
        get() = selected
        set(value) {
            selected.clear()
            selected.addAll(value)
            bind()
        }

    fun setData(list: List<PeerTag>) {
        tags = list
        bind()
    }

    private fun bind() {
        removeAllViews()
        tags.forEach { tag ->
            addView(CheckBox(context).apply {
                text = tag.name
                isChecked = selected.contains(tag)
                setOnClickListener {
                    if (!isChecked) {
                        selected.remove(tag)
                    } else if (selected.size >= maxSelectNumber) {
                        isChecked = false
                        ToastUtil2.show(context, "最多选择${maxSelectNumber}个标签")
                    } else {
                        selected.add(tag)
                    }
                }
            })
        }
    }
}
