/*
 * Rx mapper that returns the first path of a list; null or empty input throws.
 */
package com.ralrevel.kotlin.modules.seek_car

import rx.functions.Func1

private object FirstPathMapper : Func1<ArrayList<String>, String> {

  override fun call(t: ArrayList<String>?): String {
    return t!![0]
  }
}
