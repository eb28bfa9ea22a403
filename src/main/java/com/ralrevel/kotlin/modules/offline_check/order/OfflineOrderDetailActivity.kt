/*
 * Shows one offline vehicle-inspection order and lets the inspector move it through its statuses.
 * The activity loads the order detail into an activity-scoped ActViewModel, and both the
 * activity's bottom button and the nested fragments observe its orderDetail LiveData, rebinding
 * themselves on every emission. User actions (depart, start check, book or change an appointment)
 * go through the ViewModel. It calls the server, then edits the cached detail in place and
 * re-posts it so that every observer refreshes. The map SDK must be initialized before
 * super.onCreate, and the ViewModel must exist in initViews before initData loads the order.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.ralrevel.basic_utils.setShowing
import com.ralrevel.commonboot.extend.toast
import com.ralrevel.kotlin.help.SpanBuilder
import com.ralrevel.kotlin.modules.offline_check.OfflineBasicActivity
import com.ralrevel.kotlin.modules.offline_check.OfflineCheckManager
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.DrawableTextView
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class OfflineOrderDetailActivity : MVPActivity() {
    companion object {
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_ORDER_STATUS = "order_status"
    }

    private lateinit var viewModel: ActViewModel
    /**
     * Read lazily from the launching intent; null when the extra is missing, which initData
     * reports as a message instead of loading.
     */
    private val orderId by lazy { intent.getStringExtra(EXTRA_ORDER_ID) }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Initializes the map SDK before super.onCreate, so it is ready before any MapView in the
        // fragment layouts is inflated.
        initSdk()
        super.onCreate(savedInstanceState)
    }

    private fun initSdk() {
        SDKInitializer.initialize(this.applicationContext)
        // Marker coordinates from the appointment are treated as GCJ-02 lat/lng.
        SDKInitializer.setCoordType(CoordType.GCJ02)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Scoped to this activity, so every DetailFragment that asks through requireActivity()
        // gets this same instance and the same orderDetail.
        viewModel = ViewModelProvider(this).get(ActViewModel::class.java)

        // Binds a first title and button from the intent status before the detail arrives; a
        // missing extra gives -1, which hides the button. Each later emission rebinds with the
        // server status, with a null status also falling back to -1.
        updateStatusView(intent.getIntExtra(EXTRA_ORDER_STATUS, -1))
        viewModel.orderDetail.observe(this, Observer {
            updateStatusView(it.status ?: -1, it)
        })

        viewModel.errors.observe(this, Observer {
            // Errors from loading the detail only close the loading dialog; the screen keeps
            // whatever it last showed.
            dismissDialog()
        })
    }


    /**
     * Returns null when no fragment is registered under the tag; callers use it to reach
     * AppointmentFragment and skip the call when it is absent.
     */
    private fun <T : DetailFragment> findFragment(tag: String): T? {
        return supportFragmentManager.findFragmentByTag(tag) as T?
    }

    /**
     * Runs again on every orderDetail emission, so the title and click listener are replaced each
     * time. On the first call detail is null, so actions that read it do nothing or pass null
     * extras until the order is loaded.
     */
    private fun updateStatusView(status: Int, detail: OfflineOrderDetail? = null) {
        // Shown by default; only the -1 and unknown-status branches hide it again.
        findViewById<TextView>(R.id.tv_start).showView()
        // Shared by statuses 3 and 4. The chain is: due-date check, then fetchPlatformColors, then
        // changeStatus to 4 on the server, and only after that succeeds is OfflineBasicActivity
        // opened with the brand and series fields of the detail captured by this call.
        val startCheck = {
            if (!viewModel.isAppointmentDue()) {
                showMessage("预约时间当日才可点击开始检测按钮")
            } else {
                // Copies the lazy property into a local so the null check can smart-cast it for
                // use inside the nested callbacks.
                val orderId = orderId
                if (orderId != null) {
                    OfflineCheckManager.fetchPlatformColors(this) {
                        if (!it) {
                            // A false result from fetching the colours stops the flow before the
                            // status is changed.
                            return@fetchPlatformColors
                        }
                        viewModel.changeStatus(orderId, this, 4) {
                            startActivity<OfflineBasicActivity>(
                                "order_id" to orderId,
                                "brand_id" to detail?.brandId,
                                "series_id" to detail?.seriesId,
                                "brand_name" to detail?.brandName,
                                "series_name" to detail?.seriesName
                            )
                        }
                    }

                }
            }
        }


        // Each branch sets the title and what the bottom button does for that status; unlisted
        // values fall through to a generic title with the button hidden.
        when (status) {
            -1 -> {
                titleBar.setTitle("已取消订单")
                findViewById<TextView>(R.id.tv_start).goneView()
            }
            2 -> {
                titleBar.setTitle("待出发订单")
                findViewById<TextView>(R.id.tv_start).run {
                    text = "出发，前往检测地点"
                    setOnClickListener {
                        val orderId = orderId ?: return@setOnClickListener
                        // Departing needs a booked date and time slot; when missing, the user is
                        // sent straight to the time selector of the appointment fragment if it is
                        // attached.
                        if (!viewModel.hasAppointment()) {
                            showMessage("请先预约检查时间")
                            findFragment<AppointmentFragment>(AppointmentFragment.TAG)?.showTimeSelector()
                            return@setOnClickListener
                        }
                        // Departing is allowed only on or after the appointment day, as computed
                        // by isAppointmentDue.
                        if (!viewModel.isAppointmentDue()) {
                            showMessage("预约日期当天才能点击出发按钮")
                            return@setOnClickListener
                        }
                        DialogBuilder2(this@OfflineOrderDetailActivity)
                            .setTitle("确认出发前往检测地点")
                            .setMessage("点击确认后，将发送短信告知用户您已出发前往检测地")
                            .setCancelText("返回修改")
                            .setSureText2("确认出发")
                            .setSureColor(R.color.blue_2a8cff)
                            .setSureListener {
                                // Moves the order to status 3; the resulting orderDetail emission
                                // rebinds this button to the status-3 branch.
                                viewModel.changeStatus(orderId, this@OfflineOrderDetailActivity, 3)
                            }.show3()
                    }
                }
            }
            3 -> {
                titleBar.setTitle("待检测订单")
                findViewById<TextView>(R.id.tv_start).run {
                    text = "开始检测"
                    setOnClickListener {
                        startCheck()
                    }
                }
            }
            4 -> {
                titleBar.setTitle("检测中订单")
                findViewById<TextView>(R.id.tv_start).run {
                    text = "开始检测"
                    setOnClickListener {
                        startCheck()
                    }
                }
            }
            5 -> {
                titleBar.setTitle("已完成订单")
                findViewById<TextView>(R.id.tv_start).run {
                    text = "查看检测报告"
                    setOnClickListener {
                        // Does nothing while detail is null (the binding made from the intent
                        // status) or when the order has no report URL.
                        detail?.reportUrl?.let {
                            this@OfflineOrderDetailActivity.startActivity<SimpleWebViewActivity>("url" to it)
                        }
                    }
                }
            }
            else -> {
                titleBar.setTitle("车辆检测订单")
                findViewById<TextView>(R.id.tv_start).goneView()
            }
        }
    }

    override fun initData() {
        if (orderId.isEmptyStr()) {
            showMessage("订单号错误：$orderId")
            return
        }
        // The result arrives only through orderDetail, or through errors on failure, not as a
        // return value.
        viewModel.loadOrderDetail(orderId!!, this)
    }

    override fun getLayoutId(): Int = R.layout.activity_offline_order_detail

    class ActViewModel : ViewModel() {
        /**
         * Single copy of the order shared with all fragments; updates change the object in place
         * and then assign it again so observers are notified.
         */
        val orderDetail = MutableLiveData<OfflineOrderDetail>()
        val errors = MutableLiveData<Throwable>()

        fun hasAppointment(): Boolean {
            val appointment = orderDetail.value?.appointment ?: return false
            // Both parts are required: a non-empty date string and a non-null time slot id.
            return appointment.date.isNotEmptyStr() && appointment.timeId != null
        }

        /**
         * Parses the appointment date as yyyy-MM-dd, which gives local midnight of that day, and
         * compares it with today's local midnight. Example: appointment day equal to today gives d
         * == now and true; tomorrow gives d > now and false. A missing date or a parse failure
         * gives false.
         */
        fun isAppointmentDue(): Boolean {
            val date = orderDetail.value?.appointment?.date ?: return false
            return try {
                val d = SimpleDateFormat("yyyy-MM-dd").parse(date).time
                val now = Calendar.getInstance().apply {
                    // Clearing every field first leaves the hour, minute, second and millisecond
                    // at zero, so only the calendar day is compared.
                    clear()
                    val today = Calendar.getInstance()
                    set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                }.timeInMillis
                d <= now
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

        }

        /**
         * Two-step booking. A first post with check=true either succeeds, which updates the local
         * copy, or returns code 7708, meaning the slot overlaps another order; the user can then
         * confirm, which resends with check=false. Any other failure just toasts the server
         * message.
         */
        fun changeAppointment(orderId: String, date: String, time: String, timeId: Int, view: BaseView) {
            // Applies the chosen slot to the cached detail, creating an Appointment if none
            // exists, and re-posts it. dateName joins date and time with one space, e.g. date "D"
            // and time "T" give "D T". If the detail is not loaded, nothing changes.
            val updater = {
                orderDetail.value?.let { detail ->
                    (detail.appointment ?: OfflineOrderDetail.Appointment().also { detail.appointment = it }).run {
                        this.date = date
                        dateName = DATE_TIME_FORMAT.format(date, time)
                        this.timeId = timeId
                        // Assigning the same object again is what makes the activity and fragments
                        // redraw the new time.
                        orderDetail.value = detail
                    }
                }
            }
            val submitter = {
                postAppointment(orderId, date, timeId, false, view) {
                    if (it.trueStatus(view.activity())) {
                        updater.invoke()
                    }
                }
            }
            postAppointment(orderId, date, timeId, true, view) {
                if (it.status) {
                    updater.invoke()
                } else if (it.code == "7708") {
                    // The time slot is already taken by another order; ask before booking it anyway
                    DialogBuilder2(view.activity())
                        .setMessage(it.msg ?: "此时间段内已有其他订单是否确认添加此预约时间")
                        .hideTitleBar()
                        .setCancelText("返回修改")
                        .setSureText2("确定预约")
                        .setCancelListener {
                            (view.activity() as? OfflineOrderDetailActivity)
                                ?.findFragment<AppointmentFragment>(AppointmentFragment.TAG)
                                ?.showTimeSelector()
                        }
                        .setSureListener { submitter.invoke() }
                        .show3()
                } else {
                    view.activity().toast(it.msg)
                }
            }
        }

        fun loadOrderDetail(orderId: String, view: BaseView) {
            // GET with a fixed business_type of "36"; responses rejected by trueStatus are
            // filtered out, so neither orderDetail nor errors is set for them.
            HttpUtil.Builder("/pro/v2/order/detail")
                .Params("order_id", orderId)
                .Params("business_type", "36")
                .Obget()
                .applySchedulersLifeLoading(view)
                .map(::BaseModel)
                .filter { it.trueStatus(view.activity()) }
                .subscribe({
                    // Parses the JSON data field into the detail and publishes it, which triggers
                    // every observer in the activity and fragments.
                    val detail = Gson().fromJson<OfflineOrderDetail>(
                        it.data,
                        object : TypeToken<OfflineOrderDetail>() {}.type
                    )
                    orderDetail.value = detail
                }, {
                    it.printStackTrace()
                    // Only transport or parsing failures reach here; the activity observes this to
                    // dismiss its dialog.
                    errors.value = it
                })
        }

        /**
         * The server is updated first; the local status is changed and callback runs only after
         * that succeeds, and only when a detail is already loaded.
         */
        fun changeStatus(orderId: String, view: BaseView, status: Int, callback: (() -> Unit)? = null) {
            OfflineCheckManager.changeDetectionStatus(orderId, status, view) {
                orderDetail.value?.let { detail ->
                    detail.status = status
                    orderDetail.value = detail
                    callback?.run { invoke() }
                }
            }
        }


        /**
         * Sends the appointment with check as "1" or "0". The callback gets every parsed response,
         * successful or not, and leaves the interpretation to the caller. A network failure shows
         * a fixed toast and never invokes the callback.
         */
        private fun postAppointment(
            orderId: String,
            date: String,
            timeId: Int,
            check: Boolean,
            view: BaseView,
            callback: ((BaseModel) -> Unit)?
        ) {
            HttpUtil.Builder("/pro/v1/detection/appointment")
                .Params("order_id", orderId)
                .Params("date", date)
                .Params("time_id", "$timeId")
                .Params("check", if (check) "1" else "0")
                .Obpost()
                .applySchedulersLifeLoading(view)
                .map(::BaseModel)
                .subscribe({
                    callback?.run { invoke(it) }
                }, {
                    view.activity().toast("修改预约时间失败")
                    it.printStackTrace()
                })
        }

        companion object {
            /**
             * Joins the date and the time label with one space for dateName.
             */
            private const val DATE_TIME_FORMAT = "%s %s"
        }
    }

    /**
     * Base for the detail sections; each one binds to the activity's ActViewModel, and orderId
     * stays null until the first detail emission.
     */
    abstract class DetailFragment : MvpFragment() {
        var orderId: String? = null
        lateinit var actViewModel: ActViewModel

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Opaque white background drawn behind each section.
            view.setBackgroundColor(0xFFFFFFFF.toInt())
            // Assigned before super.onViewCreated, so it is ready for anything the base class runs
            // from there.
            actViewModel = ViewModelProvider(requireActivity()).get(ActViewModel::class.java)
            actViewModel.orderDetail.observe(this, Observer {
                this.orderId = it.orderId
            })
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Visible only for status 5 (showing the completion group and rating) and -1 (showing the
     * cancel text); for any other status the whole section is hidden.
     */
    class StatusFragment : DetailFragment() {
        override fun initData() {
            actViewModel.orderDetail.observe(this, Observer {
                when (it.status) {
                    5 -> {
                        view?.showView()
                        requireView().findViewById<ConstraintLayout>(R.id.layout_status).showView()
                        requireView().findViewById<Group>(R.id.group_complete).showView()
                        requireView().findViewById<TextView>(R.id.tv_cancel).goneView()
                        requireView().findViewById<TextView>(R.id.tv_level).text = it.rating
                    }
                    -1 -> {
                        view?.showView()
                        requireView().findViewById<ConstraintLayout>(R.id.layout_status).showView()
                        requireView().findViewById<Group>(R.id.group_complete).goneView()
                        requireView().findViewById<TextView>(R.id.tv_cancel).showView()
                    }
                    else -> {
                        view?.goneView()
                    }
                }
            })
        }

        override fun getLayoutId(): Int = R.layout.fragment_offline_order_detail_status
    }

    /**
     * Fills the customer and order fields on each emission; the contact button does nothing until
     * orderId has been set from the loaded detail.
     */
    class InfoFragment : DetailFragment() {
        override fun initData() {
            actViewModel.orderDetail.observe(this, Observer {
                requireView().findViewById<TextView>(R.id.tv_series).text = it.title
                requireView().findViewById<TextView>(R.id.tv_name).text = it.customerName
                requireView().findViewById<TextView>(R.id.tv_tel).text = it.customerTel
                requireView().findViewById<TextView>(R.id.tv_order_time).text = it.orderTime
                requireView().findViewById<TextView>(R.id.tv_order_id).text = it.orderId
            })
            requireView().findViewById<TextView>(R.id.tv_contact).setOnClickListener {
                orderId?.let { id ->
                    OfflineCheckManager.fetchUserTel(this, id)
                }
            }
        }

        override fun getLayoutId(): Int = R.layout.fragment_offline_order_detail_info
    }

    /**
     * Shows the appointment time, the inspection address on a small map and the booking tips. It
     * is registered under TAG so the activity and ViewModel can open its time selector.
     */
    class AppointmentFragment : DetailFragment() {
        companion object {
            const val TAG = "fragment_appointment"
        }

        override fun initData() {
            requireView().findViewById<MapView>(R.id.map_view).run {
                showZoomControls(false)
            }
            actViewModel.orderDetail.observe(this, Observer {
                bindView(it)
            })
            // One PointSpan instance is shared by both tips; the leading space in each text is
            // drawn as the dot image.
            PointSpan(requireContext()).let {
                requireView().findViewById<TextView>(R.id.tv_tip1).text =
                    SpanBuilder().appendSpans(" ", it).appendText(" 提交预约检测时间后，用户在预约检测当天内将无法申请退款")
                requireView().findViewById<TextView>(R.id.tv_tip2).text =
                    SpanBuilder().appendSpans(" ", it).appendText(" 如需修改时间，重新选择时间后提交即可")
            }
        }


        /**
         * Cancelled orders hide the section. Status 5 shows the time read-only with no map or
         * tips. Status 2 shows either the select button or the time with an edit button, depending
         * on whether dateName is set. Other statuses show the time read-only with the map.
         */
        private fun bindView(detail: OfflineOrderDetail) {
            if (detail.status == -1) {
                view?.goneView()
                return
            }
            view?.showView()
            requireView().findViewById<ConstraintLayout>(R.id.layout_appointment).showView()
            val appointment = detail.appointment
            requireView().findViewById<TextView>(R.id.tv_address).text = appointment?.location
            requireView().findViewById<TextView>(R.id.tv_time).text = appointment?.dateName
            val mapView = requireView().findViewById<MapView>(R.id.map_view)
            if (detail.status != 5) {
                requireView().findViewById<Group>(R.id.group_tip).showView()
                if (detail.status == 2) {
                    // dateName is the field that decides booked or not here, while the activity's
                    // hasAppointment checks date and timeId instead.
                    val hasAppointment = appointment?.dateName.isNotEmptyStr()
                    requireView().findViewById<TextView>(R.id.tv_time).setShowing(hasAppointment)
                    requireView().findViewById<TextView>(R.id.tv_edit_time).setShowing(hasAppointment)
                    requireView().findViewById<DrawableTextView>(R.id.tv_select_time).setShowing(!hasAppointment)
                    val clickListener = View.OnClickListener {
                        showTimeSelector()
                    }
                    requireView().findViewById<DrawableTextView>(R.id.tv_select_time).setOnClickListener(clickListener)
                    requireView().findViewById<TextView>(R.id.tv_edit_time).setOnClickListener(clickListener)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_edit_time).goneView()
                    requireView().findViewById<DrawableTextView>(R.id.tv_select_time).goneView()
                    requireView().findViewById<TextView>(R.id.tv_time).showView()
                }
                mapView.showView()
                // Missing coordinates fall back to 0.0 for that axis.
                val latLng = LatLng(appointment?.lat ?: 0.0, appointment?.lng ?: 0.0)
                mapView.map.run {
                    // Removes the previous marker, since this runs on every emission.
                    clear()
                    addOverlay(
                        MarkerOptions()
                            .position(latLng)
                            .scaleX(0.4f)
                            .scaleY(0.4f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    )
                    setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16f))
                    // Gestures are off so the map acts as a fixed preview; a tap on the map or on
                    // a POI opens the address screen instead.
                    uiSettings.setAllGesturesEnabled(false)
                    setOnMapClickListener(object : BaiduMap.OnMapClickListener {
                        override fun onMapClick(p0: LatLng?) {
                            openAddress()
                        }

                        override fun onMapPoiClick(p0: MapPoi?): Boolean {
                            openAddress()
                            // Returning false leaves the POI click to the map's default handling
                            // after the address screen is started.
                            return false
                        }

                        private fun openAddress() {
                            // Passes the appointment captured when this binding was made, not a
                            // later copy.
                            requireActivity().startActivity<OfflineOrderAddressActivity>(
                                "address" to appointment
                            )
                        }

                    })
                }
            } else {
                mapView.goneView()
                requireView().findViewById<Group>(R.id.group_tip).goneView()
                requireView().findViewById<TextView>(R.id.tv_time).showView()
                requireView().findViewById<DrawableTextView>(R.id.tv_select_time).goneView()
                requireView().findViewById<TextView>(R.id.tv_edit_time).goneView()
            }
        }

        /**
         * Needs both orderId and a loaded detail; otherwise it returns silently. The dialog starts
         * from the current date and slot, and a pick is sent through changeAppointment with this
         * fragment as the BaseView.
         */
        fun showTimeSelector() {
            val orderId = orderId ?: return
            val detail = actViewModel.orderDetail.value ?: return
            TimeSelectorDialog(detail.appointment?.date, detail.appointment?.timeId).apply {
                show(this@AppointmentFragment.childFragmentManager) { date, time, timeId ->
                    actViewModel.changeAppointment(orderId, date, time, timeId, this@AppointmentFragment)
                }
            }
        }

        override fun onResume() {
            super.onResume()
            // MapView needs the host lifecycle forwarded by hand; resume and pause mirror this
            // fragment.
            requireView().findViewById<MapView>(R.id.map_view).onResume()
        }

        override fun onPause() {
            super.onPause()
            requireView().findViewById<MapView>(R.id.map_view).onPause()
        }

        override fun onDestroy() {
            // Uses safe calls because the root layout may no longer be available at this point.
            rootLayout?.findViewById<MapView>(R.id.map_view)?.onDestroy()
            super.onDestroy()
        }

        override fun getLayoutId(): Int = R.layout.fragment_offline_order_detail_appointment

        /**
         * Image span that draws its drawable shifted up by half the font height, so the dot sits
         * near the middle of the text line rather than on the baseline.
         */
        private class PointSpan constructor(context: Context) :
            ImageSpan(context, R.drawable.shape_offline_detail_tip_point) {
            private val myDrawable: Drawable = getDrawable()

            override fun draw(
                canvas: Canvas,
                text: CharSequence?,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                val drawable = this.myDrawable
                canvas.apply {
                    save()
                    // Vertical offset is bottom - drawable.bounds.bottom - (descent - ascent) / 2.
                    // Example: bottom 60, bounds.bottom 10 and font height 40 give 60 - 10 - 20 =
                    // 30.
                    translate(
                        x,
                        (bottom - drawable.bounds.bottom).toFloat() - (paint.fontMetrics.let { it.descent - it.ascent } / 2)
                    )
                    drawable.draw(this)
                    // Restoring undoes the translate so later drawing on the canvas is not
                    // shifted.
                    restore()
                }

            }
        }
    }

    /**
     * Shown only for completed orders (status 5); comp.status picks the label and click action: 2
     * opens the report URL, 3 says it is still being queried, -1 says the query failed, and any
     * other value hides the section.
     */
    class ReportFragment : DetailFragment() {
        override fun initData() {
            actViewModel.orderDetail.observe(this, Observer {
                bindView(it)
            })
        }

        private fun bindView(detail: OfflineOrderDetail) {
            if (detail.status != 5) {
                view?.goneView()
                return
            }
            view?.showView()
            requireView().findViewById<ConstraintLayout>(R.id.layout_report).showView()
            when (detail.comp?.status) {
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_report).text = "报告已出"
                    requireView().findViewById<ConstraintLayout>(R.id.layout_report).setOnClickListener {
                        detail.comp?.reportUrl?.let {
                            requireActivity().startActivity<SimpleWebViewActivity>("url" to it)
                        }
                    }
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_report).text = "查询中"
                    requireView().findViewById<ConstraintLayout>(R.id.layout_report).setOnClickListener {
                        showMessage("车况报告正在查询中")
                    }
                }
                -1 -> {
                    requireView().findViewById<TextView>(R.id.tv_report).text = "查询失败"
                    requireView().findViewById<ConstraintLayout>(R.id.layout_report).setOnClickListener {
                        showMessage("车况报告查询失败")
                    }
                }
                else -> {
                    view?.goneView()
                }
            }
        }

        override fun getLayoutId(): Int = R.layout.fragment_offline_order_detail_report
    }

}
