/*
 * Forwards upload, single-cancel and cancel-all calls to a QiniuUploader for
 * DataLoader.BASE_SERVER plus a trailing slash. No state is kept in this object.
 */
package com.ralrevel.kotlin.help

import android.app.Application
import com.ralrevel.price.data.DataLoader
import com.ralrevel.qiniu_upload.QiniuUploader
import com.ralrevel.kotlin.component.UploadListener
import com.ralrevel.qiniu_upload.data.UploadFile

object UploadHelper {
    private fun getUploader(application: Application): QiniuUploader {
        // Looked up on every call and never stored here.
        return QiniuUploader.getInstance(application, DataLoader.BASE_SERVER + "/")
    }

    fun uploadFile(app: Application, uploadFile: UploadFile, listener: UploadListener?) {
        getUploader(app).upload(uploadFile, listener)
    }

    fun removeFile(app: Application, file: UploadFile?) {
        getUploader(app).cancelUpload(file)
    }

    fun cancelAll(app: Application) {
        getUploader(app).cancelAll()
    }

}
