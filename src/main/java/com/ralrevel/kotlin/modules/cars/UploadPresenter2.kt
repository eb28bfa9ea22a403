/*
 * Uploads images picked by the user and reports each upload's progress and outcome to an
 * EventTracker. Every path first gets a page event and a zero progress value, then is checked as a
 * decodable image and compressed. When useQiniu is true, the original file goes through
 * UploadHelper; otherwise the compressed file goes through QiniuHelper. All callbacks report on
 * the activity's UI thread, keyed by the source path.
 */
package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.graphics.BitmapFactory
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.QiniuHelper
import com.ralrevel.kotlin.help.UploadCallback
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.data.UploadFile
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import java.io.File
import java.io.IOException

/**
 * useQiniu defaults to false, so the QiniuHelper route is taken unless a caller sets it.
 */
class UploadPresenter2(val mContext: Context, val mView: EventTracker, val iBaseView: BaseView,
                       val useQiniu: Boolean = false) {

    /**
     * Tracking fires before validation, so a path that is not an image still gets the page event
     * and the zero value before the toast.
     */
    fun upload(path: String) {
        mView.trackPage(path)
        mView.trackEventValue(path, 0)
        uploadImage(path)
    }

    /**
     * Each path gets the same three calls as upload, in list order. An empty list does nothing.
     */
    fun uploadAll(list: List<String>) {
        list.forEach {
            mView.trackPage(it)
            mView.trackEventValue(it, 0)
            uploadImage(it)
        }
    }

    private fun uploadImage(path: String) {
        // A rejected path returns here and gets no further tracker calls.
        if (!isImageFile(path)) {
            ToastUtil2.show(mContext, "你选中的似乎不是图片")
            return
        }
        // Compression runs on both routes, but only the QiniuHelper route uploads its result.
        val compressedImagePath = LubanImageCompressor.compressImage(mContext, path)
        if (useQiniu) {
            val file = UploadFile(File(path), 1)
            UploadHelper.uploadFile(iBaseView.activity().application, file, object : com.ralrevel.qiniu_upload.UploadCallback {
                override fun onSuccess(json: String) {
                    if (json.isNotEmpty()) {
                        // The URL is the "domain" value directly followed by the "pic" value, with
                        // no separator added. An empty json string reports nothing for this path.
                        val imageUrl = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                        // If activity() returns null, the safe call skips the block and the result
                        // is dropped.
                        iBaseView.activity()?.runOnUiThread {
                            mView.trackEventParam(path, imageUrl)
                        }
                    }
                }

                override fun onError(e: IOException) {
                    iBaseView.activity()?.runOnUiThread {
                        mView.trackEvent(path)
                    }
                }

                override fun onProgress(progress: Float) {
                    iBaseView.activity()?.runOnUiThread {
                        // The progress fraction becomes a truncated percent: 0.456 gives 45.
                        mView.trackEventValue(path, (progress * 100).toInt())
                    }
                }
            })
        } else {
            QiniuHelper.upload(iBaseView, mContext, File(compressedImagePath), object : UploadCallback {
                override fun onSuccess(json: String) {
                    if (json.isNotEmpty()) {
                        val imageUrl = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                        iBaseView.activity()?.runOnUiThread {
                            mView.trackEventParam(path, imageUrl)
                        }
                    }
                }


                // Any IOException is reported only as a bare event for the path, with no detail
                // from e.
                override fun onFailure(e: IOException) {
                    iBaseView.activity()?.runOnUiThread {
                        mView.trackEvent(path)
                    }
                }

                override fun onProgress(progress: Float) {
                    iBaseView.activity()?.runOnUiThread {
                        // This applies the same percent rule as the UploadHelper route.
                        mView.trackEventValue(path, (progress * 100).toInt())
                    }
                }
            })
        }
    }

    // Decodes only the bounds; a size of -1 means the file is not a readable image.
    private fun isImageFile(path: String): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outWidth != -1 && options.outHeight != -1
    }
}
