/*
 * Runs a live licence-plate scanner: it opens the camera, previews frames on a SurfaceView, sends
 * them to a bound RecogService and shows the recognised plate with a snapshot. The Activity
 * lifecycle callbacks, SurfaceHolder callbacks and startCamera share the camera, preview-size and
 * mask-view state. Whichever of surfaceCreated or startCamera runs second does the preview setup.
 * Each frame goes through onPreviewFrame and handleRecogResult to showPlateResult, which stops the
 * preview and either uploads the plate with the current location (continuous mode) or checks it on
 * the server and opens its detail page. The isScan flag gates frames until the user taps to scan
 * again.
 */
package com.ralrevel.kotlin.modules.ocr

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout

import com.baidu.location.BDLocation
import com.ralrevel.kotlin.help.DevelopmentSettingsHelper
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.clue.ClueDetailActivity
import com.ralrevel.kotlin.modules.clue.MyClueRecordListActivity
import com.ralrevel.kotlin.modules.ocr.views.ScanFrameView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.branerio.permission.GrantedCallback
import com.branerio.permission.DeniedCallback
import com.branerio.permission.Permissions
import com.branerio.result.ActivityResultStarter
import com.kernal.plateid.PlateCfgParameter
import com.kernal.plateid.PlateRecognitionParameter
import com.kernal.plateid.RecogService
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.FileUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_ocr.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Acts as its own camera preview callback and surface callback, so the camera and the surface both
 * feed their events into this one Activity.
 */
class OCRActivity : MVPActivity(), Camera.PreviewCallback, SurfaceHolder.Callback {
    override fun getLayoutId(): Int = R.layout.activity_ocr

    override fun initData() {

    }

    /**
     * Sets up the title bar, screen metrics and views, then starts the first scan; bindViews must
     * run before the padding and click setup because it assigns the surface and layout fields used
     * later.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        //添加头部按钮
        titleBar.showRightButton()
        titleBar.setRightButtonText("我的线索")
        titleBar.rightButton.setSingleClickListener {
            startActivity<MyClueRecordListActivity>()
        }
        updateDisplayMetrics()
        val mDisplay = windowManager.defaultDisplay
        mRotation = mDisplay.rotation
        if (enable && resetState) {
            resetState = false
        }
        // Written to the service class before the service is bound, which happens only on the
        // first scanned preview frame.
        RecogService.initializeType = initType

        //是否连续扫描
        isScanContinuous = intent.getBooleanExtra("continuity_scan", false)

        bindViews()

        // The value lives in the companion object and so is shared by all instances; resetting it
        // here makes the first frame compare against rotation 0.
        lastOrientation = 0

        //设置距离边缘的宽度
        val mPadding: Int = displayArea[0] - this.dip(50)
        scan_view.spaceW = mPadding
        scan_back_view.spaceW = mPadding
        v_center.layoutParams.width = mPadding
        // showPlateResult stops the preview, so a rescan must clear the result, re-enable isScan
        // and restart the preview.
        tv_scan.onClick {
            resetScan()
            mCamera!!.startPreview()
        }

        // Location is needed only in continuous mode, where searchClue refuses to upload without
        // it.
        if (isScanContinuous) {
            startLocation()
        }
        resetScan()
    }

    lateinit var locationUtil: LocationUtil
    var location: BDLocation? = null
    /**
     * Only creates the LocationUtil and its listener; updates begin in onStart's permission
     * callback, which checks isInitialized before calling start.
     */
    fun startLocation() {
        locationUtil = LocationUtil(mContext)
        locationUtil.setGetLocListener(object : LocationUtil.GetLocListener {
            // Keeps just the latest fix; the city argument is ignored because the BDLocation
            // already carries the city name sent to the server.
            override fun onLocGet(bdLocation: BDLocation, city: City) {
                location = bdLocation
            }

            override fun onLocFail() {}
        })
    }


    /**
     * Always clears the previous result and re-enables frame handling; the scan animation is
     * started only when it is not already running.
     */
    fun resetScan() {
        clearResult()
        if (scan_view.isScanning) return
        scan_view.startScan()
    }

