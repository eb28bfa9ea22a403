// Stand-in for the maker's Qiniu upload SDK: no cloud here; the file goes to the app's server (its upload path), whose address for it is reported.
package com.ralrevel.qiniu_upload

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.ralrevel.qiniu_upload.data.UploadFile
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.FileNotFoundException
import java.io.IOException

class QiniuUploader private constructor(val baseUrl: String) {
    private val handler = Handler(Looper.getMainLooper())
    private val pending = LinkedHashMap<UploadFile, UploadCallback?>()
    private val client = OkHttpClient()

    /** Posts the file to baseUrl's demo/share/uploadPic (part "pic") and replies its {"domain", "pic"}, as the callers join domain and pic. */
    fun upload(file: UploadFile, callback: UploadCallback?) {
        pending[file] = callback
        file.status = 2
        val f = file.file
        Thread {
            val sent = runCatching {
                if (!f.exists()) throw FileNotFoundException(f.path)
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("pic", f.name, RequestBody.create(MediaType.parse("application/octet-stream"), f)).build()
                val reply = client.newCall(Request.Builder().url(baseUrl + "demo/share/uploadPic").post(body).build()).execute().use { JSONObject(it.body()!!.string()) }
                reply.optJSONObject("data")?.takeIf { reply.optInt("status") == 1 } ?: throw IOException(reply.optString("msg"))
            }
            handler.post {
                if (!pending.containsKey(file)) return@post
                pending.remove(file)
                val data = sent.getOrElse { e ->
                    file.status = 3
                    callback?.onError(e as? IOException ?: IOException(e)); return@post
                }
                file.progress = 100; file.status = 1
                callback?.onProgress(1f)
                callback?.onSuccess(JSONObject().put("domain", data.getString("domain")).put("pic", data.getString("pic")).toString())
            }
        }.start()
    }

    fun cancelUpload(file: UploadFile?) { pending.remove(file) }

    fun cancelAll() = pending.clear()

    companion object {
        private var instance: QiniuUploader? = null

        @JvmStatic fun getInstance(application: Application, baseUrl: String): QiniuUploader =
            instance?.takeIf { it.baseUrl == baseUrl } ?: QiniuUploader(baseUrl).also { instance = it }
    }
}
