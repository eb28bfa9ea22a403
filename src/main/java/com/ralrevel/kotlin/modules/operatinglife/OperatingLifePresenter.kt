package com.ralrevel.kotlin.modules.operatinglife

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.interfaces.Error
import com.peldevia.retrofit.interfaces.Progress
import com.peldevia.retrofit.interfaces.Success
import com.peldevia.utillibrary.JsonUtils
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.price.data.PicUrlInfo
import rx.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The operating-years correction: the licence picture is shot or picked, uploaded, and the new start
 * date is reported with the uploaded picture's URL.
 */
class OperatingLifePresenter(private val view: OperateYearsCorrectView) {

    /** The date picker's "yyyy-MM-dd"; an empty or unreadable string gives today. */
    fun parseDate(date: String): Date =
        try { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date) ?: Date() } catch (e: Exception) { Date() }

    /** The server's "timestamp" (seconds) as a date. */
    fun fetchServerTime(): Observable<Date> = HttpUtil.Builder("pro/v1/common/server-time").Obget()
        .applySchedulersWithLife(view)
        .map { BaseModel(it) }
        .filter { it.status }
        .map { Date(com.peldevia.utillibrary.json.JsonUtils.getString2(it.data, "timestamp")!!.toLong() * 1000) }

    fun openCamera(context: Context) {
        QQResult.startForResult(context, Intent(MediaStore.ACTION_IMAGE_CAPTURE)).startForResult(object : OnResultListener {
            override fun onResult(data: Intent) {
                val bitmap = data.extras?.get("data") as? Bitmap ?: return
                val file = File(context.cacheDir, "licence_${System.currentTimeMillis()}.jpg")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                view.showLicensePic(file.path)
            }
        })
    }

    fun choosePicture(context: Context) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        QQResult.startForResult(context, intent).startForResult(object : OnResultListener {
            override fun onResult(data: Intent) {
                val uri = data.data ?: return
                val file = File(context.cacheDir, "licence_${System.currentTimeMillis()}.jpg")
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
                view.showLicensePic(file.path)
            }
        })
    }

    /** Uploads the licence picture; its URL then goes to showUploadResult. */
    fun uploadDealerPicture(dealerId: String, startTime: String, path: String) {
        view.showUploading()
        HttpUtil.Builder().Params("dealer_id", dealerId).Params("start_time", startTime).Path(path)
            .Progress(Progress { progress, total, _ -> view.setUploadProgress(if (total > 0) (progress * 100 / total).toInt() else 0) })
            .Success(Success {
                val model = BaseModel(it)
                if (model.status) view.showUploadResult(JsonUtils.fromJson(model.data, PicUrlInfo::class.java) as PicUrlInfo)
                else view.showUploadFailed()
            })
            .Error(Error { view.showUploadFailed() })
            .uploadPic()
    }

    fun reportDealerYearError(dealerId: String, startTime: String, pic: String?) {
        HttpUtil.Builder("pro/v1/dealer/year-error").Params("dealer_id", dealerId).Params("start_time", startTime)
            .Params("pic", pic ?: "").Obpost()
            .applySchedulersWithLife(view)
            .map { BaseModel(it) }
            .subscribe({ if (it.status) view.onSubmitSuccess() else view.showMessage(it.msg ?: "") }, { view.showMessage("似乎已断开与互联网连接") })
    }
}
