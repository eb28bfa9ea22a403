/*
 * Creates an ImageRequest.Builder whose type code selects the result kind: 1 Drawable, 2 Bitmap, 3
 * GIF, 4 File. ImageRequest turns codes 2 to 4 into its bitmap, gif and file flags. Code 1 sets
 * none of them and falls through to the default drawable load.
 */
package com.privetor.imgloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File

/**
 * 统一处理图片加载策略
 */
object ImageLoader2 {

    /**
     * 加载成Drawable
     */
    fun asDrawable(context: Context?): ImageRequest.Builder<Drawable> {
        return ImageRequest.Builder(context,type = 1)
    }
    /**
     * 加载成Bitmap
     */
    fun asBitmap(context: Context?): ImageRequest.Builder<Bitmap> {
        return ImageRequest.Builder(context, type = 2)
    }
    /**
     * 加载成effectGif
     */
    private fun asGif(context: Context?): ImageRequest.Builder<GifDrawable> {
        // This method is private, so GIF builders can only be created inside this object.
        // ImageRequest always cross-fades GIFs.
        return ImageRequest.Builder(context, type = 3)
    }

    /**
     * 加载成file
     */
    fun asFile(context: Context?): ImageRequest.Builder<File> {
        return ImageRequest.Builder(context, type = 4)
    }
}
