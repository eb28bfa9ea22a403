/*
 * Runs a business-license verification form. It loads an Auth record from the launching intent or
 * from the network and fills the form from its shop section. The user picks ID-card, license and
 * storefront photos, a city and business types. On submit, the inputs are checked in a fixed order
 * and every photo path not starting with "http" is handed to UploadPresenter, whose callbacks swap
 * each local path for its returned URL. Once no local paths remain, the fields are posted and the
 * activity closes; info and auth are the state every handler reads and writes.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.cars.UploadPresenter
import com.ralrevel.kotlin.modules.cars.UploadProgressDialog
import com.ralrevel.kotlin.modules.cars.UploadViewContract
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.JsonUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.Auth
import com.ralrevel.price.data.City
import com.ralrevel.price.data.UploadInfo
import com.ralrevel.price.help.PopupHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.branerio.result.ActivityResultStarter
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.StringUtil
import kotlinx.android.synthetic.main.activity_shop_auth.*
import kotlin.properties.Delegates
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Serves as the view side of UploadPresenter: the presenter reports per-file progress, start,
 * failure and completion through the UploadViewContract overrides below.
 */
class ShopAuthActivity : MVPActivity(), UploadViewContract {

    fun initPresenter() {
        // Must run before bindAuthInfo, which reads the gradient drawables from the presenter.
        persenter = UploadPresenter(mContext, this)
    }

    lateinit var persenter: UploadPresenter

    /**
     * Wires every click handler. Each one first hides the keyboard tied to et_name, so a picker or
     * popup is not covered by it. The photo handlers write the chosen local path straight into
     * info, so info must already be bound by then.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        initPresenter()
        titleBar.setTitle("工商执照认证")
        photo1.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            PhotoPicker.showLandscapePicker(contentView, this@ShopAuthActivity) {
                info.idNoPic.front.pic = it
                showFrontPic("file://" + it)
            }
        }
        photo2.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            PhotoPicker.showLandscapePicker(contentView, this@ShopAuthActivity) {
                info.idNoPic.reverse.pic = it
                showReversePic("file://" + it)
            }
        }
        iv_cert_pic.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            PhotoPicker.showPortraitPicker(contentView, this@ShopAuthActivity) {
                info.certPic = it
                iv_cert_pic.loadImage("file://$it")
            }
        }
        iv_shop_cert_pic.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            // The picked image goes to EditAuthActivity under "imagePath". The edited path it
            // returns is compressed, and the result becomes doorPic. The chain is bound to
            // DESTROY, so a result arriving after the activity is destroyed is dropped.
            PhotoPicker.showLandscapePicker(contentView, this@ShopAuthActivity) { img ->
                ActivityResultStarter.with(this@ShopAuthActivity).request(Intent(this@ShopAuthActivity, EditAuthActivity::class.java), "imagePath" to img)
                        .map { it.getStringExtra("imagePath") }.map {
                            LubanImageCompressor.compressImage(this@ShopAuthActivity, it)
                        }.compose(this@ShopAuthActivity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribe { result ->
                            info.doorPic = result
                            iv_shop_cert_pic.loadImage("file://" + result)
                        }
            }
        }
        fl_city.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            ActivityResultStarter.with(this@ShopAuthActivity).request(Intent(this@ShopAuthActivity, GetCityActivity::class.java), "showPlate" to true).toCityObservable().subscribe {
                city = it
                tv_city.text = city.city_name
            }
        }
        fl_manage.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            // The popup gets a copy of auth.manage. The callback replaces the whole list and
            // rebuilds the label from the selected names, for example "A,B,C".
            PopupHelper.createManageTypePopup(this@ShopAuthActivity, "主营业务", ArrayList(auth.manage)) {
                auth.manage = it
                tv_manage.text = auth.manage.filter { it.selected }.map { it.name }.joinToString(",")
            }.showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }

        tv_apply.onClick {
            KeyboardUtil.hideSoftInput(et_name.windowToken, mContext)
            EventTracker(mContext).put("来源", "工商执照认证页").track("提交工商执照认证")
            validateInput()
        }
        // Reuses the user's own ID-card photos when they are already remote URLs, copying them
        // into info so they are not uploaded again. Otherwise it only redisplays whatever local
        // path info holds.
        tv_label_right.onClick {
            if (auth.user.idNoPic.front.pic.startsWith("http")) {
                showFrontPic(auth.user.idNoPic.front.pic)
                info.idNoPic.front.pic = auth.user.idNoPic.front.pic
            } else {
                showFrontPic("file://" + info.idNoPic.front.pic)
            }
            if (auth.user.idNoPic.reverse.pic.startsWith("http")) {
                showReversePic(auth.user.idNoPic.reverse.pic)
                info.idNoPic.reverse.pic = auth.user.idNoPic.reverse.pic
            } else {
                showReversePic("file://" + info.idNoPic.reverse.pic)
            }
        }
    }

    override fun initData() {
        // An Auth passed under "info" skips the network fetch. Without one, AuthHelper loads it,
        // and a failure leaves info and auth unassigned.
        intent.getParcelableExtra<Auth>("info").let {
            if (it.isNotNull) {
                auth = it!!
                bindAuthInfo()
            } else {
                AuthHelper.fetchAuth(mContext, this).subscribe({
                    auth = it
                    bindAuthInfo()
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(mContext)
                })
            }
        }
    }

    /**
     * Loading the real photo hides the sample image placed behind it.
     */
    private fun showFrontPic(url: String) {
        photo1.loadImage(url)
        photo_back1.hideView()
    }

