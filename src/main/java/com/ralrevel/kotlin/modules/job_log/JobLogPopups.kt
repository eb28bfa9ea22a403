/*
 * Builds three full-screen PopupWindows: a single-choice grid of business types, a multi-choice
 * grid of manage types with a selection cap, and a calendar for a date or range. Each factory
 * inflates a layout, wires its close views to dismiss, and returns the window without showing it,
 * so the caller positions and shows it. Picks reach the caller through BusinessTypeSelectListener
 * or lambdas. The manage-type popup edits a JSON copy of its input and passes that copy back only
 * on confirm.
 */
package com.ralrevel.kotlin.modules.job_log

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.data.BusinessTypeItem
import com.ralrevel.kotlin.modules.job_log.widget.CalendarWidget
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.adapter.CommonAdapter.CommonViewHolder
import com.ralrevel.price.data.ManageType
import com.ralrevel.price.help.PopupHelper
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.ext.toJson3
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

object JobLogPopups {

    /**
     * Lists the keys of map in a grid and highlights the key equal to text. Tapping a key reports
     * the key, its mapped id and its is_show_model flag to listener, then dismisses. Cancel and
     * back dismiss without any callback.
     */
    fun createBusinessTypePopup(
        context: Context,
        title: String,
        text: String,
        map: HashMap<String, BusinessTypeItem>,
        listener: BusinessTypeSelectListener,
        cancelButtonText: String? = "关闭"
    ): PopupWindow {

        val inflate = LayoutInflater.from(context).inflate(
            R.layout.layout_job_log_pop,
            null
        )

        // -1 is MATCH_PARENT for both width and height, and true makes the popup focusable so it
        // takes touch and key input.
        val colorPopup = PopupWindow(inflate, -1, -1, true)


        inflate.isFocusable = true
        inflate.isFocusableInTouchMode = true

        inflate.findViewById<TextView>(R.id.cancel).setSingleClickListener { colorPopup.dismiss() }

        val state = PopupHelper.PopupState()
        state.text = text
        colorPopup.setOutsideTouchable(true)

        // Fully transparent background, so only the inflated layout draws.
        colorPopup.setBackgroundDrawable(ColorDrawable(0x00000000))
        inflate.findViewById<TextView>(R.id.title).apply {
            this.text = title
            // The title row is hidden when title is empty.
            showOrGone(title.isNotEmpty())
        }

        val views = inflate.findViewById<GridView>(R.id.gv_pop)
        // Grid order is the key iteration order of the HashMap, which does not follow insertion
        // order.
        val sortList = ArrayList<String>()
        for ((key) in map) {
            sortList.add(key)
        }

        inflate.findViewById<LinearLayout>(R.id.back).setSingleClickListener {
            colorPopup.dismiss()
        }

        // Only replaces the label; the click listener set earlier on this view stays. A null
        // cancelButtonText leaves the button blank.
        inflate.findViewById<TextView>(R.id.cancel).text = cancelButtonText

        // sortList is both the adapter's row data and one of its fields, so each row's item is a
        // key String.
        views
            .adapter = object : BusinessTypeAdapter(
            state,
            context,
            listener,
            map, colorPopup, sortList,
            context,
            sortList,
            R.layout.pop_car_color_item
        ) {

        }

        return colorPopup
    }

