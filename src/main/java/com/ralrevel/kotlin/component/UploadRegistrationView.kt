/*
 * A FrameLayout that collects up to three registration-certificate pictures from the camera or
 * gallery, uploads each one and reports the result. picList is the shared state: each ImgInfo
 * moves to UPLOADING in uploadImage and then to SUCCESS or FAIL in the upload callback, and
 * uploadFiles keeps the UploadFile started for each path so clearPics can remove it. setup must
 * run first, because it sets the lateinit mView and listener and binds the clicks. refreshViews
 * switches panels and starts uploads, each upload callback calls updateStatus to rewrite the
 * progress text, and getPic reads back the URLs that succeeded.
 */
package com.ralrevel.kotlin.component

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.cars.PreviewActivity
import com.ralrevel.kotlin.modules.insurance.R6ImageView
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.show
import com.ralrevel.matisse.Matisse
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import java.io.File
import java.io.IOException

/**
 * 上传登记证
 */
class UploadRegistrationView(val mContext: Context, attrs: AttributeSet?) : FrameLayout(mContext, attrs) {

    /**
     * Off by default; only enableAutoFinish sets it, after which updateStatus calls onAllUploaded
     * each time it finds every picture SUCCESS.
     */
    private var autoFinish = false
    private var hintContent: TextView
    /**
     * Assigned only in setup; uploads, picking, previews and clearPics on a non-empty list all use
     * it, so they throw if setup has not run.
     */
    private lateinit var mView: com.peldevia.viewlibrary.mvp.BaseView
    private var registrationLayout: RelativeLayout
    private var registrationDoneLayout: RelativeLayout
    private var regHintLayout: LinearLayout
    private var regHintIcon: ImageView
    private var regHintContent: TextView
    private var registerLicImage: R6ImageView
    private var replaceLicText: TextView
    private var clearText: TextView
    /**
     * Read only in updateStatus, and only when autoFinish is on.
     */
    private lateinit var uploadRegistration: UploadListener

    /**
     * Keyed by the picture path, with an empty string for a null path, the same key clearPics
     * uses; a retry overwrites the entry, so only the latest UploadFile per path is held.
     */
    private val uploadFiles = HashMap<String, UploadFile>()
    /**
     * Order matters: refreshViews shows the first entry as the thumbnail.
     */
    private val picList = ArrayList<ImgInfo>()

