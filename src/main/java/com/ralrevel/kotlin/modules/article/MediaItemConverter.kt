/*
 * Adapts the shared MediaItemBinder to the adapter's converter interface, so every row is bound by
 * the same code.
 */
package com.ralrevel.kotlin.modules.article

import com.ralrevel.price.data.Article
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class MediaItemConverter(
    private val binder: MediaItemBinder
) : PositionItemConverter<Article.Video> {
    override fun convert(viewHelper: ViewHelper, article: Article.Video?, position: Int) {
        // A null item throws here instead of being skipped.
        bindVideo(viewHelper, article!!, position)
    }

    fun bindVideo(viewHelper: ViewHelper, video: Article.Video, position: Int) {
        binder.bindItem(viewHelper, video, position)
    }
}