    /**
     * Refreshes the physical screen size before computing the camera display orientation for the
     * given display rotation.
     */
    private fun updateOrientationFor(rotation: Int, mCamera: Camera?) {
        getScreenSize(this)
        mDisplayOrientation = ImageUtils.getDisplayOrientation(rotation, mCamera)
    }

    @SuppressLint("NewApi")
    private fun bindViews() {
        surfaceView = findViewById<View>(R.id.surfaceViwe_video) as SurfaceView
        flash_btn = findViewById<View>(R.id.flash_camera) as CheckBox
        memory = findViewById<View>(R.id.memory) as RelativeLayout
        // Posts message 5 when exactly one of height or width changed, so the handler only re-lays
        // out the preview; rotation messages use Display rotation values 0 to 3 and never collide
        // with 5.
        memory!!.addOnLayoutChangeListener { _, _, _, right, bottom, _, _, oldRight, oldBottom ->
            if (bottom != oldBottom && right == oldRight || bottom == oldBottom && right != oldRight) {
                val msg = Message()
                msg.what = 5
                mHandler.sendMessage(msg)
            }
        }
        surfaceHolder = surfaceView!!.holder
        surfaceHolder!!.addCallback(this)
        // The push-buffer surface type is what the Camera preview API expects on older Android
        // versions.
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // Torch mode is paired with +2 exposure compensation and reset to 0 when turned off; a
        // device that rejects the parameters is reported as having no flashlight.
        flash_btn.setOnCheckedChangeListener { _, checkedId ->
            if (mCamera != null) {
                val camPara = mCamera!!.parameters
                if (checkedId) {
                    camPara.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    camPara.exposureCompensation = 2
                } else {
                    camPara.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    camPara.exposureCompensation = 0
                }
                try {
                    mCamera!!.parameters = camPara
                } catch (e: Exception) {
                    showError("找不到手电筒")
                }
            }
        }
    }

    /**
     * Releases the camera before the Activity finishes so the preview callback stops delivering
     * frames.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        releaseCamera()
        finish()
    }

    /**
     * Configures the preview only if startCamera already opened the camera; otherwise mCreated
     * tells startCamera to do it later.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (mCamera != null) {
            configurePreview(holder, previewTargetWidth, previewTargetHeight)
            layoutPreview(mPreviewWidth, mPreviewHeight)
            if (mMaskView == null) {
                // A display orientation of 90 or 270 means a rotated camera image, so the scan
                // frame is built with the false flag; otherwise with true.
                mMaskView = if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                    ScanFrameView(this@OCRActivity, false, mPreviewWidth, mPreviewHeight)
                } else {
                    ScanFrameView(this@OCRActivity, true, mPreviewWidth, mPreviewHeight)
                }
                memory!!.addView(mMaskView)
            }
        }
        mCreated = true
    }

    /**
     * Each resume reopens the camera, because onStop released it.
     */
    override fun onResume() {
        super.onResume()
        scan_view.showScan()
        startCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mCreated = false
    }

    /**
     * Stopping the preview before super.onPause halts frame delivery while the camera stays open
     * until onStop.
     */
    override fun onPause() {
        mCamera?.stopPreview()
        scan_view.hideScan()
        super.onPause()
    }

    /**
     * Drops the mask view so startCamera or surfaceCreated builds a fresh one after the next
     * resume.
     */
    override fun onStop() {
        super.onStop()
        memory!!.removeView(mMaskView)
        mMaskView = null
        releaseCamera()
    }

