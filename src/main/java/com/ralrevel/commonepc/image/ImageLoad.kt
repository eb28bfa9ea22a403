package com.ralrevel.commonepc.image

import android.widget.ImageView
import com.ralrevel.core.image.ImageLoader

/**
 * 加载图片。
 * Loads the image at the given url into this view.
 */
fun ImageView.load(url: String) {
    // Builds and starts the request at once; use url() to adjust it before loading.
    ImageLoader.Builder()
        .url(url)
        .into(this)
        .load()
}

/**
 * 图片加载构建器。
 * Image loader builder for customizable request.
 */
fun ImageView.url(url: String): ImageLoader.Builder {
    // Returns the builder unstarted, so the caller must still call load().
    return ImageLoader.Builder()
        .url(url)
        .into(this)
}
