/*
 * Lets the user correct a dealer's start-of-operation date by picking a new date and a license
 * photo. The presenter uploads the photo, and a successful upload turns the commit button into the
 * one that sends the correction report. The presenter drives the screen through the callbacks
 * showUploading, setUploadProgress, showUploadResult or showUploadFailed, and onSubmitSuccess. The
 * date popup fills startTime and showLicensePic fills licensePath, and both must be set before an
 * upload can start.
 */
package com.ralrevel.kotlin.modules.operatinglife

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.util.getString
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.modules.main.showAtLocationWithBg
import com.ralrevel.kotlin.util.subscribeError
import com.ralrevel.price.R
import com.ralrevel.price.data.PicUrlInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.retrofit.image.ImageUtil
import java.util.Date
import kotlinx.android.synthetic.main.activity_my_correct.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class OperateYearsCorrectActivity : MVPActivity(), OperateYearsCorrectView {
    private val presenter by lazy { OperatingLifePresenter(this) }

    override fun onSubmitSuccess() {
        // The event is posted before finish() so that subscribers can reload their data with the
        // corrected date.
        EventBus.getDefault().post(EventBusEvent.RELOAD_H5_)
        showToast("经营年限纠错信息提交成功")
        finish()
    }

    private var startTime: String = ""
    private var licensePath: String = ""

    private val dealerId: String by lazy { getString("dealer_id", "") }
    private val originalStartTime by lazy { getString("this_start_time", "") }

    override fun showLicensePic(picPath: String) {
        // The commit checks test licensePath, so setting it here lets them pass the empty-license
        // check.
        licensePath = picPath
        ImageUtil.load("file://$picPath", iv_pic)
        img_camera.visibility = View.GONE
    }

    override fun showUploadResult(picUrlInfo: PicUrlInfo) {
        loadingDialog.setMessage("加载中")
        img_result.visibility = View.VISIBLE
        img_result.backgroundResource = R.drawable.pic_success_release
        progress_bar.visibility = View.GONE
        // This replaces the validating listener set in initViews, so the next tap sends the report
        // with the uploaded picture's pic instead of uploading again. startTime is read at the
        // moment of the tap.
        bt_commit.onClick {
            presenter.reportDealerYearError(dealerId, startTime, picUrlInfo.pic)
        }
    }

    override fun showUploadFailed() {
        img_result.visibility = View.VISIBLE
        img_result.backgroundResource = R.drawable.pic_fail_release
        progress_bar.visibility = View.GONE
        // Only the label changes, and the listener from initViews stays, so a tap runs the checks
        // and the upload again.
        bt_commit.text = "重试"
    }

    override fun setUploadProgress(progress: Int) {
        progress_bar.progress = progress
    }

    override fun showUploading() {
        loadingDialog.setMessage("上传图片中")
        img_camera.visibility = View.GONE
        progress_bar.progress = 0
        progress_bar.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_my_correct
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.title = "我要纠错"
        tv_this_year.text = getString("year_str", "")
        fl_start_time.onClick {
            val pop = PopupWindowFactory.createDatePickerPopup(context,
                {
                    // The picker opens on the original start time as parsed by the presenter, and
                    // its range is based on selectedDate.
                    it.setDate(selectedDate).withYearDateLength(30)
                        .selectDate(presenter.parseDate(originalStartTime))
                },
                { _, dateStr ->
                    tv_start_time.text = dateStr
                    tv_start_time.textColor = ContextCompat.getColor(context, R.color.gray333333)
                    startTime = dateStr
                })
            pop.showAtLocationWithBg(this@OperateYearsCorrectActivity, {}, contentView, Gravity.BOTTOM, alpha = 0.5f)
        }

        fl_select_pic.onClick {
            val pop = PopupWindowFactory.createCameraPopup(context, { presenter.openCamera(context) }, { presenter.choosePicture(context) })
            pop.showAtLocationWithBg(this@OperateYearsCorrectActivity, {}, contentView, Gravity.BOTTOM, alpha = 0.5f)
        }
        bt_commit.onClick {
            // The checks run in order and only the first failure shows a toast. For example, a
            // date equal to originalStartTime stops here even when a photo has been chosen.
            when {
                isEmptyStr(startTime) -> showToast("请选择开始经营时间")
                startTime == originalStartTime -> showToast("开始经营时间没有变化")
                isEmptyStr(licensePath) -> showToast("请上传营业执照")
                isEmptyStr(dealerId) -> showToast("车商id为空")
                else -> presenter.uploadDealerPicture(dealerId, startTime, licensePath)
            }
        }
    }

    protected fun prepare() {}

    // Starts as the local date and is replaced by the date loaded in initData
    private var selectedDate: Date = Date()

    /**
     * A picker opened before this emits uses the device's current date.
     */
    override fun initData() {
        presenter.fetchServerTime().subscribeError({
            selectedDate = it
        }, this)
    }
}
