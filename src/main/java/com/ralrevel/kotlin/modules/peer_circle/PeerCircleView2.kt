/*
 * MVP view callbacks for showing an image list and a message.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.price.data.ImgInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface PeerCircleView2 : BaseView {
    fun showImages(images: java.util.ArrayList<ImgInfo>)
    fun showMessage3(message: String?)
}
