/*
 * Shared stateless no-argument action that does nothing when invoked.
 */
package com.ralrevel.kotlin.modules.search_car

internal object PlatformCarNoOpAction : () -> Unit {
  override fun invoke() {}
}