    init {
        // attachToRoot is true, so the inflated views become children of this FrameLayout.
        val viewRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_registration_pic, this, true)
        hintContent = viewRoot.findViewById(R.id.tv_hint_content)
        registrationLayout = viewRoot.findViewById(R.id.rl_registration)
        registrationDoneLayout = viewRoot.findViewById(R.id.rl_registration_done)
        regHintLayout = viewRoot.findViewById(R.id.ll_reg_hint)
        regHintIcon = viewRoot.findViewById(R.id.iv_reg_hint_icon)
        regHintContent = viewRoot.findViewById(R.id.tv_reg_hint_content)
        registerLicImage = viewRoot.findViewById(R.id.iv_register_lic)
        replaceLicText = viewRoot.findViewById(R.id.tv_replace_lic)
        clearText = viewRoot.findViewById(R.id.tv_clear_all)
    }

    private fun bindClicks() {
        registrationLayout.setSingleClickListener {
            // This panel is visible only while picList is empty, so maxCount in showPickDialog
            // works out to 3 here.
            showPickDialog(false)
        }
        registrationDoneLayout.setSingleClickListener {
            // 未上传完成，提示正在上传
            if (picList.count { it.state == ImgInfo.UPLOADING } > 0) {
                mView.showMessage("图片正在上传")
                return@setSingleClickListener
            }
            // 有上传失败，点击重试
            val failPics = picList.filter { it.state == ImgInfo.FAIL }
            if (failPics.isNotEmpty()) {
                // Hidden during the retry; updateStatus shows it again once nothing is left
                // uploading.
                clearText.gone()
                for (imgInfo in failPics) {
                    uploadImage(imgInfo)
                }
                return@setSingleClickListener
            }
            openPreview()
        }
        clearText.setSingleClickListener {
            clearPics()
        }
    }

    private fun openPreview() {
        val intent = Intent(mContext, PreviewActivity::class.java)
        // The request is bound to the activity's DESTROY event, so a result arriving after
        // destruction is not delivered.
        com.branerio.result.ActivityResultStarter.with(mContext).request(intent,
                "firstEnable" to false,
                "mosaicEnable" to false,
                "list" to picList.filter { it.type != ImgInfo.ADD })
                .compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribe(rx.functions.Action1<Intent> { result1 ->
                    picList.clear()
                    // Only each returned path is copied into a fresh ImgInfo, so earlier URLs and
                    // states are dropped and refreshViews uploads again any entry not SUCCESS; a
                    // null path becomes an empty string.
                    result1.getParcelableArrayListExtra<ImgInfo>("list").forEach {
                        picList.add(ImgInfo(it.path ?: ""))
                    }
                    refreshViews()
                }, rx.functions.Action1<Throwable> { it.printStackTrace() })
    }

    private fun showRegistrationPanel() {
        registrationLayout.show()
        registrationDoneLayout.gone()
    }

    private fun showDonePanel() {
        registrationLayout.gone()
        registrationDoneLayout.show()
    }

    /**
     * showHint controls both the default hint text and whether the online register entry may
     * appear.
     */
    fun setup(view: com.peldevia.viewlibrary.mvp.BaseView, upload: UploadListener, showHint: Boolean) {
        mView = view
        uploadRegistration = upload
        bindClicks()
        hintContent.isSelected = true
        if (showHint) {
            hintContent.text = "上传登记证提高查询完整度，无额外费用"
        }
        // 有登记证提示配置时显示入口
        val online2 = OnlineInfoHelp.getOnLineInfo().desc
        val regConfig = online2.register
        // The entry appears only when iconUrl, title and url are all non-null; its desc then
        // replaces the hint text set just above.
        if (showHint && regConfig != null && regConfig.iconUrl != null && regConfig.title != null && regConfig.url != null) {
            regHintLayout.show()
            regHintLayout.setSingleClickListener { org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(mContext, SimpleWebViewActivity::class.java, arrayOf("url" to regConfig.url)) }
            ImageLoaderProvider.getLoader().load(mContext, regConfig.iconUrl, regHintIcon)
            regHintContent.text = regConfig.title
            hintContent.text = regConfig.desc
        }
    }

    /**
     * 获取已上传成功的图片
     */
    fun getPic(): String {
        // Only SUCCESS entries count; with URLs a and b succeeded and one FAIL the result is
        // "a,b", with a single success it is that URL or an empty string, and with none it is
        // empty.
        val validPics = picList.filter { it.state == ImgInfo.SUCCESS }
        return when {
            validPics.isEmpty() -> {
                ""
            }
            validPics.size == 1 -> {
                validPics[0].url ?: ""
            }
            else -> {
                validPics.map { it.url }.joinToString(",")
            }
        }
    }

    /**
     * Strings are treated as local paths, so refreshViews uploads each of them.
     */
    fun setPic(list: ArrayList<String>) {
        clearPics()
        list.forEach { url ->
            picList.add(ImgInfo(url))
        }
        refreshViews()
    }

    fun setCompletePic(list: ArrayList<String>) {
        // Pictures are added as SUCCESS with their string as the path and the url.
        clearPics()
        list.forEach { url ->
            picList.add(ImgInfo(url, ImgInfo.SUCCESS, ImgInfo.MORE).apply { this.url = url })
        }
        // As every entry is already SUCCESS, refreshViews starts no upload and only shows the done
        // panel and the first picture.
        refreshViews()
    }

    private fun showPickDialog(replaceAll: Boolean) {
        // 替换全部时可选3张，否则只补足剩余张数
        val maxCount = if (replaceAll) 3 else 3 - picList.size
        ActionSheet(mContext).create()
                .addItem("拍照") {
                    // The camera needs camera and storage permissions; permit runs only after they
                    // are granted.
                    com.branerio.permission.Permissions.with(mView.activity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).prepare().ask(object : com.branerio.permission.GrantedCallback {
                        override fun permit() {
                            val intent = Intent(mContext, CameraPortraitActivity::class.java)
                            intent.putExtra("maxCount", maxCount)
                            com.branerio.qqresult.ResultStarter.startForResult(mContext, intent).launch(object : com.branerio.qqresult.ResultListener {
                                override fun onResult(it: Intent) {
                                    // In replace mode the old pictures and their upload files are
                                    // removed before the new paths are added.
                                    if (replaceAll) clearPics()
                                    // A missing pathList extra gives an empty list, and
                                    // refreshViews still runs.
                                    val pathList = it.getStringArrayListExtra("pathList") ?: ArrayList()
                                    for (path in pathList) {
                                        picList.add(ImgInfo(path))
                                    }
                                    refreshViews()
                                }
                            }, com.branerio.qqresult.CancelListener {
                                Log.i("UploadRegistrationView", "选择图片回调失败")
                            })
                        }
                    })
                }.addItem("从相册选择") {
                    com.branerio.permission.Permissions.with(mView.activity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .prepare().ask(object : com.branerio.permission.GrantedCallback {
                                override fun permit() {
                                    // Paths are read on the delivery thread while the loading
                                    // dialog shows, compressed on the computation scheduler, then
                                    // delivered back on the main thread, with the chain dropped
                                    // when the activity is destroyed.
                                    com.branerio.result.ExtrasResultLauncher.with(mView.activity())
                                            .startForResult(Matisse.from(mView.activity())
                                                    .choose(com.ralrevel.matisse.MimeType.ofImage())
                                                    .countable(true)
                                                    .maxSelectable(maxCount)
                                                    .imageEngine(ImageLoaderEngine())
                                                    .thumbnailScale(0.85f)
                                                    .createIntent())
                                            .map(rx.functions.Func1<Intent, List<String>> {
                                                mView.showLoading()
                                                Matisse.obtainPathResult(it)
                                            })
                                            .observeOn(rx.schedulers.Schedulers.computation())
                                            .map(rx.functions.Func1<List<String>, List<String>> { list ->
                                                list.map {
                                                    // Each chosen path is replaced by its compressed
                                                    // file path; an exception here reaches doOnError,
                                                    // which hides the loading dialog and asks the user
                                                    // to pick again.
                                                    LubanImageCompressor.compressImage(mView.activity(), it)
                                                }
                                            })
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                                            .doOnCompleted(rx.functions.Action0 {
                                                mView.hideLoading()
                                            })
                                            .doOnError(rx.functions.Action1<Throwable> {
                                                mView.hideLoading()
                                                mView.showMessage("图片处理失败，请重新选择")
                                            })
                                            .subscribe(rx.functions.Action1<List<String>> {
                                                mView.hideLoading()
                                                // Same replace-mode handling as the camera result,
                                                // applied to the compressed paths.
                                                if (replaceAll) clearPics()
                                                for (path in it) {
                                                    picList.add(ImgInfo(path))
                                                }
                                                refreshViews()
                                            }, rx.functions.Action1<Throwable> { it.printStackTrace() })
                                }
                            })
                }.show()
    }

    private fun refreshViews() {
        // Reset here; updateStatus shows it once no upload is in progress.
        clearText.gone()
        if (picList.size > 0) {
            showDonePanel()
            // The thumbnail always shows the first picture, whatever the state of the others.
            val picPath = picList[0].path ?: ""
            ImageLoaderProvider.getLoader().load(mContext, picPath, registerLicImage)
        } else {
            showRegistrationPanel()
        }
        // Every picture in the list is uploaded again, except ones already marked SUCCESS.
        for (imgInfo in picList) {
            if (imgInfo.state != ImgInfo.SUCCESS) uploadImage(imgInfo)
        }
    }

    /**
     * Each upload file is removed before the list is cleared, since the paths used as keys come
     * from the list; with an empty list mView is never touched.
     */
    private fun clearPics() {
        picList.forEach {
            val context = mView.activity().application
            UploadHelper.removeFile(context, uploadFiles[it.path ?: ""])
        }
        picList.clear()
        showRegistrationPanel()
    }

    /**
     * The state is set to UPLOADING and updateStatus runs before the upload starts, so the
     * progress text already counts this picture.
     */
    private fun uploadImage(imgInfo: ImgInfo) {
        imgInfo.state = ImgInfo.UPLOADING
        updateStatus()
        val path = imgInfo.path ?: ""
        // The map entry is stored under the same key clearPics uses to find this upload later.
        val uploadFile = UploadFile(File(path), 1)
        uploadFiles[imgInfo.path ?: ""] = uploadFile
        UploadHelper.uploadFile(mView.activity().application, uploadFile, object : UploadCallback {
            override fun onProgress(percent: Float) {
            }

            override fun onSuccess(response: String) {
                // Only a non-empty response changes the state; the URL is the response's domain
                // followed by its pic, so domain d/ and pic p.jpg give d/p.jpg.
                if (response.isNotEmpty()) {
                    val pic = "${JsonUtil.getString(response, "domain")}${JsonUtil.getString(response, "pic")}"
                    imgInfo.url = pic
                    imgInfo.state = ImgInfo.SUCCESS
                }
                updateStatus()
            }

            override fun onError(exception: IOException) {
                // A failed picture stays in the list, and the done panel click retries it.
                imgInfo.state = ImgInfo.FAIL
                updateStatus()
            }
        })
    }

    /**
     * With three pictures, one SUCCESS and two UPLOADING, the text reads 正在上传2/3张 because loaded +
     * 1 counts the picture in progress; once nothing is uploading the clear button shows and the
     * text says whether to replace or retry.
     */
    private fun updateStatus() {
        val all = picList.size
        val loaded = picList.count { it.state == ImgInfo.SUCCESS }
        val failed = picList.count { it.state == ImgInfo.FAIL }
        val onLoading = picList.count { it.state == ImgInfo.UPLOADING }

        if (all == 0) {
            // An empty list falls back to refreshViews, which shows the empty panel and starts
            // nothing.
            refreshViews()
            return
        }

        if (onLoading > 0) {
            replaceLicText.text = "正在上传${loaded + 1}/${all}张"
            return
        } else {
            clearText.show()
        }

        // Reached only when nothing is uploading, so loaded == all means every picture is SUCCESS.
        if (loaded == all) {
            replaceLicText.text = "已上传${loaded}/${all}张，点击可更换"
            if (autoFinish) uploadRegistration.onAllUploaded()
        } else {
            replaceLicText.text = "已上传${loaded}/${all}张，点击可重试"
        }
    }

    /**
     * Lets callers check for uploads still in progress before using getPic.
     */
    fun getUploadingCount() = picList.count { it.state == ImgInfo.UPLOADING }

    fun enableAutoFinish() {
        autoFinish = true
    }

    /**
     * Called only from updateStatus, when autoFinish is on and every picture is SUCCESS.
     */
    interface UploadListener {
        fun onAllUploaded()
    }

}
