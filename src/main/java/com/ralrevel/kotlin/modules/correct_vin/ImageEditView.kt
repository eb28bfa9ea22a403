/*
 * View callbacks, extending BaseView, for swapping two images by index and showing an ImgInfo
 * list.
 */
package com.ralrevel.kotlin.modules.correct_vin

import com.ralrevel.price.data.ImgInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface ImageEditView : BaseView {

    fun swapImages(x: Int, y: Int)

    fun showImages(images: ArrayList<ImgInfo>)
}
