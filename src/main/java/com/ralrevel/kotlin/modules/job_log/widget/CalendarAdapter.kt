/*
 * Renders a flat list of CalendarDay entries as month header rows or day cells, picking the layout
 * from each entry's viewType. Clicks on either kind report the adapter position to
 * onItemClickListener. Day cells are styled from their state: TYPE_DAY and TYPE_START get a solid
 * background with white text, and TYPE_END a light tint. Other days are greyed when after today or
 * before minDay. Nothing here calls notify when days or minDay change, so callers must do it after
 * editing them.
 */
package com.ralrevel.kotlin.modules.job_log.widget

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.price.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list indexed by position in getItemCount, getItemViewType and onBindViewHolder;
     * MonthDecoration also reads it to find month titles.
     */
    val days = mutableListOf<CalendarDay>()
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Used only to strip the time of day from now: formatting then parsing gives midnight of
     * today, compared as milliseconds.
     */
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * Optional lower bound for enabled days; when set, its date must be non-null because it is
     * dereferenced with !!.
     */
    var minDay: CalendarDay? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than DEFAULT_ROW is treated as a month header.
        return if (viewType == CalendarWidget.DEFAULT_ROW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_day, parent, false)
            val dayHolder = DayViewHolder(view)
            // layoutPosition is read when the click happens rather than captured here, so a
            // recycled holder reports its current position.
            dayHolder.itemView.setOnClickListener { v ->
                onItemClickListener?.onItemClick(v, dayHolder.layoutPosition)
            }
            dayHolder
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_month, parent, false)
            val monthHolder = MonthViewHolder(view)
            monthHolder.itemView.setOnClickListener { v ->
                onItemClickListener?.onItemClick(v, monthHolder.layoutPosition)
            }
            monthHolder
        }
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun getItemViewType(position: Int): Int {
        return days[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MonthViewHolder) {
            holder.monthText.text = days[position].monthTitle
        } else if (holder is DayViewHolder) {
            holder.dayText.text = days[position].label
            val day = days[position]
            // TYPE_DAY and TYPE_START share white text but use different background drawables.
            if (day.state == CalendarWidget.TYPE_DAY || day.state == CalendarWidget.TYPE_START) {
                if (day.state == CalendarWidget.TYPE_DAY) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_solid_2a8cff_begin)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_solid_2a8cff_end)
                }
                holder.dayText.setTextColor(Color.WHITE)
            } else if (day.state == CalendarWidget.TYPE_END) {
                holder.itemView.setBackgroundColor(Color.parseColor("#d4e8ff"))
                holder.dayText.setTextColor(Color.parseColor("#333333"))
            } else {
                // Every branch sets both background and text color, because a recycled holder
                // keeps the styling of its previous item.
                if (null != days[position].date) {
                    val time = days[position].date!!.time
                    // At 15:30 today, format yields today's date string and parse returns today at
                    // 00:00, so a day dated at today's midnight is not later and stays enabled,
                    // while tomorrow is greyed.
                    val currentTime = dateFormat.parse(dateFormat.format(Date())).time
                    if (time > currentTime) {
                        holder.itemView.setBackgroundColor(Color.WHITE)
                        holder.dayText.setTextColor(Color.GRAY)
                        // Returning early skips the minDay check, which would apply the same grey
                        // style anyway.
                        return
                    }
                }
                if (null != days[position].date && null != minDay) {
                    val currentTime = days[position].date!!.time
                    val minTime = minDay!!.date!!.time
                    if (currentTime < minTime) {
                        holder.itemView.setBackgroundColor(Color.WHITE)
                        holder.dayText.setTextColor(Color.GRAY)
                        return
                    }
                }
                // Default style for days with no date, or days that fall between minDay and today.
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.dayText.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

     class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dayText = itemView.findViewById<TextView>(R.id.tv_day)

    }

     class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var monthText = itemView.findViewById<TextView>(R.id.tv_month)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
