/*
 * Collects a user's real-name certification: two ID photos, a type chosen from a popup, a name and
 * an ID number, with fields prefilled from the Auth passed in the intent. On submit the inputs are
 * checked in order, and any photo still held as a local path is uploaded through UploadPresenter.
 * Its callbacks swap local paths for remote URLs and drive the progress dialog. Once nothing is
 * left to upload, the form is posted and the auth state is fetched again to choose the next
 * screen. The picked photo paths live in info.idNoPic and are read by validation, upload matching,
 * submission and the back-press check.
 */
package com.ralrevel.kotlin.modules.auth

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.modules.cars.UploadPresenter
import com.ralrevel.kotlin.modules.cars.UploadProgressDialog
import com.ralrevel.kotlin.modules.cars.UploadViewContract
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.type.jsonObjectOf
import com.ralrevel.price.R
import com.ralrevel.price.data.Auth
import com.ralrevel.price.data.UploadInfo
import com.ralrevel.price.help.PopupHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.UIUtil
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.StringUtil
import kotlinx.android.synthetic.main.activity_user_auth.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class UserAuthActivity : MVPActivity(), UploadViewContract {

    /**
     * Set in initViews; initData reads its gradients, so initData depends on initViews having run
     * first.
     */
    lateinit var persenter: UploadPresenter
    lateinit var info: Auth.InfoBean
    lateinit var auth: Auth
    /**
     * Set only after a successful submit, so leaving the screen afterwards skips the abandon
     * prompt.
     */
    var submitted = false
    /**
     * Fallback labels used until the fetched type list replaces them; a stored userType of n maps
     * to index n-1.
     */
    val typeNames = arrayListOf("个人车商", "汽车金融人员", "二手车经销商", "4S店", "中介经纪人", "维修厂", "贷后")
    /**
     * Holds the id and name pairs from the fetched list, used at submit time to turn the chosen
     * label back into an id.
     */
    val userTypes = ArrayList<Auth.UserTypeBean>()

    val uploadDialog by lazy { UploadProgressDialog(mContext) }

    fun initPresenter() {
        persenter = UploadPresenter(mContext, this)
    }

    override fun initData() {
        // The same Auth object is used again after submit to carry the shop name into the
        // refreshed auth.
        auth = intent.getParcelableExtra("info")
        info = auth.user

        photo_lable1.text = info.idNoPic.front.text
        photo_lable2.text = info.idNoPic.reverse.text
        loadImage(photo_back1, info.idNoPic.front.sample)
        loadImage(photo_back2, info.idNoPic.reverse.sample)

        // If the refreshed data has no user_type list, the screen closes; otherwise the list
        // replaces the fallback labels and userTypes is appended to.
        AuthHelper.fetchAuth(this, this).subscribe({ auth ->
            if (auth.user_type.isNotNull()) {
                typeNames.clear()
                auth.user_type.forEach {
                    typeNames.add(it.name)
                    userTypes.add(it)
                    // Only a rejected record ("-1") gets its earlier type re-selected by id here.
                    if (info.certStatus == "-1" && info.userType == it.id) {
                        tv_type.text = it.name
                    }
                }
            } else {
                finish()
            }
        }, { it.printStackTrace(); HttpUtil.showError(mContext) })

        et_name.setText(info.name)
        et_name.setSelection(info.name?.length ?: 0)
        et_id_number.setText(info.idNo)

        if (info.userType.isNotEmptyStr()) {
            // For example, userType "3" shows typeNames[2], which comes from whichever list
            // typeNames holds at this moment.
            tv_type.text = typeNames[info.userType.toInt() - 1]
        }
        if (!info.idNoPic.front.pic.isNullOrEmpty()) {
            loadImage(photo1, info.idNoPic.front.pic)
        }
        if (!info.idNoPic.reverse.pic.isNullOrEmpty()) {
            loadImage(photo2, info.idNoPic.reverse.pic)
        }
        // A rejected record shows the rejection reason on the orange gradient; any other status
        // lists the permissions on the blue gradient.
        if (info.certStatus == "-1") {//被驳回
            tv_msg.backgroundDrawable = persenter.orangeGradient
            tv_msg.text = "您的实名认证被驳回了，原因是\n${info.rejectComments}"
        } else {
            tv_msg.text = "实名认证通过即可获得以下权限\n${info.permissions}"
            tv_msg.backgroundDrawable = persenter.blueGradient
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_auth

    override fun initViews(savedInstanceState: Bundle?) {
        initPresenter()
        titleBar.setTitle("实名认证")

        photo1.onClick {
            KeyboardUtil.hideKeyboard(et_id_number, mContext)
            // The picked file path is stored as the photo value straight away, so checkAndSubmit
            // and hasUnsavedInput see it before any upload.
            PhotoPicker.showLandscapePicker(contentView, this@UserAuthActivity) { path ->
                info.idNoPic.front.pic = path
                loadImage(photo1, "file://${path}")
            }
        }
        photo2.onClick {
            KeyboardUtil.hideKeyboard(et_id_number, mContext)
            PhotoPicker.showLandscapePicker(contentView, this@UserAuthActivity) { path ->
                info.idNoPic.reverse.pic = path
                loadImage(photo2, "file://$path")
            }
        }

        type_layout.onClick {
            KeyboardUtil.hideKeyboard(et_id_number, mContext)
            PopupHelper.createColorPopup(mContext, tv_type.text.toString(), typeNames, object : PopupHelper.ChoiceListener {
                override fun chose(content: String) {
                    EventTracker(mContext).param("来源", content).track("选择实名认证类型")
                    tv_type.text = content
                }
            }).showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }

        next.onClick {
            KeyboardUtil.hideKeyboard(et_id_number, mContext)
            EventTracker(mContext).param("来源", "实名认证页").track("提交实名认证")
            checkAndSubmit()
        }
    }

    /**
     * The checks run in order, and only the first missing item is flagged: front photo, then back
     * photo, then type. Name and ID number are not checked here.
     */
    private fun checkAndSubmit() {
        when {
            info.idNoPic.front.pic.isEmptyStr() -> {
                UIUtil.shake(photo1)
                showToast("请上传${info.idNoPic.front.text}")
            }
            info.idNoPic.reverse.pic.isEmptyStr() -> {
                UIUtil.shake(photo2)
                showToast("请上传${info.idNoPic.reverse.text}")
            }
            StringUtil.isEmpty(tv_type.text.toString()) -> {
                UIUtil.shake(tv_type)
                showToast("请选择认证类型")
            }
            else -> uploadPendingImages()
        }
    }

    /**
     * Any upload whose img does not match the front photo is treated as the back photo. A progress
     * of 0.42 becomes 42.
     */
    override fun onUploadProgress(uploadInfo: UploadInfo, progress: Float) {
        if (uploadInfo.img == info.idNoPic.front.pic) {
            progress1.progress = (progress * 100).toInt()
        } else {
            progress2.progress = (progress * 100).toInt()
        }
    }

    /**
     * The stored local path is swapped for the returned url. The count of photos still not
     * starting with "http" then updates the dialog: with one swapped and one pending it shows 1 of
     * 2.
     */
    override fun onUploadStart(uploadInfo: UploadInfo) {
        if (uploadInfo.img == info.idNoPic.front.pic) {
            img_succeed1.visibility = View.VISIBLE
            img_succeed1.setBackgroundResource(R.drawable.pic_success_release)
            info.idNoPic.front.pic = uploadInfo.url
        } else {
            img_succeed2.visibility = View.VISIBLE
            img_succeed2.setBackgroundResource(R.drawable.pic_success_release)
            info.idNoPic.reverse.pic = uploadInfo.url
        }
        val uploadList = ArrayList<UploadInfo>()
        if (!info.idNoPic.front.pic.startsWith("http")) uploadList.add(UploadInfo(info.idNoPic.front.pic))
        if (!info.idNoPic.reverse.pic.startsWith("http")) uploadList.add(UploadInfo(info.idNoPic.reverse.pic))
        uploadDialog.showProgress(2 - uploadList.size, 2)
    }

    /**
     * Submission starts only after the presenter reports that every upload has finished.
     */
    override fun onAllUploaded() {
        uploadDialog.dismiss()
        submitCertification()
    }

    /**
     * Only the dialog is closed; the photo values stay as they are, so pressing next again
     * re-sends any that still lack an "http" prefix.
     */
    override fun onPartialFailure() {
        uploadDialog.dismiss()
        showToast("当前网络太差，请检查网络")
    }

    override fun onUploadFailed(uploadInfo: UploadInfo) {
        if (uploadInfo.img == info.idNoPic.front.pic) {
            img_succeed1.visibility = View.VISIBLE
            img_succeed1.setBackgroundResource(R.drawable.pic_fail_release)
        } else {
            img_succeed2.visibility = View.VISIBLE
            img_succeed2.setBackgroundResource(R.drawable.pic_fail_release)
        }
    }

    /**
     * A value starting with "http" counts as already uploaded. For example, a prefilled front URL
     * and a new local back photo give one pending item, and the dialog starts at 1 of 2. With
     * nothing pending, the form is posted at once.
     */
    fun uploadPendingImages() {
        // pictures that are not yet remote urls still have to be uploaded
        val uploadList = ArrayList<UploadInfo>()
        if (!info.idNoPic.front.pic.startsWith("http")) uploadList.add(UploadInfo(info.idNoPic.front.pic))
        if (!info.idNoPic.reverse.pic.startsWith("http")) uploadList.add(UploadInfo(info.idNoPic.reverse.pic))
        if (uploadList.isEmpty()) {
            submitCertification()
        } else {
            uploadDialog.showProgress(2 - uploadList.size, 2)
            persenter.uploadAll(uploadList)
        }
    }

    private fun submitCertification() {
        val pidJson = jsonObjectOf()
        // Both photos are sent as one JSON string, with each URL passed through stripDomain first.
        pidJson.addProperty("front", persenter.stripDomain(info.idNoPic.front.pic))
        pidJson.addProperty("reverse", persenter.stripDomain(info.idNoPic.reverse.pic))
        // Stays "1" when no fetched type name equals the shown label; if several match, the last
        // one wins.
        var userType = "1"
        userTypes.forEach {
            if (tv_type.text == it.name) userType = it.id
        }

        HttpUtil.Builder("pro/v2/home/submit-cert")
                .Params("type", "user")
                .Params("user_type", userType)
                .Params("name", et_name.text.toString())
                .Params("id_no", et_id_number.text.toString())
                .Params("id_no_pic", pidJson.toString())
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({ _ ->
                    submitted = true
                    // The auth state is fetched again after submitting so the next screen follows
                    // the server's current status.
                    AuthHelper.fetchAuth(mContext, this).subscribe(
                            { auth ->
                                if (auth.isOwner != "1") {
                                    // Non-owners always go to the status screen. Owners whose shop
                                    // status is "0" or "-1" go on to the shop form, with the shop
                                    // name taken from the Auth this screen was opened with.
                                    startActivity<AuthStateActivity>("info" to auth)
                                } else {
                                    auth.shop.shopName = this.auth.shop.shopName
                                    if (auth.shop.certStatus == "0" || auth.shop.certStatus == "-1") {
                                        startActivity<ShopAuthActivity>("info" to auth)
                                    } else {
                                        startActivity<AuthStateActivity>("info" to auth)
                                    }
                                }
                                // Closes this screen after any branch has started its next screen.
                                finish()
                            },
                            { it.printStackTrace(); HttpUtil.showError(mContext) }
                    )
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    override fun onBackPressed() {
        if (hasUnsavedInput() && !submitted) {
            // The normal back action runs only if the user confirms in the abandon dialog.
            persenter.showAbandonDialog { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Photo values loaded from an existing record count as input too, so a prefilled record also
     * triggers the prompt.
     */
    private fun hasUnsavedInput(): Boolean {
        if (!StringUtil.isEmpty(tv_type.text.toString())) return true
        if (!info.idNoPic.front.pic.isNullOrBlank()) return true
        if (!info.idNoPic.reverse.pic.isNullOrBlank()) return true
        return false
    }
}
