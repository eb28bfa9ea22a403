/*
 * Callback that receives the chosen entry's name and the value mapped to it.
 */
package com.ralrevel.kotlin.modules.seek_car

interface CarColorSelectListener {
    fun onSelect(name: String, value: String)
}
