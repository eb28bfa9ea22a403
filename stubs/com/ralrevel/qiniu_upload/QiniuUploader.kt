// Stand-in for the maker's Qiniu upload SDK: no cloud here; the file is kept where it is and reported as its own address.
package com.ralrevel.qiniu_upload

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.ralrevel.qiniu_upload.data.UploadFile
import org.json.JSONObject
import java.io.FileNotFoundException

class QiniuUploader private constructor(val baseUrl: String) {
    private val handler = Handler(Looper.getMainLooper())
    private val pending = LinkedHashMap<UploadFile, UploadCallback?>()

    /** Replies {"domain": "file://<folder>/", "pic": "<name>"}, as the callers join domain and pic. */
    fun upload(file: UploadFile, callback: UploadCallback?) {
        pending[file] = callback
        file.status = 2
        handler.post {
            if (!pending.containsKey(file)) return@post
            pending.remove(file)
            val f = file.file
            if (!f.exists()) {
                file.status = 3
                callback?.onError(FileNotFoundException(f.path)); return@post
            }
            file.progress = 100; file.status = 1
            callback?.onProgress(1f)
            callback?.onSuccess(JSONObject().put("domain", "file://" + f.absoluteFile.parent + "/").put("pic", f.name).toString())
        }
    }

    fun cancelUpload(file: UploadFile?) { pending.remove(file) }

    fun cancelAll() = pending.clear()

    companion object {
        private var instance: QiniuUploader? = null

        @JvmStatic fun getInstance(application: Application, baseUrl: String): QiniuUploader =
            instance?.takeIf { it.baseUrl == baseUrl } ?: QiniuUploader(baseUrl).also { instance = it }
    }
}
