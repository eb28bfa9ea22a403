/*
 * Shared no-argument action whose invoke does nothing.
 */
package com.ralrevel.kotlin.modules.seek_car

internal object SeekCarNoOpAction : () -> Unit {
  override fun invoke() {}
}