    /**
     * Runs for every preview frame; in order it checks rotation, binds the service once, waits for
     * SDK init, sets up the frame and region, then recognises.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        //不允许扫描时不处理预览帧
        if (!isScan) return
        val mDisplay = windowManager.defaultDisplay
        val rotation = mDisplay.rotation
        // A rotation change is handed to mHandler with the rotation as the message code, where the
        // mask and camera orientation are rebuilt.
        if (rotation != lastOrientation) {
            val msg = Message()
            msg.what = rotation
            mHandler.sendMessage(msg)
            lastOrientation = rotation
        }
        // isBind is true until the first scanned frame, so binding happens once; onDestroy treats
        // false as "bound" when it unbinds.
        if (isBind) {
            bindService(Intent(this, RecogService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
            isBind = false
        }
        // mInitState stays −1 until the service connects and becomes 0 only on a successful SDK
        // init, so frames are skipped until then.
        if (mInitState != 0) return
        //传给识别库的图片数据
        with(mRecogParameter) {
            height = mPreviewHeight
            width = mPreviewWidth
            devCode = "YOUR_DEV_CODE"
            picByte = data
            // A copy of the frame reference is kept so showPlateResult can turn it into the
            // preview snapshot.
            this@OCRActivity.frameData = data
            plateIDCfg.bRotate = 1
        }
        computeRecogRegion()

        if (enable) {
            //调用结束后这个就是识别的结果
            if (mMaskView!!.radius != 0) {
                if (surfaceView!!.height != 0) {
                    mPlateResults = mRecogBinder!!.doRecogDetail(mRecogParameter)
                }
            }
            // A non-zero return code is passed on as a one-element array, and handleRecogResult
            // turns it into an authorisation error.
            this.mRecogResult = mRecogBinder!!.getnRet()
            if (mRecogResult != 0) {
                handleRecogResult(arrayOf("" + mRecogResult))
            } else {
                handleRecogResult(mPlateResults)
                mPreviewBitmapData = data
            }
        }
    }

    //识别区域
    private fun computeRecogRegion() {
        with(mRecogParameter.plateIDCfg) {
            left = mPreviewHeight / 2 - mMaskView!!.radius * mPreviewWidth / surfaceView!!.height
            right = mPreviewHeight / 2 + mMaskView!!.radius * mPreviewWidth / surfaceView!!.height
            top = mPreviewWidth / 2 - mMaskView!!.radius * mPreviewWidth / surfaceView!!.height
            bottom = mPreviewWidth / 2 + mMaskView!!.radius * mPreviewWidth / surfaceView!!.height
        }
    }

    //配置预览窗口
    private fun configurePreview(holder: SurfaceHolder?, previewWidth: Int, previewHeight: Int) {
        var pictureHeight: Int
        var pictureWidth: Int
        val camPara: Camera.Parameters
        camPara = mCamera!!.parameters
        val list = camPara.supportedPreviewSizes
        val size = list.size
        // A camera with only one size is used as is, without any filtering.
        if (size == 1) {
            pictureWidth = list[0].width
            pictureHeight = list[0].height
        } else {
            // The search starts from 480×640; a candidate must not exceed the targets in at least
            // one dimension and must be at least as wide as the best so far.
            pictureWidth = 480
            pictureHeight = 640
            for (i in 0 until size) {
                val pictureSize = list[i]
                // Example for a 1080×1920 portrait surface with targets 1280×960: 1920×1080 fails
                // both limits, while 1280×720 passes because 720 ≤ 960 and 1080·1280 equals
                // 1920·720, so it is chosen as an aspect match.
                if (pictureSize.height <= previewHeight || pictureSize.width <= previewWidth) {
                    if (pictureWidth <= pictureSize.width) {
                        if (screenWidth > screenHeight) {
                            if (surfaceView!!.height * pictureSize.width == surfaceView!!.width * pictureSize.height) {
                                mPreviewSizeMatched = true
                                pictureHeight = pictureSize.height
                                pictureWidth = pictureSize.width
                            }
                        }
                        if (screenHeight > screenWidth) {
                            if (surfaceView!!.width * pictureSize.width == surfaceView!!.height * pictureSize.height) {
                                mPreviewSizeMatched = true
                                pictureHeight = pictureSize.height
                                pictureWidth = pictureSize.width
                            }
                        }
                    }
                }
            }
            // With no aspect match, the widest size that passes the same size filter is taken,
            // whatever its aspect.
            if (!mPreviewSizeMatched) {
                for (i in 0 until size) {
                    val pictureSize = list[i]
                    if (pictureSize.height <= previewHeight || pictureSize.width <= previewWidth) {
                        if (pictureWidth <= pictureSize.width) {
                            pictureHeight = pictureSize.height
                            pictureWidth = pictureSize.width
                        }
                    }
                }
            }
        }
        mPreviewWidth = pictureWidth
        mPreviewHeight = pictureHeight
        println("预览分辨率：" + mPreviewWidth + "    " + mPreviewHeight)
        camPara.pictureFormat = ImageFormat.JPEG
        camPara.setPreviewSize(mPreviewWidth, mPreviewHeight)
        // Continuous-picture focus is chosen only while mAutoFocusMode is false; otherwise plain
        // auto focus is set and the startCamera timer triggers each focus.
        if (camPara.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && !mAutoFocusMode) {
            mAutoFocusMode = false
            if (autoFocusTask != null) {
                autoFocusTask!!.cancel()
                autoFocusTask = null
            }
            camPara.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (camPara.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mAutoFocusMode = true
            camPara.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        mCamera!!.parameters = camPara
        mCamera!!.setDisplayOrientation(mDisplayOrientation)
        try {
            mCamera!!.setPreviewDisplay(holder)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Registering the callback before startPreview ensures onPreviewFrame gets the first
        // frames.
        mCamera!!.setPreviewCallback(this)
        mCamera!!.startPreview()
    }

    /**
     * Takes either an error code array or the SDK result array, in which index 0 holds
     * ';'-separated plates and index 4 holds their confidences in the same order.
     */
    private fun handleRecogResult(plateResult: Array<String>?) {
        if (mRecogResult != 0) {
            showError("授权失败 code=$mRecogResult")
        } else {
            // An empty first entry means no plate was found in this frame, and the result is
            // dropped silently.
            if (plateResult!![0] != null && plateResult[0] != "") {
                val lsResult = plateResult[0].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val iNumber = lsResult.size
                if (iNumber > 0) {
                    val Confidence = plateResult[4].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() //可信度
                    // Only the first plate's confidence is compared, and it must be above 75
                    // unless initType is set, in which case the check is skipped.
                    if (initType || Integer.valueOf(Confidence[0]) > 75) {
                        recogData = mRecogBinder!!.recogData  //获取视频识别的图片
                        if (recogData != null) {
                            // The vibration and the result are given only when exactly one plate
                            // was read; frames with several plates are ignored.
                            if (iNumber == 1) {
                                //加震动效果
                                vibrator = application
                                        .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                vibrator!!.vibrate(100)
                                lastPlate = plateResult[0]
                                showPlateResult(plateResult[0])
                            }
                        }
                    }
                }
            }
        }
        // Resetting the code stops a previous failure from being reported again on the next call,
        // for example from the service-connection path.
        mRecogResult = -1
    }

