/*
 * Declares a single callback that receives a piece of text.
 */
package com.ralrevel.kotlin.component

interface StringCallback {
    fun onText(text: String)
}
