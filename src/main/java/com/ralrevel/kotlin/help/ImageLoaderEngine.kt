/*
 * Adapts ImageLoader2 to Matisse's ImageEngine, so the picker's thumbnails and previews load as
 * circle-cropped bitmaps at a requested size. Each load method drops the request when the uri or
 * target view is null, then builds one ImageLoader2 request and loads it into the view.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.privetor.imgloader.ImageLoader2
import com.ralrevel.matisse.engine.ImageEngine

/**
 * Matisse 选图页面用的图片加载引擎。
 */
class ImageLoaderEngine : ImageEngine {
    override fun loadThumbnail(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        if (uri == null || imageView == null) return
        // Thumbnails are sized resizeX by resizeY, and no placeholder is set here.
        ImageLoader2.asBitmap(context)
            .model(uri)
            .circleCrop(true)
            .override(resizeX, resizeY)
            .loadInto(imageView)
    }

    override fun loadGifThumbnail(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        // GIF thumbnails reuse the static thumbnail path, so they load as bitmaps like any other
        // thumbnail.
        loadThumbnail(context, resizeX, resizeY, imageView, uri)
    }

    override fun loadImage(context: Context?, resizeX: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        if (uri == null || imageView == null) return
        // Full images are forced square: resizeX is used for both width and height, so 720 gives a
        // 720 by 720 request.
        val request = ImageLoader2
            .asBitmap(context)
            .model(uri)
            .override(resizeX, resizeX)
            .circleCrop(true)
        // The placeholder is optional; with null the request is loaded without one.
        if (placeholder != null) request.placeholder(placeholder)
        request.loadInto(imageView)
    }

    override fun loadGifImage(context: Context?, resizeX: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        if (uri == null || imageView == null) return
        // Built exactly like loadImage, so GIFs are also decoded as bitmaps and circle-cropped.
        val request = ImageLoader2
            .asBitmap(context)
            .model(uri)
            .override(resizeX, resizeX)
            .circleCrop(true)
        if (placeholder != null) request.placeholder(placeholder)
        request.loadInto(imageView)
    }

    override fun supportAnimatedGif(): Boolean = true
}