    /**
     * Holds the most recently accepted plate string.
     */
    private var lastPlate = ""
    //显示结果
    private fun showPlateResult(mResult: String) {
        runOnUiThread {
            isScan = false
            // The frame is converted to a bitmap and rotated 90° so the snapshot matches the
            // portrait screen.
            iv_preview.setImageBitmap(FileUtils.rotateBitmap(yuvToBitmap(frameData!!), 90f))
            mCamera!!.stopPreview()
            showPlateChars(mResult.toCharArray())
            if (isScanContinuous) {
                searchClue(mResult)
            } else {
                checkClue(mResult)
            }
            scan_view.stopScan()

            tv_scan.showView()
        }

    }

    //视频数据转Bitmap
    private fun yuvToBitmap(data: ByteArray): Bitmap {
        val parameters = if (mCamera == null) null else mCamera!!.parameters
        val size = (if (parameters == null) null else parameters.previewSize)!!
        var redactBitmap: Bitmap? = null
        try {
            val image = YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
            val stream = ByteArrayOutputStream()
            image.compressToJpeg(Rect(0, 0, size.width, size.height), 80, stream)
            redactBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
            stream.close()
        } catch (ex: java.lang.Exception) {
            Log.e("Sys", "Error:" + ex.message)
        }
        return redactBitmap!!
    }

    /**
     * Puts the screen back into scanning mode: hides the plate panel, clears the message and
     * rescan button and sets isScan.
     */
    fun clearResult() {
        iv_preview.setImageDrawable(BitmapDrawable())
        ll_result.alpha = 0f
        tv_msg.text = ""
        tv_scan.goneView()
        isScan = true
    }

