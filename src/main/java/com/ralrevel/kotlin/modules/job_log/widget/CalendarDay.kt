/*
 * Mutable entry for one adapter row; by default it is an in-range day cell with a null date.
 */
package com.ralrevel.kotlin.modules.job_log.widget

import java.util.Date

class CalendarDay {
    var date: Date? = null
    var label: String? = ""
    var monthTitle: String? = ""
    var state = CalendarWidget.TYPE_IN_RANGE
    var viewType = CalendarWidget.DEFAULT_ROW

}
