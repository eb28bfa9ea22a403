/*
 * Runs an identity check screen: the user enters an ID card number, name and phone, either by
 * typing or by photographing a card, and submits them through AuthenticationFlow, while up to
 * three recent orders are listed below. initViews wires the views and registers with EventBus;
 * initData loads banners and may prefill the fields; onResume and several events reload the order
 * list. The cameraPending flag is the one piece of shared state: it is raised when the camera path
 * starts and holds off the onResume reload until recognition ends, fails or is refused. EventBus
 * registration is undone in onDestroy.
 */
package com.ralrevel.kotlin.modules.authentication

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.ralrevel.kotlin.help.BusinessUrlHelper
import com.ralrevel.kotlin.help.IdCardLicenseHelp
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinErrorTip
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.bindDeleteWatcher
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.AuthenticationInfo
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.event.PayCancelEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.UIUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.InputMethodUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_authentication_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.functions.Action1
import java.lang.reflect.ParameterizedType

class AuthenticationQueryActivity : MVPActivity() {

    companion object {
        /**
         * Key used to look up the sample, agreement and authorisation page URLs; the local `title`
         * in initViews is the intent extra and shadows this one.
         */
        val title = "实名验证"
    }

    /**
     * One manager is shared by every row's SwipeLayout, each bound to it in bindViewData.
     */
    val swipeItemManager = SwipeItemManager()

    // 拍照识别期间不刷新最近订单
    private var cameraPending = false

    /**
     * Created in initViews, so it must not be touched before then. Shown by a failed recognition
     * and dismissed by a successful one, by submitQuery and by reQuery.
     */
    private lateinit var failureView: VinErrorTip