    /**
     * Expects at least seven characters and fills exactly seven labels; a shorter array throws and
     * any extra characters are not shown.
     */
    fun showPlateChars(plate: CharArray) {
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
     * Used in continuous mode; without a location fix it asks the user to enable location and
     * uploads nothing.
     */
    private fun searchClue(mResult: String) {
        if (location == null) {
            showLocationSettingsDialog()
            return
        }
        showLoadingWithMessage("上传线索中")
        HttpUtil.Builder("pro/v2/collection/search")
                .Params("car_number", mResult)
                .Params("addr", location!!.addrStr)
                .Params("city_name", location!!.city)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ model -> showMessage(model.msg) }, Throwable::printStackTrace)
    }

    /**
     * Looks the plate up on the server; location fields are sent as null if there is no fix yet.
     */
    private fun checkClue(mResult: String) {
        HttpUtil.Builder("pro/v1/collection/check-search")
                .Params("car_number", mResult)
                .Params("addr", location?.addrStr)
                .Params("city_name", location?.city)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    // On success the detail page is opened for the returned car_id, and this
                    // Activity finishes once that page returns its result.
                    if (it.status) {
                        val carId = JsonUtils.getString2(it.data, "car_id")
                        ActivityResultStarter.with(this@OCRActivity)
                                .request(Intent(this@OCRActivity, ClueDetailActivity::class.java), "id" to carId!!)
                                .compose(this@OCRActivity.bindActivityEvent(ActivityEvent.DESTROY))
                                .subscribe({
                                    finish()
                                }, Throwable::printStackTrace)
                    } else {
                        // Code "20" means certification is required and opens a dialog that
                        // fetches the certification intent; any other failure shows the server
                        // message.
                        when (JsonUtils.getString2(it.data, "code")) {
                            "20" -> {
                                DialogBuilder2(mContext)
                                        .hideTitleBar()
                                        .setMessage("此功能需要认证权限方可进入")
                                        .setSureText2("去认证")
                                        .setSureColor(R.color.blue_2a8cff)
                                        .setMessageGravity(Gravity.CENTER)
                                        .setSureListener(View.OnClickListener {
                                            AuthRepository.fetchCertInfo(mContext).subscribe({ intent -> startActivity(intent) }, Throwable::printStackTrace)
                                        })
                                        .create().show()
                            }
                            else -> {
                                tv_msg.text = it.msg
                            }
                        }
                    }
                }, Throwable::printStackTrace)
    }

    /**
     * Asks for camera, storage, phone and location permissions on every start; refusing any of
     * them closes the screen.
     */
    override fun onStart() {
        super.onStart()
        Permissions.with(this, Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION)
                .ask(object : GrantedCallback {
                    override fun permit() {
                        // Location updates start only if startLocation ran in initViews, meaning
                        // continuous mode.
                        if (::locationUtil.isInitialized) locationUtil.start(this@OCRActivity)
                        if (!LocationUtil.isLocationEnable(mContext))
                            showLocationSettingsDialog()
                        // Restarts the scan animation and clears any stale result when scanning
                        // was already enabled.
                        if (isScan) resetScan()
                    }

                }, object : DeniedCallback {
                    override fun refuse(list: List<String>) {
                        finish()
                    }
                })
    }


    /**
     * Stops the scan animation, recycles the two bitmaps and cancels vibration before unbinding
     * the recognition service.
     */
    override fun onDestroy() {
        super.onDestroy()
        scan_view.terminate()
        previewBitmap?.apply {
            if (!isRecycled) {
                this.recycle()
                previewBitmap = null
            }
        }
        overlayBitmap?.apply {
            if (!isRecycled) {
                this.recycle()
                overlayBitmap = null
            }
        }

        vibrator?.cancel()
        // Unbinds only if the service was bound and the connection object still exists.
        if (!isBind && mServiceConnection != null) {
            unbindService(mServiceConnection)
            mRecogBinder = null
        }
    }

    /**
     * Offers a shortcut to the system location settings, used when location is off or no fix is
     * available.
     */
    fun showLocationSettingsDialog() {
        DialogBuilder2(mContext)
                .hideTitleBar()
                .setContentView(layoutInflater.inflate(R.layout.layout_dialog_content_2_line_view, null))
                .setSureText2("设置")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener(View.OnClickListener {
                    DevelopmentSettingsHelper.openLocationSettings(mContext)
                })
                .create().show()
    }

    //服务连接
    var mServiceConnection: ServiceConnection? = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mServiceConnection = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mRecogBinder = service as RecogService.MyBinder
            // The SDK initialises when the service connects; any non-zero value stops frame
            // recognition and is shown as an authorisation error.
            mInitState = mRecogBinder!!.initPlateIDSDK
            if (mInitState != 0) {
                mRecogResult = mInitState
                val editStr = arrayOf("" + mInitState)
                handleRecogResult(editStr)
            }

            val config = PlateCfgParameter()
            with(config) {
                armpolice = 4
                armpolice2 = 16
                embassy = 12
                individual = 0
                nOCR_Th = 0
                nPlateLocate_Th = 5
                onlylocation = 15
                tworowyellow = 2
                tworowarmy = 6
                szProvince = ""
                onlytworowyellow = 11
                tractor = 8
                bIsNight = 1
                newEnergy = 24
                consulate = 22
            }

            // With resetState set, plate type 0 replaces the default value 6.
            if (resetState) {
                plateType = 0
            }
            // maxPlates is 1, so the SDK is asked for at most one plate per frame.
            mRecogBinder!!.setRecogArgu(config, plateType, baseRotation, maxPlates)
        }
    }

    //相机预览旋转，需要重新确定预览尺寸
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            updateDisplayMetrics()
            val messageWhat = msg.what
            if (messageWhat == 5) {
                layoutPreview(mPreviewWidth, mPreviewHeight)
            } else {
                // On rotation the mask is replaced, since its orientation flag is fixed when it is
                // built.
                memory!!.removeView(mMaskView)
                if (mCamera != null) {
                    updateOrientationFor(messageWhat, mCamera)
                }
                layoutPreview(mPreviewWidth, mPreviewHeight)
                mMaskView = if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                    ScanFrameView(this@OCRActivity, false, mPreviewWidth, mPreviewHeight)
                } else {
                    ScanFrameView(this@OCRActivity, true, mPreviewWidth, mPreviewHeight)
                }
                memory!!.addView(mMaskView)
                if (mCamera != null) {
                    mCamera!!.setDisplayOrientation(mDisplayOrientation)
                }
            }
            super.handleMessage(msg)
        }
    }

    //确定屏幕的长宽
    @SuppressLint("NewApi", "ObsoleteSdkInt")
    private fun getScreenSize(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display
        val x: Int
        val y: Int
        display = wm.defaultDisplay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) display.getRealSize(size) else display.getSize(size)
            x = size.x
            y = size.y
        } else {
            x = display.width
            y = display.height
        }
        screenWidth = x
        screenHeight = y
    }

    //如果屏幕大小发生变化，需要重新计算窗口大小
    fun updateDisplayMetrics() {
        val displayMetrics = DisplayMetrics()
        val mWM = windowManager
        mWM.defaultDisplay.getMetrics(displayMetrics)
        displayArea[0] = displayMetrics.widthPixels
        displayArea[1] = displayMetrics.heightPixels
    }

    //设置预览画面的尺寸
    fun layoutPreview(previewWidth: Int, previewHeight: Int) {
        if (screenHeight >= screenWidth) {
            // With a 1280×960 preview on a 1080×1920 display, 1,382,400 < 1,843,200, so the width
            // fills the parent and the height is 1280·1080/960 = 1440.
            if (previewWidth * displayArea[0] < previewHeight * displayArea[1]) {
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, previewWidth * displayArea[0] / previewHeight)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                surfaceView!!.layoutParams = params
            } else if (previewWidth * displayArea[0] > previewHeight * displayArea[1]) {
                val params = RelativeLayout.LayoutParams(previewHeight * displayArea[1] / previewWidth, RelativeLayout.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                surfaceView!!.layoutParams = params
            } else if (previewWidth * displayArea[0] == previewHeight * displayArea[1]) {
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                surfaceView!!.layoutParams = params
            }
        }
    }

    /**
     * Opens the camera only if it is not already open; an open failure is logged and the rest runs
     * with a null camera.
     */
    fun startCamera() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        updateOrientationFor(mRotation, mCamera)
        // The autofocus task repeats every 2500 ms after a 500 ms delay until releaseCamera
        // cancels both task and timer.
        if (autoFocusTask == null) {
            autoFocusTask = object : TimerTask() {
                override fun run() {
                    if (mCamera != null) {
                        try {
                            mCamera!!.autoFocus(Camera.AutoFocusCallback { _, _ -> })
                        } catch (throwable: Exception) {
                            throwable.printStackTrace()
                        }
                    }
                }
            }
            timer = Timer()
            //定时自动聚焦
            timer!!.schedule(autoFocusTask, 500, 2500)
        }
        // Configures here only when the surface already exists; otherwise surfaceCreated does it
        // later.
        if (mCreated && mCamera != null) {
            configurePreview(surfaceHolder, previewTargetWidth, previewTargetHeight)
            layoutPreview(mPreviewWidth, mPreviewHeight)
            if (mMaskView == null) {
                mMaskView = if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                    ScanFrameView(this@OCRActivity, false, mPreviewWidth, mPreviewHeight)
                } else {
                    ScanFrameView(this@OCRActivity, true, mPreviewWidth, mPreviewHeight)
                }
                memory!!.addView(mMaskView)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    /**

     * 释放camera

     */

    private fun releaseCamera() {
        println("关闭相机 ")
        synchronized(this@OCRActivity) {
            try {
                if (autoFocusTask != null) {
                    autoFocusTask!!.cancel()
                    autoFocusTask = null
                }

                if (timer != null) {
                    timer!!.cancel()
                    timer = null
                }
                if (mCamera != null) {
                    mCamera!!.setPreviewCallback(null)
                    mCamera!!.stopPreview()
                    mCamera!!.release()
                    mCamera = null
                }
            } catch (e: java.lang.Exception) {

            }

        }
    }

    companion object {
        private var lastOrientation = 0
    }

    /**
     * Display rotation captured in initViews, used to set camera orientation when the camera
     * starts.
     */
    var mRotation = 0
    private var mCreated: Boolean = false
    /**
     * −1 until the service reports its SDK init result; 0 means ready.
     */
    private var mInitState = -1
    /**
     * Last recognition return code; −1 between calls.
     */
    private var mRecogResult = -1
    private var plateType = 6
    private var baseRotation = 0
    private val maxPlates = 1
    private var mPlateResults: Array<String>? = null
    private var mDisplayOrientation: Int = 0
    private var recogData: ByteArray? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * True means the recognition service has not yet been bound.
     */
    private var isBind = true
    private var previewBitmap: Bitmap? = null
    private var overlayBitmap: Bitmap? = null
    private var frameData: ByteArray? = null
    /**
     * Gates the recognition call in onPreviewFrame.
     */
    private var enable = true
    private var isScanContinuous = false
    private var initType = true
    private var resetState = false
    var mRecogBinder: RecogService.MyBinder? = null
    private var mPreviewBitmapData: ByteArray? = null
    private var timer: Timer? = null
    private var autoFocusTask: TimerTask? = null
    var scanFlag = false

    /**
     * Window size in pixels, refreshed by updateDisplayMetrics.
     */
    private val displayArea = intArrayOf(0, 0) //第0个放宽度，第一个放高度
    /**
     * Set by clearResult and cleared by showPlateResult; onPreviewFrame ignores frames while it is
     * false.
     */
    var isScan = false //是否允许扫描
    private var mAutoFocusMode = true//是否是自动聚焦
    private val mRecogParameter = PlateRecognitionParameter()
    private var vibrator: Vibrator? = null
    /**
     * Size limits for preview selection in configurePreview, not the size finally used.
     */
    private val previewTargetWidth = 1280//期望宽
    private val previewTargetHeight = 960//期望高
    private var mPreviewWidth: Int = 0//预览尺寸宽
    private var mPreviewHeight: Int = 0//预览尺寸高
    /**
     * Once set it is never cleared, so later calls to configurePreview skip the fallback search.
     */
    private var mPreviewSizeMatched: Boolean = false//是否找到匹配的预览尺寸
    private var mCamera: Camera? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var surfaceView: SurfaceView? = null
    private var mMaskView: ScanFrameView? = null
    /**
     * Parent layout that hosts the mask view and triggers relayout messages when its size changes.
     */
    private var memory: RelativeLayout? = null
    lateinit var flash_btn: CheckBox
}
