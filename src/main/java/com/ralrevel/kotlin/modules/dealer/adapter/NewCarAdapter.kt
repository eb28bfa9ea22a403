/*
 * Binds each new-car sale listing to a row of item_new_car. BaseQuickAdapter calls convert once
 * per visible row with a recycled holder. convert sets the row's texts, badges, price spans and
 * picture. It then attaches a click listener that opens NewCarSaleDetailActivity with the item's
 * car_id after a login check. Views that can be hidden get an explicit visibility on every bind,
 * so a reused row does not keep the previous item's state.
 */
package com.ralrevel.kotlin.modules.dealer.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.modules.cars.NewCarConfigHelper
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.viewlibrary.IconSpan
import com.tencent.bugly.Bugly
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

class NewCarAdapter(list: MutableList<NewCarSaleItem>)
    : BaseQuickAdapter<NewCarSaleItem, BaseViewHolder>(R.layout.item_new_car, list), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: NewCarSaleItem) {
        helper.getView<View>(R.id.vLine).showView()
        if (item.is_top) {
            // For pinned items the "[IMG]" placeholder becomes the stick-tag icon: the span covers
            // 0 to 5, exactly those five characters, so the space and title stay plain text.
            val spannableString = SpannableString("[IMG] ${item.title}")
            spannableString.setSpan(IconSpan(Bugly.applicationContext, R.drawable.ic_car_stick_tag,
                    context.dip(26.0f), context.dip(15.0f)), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.getView<TextView>(com.peldevia.amoycar.R.id.tv_title).text = spannableString
        } else {
            helper.setText(com.peldevia.amoycar.R.id.tv_title, item.title)
        }
        val llIconVideo = helper.getView<LinearLayout>(R.id.ll_icon_video)
        if (item.is_has_video) {
            llIconVideo.showView()
        } else {
            llIconVideo.goneView()
        }
        val tvGuiding = helper.getView<TextView>(R.id.tv_guiding)
        tvGuiding.text = "指导价${item.guiding_price ?: ""}万"
        // The text is set even when guiding_price is null, but the view is gone unless the price
        // is non-empty, so the bare "指导价万" form never shows.
        tvGuiding.showOrGone(!item.guiding_price.isNullOrEmpty())
        helper.setText(R.id.tv_color, item.color_info)
        helper.setText(R.id.tv_location, item.location_info)
        val price = (item.wholesale_price ?: "").trim()
        val spannableString = SpannableString("${price}万")
        // Only the trimmed digits get the 16dp size, and the trailing unit character keeps the
        // layout's size. For "12.5" the span covers 0 to 4, leaving index 4 unstyled.
        spannableString.setSpan(AbsoluteSizeSpan(context.dip(16)), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.getView<TextView>(com.peldevia.amoycar.R.id.tv_price).text = spannableString

        val tvAppraise = helper.getView<TextView>(R.id.tv_appraise)
        tvAppraise.text = item.balance
        // A null trend is looked up in NewCarConfigHelper.colorMap under the key "0".
        tvAppraise.textColor = Color.parseColor(NewCarConfigHelper.colorMap[item.trend
                ?: "0"])
        helper.setText(R.id.tv_publish_time, item.publish_time)

        ImageLoaderProvider.loader.loadImage(context, item.car_pic, R.drawable.ic_no_car_pic, helper.getView(R.id.iv_car_pic))

        // The listener is set again on every bind so it captures the current item, and navigation
        // happens only inside the LoginUtils.checkLogin callback.
        helper.itemView.setSingleClickListener {
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    AnkoInternals.internalStartActivity(context, NewCarSaleDetailActivity::class.java, arrayOf("car_id" to item.car_id, "src" to "名片页-新车批售列表"))
                }
            })
        }
    }
}
