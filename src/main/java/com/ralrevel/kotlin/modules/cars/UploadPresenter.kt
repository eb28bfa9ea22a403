package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.help.QiniuHelper
import com.ralrevel.kotlin.help.UploadCallback
import com.ralrevel.price.R
import com.ralrevel.price.data.UploadInfo
import com.ralrevel.price.util.JsonUtil
import java.io.File
import java.io.IOException

/** A screen that uploads its certificate pictures through UploadPresenter. */
interface UploadViewContract : BaseView {
    fun onUploadProgress(uploadInfo: UploadInfo, progress: Float)
    /** One picture is up: uploadInfo.url holds its remote url. */
    fun onUploadStart(uploadInfo: UploadInfo)
    fun onAllUploaded()
    fun onPartialFailure()
    fun onUploadFailed(uploadInfo: UploadInfo)
}

/**
 * Uploads a batch of local pictures one by one in parallel and reports each to mView; once every
 * picture has finished, onAllUploaded when all went up, else onPartialFailure.
 */
class UploadPresenter(val mContext: Context, val mView: UploadViewContract) {

    val orangeGradient get() = gradient(R.color.yellow_fba27b, R.color.yellow_ff6600)
    val blueGradient get() = gradient(R.color.blue_00aeff, R.color.blue_2a8cff)

    private fun gradient(from: Int, to: Int) = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(ContextCompat.getColor(mContext, from), ContextCompat.getColor(mContext, to)))

    fun uploadAll(list: List<UploadInfo>) {
        var finished = 0
        val done = { info: UploadInfo ->
            if (info.success) mView.onUploadStart(info) else mView.onUploadFailed(info)
            if (++finished == list.size) {
                if (list.all { it.success }) mView.onAllUploaded() else mView.onPartialFailure()
            }
        }
        list.forEach { info ->
            info.success = false
            QiniuHelper.upload(mView, mContext, File(info.img), object : UploadCallback {
                override fun onSuccess(json: String) {
                    info.url = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                    info.success = json.isNotEmpty()
                    mView.activity()?.runOnUiThread { done(info) }
                }

                override fun onFailure(e: IOException) {
                    mView.activity()?.runOnUiThread { done(info) }
                }

                override fun onProgress(progress: Float) {
                    mView.activity()?.runOnUiThread { mView.onUploadProgress(info, progress) }
                }
            })
        }
    }

    /** The path of an uploaded url without its domain, e.g. "http://host/a/b.jpg" gives "a/b.jpg". */
    fun stripDomain(url: String?): String {
        if (url == null || !url.startsWith("http")) return url ?: ""
        return (Uri.parse(url).path ?: "").removePrefix("/")
    }

    /** Asks before leaving a started certification; onAbandon runs when the user confirms. */
    fun showAbandonDialog(onAbandon: () -> Unit) {
        DialogBuilder2(mContext)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setMessage("是否放弃本次认证?")
                .setSureText2("放弃")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener(View.OnClickListener { onAbandon() })
                .create()
                .show()
    }
}
