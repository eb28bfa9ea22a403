/*
 * Collects four photos for a manual vehicle check (driving licence, registration certificate,
 * centre console, car front), uploads each one, and then creates an order from the four uploaded
 * URLs. Each slot is driven by its `refresh*Picture` method: a local path starts an upload through
 * `presenter`, a URL marks the slot as done, and an empty string resets it. The `EventTracker`
 * callbacks find the slot by comparing the given path with the four path fields, then update its
 * status and upload view. Pressing submit validates the slots and retries failed uploads. If any
 * slot is not yet a URL it sets `submitPending`, so that a later successful upload triggers
 * `submitIfReady` and then `createOrder`.
 */
package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.LinearLayout

import com.ralrevel.kotlin.component.SinglePreviewActivity
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.modules.cars.EventTracker
import com.ralrevel.kotlin.modules.cars.UploadPresenter2
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.branerio.imui.ui.show
import com.branerio.result.ActivityResultStarter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent

import kotlinx.android.synthetic.main.layout_manual_check_up.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip

class ManualCheckUpActivity : MVPActivity(), EventTracker {

    /**
     * Created lazily so the first picture that needs uploading builds the presenter; this activity
     * is passed in all three leading arguments.
     */
    val presenter by lazy { UploadPresenter2(this, this, this, true) }

    // Upload state per picture: 0 idle, 1 uploading, 2 uploaded, 3 failed
    private var driveStatus = 0
    private var carStatus = 0
    private var controllerStatus = 0
    private var frontStatus = 0
    // Set when submit was pressed while uploads were still running
    private var submitPending = false

    /**
     * Each `*Path` holds either the local file path (while uploading or after failure) or the
     * returned URL once upload succeeds; `*FilePath` keeps the last local file chosen for that
     * slot and is used only for the duplicate check on submit.
     */
    private var drivePath = ""
    private var driveFilePath = ""

    private var carPath = ""
    private var carFilePath = ""
    private var controllerPath = ""
    private var controllerFilePath = ""
    private var frontPath = ""
    private var frontFilePath = ""

    /**
     * Both come from the launching intent and are sent unchanged in the order request; a missing
     * extra becomes an empty string.
     */
    private var vin = ""
    private var orderId = ""

    override fun getLayoutId(): Int = R.layout.layout_manual_check_up

    override fun initData() {
        vin = intent.getStringExtra("vin") ?: ""
        orderId = intent.getStringExtra("order_id") ?: ""
    }

