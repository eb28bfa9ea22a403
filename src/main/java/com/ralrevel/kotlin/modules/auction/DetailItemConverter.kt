package com.ralrevel.kotlin.modules.auction

import com.ralrevel.price.data.AuctionDetailInfo
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.R

/**
 * Fills one detail row; tv_value comes from the com.ralrevel.price R class, tv_name from
 * com.peldevia.amoycar.
 */
internal object DetailItemConverter : ItemConverter<AuctionDetailInfo.DetailBean> {
    override fun convert(helper: ViewHelper, item: AuctionDetailInfo.DetailBean) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(com.ralrevel.price.R.id.tv_value, item.value)
    }

}