    private fun showReversePic(url: String) {
        photo2.loadImage(url)
        photo_back2.hideView()
    }

    /**
     * These delegates throw if read before bindAuthInfo assigns them.
     */
    var info: Auth.InfoBean by Delegates.notNull()
    var auth: Auth by Delegates.notNull()
    /**
     * Set once info is assigned. hasUnsavedInput checks it before touching info.
     */
    private var infoBound = false
    lateinit var city: City
    /**
     * Copies the shop section into info and fills the fixed labels and sample images. Previously
     * entered values, city and photos are restored only when certStatus is "-1" or "2". Status
     * "-1" shows the reject reason on the orange gradient. Any other status shows the permissions
     * text on the blue gradient, with wording that depends on auth.user.certStatus.
     */
    fun bindAuthInfo() {
        info = auth.shop
        infoBound = true
        et_shop_name.setText(info.shopName)
        tv_label.setText("上传法人身份证")
        photo_lable1.setText(info.idNoPic.front.text)
        photo_lable2.setText(info.idNoPic.reverse.text)
        photo_back1.loadImage(info.idNoPic.front.sample)
        photo_back2.loadImage(info.idNoPic.reverse.sample)
        if (info.certStatus == "-1" || info.certStatus == "2") {
            et_name.setText(info.name)
            et_id_number.setText(info.idNo)
            // The city name is looked up by id through CityHelp, not taken from the location
            // object.
            tv_city.text = CityHelp.getCityNameById(info.location.city_id)
            city = info.location
            if (!info.idNoPic.front.pic.isNullOrEmpty())
                showFrontPic(info.idNoPic.front.pic)
            if (!info.idNoPic.reverse.pic.isNullOrEmpty())
                showReversePic(info.idNoPic.reverse.pic)
            if (!info.certPic.isNullOrEmpty())
                iv_cert_pic.loadImage(info.certPic)
            if (!info.doorPic.isNullOrEmpty())
                iv_shop_cert_pic.loadImage(info.doorPic)
        }
        if (info.certStatus == "-1") {
            tv_msg.backgroundDrawable = persenter.orangeGradient
            tv_msg.text = "您的工商执照认证被驳回了，原因是\n${info.rejectComments}"
        } else {
            if (auth.user.certStatus == "1") {
                tv_msg.text = "实名认证审核中，完成工商执照认证可以获得以下权限\n${info.permissions}"
            } else {
                tv_msg.text = "实名认证已通过，完成工商执照认证可以获得以下权限\n${info.permissions}"
            }
            tv_msg.backgroundDrawable = persenter.blueGradient
        }
        if (auth.manage.filter { it.selected }.isNotEmpty()) {
            tv_manage.setText(auth.manage.filter { it.selected }.map { it.name.toString() }.reduce { s1, s2 ->
                "$s1,$s2"
            })
        }

        tv_label_right.showView()
        tv_label_right.text = info.exportIdCardMsg
    }

