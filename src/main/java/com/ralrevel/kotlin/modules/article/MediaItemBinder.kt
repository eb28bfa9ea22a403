/*
 * Fills one row of the media list popup. It sets the type label and title, highlights the row
 * whose position equals the selected index, and wires a click that reports the item and closes the
 * popup. The class is itself a function of (ViewHelper, Video, Int), so it can be passed where a
 * binding lambda is expected; invoke only forwards to bindItem.
 */
package com.ralrevel.kotlin.modules.article

import android.graphics.Color
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

internal class MediaItemBinder(
    private val selectedIndex: Int,
    private val baseView: BaseView,
    private val onItemClick: (Article.Video, Int) -> Unit,
    private val popupWindow: PopupWindow
) : (ViewHelper, Article.Video, Int) -> Unit {
    override fun invoke(viewHelper: ViewHelper, article: Article.Video, position: Int) {
        bindItem(viewHelper, article, position)
    }

    fun bindItem(viewHelper: ViewHelper, article: Article.Video, position: Int) {
        val tvMediaType = viewHelper.findView<TextView>(R.id.tv_media_type)
        val tvTitle = viewHelper.findView<TextView>(R.id.tv_title)
        val ivAudioAni = viewHelper.findView<LottieAnimationView>(R.id.iv_audio_ani)
        // Type 1 takes the first label, and every other type value, including unknown ones, gets
        // the second.
        tvMediaType.text = pick(article.type == 1, "音频", "视频")
        tvTitle.text = article.content
        // selectedIndex is fixed at construction, so with selectedIndex 2 only the row at position
        // 2 shows the animation and blue text, even if the caller's selection changes later.
        if (selectedIndex == position) {
            ivAudioAni.showView()
            tvMediaType.textColor = ContextCompat.getColor(baseView.activity(), R.color.blue_2a8cff)
            tvTitle.textColor = ContextCompat.getColor(baseView.activity(), R.color.blue_2a8cff)
        } else {
            ivAudioAni.hideView()
            tvMediaType.textColor = Color.parseColor("#ffbdc4c8")
            tvTitle.textColor = ContextCompat.getColor(baseView.activity(), R.color.gray_333333)
        }
        // The callback runs before the popup is dismissed, and the dismiss in turn fires the
        // popup's dismiss listener.
        viewHelper.itemView.setSingleClickListener {
            onItemClick.invoke(article, position)
            popupWindow.dismiss()
        }
    }
}
