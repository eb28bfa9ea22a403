/*
 * Wraps NewCarListFragment's colorList as a bound Kotlin mutable property reference. get and set
 * cast the stored receiver back to the fragment and then read or write the field, while name,
 * owner and signature describe that field to reflection.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.data.NewCarConfig
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class ColorListProperty(fragment: NewCarListFragment) : MutablePropertyReference0(fragment) {
  override fun get(): Any? {
    return (receiver as NewCarListFragment).colorList
  }

  /**
   * The cast checks only that the value is a List, not its element type, and it fails on null.
   */
  override fun set(value: Any?) {
    (receiver as NewCarListFragment).colorList = value as List<NewCarConfig>
  }

  override val name: String
    get() = "colorList"

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(NewCarListFragment::class.java)
  }

  override fun getSignature(): String {
    // JVM getter descriptor: takes no arguments and returns java.util.List.
    return "getColorList()Ljava/util/List;"
  }
}
