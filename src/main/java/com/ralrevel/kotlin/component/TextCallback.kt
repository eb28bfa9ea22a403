/*
 * Declares a listener that receives text or is told to clear.
 */
package com.ralrevel.kotlin.component

interface TextCallback {
    fun onText(text: String)
    fun onClear()
}