    /**
     * Checks run in order and stop at the first failure, shaking the offending view and showing a
     * toast. At least three business types must be selected; selecting two gives the same "choose
     * main business" toast as selecting none.
     */
    private fun validateInput() {

        if (info.certPic.isEmptyStr()) {
            UIUtil.shake(iv_cert_pic)
            showToast("请上传营业执照")
            return
        }
        if (info.doorPic.isEmptyStr()) {
            UIUtil.shake(iv_shop_cert_pic)
            showToast("请上传店面门头照片")
            return
        }

        if (info.idNoPic.front.pic.isEmptyStr()) {
            UIUtil.shake(photo1)
            showToast("请上传${info.idNoPic.front.text}")
            return
        }

        if (info.idNoPic.reverse.pic.isEmptyStr()) {
            UIUtil.shake(photo2)
            showToast("请上传${info.idNoPic.reverse.text}")
            return
        }
        if (et_shop_name.text.toString().isEmptyStr()) {
            UIUtil.shake(et_shop_name)
            showToast("请输入商家名称")
            return
        }
        if (tv_city.text.toString().isEmptyStr()) {
            UIUtil.shake(tv_city)
            showToast("请选择商家所在地")
            return
        }
        if (auth.manage.count { it.selected } < 3) {
            showToast("请选择主营业务")
            return
        }
        uploadPics()
    }

    /**
     * Counts how many of the four photos still need uploading. For example, if both ID-card photos
     * were reused as URLs, two remain, so the dialog starts at 2 of 4 and only those two are sent.
     * With nothing left, it submits at once.
     */
    fun uploadPics() {
        // 未以 http 开头的图片仍是本地路径，需要先上传
        val uploadInfos = ArrayList<UploadInfo>()
        if (!info.idNoPic.front.pic.startsWith("http")) {
            uploadInfos.add(UploadInfo(info.idNoPic.front.pic))
        }

        if (!info.idNoPic.reverse.pic.startsWith("http")) {
            uploadInfos.add(UploadInfo(info.idNoPic.reverse.pic))
        }

        if (!info.certPic.startsWith("http")) {
            uploadInfos.add(UploadInfo(info.certPic))
        }

        if (!info.doorPic.startsWith("http")) {
            uploadInfos.add(UploadInfo(info.doorPic))
        }

        if (uploadInfos.isEmpty()) {
            submitAuth()
        } else {
            dialog.showProgress(4 - uploadInfos.size, 4)
            persenter.uploadAll(uploadInfos)
        }
    }

    /**
     * The percent value is scaled by 100 to a progress value, so 0.37 becomes 37. The file is
     * matched by comparing its path with each field in turn, and only the first field holding an
     * equal path is updated.
     */
    override fun onUploadProgress(uploadInfo: UploadInfo, percent: Float) {
        when (uploadInfo.img) {
            info.idNoPic.front.pic -> progress1.progress = (percent * 100).toInt()
            info.idNoPic.reverse.pic -> progress2.progress = (percent * 100).toInt()
            info.certPic -> progress.progress = (percent * 100).toInt()
            info.doorPic -> progress_shop.progress = (percent * 100).toInt()
        }
    }

    /**
     * Matches the file by its local path, shows the success icon and replaces that path with
     * uploadInfo.url. That replacement makes later "http" checks treat the photo as done. The
     * remaining local paths are then recounted to move the dialog: from 0/4, the first callback
     * leaves three local paths and shows 1/4.
     */
    override fun onUploadStart(uploadInfo: UploadInfo) {
        when (uploadInfo.img) {
            info.idNoPic.front.pic -> {
                img_succeed1.visibility = View.VISIBLE
                img_succeed1.setBackgroundResource(R.drawable.pic_success_release)
                info.idNoPic.front.pic = uploadInfo.url
            }
            info.idNoPic.reverse.pic -> {
                img_succeed2.visibility = View.VISIBLE
                img_succeed2.setBackgroundResource(R.drawable.pic_success_release)
                info.idNoPic.reverse.pic = uploadInfo.url
            }
            info.certPic -> {
                img_succeed.visibility = View.VISIBLE
                img_succeed.setBackgroundResource(R.drawable.pic_success_release)
                info.certPic = uploadInfo.url
            }
            info.doorPic -> {
                img_shop_succeed.visibility = View.VISIBLE
                img_shop_succeed.setBackgroundResource(R.drawable.pic_success_release)
                info.doorPic = uploadInfo.url
            }
        }
        val unUpload = ArrayList<UploadInfo>()
        if (!info.idNoPic.front.pic.startsWith("http")) {
            unUpload.add(UploadInfo(info.idNoPic.front.pic))
        }

        if (!info.idNoPic.reverse.pic.startsWith("http")) {
            unUpload.add(UploadInfo(info.idNoPic.reverse.pic))
        }
        if (!info.certPic.startsWith("http")) {
            unUpload.add(UploadInfo(info.certPic))
        }
        if (!info.doorPic.startsWith("http")) {
            unUpload.add(UploadInfo(info.doorPic))
        }
        dialog.setProgress(4 - unUpload.size, 4)
    }

