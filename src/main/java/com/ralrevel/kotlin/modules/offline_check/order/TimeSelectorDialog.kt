/*
 * Shows a bottom sheet where the user picks an appointment date and a time slot, then reports the
 * date, slot name and slot id to the callback given to show. onViewCreated wires the two wheels
 * and starts requestTimes. Its Rx chain wraps the response with ModelWrapper, drops responses that
 * fail the status check, then runs ListsExtractor and DateListParser before bindView fills the
 * wheels. Picking a date replaces the time wheel's data with that date's slots. The subscription
 * is held in compositeSubscription and cancelled in onDestroyView.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import com.aigestudio.wheelpicker.WheelPicker
import com.ralrevel.commonboot.extend.toast
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.price.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.annotations.SerializedName
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * Bottom sheet with a date wheel and a time wheel filled from the appointment request.
 * selectedDate and selectedTimeId only preselect matching entries after loading. Their defaults
 * give the no-argument constructor the system rebuilds the sheet with.
 */
class TimeSelectorDialog(
    private val selectedDate: String? = null,
    private val selectedTimeId: Int? = null
) :

    BottomSheetDialogFragment() {

    /**
     * Set only by the show overload that takes onSelected; if it is null, confirm dismisses the
     * sheet and reports nothing.
     */
    private var selectedCallback: ((String, String, Int) -> Unit)? = null
    private val compositeSubscription = CompositeSubscription()
    /**
     * Shared empty list the wheels show before loading and for a date without slots.
     */
    private val emptyData = emptyList<String>()
    /**
     * The callback is stored before showing, so it is in place before the user can confirm.
     */
    fun show(fragmentManager: FragmentManager, onSelected: (String, String, Int) -> Unit) {
        this.selectedCallback = onSelected
        show(fragmentManager, "TimeSelector")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system rebuilt has lost onSelected, so it closes rather than take a choice
        // it cannot report.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_offline_time_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Both wheels start empty until bindView replaces their data.
        requireView().findViewById<WheelPicker>(R.id.picker_date).data = emptyData
        requireView().findViewById<WheelPicker>(R.id.picker_time).data = emptyData
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Each date change swaps in that date's slots; a non-_Date item or a null time list leaves
        // the time wheel empty.
        requireView().findViewById<WheelPicker>(R.id.picker_date)
            .setOnItemSelectedListener { wheelPicker: WheelPicker, any: Any?, i: Int ->
                val item = any as? _Date
                requireView().findViewById<WheelPicker>(R.id.picker_time).apply {
                    data = item?.time ?: emptyData
                }
            }
        requireView().findViewById<TextView>(R.id.tv_sure)
            .setOnClickListener {
                dismiss()
                // Each check below returns silently on missing data, an out-of-range position or
                // an item of the wrong type, so the callback only fires with a real date and slot;
                // for example, position 2 with two dates returns here.
                val dateList = requireView().findViewById<WheelPicker>(R.id.picker_date).data
                    ?: return@setOnClickListener
                val dateIndex =
                    requireView().findViewById<WheelPicker>(R.id.picker_date).currentItemPosition
                if (dateIndex < 0 || dateIndex >= dateList.size) {
                    return@setOnClickListener
                }
                val currentDate = requireView().findViewById<WheelPicker>(R.id.picker_date)
                    .data.get(dateIndex)
                ?.takeIf { it is _Date } as? _Date ?: return@setOnClickListener
                val timeList =
                    requireView().findViewById<WheelPicker>(R.id.picker_time).data
                        ?: return@setOnClickListener
                val timeIndex =
                    requireView().findViewById<WheelPicker>(R.id.picker_time).currentItemPosition
                if (timeIndex < 0 || timeIndex >= timeList.size) {
                    return@setOnClickListener
                }
                val currentTime =
                    requireView().findViewById<WheelPicker>(R.id.picker_time)
                        .data.get(timeIndex)
                        ?.takeIf { it is _Date.TimeOption } as? _Date.TimeOption
                        ?: return@setOnClickListener
                // A null date or slot name is reported as an empty string; the id is reported as
                // parsed, 0 when the JSON has none.
                selectedCallback?.invoke(currentDate.date.orEmpty(), currentTime.name.orEmpty(), currentTime.id)

            }
        // Confirm stays disabled until the appointment times have been loaded
        requireView().findViewById<TextView>(R.id.tv_sure).isClickable = false
        requestTimes()
    }

    /**
     * Removes the background of the Material design_bottom_sheet container, done in onStart once
     * the dialog exists.
     */
    override fun onStart() {
        super.onStart()

        (dialog as? BottomSheetDialog)?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.background =
            null
    }

    private fun requestTimes() {
        val request = HttpUtil.Builder("/pro/v1/detection/get-appointment").Obget()
        // Loading is tied to the parent fragment if it is a BaseView, else to the activity if it
        // is one; otherwise plain applySchedulers is used.
        compositeSubscription.add(
            (parentFragment?.takeIf { it is BaseView }?.let { request.applySchedulersLifeLoading(it as BaseView) }
                ?: (requireActivity().takeIf { it is BaseView }
                    ?.let { request.applySchedulersLifeLoading(it as BaseView) }
                ?: request.applySchedulers()))
                .map(ModelWrapper)
                .filter { it.trueStatus(requireContext()) }
                .map(ListsExtractor)
                .map(DateListParser)
                .subscribe(Action1(::bindView), Action1<Throwable> {
                    // Any exception in the chain, including a parse error, lands here and the
                    // wheels stay empty; a response dropped by the status filter reaches neither
                    // bindView nor this handler.
                    toast("获取预约时间失败")
                    it.printStackTrace()
                })
        )
    }

    private fun bindView(dateList: List<_Date>?) {
        // A null or empty list leaves both wheels empty and confirm unclickable.
        if (dateList.isNullOrEmpty()) return
        requireView().findViewById<WheelPicker>(R.id.picker_date).data = dateList
        requireView().findViewById<WheelPicker>(R.id.picker_date).setSelectedItemPosition(0)
        // The first date stays selected unless an entry's date equals selectedDate; with dates A,
        // B, C and selectedDate B, position 1 is chosen.
        selectedDate?.also { date ->
            val findDateIndex = dateList.indexOfFirst { it.date == date }
            if (findDateIndex != -1)
                requireView().findViewById<WheelPicker>(R.id.picker_date)
                    .setSelectedItemPosition(findDateIndex)
        }
        val dateIndex = requireView().findViewById<WheelPicker>(R.id.picker_date).currentItemPosition
        if (dateIndex < 0 || dateIndex > dateList.size) {
            return
        }
        val selectedDate = dateList[dateIndex]
        // The time wheel is filled here from the chosen date's slots, and a null list gives an
        // empty wheel.
        val timeList = selectedDate.time ?: emptyList()
        requireView().findViewById<WheelPicker>(R.id.picker_time).apply {
            data = timeList
            setSelectedItemPosition(0)
        }
        // Only positive ids are matched, so a null or zero selectedTimeId, or an id not in the
        // list, leaves the first slot selected.
        selectedTimeId?.takeIf { it > 0 }?.let {
            val findTimeIndex = timeList.indexOfFirst { st -> st.id == selectedTimeId }
            if (findTimeIndex != -1) {
                requireView().findViewById<WheelPicker>(R.id.picker_time)
                    .setSelectedItemPosition(findTimeIndex)
            }
        }
        // Confirm becomes clickable only after the date list has been bound.
        requireView().findViewById<TextView>(R.id.tv_sure).isClickable = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a request that is still running, so bindView is not called after the view is
        // destroyed.
        compositeSubscription.unsubscribe()
    }


    @Keep
    data class _Date(
        @SerializedName("date")
        val date: String? = null,
        @SerializedName("date_name")
        val dateName: String? = null,
        @SerializedName("time")
        val time: List<TimeOption>? = emptyList()
    ) {

        /**
         * WheelPicker labels items through their string form, so dateName is the visible label;
         * when it is null, Any's default text is shown instead.
         */
        override fun toString(): String {
            return dateName ?: super.toString()
        }

        /**
         * One time slot: its id is reported on confirm and matched against selectedTimeId, and its
         * name is the label that is shown and reported.
         */
        data class TimeOption(
            @SerializedName("id")
            val id: Int = 0,
            @SerializedName("name")
            val name: String? = null
        ) {
            override fun toString(): String {
                return name ?: super.toString()
            }
        }

    }
}
