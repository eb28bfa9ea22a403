/*
 * Shows a scrollable month-by-month calendar in a seven-column grid and lets the user pick one day
 * or a start–end range, which is sent to an OnDateSelectedListener when the confirm view is
 * clicked. setStartTime must be called first. It fills adapter.days from buildDateList, which
 * gives each month a full-width header cell followed by blank filler cells and day cells, and it
 * stores the earliest pickable day in adapter.minDay. Clicks, scrollToToday and restoreSelection
 * all go through selectDay, a small state machine over startDate and endDate that also rewrites
 * the header text and res_date. markInRange and resetInRange paint or clear the cells between the
 * two ends, found by their positions in adapter.days.
 */
package com.ralrevel.kotlin.modules.job_log.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Cells are matched by Date.time in milliseconds, so each date stored or compared here is first
 * cut to midnight by a format-then-parse round trip with yyyy-MM-dd.
 */
class CalendarWidget @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, 0) {
    var rv: RecyclerView
    var adapter = CalendarAdapter()
    // The current selection ends are cell objects taken from adapter.days, so setting their state
    // changes what those cells show after the next notifyDataSetChanged.
    private var startDate: CalendarDay? = null
    private var endDate: CalendarDay? = null
    // Holds a yyyy-MM-dd string. buildDateList reads only its year and month, while setStartTime
    // uses the full day.
    private var startTime: String = ""
    private var onDateSelected: OnDateSelectedListener? = null
    var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    // The text passed to the listener. It is the raw string from setHeadText, the start day once a
    // start is picked, or "start 至 end" once a range is complete.
    var res_date: String = ""

    // TYPE_START through TYPE_NONE are values for CalendarDay.state. TYPE_DAY is the viewType
    // given to month header cells, and DEFAULT_ROW is the viewType the span lookup treats as a
    // one-column cell.
    companion object {
        val TYPE_START = 1
        val TYPE_END = 2
        val TYPE_IN_RANGE = 3
        val TYPE_NONE = 4
        val TYPE_DAY = 6
        val DEFAULT_ROW = 5
        val TAG = "CalendarWidget"
    }

