/*
 * Wraps NewCarListFragment's priceList as a bound Kotlin mutable property reference. get and set
 * cast the receiver back to the fragment to reach the field, and name, owner and signature
 * identify that field for reflection.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.data.NewCarConfig
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class PriceListProperty(fragment: NewCarListFragment) : MutablePropertyReference0(fragment) {
  override fun get(): Any? {
    return (receiver as NewCarListFragment).priceList
  }

  /**
   * Only the List type is checked by this cast; element types go unchecked, and a null value
   * fails.
   */
  override fun set(value: Any?) {
    (receiver as NewCarListFragment).priceList = value as List<NewCarConfig>
  }

  override val name: String
    get() = "priceList"

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(NewCarListFragment::class.java)
  }

  override fun getSignature(): String {
    // JVM getter descriptor: takes no arguments and returns java.util.List.
    return "getPriceList()Ljava/util/List;"
  }
}
