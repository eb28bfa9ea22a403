package com.ralrevel.kotlin.modules.cars

import android.view.View
import android.widget.EditText
import com.ralrevel.price.R
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.CheckVinModelDetail
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.modules.MvpFragment

/**
 * The used-car page of PostCarActivity: the pictures of the car handed in as the "carInfo"
 * argument, in a PostCarImageLayout, its price, and the bottom button that posts it.
 */
class PostUserCarFragment : MvpFragment(), CarInfoView {
    private lateinit var imgLayout: PostCarImageLayout

    override fun getLayoutId() = R.layout.fragment_post_user_car

    override fun initView() {}

    override fun initData() {
        imgLayout = requireView().findViewById(R.id.img_layout)
        imgLayout.setup(this, null)
        (arguments?.getSerializable("carInfo") as CarInfo?)?.let { imgLayout.setImgList(it); requireView().findViewById<EditText>(R.id.et_price).setText(it.price) }
        // Posting first waits for every photo's upload; the grid then hands the list to showImages.
        requireView().findViewById<View>(R.id.tv_post).setOnClickListener { if (imgLayout.checkCanSubmit()) imgLayout.retryFailed() }
    }

    /** Whether a post has been started here, i.e. the page holds pictures; leaving then asks first. */
    fun isInfoComplete() = !imgLayout.isImgListEmpty()

    // The grid redraws itself; this page shows no step, config or VIN views of its own.
    override fun showStep(step: Int) {}
    override fun showConfigCompare(info: CarConfigCmpInfo?) {}
    override fun showVinDetail(detail: CheckVinModelDetail?) {}
    override fun showPictures(list: MutableList<String>?, isShare: Boolean) {}
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        val carInfo = arguments?.getSerializable("carInfo") as CarInfo
        carInfo.price = requireView().findViewById<EditText>(R.id.et_price).text.toString()
        PostCarPersenter(requireActivity(), this).postCar(carInfo, "", imgList, arguments?.getBoolean("edit") ?: false, false)
    }
    override fun showVinError(errCode: String?) {}
    override fun showMessage2(rankTip: String) = showMessage(rankTip)
}
