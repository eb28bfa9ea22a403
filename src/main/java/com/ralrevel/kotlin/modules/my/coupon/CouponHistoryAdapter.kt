/*
 * Binds each CouponItemInfo to an invalid-coupon row. The type given at construction picks the tag
 * icon for every row. Each coupon's type id decides which price, unit and description views stay
 * visible and how the price name is formatted. LoadMoreModule gives the paging footer that
 * CouponHistoryFragment drives.
 */
package com.ralrevel.kotlin.modules.my.coupon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.data.CouponItemInfo
import com.ralrevel.price.R

/**
 * 优惠券历史记录Adapter
 */
class CouponHistoryAdapter constructor(
        private val type: String
) : BaseQuickAdapter<CouponItemInfo, BaseViewHolder>(R.layout.layout_item_list_coupon_invalid),
        LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CouponItemInfo) {
        // Only "1" shows the used icon; any other value, including "2" or an empty string, shows
        // the overdue icon.
        if (type == "1") {
            helper.setImageResource(R.id.iv_invalid_tag, R.drawable.icon_coupon_used)
        } else {
            helper.setImageResource(R.id.iv_invalid_tag, R.drawable.icon_coupon_overdued)
        }
        helper.setText(R.id.tv_coupon_name, item.name)
        helper.setText(R.id.tv_price_name, item.type.name)
        helper.setText(R.id.tv_expire_time, item.desc.content)
        helper.setText(R.id.tv_coupon_count, "共" + item.count + "张")
        val couponType = item.type.id
        // setGone hides a view when its flag is true. Id 1 hides the description, only ids 2 and 4
        // show the price unit, and only id 3 shows the discount unit. For example, id 3 shows the
        // description and discount unit and hides the price unit.
        helper.setGone(R.id.tv_price_desc, couponType == 1)
        helper.setGone(R.id.tv_price_unit, couponType != 2 && couponType != 4)
        helper.setGone(R.id.tv_discount_unit, couponType != 3)

        // Overwrites the name set above: for any id but 1 it is trimmed by CouponDiscountFormatter
        // and the description text is filled in.
        if (couponType != 1) {
            helper.setText(R.id.tv_price_name, CouponDiscountFormatter.trimDiscountText(item.type.name))
            helper.setText(R.id.tv_price_desc, item.type.desc)
        } else {
            helper.setText(R.id.tv_price_name, item.type.name)
        }
    }
}
