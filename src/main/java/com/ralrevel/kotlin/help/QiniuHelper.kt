package com.ralrevel.kotlin.help

import android.app.Application
import android.content.Context
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.component.UploadListener
import com.ralrevel.qiniu_upload.data.UploadFile
import java.io.File
import java.io.IOException

/** Uploads one file through UploadHelper and reports to an UploadCallback. */
object QiniuHelper {
    fun upload(view: BaseView, context: Context, file: File, callback: UploadCallback) {
        UploadHelper.uploadFile(context.applicationContext as Application, UploadFile(file.absolutePath, 0), object : UploadListener {
            override fun onSuccess(json: String) = callback.onSuccess(json)
            override fun onProgress(progress: Float) = callback.onProgress(progress)
            override fun onError(e: IOException) = callback.onFailure(e)
        })
    }
}

typealias ImageUploader = QiniuHelper
