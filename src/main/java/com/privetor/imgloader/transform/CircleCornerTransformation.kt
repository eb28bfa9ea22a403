/*
 * Center-crops a bitmap to the requested size, then redraws it with corners rounded to a fixed
 * radius, as a Glide transformation. Equality, hash and disk-cache key all come from the key
 * string plus the radius, so instances with the same radius match each other in caches.
 */
package com.privetor.imgloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import jp.wasabeef.glide.transformations.BitmapTransformation
import java.security.MessageDigest

class CircleCornerTransformation @JvmOverloads constructor(private val radius: Int = 0) : BitmapTransformation() {
    private val version = 1
    private val key = "com.privetor.imgloader.transform.CircleCornerTransformation$version"

    override fun hashCode(): Int {
        // For radius 8 this gives key.hashCode() + 8000.
        return key.hashCode() + radius * 1000
    }

    override fun equals(other: Any?): Boolean {
        return if (other is CircleCornerTransformation) {
            other.radius == radius
        } else false
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is appended as text, so radius 8 digests the key string followed by "8".
        messageDigest.update((key + radius).toByteArray(Key.CHARSET))
    }

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        // Cropping first makes the rounded rectangle match outWidth by outHeight.
        return roundCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight))
    }

    private fun roundCorners(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // A pooled bitmap is reused when one fits; otherwise a new one is allocated.
        val result = pool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // Only the rounded rectangle is painted from the shader; a radius of 0 draws a plain
        // rectangle.
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
        return result
    }
}
