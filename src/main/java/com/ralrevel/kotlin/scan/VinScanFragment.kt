/*
 * Shows a camera preview, runs preview frames through an OCR engine on a background thread, and
 * hands the first recognized VIN back to the host activity together with a saved JPEG of that
 * frame. initView asks for camera and storage permissions; on grant it builds the engine, adds the
 * overlay, opens the camera and starts the preview. The surface callbacks restart the preview and
 * start a repeating autofocus loop through scanHandler. onPreviewFrame passes frames to the
 * executor until a result arrives, then stops scanning, vibrates, saves the frame and finishes the
 * activity. A gallery button offers a second path that returns a compressed photo path instead.
 */
package com.ralrevel.kotlin.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.SurfaceHolder
import com.ralrevel.kotlin.ext.isNotNull
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.kotlin.ext.logD
import com.ralrevel.kotlin.ext.showView
import com.ralrevel.kotlin.help.ComstonedGlideEngine
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.OnLineInfoHelper
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.ocr.core.CameraHelper
import com.ralrevel.kotlin.modules.vin.ocr.core.FrameData
import com.ralrevel.kotlin.modules.vin.ocr.core.OcrEngine
import com.ralrevel.kotlin.modules.vin.ocr.core.OcrResult
import com.ralrevel.kotlin.modules.vin.ocr.core.ScreenHelper
import com.ralrevel.kotlin.modules.vin.ocr.view.PreviewView
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.event.OcrScanEvent
import com.ralrevel.price.modules.MvpFragment
import com.branerio.permission.GrantedCallback
import com.branerio.permission.DeniedCallback
import com.branerio.permission.Permissions
import com.branerio.result.ExtrasResultLauncher
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.FileUtils
import com.trello.rxlifecycle.android.FragmentEvent
import kotlinx.android.synthetic.main.layout_vin_scan.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VinScanFragment : MvpFragment(), Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Incremented and decremented inside the executor task around each recognition; onPreviewFrame
     * drops frames while it is not zero.
     */
    private var processingCount = 0

    /**
     * 识别结果
     */
    private var ocrResult: OcrResult? = null

    /**
     * Camera实例对象
     */
    private var camera: Camera? = null

    /**
     * 检查分辨率的对象
     */
    private var screenHelper: ScreenHelper? = null

    /**
     * 模板Index
     */
    private var templateIndex: Int = 0

    /**
     * 振动相关类
     */
    private var vibrator: Vibrator? = null

    /**
     * 预览所旋转的旋转角度
     */
    private var previewRotation = 0

    /**
     * 图像预览框展示控件
     */
    var previewView: PreviewView? = null

    /**
     * 模板识别的配置类
     */
    private var ocrInfo: KernalLSCXMLInformation? = null

    /**
     * 扫描是否结束
     */
    var scanFinished = false

    private var frameFlag = false

    /**
     * 是否是营业执照上的手机号码
     */
    private var isMobilePhoneTemplate = false

    /**
     * Stays null until the permission callback builds it, so onPreviewFrame ignores every frame
     * delivered before that.
     */
    private var ocrEngine: OcrEngine? = null

    /**
     * 屏幕宽高
     */
    private var screenWidth: Int? = 0
    /**
     * Filled by initScreenSize; the preview code divides height by width with !!, so both must be
     * set before any preview start.
     */
    private var screenHeight: Int? = 0

    /**
     * 自定义的扫描区域
     */
    private val scanRegion = ArrayList<Int>()


    /**
     * 判断是否是第一次打开
     */
    private var isFirstOpen = true

    /**
     *
     * 启动线程识别相关
     */
    private val executor = ThreadPoolExecutor(
            1,
            1,
            3,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue<Runnable>(1))

    /**
     * One FrameData is reused for every frame. The executor above has one thread and a one-slot
     * queue, and initView gives it a DiscardPolicy, so at most one task runs and one waits.
     */
    private val frameData = FrameData()

    /**
     * Starts the preview with the screen aspect ratio, e.g. 2340 / 1080 ≈ 2.17. It then caches the
     * preview size for decodeFrame and sets the torch to match the checkbox. It is posted from
     * both the permission callback and surfaceCreated, and does nothing while no camera is open.
     */
    private val startPreviewRunnable = Runnable {
        if (camera != null) {
            CameraHelper.getInstance(activity).startPreview(this,
                    surfaceHolder,
                    activity,
                    camera,
                    screenHeight?.toFloat()!! / screenWidth?.toFloat()!!,
                    scanRegion,
                    false,
                    previewRotation,
                    isMobilePhoneTemplate)

            val params = camera!!.parameters
            // decodeFrame returns null until this is set, so frames cannot be saved before the
            // first preview start.
            previewSize = params.previewSize
            if (cbFlash.isChecked) {
                CameraHelper.getInstance(activity).openFlash(camera)
                cbFlash.text = "轻触关闭手电筒"
            } else {
                CameraHelper.getInstance(activity).closeFlash(camera)
                cbFlash.text = "轻触点亮手电筒"
            }
        }
    }
    /**
     * Runs on the thread that creates the fragment. Each MSG_SCAN triggers one autofocus and
     * schedules the next one SCAN_INTERVAL_MS later, so the loop continues until onDestroy clears
     * the handler.
     */
    private val scanHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_SCAN -> {
                    CameraHelper.getInstance(mContext).autoFocus(camera)
                    sendEmptyMessageDelayed(MSG_SCAN, SCAN_INTERVAL_MS)
                }
            }
        }
    }
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * 设备屏幕的旋转角度
     */
    private var displayRotation = 0

    override fun initView() {
        val vinHint = OnLineInfoHelper.getOnLineInfo().copywriter?.vinIdentify ?: ""
        val isOpen: Boolean = OnLineInfoHelper.getOnLineInfo().onOff?.isVinIdentify ?: false
        if (vinHint.isNotEmpty() && isOpen) {
            tv_vin_scan_hint.text = vinHint
            tv_vin_scan_hint.showView()
        }

        // When the thread is busy and the queue is full, execute() silently drops the task instead
        // of throwing RejectedExecutionException.
        executor.rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()

        // 扫描需要的通用工作
        screenHelper = ScreenHelper(activity)

        // The display rotation constant; openCamera turns it into previewRotation for the preview
        // and for each FrameData.
        displayRotation = activity?.windowManager?.defaultDisplay?.rotation!!
        /**
         * 初始化屏幕长宽
         */
        initScreenSize()


        surfaceHolder = surfaceView.holder
        surfaceHolder?.addCallback(this)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // Notifies EventBus subscribers that the scan screen has been set up.
        EventBus.getDefault().post(OcrScanEvent())

        // The granted path depends on its order: the engine must be initialized before
        // getXmlInformation, ocrInfo must exist before addPreviewView, and the camera must be open
        // before startPreviewRunnable can do anything. A refusal finishes the host activity.
        Permissions.with(activity!!, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .ask(object : GrantedCallback {
                    override fun permit() {
                        if (getHostActivity() == null) {
                            return
                        }
                        ocrEngine = OcrEngine(getHostActivity())
                        ocrEngine!!.initEngine()
                        ocrInfo = ocrEngine!!.getXmlInformation()
                        addPreviewView()
                        openCamera()
                        activity?.runOnUiThread(startPreviewRunnable)
                    }
                }, object : DeniedCallback {
                    override fun refuse(list: MutableList<String>?) {
                        activity?.finish()
                    }
                })


        /**
         * 手电筒的点亮和关闭
         */
        cbFlash.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //点亮手电筒
                CameraHelper.getInstance(activity).openFlash(camera)
                cbFlash.text = "轻触关闭手电筒"
            } else {
                CameraHelper.getInstance(activity).closeFlash(camera)
                cbFlash.text = "轻触点亮手电筒"
            }
        }
        // Reports a tracking event and opens a picker limited to one image. It compresses the
        // first chosen path and returns it as "path" with RESULT_OK. An empty selection makes
        // it[0] throw, which only reaches the printStackTrace callback. bindUntilEvent drops the
        // result once the fragment is destroyed.
        tvPhoto.onClick {
            EventTracker(mContext)
                    .put("来源", "车架号流识别页面")
                    .report("车架号识别-从相册选择行驶证")
            ExtrasResultLauncher.with(mContext).startForResult(Matisse.from(this@VinScanFragment)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(1)
                    .imageEngine(ComstonedGlideEngine())
                    .thumbnailScale(0.85f)
                    .createIntent())
                    .map { Matisse.obtainPathResult(it) }
                    .map {
                        LubanImageCompressor.compressImage(mContext, it[0])
                    }
                    .compose(bindUntilEvent<String>(FragmentEvent.DESTROY))
                    .subscribe({
                        activity?.setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("path", it)
                        })
                        activity?.finish()
                    }, { it.printStackTrace() })
        }
    }

    /**
     * 加载 previewView (车架号预览框)
     */
    private fun addPreviewView() {
        // Adds the overlay only when the template list is non-empty and templateIndex is in range.
        // Inserting at child index 1 places it above the view at index 0.
        ocrInfo?.let {
            val template = it.template
            if (activity == null || template.isNullOrEmpty()) {
                return
            }
            if (it.template.size > templateIndex) {
                previewView = PreviewView(activity!!, it, it.template[templateIndex].templateType)
                rlVinScan.addView(previewView, 1)
            }
        }
    }


    /**
     * 打开camera
     */
    private fun openCamera() {
        try {
            // Opens only when no camera is held, so repeated calls from the permission callback
            // and onResume do not reopen it. On the first open, startPreviewRunnable starts the
            // preview; later opens, such as onResume after onPause, start it here. Exceptions are
            // printed, and camera may stay null.
            if (null == camera) {
                camera = CameraHelper.getInstance(activity).openCamera(0, camera)
                previewRotation = CameraHelper.getInstance(activity).getPreviewRotation(displayRotation)
                if (!isFirstOpen) {
                    CameraHelper.getInstance(activity).startPreview(this,
                            surfaceHolder,
                            activity,
                            camera,
                            screenHeight?.toFloat()!! / screenWidth?.toFloat()!!,
                            scanRegion,
                            false,
                            previewRotation,
                            isMobilePhoneTemplate)
                }
                isFirstOpen = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param type 1 停止预览，其他值释放相机
     */
    private fun releaseCamera(type: Int) {
        // Type 1 keeps the Camera object but detaches the frame callback and stops the preview.
        // Any other type releases the camera and stores whatever CameraHelper returns. Both
        // lifecycle callers pass 0.
        if (camera != null) {
            if (type == 1) {
                camera!!.setPreviewCallback(null)
                camera!!.stopPreview()
            } else {
                camera = CameraHelper.getInstance(activity).releaseCamera(camera)
            }
        }
    }

    private fun initScreenSize() {
        screenHelper?.measure(activity)
        screenWidth = screenHelper?.screenWidth
        screenHeight = screenHelper?.screenHeight
    }

    override fun onStart() {
        super.onStart()
        // Sets isStarted on the shared FrameData before any frame is recognized.
        frameData.isStarted = true
    }

    override fun onResume() {
        super.onResume()
        // ocrInfo is still null before the permission grant, so an early resume does nothing.
        if (isNull(ocrInfo)) {
            return
        }

        try {
            // Flags the phone-number template when the current field's ocrId matches. Any failed
            // lookup, such as a missing map key or an out-of-range index, returns before
            // openCamera, so the camera is not reopened.
            isMobilePhoneTemplate = ocrInfo!!.fieldType[ocrInfo!!.template[templateIndex].templateType]!![PreviewView.fieldIndex].ocrId == "SV_ID_YYZZ_MOBILEPHONE"
        } catch (e: Exception) {
            return
        }
        openCamera()
    }

    override fun onPause() {
        super.onPause()
        releaseCamera(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the autofocus loop and shuts down the executor, which lets a running task finish.
        // It then releases the engine and removes the overlay in a posted step. Resetting the
        // static PreviewView.fieldIndex to 0 makes the next instance start at the first field.
        scanHandler.removeCallbacksAndMessages(null)
        executor.takeIf { !it.isShutdown }?.shutdown()
        if (isNotNull(ocrEngine)) {
            ocrEngine!!.release(activity)
        }
        if (previewView != null) {
            rlVinScan?.post {
                rlVinScan?.removeView(previewView)
            }
            previewView?.destroyDrawingCache()
            PreviewView.fieldIndex = 0
            previewView = null
        }

        // Makes onPreviewFrame ignore any frame that still arrives before the camera is released.
        scanFinished = true
        releaseCamera(0)
    }


    override fun getLayoutId() = R.layout.layout_vin_scan

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        activity?.runOnUiThread(startPreviewRunnable)
    }

    /**
     * Removes any pending MSG_SCAN before sending a new one, so only one autofocus chain runs
     * after each surface change.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        val message = Message()
        message.what = MSG_SCAN
        scanHandler.removeMessages(MSG_SCAN)
        scanHandler.sendMessage(message)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {

    }

    /**
     * 预览帧数据上报回调
     */
    override fun onPreviewFrame(b: ByteArray?, camera: Camera?) {
        // A frame is used only when the engine exists, its state is 0, no recognition is in
        // progress and the executor is still open.
        if (scanFinished) return
        if (isNotNull(ocrEngine)) {
            //图像识别

            if (ocrEngine!!.state != 0 || processingCount != 0 || executor.isShutdown) {
                return
            }
            // The frame is copied, so frameData does not share the array passed to this callback.
            executor.execute {
                processingCount += 1
                frameData.data = b?.copyOf()!!
                frameData.frameFlag = frameFlag
                frameData.rotation = previewRotation
                frameData.templateIndex = templateIndex
                frameData.ocrInfo = ocrInfo
                frameData.previewSize = previewSize
                //识别部分
                ocrResult = ocrEngine!!.recognize(frameData)
                // The tracking event is reported whenever text is non-null, but only non-empty
                // text ends the scan.
                if (ocrResult != null && ocrResult!!.text != null) {
                    val recogResult = ocrResult!!.text
                    EventTracker(mContext)
                            .put("来源", "车架号流识别-SDK")
                            .report("OCR-车架号识别成功")
                    if (recogResult != null && recogResult != "") {
                        Log.d("recogResult", recogResult.toString())
                        // 首先识别出来OCR结果，需要停止扫描
                        scanFinished = true
                        // Vibrates for 200 ms as feedback for a successful read.
                        vibrator =
                                activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                        vibrator!!.vibrate(200)
                        // The frame is encoded and saved twice: once here for VinPicHelper.submitVinPicture,
                        // and once below for the "vin_pic" extra.
                        saveImageAsync(b, recogResult)

                        // The result always carries "vin". "vin_pic" is the path saved on the IO
                        // thread. If the save errors, the activity still finishes with only the
                        // VIN; a failed save gives an empty path.
                        val intent = Intent()
                        intent.putExtra("vin", recogResult)

                        Observable.create<String> { subscriber -> subscriber.onNext(saveImage(b)) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    intent.putExtra("vin_pic", it)
                                    setResultAndFinish(intent)
                                }, {
                                    setResultAndFinish(intent)
                                })
                    }
                }
                // Frames arriving after a success are already blocked by scanFinished, so
                // reopening this gate does not restart recognition.
                processingCount -= 1
            }
        }
    }

    private fun setResultAndFinish(intent: Intent) {
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Saves its own copy of the frame on a background thread and submits that path with the
     * recognized text.
     */
    private fun saveImageAsync(b: ByteArray?, recogResult: String) {
        doAsync {
            saveImage(b).let {
                VinPicHelper.submitVinPicture(mContext, "1", recogResult, it, "", "")
            }
        }
    }

    /**
     * Decodes the NV21 frame and rotates it by the sensor orientation of camera 0; for example, 90
     * turns a 1920x1080 frame into 1080x1920. It writes the image at quality 50 to a path from
     * FileUtils and returns that path. It returns an empty path when decoding fails or writing
     * throws IOException.
     */
    private fun saveImage(b: ByteArray?): String {
        val path = FileUtils.getImagePath(mContext)
        val bitmap = decodeFrame(b)
        bitmap?.let {
            try {
                val fos = FileOutputStream(File(path))
                var bm = it
                val matrix = Matrix()
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(0, info)
                logD(info.orientation.toString())
                matrix.setRotate(info.orientation.toFloat())
                bm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
                fos.write(BitmapCompressor.compress(bm, 50).toByteArray())
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
            return path
        }

        return ""
    }

    private var previewSize: Camera.Size? = null

    /**
     * Wraps the raw NV21 bytes in a YuvImage using the cached preview size, encodes the full frame
     * to JPEG at quality 80 and decodes that back to a Bitmap. It returns null if the size is not
     * yet known or any step throws.
     */
    private fun decodeFrame(data: ByteArray?): Bitmap? {
        val previewSize = this.previewSize ?: return null

        try {
            val image = YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null)
            val stream = ByteArrayOutputStream()
            image.compressToJpeg(Rect(0, 0, previewSize.width, previewSize.height), 80, stream)
            val bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
            stream.close()
            return bmp
        } catch (ex: Exception) {
            return null
        }

    }


    /**
     * MSG_SCAN identifies the autofocus message, and SCAN_INTERVAL_MS is the 2.5 s gap between
     * autofocus calls.
     */
    companion object {
        /**
         * 循环对焦扫描的消息
         */
        const val MSG_SCAN = 100

        /**
         * Handler循环扫描的时间间隔
         */
        const val SCAN_INTERVAL_MS = 2500L
    }

}
