/*
 * Stateless helper for overlaying an image on a bitmap exactly where a view lies.
 */
package com.ralrevel.kotlin.modules.sellhelp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.peldevia.utillibrary.FileUtils

/**
 * Draws [src], scaled to the view's size, onto [dst] at the view's position.
 */
object  ViewBitmapRenderer {

    fun drawViewToBitmap(src: Bitmap, dst: Bitmap, iv_img: View) {
        val canvas = Canvas(dst)
        val srcRect = Rect(0, 0, iv_img.width, iv_img.height)
        // View x and y are relative to the view's parent, so dst must share the parent's
        // coordinates. A view at (20,40) sized 100x50 fills (20,40) to (120,90).
        val dstRect = Rect(iv_img.x.toInt(), iv_img.y.toInt(), iv_img.x.toInt() + iv_img.width, iv_img.y.toInt() + iv_img.height)
        canvas.drawBitmap(FileUtils.scaleBitmap(src, iv_img.width, iv_img.height), srcRect, dstRect, null)
    }
}
