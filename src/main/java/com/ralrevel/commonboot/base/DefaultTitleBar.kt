/*
 * Inflates boot_layout_header_bar once, in the constructor, and exposes it as the ITitleBar view.
 * Each setter finds its child by id on every call and changes it in place. hide uses GONE, so in
 * BaseActivity's vertical layout the bar takes no space and the page moves up.
 */
package com.ralrevel.commonboot.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ralrevel.commonboot.R

open class DefaultTitleBar(context: Context) : ITitleBar {

    override val view: View =
        LayoutInflater.from(context).inflate(R.layout.boot_layout_header_bar, null, true)

    override fun setTitle(title: CharSequence?) {
        view.findViewById<TextView>(R.id.tv_title).text = title
    }

    override fun hide() {
        view.visibility = View.GONE
    }

    override fun show() {
        view.visibility = View.VISIBLE
    }

    override fun setRightImgButton(resId: Int, listener: View.OnClickListener?) {
        view.findViewById<ImageButton>(R.id.ib_right).apply {
            setImageResource(resId)
            // A null listener keeps whatever click listener the button already has.
            listener?.let {
                setOnClickListener(it)
            }
        }
    }

    override fun setRightTextButton(textName: String, listener: View.OnClickListener?) {
        view.findViewById<TextView>(R.id.tv_right).apply {
            text = textName
            listener?.let {
                setOnClickListener(it)
            }
        }
    }
}