    override fun getLayoutId(): Int = R.layout.activity_authentication_query

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        failureView = VinErrorTip(this)
        // The heading comes from the flow's authentication type when the intent's title is null or
        // blank, and from the intent title otherwise.
        setTitleText(pick(title.isNullOrBlank(), AuthenticationFlow.getAuthenticationType(), title))
        // The check avoids a second register call for the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        scan_tips.showMessage(this, ScanTipsView.idCardPrompt, ScanTipsView.showPhotoTip)
        bindInputClearButtons()
    }

    private fun bindInputClearButtons() {
        bindDeleteWatcher(et_id_card, iv_del)
        bindDeleteWatcher(et_name, iv_name_del)
        bindDeleteWatcher(et_phone, iv_phone_del)

        tv_example.setSingleClickListener {
            startActivity<SimpleWebViewActivity>(
                "url" to ReportUrls.getSampleReportUrl(AuthenticationQueryActivity.title)
            )
        }
        tv_more.setSingleClickListener {
            // The intent's own title extra is passed on unchanged to the order list screen.
            startActivity<AuthenticationOrderActivity>("title" to intent.getStringExtra("title"))
        }

        ll_camera.setSingleClickListener {
            // Set before the permission dialog and camera screen so that onResume, which fires
            // when they return, does not reload the orders. It is cleared in the two
            // recognition callbacks, on refusal, and when the camera returns no photo.
            cameraPending = true
            InputMethodUtil.hide(et_id_card.windowToken, mContext)
            // All three permissions are requested together; granting them opens the camera, while
            // refusing them clears cameraPending so the next onResume reloads the orders again.
            PermissionRequest.with(this, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .build().request(object : PermitCallback {
                    override fun permit() = launchCameraPortrait()
                }, RefuseCallback { cameraPending = false })

        }
        lin_check.setSingleClickListener {
            // Tapping the row toggles the box, and submitQuery refuses to send anything until it
            // is checked.
            checkbox.isChecked = !checkbox.isChecked
        }
        tv_agreement.setSingleClickListener {
            KeyboardUtil.hideSystemKeyboard(this, et_phone)
            startActivity<SimpleWebViewActivity>(
                "url" to ReportUrls.getBlankAgreementUrl(AuthenticationQueryActivity.title)
            )
        }
        tv_agreement2.setSingleClickListener {
            KeyboardUtil.hideSystemKeyboard(this, et_phone)
            startActivity<SimpleWebViewActivity>(
                "url" to ReportUrls.getAuthorizeUrl(AuthenticationQueryActivity.title)
            )
        }

        tv_query.setSingleClickListener {
            InputMethodUtil.hide(et_id_card.windowToken, mContext)
            // Validation happens inside submitQuery, before any network call.
            submitQuery()
        }
        setupChargeView()
    }

    private fun launchCameraPortrait() {

        // The subscription is tied to DESTROY so results arriving after the activity is gone are
        // dropped. Only the first returned path is kept, e.g. ["a.jpg", "b.jpg"] gives "a.jpg".
        ActivityResultLauncher.with(this)
            .startForResult(Intent(this, CameraPortraitActivity::class.java), "album" to true)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .map { it?.getStringArrayListExtra("pathList")?.firstOrNull() ?: "" }
            // A cancelled camera emits nothing; that, a missing result and an empty list all
            // clear the flag and stop here.
            .defaultIfEmpty("")
            .doOnNext { if (it.isEmpty()) cameraPending = false }
            .filter { it.isNotEmpty() }
            .subscribe { path: String ->

                sv_container.fullScroll(ScrollView.FOCUS_UP)
                // The first callback handles a read card: it fills ID and name and clears the
                // phone, because the card carries no phone number. The second handles a failed
                // read.
                IdCardLicenseHelp.recognize(
                    path, this, "17",
                    {
                        cameraPending = false
                        et_id_card.setText(it.id_no)
                        et_name.setText(it.name)
                        et_phone.setText("")
                        failureView.dismiss()
                    },
                    { info: IdCardLicenseHelp.IdCardInfo? ->
                        cameraPending = false
                        // With no info there is nothing to show, so only the flag is cleared.
                        if (info.isNull()) return@recognize
                        // The tip shows the photo's path, and any fields that were read are still
                        // filled in.
                        failureView.showTip(info!!.path)
                        et_id_card.setText(info.id_no)
                        et_name.setText(info.name)
                        et_phone.setText("")
                    }
                )
            }
    }

    /**
     * Fills the charge and VIP views for the flow's category id.
     */
    fun setupChargeView() {
        // 设置充值view
        BusinessUrlHelper.fetchBusinessUrl(
            AuthenticationFlow.getCategoryId(), this, tv_charge, v_vip, tv_vip
        )
    }

    /**
     * Banner errors are only printed, and an empty or null list leaves the banner area as it is.
     */
    override fun initData() {
        //广告位
        BannerHelper.fetchHomeBanners("17")
            .subscribe(Action1<List<BannerInfo>> { list ->

                if (list != null && list.size > 0) {
                    BannerHelper.showBanners(banner, list)
                }

            }, Action1 { throwable ->

                throwable.printStackTrace()

            })
        val info = intent.getParcelableExtra<AuthenticationInfo?>("info")
        // Prefills the fields from an "info" extra when one is present; the same method also
        // serves AuthenticationInfo events.
        info.apply { if (isNotNull()) reQuery(info!!) }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from the order, agreement or detail screens
        // refreshes the list.
        if (!cameraPending) loadRecentOrders()
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a message and shakes
     * the field: ID empty, ID not 18 characters, name empty, phone empty, phone not 11 characters,
     * agreement unchecked. For example an ID of "12345" has length 5, so the user is asked for a
     * correct ID and the name is never checked. Only lengths are checked, not the characters.
     */
    private fun submitQuery() {
        val name = et_name.text.toString().trim()
        val idCard = et_id_card.text.toString().trim()
        val phone = et_phone.text.toString().trim()


        if (idCard.isEmptyStr()) {
            showMessage("请输入身份证号")
            UIUtil.shake(et_id_card)
            return
        }

        if (idCard.length != 18) {
            showMessage("请输入正确的身份证号")
            UIUtil.shake(et_id_card)
            return
        }

        if (name.isEmptyStr()) {
            showMessage("请输入姓名")
            UIUtil.shake(et_name)
            return
        }

        if (phone.isEmptyStr()) {
            showMessage("请输入手机号")
            UIUtil.shake(et_phone)
            return
        }
        if (phone.length != 11) {
            showMessage("请输入正确的手机号")
            UIUtil.shake(et_phone)
            return
        }
        if (!checkbox.isChecked) {
            showMessage("您需要先同意并勾选用户协议")
            UIUtil.shake(checkbox)
            return
        }
        failureView.dismiss()

        // The two callbacks given to the flow reload the recent orders and empty the inputs.
        AuthenticationFlow.submitAuthentication(name, idCard, phone, this, f = {
            loadRecentOrders()
        }, clear = {
            clearInputs()
        })

    }

    /**
     * Asks for three orders. A response with status false changes nothing. A non-empty "lists"
     * array shows the section with a fresh adapter and sets tv_more from "show_more", and an empty
     * array hides the section.
     */
    private fun loadRecentOrders() {
        val http = AuthenticationFlow.newOrderListRequest()
            .Params("page_size", "3").Obget()

        http.applySchedulersWithLife(this@AuthenticationQueryActivity)
            .map { BaseModel(it) }
            .subscribe(Action1<BaseModel> { model ->
                if (model.status) {
                    val list = JsonUtils.getString(model.data, "lists")
                    val beans = list?.run {
                        // 按泛型类型解析订单列表
                        val type = object : TypeToken<List<AuthenticationInfo>>() {}.type
                        // When the token type is parameterized and isWildcard holds, only its raw
                        // type is passed to Gson; otherwise removeTypeWildcards is applied to the
                        // type first.
                        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                        Gson().fromJson<List<AuthenticationInfo>>(this, rawType)
                    }
                    if (beans!!.isNotEmpty()) {
                        ll_recent.showView()

                        // Each load builds a new adapter, replacing the rows from the previous
                        // load.
                        lv_history.adapter = beans.run {
                            ListViewAdapter<AuthenticationInfo>(this@AuthenticationQueryActivity)
                                .withData(this)
                                .setLayoutId(R.layout.item_authentication_order_list)
                                .setConverter { h, item -> bindViewData(h as Holder, item) }
                        }
                        tv_more.showOrGone(JsonUtils.getBoolean(model.data, "show_more"))
                    } else {
                        ll_recent.goneView()
                    }
                }
            }, Action1 { throwable ->
                throwable.printStackTrace()
            })
    }

    /**
     * Binds one order row. The styling is kept in a lambda so that a detail update can restyle
     * this row in place without reloading the list.
     */
    fun bindViewData(holder: Holder, item: AuthenticationInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone_num, "手机号码 ${item.tel}")
        holder.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        holder.setText(R.id.tv_date, item.timestamp)

        val tv_status = holder.getView<TextView>(R.id.tv_result)
        val iv_status = holder.getView<ImageView>(R.id.iv_status)
        // Builds a rounded background with a 2dp corner radius and a 1dp stroke in strokeColor
        // over solidColor, and uses the same stroke colour for the text. The icon is cleared first
        // and set only for "-1" and "-2", so a reused row does not keep an old icon.
        val refreshStatus = {
            val background = GradientDrawable()
            background.cornerRadius = dip(2).toFloat()
            val strokeWidth = dip(1)
            background.setStroke(strokeWidth, item.strokeColor.parseColor())
            background.setColor(item.solidColor.parseColor())
            tv_status.setTextColor(item.strokeColor.parseColor())
            tv_status.setBackgroundDrawable(background)
            iv_status.setImageDrawable(BitmapDrawable())

            when (item.status) {
                "1" -> tv_status.text = "待支付"
                "3" -> tv_status.text = "查询中"
                "4" -> tv_status.text = "已支付"
                "-1" -> {
                    tv_status.text = "退款成功"
                    iv_status.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    tv_status.text = "已支付"
                    iv_status.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> tv_status.text = "交易关闭"
            }
        }
        refreshStatus()

        holder.getView<SwipeLayout>(R.id.swipe_layout).also {
            swipeItemManager.bind(it)
            // Swiping to the delete action is disabled whenever "3" contains the status, which
            // holds for "3" and also for an empty status.
            it.setSwipeEnabled(!"3".contains(item.status))
        }

        holder.getView<TextView>(R.id.tv_delete).onClick {
            // The list is reloaded once the flow reports the deletion.
            AuthenticationFlow.deleteOrders(item.orderId, this@AuthenticationQueryActivity, f = {
                loadRecentOrders()
            })
        }
        holder.itemView.onClick {
            // update copies the detail's status and colours into this item and restyles only this
            // row; refresh reloads the whole list instead.
            AuthenticationFlow.loadOrderDetail(item.orderId, this@AuthenticationQueryActivity, update = {
                item.status = it.status
                item.solidColor = it.solidColor
                item.strokeColor = it.strokeColor
                refreshStatus()
            }, refresh = {
                loadRecentOrders()
            })

        }

    }


    /**
     * Delivered on the main thread, so the reload can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        loadRecentOrders()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reQuery(info: AuthenticationInfo) {
        sv_container.fullScroll(ScrollView.FOCUS_UP)
        et_name.setText(info.name)
        et_id_card.setText(info.idNo)
        et_phone.setText(info.tel)
        failureView.dismiss()

    }

    fun clearInputs() {
        et_name.setText("")
        et_id_card.setText("")
        et_phone.setText("")
        // Focus goes to the ID field, which is the first one validated.
        et_id_card.requestFocus()
    }

    /**
     * With no thread mode EventBus uses POSTING, so this runs on whichever thread posted the
     * event. The list is reloaded only when the cancelled order's type matches this flow's
     * authentication type.
     */
    @Subscribe
    fun payCancel(event: PayCancelEvent) {
        if (event.order_type == AuthenticationFlow.getAuthenticationType()) {
            loadRecentOrders()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded registration in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
