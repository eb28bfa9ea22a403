/*
 * Builds a full-screen, focusable popup listing the given videos, where the back view, the cancel
 * view, an outside touch and an item tap each dismiss it. Building it dims the activity window to
 * 0.8 alpha, and PopupDismissListener puts alpha back to 1 on dismiss. The popup is returned
 * unshown, so the caller must display it.
 */
package com.ralrevel.kotlin.modules.article

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.MorePopupHelper
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.matchParent

object MediaPopup {
    fun createPopup(
        baseView: BaseView,
        selectedIndex: Int,
        info: List<Article.Video>,
        function: (Article.Video, Int) -> Unit
    ): PopupWindow {
        val view = LayoutInflater.from(baseView.activity())
            .inflate(R.layout.layout_article_media, null)
        // matchParent for both sizes, together with clipping disabled below, lets the popup cover
        // the whole screen.
        val popupWindow = PopupWindow(view, matchParent, matchParent, true)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = false
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        // The dismiss listener is attached before any item can be clicked, so every dismiss path
        // restores the window alpha.
        popupWindow.setOnDismissListener(PopupDismissListener(baseView))
        val itemBinder = MediaItemBinder(
            selectedIndex,
            baseView,
            function,
            popupWindow
        )
        view.findViewById<View>(R.id.back).setOnClickListener(BackClickListener(popupWindow))
        view.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel)
            .setOnClickListener(CancelClickListener(popupWindow))
        view.findViewById<RecyclerView>(R.id.rv_video)
            .apply {
                adapter = RPAdapter<Article.Video>(baseView.activity())
                    .setLayoutId(R.layout.item_pop_article_media)
                    .withData(info)
                    .setConverter(MediaItemConverter(itemBinder))
                adapter?.notifyDataSetChanged()
            }
        // The window is dimmed at creation rather than when the popup is shown, so a popup that is
        // built but never shown and dismissed leaves the activity dimmed.
        MorePopupHelper.setWindowAlpha(baseView.activity(), 0.8f)
        return popupWindow
    }

}
