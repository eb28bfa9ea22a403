/*
 * Builds the FlowLayout tag views for a post. Each tag string becomes a small gray 10dp TextView
 * on a rounded background.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.data.PeerCircleItem
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class PeerTagAdapter(
        private val item: PeerCircleItem,
        list: List<String>):TagAdapter<String>(list){
    /**
     * A fresh TextView is created on every call and views are not reused. A null tag gives a
     * TextView with empty text.
     */
    override fun getView(parent: FlowLayout, position: Int, t: String?): View {
        val tv = TextView(parent.getContext())
        tv.setTextColor(parent.getResources().getColor(R.color.gray_666666))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        tv.setBackgroundResource(R.drawable.round_f2f7fa_radius_9dp)
        tv.text = t
        return tv

    }
}
