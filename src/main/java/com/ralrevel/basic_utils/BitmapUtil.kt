/*
 * Provides bitmap helpers: cropping, rotating and scaling through Bitmap.createBitmap, re-encoding
 * through an in-memory JPEG to lower quality or sample size, reading image dimensions without
 * decoding pixels, and writing a bitmap to a file. Each method that takes a bitmap first passes it
 * through isEmptyBitmap and returns null (false for saveBitmap) when it is empty. saveBitmap
 * depends on the private createFile and ensureDirectory to remove any existing file and create
 * parent directories before it opens the output stream.
 */
package com.ralrevel.basic_utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.annotation.IntRange
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    /**
     * A null bitmap, or one with zero width or zero height, counts as empty.
     */
    private fun isEmptyBitmap(bitmap: Bitmap?): Boolean {
        return bitmap == null || bitmap.width == 0 || bitmap.height == 0
    }

    /**
     * 裁剪图片
     *
     * @param bitmap 图片Bitmap
     * @param x      左上角x坐标
     * @param y      左上角y坐标
     * @param width  裁剪的宽度
     * @param height 裁剪的高度
     * @return 裁剪后的图片
     */
    fun cropBitmap(bitmap: Bitmap?, x: Int, y: Int, width: Int, height: Int): Bitmap? {
        if (isEmptyBitmap(bitmap)) {
            return null
        }
        // createBitmap throws IllegalArgumentException unless x + width <= bitmap.width and y +
        // height <= bitmap.height. For example, on a 100x80 bitmap with x = 20, the largest
        // allowed width is 80.
        return Bitmap.createBitmap(bitmap!!, x, y, width, height)
    }

    /**
     * 旋转图片
     *
     * @param bitmap  图片Bitmap
     * @param degree  旋转角度
     * @param centerX 图片中心点x坐标
     * @param centerY 图片中心点y坐标
     * @return 旋转后的图片
     */
    fun rotateBitmap(
        bitmap: Bitmap?,
        degree: Int,
        centerX: Float, centerY: Float
    ): Bitmap? {
        if (isEmptyBitmap(bitmap)) {
            return null
        }
        // Returns the same instance rather than a copy, so recycling the result also recycles the
        // input.
        if (degree == 0) {
            return bitmap
        }
        val matrix = Matrix()
        // The pivot is the rotation centre; rotating 90 degrees about (50, 50) on a 100x100 bitmap
        // keeps the image in place.
        matrix.setRotate((degree).toFloat(), centerX, centerY)
        // The output is the bounding box of the transformed image, so a 100x50 bitmap rotated 90
        // degrees comes back as 50x100; filter = true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 缩放图片
     *
     * @param bitmap Bitmap
     * @param sx     x方向缩放量
     * @param sy     y方向缩放量
     * @return 缩放后的图片
     */
    fun scaleBitmap(bitmap: Bitmap?, sx: Float, sy: Float): Bitmap? {
        if (isEmptyBitmap(bitmap)) {
            return null
        }
        val matrix = Matrix()
        // For example, sx = sy = 0.5 turns a 200x100 bitmap into 100x50.
        matrix.setScale(sx, sy)
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 压缩图片
     *
     * @param bitmap Bitmap
     * @param size   图片压缩后的大小（图片质量指示与压缩程度反比）
     * @return 压缩后的图片
     */
    fun compressBitmap(bitmap: Bitmap?, @IntRange(from = 0, to = 100) size: Int): Bitmap? {
        if (isEmptyBitmap(bitmap)) {
            return null
        }
        val baos = ByteArrayOutputStream()
        // Quality runs from 0 to 100, and lower values give a smaller encoding with more
        // artifacts. Decoding the bytes again keeps the pixel dimensions and loses only detail,
        // and any transparency, because JPEG has no alpha channel.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, size, baos)
        val bytes = baos.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 缩小图片尺寸
     *
     * @param bitmap   Bitmap
     * @param inSample 图片尺寸缩小指示
     * @return 缩小图片尺寸后的图片
     */
    fun downsampleBitmap(bitmap: Bitmap?, inSample: Int): Bitmap? {
        if (isEmptyBitmap(bitmap)) {
            return null
        }
        val options = BitmapFactory.Options()
        // With inSampleSize = 2, a 400x300 image decodes to about 200x150; values of 1 or less act
        // as 1.
        options.inSampleSize = inSample
        val baos = ByteArrayOutputStream()
        // Quality 100 keeps the encoding step close to lossless, so sampling does most of the size
        // reduction.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bytes = baos.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    /**
     * 获取图片尺寸
     *
     * @param file 图片文件
     * @return [width, height]
     */
    fun getImageSize(file: File?): IntArray? {
        // A null file yields [0, 0]; when the file cannot be decoded, the options report -1 for
        // width and height.
        if (file == null) {
            return intArrayOf(0, 0)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 获取图片尺寸
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(file.absolutePath, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * 保存图片
     *
     * @param bitmap Bitmap
     * @param file   文件
     * @param format 压缩类型
     * @return 结果
     */
    fun saveBitmap(
        bitmap: Bitmap?,
        file: File?,
        format: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG
    ): Boolean {
        if (isEmptyBitmap(bitmap)) {
            return false
        }
        // createFile deletes any existing file first, so a file that cannot be deleted makes
        // saving fail before anything is written.
        if (!createFile(file)) {
            return false
        }
        val bos: BufferedOutputStream
        var result = false
        try {
            // FileOutputStream throws FileNotFoundException, a subclass of IOException, when the
            // file cannot be opened.
            bos = BufferedOutputStream(FileOutputStream(file))
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        try {
            // Quality 100 gives the best JPEG or WEBP output; PNG ignores the quality value.
            result = bitmap!!.compress(format, 100, bos)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Closing flushes the buffered bytes to disk. It runs in finally so the file
                // handle is released even when compress throws.
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    // 删除已存在的文件后重新创建
    private fun createFile(file: File?): Boolean {
        if (file == null) return false
        // An existing file is removed so the caller always writes into a fresh empty file; a
        // failed delete stops here.
        if (file.exists() && !file.delete()) {
            return false
        }
        // A path with no parent gives null here, so ensureDirectory returns false and the method
        // returns false.
        if (ensureDirectory(file.parentFile)) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * An existing path counts only if it is a directory; otherwise mkdirs creates it along with
     * any missing ancestors. A null input gives false.
     */
    private fun ensureDirectory(file: File?): Boolean {
        return file?.let {
            if (it.exists()) {
                it.isDirectory
            } else {
                @Suppress("ResultOfMethodCallIgnored")
                it.mkdirs()
            }
        } ?: false
    }
}
