/*
 * Collects an ID card number, name and phone number, validates them, and posts them to create a
 * query order. The order's returned status decides which CarrierOrderHelper flow runs next. The ID
 * number and name can also be filled by photographing an ID card and running it through
 * IdCardLicenseHelp. The page also shows up to three recent orders. That list reloads on resume,
 * on EventBus events and after every helper callback. The cameraPending flag is shared between the
 * camera flow and onResume. EventBus registration in initViews is paired with unregistration in
 * onDestroy.
 */
package com.ralrevel.kotlin.modules.phone_info

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoApi
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.IdCardLicenseHelp
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.bindDeleteWatcher
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.onSingleClick
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.NoScrollListView
import com.ralrevel.price.data.PhoneInfo
import com.ralrevel.price.event.PayCancelEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.daimajia.swipe.SwipeLayout
import com.branerio.permission.Permissions
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_phone_info_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class PhoneInfoQueryActivity : MVPActivity() {

    /**
     * A single manager is shared by every history row; bindViewData binds each row's SwipeLayout
     * to it.
     */
    val swipeItemManager = com.daimajia.swipe.SwipeItemManager()
    /**
     * Created in initViews, so any use before initViews throws; it is dismissed on recognition
     * success, on a new submission and on a re-query.
     */
    private lateinit var failureView: VinErrorTip
    /**
     * Set true when the camera button is tapped and cleared only inside the recognition callbacks;
     * while it is true, onResume skips reloading the order history.
     */
    private var cameraPending = false

    override fun getLayoutId(): Int = R.layout.activity_phone_info_query

    override fun initViews(savedInstanceState: Bundle?) {
        // The extra may be null or blank; that check is passed to pick, which chooses between the
        // fixed title and the extra.
        val title = intent.getStringExtra("title")
        failureView = VinErrorTip(this)
        setTitleText(title.isNullOrBlank().pick("个人信息查询", title))
        // EventBus throws if a subscriber registers twice, so registration is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        findViewById<ScanTipsView>(R.id.scan_tips).run {
            show(this@PhoneInfoQueryActivity, ScanTipsView.idCardLabel)
        }
        setupViews()
    }

    private fun setupViews() {
        bindDeleteWatcher(findViewById<EditText>(R.id.et_id_card), iv_del)
        bindDeleteWatcher(findViewById<EditText>(R.id.et_name), iv_name_del)
        bindDeleteWatcher(findViewById<EditText>(R.id.et_phone), iv_phone_del)
        // throttleFirst drops taps for three seconds after one is accepted, so rapid taps open the
        // sample page only once.
        RxView.clicks(tv_example).throttleFirst(3, TimeUnit.SECONDS)
            .subscribe({
                startActivity<SimpleWebViewActivity>("url" to ReportUrls.instance.sampleReportUrl(pageTitle))
            }, {
                it.printStackTrace()
            })
        tv_more.onClick {
            startActivity<PhoneInfoQueryOrderActivity>("title" to intent.getStringExtra("title"))
        }
        ll_camera.onClick {
            EventTracker(context).put("来源", "个人信息查询页拍照识别身份证").onEvent("进入车型识别拍照控件")
            // Set before the camera activity takes over, so the onResume that follows on return
            // does not reload history mid-recognition.
            cameraPending = true
            KeyboardUtil.hideKeyboard(et_id_card.windowToken, context)
            // The camera opens only from the grant callback; the denial callback does nothing.
            Permissions.with(this@PhoneInfoQueryActivity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .prepare()
                .ask({
                    openCameraForIdCard()
                }, {

                })


        }
        lin_check.onClick {
            // The whole row toggles the checkbox; submitQuery refuses to send until it is checked.
            checkbox.isChecked = !checkbox.isChecked
        }
        tv_agreement.onSingleClick {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.instance.agreementUrl(pageTitle))
        }
        tv_agreement2.onSingleClick {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.instance.authorizeUrl(pageTitle))
        }
        tv_query.onSingleClick {
            KeyboardUtil.hideKeyboard(et_id_card.windowToken, context)
            submitQuery()
        }

        bindChargeInfo()
    }


    /**
     * Opens the camera activity with album allowed, keeps the result only until DESTROY, and takes
     * the first entry of pathList. That path goes to IdCardLicenseHelp.recognize with "17", which
     * reports through a success or a failure callback.
     */
    private fun openCameraForIdCard() {
        ActivityResultStarter.with(this).request(
            Intent(this, CameraPortraitActivity::class.java)
            , "album" to true
        )
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .map { it.getStringArrayListExtra("pathList") }
            .map { it[0] }
            .subscribe {
                IdCardLicenseHelp
                    .recognize(it, this, "17", {
                        // On success the ID number and name are filled in and the phone field is
                        // emptied, so a new phone number must be typed.
                        cameraPending = false
                        et_id_card.setText(it.id_no)
                        et_name.setText(it.name)
                        et_phone.setText("")
                        failureView.dismiss()
                    }, {
                        cameraPending = false
                        // The failure callback can deliver null; then no field changes, though
                        // cameraPending has already been cleared.
                        if (isNull(it)) return@recognize
                        // A non-null failure result still carries data: the tip shows its path and
                        // whatever ID number and name were read are filled in.
                        failureView.showTip(it!!.path)
                        et_id_card.setText(it.id_no)
                        et_name.setText(it.name)
                        et_phone.setText("")
                    })
            }
    }


    fun bindChargeInfo() {
        // BusinessUrlHelper fills the charge and VIP views itself, using the code "20".
        BusinessUrlHelper.fetchBusinessUrl("20", this, tv_charge, v_vip, tv_vip)
    }

    override fun initData() {
        // Banners are shown only for a non-empty list; errors are only logged.
        BannerHelper.fetchHomeBanners("13").subscribe({
            if (it != null && it.size > 0) {
                BannerHelper.showBanners(banner, it)
            }
        }, {
            it.printStackTrace()
        })
        // When a PhoneInfo extra is present, reQuery prefills the form; nothing is submitted
        // automatically.
        intent.getParcelableExtra<PhoneInfo>("info").apply {
            if (isNotNull(this)) {
                reQuery(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!cameraPending) {
            loadOrderHistory()
        }
    }

    /**
     * Fields are checked in order: ID number, name, phone, then agreement. The first failure shows
     * a message, shakes that field and stops. Only lengths are checked, so a 17-character ID fails
     * while any 18 characters pass; a phone number must have exactly 11 characters.
     */
    private fun submitQuery() {
        val idNo = et_id_card.text.toString().trim()
        if (idNo.isEmptyStr()) {
            showMessage("请输入身份证号")
            UIUtil.shake(et_id_card)
            return
        } else if (idNo.length != 18) {
            showMessage("请输入正确的身份证号")
            UIUtil.shake(et_id_card)
            return
        }

        val name = et_name.text.toString().trim()
        if (name.isEmptyStr()) {
            showMessage("请输入姓名")
            UIUtil.shake(et_name)
            return
        }
        val tel = et_phone.text.toString().trim()
        if (tel.isEmptyStr()) {
            showMessage("请输入手机号")
            UIUtil.shake(et_phone)
            return
        } else if (tel.length != 11) {
            showMessage("请输入正确的手机号")
            UIUtil.shake(et_phone)
            return
        }

        if (!checkbox.isChecked) {
            showMessage("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return
        }

        // Any earlier recognition tip is cleared before the request goes out.
        failureView.dismiss()

        HttpUtil.Builder("pro/v1/carrier/create-order")
            .Params("name", name)
            .Params("id_no", idNo)
            .Params("inquire_tel", tel)
            .Obpost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                // Code "0" means the order was created; order_id and status are read from data and
                // wrapped in a PhoneInfo with the submitted fields.
                if (it.code == "0") {
                    val order_id = JsonUtils.getString2(it.data, "order_id")!!
                    val status = JsonUtils.getString2(it.data, "status")!!
                    PhoneInfo().apply {
                        this.idNo = idNo
                        this.tel = tel
                        this.name = name
                        this.orderId = order_id
                    }.run {
                        // Status "1" goes to the order confirmation flow and any other status to
                        // the status refresh flow; both reload the history list from their
                        // callback.
                        if (status == "1") {
                            CarrierOrderHelper.startOrderSure(this@run, this@PhoneInfoQueryActivity , {
                                loadOrderHistory()
                            })
                        } else {
                            CarrierOrderHelper.onStatusRefresh(this, this@PhoneInfoQueryActivity, {
                                loadOrderHistory()
                            })
                        }
                    }
                } else if (it.code == "-2") {
                    // Code "-2" shows the server message in a single-button dialog; every other
                    // code falls through to a plain message.
                    DialogBuilder2(context)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("我知道了")
                        .hideCancelButton()
                        .setMessage(it.msg)
                        .setMessageGravity(Gravity.CENTER)
                        .hideTitleBar()
                        .create().show()

                } else {
                    showMessage(it.msg)
                }
            }, {
                // Transport or parse errors show the generic HTTP error instead of a server
                // message.
                HttpUtil.showError(context)
                it.printStackTrace()
            })


    }

    /**
     * Requests the newest three orders. Success is judged by BaseModel.status here, unlike
     * submitQuery, which compares code.
     */
    private fun loadOrderHistory() {
        HttpUtil.Builder("pro/v1/carrier/order-list")
            .Params("page_size", "3")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                if (it.status) {
                    val lists = JsonUtils.getString2(it.data, "lists")
                    val data: List<PhoneInfo>? = if (lists != null) {
                        // The TypeToken captures List<PhoneInfo> as a reflective type for Gson.
                        val type = object : TypeToken<List<PhoneInfo>>() {

                        }.type
                        // Parameterized wildcard types are parsed by their raw type
                        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                        Gson().fromJson<List<PhoneInfo>>(lists, rawType)
                    } else {
                        null
                    }
                    // A non-empty list shows the section and installs a fresh adapter on each
                    // load; an empty list hides the section.
                    if (data!!.isNotEmpty()) {
                        ll_recent.showView()
                        val lv = findViewById<NoScrollListView>(R.id.lv_history)
                        lv.adapter = ListViewAdapter<PhoneInfo>(this)
                                .withData(data)
                                .setLayoutId(R.layout.item_personal_info_query_order_list)
                                .setConverter { h, item -> bindViewData(h as Holder, item) }
                        // The show_more flag in data decides whether the link to the full order
                        // list is visible.
                        tv_more.showOrGone(JsonUtils.getBoolean(it.data, "show_more"))
                    } else {
                        ll_recent.goneView()
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Binds one history row. The local refreshStatus closes over this item and these views, so the
     * row-click callback can redraw the badge after updating the item without reloading the list.
     */
    fun bindViewData(holder: Holder, item: PhoneInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, "手机号码 ${item.tel}")
        holder.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        holder.setText(R.id.tv_date, item.timestamp)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)
        fun refreshStatus() {
            // The refund control is checked only when showRefund is "1".
            holder.setChecked(R.id.tv_refund, item.showRefund == "1")
            // The badge has 2dp corners, a 1dp border in strokeColor and a solidColor fill, and
            // its text takes strokeColor as well.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.run {
                cornerRadius = dip(2).toFloat()
                //设置边框，第一个参数为宽度,第二个为颜色
                setStroke(dip(1), item.strokeColor.parseColor())
                setColor(item.solidColor.parseColor())
            }
            tvStatus.setTextColor(item.strokeColor.parseColor())
            tvStatus.setBackgroundDrawable(gradientDrawable)
            // The icon is reset to an empty drawable first, so a status that sets no icon does not
            // keep one from an earlier bind or status.
            ivStatus.setImageDrawable(BitmapDrawable())
            // Each known status code picks a fixed label; only "-1" and "-2" also set an icon. An
            // unlisted code leaves the previous label in place.
            when (item.status) {
                "1" -> {
                    tvStatus.text = "待支付"
                }
                "2" -> {
                    tvStatus.text = "待授权"
                }
                "3" -> {
                    tvStatus.text = "查询中"
                }
                "4" -> {
                    tvStatus.text = "报告已出"
                }
                "-1" -> {
                    tvStatus.text = "退款成功"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    tvStatus.text = "报告已出"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> {
                    tvStatus.text = "交易关闭"
                }
            }
        }

        refreshStatus()

        val swipLayout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipeItemManager.bind(swipLayout)
        // Swiping is disabled when the status is a substring of "3,2", e.g. "3" or "2"; statuses
        // such as "1", "4" or "-1" can still swipe.
        swipLayout.isSwipeEnabled = !("3,2".contains(item.status))

        // 删除
        holder.getView<TextView>(R.id.tv_delete).onClick {
            // After a delete, the list reloads from the server rather than removing the row
            // locally.
            CarrierOrderHelper.deleteOrder(item.orderId, this@PhoneInfoQueryActivity, {
                loadOrderHistory()
            })
        }
        // 退款
        holder.getView<TextView>(R.id.tv_refund).onClick {
            CarrierOrderHelper.showRefundDialog(item.orderId, this@PhoneInfoQueryActivity, {
                loadOrderHistory()
            })
        }

        holder.itemView.onClick {
            // The first callback copies the fresh status and colors into the item and redraws only
            // this row; the second reloads the whole list.
            CarrierOrderHelper.loadOrderDetail(item.orderId, this@PhoneInfoQueryActivity, {
                item.status = it.status
                item.solidColor = it.solidColor
                item.strokeColor = it.strokeColor
                refreshStatus()
            }, {
                loadOrderHistory()
            })
        }


    }

    /**
     * Any posted UpdateOrderListEvent reloads the history on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadOrderHistory()
    }


    /**
     * Called directly from initData and also delivered as a PhoneInfo event. It scrolls to the top
     * and fills the form without submitting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reQuery(info: PhoneInfo) {
        sv_container.fullScroll(ScrollView.FOCUS_UP)
        EventTracker(context).put("来源", "历史订单重新查询").onEvent("进入个人信息查询")
        et_name.setText(info.name)
        et_id_card.setText(info.idNo)
        et_phone.setText(info.tel)
        failureView.dismiss()
    }


    /**
     * Empties all three fields and puts focus on the ID field.
     */
    fun clearForm() {
        et_name.setText("")
        et_id_card.setText("")
        et_phone.setText("")
        et_id_card.requestFocus()
    }


    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and runs this on the
     * posting thread. Only cancellations whose order_type matches PersonalInfoApi.queryType reload
     * the list.
     */
    @Subscribe
    fun payCancel(event: PayCancelEvent) {
        if (event.order_type == PersonalInfoApi.queryType) {
            loadOrderHistory()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in initViews, so this activity is released from
        // EventBus when it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    companion object {
        /**
         * Passed to ReportUrls for the sample, agreement and authorization pages.
         */
        val pageTitle = "个人信息查询"
    }
}
