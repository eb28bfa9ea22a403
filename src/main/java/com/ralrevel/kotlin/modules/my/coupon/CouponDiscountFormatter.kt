/*
 * Strips a unit from coupon names; "折" is checked first, so a name with both symbols loses only
 * its last character.
 */
package com.ralrevel.kotlin.modules.my.coupon

object CouponDiscountFormatter {

    /**
     * 处理优惠券名称：含"折"时去掉最后一个字符，含"￥"时去掉第一个字符
     */
    fun trimDiscountText(content: String): String {
        return if (content.contains("折")) {
            content.substring(0, content.length - 1)
        } else if (content.contains("￥")) {
            content.substring(1)
        } else {
            content
        }
    }
}
