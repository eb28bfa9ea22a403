/*
 * Shows a year, month and day picker built from three wheels. `calendar` holds the latest date
 * that can be chosen, and `changedCalendar` holds the date currently chosen. Every wheel change
 * goes through onItemSelected, which trims the month and day lists so nothing past the latest date
 * is offered, then passes the chosen date to the listener from setOnDateChangedListener. setDate
 * moves both calendars but leaves the wheels alone, so refresh or selectDate must follow to
 * rebuild the lists and positions. Both of those move startYear back by yearDateLength whenever it
 * is not -1.
 */
package com.ralrevel.price.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.IntRange
import com.aigestudio.wheelpicker.WheelPicker
import com.ralrevel.price.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomMaxDateWheelDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), WheelPicker.OnItemSelectedListener {
    /**
     * Chosen date, also used as scratch space for working out month lengths; it holds the chosen
     * date again once onItemSelected or selectDate returns.
     */
    private val changedCalendar by lazy { Calendar.getInstance() }
    /**
     * Latest date that can be chosen; starts at the current time and changes only through setDate.
     */
    private val calendar by lazy { Calendar.getInstance() }
    /**
     * First entry of the year wheel; year positions are counted from it.
     */
    private var startYear = 1900
    private var dateListener: (Date) -> Unit = {}

    val yearPicker: WheelPicker
    val monthPicker: WheelPicker
    val dayPicker: WheelPicker

    /**
     * Number of years subtracted from the start year on each refresh, -1 to disable
     */
    var yearDateLength = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_date_picker, this)
        yearPicker = findViewById(R.id.year)
        monthPicker = findViewById(R.id.month)
        dayPicker = findViewById(R.id.day)
        yearPicker.setOnItemSelectedListener(this)
        monthPicker.setOnItemSelectedListener(this)
        dayPicker.setOnItemSelectedListener(this)
        // yearDateLength is still 0 here, so this first refresh keeps startYear at 1900; setting
        // it to -1 afterwards stops later refreshes from shifting it.
        setDate(calendar).refresh()
        yearDateLength = -1
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        val year = getPickerValue(yearPicker).toInt()
        var month = getPickerValue(monthPicker).toInt()

        if (picker.id != R.id.day) {
            if (picker.id == R.id.year) {
                // Months are capped only in the latest year, e.g. a latest Calendar month of 4
                // gives months 1..5; the month is read again because the list may have just been
                // replaced.
                val endMonth = if (year == calendar.get(Calendar.YEAR))
                    calendar.get(Calendar.MONTH) + 1 else 12
                setMonthData(endMonth)
                month = getPickerValue(monthPicker).toInt()
            }
            // From the latest month onward in the latest year, days stop at the latest day; any
            // other month gets its full length.
            if ((year == calendar.get(Calendar.YEAR)) && (month >= calendar.get(Calendar.MONTH) + 1)) {
                setDayData(calendar.get(Calendar.DAY_OF_MONTH))
            } else {
                // last day of the selected month
                changedCalendar.set(Calendar.YEAR, year)
                // month is 1-based, so as a 0-based Calendar month it names the next month; day 1
                // of that month minus one day is the last day of the chosen month, e.g. month 2
                // gives 28 or 29.
                changedCalendar.set(Calendar.MONTH, month + 1 - 1)
                changedCalendar.set(Calendar.DATE, 1)
                changedCalendar.add(Calendar.DATE, -1)
                setDayData(changedCalendar.get(Calendar.DATE))
            }
        }
        val day = getPickerValue(dayPicker).toInt()

        // A day change skips the list rebuild above and only stores the date and notifies the
        // listener.
        changedCalendar.set(Calendar.YEAR, year)
        changedCalendar.set(Calendar.MONTH, month - 1)
        changedCalendar.set(Calendar.DATE, day)
        dateListener(changedCalendar.time)
    }

    fun setOnDateChangedListener(listener: (Date) -> Unit): CustomMaxDateWheelDatePicker {
        this.dateListener = listener
        return this
    }

    /**
     * month is 1-based here; both the limit and the selection move, but the wheels are not
     * updated.
     */
    fun setDate(year: Int, month: Int, day: Int): CustomMaxDateWheelDatePicker {
        calendar.set(year, month - 1, day)
        changedCalendar.set(year, month - 1, day)
        return this
    }

    fun setDate(date: Date): CustomMaxDateWheelDatePicker {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return setDate(calendar)
    }

    fun setDate(calendar: Calendar): CustomMaxDateWheelDatePicker {
        return setDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * @param from first selectable year, 1900 by default
     */
    fun setStartYear(from: Int): CustomMaxDateWheelDatePicker {
        startYear = from
        return this
    }

    /**
     * The value is applied by each later refresh or selectDate call, not here.
     */
    fun withYearDateLength(@IntRange(from = 0, to = Int.MAX_VALUE.toLong()) length: Int): CustomMaxDateWheelDatePicker {
        yearDateLength = length
        return this
    }

    fun refresh() {
        val year = calendar.get(Calendar.YEAR)
        // The shift adds up over calls: with startYear 1900 and yearDateLength 10, two refreshes
        // leave 1880.
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(year)

        val month = calendar.get(Calendar.MONTH) + 1
        setMonthData(month)

        val day = calendar.get(Calendar.DAY_OF_MONTH)
        setDayData(day)

        // The wheel lists start at startYear, 1 and 1, so each value minus that start gives its
        // index.
        yearPicker.selectedItemPosition = year - startYear
        monthPicker.selectedItemPosition = month - 1
        dayPicker.selectedItemPosition = day - 1
    }

    /**
     * m is a 0-based month as Calendar.MONTH reports it; unlike onItemSelected, this method does
     * not call the date listener.
     */
    fun selectDate(year: Int, m: Int, day: Int) {
        val maxYear = calendar.get(Calendar.YEAR)
        val maxMonth = calendar.get(Calendar.MONTH)
        val maxDay = calendar.get(Calendar.DAY_OF_MONTH)
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(maxYear)

        val month = m % 12
        // Earlier years offer all 12 months and the full length of month m; the latest year is
        // capped at the latest month, and at the latest day within that month.
        setMonthData(if (year < maxYear) 12 else maxMonth + 1)
        if (year < maxYear || month < maxMonth) {
            changedCalendar.set(Calendar.YEAR, year)
            // month is 0-based here, so month + 1 names the next month, and stepping back one day
            // from its first day gives the length of month m.
            changedCalendar.set(Calendar.MONTH, month + 1)
            changedCalendar.set(Calendar.DATE, 1)
            changedCalendar.add(Calendar.DATE, -1)
            setDayData(changedCalendar.get(Calendar.DATE))
        } else {
            setDayData(maxDay)
        }

        changedCalendar.set(Calendar.YEAR, year)
        changedCalendar.set(Calendar.MONTH, month)
        changedCalendar.set(Calendar.DATE, day)

        yearPicker.selectedItemPosition = year - startYear
        monthPicker.selectedItemPosition = month
        dayPicker.selectedItemPosition = day - 1
    }

    fun selectDate(date: Date) {
        selectDate(Calendar.getInstance().also { it.time = date })
    }

    fun selectDate(calendar: Calendar) {
        selectDate(
            year = calendar.get(Calendar.YEAR),
            m = calendar.get(Calendar.MONTH),
            day = calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * Defaults to the yyyy-MM-dd pattern in the default locale; passing null makes !! throw
     * NullPointerException.
     */
    fun format2(format: DateFormat? = this.format): String {
        return format!!.format(getSelectedDate())
    }

    fun getSelectedDate(): Date {
        return changedCalendar.time
    }

    private fun getPickerValue(picker: WheelPicker): String {
        return picker.data[picker.currentItemPosition].toString()
    }

    private val format by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * Reads the wheel's last item, so the wheel must already hold data; when that item already
     * equals endDay, the list is left as it is.
     */
    private fun setDayData(endDay: Int) {
        val data = dayPicker.data
        if (data[data.size - 1] == endDay) {
            return
        }
        (1..endDay).toList().also { dayPicker.data = it }
    }

    private fun setMonthData(endMonth: Int) {
        val data = monthPicker.data
        if (data[data.size - 1] == endMonth) {
            return
        }
        (1..endMonth).toList().also { monthPicker.data = it }
    }

    private fun setYearData(endYear: Int) {
        // refresh and selectDate pass the latest year as endYear, so startYear must not move past
        // it.
        if (startYear > endYear) throw IllegalArgumentException("startYear > endYear")
        val data = yearPicker.data
        if (data[0] == startYear && data[data.size - 1] == endYear) {
            return
        }
        (startYear..endYear).toList().also { yearPicker.data = it }
    }

}
