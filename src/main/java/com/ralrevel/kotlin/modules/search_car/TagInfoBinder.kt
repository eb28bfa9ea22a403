/*
 * Binds a TagInfo row by writing its value into the tv_select text view through the adapter
 * library's view helper.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.R
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private object TagInfoBinder : ItemConverter<EnquiryListFragment.TagInfo> {
  override fun convert(viewHelper: ViewHelper, item: EnquiryListFragment.TagInfo) {
    viewHelper.setText(R.id.tv_select, item.value)
  }
}
