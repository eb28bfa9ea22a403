/*
 * Lets the user record or pick one video, uploads it, and swaps between four view groups to show
 * the upload state. A tap on the start group asks for permissions and opens an action sheet. The
 * recorder or gallery selector returns a local path, which goes into videoPath and then to
 * uploadVideo. The upload callbacks call setStatus and fill in videoUrl. A tap on the uploaded
 * group opens the player, whose result either resets the view or uploads a new path. The host
 * context must implement BaseView, and duration bounds are read each time one of these activities
 * is launched.
 */
package com.ralrevel.kotlin.component

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.modules.record_video.VideoPlayActivity
import com.ralrevel.kotlin.modules.record_video.select_video.SelectVideoActivity
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import java.io.File
import java.io.IOException

/**
 * 只支持上传一个视频，需要多个视频可以使用View动态添加
 *
 */
class UploadVideoView2 : LinearLayout {
    /**
     * Maps each local path passed to uploadVideo to the UploadFile built for it; uploading the
     * same path again replaces the entry.
     */
    private val uploadFiles = HashMap<String, UploadFile>()
    /**
     * Local path of the latest result; every result handler overwrites it, even with an empty
     * string, and it is sent to the player and selector.
     */
    private var videoPath = ""
    /**
     * Remote URL built from the upload response; empty until the first success and not cleared by
     * setStatus.
     */
    private var videoUrl = ""
    /**
     * Recorder and selector receive both bounds, while the player receives only maxDuration.
     */
    private var minDuration = 15
    private var maxDuration = 45
    private lateinit var instance: LinearLayout
    private lateinit var originLayout: RelativeLayout
    private lateinit var uploadedLayout: RelativeLayout
    private lateinit var uploadFailLayout: RelativeLayout
    private lateinit var uploadProgress: ProgressBar
    private lateinit var uploadedDoneView: ImageView
    private lateinit var uploadFailCancel: ImageView
    private lateinit var uploadedCancel: ImageView
    /**
     * The cast runs on every access, so a context that is not a BaseView throws ClassCastException
     * when the user picks, records or uploads, not during construction.
     */
    private val baseView: BaseView get() = context as BaseView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor ends here, so views are inflated and listeners bound exactly once per
     * instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Each value makes exactly one of the four layouts visible in setStatus.
     */
    enum class UploadStatus {
        STATUS_ORIGIN, STATUS_UPLOADING, STATUS_UPLOADED, STATUS_UPLOAD_FAILED
    }

    private fun initViews() {
        // With attachToRoot true the layout's views become children of this view, and the returned
        // rootView is this view.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_widget_upload_video, this, true)
        instance = rootView.findViewById(R.id.ll_origin)
        // originLayout holds rl_uploading, while instance holds ll_origin; setStatus depends on
        // this pairing.
        originLayout = rootView.findViewById(R.id.rl_uploading)
        uploadedLayout = rootView.findViewById(R.id.rl_uploaded)
        uploadFailLayout = rootView.findViewById(R.id.rl_upload_fail)
        uploadProgress = rootView.findViewById(R.id.progress_uploading)
        uploadedDoneView = rootView.findViewById(R.id.v_uploaded_done)
        uploadedCancel = rootView.findViewById(R.id.iv_uploaded_cancel)
        uploadFailCancel = rootView.findViewById(R.id.iv_upload_fail_cancel)
        // Binding must follow the assignments above, or reading an unset lateinit field throws
        // UninitializedPropertyAccessException.
        bindClickListeners()
    }


    /**
     * Each group's handler matches the state in which setStatus makes that group visible.
     */
    private fun bindClickListeners() {
        //点击添加视频
        instance.setSingleClickListener { showSourceDialog() }
        //视频上传中
        originLayout.setSingleClickListener {
            ToastUtil2.showToast(context, "视频上传中，请稍候")
        }
        //已上传成功，点击播放
        uploadedLayout.setSingleClickListener {
            playVideo()
        }
        //上传失败
        uploadFailLayout.setSingleClickListener {

        }
        //上传失败取消按钮
        uploadFailCancel.setSingleClickListener { setStatus(UploadStatus.STATUS_ORIGIN) }
        //上传成功后点击取消按钮
        uploadedCancel.setSingleClickListener { setStatus(UploadStatus.STATUS_ORIGIN) }
    }

    private fun playVideo() {
        // Sends maxDuration, the local path and the remote URL to the player; a cancel is ignored.
        com.branerio.qqresult.ResultStarter.startForResult(context, Intent(context, VideoPlayActivity::class.java).putExtra(Constant.VIDEO_DURATION, maxDuration)
            .putExtra(Constant.VIDEO_PATH, videoPath)
            .putExtra("video_url", videoUrl))
            .launch(object : com.branerio.qqresult.ResultListener {
                override fun onResult(data: Intent) {
                    // The delete flag wins over any path returned with it.
                    if (data.getBooleanExtra("video_delete", false)) {
                        //删除了视频
                        setStatus(UploadStatus.STATUS_ORIGIN)
                        return
                    }
                    // A missing path becomes empty but still overwrites videoPath before the
                    // check.
                    val path = data.getStringExtra("video_path") ?: ""
                    videoPath = path
                    val thumbPath = data.getStringExtra(Constant.THUMB_PATH) ?: ""
                    // A non-empty path returned by the player starts a fresh upload.
                    if (path.isNotEmpty()) {
                        uploadVideo(path, thumbPath)
                    } else {
                        ToastUtil2.showToast(context, "视频不存在")
                    }
                }
            }, NoopResultCallback)
    }


