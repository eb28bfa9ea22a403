/*
 * Focus listener that, when its view gains focus, clears the filter's selected indices and redraws
 * the list; losing focus does nothing.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import android.view.View
import com.ralrevel.price.data.CarBookFilterInfo
import com.peldevia.adapterlibrary.adapter.RBAdapter

class FocusClearListener(
  private val info: CarBookFilterInfo?,
  private val adapter: RBAdapter<*>
) : View.OnFocusChangeListener {
  override fun onFocusChange(v: View?, hasFocused: Boolean): Unit {
    if(hasFocused) {
      // A null info or selectedIndex skips the clear, but the adapter is still refreshed.
      info?.selectedIndex?.clear()
      adapter.refresh()
    }
  }
}
