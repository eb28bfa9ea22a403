package com.ralrevel.commonboot.base

import android.view.View

interface ITitleBar {
    /**
     * A null view makes BaseActivity use the page layout alone as content.
     */
    val view: View?

    fun setTitle(title: CharSequence?)

    fun hide()

    fun show()

    /**
     * @param resId Button图标资源ID
     * @param listener 点击事件
     */
    fun setRightImgButton(resId: Int, listener: View.OnClickListener?)

    /**
     * @param textName 文字内容
     * @param listener 点击事件
     */
    fun setRightTextButton(textName: String, listener: View.OnClickListener?)
}
