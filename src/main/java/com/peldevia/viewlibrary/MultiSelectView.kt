package com.peldevia.viewlibrary

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.peldevia.utillibrary.ToastUtil2
import com.ralrevel.price.data.City

/** List of cities with a check box each; at most maxSelectNumber may be checked at once. */
class MultiSelectView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val selectList = mutableListOf<City>()
    private var data: List<City> = emptyList()
    private var maxSelectNumber = Int.MAX_VALUE

    init {
        orientation = VERTICAL
    }

    fun getSelectList(): MutableList<City> = selectList

    fun setSelectList(list: List<City>?) {
        selectList.clear()
        list?.let { selectList.addAll(it) }
        bind()
    }

    fun setMaxSelectNumber(max: Int) {
        maxSelectNumber = max
    }

    fun setData(list: List<City>?) {
        data = list ?: emptyList()
        bind()
    }

    private fun bind() {
        removeAllViews()
        data.forEach { city ->
            addView(CheckBox(context).apply {
                text = city.city_name
                isChecked = selectList.contains(city)
                setOnClickListener {
                    if (!isChecked) {
                        selectList.remove(city)
                    } else if (selectList.size >= maxSelectNumber) {
                        isChecked = false
                        ToastUtil2.show(context, "最多选择${maxSelectNumber}个")
                    } else {
                        selectList.add(city)
                    }
                }
            })
        }
    }
}