    override fun initViews(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Two images share a row, so 45dp of spacing is removed before halving. Example: 1080px
        // wide at density 3 gives (1080 - 135) / 2 = 472.5, so width 472 and height 472.5 / 4 * 3
        // = 354, a 4:3 box.
        val halfWidth = (ScreenUtils2.getScreenWidth(this) - dip(45)).toFloat() / 2
        val imgWidth = halfWidth.toInt()
        val imgHeight = (halfWidth / 4 * 3).toInt()
        // Only the right-hand cells get the 15dp left margin; drive and controller share one
        // params object, car and front share the other.
        val lp_drive = LinearLayout.LayoutParams(imgWidth, imgHeight)
        val lp_car = LinearLayout.LayoutParams(imgWidth, imgHeight)
        lp_car.leftMargin = dip(15f)
        fl_drive.layoutParams = lp_drive
        fl_controller.layoutParams = lp_drive
        fl_car.layoutParams = lp_car
        fl_front.layoutParams = lp_car
        setTitleText("人工校验")
        // The four image click handlers follow the same pattern: a filled slot opens the preview
        // screen, and an empty slot opens the picker with the slot's guide overlay.
        setSingleClickListener(img_drive) {
            if (drivePath.isNotEmpty()) {
                ActivityResultStarter.with(this@ManualCheckUpActivity)
                        .request(Intent(this@ManualCheckUpActivity, SinglePreviewActivity::class.java),
                                "pic" to drivePath, "mask" to R.drawable.img_drive_vertical)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY)).subscribe {
                    val newPath = it.getStringExtra("pic")
                    // Re-running refresh on an unchanged path only when the last upload failed
                    // (status 3) lets the preview act as a retry without re-uploading a picture
                    // that is fine.
                    if (newPath != drivePath || driveStatus == 3) {
                        this@ManualCheckUpActivity.refreshDrivePicture(newPath)
                    }
                }
            } else {
                // The picked local path goes through refresh, which shows it and starts its
                // upload.
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.img_drive_vertical) {
                    this@ManualCheckUpActivity.refreshDrivePicture(it)
                }
            }
        }
        // Deleting calls refresh with an empty path, which puts back the placeholder and sets
        // status 0.
        upload_view_drive.setDeleteListener { this@ManualCheckUpActivity.refreshDrivePicture("") }
        setSingleClickListener(img_car) {
            if (carPath.isNotEmpty()) {
                ActivityResultStarter.with(this@ManualCheckUpActivity)
                        .request(Intent(this@ManualCheckUpActivity, SinglePreviewActivity::class.java),
                                "pic" to carPath, "mask" to R.drawable.mask_register_license)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY)).subscribe {
                    val newPath = it.getStringExtra("pic")
                    if (newPath != carPath || carStatus == 3) {
                        this@ManualCheckUpActivity.refreshCarPicture(newPath)
                    }
                }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.mask_register_license) {
                    this@ManualCheckUpActivity.refreshCarPicture(it)
                }
            }
        }
        upload_view_car.setDeleteListener { this@ManualCheckUpActivity.refreshCarPicture("") }
        setSingleClickListener(img_controller) {
            if (controllerPath.isNotEmpty()) {
                ActivityResultStarter.with(this@ManualCheckUpActivity)
                        .request(Intent(this@ManualCheckUpActivity, SinglePreviewActivity::class.java),
                                "pic" to controllerPath, "mask" to R.drawable.mask_controller)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY)).subscribe {
                    val newPath = it.getStringExtra("pic")
                    if (newPath != controllerPath || controllerStatus == 3) {
                        this@ManualCheckUpActivity.refreshControllerPicture(newPath)
                    }
                }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.mask_controller) {
                    this@ManualCheckUpActivity.refreshControllerPicture(it)
                }
            }
        }
        upload_view_controller.setDeleteListener { this@ManualCheckUpActivity.refreshControllerPicture("") }
        setSingleClickListener(img_front) {
            if (frontPath.isNotEmpty()) {
                ActivityResultStarter.with(this@ManualCheckUpActivity)
                        .request(Intent(this@ManualCheckUpActivity, SinglePreviewActivity::class.java),
                                "pic" to frontPath, "mask" to R.drawable.mask_front)
                        .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY)).subscribe {
                    val newPath = it.getStringExtra("pic")
                    if (newPath != frontPath || frontStatus == 3) {
                        this@ManualCheckUpActivity.refreshFrontPicture(newPath)
                    }
                }
            } else {
                PhotoPicker.showPortraitPicker(contentView, this, R.drawable.mask_front) {
                    this@ManualCheckUpActivity.refreshFrontPicture(it)
                }
            }
        }
        upload_view_front.setDeleteListener { this@ManualCheckUpActivity.refreshFrontPicture("") }
        // Checks run in order and stop at the first missing photo, so only one toast is shown per
        // press.
        setSingleClickListener(tv_submit_manual) {
            if (drivePath.isEmpty()) {
                showToast("请上传行驶证照片")
                return@setSingleClickListener
            }
            if (carPath.isEmpty()) {
                showToast("请上传登记证书1,2页照片")
                return@setSingleClickListener
            }
            if (controllerPath.isEmpty()) {
                showToast("请上传中控台照片")
                return@setSingleClickListener
            }
            if (frontPath.isEmpty()) {
                showToast("请上传车身正前方照片")
                return@setSingleClickListener
            }
            // The duplicate check runs only when every slot has had a local file picked. It
            // compares local file paths, so the same gallery image picked for two slots is
            // rejected.
            if (driveFilePath.isNotEmpty() && carFilePath.isNotEmpty() && controllerFilePath.isNotEmpty() && frontFilePath.isNotEmpty()) {
                if (StringUtil.hasDuplicate(arrayListOf(driveFilePath, carFilePath, controllerFilePath, frontFilePath))) {
                    ToastUtil2.show(this, "请勿将同一张照片重复上传", 17)
                    return@setSingleClickListener
                }
            }
            // Every failed slot is uploaded again from its still-local path before deciding
            // whether the order can be sent now or must wait.
            showLoadingWithMessage("上传中")
            if (driveStatus == 3) {
                this@ManualCheckUpActivity.refreshDrivePicture(drivePath)
            }
            if (carStatus == 3) {
                this@ManualCheckUpActivity.refreshCarPicture(carPath)
            }
            if (controllerStatus == 3) {
                this@ManualCheckUpActivity.refreshControllerPicture(controllerPath)
            }
            if (frontStatus == 3) {
                this@ManualCheckUpActivity.refreshFrontPicture(frontPath)
            }
            // All four being URLs means nothing is in flight and the order can be created at once.
            // Otherwise `submitPending` makes the next successful upload callback retry
            // submission.
            if (drivePath.startsWith("http") && carPath.startsWith("http") && controllerPath.startsWith("http") && frontPath.startsWith("http")) {
                submitIfReady()
            } else {
                submitPending = true
            }
        }
    }

    /**
     * Sets the path and resets the status before branching, so any earlier failure or success
     * state for this slot is discarded.
     */
    private fun refreshDrivePicture(path: String) {
        drivePath = path
        driveStatus = 0
        if (path.isEmpty()) {
            img_drive.loadImageResource(R.drawable.bg_driving_license_new)
            upload_view_drive.resetState()
            upload_view_drive.gone()
            ll_drive_add.show()
        } else if (path.startsWith("http")) {
            img_drive.loadImage(path)
            upload_view_drive.show()
            ll_drive_add.gone()
            driveStatus = 2
            drivePath = path
            upload_view_drive.showDeleteOnly()
        } else {
            // A local path is shown from disk and handed to the presenter. The status stays 0
            // until the progress callback sets it to 1.
            img_drive.loadImage("file://" + path)
            driveFilePath = path
            upload_view_drive.show()
            ll_drive_add.gone()
            presenter.upload(drivePath)
        }
        // Called in all three branches, so the counter also drops when a slot is cleared.
        updateMustCount()
    }

    /**
     * Works like `refreshDrivePicture` for the registration certificate slot.
     */
    private fun refreshCarPicture(path: String) {
        carPath = path
        carStatus = 0
        if (path.isEmpty()) {
            img_car.loadImageResource(R.drawable.bg_car_certificate)
            upload_view_car.resetState()
            upload_view_car.gone()
            ll_car_add.show()
        } else if (path.startsWith("http")) {
            img_car.loadImage(path)
            upload_view_car.show()
            ll_car_add.gone()
            carStatus = 2
            carPath = path
            upload_view_car.showDeleteOnly()
        } else {
            img_car.loadImage("file://" + path)
            carFilePath = path
            upload_view_car.show()
            ll_car_add.gone()
            presenter.upload(carPath)
        }
        updateMustCount()
    }

    /**
     * Works like `refreshDrivePicture` for the centre console slot.
     */
    private fun refreshControllerPicture(path: String) {
        controllerPath = path
        controllerStatus = 0
        if (path.isEmpty()) {
            img_controller.loadImageResource(R.drawable.img_controller)
            upload_view_controller.resetState()
            upload_view_controller.gone()
            ll_controller_add.show()
        } else if (path.startsWith("http")) {
            img_controller.loadImage(path)
            upload_view_controller.show()
            ll_controller_add.gone()
            controllerStatus = 2
            controllerPath = path
            upload_view_controller.showDeleteOnly()
        } else {
            img_controller.loadImage("file://" + path)
            controllerFilePath = path
            upload_view_controller.show()
            ll_controller_add.gone()
            presenter.upload(controllerPath)
        }
        updateMustCount()
    }

    /**
     * Works like `refreshDrivePicture` for the car front slot.
     */
    private fun refreshFrontPicture(path: String) {
        frontPath = path
        frontStatus = 0
        if (path.isEmpty()) {
            img_front.loadImageResource(R.drawable.img_car_front)
            upload_view_front.resetState()
            upload_view_front.gone()
            ll_front_add.show()
        } else if (path.startsWith("http")) {
            img_front.loadImage(path)
            upload_view_front.show()
            ll_front_add.gone()
            frontStatus = 2
            frontPath = path
            upload_view_front.showDeleteOnly()
        } else {
            img_front.loadImage("file://" + path)
            frontFilePath = path
            upload_view_front.show()
            ll_front_add.gone()
            presenter.upload(frontPath)
        }
        updateMustCount()
    }

    /**
     * Progress for a path that no longer matches any slot, for example after the picture was
     * replaced, falls through the `when` and is ignored.
     */
    override fun trackEventValue(path: String, progress: Int) {
        // `when` takes the first matching branch, so if two slots held the same path only the
        // earlier slot would be updated.
        when (path) {
            drivePath -> {
                driveStatus = 1
                upload_view_drive.showProgress(progress)
            }
            carPath -> {
                carStatus = 1
                upload_view_car.showProgress(progress)
            }
            controllerPath -> {
                controllerStatus = 1
                upload_view_controller.showProgress(progress)
            }
            frontPath -> {
                frontStatus = 1
                upload_view_front.showProgress(progress)
            }
        }
    }

    /**
     * This match works because the slot still holds the local path that was uploaded; the slot's
     * path is then replaced by the returned URL, which is what `createOrder` sends.
     */
    override fun trackEventParam(path: String, url: String) {
        when (path) {
            drivePath -> {
                driveStatus = 2
                drivePath = url
                upload_view_drive.showDeleteOnly()
            }
            carPath -> {
                carStatus = 2
                carPath = url
                upload_view_car.showDeleteOnly()
            }
            controllerPath -> {
                controllerStatus = 2
                controllerPath = url
                upload_view_controller.showDeleteOnly()
            }
            frontPath -> {
                frontStatus = 2
                frontPath = url
                upload_view_front.showDeleteOnly()
            }
        }
        // Each success re-checks submission while it is pending. `submitIfReady` sends the order
        // only once all four slots hold URLs.
        updateMustCount()
        if (submitPending)
            this.submitIfReady()
    }

    /**
     * Marks the matching slot as failed (status 3) and keeps its local path, so submit or the
     * preview can upload it again.
     */
    override fun trackEvent(path: String) {
        when (path) {
            drivePath -> {
                driveStatus = 3
                upload_view_drive.showWrongImage()
            }
            carPath -> {
                carStatus = 3
                upload_view_car.showWrongImage()
            }
            controllerPath -> {
                controllerStatus = 3
                upload_view_controller.showWrongImage()
            }
            frontPath -> {
                frontStatus = 3
                upload_view_front.showWrongImage()

            }
        }
        // After a pending submit, every failure reports how many slots are failed in total, not
        // just the one that failed now.
        if (submitPending) {
            val error = listOf(driveStatus, carStatus, controllerStatus, frontStatus).count { it == 3 }
            if (error > 0) {
                ToastUtil2.show(this, "有" + error + "张图片上传失败", 17)
            }
        }
    }

    /**
     * Returns the matching slot to status 0 and resets its upload view.
     */
    override fun trackPage(path: String) {
        when (path) {
            drivePath -> {
                driveStatus = 0
                upload_view_drive.resetState()
            }
            carPath -> {
                carStatus = 0
                upload_view_car.resetState()
            }
            controllerPath -> {
                controllerStatus = 0
                upload_view_controller.resetState()
            }
            frontPath -> {
                frontStatus = 0
                upload_view_front.resetState()
            }
        }
    }

    /**
     * Counts only slots in status 2, so slots that are uploading or failed do not count toward the
     * four.
     */
    private fun updateMustCount() {
        var count = 0
        if (driveStatus == 2) {
            count++
        }
        if (carStatus == 2) {
            count++
        }
        if (controllerStatus == 2) {
            count++
        }
        if (frontStatus == 2) {
            count++
        }
        tv_must_num.text = "提交照片（已上传${count}/4张）"
    }

    /**
     * Dismisses the loading dialog whenever it is called, including from upload callbacks while
     * other slots are still uploading.
     */
    private fun submitIfReady() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        // Clearing `submitPending` before `createOrder` stops later upload callbacks from sending
        // a second order.
        if (drivePath.startsWith("http") && carPath.startsWith("http") && controllerPath.startsWith("http") && frontPath.startsWith("http")) {
            submitPending = false
            createOrder()
            return
        }
    }

    /**
     * Posts the vin, the order id it was opened with, and the four picture URLs. Progress and
     * lifecycle binding come from `applySchedulersLifeLoading`.
     */
    private fun createOrder() {
        HttpUtil.Builder("/pro/v2/order/create").Params("business_type", "23").Params("vin", vin)
                .Params("vin_order_id", orderId).Params("license_pic", drivePath)
                .Params("register_pic", carPath).Params("console_pic", controllerPath).Params("front_pic", frontPath)
                .Obpost().applySchedulersLifeLoading(this).map { BaseModel(it) }.subscribe({
                    // On success the new order id is read from the response data; it shadows the
                    // `orderId` field only inside this block.
                    if (it.status) {
                        val orderId = JsonUtil.getString(it.data, "order_id")
                        val intent = Intent(this, OrderSureActivity::class.java)
                        intent.putExtra("type", VinDivisionResultActivity.verifyTitle)
                        intent.putExtra("order_id", orderId)
                        com.branerio.qqresult.ResultStarter.startForResult(this, intent).launch(object : com.branerio.qqresult.ResultListener {
                            override fun onResult(intent: Intent?) {
                                // Once the confirmation screen returns, the order-list refresh
                                // event is posted and this screen closes after 500 ms.
                                Handler().postDelayed({
                                    EventBus.getDefault().post(UpdateOrderListEvent())
                                    finish()
                                }, 500L)
                            }
                        })
                    } else {
                        showToast(it.msg)
                    }
                }, { it.printStackTrace();HttpUtil.showError(mContext) })
    }
}
