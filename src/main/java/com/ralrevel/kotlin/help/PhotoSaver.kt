/*
 * Saves an image from a URL into the device gallery. saveImageWithPermission asks for storage
 * permissions, and only once they are granted does loadBitmapAsync show a loading state and load
 * the bitmap on a background thread. saveBitmap then writes the file, asks the media scanner to
 * index it, and on the UI thread hides the loading state and calls back.
 */
package com.ralrevel.kotlin.help

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.peldevia.utillibrary.FileUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.doAsync
import java.io.File

/**
 * 把图片保存到本地相册的工具：
 * doAsync 加载图片 → ComstonedCamera.BitmapCompressor 保存到给定路径 → 通知相册扫描。
 */
object PhotoSaver {

    /** 在子线程调用：把 [bitmap] 写到 ComstonedCamera.BitmapCompressor 给出的路径，完成后在主线程回调 [function]。 */
    fun saveBitmap(mView: BaseView, bitmap: Bitmap?, function: () -> Unit) {
        // The same fresh path is used for writing the file and for the scan request.
        val currentPhotoPath = BitmapCompressor.createSavePath(mView.activity())
        BitmapCompressor.saveBitmap(bitmap, currentPhotoPath)
        // The scan broadcast is what makes the written file show up in the gallery.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(currentPhotoPath)
        intent.data = Uri.fromFile(file)
        mView.activity().sendBroadcast(intent)
        // UI work is posted to the main thread because saveBitmap runs on the doAsync worker.
        mView.activity().runOnUiThread {
            mView.hideLoading()
            function()
        }
    }

    /**
     * 申请存储权限后把 [url] 对应的图片保存到相册。回调 [function] 在主线程执行。
     */
    fun saveImageWithPermission(mView: BaseView, url: String, function: () -> Unit) {
        PermissionRequest.request(mView.activity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            .callback(object : PermitCallback {
                // Only permit is handled, so a refusal leads to no save and no callback.
                override fun permit() {
                    loadBitmapAsync(mView, url, function)
                }
            })
    }

    private fun loadBitmapAsync(mView: BaseView, url: String, function: () -> Unit) {
        // Loading is shown before the worker starts, and saveBitmap hides it when done.
        mView.showLoading()
        doAsync {
            // Loading and saving both stay on the worker thread, which keeps that work off the UI
            // thread.
            val bitmap = FileUtils.loadBitmap(url)
            saveBitmap(mView, bitmap, function)
        }
    }
}
