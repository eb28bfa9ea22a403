/*
 * Binds an ImgText item into a row by setting its text and its image resource. Both arguments must
 * be non-null, or the !! operator throws.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import butterknife.R
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.data.ImgText

internal object ImgTextConverter : ItemConverter<ImgText> {
    override fun convert(helper: ViewHelper?, item: ImgText?) {
        helper!!.setText(R.id.text, item!!.text)
        helper.setImageResource(com.ralrevel.price.R.id.img, item.img)
    }
}