    /**
     * Submitting here relies on every photo field now holding a URL.
     */
    override fun onAllUploaded() {
        dialog.dismiss()
        submitAuth()
    }

    /**
     * The dialog closes but failed photos keep their local paths, so pressing submit again retries
     * only those.
     */
    override fun onPartialFailure() {
        dialog.dismiss()
        showToast("当前网络太差，请检查网络")
    }

    /**
     * Only marks the photo as failed. The path stays local, so the next uploadPics call includes
     * it again.
     */
    override fun onUploadFailed(uploadInfo: UploadInfo) {
        when (uploadInfo.img) {
            info.idNoPic.front.pic -> {
                img_succeed1.visibility = View.VISIBLE
                img_succeed1.setBackgroundResource(R.drawable.pic_fail_release)
            }
            info.idNoPic.reverse.pic -> {
                img_succeed2.visibility = View.VISIBLE
                img_succeed2.setBackgroundResource(R.drawable.pic_fail_release)
            }
            info.certPic -> {
                img_succeed.visibility = View.VISIBLE
                img_succeed.setBackgroundResource(R.drawable.pic_fail_release)
            }
            info.doorPic -> {
                img_shop_succeed.visibility = View.VISIBLE
                img_shop_succeed.setBackgroundResource(R.drawable.pic_fail_release)
            }
        }
    }

    /**
     * URLs are sent with their domain removed by stripDomain. The ID-card pair is sent as one JSON
     * string.
     */
    private fun submitAuth() {
        val idPic = JsonUtils.jsonOf()
        idPic.addProperty("front", persenter.stripDomain(info.idNoPic.front.pic))
        idPic.addProperty("reverse", persenter.stripDomain(info.idNoPic.reverse.pic))
        // The location JSON takes its ids from city. The province is first looked up from the city
        // id, with zero as the fallback, then replaced by city.prov_id when city is not null.
        var cityId = city.city_id
        var provId = CityHelp.getCityProvinceIdOrZero(cityId)
        if (!city.isNull) {
            cityId = city.city_id
            provId = city.prov_id
        }
        val http = HttpUtil.Builder("pro/v2/home/submit-cert")
                .Params("type", "shop")
                .Params("name", et_name.text.toString())
                .Params("id_no", et_id_number.text.toString())
                .Params("shop_name", et_shop_name.text.toString())
                .Params("location", "{\"prov_id\": $provId,\"city_id\": $cityId}")
                .Params("cert_pic", persenter.stripDomain(info.certPic))
                .Params("door_pic", persenter.stripDomain(info.doorPic))
                .Params("id_no_pic", idPic.toString())
                .Params("manage_ids", auth.manage.filter { it.selected }.map { it.id }.reduce { v1, v2 -> "$v1,$v2" })
                .Obpost()
        http.applySchedulersLifeLoadingSuccess(this).subscribe({
            // Marks the form as sent so a back press is no longer treated as abandoning unsaved
            // input.
            submitting = true
            AuthRepository.loadCertAndRoute(mContext, this)
            finish()
        }, {
            it.printStackTrace()
            HttpUtil.showError(mContext)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_auth
    }

    var submitting = false

    /**
     * Asks for confirmation through the presenter only when something was entered and nothing has
     * been submitted. Otherwise it goes back directly.
     */
    override fun onBackPressed() {
        if (hasUnsavedInput() && !submitting) {
            persenter.showAbandonDialog { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The text fields are checked first because they need no bound info. Without infoBound,
     * reading info before the Auth arrives would throw from the notNull delegate.
     */
    private fun hasUnsavedInput(): Boolean {
        if (!StringUtil.isEmpty(et_shop_name.text.toString())) return true
        if (!StringUtil.isEmpty(tv_city.text.toString())) return true
        if (!StringUtil.isEmpty(tv_manage.text.toString())) return true
        if (!infoBound) return false
        if (!info.idNoPic.front.pic.isNullOrBlank()) return true
        if (!info.idNoPic.reverse.pic.isNullOrBlank()) return true
        if (!info.certPic.isNullOrBlank()) return true
        if (!info.doorPic.isNullOrBlank()) return true
        return false
    }

    /**
     * Created lazily on first use, so the same dialog instance is shown, updated and dismissed
     * across all upload callbacks.
     */
    val dialog: UploadProgressDialog by lazy { UploadProgressDialog(mContext) }
}
