/*
 * Shows a popup about pinning a listing to the top, at most once per key. The first call for a key
 * stores a flag, fills the popup from the JSON in data with defaults chosen by key, and runs f
 * only when the confirm button is tapped. Later calls for that key skip the popup, show the
 * success toast and run f at once.
 */
package com.ralrevel.kotlin.help

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.price.R
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.util.JsonUtil
import com.peldevia.dialglibrary.PopupBuilder
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.help.PopupHelper2.PopupFlags

object CarStickPopup {
    fun showStickPopup(mView: BaseView?, anchorView: View, data: String, key: String, f: () -> Unit) {
        if (mView == null || mView.activity2 == null) return
        // Once the flag for key is true, nothing is inflated: the toast and f run synchronously
        // and the method returns.
        if (PopupFlags.getFlag(mView.activity2, key)) {
            ToastUtil2.show(mView.activity2, "操作成功")
            f()
            return
        }
        // The flag is stored before the popup is built, so the next call with this key takes the
        // shortcut above however this popup is closed.
        PopupFlags.putFlag(mView.activity2, key, true)

        var txTitle = ""
        // Default title for each key; an unrecognised key leaves it empty, which only shows if
        // data also has no usable title.
        when (key) {
            "flag_show_new_car_top" -> {
                txTitle = "在优估专业版、大众版中的新车批售里，优先展示本车"
            }
            "popup_my_cars_stick" -> {
                txTitle = "在优估专业版、大众版中，选择车辆所在城市后，优先展示本车"
            }
            "popup_my_enquiry_stick" -> {
                txTitle = "在优估专业版中的同行批发车辆里，优先展示本车"
            }
            else -> {}
        }
        // nullResId stays as the placeholder for unrecognised keys; the popup_my_cars_stick branch
        // picks the same drawable.
        val nullResId = R.drawable.img_pop_up_stick_cars
        var imageResId = nullResId
        when (key) {
            "flag_show_new_car_top" -> {
                imageResId = R.drawable.img_promote
            }
            "popup_my_cars_stick" -> {
                imageResId = R.drawable.img_pop_up_stick_cars
            }
            "popup_my_enquiry_stick" -> {
                imageResId = R.drawable.img_pop_up_stick_enquiry
            }
            else -> {}
        }
        // The title field of data wins over the key default, so under popup_my_enquiry_stick with
        // no title in data that key's default text is shown.
        var txSubTitle = JsonUtil.getString(data, "title")
        if (txSubTitle.isNullOrEmpty()) txSubTitle = txTitle
        var txOthers: String? = JsonUtil.getString(data, "sub_title")
        if (txOthers.isNullOrEmpty()) {
            txOthers = "置顶有效期24小时，到期或者同城市其他车源置顶时，本车置顶将终止"
        }
        val imgUrl = JsonUtil.getString(data, "pic")
        // With a null root, layout attributes on the root of pop_layout_stick are not applied at
        // inflation.
        val inflate = LayoutInflater.from(mView.activity2).inflate(R.layout.pop_layout_stick, null, false)
        val pop_title = inflate.findViewById<View>(R.id.pop_title) as AppCompatTextView
        val pop_message = inflate.findViewById<View>(R.id.pop_message) as TextView
        val iv_main = inflate.findViewById<View>(R.id.iv_pop_act_main) as ImageView
        val txSure = inflate.findViewById<View>(R.id.pop_sure) as TextView
        // Before Android O the title is capped at three lines; on newer versions the layout's own
        // setting stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) pop_title.maxLines = 3
        //设置标题
        pop_title.text = txSubTitle
        //设置内容
        pop_message.text = txOthers
        //设置主图片
        ImageLoaderProvider.getLoader().loadWithPlaceholder(mView.activity2, imgUrl, imageResId, iv_main)
        val build = PopupBuilder(mView.activity2)
                .setContentView(inflate)
                .setTransparentBackground(true)
                .build()
        // On a first showing this listener is the only path that runs f.
        txSure.setOnClickListener(DismissClickListener(build, mView, f))
        PopupHelper3.showPopupWithAlpha(mView.activity2, build, anchorView, Gravity.CENTER, 0.5f)
    }

    class DismissClickListener(val window: PopupWindow, val mView: BaseView, val f: () -> Unit) : View.OnClickListener {
        /**
         * Dismisses first, then shows the toast, then runs f.
         */
        override fun onClick(v: View?) {
            window.dismiss()
            ToastUtil2.show(mView.activity2, "操作成功")
            f()
        }
    }
}
