/*
 * These are the callbacks the presenter uses to move the correction screen through choosing a
 * photo, uploading it with percent progress, and submitting.
 */
package com.ralrevel.kotlin.modules.operatinglife

import androidx.annotation.IntRange
import com.ralrevel.price.data.PicUrlInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface OperateYearsCorrectView : BaseView {
    fun setUploadProgress(@IntRange(from = 0, to = 100) progress: Int)
    fun showUploadResult(picUrlInfo: PicUrlInfo)
    fun showLicensePic(picPath: String)
    fun showUploadFailed()
    fun showUploading()
    fun onSubmitSuccess()
}
