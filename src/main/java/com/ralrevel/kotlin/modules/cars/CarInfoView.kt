package com.ralrevel.kotlin.modules.cars

import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CheckVinModelDetail
import com.ralrevel.price.data.ImgInfo

/** Screen that posts a used car: the image grid and PostCarPersenter report back through it. */
interface CarInfoView : BaseView {
    fun showStep(step: Int)
    fun showConfigCompare(info: CarConfigCmpInfo?)
    fun showVinDetail(detail: CheckVinModelDetail?)
    fun showPictures(list: MutableList<String>?, isShare: Boolean)
    fun showImages(imgList: ArrayList<ImgInfo>)
    fun showVinError(errCode: String?)
    fun showMessage2(rankTip: String)
}