    private fun showSourceDialog() {
        // All four permissions are requested together, and the action sheet is built only once
        // permit is called.
        com.branerio.permission.Permissions.with(baseView.activity(),
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).ask(object : com.branerio.permission.GrantedCallback {
            override fun permit() {
                //选择视频来源
                ActionSheet(context).create()
                    .addItem("拍视频") {
                        EventTracker(context).addParam("来源", "二手车发车页").track("发车拍视频")
                        recordVideo()
                    }
                    .addItem("从相册选择") {
                        EventTracker(context).addParam("来源", "二手车发车页").track("发车上传视频")
                        // The selector receives the current path and both duration bounds; a
                        // cancel does nothing.
                        com.branerio.qqresult.ResultStarter.startForResult(context, Intent(context, SelectVideoActivity::class.java)
                            .putExtra("video_selected_path", videoPath)
                            .putExtra("video_duration", maxDuration)
                            .putExtra("video_minimum", minDuration)).launch(object : com.branerio.qqresult.ResultListener {

                            override fun onResult(data: Intent) {
                                // Handled like the player result, except that an empty path is
                                // ignored without a toast.
                                val path = data.getStringExtra("video_path") ?: ""
                                videoPath = path
                                val thumbPath = data.getStringExtra("thumb_path") ?: ""
                                if (path.isNotEmpty()) {
                                    uploadVideo(path, thumbPath)
                                }
                            }
                        }, object : com.branerio.qqresult.CancelListener {
                            override fun onCancel() {
                            }
                        })
                    }
                    .show()
            }
        })

    }

    private fun uploadVideo(videoPath: String, thumpPath: String) {
        // Wraps the local file; the numeric arguments go to UploadFile as given.
        val file = UploadFile(File(videoPath), 0, 0, 3)
        uploadFiles[videoPath] = file
        // The upload runs with the activity's application context, and its callbacks update this
        // view.
        UploadHelper.uploadFile(baseView.activity().application, file, object : UploadCallback {
            override fun onSuccess(res: String) {
                // An empty response returns early and leaves the current layout as it is.
                if (res.isEmpty()) return
                res.ignore()
                setStatus(UploadStatus.STATUS_UPLOADED)
                // Joins the response's domain and pic strings; for example, domain "a/" and pic
                // "b.mp4" give "a/b.mp4".
                val url = JsonUtil.getString(res, "domain") + JsonUtil.getString(res, "pic")
                this@UploadVideoView2.videoUrl = url
                // The fixed suffix is added to the remote URL, and the image at that address is
                // loaded into uploadedDoneView.
                val imageUrl = url + "?vframe/jpg/offset/1"
                ImageLoaderProvider.getLoader().load(context, imageUrl, uploadedDoneView)
            }

            override fun onError(e: IOException) {
                // Shows the failure layout, whose cancel button returns to the start state.
                setStatus(UploadStatus.STATUS_UPLOAD_FAILED)
                ToastUtil2.showToast(context, "当前网络太差，请检查网络")
            }

            override fun onProgress(progress: Float) {
                // Every progress callback reapplies the uploading state, so the first one switches
                // the view; the float is truncated, for example 42.9 gives 42.
                setStatus(UploadStatus.STATUS_UPLOADING)
                uploadProgress.progress = progress.toInt()
            }
        })
    }

    private fun recordVideo() {
        // The loading indicator covers the 200 ms delay before the capture activity opens.
        baseView.showLoading()
        // Handler() binds to the calling thread's Looper, and the runnable runs there after 200
        // ms.
        Handler().postDelayed(Runnable {
            baseView.hideLoading()
            val videoFolder = com.jmolsmobile.landscapevideocapture.d.d_2.a(baseView.activity())
            // The output name is the current epoch milliseconds plus ".mp4", placed in the
            // returned folder.
            val videoFile = File(videoFolder, System.currentTimeMillis().toString() + ".mp4")
            // The capture configuration carries minDuration and maxDuration along with fixed
            // resolution, quality and the other values shown.
            var cc = CaptureConfiguration(com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution.RES_EDJ,
                com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, minDuration, maxDuration, 30, true)
            // The output path is sent under the same extra key that the result handler reads back.
            com.branerio.qqresult.ResultStarter.startForResult(context, Intent(context, VideoCaptureActivity::class.java)
                .putExtra("com.jmolsmobile.extracaptureconfiguration", cc)
                .putExtra("com.jmolsmobile.extraoutputfilename", videoFile.absolutePath)).launch(object : com.branerio.qqresult.ResultListener {

                override fun onResult(data: Intent) {
                    val path = data.getStringExtra("com.jmolsmobile.extraoutputfilename") ?: ""
                    videoPath = path
                    if (path.isNotEmpty()) {
                        // Recording supplies no thumbnail, so an empty thumb path is passed.
                        uploadVideo(path, "")
                    } else {
                        ToastUtil2.showToast(context, "视频不存在")
                    }
                }
            }, object : com.branerio.qqresult.CancelListener {
                override fun onCancel() {
                    baseView.hideLoading()
                }
            })
        }, 200)
    }

    /**
     * Values are stored without checks, so min greater than max is passed on as is; they take
     * effect at the next launch of the recorder, selector or player.
     */
    fun setDurationRange(min: Int, max: Int) {
        minDuration = min
        maxDuration = max
    }

    /**
     * 设置当前状态
     *
     * @param status 原始状态，上传中，上传成功，上传失败，
     */
    fun setStatus(status: UploadStatus) {
        // Each layout is shown only when status matches its state, so exactly one group is visible
        // at a time.
        instance.showOrGone(status == UploadStatus.STATUS_ORIGIN)
        originLayout.showOrGone(status == UploadStatus.STATUS_UPLOADING)
        uploadedLayout.showOrGone(status == UploadStatus.STATUS_UPLOADED)
        uploadFailLayout.showOrGone(status == UploadStatus.STATUS_UPLOAD_FAILED)
    }
}
