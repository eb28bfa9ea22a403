/*
 * View contract receiving either an error message or a count together with its type.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import com.peldevia.viewlibrary.mvp.BaseView

interface PlatformCarFilterView : BaseView {
  fun showError3(str: String)

  fun showCount(str: String, str2: String)
}
