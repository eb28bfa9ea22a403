/*
 * Stateless no-argument action whose invoke has no effect.
 */
package com.ralrevel.kotlin.modules.seek_car

internal object SeekCarVinNoOpAction : () -> Unit {
  override fun invoke() {}
}
