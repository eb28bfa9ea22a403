/*
 * Runs a full-screen camera scanner that reads a vehicle plate from preview frames and looks it up
 * on the server. onStart opens the camera and registers an accelerometer listener that autofocuses
 * when the device is held nearly still, and the surface callbacks size and start the preview.
 * Frames passing a 300 ms throttle bind the recognition service once per start and, while
 * pendingRecognition is set, go to recognizePlate, which shows a seven-character plate and calls
 * checkSearch. onStop unbinds the service, releases the camera and resets state for the next
 * start.
 */
package com.ralrevel.kotlin.modules.ocr

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.clue.ClueDetailActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util._3m
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.kernal.plateid.PlateCfgParameter
import com.kernal.plateid.PlateRecognitionParameter
import com.kernal.plateid.RecogService
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Action1
import rx.functions.Func1
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import kotlinx.android.synthetic.main.activity_ocr2.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Acts as its own preview-frame and surface callback, so the camera and SurfaceHolder call
 * straight back into this activity.
 */
class OCR2Activity : MVPActivity(), Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Sent as devCode in every recognition request built by recognizePlate.
     */
    val deviceCode = "YOUR_DEV_CODE"

    // 预览区域宽高
    private var targetWidth = 1080
    /**
     * Passed to selectPreviewSize, whose choice does not depend on these values.
     */
    private var targetHeight = 1920

    /**
     * Set at construction, so frames arriving within 300 ms of the activity being created are
     * dropped by onPreviewFrame.
     */
    var lastFrameTime = System.currentTimeMillis()

    /**
     * True means bindService has not been called since the last onStart; onStop uses the false
     * state to decide whether to unbind.
     */
    var needsBinding = true
    var stopped = true

    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null

    /**
     * The autofocus outcome is ignored; focus is only requested, never checked.
     */
    private object EmptyAutoFocus : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
        }
    }

    var camera: Camera? = null

    // 标记是否可以进行识别
    var pendingRecognition = false

    var surfaceHolder: SurfaceHolder? = null

    override fun getLayoutId(): Int{
        return R.layout.activity_ocr2
    }
    override fun initViews(savedInstanceState: Bundle?) {

        // 全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        rootLayout.removeView(titleBar)
        statusBarView.setBackgroundColor(resources.getColor(R.color.black))

        v_back.onClick { onBackPressed() }
        // The scan button is the only way to re-arm recognition after a successful read.
        tv_scan.onClick { resetScanState() }
        cb_flashlight.onCheckedChange { _, b -> setTorch(b) }

        setupListeners()
        // Arms recognition so the first frame after the binder connects is tried.
        resetScanState()
    }

    override fun initData() {
    }

    /**
     * Clears the shown plate and image and sets pendingRecognition, so the next throttled frame
     * goes to the recognizer.
     */
    fun resetScanState() {
        hideResult()
        pendingRecognition = true
        iv_img.setImageDrawable(BitmapDrawable() as Drawable)

    }
    /**
     * Opens the camera only if none is held, so calls from both onStart and surfaceCreated share
     * one instance; if opening throws, the user is sent to a dialog that closes the activity.
     */
    private fun openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open()
            } catch (e: Exception) {
                showCameraPermissionDialog()
            }
        }
    }
    private fun showCameraPermissionDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.app_name))
        alertDialog.setMessage("请到设置中打开应用的相机权限")
        alertDialog.setPositiveButton("OK") { _, _ -> finish() }
        alertDialog.setOnCancelListener { finish() }
        alertDialog.show()
    }
    /**
     * The flash mode passed to the camera is chosen by _3m from the checkbox state; if no camera
     * is open, the !! throws and the exception is only printed.
     */
    fun setTorch(open: Boolean) {
        try {
            val parameters = camera!!.parameters
            parameters.flashMode = open._3m(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF)
            camera!!.parameters = parameters
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    override fun surfaceCreated(holder: SurfaceHolder) {
        // 获取相机对象
        openCamera()
        try {
            // Attaches the preview surface; preview starts later in surfaceChanged, once the size
            // is known.
            camera?.setPreviewDisplay(holder)
        }catch (e : IOException){

        }
    }

    /**
     * Sorts the list in place by ascending height and returns the entry at index 4, the fifth
     * smallest; width and height are not consulted. With fewer than five sizes the index throws,
     * and surfaceChanged's catch prints it.
     */
    fun selectPreviewSize(
        sizeList: List<Camera.Size>,
        width : Int, height: Int): Camera.Size{

        Collections.sort<Camera.Size>(sizeList,SizeComparator)
        return  sizeList[4]
    }
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        try {
            val parameters = camera!!.parameters
            val supportedPreviewSizes = parameters.supportedPreviewSizes

            val size = selectPreviewSize(supportedPreviewSizes, targetWidth, targetHeight)
            // Stored for recognizePlate, which must describe the frame to the recognizer with the
            // same dimensions.
            previewWidth = size.width
            previewHeight = size.height
            parameters.setPreviewSize(size.width, size.height)
            camera!!.parameters = parameters
            // Registers this activity for frames; onPreviewFrame does the throttling and
            // recognition.
            camera!!.setPreviewCallback(this)
            camera!!.setPreviewDisplay(this.surfaceHolder)
            // Rotates only the on-screen preview; frame data stays in sensor orientation, which is
            // why recognizePlate sets a rotate flag.
            camera?.setDisplayOrientation(90)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    private object SizeComparator : Comparator<Camera.Size> {
        /**
         * Compares by height only, so sizes with equal height keep no defined order relative to
         * each other.
         */
        override fun compare(lhs: Camera.Size, rhs: Camera.Size) = lhs.height - rhs.height
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val currentTimeMillis = System.currentTimeMillis()
        // 每 300 毫秒最多处理一帧
        if (currentTimeMillis - lastFrameTime < 300) {
            return
        }
        lastFrameTime = currentTimeMillis

        // The recognizer service is bound after each start, on the first frame that gets past the throttle.
        // Frames before the binder connects re-arm recognition in recognizePlate.
        if (needsBinding) {
            Log.e("Sys", "初始化识别器")
            bindService(Intent(this, RecogService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
            needsBinding = false
        }

        Log.e("Sys", "预览")
        if (!pendingRecognition) {
            return
        }

        // Cleared before recognition so no other frame is submitted while this one is in progress;
        // it is set again on failure or by resetScanState.
        pendingRecognition = false

        Log.e("Sys", "进入识别")
        recognizePlate(data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Wraps the NV21 frame as a YuvImage at the current preview size, compresses it to JPEG at
     * quality 80 and decodes that into a Bitmap. If any step throws, the error is logged and the
     * final !! fails on the null bitmap.
     */
    private fun convertToBitmap(bs: ByteArray): Bitmap {
        val previewSize = camera?.parameters?.previewSize!!

        var canvas: Rect
        var output: ByteArrayOutputStream? = null
        var bitmap: Bitmap? = null
        try {
            val yuvImg = YuvImage(bs, ImageFormat.NV21,
                    previewSize.width,
                    previewSize.height,
                    null)
            output = ByteArrayOutputStream()
            canvas = Rect(0, 0, previewSize.width, previewSize.height)
            yuvImg.compressToJpeg(canvas, 80, output)
            bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size())
            output.close()
        } catch (e: Exception) {
            Log.e("Sys", "Error:" + e.message)
        }
        return bitmap!!
    }

    override fun onStart() {
        super.onStart()
        // The callback is added on every start, so surface events reach this activity after it
        // returns from the background.
        surfaceHolder = surface_view.holder
        surfaceHolder!!.addCallback(this)
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        openCamera()
        // Marks the activity as running; onStop sets it back to true.
        stopped = false

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        sensorListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {

                val currentTimeMillis = System.currentTimeMillis()
                // Sensor readings are sampled at most once every 100 ms before they enter the
                // variance window.
                if (currentTimeMillis - lastSensorTime < sensorIntervalMs) {
                    return
                }

                lastSensorTime = currentTimeMillis
                sensorX = event.values[0]
                sensorY = event.values[1]
                sensorZ = event.values[2]

                val variance = computeVariance(sensorX, sensorY, sensorZ)
                // Focus is requested only for slight movement: a window variance between 0.01 and
                // 0.05. Still hands stay below the band and strong shaking goes above it.
                if (variance < minVariance || variance > maxVariance) {
                    return
                }

                focusing = true
                camera?.autoFocus(EmptyAutoFocus)
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            }
        }

        sensorManager!!.registerListener(sensorListener, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    override fun onStop() {
        // Removes the accelerometer listener first so it cannot request autofocus on a camera that
        // is about to be released.
        run {
            if (sensorListener != null && sensorManager != null)
                sensorManager!!.unregisterListener(sensorListener)

            sensorManager = null
            sensorListener = null
        }

        try {
            // Unbinding is attempted whenever bindService has been called. Any exception is printed.
            if (!needsBinding)
                unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared here because unbinding does not call onServiceDisconnected, and recognizePlate
        // must see a null binder until the next connection.
        recogBinder = null
        // Makes the first throttled frame after the next onStart bind the service again.
        needsBinding = true

        if (camera != null) {
            // Focus is cancelled and the frame callback removed before stopping and releasing, so
            // no callbacks reach a released camera.
            camera?.cancelAutoFocus()
            camera?.setPreviewCallback(null)
            camera?.stopPreview()
            camera?.release()
            camera = null
        }
        stopped = true
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Keeps a sliding window of the last three readings and returns the sum of squared deviations
     * from their mean over all three axes, without dividing by the count. Until the window is full
     * it returns 0.1, above the 0.05 limit, so no focus is triggered. Example: x values 0, 0, 0.3
     * with constant y and z give a mean of 0.1 and a result of 0.01 + 0.01 + 0.04 = 0.06, which is
     * too much movement.
     */
    private fun computeVariance(x: Float, y: Float, z: Float): Float {
        val get = floatArrayOf(x, y, z)

        if (sensorWindow.size < windowSize) {
            sensorWindow.add(get)
        } else {
            sensorWindow.removeAt(0)
            sensorWindow.add(get)
        }

        if (sensorWindow.size < windowSize)
            return 0.1f

        var sumX = 0f
        var sumY = 0f
        var sumZ = 0f
        val length = sensorWindow.size
        for (i in 0 until length) {
            sumX += sensorWindow[i][0]
            sumY += sensorWindow[i][1]
            sumZ += sensorWindow[i][2]
        }

        sumX /= length.toFloat()
        sumY /= length.toFloat()
        sumZ /= length.toFloat()

        var variance = 0f
        for (i in 0 until length) {
            variance += (sensorWindow[i][0] - sumX) * (sensorWindow[i][0] - sumX) + (sensorWindow[i][1] - sumY) * (sensorWindow[i][1] - sumY) + (sensorWindow[i][2] - sumZ) * (sensorWindow[i][2] - sumZ)
        }

        return variance
    }

    /**
     * 识别车牌
     */
    private fun recognizePlate(picByte: ByteArray) {
        // Without a connected binder the frame is skipped and recognition re-armed, so frames keep
        // being tried until onServiceConnected runs.
        if (recogBinder != null) {
            // Initialisation runs on every attempt; any non-zero code counts as a failure and
            // re-arms recognition.
            initCode = recogBinder!!.initPlateIDSDK
            if (initCode != 0) {
                markRecognitionFailed("", "" + initCode)
                return
            }
            Log.e("Sys", "开始识别")

            val plateCfg = PlateCfgParameter()
            plateCfg.armpolice = 4
            plateCfg.armpolice2 = 16
            plateCfg.embassy = 12
            plateCfg.individual = 0
            plateCfg.nOCR_Th = 0
            plateCfg.nPlateLocate_Th = 5
            plateCfg.onlylocation = 15
            plateCfg.tworowyellow = 2
            plateCfg.tworowarmy = 6
            plateCfg.szProvince = ""
            plateCfg.onlytworowyellow = 11
            plateCfg.tractor = 8
            plateCfg.bIsNight = 1
            plateCfg.newEnergy = 24
            plateCfg.consulate = 22

            if (recogBinder != null) {
                // Applies the configuration built above to the service before each recognition.
                recogBinder!!.setRecogArgu(plateCfg, 0, 0, 1)
            }

            val image = PlateRecognitionParameter()
            image.height = previewHeight
            image.width = previewWidth
            image.devCode = deviceCode
            image.picByte = picByte    //图片byte流
            // The crop bounds use previewHeight as the horizontal extent and previewWidth as the
            // vertical one, the reverse of image.width and height, matching the rotate flag.
            image.plateIDCfg.bRotate = 1
            image.plateIDCfg.left = 0
            image.plateIDCfg.right = previewHeight
            image.plateIDCfg.top = 0
            image.plateIDCfg.bottom = previewWidth

            System.out.println("图像宽高$previewWidth $previewHeight")
            System.out.println("data:" + picByte.size)
            try {
                val strArray = recogBinder?.doRecogDetail(image)!!
                System.out.println("识别完成")
                // The return code is read after the call; only zero counts as success.
                recogResult = recogBinder!!.getnRet()
                when {
                    recogResult != 0 ->
                        // 识别失败;
                        markRecognitionFailed("", "识别失败返回错误代码：$recogResult")
                    // A read counts only when the first field is a seven-character string, which
                    // showPlate relies on to fill its seven labels.
                    strArray[0] == null || strArray[0] == "null" || strArray[0].length != 7 ->
                        // 识别失败;
                        markRecognitionFailed("", "识别失败null")
                    else -> {
                        // 识别成功;
                        Log.d("tag", "识别成功" + strArray.reduce { acc, s -> "$acc:$s" })
                        // pendingRecognition stays false after success, so the result stays shown
                        // until the scan button calls resetScanState.
                        showRecognitionResult("", strArray)
                    }
                }
            } catch (e: Exception) {
                // An exception from the recognizer re-arms recognition so scanning continues with
                // the next frame.
                pendingRecognition = true
                e.printStackTrace()
                Log.d("tag", "识别失败崩溃" + Unit)
            }
        }else{
            pendingRecognition = true
        }
    }

    /**
     * Deletes the file at path, then re-arms recognition so the next throttled frame is tried; the
     * reason is only logged.
     */
    fun markRecognitionFailed(path: String, reason: String) {
        File(path).delete()
        pendingRecognition = true
        Log.d("tag", "识别失败" + reason)
    }

    fun showRecognitionResult(path: String, fieldvalue: Array<String>) {
        run {
            // Runs on the UI thread because it touches views and starts an activity.
            runOnUiThread {
                showPlate(fieldvalue[0].toCharArray())
                checkSearch(fieldvalue[0])
                showView(tv_scan)
            }
        }
    }

    fun hideResult() {
        ll_result.alpha = 0f
        tv_msg.text = ""
        goneView(tv_scan)
    }

    /**
     * Expects at least seven characters; each goes into its own label, in order.
     */
    fun showPlate(plate: CharArray) {
        ll_result.alpha = 1f
        tv_label1.text = plate[0].toString()
        tv_label2.text = plate[1].toString()
        tv_label3.text = plate[2].toString()
        tv_label4.text = plate[3].toString()
        tv_label5.text = plate[4].toString()
        tv_label6.text = plate[5].toString()
        tv_label7.text = plate[6].toString()
    }

    /**
     * Sends a GET with the plate as car_number. On success it opens ClueDetailActivity with the
     * returned car_id. When the failure code is "20" it shows an authentication dialog whose
     * button fetches certification info and starts the returned intent; any other failure shows
     * the server message in tv_msg. Network errors are only printed.
     */
    private fun checkSearch(car: String) {
        HttpUtil.Builder("pro/v1/collection/check-search")
                .Params("car_number", car)
                .Params("num_from", "2")
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(BaseModelMapper)
                .subscribe({
                    if (it.status) {
                        val clueId = JsonUtils.getString2(it.data, "car_id")!!
                        startActivity<ClueDetailActivity>("id" to clueId)
                    } else {
                        when (JsonUtils.getString2(it.data, "code")) {
                            "20" -> {
                                DialogBuilder2(mContext)
                                        .hideTitleBar()
                                        .setMessage("此功能需要认证权限方可进入")
                                        .setSureText2("去认证")
                                        .setSureColor(R.color.blue_2a8cff)
                                        .setMessageGravity(Gravity.CENTER)
                                        .setSureListener(View.OnClickListener {
                                            AuthRepository
                                                    .fetchCertInfo(mContext)
                                                    .subscribe({ intent -> startActivity(intent) }, ErrorPrinter)
                                        }).create().show()
                            }
                            else -> {
                                tv_msg.text = it.msg
                            }
                        }

                    }
                }, SubscribeErrorPrinter)
    }

    private object ErrorPrinter : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object BaseModelMapper : Func1<String, BaseModel> {
        /**
         * Wraps each raw response string in a BaseModel, whose status, data and msg checkSearch
         * reads.
         */
        override fun call(t: String) = BaseModel(t)

    }

    private object SubscribeErrorPrinter : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun setupListeners() {

    }

    /**
     * Set when the service connects; recognizePlate treats null as not ready.
     */
    var recogBinder: RecogService.MyBinder? = null

    var serviceConnection: ServiceConnection? = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d("tag", "recogBinder===null")
            // The connection field itself is cleared here, so later bindService and unbindService
            // calls receive null.
            serviceConnection = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            recogBinder = service as RecogService.MyBinder
            Log.d("tag", "recogBinder")
        }
    }

    // 预览图像高
    var previewHeight = 0

    // 预览图像宽
    var previewWidth = 0

    // 识别SDK初始化返回码
    private var initCode = -1

    // 识别返回码
    private var recogResult = -1



    /**
     * Holds at most windowSize readings; computeVariance drops the oldest before adding a new one
     * once it is full.
     */
    private val sensorWindow = ArrayList<FloatArray>()
    private val sensorIntervalMs = 100
    private val maxVariance = 0.05f
    private val minVariance = 0.01f
    private val windowSize = 3
    private var sensorX = 0f
    private var sensorY = 0f
    private var sensorZ = 0f
    private var lastSensorTime = 0L
    var focusing = false

}
