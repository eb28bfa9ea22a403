/*
 * Builds the home page's More popup and fetches popup data. createMorePopup inflates a list layout
 * and wires each row to dismiss the popup and then call the caller's callback. It also dims the
 * host activity window to 0.8 alpha, and its dismiss listener puts the alpha back to 1 through
 * setWindowAlpha. The caller shows the returned window; replacing its dismiss listener would leave
 * the screen dimmed.
 */
package com.ralrevel.kotlin.help

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.price.R
import com.ralrevel.price.data.home.HomeInfo
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView

/**
 * 首页 “更多” 弹窗工具。
 *
 * - [createMorePopup] 装配 PopupWindow + 列表项点击 → 调回调
 * - [fetchHomePopup] 拉取首页弹窗数据
 */
object MorePopupHelper {

    /**
     * 创建并返回一个 PopupWindow，已绑定点击回调 [choseBack]（由调用方触发业务）。
     * 调用方自行 showAsDropDown 或 showAtLocation，并负责外面不要再 setOnDismissListener
     * —— 本方法已挂好关闭时自动恢复 [mView] 所在窗口透明度的监听。
     */
    fun createMorePopup(
        mView: BaseView,
        list: List<HomeInfo.ToolsBtnBean>,
        choseBack: (HomeInfo.ToolsBtnBean) -> Unit
    ): PopupWindow {
        // The root is null, so the size comes from the PopupWindow's WRAP_CONTENT arguments rather
        // than a parent.
        val contentView = LayoutInflater.from(mView.activity()).inflate(R.layout.home_pop_help_more, null)
        // The last argument makes the window focusable, so it receives key events such as back.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // The back view closes the popup, which also runs the alpha restore.
        contentView.findViewById<View>(R.id.back).setOnClickListener { popupWindow.dismiss() }
        popupWindow.isOutsideTouchable = true
        // With clipping off, the popup may extend past the screen edges instead of being kept
        // inside them.
        popupWindow.isClippingEnabled = false
        // A transparent background drawable is set so that outside-touch dismissal works.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.setOnDismissListener {
            // Alpha is restored only when the view still returns an activity.
            if (mView.activity().isNotNull()) setWindowAlpha(mView.activity(), 1f)
        }
        val listView = contentView.findViewById<ListView>(R.id.select_view)
        listView.adapter = ListViewAdapter<HomeInfo.ToolsBtnBean>(mView.activity())
            .setLayoutId(R.layout.item_home_more)
            .withData(list)
            .setConverter(object : ItemConverter<HomeInfo.ToolsBtnBean> {
                override fun convert(holder: ViewHelper, item: HomeInfo.ToolsBtnBean) {
                    val textView = holder.findView(R.id.tv_text) as TextView
                    val imageView = holder.findView(R.id.v_icon) as ImageView
                    textView.text = item.text
                    imageView.loadImage(item.pic_url)
                    holder.itemView.setOnClickListener {
                        // Dismiss runs before the callback, so the window is already brightened
                        // when the callback starts its work.
                        popupWindow.dismiss()
                        choseBack(item)
                    }
                }
            })
        // Dimming happens at creation, not at show time, so a window that is built but never shown
        // leaves the screen at 0.8.
        setWindowAlpha(mView.activity(), 0.8f)
        return popupWindow
    }

    fun setWindowAlpha(activity: Activity, alpha: Float) {
        // The attributes object is read, changed and assigned back; the assignment is what applies
        // the new alpha to the window.
        val attributes = activity.window.attributes
        attributes.alpha = alpha
        activity.window.attributes = attributes
    }



    /** 拉取首页弹窗数据。返回原始 String，由调用方解析。 */
    fun fetchHomePopup() = HttpUtil.Builder("pro/v1/home/popup").CacheTime(1).Obget()
}
