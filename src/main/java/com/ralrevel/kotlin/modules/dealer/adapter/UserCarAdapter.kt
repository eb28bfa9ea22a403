/*
 * Binds a dealer's car sources to rows of a caller-chosen layout and routes clicks to one of two
 * detail screens. curTab is compared with DealerCardActivity.TYPE_PLATFORM twice. In convert, only
 * that tab fills the assessed price and the vpr block. In the click handler, it picks
 * CarBasicInfoActivity over EnquireDetailAcitivty. isOwner is never displayed and is only
 * forwarded as an extra to whichever screen opens.
 */
package com.ralrevel.kotlin.modules.dealer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.enquiry.EnquireDetailAcitivty
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.data.UserCarSource
import com.peldevia.utillibrary.LoginUtils
import java.text.MessageFormat
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class
/**
 * layoutId must contain the ids looked up in convert. When curTab equals TYPE_PLATFORM it also
 * needs assess_price, ll_vpr and tv_vpr.
 */
UserCarAdapter(@LayoutRes layoutId: Int, val curTab: String, val isOwner: Boolean, list: MutableList<UserCarSource>)
    : BaseQuickAdapter<UserCarSource, BaseViewHolder>(layoutId, list), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: UserCarSource) {
        helper.setText(com.peldevia.amoycar.R.id.tv_title, item.carName)
        helper.setText(R.id.tv_information, item.desc)
        val imgPlace = helper.getView<ImageView>(R.id.iv_car)
        // The picture is loaded only when the layout provides iv_car.
        if (imgPlace.isNotNull()) {
            ImageLoaderProvider.loader.loadImage(context, item.carPic, R.drawable.img_list_placeholder,
                    R.drawable.enquiry_default_car,imgPlace)
        }
        imgPlace.showOrGone(imgPlace.isNotNull())
        helper.setVisible(R.id.ll_icon_video, item.isHasVideo)
        helper.setText(R.id.tv_publish_time, item.updateTime)
        helper.getView<TextView>(com.peldevia.amoycar.R.id.tv_price).text = item.priceDesc

        // Rows on other tabs leave assess_price and ll_vpr exactly as the layout defines them.
        if (curTab == DealerCardActivity.TYPE_PLATFORM) {
            helper.setText(R.id.assess_price, item.evalPrice + "万元")  //评估价
            //vpr-一致率
            val vpr = item.vpr
            if (vpr.isNotEmptyStr()) {
                // An unparsable vpr counts as 0, and zero or negative values hide the block.
                // "85.5" shows "85.5%", while "0", "-3" or "abc" hide ll_vpr. The raw string, not
                // the parsed float, is what gets displayed.
                val vvpr = vpr.toFloatOrNull() ?: 0f
                if (vvpr > 0) {
                    helper.getView<View>(R.id.ll_vpr).visibility = View.VISIBLE
                    helper.setText(R.id.tv_vpr, MessageFormat.format("{0}%", vpr))
                } else {
                    helper.getView<View>(R.id.ll_vpr).visibility = View.GONE
                }
            } else {
                helper.getView<View>(R.id.ll_vpr).visibility = View.GONE
            }
        }

        // The handler is replaced on each bind so it uses the current item, and navigation runs
        // only from the login callback.
        helper.itemView.onClick {
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    if (curTab == DealerCardActivity.TYPE_PLATFORM) {
                        // The two targets take the car id under different keys, "id" here and
                        // "carid" below. isOwner travels as "fromMyCarList" here and as "isOwner"
                        // below.
                        AnkoInternals.internalStartActivity(context, CarBasicInfoActivity::class.java, arrayOf("id" to
                                item.carId, "isOnSale" to true,
                                "fromMyCarList" to isOwner, "src" to "名片页点击平台车源"))
                    } else {
                        AnkoInternals.internalStartActivity(context, EnquireDetailAcitivty::class.java, arrayOf("isOwner" to
                                isOwner, "carid" to item.carId, "src" to "名片页点击批发车源"))
                    }
                }
            })
        }
    }
}
