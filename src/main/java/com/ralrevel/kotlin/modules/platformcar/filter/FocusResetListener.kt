/*
 * Focus listener that, on gaining focus, empties the filter's selected indices and redraws the
 * list; losing focus is ignored.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import android.view.View
import com.ralrevel.price.data.CarBookFilterInfo
import com.peldevia.adapterlibrary.adapter.RBAdapter

class FocusResetListener(
  private val info: CarBookFilterInfo?,
  private val adapter: RBAdapter<*>
) : View.OnFocusChangeListener {
  override fun onFocusChange(v: View?, hasFocus: Boolean): Unit {
    if(hasFocus) {
      // With a null info the clear is skipped, yet refresh still runs.
      info?.selectedIndex?.clear()
      adapter.refresh()
    }
  }
}
