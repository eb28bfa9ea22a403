package com.ralrevel.kotlin.modules.cars

import com.peldevia.viewlibrary.mvp.BaseView

/** Upload progress of one image, keyed by its local path (sent by UploadPresenter2). */
interface EventTracker {
    fun trackPage(path: String)
    fun trackEventValue(path: String, progress: Int)
    fun trackEventParam(path: String, url: String)
    fun trackEvent(path: String)
}

/** Notices about a picked image: a hint text, or none. */
interface ImageUploadView {
    fun showImageUrl(msg: String)
    fun showUploadError()
}

/** Screen that holds a PostNewCarImageLayout. */
interface ImageListView : BaseView {
    fun showImageList(list: ArrayList<com.ralrevel.price.data.ImgInfo>)
    fun showError2(msg: String?)
}
