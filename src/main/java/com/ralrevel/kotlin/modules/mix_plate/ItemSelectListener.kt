/*
 * Declares a callback that receives the position of a selected item.
 */
package com.ralrevel.kotlin.modules.mix_plate

interface ItemSelectListener {
    fun onItemSelected(pos: Int)
}
