/*
 * Binds one dialog row for the recycler adapter: the item's title and sub_content go into two text
 * views, with null shown as empty text.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.R
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.data.CarBaseInfo

object DialogContentConverter : ItemConverter<Any> {

  override fun convert(helper: ViewHelper, item: Any) {
    // Throws ClassCastException for any item that is not a DialogContent.
    bindItem(helper = helper, item = item as CarBaseInfo.CarDetailTag.DialogContent)
  }

  fun bindItem(helper: ViewHelper, item: CarBaseInfo.CarDetailTag.DialogContent) {
    helper.setText(R.id.item_title, item.title ?: "")
    helper.setText(R.id.item_content, item.sub_content ?: "")
  }
}
