/*
 * Callback contract that hands a mutable map of string parameters to its implementer.
 */
package com.ralrevel.kotlin.modules.search_car

interface ParamsCallback {
  fun onParams(params: HashMap<String, String>)
}
