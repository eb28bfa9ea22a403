/*
 * Runs an error-report screen for one VIN: four required photos (driving license, registration
 * certificate, console, car front), optional photos held by img_layout, and a text description,
 * all sent together as one report. On start it reads vin and order_id from the Intent, fetches any
 * saved report for that order and fills the slots through the same per-slot setters that the
 * picker and preview flows use. Each setter sorts a path three ways: empty resets the slot, an
 * http URL counts as already uploaded, and anything else is treated as a local file and handed to
 * uploadPresenter. The EventTracker overrides then update whichever slot's current path matches
 * the event. The apply button checks the input, retries failed slots, and either submits at once
 * or sets autoSubmit so that a later success callback submits.
 */
package com.ralrevel.kotlin.modules.correct_vin

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import com.ralrevel.kotlin.component.SinglePreviewActivity
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.modules.cars.EventTracker
import com.ralrevel.kotlin.modules.cars.UploadPresenter2
import com.ralrevel.kotlin.modules.cars.UploadView
import com.ralrevel.kotlin.modules.correct_migration.CorrectMigrationActivity
import com.ralrevel.kotlin.textwatch.ListenerTextWatcher
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.ErrorReport
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.branerio.result.ActivityResultStarter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventReporter
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_correct_vin.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observable
import java.util.concurrent.TimeUnit

/**
 * Each required slot is held as three pieces: a status int, a current path and a last local path.
 * The four slots are driven by parallel copies of the same code, so a change to one slot's logic
 * usually has to be made in all four.
 */
class CorrectVinActivity : MVPActivity(), EventTracker, ImageEditView {
    private var driveStatus: Int = 0 // 行驶证上传状态 0: no upload 1: uploading 2: success 3: fail
    private var carStatus: Int = 0 // 车辆登记证上传状态 0: no upload 1: uploading 2: success 3: fail
    private var controllerStatus: Int = 0 // 中控台上传状态 0: no upload 1: uploading 2: success 3: fail
    private var frontStatus: Int = 0 // 车头上传状态 0: no upload 1: uploading 2: success 3: fail
    /**
     * Taken from the "vin" extra, shown in tv_vin, and sent as the vin param on submit.
     */
    private var vin: String? = null

    /** 等待所有上传完成后再自动提交 */
    private var autoSubmit = false
    /**
     * Set only by swapImages. While it is true, submitReport returns early, and pressing apply
     * calls img_layout.startUpload.
     */
    private var optionalPicsChanged = false
    /** 上传工具 */
    val uploadPresenter: UploadPresenter2 by lazy { UploadPresenter2(this, this, this, true) }

    override fun getLayoutId() = R.layout.activity_correct_vin

    override fun initData() {
    }

