/*
 * Implements the EPC title bar over one inflated header layout; each method looks up its child
 * view by id on every call and changes its text, image, listener or visibility, holding no state
 * beyond the inflated view.
 */
package com.ralrevel.commonepc.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ralrevel.commonepc.R

open class HeaderBarView(
    context: Context
) : EpcTitleBar {

    /**
     * Inflated with a null parent, so attachToRoot has no effect and the XML root's layout params
     * are not applied until a caller adds the view.
     */
    override val view: View = LayoutInflater.from(context).inflate(R.layout.epc_layout_header_bar, null, true)

    override fun setTitle(title: CharSequence?) {
        view.findViewById<TextView>(R.id.tv_title).text = title
    }

    override fun hideCloseButton() {
        view.findViewById<ImageButton>(R.id.ib_close).visibility = View.GONE
    }

    override fun showCloseButton() {
        view.findViewById<ImageButton>(R.id.ib_close).visibility = View.VISIBLE
    }

    /**
     * Hides the whole bar, not just one button; show restores it.
     */
    override fun hide() {
        view.visibility = View.GONE
    }

    override fun show() {
        view.visibility = View.VISIBLE
    }

    /**
     * A null listener keeps any click listener set earlier rather than clearing it.
     */
    override fun setRightImgButton(imgResId: Int, onClickListener: View.OnClickListener?) {
        val rightBtn = view.findViewById<ImageButton>(R.id.ib_right)
        rightBtn.setImageResource(imgResId)
        if (onClickListener != null) {
            rightBtn.setOnClickListener(onClickListener)
        }
    }

    override fun setRightTextButton(textName: String, onClickListener: View.OnClickListener?) {
        val rightTv = view.findViewById<TextView>(R.id.tv_right)
        rightTv.text = textName
        if (onClickListener != null) {
            rightTv.setOnClickListener(onClickListener)
        }
    }

    /**
     * Either argument may be null to leave that part unchanged; EpcBaseActivity passes a null
     * image to keep the layout's icon.
     */
    override fun setCloseButton(imgResId: Int?, onClickListener: View.OnClickListener?) {
        val closeBtn = view.findViewById<ImageButton>(R.id.ib_close)
        if (imgResId != null) {
            closeBtn.setImageResource(imgResId)
        }
        if (onClickListener != null) {
            closeBtn.setOnClickListener(onClickListener)
        }
    }


}