    interface OnDateSelectedListener {
        fun onRangeSelected(startDate: String, endDate: String, resDate: String)
        fun onSingleDateSelected(date: String, resDate: String)
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_view_calendar, this, true)
        val btnConfirm: TextView = findViewById(R.id.tv_calendar_confirm)
        findViewById<TextView>(R.id.tv_cancel)
        rv = findViewById(R.id.rv)
        rv.adapter = adapter
        val layoutManager = GridLayoutManager(context, 7)
        // A cell whose viewType is DEFAULT_ROW takes one of the 7 columns. Every other cell,
        // including month headers tagged TYPE_DAY, fills the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapter.days[position].viewType == DEFAULT_ROW -> {
                        1
                    }
                    else -> {
                        7
                    }
                }
            }
        }
        rv.layoutManager = layoutManager
        rv.addItemDecoration(MonthDecoration())
        adapter.onItemClickListener = object : CalendarAdapter.OnItemClickListener {
            // Today is cut to midnight, so today's own cell passes the "not after today" test. A
            // cell with a null date gets past this filter, and selectDay then ignores it if it is
            // a month header or has no label.
            override fun onItemClick(v: View, i: Int) {
                // only days from the minimum day up to today can be picked
                if (adapter.days[i].date == null
                        || (adapter.days[i].date!!.time <= simpleDateFormat.parse(simpleDateFormat.format(Date())).time
                                && (adapter.minDay == null || !(adapter.days[i].date!!.time < adapter.minDay!!.date!!.time)))) {
                    selectDay(adapter.days[i])
                }
            }
        }
        // With no start picked, only a toast is shown. Otherwise the single-date or range callback
        // receives yyyy-MM-dd strings plus res_date.
        btnConfirm.setSingleClickListener {
            when {
                startDate == null -> {
                    Toast.makeText(context, "请选择开始日期", Toast.LENGTH_SHORT).show()
                }
                endDate == null -> {
                    // endDate is only ever set while startDate is set, so reaching this branch
                    // means just one day is picked.
                    onDateSelected?.onSingleDateSelected(simpleDateFormat.format(startDate!!.date), res_date)
                }
                else -> {
                    onDateSelected?.onRangeSelected(simpleDateFormat.format(startDate!!.date), simpleDateFormat.format(endDate!!.date), res_date)
                }
            }
        }
    }

    // Builds the header label as unpadded "month-day" followed by a Chinese weekday word. The
    // input must be yyyy-MM-dd, or parse throws.
    private fun formatDateWithWeekday(date: String): String {
        val d = simpleDateFormat.parse(date)
        val calendar = Calendar.getInstance()
        calendar.time = d
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val weekday = when (dayOfWeek) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
        // Calendar.MONTH is zero-based, so index 0 becomes 1.
        val month = calendar.get(Calendar.MONTH) + 1
        var date2 = "$month-"
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        date2 = "$date2$day"
        // 使用新字符串和weekday组成新的日期字符串
        return date2 + weekday
    }

    // Shows the formatted day in the header, but keeps the raw string as res_date for the
    // listener.
    fun setHeadText(text: String) {
        findViewById<TextView>(R.id.tv_time_content).text = formatDateWithWeekday(text)
        res_date = text
    }

    fun setOnDateSelected(onDateSelected: OnDateSelectedListener) {
        this.onDateSelected = onDateSelected
    }

    // Appends a fresh month list to adapter.days, then records the start day as minDay. The click
    // handler and scrollToToday use minDay to refuse or clamp days before it.
    fun setStartTime(start: String) {
        startTime = start
        // Uses addAll, so each call adds another full set of months after any cells already
        // present.
        adapter.days.addAll(buildDateList())
        val startCalendarDay = CalendarDay()
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM", Locale.CHINA)
        val date = simpleDateFormat.parse(startTime)
        calendar.time = date
        startCalendarDay.date = date
        startCalendarDay.state = TYPE_NONE
        startCalendarDay.viewType = DEFAULT_ROW
        startCalendarDay.monthTitle = dateFormat.format(date)
        startCalendarDay.label = calendar[Calendar.DAY_OF_MONTH].toString()
        adapter.minDay = startCalendarDay
        adapter.notifyDataSetChanged()
    }

    // Selects a range ending today that starts up to 6 days earlier but never before minDay, then
    // scrolls toward the end cell. With no prior selection, the first selectDay call sets the
    // start and the second sets the end.
    fun scrollToToday() {
        val calendar = Calendar.getInstance()
        val today = calendar.time
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val simpleDateFormat1 = SimpleDateFormat("yyyy-MM")
        val endCalendarDay = CalendarDay()
        endCalendarDay.state = TYPE_END
        endCalendarDay.viewType = DEFAULT_ROW
        endCalendarDay.date = simpleDateFormat.parse(simpleDateFormat.format(today))
        endCalendarDay.label = calendar[Calendar.DAY_OF_MONTH].toString()
        endCalendarDay.monthTitle = simpleDateFormat1.format(today)
        // Counts whole days between today and minDay. If minDay is 3 days back, diffDay is -3. If
        // it is 10 days back, diffDay is -6. If minDay is today, diffDay is 0, both loops hit the
        // same cell, and selectDay ignores the second pick, so only one day is selected.
        val diffDay = if (adapter.minDay != null) {
            val dayCount = abs((endCalendarDay.date!!.time - adapter.minDay!!.date!!.time) / 1000 / 60 / 60 / 24).toInt().apply {
                ignore()
            }
            if (dayCount < 6) dayCount * -1 else -6
        } else {
            -6
        }

        calendar.add(Calendar.DAY_OF_MONTH, diffDay)
        val startToday = calendar.time
        val startCalendarDay = CalendarDay()
        startCalendarDay.state = TYPE_START
        startCalendarDay.viewType = DEFAULT_ROW
        startCalendarDay.date = simpleDateFormat.parse(simpleDateFormat.format(startToday))
        startCalendarDay.label = calendar[Calendar.DAY_OF_MONTH].toString()
        startCalendarDay.monthTitle = simpleDateFormat1.format(startToday)
        // The start is selected before the end because selectDay treats the first pick on an empty
        // selection as the start.
        for (i in adapter.days) {
            if (i.date != null) {
                if (startCalendarDay.date!!.time == i.date!!.time) {
                    selectDay(i)
                }
            }
        }
        for (i in adapter.days) {
            if (i.date != null) {
                if (endCalendarDay.date!!.time == i.date!!.time) {
                    selectDay(i)
                }
            }
        }
        adapter.notifyDataSetChanged()
        // Scrolls to 14 adapter positions before the TYPE_END cell, clamped at 0, so up to 14
        // items show above it. The positions include header and filler cells.
        for (i in adapter.days.indices) {
            if (adapter.days[i].state == TYPE_END) {
                var pos = i - 14
                pos = if (pos <= 0) 0 else pos
                rv.scrollToPosition(pos)
            }
        }
    }

    // Re-applies an earlier start and end given as yyyy-MM-dd strings, skipping any that are
    // empty. Each day is matched to a cell by its midnight timestamp and fed through selectDay in
    // start-then-end order.
    fun restoreSelection(lastStartTime: String, lastEndTime: String) {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        if (lastStartTime.isNotEmpty()) {
            val date = simpleDateFormat.parse(lastStartTime)
            for (i in adapter.days) {
                if (i.date != null) {
                    if (date.time == i.date!!.time) {
                        selectDay(i)
                    }
                }
            }

        }
        if (lastEndTime.isNotEmpty()) {
            val date = simpleDateFormat.parse(lastEndTime)
            for (i in adapter.days) {
                if (i.date != null) {
                    if (date.time == i.date!!.time) {
                        selectDay(i)
                    }
                }
            }
        }
        // The loop does not stop at the first match, so it scrolls relative to the last start or
        // end cell in the list.
        for (i in adapter.days.indices) {
            if (adapter.days[i].state == TYPE_END || adapter.days[i].state == TYPE_START) {
                var pos = i - 14
                pos = if (pos <= 0) 0 else pos
                rv.scrollToPosition(pos)
            }
        }
    }

    // Ignores month headers and cells with a null or empty label. It throws if day is null.
    private fun selectDay(day: CalendarDay?) {
        if (day!!.viewType != TYPE_DAY && !day.label.isNullOrEmpty()) {
            if (startDate == null) {
                //start
                startDate = day
                day.state = TYPE_START
                val text = simpleDateFormat.format(startDate!!.date)
                findViewById<TextView>(R.id.tv_time_content).text = formatDateWithWeekday(text)
                res_date = simpleDateFormat.format(startDate!!.date)
            } else if (endDate == null) {
                // Picking the start day again while no end is set does nothing.
                if (startDate != day) {
                    // A day earlier than the current start replaces it as the start, rather than
                    // becoming the end.
                    if (day.date!!.time < startDate!!.date!!.time) {
                        startDate!!.state = TYPE_NONE
                        startDate = day
                        day.state = TYPE_START
                        val text = simpleDateFormat.format(startDate!!.date)
                        findViewById<TextView>(R.id.tv_time_content).text = formatDateWithWeekday(text)
                        res_date = simpleDateFormat.format(startDate!!.date)
                    } else {
                        //mark end
                        endDate = day
                        day.state = TYPE_END
                        // Appends the end to whatever the header currently shows. That is normally
                        // the start text written when the start was picked.
                        findViewById<TextView>(R.id.tv_time_content).text = findViewById<TextView>(R.id.tv_time_content).text.toString() + " 至 " + formatDateWithWeekday(simpleDateFormat.format(endDate!!.date))
                        res_date = simpleDateFormat.format(startDate!!.date) + " 至 " + simpleDateFormat.format(endDate!!.date)
                        markInRange()
                    }
                }
            } else if (startDate != null && endDate != null) {
                // Must run while startDate and endDate still point at the old range, because it
                // finds the cells to clear by their indices.
                resetInRange()
                startDate!!.state = TYPE_NONE
                startDate = day
                day.state = TYPE_START
                val text = simpleDateFormat.format(startDate!!.date)
                findViewById<TextView>(R.id.tv_time_content).text = formatDateWithWeekday(text)
                res_date = simpleDateFormat.format(startDate!!.date)
                endDate!!.state = TYPE_NONE
                endDate = null
                // Set again because the new day may be the old end cell, which the line before
                // would have marked TYPE_NONE.
                day.state = TYPE_START

            }
            adapter.notifyDataSetChanged()
        }
    }

    // Marks cells strictly between the start and end positions in adapter.days as TYPE_IN_RANGE,
    // skipping cells whose label is empty.
    private fun markInRange() {
        if (endDate != null && startDate != null) {
            val startIndex = adapter.days.indexOf(startDate!!)
            val endIndex = adapter.days.indexOf(endDate!!)
            for (i in (startIndex + 1) until endIndex) {
                val calendarDay = adapter.days[i]
                if (calendarDay.label!!.isNotEmpty()) {
                    calendarDay.state = TYPE_IN_RANGE
                }
            }
        }
    }

    // Sets every cell strictly between the current start and end positions back to TYPE_NONE,
    // whatever its label.
    private fun resetInRange() {
        if (endDate != null && startDate != null) {
            val startIndex = adapter.days.indexOf(startDate!!)
            val endIndex = adapter.days.indexOf(endDate!!)
            for (i in (startIndex + 1) until endIndex) {
                val calendarDay = adapter.days[i]
                calendarDay.state = TYPE_NONE
            }
        }
    }

    // Builds one header cell per month, from startTime's month through the current month. Each
    // header is followed by blank leading cells, one cell per day, and blank trailing cells, so
    // every month fills whole 7-column rows starting on Sunday.
    private fun buildDateList(): ArrayList<CalendarDay> {
        val dateModelList = ArrayList<CalendarDay>()
        try {
            //current instance
            val calendar = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

            //start year and month
            val monthFormat = SimpleDateFormat("yyyy-MM", Locale.CHINA)
            val date = monthFormat.parse(startTime)
            calendar.time = date
            val startYear = calendar[Calendar.YEAR]
            val startMonth = calendar[Calendar.MONTH]
            val calendarN = Calendar.getInstance()
            val endYear = calendarN[Calendar.YEAR]
            val endMonth = calendarN[Calendar.MONTH]
            // Month distance between the start month and now. Two months apart gives 2, so end
            // becomes the first day of the current month and three months are generated.
            val count = abs((endYear - startYear) * 12 + (endMonth - startMonth))
            calendar.add(Calendar.MONTH, count)
            val end = dateFormat.parse(dateFormat.format(Date(calendar.timeInMillis)))
            // Moves back to the start month's first day at midnight, which matches the first-day
            // end bound.
            calendar.time = dateFormat.parse(dateFormat.format(date))
            //set to first day
            calendar[Calendar.DAY_OF_MONTH] = 1
            // A separate Calendar steps through the days of each month while calendar steps
            // through months.
            val oldCalendar = calendar.let { Calendar.getInstance() }
            while (calendar.timeInMillis <= end.time) {
                val monthCell = CalendarDay()
                monthCell.date = calendar.time
                monthCell.monthTitle = monthFormat.format(monthCell.date)
                monthCell.viewType = TYPE_DAY
                dateModelList.add(monthCell)  //add month
                oldCalendar.time = calendar.time
                oldCalendar[Calendar.DAY_OF_MONTH] = 1
                val startTimeMonth = calendar.time
                // Adding one month and then subtracting a day gives the last day of the month,
                // which is used as the inner loop's bound.
                oldCalendar.add(Calendar.MONTH, 1)
                oldCalendar.add(Calendar.DAY_OF_MONTH, -1)
                val endTimeMonth = oldCalendar.time
                oldCalendar[Calendar.DAY_OF_MONTH] = 1
                Log.d(TAG, "月份的开始日期:${dateFormat.format(startTimeMonth)}---------结束日期:${dateFormat.format(endTimeMonth)}")
                while (oldCalendar.timeInMillis <= endTimeMonth.time) {
                    // The first day gets one blank per column before it, counted from Sunday.
                    // Monday gets 1 and Saturday gets 6, while Sunday needs none.
                    if (oldCalendar[Calendar.DAY_OF_MONTH] == 1) {
                        when (oldCalendar[Calendar.DAY_OF_WEEK]) {
                            Calendar.MONDAY -> {
                                addEmptyCells(dateModelList, 1, monthCell.monthTitle!!)
                            }
                            Calendar.TUESDAY -> {
                                addEmptyCells(dateModelList, 2, monthCell.monthTitle!!)
                            }
                            Calendar.WEDNESDAY -> {
                                addEmptyCells(dateModelList, 3, monthCell.monthTitle!!)
                            }
                            Calendar.THURSDAY -> {
                                addEmptyCells(dateModelList, 4, monthCell.monthTitle!!)
                            }
                            Calendar.FRIDAY -> {
                                addEmptyCells(dateModelList, 5, monthCell.monthTitle!!)
                            }
                            Calendar.SATURDAY -> {
                                addEmptyCells(dateModelList, 6, monthCell.monthTitle!!)
                            }
                        }
                    }
                    val cdEntity = CalendarDay()
                    cdEntity.date = oldCalendar.time
                    cdEntity.label = oldCalendar[Calendar.DAY_OF_MONTH].toString()
                    cdEntity.monthTitle = monthCell.monthTitle
                    dateModelList.add(cdEntity)
                    // The last day is followed by enough blanks to finish its row. Sunday gets 6
                    // and Friday gets 1, while Saturday needs none.
                    if (oldCalendar.timeInMillis == endTimeMonth.time) {
                        when (oldCalendar[Calendar.DAY_OF_WEEK]) {
                            Calendar.SUNDAY -> {
                                addEmptyCells(dateModelList, 6, monthCell.monthTitle!!)
                            }
                            Calendar.MONDAY -> {
                                addEmptyCells(dateModelList, 5, monthCell.monthTitle!!)
                            }
                            Calendar.TUESDAY -> {
                                addEmptyCells(dateModelList, 4, monthCell.monthTitle!!)
                            }
                            Calendar.WEDNESDAY -> {
                                addEmptyCells(dateModelList, 3, monthCell.monthTitle!!)
                            }
                            Calendar.THURSDAY -> {
                                addEmptyCells(dateModelList, 2, monthCell.monthTitle!!)
                            }
                            Calendar.FRIDAY -> {
                                addEmptyCells(dateModelList, 1, monthCell.monthTitle!!)
                            }
                        }
                    }
                    oldCalendar.add(Calendar.DAY_OF_MONTH, 1)
                }
                calendar.add(Calendar.MONTH, 1)
            }
        } catch (e: Exception) {

        }
        // Any exception, such as an unparseable startTime, is swallowed, and the cells built
        // before it are returned.
        return dateModelList
    }


    // Appends `row` filler cells that carry only the month title, so they hold grid columns
    // without a label.
    private fun addEmptyCells(list: MutableList<CalendarDay>, row: Int, monthTitle: String) {
        for (i in 0 until row) {
            list.add(CalendarDay().apply {
                this.monthTitle = monthTitle
            })
        }
    }
}
