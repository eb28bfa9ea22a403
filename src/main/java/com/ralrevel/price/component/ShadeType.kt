/*
 * Integer codes choosing whether the selection window is a circle or a rectangle.
 */
package com.ralrevel.price.component

object ShadeType {
    const val CIRCLE = 0
    const val RECT = 1
}
