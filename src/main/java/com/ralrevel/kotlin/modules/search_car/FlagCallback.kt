/*
 * Callback contract that delivers a single boolean flag to its implementer.
 */
package com.ralrevel.kotlin.modules.search_car

interface FlagCallback {
  fun onFlag(flag: Boolean)
}
