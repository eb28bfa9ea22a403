/*
 * Shows the photos chosen for plate replacement, uploads them and submits a replacement task for
 * them. initViews reads the image paths and template id from the intent, binds img_layout and
 * starts the upload at once. onItemSelected then receives a count, and a positive count offers a
 * retry of the failed uploads. Submission happens automatically through showImages, or manually
 * through the submit button, which also sets isUploadFailed. isUploadFailed only changes the
 * tracking label. On success, the screen opens MixPhotoListActivity and finishes.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.modules.cars.CarInfoView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CheckVinModelDetail
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_mix_photo.*
import org.jetbrains.anko.startActivity

class MixPhotoActivity : MVPActivity() , CarInfoView,ItemSelectListener{
    /**
     * Sent as template_id with every submission; stays empty when the intent carries no
     * template_id extra.
     */
    var templateId = ""
    /**
     * Set only by the manual submit button, and never reset, so every later successful submission
     * is tracked as a manual trigger.
     */
    var isUploadFailed = false

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("替换结果")
        // The !! throws if the intent has no imageList extra.
        imageList = intent.getStringArrayListExtra("imageList")!!
        templateId = intent.getStringExtra("template_id") ?: ""
        img_layout.bind(this, null, this@MixPhotoActivity, false)
        img_layout.setImgList(imageList)
        // Starts uploading as soon as the screen opens; the retry hint calls the same method
        // again.
        img_layout.retryFailedUploads()
        tv_update.setSingleClickListener {
           img_layout.retryFailedUploads()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mix_photo
    }
    override fun initData() {
    }

    var imageList: ArrayList<String> = arrayListOf()
    override fun showStep(step: Int) {

    }

    override fun showConfigCompare(info: CarConfigCmpInfo?) {

    }

    override fun showVinDetail(detail: CheckVinModelDetail?) {
    }

    override fun showPictures(list: MutableList<String>?, isShare: Boolean) {

    }

    /**
     * Submits straight away without setting isUploadFailed, so tracking records the automatic
     * entry.
     */
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        submitReplaceTask( imgList)
    }

    override fun showVinError(errCode: String?) {
    }

    override fun showMessage2(rankTip: String) {

    }
    // A positive count shows the retry hint for failed uploads; otherwise the manual submit button is offered
    override fun onItemSelected(selectedCount: Int) {
        if (selectedCount > 0) {
            tv_submit.goneView()
            tv_update.text =
                Html.fromHtml("${selectedCount}张上传失败，<font color='#2a8cff'>点击这里重试</font>");
            tv_update.showOrGone(selectedCount > 0)
        } else {
            tv_update.goneView()
            tv_submit.showView()
            tv_submit.setSingleClickListener {
                isUploadFailed = true
                // Skips ImgInfo.ADD items and items without a URL, so only uploaded images are
                // submitted.
                submitReplaceTask(img_layout.imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD })
            }
        }
    }
    private fun submitReplaceTask(list: List<ImgInfo>) {
        // For example, URLs ["a", "", "b"] become ["a","b"] before serialising; if toJson3 returns
        // null, img_info is sent as an empty string.
        val imgUrls = list.filter { it.url.isNotEmptyStr() }.map { it.url }
        val urls = JsonUtils.toJson3(imgUrls) ?: ""
        HttpUtil.Builder("pro/v1/custom-license/submit-replace-task")
            .Params("template_id", templateId)
            .Params("img_info", urls)
            .Obpost<String>().applySchedulersWithLife(this@MixPhotoActivity)
            .map { BaseModel(it) }.subscribe({ model ->
                if (!model.status) {
                    // A false status shows the server message and keeps the user on this screen.
                    showToast(model.msg)
                    return@subscribe
                }
                EventTracker(mContext).trackEventParam(
                    "来源",
                    if (!isUploadFailed) "上传图片完成后自动进入" else "上传图片失败后手动触发替换"
                ).trackEvent("进入车牌替换历史列表")
                // Passes the message field of data, or an empty string if it is absent; finish()
                // removes this screen so that back does not return to it.
                startActivity<MixPhotoListActivity>(
                    "msg" to (JsonUtils.getString2(model.data, "message") ?: "") )
                finish()
            }, { e ->
                HttpUtil.showError(mContext)
                e.printStackTrace()
            })
    }


    /**
     * Back asks for confirmation first; only the confirm button runs the default back behaviour.
     */
    override fun onBackPressed() {
        DialogBuilder2(mContext).hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setMessage("车牌替换还未进行，是否放弃？")
            .setSureText2("放弃")
            .setSureColor(R.color.blue_2a8cff)
            .setSureListener(View.OnClickListener {
                super.onBackPressed()
            })
            .create().show()
    }
}
