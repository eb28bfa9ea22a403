/*
 * Sets up a WheelPicker to list the names of NewCarConfigHelper.durationOptions and keep the
 * chosen position in a caller-owned Ref.IntRef. The picker starts at the IntRef's current element,
 * and each scroll writes the new position back to it.
 */
package com.ralrevel.kotlin.modules.cars

import com.aigestudio.wheelpicker.WheelPicker
import kotlin.jvm.internal.Ref

class PostNewCarFragmentCarConfigPicker(private val selectedIndex: Ref.IntRef) : (WheelPicker) -> Unit {
        override fun invoke(dataPicker: WheelPicker) {
            dataPicker.populatePicker()
        }

        private fun WheelPicker.populatePicker() {
            setData(NewCarConfigHelper.durationOptions.map { it.name })
            selectedItemPosition = selectedIndex.element
            setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker, data: Any?, position: Int) {
                    // Writes directly into the shared IntRef, so the caller sees the choice
                    // without any extra callback.
                    selectedIndex.element = position
                }
            })
        }
    }
