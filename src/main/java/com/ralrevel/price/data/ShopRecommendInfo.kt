/*
 * Holds a shop recommendation response: a list of dealer entries and one investment entry. Every
 * property has a default, so each class can be built with no arguments and its values start empty.
 */
package com.ralrevel.price.data

data class ShopRecommendInfo(
        val dealer_info: List<DealerInfo> = listOf(),
        val invest_info: InvestInfo = InvestInfo()
) {
    data class DealerInfo(
            val address: String? = "",
            val car_img: List<String> = listOf(),
            val head_url: String? = "",
            val jump_url: String? = "",
            val name: String? = "",
            val sale_car_count: String? = ""
    )

    data class InvestInfo(
            val icon: String? = "",
            val jump_url: String? = "",
            val subtitle: String? = "",
            val title: String? = ""
    )
}