    /**
     * Order matters here: sizes come first, then the Intent checks, then loadErrorReport, whose
     * prefill goes through the same setters that the click handlers use.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens, so the
        // photo grid keeps its computed sizes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Builds two columns with a 4:3 ratio. For example, on a 1080px screen at density 3, 45dp
        // is 135px, leaving 945px; each item is then 472px wide and 354px tall (472.5 / 4 * 3 =
        // 354.375, truncated).
        val spaceTotal = dip(45)
        val availableWidth = ScreenUtils2.getScreenWidth(this) - spaceTotal
        val itemWidth = availableWidth.toFloat() / 2
        val itemHeight = (itemWidth / 4 * 3).toInt()
        val llLayoutParams = LinearLayout.LayoutParams(itemWidth.toInt(), itemHeight)
        val llLayoutParams2 = LinearLayout.LayoutParams(itemWidth.toInt(), itemHeight)
        // Only the right-hand column (car and front) gets the 15dp gap from its neighbour.
        llLayoutParams2.leftMargin = dip(15f)

        fl_drive.layoutParams = llLayoutParams
        fl_controller.layoutParams = llLayoutParams
        fl_car.layoutParams = llLayoutParams2
        fl_front.layoutParams = llLayoutParams2

        setTitleText("有奖纠错")
        titleBar.showRightButton()
        titleBar.setRightButtonText("规则说明")
        // The title bar opens the rules page, whose URL comes from ReportUrls using
        // CorrectMigrationActivity.from.
        titleBar.onClick {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAgreementUrl(CorrectMigrationActivity.from))
        }
        tv_drive_add.text = "添加行驶证\n（必填）"
        tv_car_add.text = "添加车辆登记证\n（必填）"
        // 首次空闲时把输入框高度固定为当前高度
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            private var firstIdle = true
            override fun queueIdle(): Boolean {
                // Returning false removes this handler after its first run, so the height is fixed
                // only once. Because the box keeps that fixed height, longer text scrolls inside
                // it instead of growing it; isDescScrollable relies on this.
                if (!firstIdle) return false
                val w = et_correct_desc.height
                val lllp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w)
                et_correct_desc.layoutParams = lllp
                firstIdle = false
                return false
            }
        })
        // Both extras are required: an empty vin or order_id finishes the activity.
        vin = intent.getStringExtra("vin")
        if (vin.isNullOrEmpty()) {
            finish()
        }
        val orderId = intent.getStringExtra("order_id")
        if (orderId.isNullOrEmpty()) {
            finish()
        }
        tv_vin.text = vin
        // Runs after tv_vin is set; on success it may fill all slots through fillFromReport.
        loadErrorReport()
        // Tapping a filled slot opens SinglePreviewActivity with the current path and the slot's
        // mask. The returned pic is applied only when it differs or when the last upload failed
        // (status 3), so re-confirming a failed picture retries its upload. Tapping an empty slot
        // opens the picker instead.
        img_drive.onClick {
            KeyboardUtil.hideKeyboard(et_correct_desc.windowToken, mContext)
            if (drivingLicensePath.isNotEmpty()) {
                ActivityResultStarter.with(this@CorrectVinActivity)
                        .request(Intent(this@CorrectVinActivity, SinglePreviewActivity::class.java),
                                "pic" to drivingLicensePath, "mask" to R.drawable.img_drive_vertical)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                        .subscribe {
                            val pic = it.getStringExtra("pic")
                            if (pic != drivingLicensePath || driveStatus == 3) {
                                setDrivingLicense(pic)
                            }
                        }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this@CorrectVinActivity, R.drawable.img_drive_vertical) {
                    setDrivingLicense(it)
                }
            }
        }
        // Same flow as the driving-license slot, using the registration mask and the
        // vehicleLicense fields.
        img_car.onClick {
            KeyboardUtil.hideKeyboard(et_correct_desc.windowToken, mContext)
            if (vehicleLicensePath.isNotEmpty()) {
                ActivityResultStarter.with(this@CorrectVinActivity)
                        .request(Intent(this@CorrectVinActivity, SinglePreviewActivity::class.java),
                                "pic" to vehicleLicensePath, "mask" to R.drawable.mask_register_license)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                        .subscribe {
                            val pic = it.getStringExtra("pic")
                            if (pic != vehicleLicensePath || carStatus == 3) {
                                setVehicleLicense(pic)
                            }
                        }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this@CorrectVinActivity, R.drawable.mask_register_license) {
                    setVehicleLicense(it)
                }
            }
        }
        // Same preview-or-pick flow for the console slot, but it uses setSingleClickListener and
        // does not hide the keyboard.
        img_controller.setSingleClickListener {
            if (controllerPicPath.isNotEmpty()) {
                ActivityResultStarter.with(this)
                        .request(Intent(this, SinglePreviewActivity::class.java),
                                "pic" to controllerPicPath, "mask" to R.drawable.mask_controller)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                        .subscribe {
                            val pic = it.getStringExtra("pic")
                            if (pic != controllerPicPath || controllerStatus == 3) {
                                setControllerPic(pic)
                            }
                        }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.mask_controller) {
                    setControllerPic(it)
                }
            }
        }
        // Same flow as the console slot, for the car-front picture.
        img_front.setSingleClickListener {
            if (frontPicPath.isNotEmpty()) {
                ActivityResultStarter.with(this)
                        .request(Intent(this, SinglePreviewActivity::class.java),
                                "pic" to frontPicPath, "mask" to R.drawable.mask_front)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                        .subscribe {
                            val pic = it.getStringExtra("pic")
                            if (pic != frontPicPath || frontStatus == 3) {
                                setFrontPic(pic)
                            }
                        }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.mask_front) {
                    setFrontPic(it)
                }
            }
        }
        // Shows the remaining count against 200 characters. For example, with 35 characters typed,
        // the label shows 165.
        et_correct_desc.addTextChangedListener(ListenerTextWatcher() { text ->
            tv_num.text = "还可输入${200 - text.toString().length}字"
        })
        // Deleting passes an empty path, which puts the placeholder back, hides the upload view
        // and resets the status to 0.
        upload_view_drive.setDeleteListener {
            setDrivingLicense("")
        }
        upload_view_car.setDeleteListener {
            setVehicleLicense("")
        }
        upload_view_controller.setDeleteListener {
            setControllerPic("")
        }
        upload_view_front.setDeleteListener {
            setFrontPic("")
        }
        // The checks run in order and the first one to fail shows a toast and stops. They are:
        // network, description, all four required paths present, then duplicate checks.
        tv_apply.onClick {
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                showToast("似乎已断开与互联网连接", Gravity.CENTER)
                return@onClick
            }
            if (et_correct_desc.text.trim().isEmpty()) {
                showToast("请填写纠错内容", Gravity.CENTER)
                return@onClick
            }
            // A slot counts as filled whether its path is a local file still uploading or a server
            // URL.
            if (drivingLicensePath.isEmpty() || vehicleLicensePath.isEmpty() || controllerPicPath.isEmpty() || frontPicPath.isEmpty()) {
                showToast("请上传图片", Gravity.CENTER)
                return@onClick
            }
            // The local duplicate check runs only when all four slots were picked on this device.
            // Slots prefilled from the server keep an empty local path, so the check is skipped
            // for them.
            if (drivingLicenseLocalPath.isNotEmpty() && vehicleLicenseLocalPath.isNotEmpty()
                && controllerLocalPath.isNotEmpty() && frontLocalPath.isNotEmpty()) {
                val allPics = arrayListOf(drivingLicenseLocalPath, vehicleLicenseLocalPath, controllerLocalPath, frontLocalPath)
                if (StringUtil.hasDuplicates(allPics)) {
                    showToast("请勿将同一张照片重复上传", Gravity.CENTER)
                    return@onClick
                }
            }
            // img_layout runs its own duplicate check on the optional images; a false result stops
            // the submit.
            if (!img_layout.checkNoDuplicates()) {
                return@onClick
            }
            // The submit callbacks end this with hideLoading.
            showError("上传中")
            // A failed slot still holds its local file path, because only a success swaps in the
            // URL. Calling its setter again with that path starts the upload over.
            if (driveStatus == 3) {
                setDrivingLicense(drivingLicensePath)
            }
            if (carStatus == 3) {
                setVehicleLicense(vehicleLicensePath)
            }
            if (controllerStatus == 3) {
                setControllerPic(controllerPicPath)
            }
            if (frontStatus == 3) {
                setFrontPic(frontPicPath)
            }
            if (optionalPicsChanged) {
                img_layout.startUpload()
            }
            // Submits now only when all four required paths are already URLs and nothing optional
            // is pending. Otherwise autoSubmit lets the success and showImages callbacks call
            // submitReport, which checks the same conditions again.
            if (drivingLicensePath.startsWith("http") && vehicleLicensePath.startsWith("http")
                && controllerPicPath.startsWith("http") && frontPicPath.startsWith("http")
                && !optionalPicsChanged) {
                submitReport()
            } else {
                autoSubmit = true
            }
        }
        // 输入框内容可滚动时，阻止父布局拦截滑动
        et_correct_desc.setOnTouchListener { v, event ->
            if (v.id == R.id.et_correct_desc) {
                val text = et_correct_desc as EditText
                if (isDescScrollable(text)) {
                    // While the text can scroll, the parent is told not to take the drag, so the
                    // finger scrolls the text. The request is released on ACTION_UP so the page
                    // can scroll again.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // Returning false leaves normal EditText touch handling, such as the cursor and
            // selection, in place.
            false
        }
    }

    /**
     * Measures the layout height against the visible area. For example, a height of 300 with
     * padding 20 and 20 gives an inner height of 260; with 400 of text the range is 140, and
     * scrollY 0 is below 139, so the result is true. With only 200 of text the range is -60 and
     * the result is false.
     */
    private fun isDescScrollable(editText: EditText): Boolean {
        val scrollY = editText.scrollY
        val innerHeight = editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom
        val contentHeight = editText.layout.height
        val scrollRange = contentHeight - innerHeight
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)
    }

    /**
     * Status is set to 0 first, so a local or empty path counts as not uploaded until an upload
     * callback changes it. Only an http URL is marked as uploaded (2) straight away.
     */
    private fun setDrivingLicense(path: String) {
        drivingLicensePath = path
        driveStatus = 0
        if (path.isEmpty()) {
            img_drive.loadImageResource(R.drawable.bg_driving_license)
            upload_view_drive.resetState()
            upload_view_drive.goneView()
            ll_drive_add.showView()
        } else if (path.startsWith("http")) {
            img_drive.loadImage(path)
            upload_view_drive.showView()
            ll_drive_add.goneView()
            driveStatus = 2
            drivingLicensePath = path
            upload_view_drive.showDeleteOnly()
        } else {
            img_drive.loadImage("file://$path")
            drivingLicenseLocalPath = path
            upload_view_drive.showView()
            ll_drive_add.goneView()
            // Here drivingLicensePath equals the local file path, and the EventTracker callbacks
            // find this slot by that same value until a success replaces it with the URL.
            uploadPresenter.upload(drivingLicensePath)
        }
        // Called on every branch, so the required-photo counter always matches the new status.
        refreshMustUploadCount()
    }

    /**
     * Same routing as setDrivingLicense, applied to the registration-certificate slot and its
     * views.
     */
    private fun setVehicleLicense(path: String) {
        vehicleLicensePath = path
        carStatus = 0
        if (path.isEmpty()) {
            img_car.loadImageResource(R.drawable.bg_car_certificate)
            upload_view_car.resetState()
            upload_view_car.goneView()
            ll_car_add.showView()
        } else if (path.startsWith("http")) {
            img_car.loadImage(path)
            upload_view_car.showView()
            ll_car_add.goneView()
            carStatus = 2
            vehicleLicensePath = path
            upload_view_car.showDeleteOnly()
        } else {
            img_car.loadImage("file://$path")
            vehicleLicenseLocalPath = path
            upload_view_car.showView()
            ll_car_add.goneView()
            uploadPresenter.upload(vehicleLicensePath)
        }
        refreshMustUploadCount()
    }

    /**
     * Same routing as setDrivingLicense, applied to the console slot.
     */
    private fun setControllerPic(path: String) {
        controllerPicPath = path
        controllerStatus = 0
        if (path.isEmpty()) {
            img_controller.loadImageResource(R.drawable.img_controller)
            upload_view_controller.resetState()
            upload_view_controller.goneView()
            ll_controller_add.showView()
        } else if (path.startsWith("http")) {
            img_controller.loadImage(path)
            upload_view_controller.showView()
            ll_controller_add.goneView()
            controllerStatus = 2
            controllerPicPath = path
            upload_view_controller.showDeleteOnly()
        } else {
            img_controller.loadImage("file://$path")
            controllerLocalPath = path
            upload_view_controller.showView()
            ll_controller_add.goneView()
            uploadPresenter.upload(controllerPicPath)
        }
        refreshMustUploadCount()
    }

    /**
     * Same routing as setDrivingLicense, applied to the car-front slot.
     */
    private fun setFrontPic(path: String) {
        frontPicPath = path
        frontStatus = 0
        if (path.isEmpty()) {
            img_front.loadImageResource(R.drawable.img_car_front)
            upload_view_front.resetState()
            upload_view_front.goneView()
            ll_front_add.showView()
        } else if (path.startsWith("http")) {
            img_front.loadImage(path)
            upload_view_front.showView()
            ll_front_add.goneView()
            frontStatus = 2
            frontPicPath = path
            upload_view_front.showDeleteOnly()
        } else {
            img_front.loadImage("file://$path")
            frontLocalPath = path
            upload_view_front.showView()
            ll_front_add.goneView()
            uploadPresenter.upload(frontPicPath)
        }
        refreshMustUploadCount()
    }

    /** 刷新必传图片已上传数量 */
    private fun refreshMustUploadCount() {
        // Counts only slots with status 2. For example, with the two licenses uploaded and the
        // other two still in progress, the label reads 2/4.
        var mustUploadCount = 0
        if (driveStatus == 2) mustUploadCount++
        if (carStatus == 2) mustUploadCount++
        if (controllerStatus == 2) mustUploadCount++
        if (frontStatus == 2) mustUploadCount++
        tv_must_num.text = "必传图片（已上传${mustUploadCount}/4张）"
    }

    /**
     * Marks the matching slot as uploading (status 1) and moves its progress bar.
     */
    override fun trackEventValue(path: String, progress: Int) {
        // Each event path is compared in turn with the four current paths, and only the first
        // match is updated. An event path that matches no slot, such as one for a slot that was
        // deleted or replaced, changes nothing.
        when (path) {
            drivingLicensePath -> {
                driveStatus = 1
                upload_view_drive.showProgress(progress)
            }
            vehicleLicensePath -> {
                carStatus = 1
                upload_view_car.showProgress(progress)
            }
            controllerPicPath -> {
                controllerStatus = 1
                upload_view_controller.showProgress(progress)
            }
            frontPicPath -> {
                frontStatus = 1
                upload_view_front.showProgress(progress)
            }
        }
    }

    /**
     * On success the slot's path becomes the server URL. Later events for the old local path
     * therefore no longer match this slot.
     */
    override fun trackEventParam(path: String, url: String) {
        when (path) {
            drivingLicensePath -> {
                driveStatus = 2
                drivingLicensePath = url
                upload_view_drive.showDeleteOnly()
            }
            vehicleLicensePath -> {
                carStatus = 2
                vehicleLicensePath = url
                upload_view_car.showDeleteOnly()
            }
            controllerPicPath -> {
                controllerStatus = 2
                controllerPicPath = url
                upload_view_controller.showDeleteOnly()
            }
            frontPicPath -> {
                frontStatus = 2
                frontPicPath = url
                upload_view_front.showDeleteOnly()
            }
        }
        refreshMustUploadCount()
        // submitReport returns early unless every required slot holds a URL and no optional image
        // is pending, so only the last success actually submits.
        if (autoSubmit) {
            submitReport()
        }
    }

    /**
     * A failure leaves the local path in place, so pressing apply can retry it.
     */
    override fun trackEvent(path: String) {
        when (path) {
            drivingLicensePath -> {
                driveStatus = 3
                upload_view_drive.showWrongImage()
            }
            vehicleLicensePath -> {
                carStatus = 3
                upload_view_car.showWrongImage()
            }
            controllerPicPath -> {
                controllerStatus = 3
                upload_view_controller.showWrongImage()
            }
            frontPicPath -> {
                frontStatus = 3
                upload_view_front.showWrongImage()
            }
        }
        // During an automatic submit, shows how many required slots have failed. For example, two
        // failures show a count of 2.
        if (autoSubmit) {
            val errorCount = listOf(driveStatus, carStatus, controllerStatus, frontStatus).count { it == 3 }
            if (errorCount > 0) showToast("有${errorCount}张图片上传失败", Gravity.CENTER)
        }
    }

    /**
     * Returns the matching slot to status 0 and clears its upload view.
     */
    override fun trackPage(path: String) {
        when (path) {
            drivingLicensePath -> {
                driveStatus = 0
                upload_view_drive.resetState()
            }
            vehicleLicensePath -> {
                carStatus = 0
                upload_view_car.resetState()
            }
            controllerPicPath -> {
                controllerStatus = 0
                upload_view_controller.resetState()
            }
            frontPicPath -> {
                frontStatus = 0
                upload_view_front.resetState()
            }
        }
    }

    /**
     * Each *Path holds the local file path while a picture is uploading or after it fails, and the
     * server URL once it succeeds. Each *LocalPath keeps the last locally picked file and is read
     * only by the apply duplicate check.
     */
    private var drivingLicensePath = ""
    private var drivingLicenseLocalPath = ""
    private var vehicleLicensePath = ""
    private var vehicleLicenseLocalPath = ""
    private var controllerPicPath = ""
    private var controllerLocalPath = ""
    private var frontPicPath = ""
    private var frontLocalPath = ""
    /**
     * URLs of the optional images, excluding the ADD placeholder tile.
     */
    private val uploadedUrls = arrayListOf<String>()

    /**
     * Collects the optional image URLs and, when an automatic submit is waiting, tries submitting
     * again.
     */
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        uploadedUrls.clear()
        uploadedUrls.addAll(imgList.filter { it.type != ImgInfo.ADD }.map { it.url })
        if (autoSubmit) {
            submitReport()
        }
    }

    /**
     * For example, 3 uploaded out of 5 sets optionalPicsChanged to true, which blocks submit. 0
     * out of 0 shows the plain label and leaves the flag false.
     */
    override fun swapImages(uploadCount: Int, totalCount: Int) {
        tv_option_num.text = "选填图片（已上传$uploadCount/${totalCount}张）"
        optionalPicsChanged = uploadCount != totalCount
        if (totalCount == 0) {
            tv_option_num.text = "选填图片"
        }
    }

    /**
     * This guard lets the method be called from every upload callback; the report is sent only
     * once everything has uploaded.
     */
    private fun submitReport() {
        if (!drivingLicensePath.startsWith("http") || !vehicleLicensePath.startsWith("http")
            || !controllerPicPath.startsWith("http") || !frontPicPath.startsWith("http")
            || optionalPicsChanged) return

        // Cleared before the request, so that any later upload callbacks do not send the report a
        // second time.
        autoSubmit = false
        EventReporter(mContext).param("来源", "车型识别纠错页").track("提交车型识别纠错")
        val params = HashMap<String, String>()
        // The list is rebuilt from img_layout.imgList at send time rather than taken from the list
        // last stored by showImages.
        uploadedUrls.clear()
        val finalList: List<ImgInfo> = img_layout.imgList
        uploadedUrls.addAll(finalList.filter { it.type != ImgInfo.ADD }.map { it.url })
        // The pic param is sent, as JSON, only when optional images exist.
        if (uploadedUrls.isNotEmpty()) {
            val jsonObject = JsonUtils.toJson3(uploadedUrls)!!
            params["pic"] = jsonObject
        }
        val builder = HttpUtil.Builder("/pro/v1/car/error-report")
            .Params(params)
            .Params("vin", vin)
            .Params("content", et_correct_desc.text.trim().toString())
            .Params("drive_licence_pic", drivingLicensePath)
            .Params("vehicle_licence_pic", vehicleLicensePath)
            .Params("console_pic", controllerPicPath)
            .Params("front_pic", frontPicPath)
            .Params("order_no", intent.getStringExtra("order_id"))
            .Obpost()

        // The server message is shown in either case. On success the screen closes two seconds
        // later.
        builder.applySchedulers()
            .map { BaseModel(it) }
            .subscribe({
                hideLoading()
                showToast(it.msg, Gravity.CENTER)
                if (it.status) {
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).subscribe { finish() }
                }
            }, {
                hideLoading()
                showToast("似乎已断开与互联网连接", Gravity.CENTER)
                it.printStackTrace()
            })
    }

    /**
     * Loads any saved report for the order id. The request goes through
     * applySchedulersLifeLoading, which receives this activity.
     */
    private fun loadErrorReport() {
        val request = HttpUtil
                .Builder("/pro/v1/car/get-error-report")
                .Params("order_no", intent.getStringExtra("order_id"))
                .Obget()
        request.applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        val errorReport = JsonUtil.fromJson(it.data, ErrorReport::class.java) as ErrorReport
                        fillFromReport(errorReport)
                    } else {
                        showToast(it.msg, Gravity.CENTER)
                        // A refusal from the server ends the screen after two seconds. A network
                        // error only shows a toast, and the user stays on the screen.
                        Observable.timer(2000L, TimeUnit.MILLISECONDS).subscribe { finish() }
                    }
                }, {
                    showToast("似乎已断开与互联网连接", Gravity.CENTER)
                    it.printStackTrace()
                })
    }

    /**
     * Blank fields are skipped. Saved pictures are server URLs, so the setters mark them as
     * uploaded (status 2) without starting an upload.
     */
    private fun fillFromReport(errorReport: ErrorReport) {
        if (!errorReport.content.isNullOrBlank()) {
            et_correct_desc.setText(errorReport.content)
        }
        if (!errorReport.drive_licence_pic.isNullOrBlank()) {
            setDrivingLicense(errorReport.drive_licence_pic)
        }
        if (!errorReport.vehicle_licence_pic.isNullOrBlank()) {
            setVehicleLicense(errorReport.vehicle_licence_pic)
        }
        if (!errorReport.console_pic.isNullOrBlank()) {
            setControllerPic(errorReport.console_pic ?: "")
        }
        if (!errorReport.front_pic.isNullOrBlank()) {
            setFrontPic(errorReport.front_pic ?: "")
        }
        if (errorReport.pic.isNotNull() && errorReport.pic.isNotEmpty()) {
            img_layout.setImageList(errorReport.pic)
        }
    }

    /**
     * If anything has been entered, a confirm dialog is shown; otherwise the screen closes
     * normally.
     */
    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            DialogBuilder2(mContext)
                    .hideTitleBar()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("是否放弃本次纠错？")
                    .setSureText2("放弃")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener({ super@CorrectVinActivity.onBackPressed() })
                    .create()
                    .show()
            return
        }
        super.onBackPressed()
    }

    /**
     * Content prefilled from a saved report also counts here, so reopening a saved report and
     * pressing back shows the dialog.
     */
    private fun hasUnsavedChanges(): Boolean {
        return et_correct_desc.text.trim().isNotEmpty()
            || drivingLicensePath.isNotEmpty()
            || vehicleLicensePath.isNotEmpty()
            || controllerPicPath.isNotEmpty()
            || frontPicPath.isNotEmpty()
    }
}
