/*
 * Sets up the wheel date picker to show and select the current date, with years beginning at 2000.
 */
package com.ralrevel.kotlin.modules.seek_car

import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import java.util.Date

private object DatePickerConfigurer : (CustomMaxDateWheelDatePicker) -> Unit {

  override fun invoke(datePicker: CustomMaxDateWheelDatePicker) {

    datePicker.setDate(Date())
        .setStartYear(2000)
        .selectDate(Date())
  }
}
