/*
 * Rotates a bitmap by a fixed number of degrees as a Glide transformation, ignoring outWidth and
 * outHeight. Equality compares degrees, and the disk-cache key appends the degrees to the key
 * string.
 */
package com.privetor.imgloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import jp.wasabeef.glide.transformations.BitmapTransformation
import java.security.MessageDigest

class RotateTransformation
/**
 * Bitmap rotation degree
 */
(private val degrees: Float) : BitmapTransformation() {
    private val version = 1
    private val key = "com.privetor.imgloader.transform.RotateTransformation$version"

    override fun hashCode(): Int {
        // Degrees are truncated here, so 90.5 and 90.0 share a hash (key hash + 90000) yet are not
        // equal.
        return key.hashCode() + degrees.toInt() * 1000
    }

    override fun equals(other: Any?): Boolean {
        return if (other is RotateTransformation) {
            other.degrees == degrees
        } else false
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((key + degrees).toByteArray(Key.CHARSET))
    }

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val m = Matrix()
        m.postRotate(degrees)
        // The result is sized to the rotated bounds, and filtering smooths the resampled pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, m, true)
    }
}