    /**
     * i is the most entries that may be selected at once. dismiss runs on every close, including
     * after confirm. f runs only from tv_sure, with the edited list.
     */
    fun createManageTypePopup(
        context: Context,
        oldList: ArrayList<ManageType>,
        i: Int,
        dismiss: (() -> Unit),
        f: ((ArrayList<ManageType>) -> Unit)

    ): PopupWindow {
        // Serializing to JSON and parsing back yields new ManageType objects, so toggles in the
        // grid leave oldList as it was unless the caller adopts the list handed to f.
        val copy = JsonUtils.fromJsonToList(
            oldList.toJson3() ?: "",
            ManageType::class.java
        )
        val moves = LayoutInflater.from(context).inflate(
            R.layout.pop_manage_type, null
        )

        val colorPopup = PopupWindow(moves, -1, -1, true)
        moves.isFocusable = true
        moves.isFocusableInTouchMode = true

        moves.findViewById<TextView>(R.id.back).setSingleClickListener {
            colorPopup.dismiss()
        }

        colorPopup.setOutsideTouchable(true)
        colorPopup.setBackgroundDrawable(ColorDrawable(0x00000000))

        colorPopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismiss.invoke()
            }

        })

        moves.findViewById<TextView>(R.id.tv_sure).setSingleClickListener {
            // f runs before dismiss, so the caller already has the new list when the dismiss
            // callback fires.
            f.invoke(copy)
            colorPopup.dismiss()

        }
        val views = moves.findViewById<View>(R.id.gv_pop) as GridView
        // copy is both the rows and the list the adapter counts selections in, so a toggle made
        // through one is seen by the other.
        views
            .adapter = object : ManageTypeAdapter(
            context,
            copy,
            i, context,
            copy,
            R.layout.pop_car_color_item
        ) {}

        return colorPopup

    }

    /**
     * s and e restore an earlier selection, and startTime sets the header and the widget's start.
     * f receives (res, startDate, endDate).
     */
    fun createCalendarPopup(
        context: Context,
        s: String,
        e: String,
        startTime: String,
        dismiss: (() -> Unit),
        f: ((String, String, String) -> Unit)
    ): PopupWindow {
        val inflate1 = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_pop_calendar, null)

        val calendarWidget = inflate1.findViewById<CalendarWidget>(R.id.cw)
        // Tapping this shadow closes the popup without a pick. The dismiss callback still runs.
        val v = inflate1.findViewById<View>(R.id.v_shadow)


        // 设置宽口
        val popupWindow = PopupWindow(
            inflate1,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            true
        )


        calendarWidget.setHeadText(startTime)
        calendarWidget.setStartTime(startTime)
        calendarWidget.scrollToToday()
        calendarWidget.restoreSelection(s, e)
        // 关闭
        v.setSingleClickListener {
            popupWindow.dismiss()

        }

        // Fires on every close, whether from the shadow tap or after a date is picked.
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismiss.invoke()
            }

        })

        calendarWidget.setOnDateSelected(object : CalendarWidget.OnDateSelectedListener {
            override fun onRangeSelected(startDate: String, endDate: String, res: String) {

                f.invoke(res, startDate, endDate)
                popupWindow.dismiss()

            }

            override fun onSingleDateSelected(startDate: String, res: String) {
                // A single date is reported as a range with equal ends. For example, picking X
                // calls f(res, X, X).
                f.invoke(res, startDate, startDate)
                popupWindow.dismiss()
            }

        }
        )

        return popupWindow
    }

    /**
     * Binds one business-type key per row. state decides which row is highlighted, and businesses
     * supplies the id and model flag for the callback. colorPopup is closed after any pick.
     */
    open class BusinessTypeAdapter(
        private val state: PopupHelper.PopupState,
        private val mContext: Context,
        private val listener: BusinessTypeSelectListener,
        private val businesses: HashMap<String, BusinessTypeItem>,
        private val colorPopup: PopupWindow,
        private val sortList: ArrayList<String>,
        context: Context,
        list: List<*>?,
        i: Int
    ) : CommonAdapter<Any?>(context, list as List<Any?>?, i) {

        override fun bindViewAndData(commonViewHolder: CommonViewHolder?, i: Int, obj: Any?) {
            // Rows are the String keys from sortList, so this cast holds for this adapter's data.
            bindBusinessType(commonViewHolder, i, obj as String?)
        }

        private fun bindBusinessType(
            commonViewHolder: CommonViewHolder?,
            i: Int,
            str: String?
        ) {
            val textView = commonViewHolder?.findView<TextView>(R.id.tv_car_color) as TextView?

            textView?.text = str


            // Highlights only an exact match with a non-empty state.text. An empty text leaves
            // every row in the default style.
            if (state.text.isNotEmpty() && state.text == str) {
                textView?.let {
                    it.textColor = mContext.resources.getColor(R.color.blue_009eff)
                }
                textView?.let {
                    it.backgroundResource = R.drawable.radiob
                }
            } else {
                textView?.let {
                    it.textColor = mContext.resources.getColor(R.color.text2)

                }
                textView?.let {
                    it.backgroundResource = R.drawable.radio_default

                }
            }

            textView?.setSingleClickListener {
                // str comes from the row data, so !! holds here. A failed map lookup falls back to
                // an id of "" and a flag of false.
                listener.onItemSelected(
                    str!!,
                    businesses[str]?.id ?: "",
                    businesses[str]?.is_show_model ?: false
                )
                colorPopup.dismiss()
            }
        }
    }

    /**
     * Multi-select grid over list, capped at maxCanBeSelectedCount. The click rules keep an id
     * "-1" entry at index 0 apart from the others: picking it clears the rest, and picking any
     * other entry clears it.
     */
    open class ManageTypeAdapter(
        private val context: Context,
        private val list: ArrayList<ManageType>,
        private val maxCanBeSelectedCount: Int,
        context1: Context,
        list1: List<*>,
        pop_car_color_item: Int
    ) : CommonAdapter<Any?>(context1, list1 as List<Any?>, pop_car_color_item) {

        override fun bindViewAndData(commonViewHolder: CommonViewHolder, i: Int, obj: Any?) {

            bindItem(commonViewHolder, i, obj as ManageType)
        }


        private fun bindItem(
            commonViewHolder: CommonViewHolder?,
            i: Int,
            b: ManageType?
        ) {
            // The cast to a non-null TextView throws if the holder or the view is missing.
            val tv_car_color = commonViewHolder?.findView<TextView>(R.id.tv_car_color) as TextView
            tv_car_color.text = b?.name

            if (b?.selected == true) {
                tv_car_color.setTextColor(context.resources.getColor(R.color.blue_009eff))
                tv_car_color.setBackgroundResource(R.drawable.radiob)

            } else {
                tv_car_color.setTextColor(context.resources.getColor(R.color.text2))
                tv_car_color.setBackgroundResource(R.drawable.radio_default)
            }

            tv_car_color.setSingleClickListener {

                if (b?.selected == true) {
                    // Tapping an already selected "-1" entry does nothing, so it cannot be cleared
                    // by a tap on itself.
                    if (b.id == "-1") {
                        return@setSingleClickListener
                    }
                    b.selected = false
                    var selectedCount = 0
                    for (type in list) {
                        if (type.selected) {
                            selectedCount++
                        }
                    }

                    // Clearing the last selected entry turns the "-1" entry back on when it sits
                    // at index 0, so the selection does not end up empty in that case.
                    if (selectedCount < 1) {
                        if (list[0].id == "-1") {
                            list[0].selected = true
                        }
                    }


                } else {
                    if (b?.id == "-1") {
                        // Picking "-1" clears every entry. The assignment below then marks "-1" as
                        // selected.
                        for (type in list) {
                            type.selected = false
                        }

                    } else {
                        // Any other pick first turns off a "-1" entry at index 0, so it does not
                        // count toward the cap.
                        if (list[0].id == "-1") {
                            if (list[0].selected) {
                                list[0].selected = false
                            }

                        }


                        var selectedCount = 0
                        for (type in list) {
                            if (type.selected) {
                                selectedCount++
                            }
                        }

                        // Refuses once the count reaches the cap. With a max of 3 and 3 selected,
                        // 3 > 2 shows the toast and returns before selecting or refreshing. With 2
                        // selected, 2 > 2 is false and the pick goes through.
                        if (selectedCount > maxCanBeSelectedCount - 1) {
                            ToastUtil2.show(context, "最多可选择${maxCanBeSelectedCount}个业务类型")
                            return@setSingleClickListener
                        }
                    }
                    b?.selected = true

                }

                // Rebinds every row so colours and backgrounds match the changed flags. The early
                // returns above skip this refresh.
                notifyDataSetChanged()

            }
        }
    }


}
