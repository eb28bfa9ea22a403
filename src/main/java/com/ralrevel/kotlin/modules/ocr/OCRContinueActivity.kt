/*
 * Runs a live camera scanner that reads licence plates from preview frames through a bound
 * plate-recognition service, shows the plate it finds, and submits it to a server as a clue. Once
 * permissions are granted, a service connection and location updates start. The camera is opened
 * in onResume, and the preview is configured by whichever of openCamera or surfaceCreated runs
 * second. Each preview frame goes through onPreviewFrame, parseRecogResult and onPlateRecognized
 * to uploadClue; the upload then either sends the server's message list to IM contacts or stores
 * the clue in the local database. scanEnabled pauses frame processing from a recognition until the
 * upload ends, and display rotations reach messageHandler, which rebuilds the scan-frame overlay.
 */
package com.ralrevel.kotlin.modules.ocr

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Point
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.baidu.location.BDLocation
import com.ralrevel.kotlin.modules.clue.MyClueRecordListActivity
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.im.SessionActivity
import com.ralrevel.kotlin.modules.ocr.views.ScanBackView
import com.ralrevel.kotlin.modules.ocr.views.ScanFrameView
import com.ralrevel.kotlin.modules.ocr.views.ScanView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.DBHelper
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.SeekCarIM
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.TrackUtil
import com.ralrevel.price.util.Util
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kernal.plateid.PlateCfgParameter
import com.kernal.plateid.PlateRecognitionParameter
import com.kernal.plateid.RecogService
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.GsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils

import rx.functions.Action1
import rx.functions.Func1

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * Works as both the camera's preview-frame callback and the preview surface's lifecycle callback,
 * so frames and surface state arrive here directly.
 */
class OCRContinueActivity : MVPActivity(), Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Periodic autofocus job created in openCamera; releaseCamera cancels it and sets it to null
     * so the next openCamera schedules a new one.
     */
    private var autoFocusTask: TimerTask? = null
    /**
     * Set in initData; saveClueLocally needs it when it writes an offline clue.
     */
    private lateinit var dbHelper: DBHelper

    /**
     * Runs autoFocusTask every 2500 ms after a 500 ms delay; it is cancelled together with the
     * task in releaseCamera.
     */
    private var autoFocusTimer: Timer? = null

    /**
     * Created on the main thread during construction, so the view changes below run on the UI
     * thread even when the message comes from a preview callback. what == 5 means the container
     * size changed; any other value is a Display rotation (0 to 3), which never equals 5.
     */
    @SuppressLint("HandlerLeak")
    private val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            updateMetrics()
            // A size change only needs the surface resized for the current preview size; the
            // overlay and the camera orientation stay as they are.
            if (msg.what == 5) {
                layoutPreview(previewWidth, previewHeight)
            } else {
                // On rotation the overlay is rebuilt rather than resized, because its orientation
                // flag is fixed when it is constructed.
                previewContainer!!.removeView(previewView)
                if (camera != null)
                    updateCameraOrientation(msg.what, camera)
                layoutPreview(previewWidth, previewHeight)
                // The flag is false when the camera orientation is 90 or 270 and true otherwise;
                // surfaceCreated and openCamera use the same rule.
                previewView = if (cameraOrientation == 90 || cameraOrientation == 270) {
                    ScanFrameView(this@OCRContinueActivity, false, previewWidth, previewHeight)
                } else {
                    ScanFrameView(this@OCRContinueActivity, true, previewWidth, previewHeight)
                }
                previewContainer!!.addView(previewView)
                camera?.setDisplayOrientation(cameraOrientation)
            }
            super.handleMessage(msg)
        }
    }
    /**
     * Physical display size from updateScreenSize; comparing width with height tells portrait from
     * landscape in configurePreview and layoutPreview.
     */
    private var screenWidth = 0

    private var screenHeight = 0
    /**
     * App-area size from updateMetrics; layoutPreview scales the surface with it and initViews
     * sizes the scan area from it.
     */
    private var metricsWidth: Int = 0
    private var metricsHeight: Int = 0

    private var surfaceView: SurfaceView? = null
    /**
     * Scan-frame overlay inside previewContainer; its radius, in surface pixels, sets the
     * recognition crop and gates recognition.
     */
    private var previewView: ScanFrameView? = null
    private var previewContainer: RelativeLayout? = null

    /**
     * Null before openCamera, after a failed Camera.open and after releaseCamera, so every use
     * checks it first.
     */
    private var camera: Camera? = null
    private var continuousFocus = true
    /**
     * Set once configurePreview finds a supported size whose aspect ratio equals the surface's;
     * while it is false, the fallback pass picks by width alone.
     */
    private var previewSizeMatched = false
    /**
     * Upper bounds passed to configurePreview; a size qualifies if either its width or its height
     * is within them.
     */
    private val maxPreviewWidth = 1280
    private val maxPreviewHeight = 960
    /**
     * The preview size chosen by configurePreview; it is also the frame size given to the
     * recognizer and the aspect ratio used by layoutPreview.
     */
    private var previewWidth = 0
    private var previewHeight = 0
    lateinit var flash_btn: CheckBox
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera configures the preview only
     * when it is true.
     */
    private var surfaceReady = false

    /**
     * Rotation read once in initViews and used by openCamera to compute the camera orientation.
     */
    var displayRotation = 0

    private var surfaceHolder: SurfaceHolder? = null

    lateinit var locationUtil: LocationUtil
    /**
     * Latest location fix, or null if none has arrived; saveClueLocally records it with an offline
     * clue.
     */
    var location: BDLocation? = null
    var locationValid = false

    var recogBinder: RecogService.MyBinder? = null

    /**
     * SDK init code from the service; it stays at -1 until the service connects, and
     * onPreviewFrame skips recognition while it is not 0.
     */
    private var initResult = -1
    /**
     * Return code of the latest recognition; parseRecogResult treats any value other than 0 as a
     * failure and resets it to -1 when done.
     */
    private var recogReturnCode = -1
    /**
     * Passed to setRecogArgu; onServiceConnected sets it to 0 when firstRun is true.
     */
    private var plateCountLimit = 6

    private var orientationOffset = 0
    private var recogResults: Array<String>? = null
    /**
     * Also works as a gate: onPreviewFrame ignores frames while it is null, and
     * onServiceDisconnected sets it back to null.
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * Camera display orientation in degrees from ImageUtils.getDisplayOrientation; it is applied
     * to the camera and chooses the overlay's orientation flag.
     */
    private var cameraOrientation = 0

    /**
     * Plate most recently submitted; onPlateRecognized ignores a repeat of it so the same plate is
     * uploaded only once in a row.
     */
    var lastSubmittedPlate: String = ""

    /**
     * One parameter object reused for every frame; onPreviewFrame overwrites the size, data and
     * crop fields before each recognition.
     */
    private val recogParameter = PlateRecognitionParameter()

    /**
     * True until the first processed frame calls bindService; after that, onDestroy uses false to
     * know that an unbind is due.
     */
    private var needsBind = true

    override fun getLayoutId() =R.layout.activity_ocr

    /**
     * Wires the title-bar button to the clue list, sizes the scan views, prepares location, and
     * asks for camera, storage, phone-state and location permissions. Scanning starts only after
     * they are granted.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.showRightButton()
        titleBar.setRightButtonText("我的线索")
        setSingleClickListener(titleBar.getRightButton()){
            EventTracker(this)
                    .put("来源","追车悬赏-扫车牌找车页")
                    .track("进入追车悬赏-我的线索页")
            startActivity<MyClueRecordListActivity>()
        }
        updateMetrics()
        val display = this.windowManager.defaultDisplay
        displayRotation = display.rotation

        if (autoRecognize && firstRun) {
            firstRun = false
        }
        // Set before the service is bound so that the service reads the accuracy mode when it
        // initializes.
        RecogService.initializeType = highAccuracy
        continuityScan = intent.getBooleanExtra("continuity_scan", false)
        bindViews()
        lastRotation = 0

        // The scan area is the app width minus 50 dp; the same width goes to both scan views and
        // the centre view so that they line up.
        var scanArea = metricsWidth - dip(50)
        findViewById<ScanView>(R.id.scan_view).spaceW = scanArea
        findViewById<ScanBackView>(R.id.scan_back_view).spaceW = scanArea
        findViewById<View>(R.id.v_center).layoutParams.width = scanArea
        initLocation()

        val llResult = findViewById<LinearLayout>(R.id.ll_result)
        // The result panel stays invisible until displayPlate sets its alpha to 1.
        llResult.setAlpha(0f)

        PermissionRequest.request(this, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                (Manifest.permission.ACCESS_COARSE_LOCATION)).execute(
                object : PermitCallback {
                    // Creates the connection object before any frame arrives, because
                    // onPreviewFrame drops frames while it is null; location and the scan
                    // animation start here too.
                    override fun permit() {
                        if (isNull(serviceConnection)) {
                            initServiceConnection()
                        }

                        locationUtil.start()
                        if (scanEnabled) {
                            startScanning()
                        }
                    }
                },
                object : RefuseCallback {
                    // Refusing any of the permissions closes the screen.
                    override fun refuse(list: MutableList<String>) {
                        finish()
                    }
                }

        )

    }


    /**
     * Builds the callback used by bindService in onPreviewFrame. On connect it initializes the
     * SDK, reports a non-zero init code through parseRecogResult, and then passes the recognition
     * settings to the binder.
     */
    private fun initServiceConnection() {
        serviceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                serviceConnection = null
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {

                // Frames are only recognized once this binder is set and initResult is 0.
                recogBinder = service as RecogService.MyBinder

                initResult = recogBinder!!.initPlateIDSDK
                // A non-zero init code is copied into recogReturnCode, so parseRecogResult takes
                // its failure branch and shows the code.
                if (initResult != 0) {
                    recogReturnCode = initResult
                    val ss = arrayOf(recogReturnCode.toString() + "")
                    parseRecogResult(ss)
                }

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
                // When firstRun is true, the count limit passed to the binder becomes 0.
                if (firstRun) {
                    plateCountLimit = 0
                }
                // The settings are sent even when the init code was not 0; onPreviewFrame still
                // skips recognition in that case.
                recogBinder!!.setRecogArgu(plateCfg, plateCountLimit, orientationOffset, recogType)
            }
        }
    }

    /**
     * Only stores each fix for later offline saves; a failed fix leaves the previous value in
     * place.
     */
    fun initLocation() {
        locationUtil = LocationUtil(mContext)
        locationUtil.setGetLocListener(object : LocationUtil.GetLocListener {
            override fun onLocGet(location: BDLocation, city: City) {
                this@OCRContinueActivity.location = location
            }

            override fun onLocFail() {
            }
        })
    }


    /**
     * Recognition type passed to setRecogArgu when the service connects.
     */
    private val recogType = 1

    /**
     * Takes the database helper from the shared data loader, using the application context.
     */
    override fun initData() {
        dbHelper = DataLoader.getInstance(mContext.applicationContext).dbHelper
    }


    /**
     * Turns frame processing back on, then starts the scan animation unless it is already running,
     * so calling it twice does not restart the animation.
     */
    fun startScanning() {
        enableScan()
        if (findViewById<ScanView>(R.id.scan_view).isScanning)
            return
        findViewById<ScanView>(R.id.scan_view).startScan()
    }

    /**
     * While false, onPreviewFrame returns at once; onPlateRecognized clears it and both upload
     * outcomes set it again through startScanning.
     */
    var scanEnabled = true

    fun enableScan() {
        scanEnabled = true
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onStart() {
        super.onStart()
    }

    /**
     * Stops the scan view, recycles any bitmaps, cancels vibration and unbinds the recognition
     * service.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ScanView>(R.id.scan_view).terminate()
        if (frontBitmap != null && !frontBitmap!!.isRecycled) {
            frontBitmap!!.recycle()
            frontBitmap = null
        }
        if (backBitmap != null && !backBitmap!!.isRecycled) {
            backBitmap!!.recycle()
            backBitmap = null
        }
        if (vibrator != null) {
            vibrator!!.cancel()
        }
        // needsBind is false only after bindService has been called in onPreviewFrame.
        if (!needsBind && serviceConnection != null) {
            // Unbinding is done only when a bind was made and the connection object still
            // exists.
            unbindService(serviceConnection)
            recogBinder = null
        }
    }

    /**
     * Frame in which the last successful recognition happened.
     */
    private var resultFrame: ByteArray? = null


    /**
     * Updates the screen size first, since orientation-dependent layout reads screenWidth and
     * screenHeight after this call.
     */
    private fun updateCameraOrientation(i: Int, camera: Camera?) {
        updateScreenSize(this)
        cameraOrientation = ImageUtils.getDisplayOrientation(i, camera)
    }

    /**
     * Looks up the preview views, hooks size changes to messageHandler, registers the surface
     * callback and wires the flash toggle.
     */
    @SuppressLint("NewApi")
    private fun bindViews() {
        surfaceView = findViewById<View>(R.id.surfaceViwe_video) as SurfaceView
        flash_btn = findViewById<View>(R.id.flash_camera) as CheckBox
        previewContainer = findViewById<View>(R.id.memory) as RelativeLayout


        // Posts a relayout only when exactly one of width or height changed; a change to both does
        // not post.
        previewContainer!!.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom != oldBottom && right == oldRight || bottom == oldBottom && right != oldRight) {
                val msg = Message()
                msg.what = 5
                messageHandler.sendMessage(msg)
            }
        }

        // Surface callbacks drive surfaceReady, and surfaceCreated starts the preview if the
        // camera is already open.
        surfaceHolder = surfaceView!!.getHolder()
        surfaceHolder!!.addCallback(this)
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        //闪光灯
        flash_btn.setOnCheckedChangeListener { compoundButton, b ->
            if (camera != null) {
                val cameraParameter = camera!!.parameters
                // Unchecked turns the flash off with exposure compensation 0; checked turns the
                // torch on with compensation 2 to brighten the preview.
                if (!b) {
                    cameraParameter.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    cameraParameter.exposureCompensation = 0
                } else {
                    cameraParameter.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    cameraParameter.exposureCompensation = 2
                }
                // Setting parameters can throw when the device rejects the flash mode; the user
                // then sees a toast and the camera keeps its old settings.
                try {
                    camera!!.parameters = cameraParameter
                } catch (e: Exception) {
                    showToast("找不到手电筒")
                }

            }
        }
    }


    /**
     * Releases the camera at once instead of waiting for onStop; releaseCamera sets its fields to
     * null, so the later call in onStop does nothing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        releaseCamera()
        finish()
    }

    /**
     * Starts the preview here if openCamera ran before the surface existed; otherwise openCamera
     * does it, because it checks surfaceReady.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (camera != null) {
            configurePreview(holder, maxPreviewWidth, maxPreviewHeight)
            layoutPreview(previewWidth, previewHeight)
            if (previewView == null) {
                if (cameraOrientation == 90 || cameraOrientation == 270) {
                    previewView = ScanFrameView(this, false, previewWidth, previewHeight)
                } else {
                    previewView = ScanFrameView(this, true, previewWidth, previewHeight)
                }
                previewContainer!!.addView(previewView)
            }
        }

        surfaceReady = true
    }

    /**
     * Opening the camera on every resume pairs with onStop releasing it; after a pause alone, the
     * camera stays open and only its preview restarts.
     */
    override fun onResume() {
        super.onResume()
        findViewById<ScanView>(R.id.scan_view).showScan()
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * Without this flag, openCamera would configure a preview on a surface that no longer exists.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
    }

    /**
     * Stops frame delivery while the screen is paused but keeps the camera, which onStop releases.
     */
    override fun onPause() {
        if (camera != null) {
            camera!!.stopPreview()
        }
        findViewById<ScanView>(R.id.scan_view).hideScan()
        super.onPause()
    }

    /**
     * Drops the overlay so that the next surfaceCreated or openCamera builds a new one for the
     * current orientation.
     */
    override fun onStop() {
        super.onStop()
        previewContainer!!.removeView(previewView)
        previewView = null
        releaseCamera()
    }

    /**
     * Most recent frame handed to the recognizer.
     */
    private var lastFrame: ByteArray? = null


    /**
     * Runs for every preview frame. It reports rotation changes, binds the service on the first
     * usable frame, waits for SDK init, then recognizes the frame inside the scan crop and passes
     * the outcome to parseRecogResult.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Frames are dropped while an upload is running (scanEnabled is false) or while there is
        // no connection object.
        if (!scanEnabled || isNull(serviceConnection)) {
            return
        }
        // lastRotation lives in the companion object and initViews resets it to 0, so a new screen
        // starts out compared with rotation 0.
        var rotation = windowManager.defaultDisplay.rotation
        if (rotation != lastRotation) {
            val msg = Message()
            msg.what = rotation
            messageHandler.sendMessage(msg)
            lastRotation = rotation
        }

        // Binding happens here, not in the permission callback, so the service is bound only after
        // the camera delivers frames.
        if (needsBind) {
            val intent = Intent(this, RecogService::class.java)
            if (isNull(serviceConnection))
                initServiceConnection()
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            needsBind = false
        }

        // The binder sets initResult in onServiceConnected; until it is 0, frames are only used to
        // watch rotation.
        if (initResult != 0) {
            return
        }


        // Width and height must match the chosen preview size, because the data is a raw preview
        // buffer of that size.
        recogParameter.height = previewHeight
        recogParameter.width = previewWidth
        recogParameter.devCode = "YOUR_DEV_CODE"

        recogParameter.picByte = data

        lastFrame = data


        // Asks the recognizer for rotation support and single-frame output on every call.
        recogParameter.plateIDCfg.bRotate = 1
        recogParameter.plateIDCfg.bOutputSingleFrame = 1


        // Sets the crop before recognition so that only the area under the scan frame is searched.
        updatePlateCrop()

        if (autoRecognize && isNotNull(serviceConnection)) {
            // The recognizer is only called once the overlay has a radius and the surface has a
            // height.
            if (previewView!!.radius != 0 && surfaceView!!.getHeight() != 0)
                recogResults = recogBinder!!.doRecogDetail(recogParameter)
            // A code of 0 sends the result array to parsing; any other code is wrapped as a
            // one-element array, and parseRecogResult then shows it.
            recogReturnCode = recogBinder!!.getnRet()
            if (recogReturnCode == 0) {
                parseRecogResult(recogResults)

                resultFrame = data
            } else {

                parseRecogResult(arrayOf(recogReturnCode.toString() + ""))
            }


        }
    }


    // Limits recognition to the area of the preview frame covered by the scan frame
    private fun updatePlateCrop() {
        // The half-size is previewWidth × radius ÷ surface height; for example 1280 × 200 ÷ 1440 =
        // 177 in integer division, so with previewHeight 720 the box runs from 183 to 537 on this
        // axis.
        recogParameter.plateIDCfg.left = previewHeight / 2 - previewWidth * previewView!!.radius / surfaceView!!.getHeight()
        recogParameter.plateIDCfg.right = previewHeight / 2 + previewWidth * previewView!!.radius / surfaceView!!.getHeight()
        recogParameter.plateIDCfg.top = previewWidth / 2 - previewWidth * previewView!!.radius / surfaceView!!.getHeight()
        recogParameter.plateIDCfg.bottom = previewWidth / 2 + previewWidth * previewView!!.radius / surfaceView!!.getHeight()
    }

    /**
     * Chooses a preview size, sets picture format, preview size and focus mode, then attaches the
     * surface and starts the preview with this activity as the frame callback.
     */
    private fun configurePreview(holder: SurfaceHolder?, preferredWidth: Int, preferredHeight: Int) {
        camera = camera!!.apply {
            val cameraParameters = parameters
            val supportedSizes = cameraParameters.supportedPreviewSizes
            val num = supportedSizes.size
            // 480 × 640 is the starting choice, so only sizes at least 480 wide can replace it.
            var requiredHeight = 640
            var requiredWidth = 480
            // With a single supported size there is nothing to choose; it is used even if it is
            // over the preferred bounds.
            if (num == 1) {
                val size = supportedSizes[0]
                requiredWidth = size.width
                requiredHeight = size.height
            } else {
                // Among sizes with a width no smaller than the current choice, an exact aspect
                // match with the surface wins, and later matches replace earlier ones. Example: a
                // portrait surface of 1080 × 1440 and sizes 1920×1080, 1280×720, 640×480 gives
                // 640×480, because 640 × 1080 = 480 × 1440, while 1920×1080 is over both bounds.
                for (i in 0..num - 1) {
                    val size = supportedSizes[i]
                    if (size.height <= preferredHeight || size.width <= preferredWidth) {
                        if (requiredWidth <= size.width) {
                            // In landscape the size's ratio is compared with the surface's width
                            // over height; in portrait the sides are swapped, since the camera
                            // reports sizes in landscape.
                            if (screenWidth > screenHeight
                                    && size.width * surfaceView!!.height == size.height * surfaceView!!.width) {
                                previewSizeMatched = true
                                requiredWidth = size.width
                                requiredHeight = size.height
                            }
                            if (screenHeight > screenWidth
                                    && size.width * surfaceView!!.width == size.height * surfaceView!!.height) {
                                previewSizeMatched = true
                                requiredWidth = size.width
                                requiredHeight = size.height
                            }
                        }

                    }
                }
                // Without an aspect match, the qualifying size with the largest width is taken.
                if (!previewSizeMatched) {
                    for (i in 0..num - 1) {
                        val size = supportedSizes[i]
                        if (size.height <= preferredHeight || size.width <= preferredWidth) {
                            if (requiredWidth <= size.width) {

                                requiredWidth = size.width
                                requiredHeight = size.height
                            }
                        }
                    }
                }
            }
            // These become the frame size the recognizer expects and the ratio layoutPreview
            // keeps.
            previewWidth = requiredWidth
            previewHeight = requiredHeight
            val x = "预览分辨率：$previewWidth    $previewHeight"
            println(x)
            cameraParameters.setPictureFormat(ImageFormat.JPEG)

            cameraParameters.setPreviewSize(previewWidth, previewHeight)
            val focusModes = cameraParameters.supportedFocusModes

            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && !continuousFocus) {
                continuousFocus = false
                autoFocusTask?.apply {
                    cancel()
                    autoFocusTask = null
                }
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)

            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                continuousFocus = true
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
            }
            // All the changes above reach the camera only through this one assignment.
            parameters = cameraParameters

            // Must come before startPreview so that the first frames show with the right
            // orientation.
            setDisplayOrientation(cameraOrientation)

            try {
                setPreviewDisplay(holder)
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            // Registers this activity as the callback, so every preview frame goes to
            // onPreviewFrame until releaseCamera clears it.
            setPreviewCallback(this@OCRContinueActivity)
            startPreview()

        }
    }


    /**
     * Reads the recognizer's result array: index 0 holds plates separated by semicolons and index
     * 4 holds their confidences. Only a single plate that passes the confidence rule becomes a
     * recognition.
     */
    private fun parseRecogResult(ss: Array<String>?) {
        // A failure shows a toast with the code and nothing else happens.
        if (recogReturnCode != 0) {
            showToast("授权失败 code=" + recogReturnCode)
        } else {
            val result = ss!![0]
            if (result != null && result != "") {
                // Trailing empty pieces are dropped, so a result of "P1;P2;" counts as two plates.
                val plates = result.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val plateNum = plates.size
                if (plateNum > 0) {
                    val confidence = ss[4].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // In high-accuracy mode every result is accepted; otherwise the first plate's
                    // confidence must be over 75.
                    if (highAccuracy || Integer.valueOf(confidence[0]) > 75) {
                        recogData = recogBinder!!.recogData
                        if (recogData != null) {
                            // A frame with two or more plates is only tracked as a failed
                            // recognition.
                            if (plateNum == 1) {
                                lastPlate = ss[0]
                                onPlateRecognized(ss[0])
                            } else {
                                TrackUtil.getInstance().trackEvent(mContext, "状态", "失败", "新版OCR识别")
                            }
                        }
                    }

                }
            }
        }
        // Reset so that the next frame's code is read fresh.
        recogReturnCode = -1
    }

    /**
     * Last single-plate result, kept even when it repeats the last submitted one.
     */
    private var lastPlate: String = ""

    /**
     * Read from the launching intent's continuity_scan extra.
     */
    private var continuityScan = false


    /**
     * Tracks every success, drops a repeat of the last submitted plate, and otherwise pauses
     * scanning on the UI thread, shows the plate and uploads it.
     */
    private fun onPlateRecognized(s: String) {
        TrackUtil.getInstance().trackEvent(mContext, "状态", "成功", "新版OCR识别")
        // This check runs off the UI thread, while the UI block below updates lastSubmittedPlate,
        // so the comparison sees the value from the previous upload.
        if (lastSubmittedPlate == s) {
            return
        }
        // scanEnabled is cleared here, so frames that arrive during the upload are dropped until
        // startScanning runs in either upload callback.
        runOnUiThread {
            scanEnabled = false
            val aS = s.toCharArray()
            displayPlate(aS)
            findViewById<ScanView>(R.id.scan_view).stopScan()
            lastSubmittedPlate = s
            uploadClue(s)
        }

    }

    /**
     * Fills one label per character: the plate needs at least seven characters, and the eighth
     * label is shown only for an eighth character and hidden otherwise.
     */
    fun displayPlate(plate: CharArray) {
        val llResult = findViewById<LinearLayout>(R.id.ll_result)
        llResult.setAlpha(1f)
        findViewById<TextView>(R.id.tv_label1).setText(plate[0].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label2).setText(plate[1].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label3).setText(plate[2].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label4).setText(plate[3].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label5).setText(plate[4].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label6).setText(plate[5].toString() + "")
        findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label7).setText(plate[6].toString() + "")
        if (plate.size > 7) {
            showView(findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label8))
            findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label8).setText(plate[7].toString() + "")
        } else {
            goneView(findViewById<@JvmSuppressWildcards TextView>(R.id.tv_label8))
        }
    }

    /**
     * Subclass that keeps the full list type for Gson at runtime.
     */
    private class SeekCarIMListType : TypeToken<ArrayList<SeekCarIM>>()

    /**
     * Takes the clue response: shows its content message if there is one, reads its IM message
     * list, and after the user logs in to the app and the IM service sends each entry to its
     * contact and opens the matching chat screen.
     */
    private fun shareToIm(s: String) {
        val content = JsonUtils.getString2(s, "content") ?: ""
        if (content.isNotEmpty()) {
            showMessage(content)
        }
        /**
         * A missing list becomes "[]", which parses to an empty list and ends the method.
         */
        val imMsg = JsonUtils.getString2(s, "im_customize_msg") ?: "[]"
        val type = SeekCarIMListType().getType()
        /**
         * The type given to Gson is either the raw type or the type without wildcards, chosen by
         * the two type helpers.
         */
        val rawType: Type = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
        val b = Gson().fromJson<ArrayList<SeekCarIM>>(imMsg, rawType)

        if (b.isEmpty()) return
        LoginUtils.checkLogin(mContext,object :LoginUtils.Callback{
            override fun callBack() {
                IMLoginManager.ensureLoggedIn(this@OCRContinueActivity){
                    if(b.isNullOrEmpty())
                        return@ensureLoggedIn
                    // Size and first entry are read here because sendToContacts empties the list
                    // as it sends.
                    val size = b.size
                    val c = b.get(0)
                    // Once every message is sent, one contact opens that chat directly, and more
                    // than one opens the session list.
                    sendToContacts(b){
                        if (size == 1) {
                            EventTracker(mContext).put("来源","追车悬赏扫车牌找车页").track("进入单聊天")
                            this@OCRContinueActivity.startActivity<ChatActivity>(
                                    "name" to c.nick_name,
                                    "peer" to c.im_id,
                                    "hint" to ChatActivity.preHint())
                        } else if (size > 1) {
                            this@OCRContinueActivity.startActivity<SessionActivity>()
                        }
                    }
                }

            }
        })

    }



    /**
     * Sends to one contact at a time: each send's callback starts the next, and f runs once the
     * list is empty. The caller's list is emptied, and a failed send still moves on.
     */
    fun sendToContacts(ids:ArrayList<SeekCarIM>,f :()->Unit) {

        if (ids.isEmpty()) {
            f()
            return
        }

        // Removing the head is what moves the recursion forward; the list shrinks by one on each
        // call.
        val im=  ids.removeAt(0)
        sendMessages(im.im_id,"我扫车牌找车，扫到这个车牌了",im){
            sendToContacts(ids,f)
        }


    }




    /**
     * Queues up to two messages for one peer: the share card when it could be built and the text
     * when it is not blank. An empty list is passed on if both are missing.
     */
    private fun sendMessages(peer:String, text:String, im:SeekCarIM?, function: (Boolean) -> Unit) {
        val messages: MutableList<Any> = ArrayList()
        // This is empty when the contact entry is null, so only the text message is sent.
        val share = buildShareMessage(im, peer)
        val desc = IMLoginManager.getSavedNickName(this@OCRContinueActivity) + "：[追车悬赏] "
        if (!share.isNullOrBlank()) {
            messages.add(IMHelp.getMsgBuildPolicy().buildCustomMessage(share, desc))
        }

        if (text.isNotBlank()) {
            messages.add(IMHelp.getMsgBuildPolicy().buildTextMessage(text))
        }
        IMManager.sendQueuedMessages(this, messages, peer, function)
    }

    /**
     * Builds the JSON share card for one contact from its title, subtitle and reward link, along
     * with the IM platform data for the recipient.
     */
    private fun buildShareMessage(im: SeekCarIM?, to: String): String {
        if (im == null){
            showToast("信息为空")
            return ""
        }
        val subTitle = im?.sub_title
        val title = im?.title
        val shareElem = ShareElem(im?.reward_detail_url,
                3, 0, ShareElem.Msg().apply {
            content = subTitle
            module = "追车悬赏"
            pic_url = ""
            this.title = title
        })
        val platform = IMManager.buildPlatform(this, to)

        // Serialized into the custom message body that sendMessages adds to the queue.
        return GsonUtils.toJson4(PreCustomElem(CustomType.share, platform, shareElem, "追车悬赏", PreCustomElem.ShowType.normal))
    }

    /**
     * Kept so that onDestroy can cancel a vibration that is still running.
     */
    private var vibrator: Vibrator? = null


    /**
     * Posts the plate to the server and shows a loading message. Success vibrates, shares the
     * response and reports the status; failure saves the plate locally. Both outcomes call
     * startScanning again.
     */
    private fun uploadClue(s: String) {
        showLoadingWithMessage("上传线索中")

        // The raw response string is mapped into a BaseModel by ClueResponseMapper before
        // subscribers see it.
        HttpUtil.Builder("pro/v1/clue-reward/submit-clue")
                .Params("car_number", s)
                .Obpost<String>()
                .applySchedulersLifeLoading( this)
                .map(ClueResponseMapper)
                .subscribe(object : Action1<BaseModel> {
                    override fun call(result: BaseModel) {
                        // A 100 ms vibration confirms that the server received the clue.
                        vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        vibrator!!.vibrate(100)
                        var data = result.data
                        // The share runs whatever the status, since the response data can carry IM
                        // messages either way.
                        shareToIm(data)
                        if (result.status) {
                            TrackUtil.getInstance().trackEvent(mContext, "来源", "新版催收", "赠送金币")
                        } else showMessage(result.msg)
                        startScanning()
                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        throwable.printStackTrace()
                        showMessage("当前无网络，再次联网将自动上传")
                        // A failed request keeps the plate in the local table together with
                        // location, user and device details.
                        saveClueLocally(s)
                        startScanning()
                    }

                })


    }

    /**
     * Writes one row to the plate_ocr_result table on a background thread, with empty or zero
     * location fields when there is no fix. An insert error is only logged.
     */
    private fun saveClueLocally(s: String) {
        doAsync {
            val info = ContentValues()
            info.put("c_longitude", pick(isNull(location), "0", location?.longitude.toString()))
            info.put("c_latitude", pick(isNull(location), "0", location?.latitude.toString()))
            info.put("addr", pick(isNull(location), "", location?.addrStr))
            info.put("car_number", s)
            info.put("tel", SharedUtil.getString(mContext, "username"))
            info.put("device_id", Util.collectDeviceInfo(2, mContext.applicationContext))
            info.put("city_name", pick(isNull(location), "", location?.city))
            try {
                dbHelper.insert("plate_ocr_result", null, info)
            } catch (e: Exception) {
                Log.e("saveFailedClue", e.message ?: e.toString())
            }
        }
    }

    /**
     * Stops autofocus and the camera and sets their fields to null; it runs from onStop and
     * onBackPressed, and a second call finds nothing to release.
     */
    private fun releaseCamera() {

        // If open a camera , then release it
        println("关闭相机 ")
        // Locks on the activity so that this release and any other code locked on the activity do
        // not overlap.
        synchronized(this@OCRContinueActivity) {
            try {
                autoFocusTask?.apply {
                    cancel()
                    autoFocusTask = null
                }
                autoFocusTimer?.apply {
                    cancel()
                    autoFocusTimer = null
                }
                camera?.apply {
                    // The frame callback is removed before stopping and releasing, so no further
                    // frames reach onPreviewFrame for this camera.
                    setPreviewCallback(null)
                    this.stopPreview()
                    release()
                    camera = null
                }
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Records the full display size: getRealSize on API 17 and later, which includes system bars,
     * getSize on API 13 to 16, and the old width and height getters below that.
     */
    @SuppressLint("NewApi", "ObsoleteSdkInt")
    private fun updateScreenSize(context: Context) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        var realWidth: Int
        var realHeight: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val point = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point)
                realWidth = point.x
                realHeight = point.y
            } else {
                display.getSize(point)
                realWidth = point.x
                realHeight = point.y
            }
        } else {
            realWidth = display.width
            realHeight = display.height
        }

        screenWidth = realWidth
        screenHeight = realHeight
    }


    /**
     * Reads the display metrics of the app's window into metricsWidth and metricsHeight.
     */
    fun updateMetrics() {
        val metrics = DisplayMetrics()

        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        display.getMetrics(metrics)

        metricsWidth = metrics.widthPixels
        metricsHeight = metrics.heightPixels
    }


    /**
     * In portrait, stretches the surface along one side and scales the other so that the preview's
     * w:h ratio is kept, centred in the parent; in landscape the layout is left as it is.
     */
    fun layoutPreview(w: Int, h: Int) {
        if (screenHeight >= screenWidth) {
            // Example: a 1280×960 preview on a 1080×1920 area gives 1,382,400 < 1,843,200, so the
            // height becomes 1080 × 1280 ÷ 960 = 1440 with full width.
            if (w * metricsWidth < h * metricsHeight) {
                val height = metricsWidth * w / h
                val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                surfaceView!!.setLayoutParams(lp)
            } else if (w * metricsWidth > h * metricsHeight) {
                val width = metricsHeight * h / w
                val lp = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                surfaceView!!.setLayoutParams(lp)
            } else if (w * metricsWidth == h * metricsHeight) {
                val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                surfaceView!!.setLayoutParams(lp)
            }
        }
    }

    /**
     * Opens the default camera if none is open, computes its orientation, schedules autofocus and,
     * if the surface exists, starts the preview and adds the overlay.
     */
    fun openCamera() {
        try {
            // On failure the camera stays null, and the checks below skip preview setup.
            if (camera == null) {
                camera = Camera.open()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        updateCameraOrientation(displayRotation, camera)
        // A new timer is created only after releaseCamera has cleared the old task, so a pause and
        // resume without a stop reuses the running one.
        if (autoFocusTask == null) {
            autoFocusTask = object : TimerTask() {
                override fun run() {
                    if (camera != null) {
                        try {
                            camera!!.autoFocus(NoOpAutoFocusCallback)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
            autoFocusTimer = Timer()
            autoFocusTimer!!.schedule(autoFocusTask, 500, 2500)
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (surfaceReady && isNotNull(camera)) {
            configurePreview(surfaceHolder, maxPreviewWidth, maxPreviewHeight)
            layoutPreview(previewWidth, previewHeight)

            if (previewView == null) {
                if (cameraOrientation == 90 || cameraOrientation == 270) {
                    previewView = ScanFrameView(this, false, previewWidth, previewHeight)
                } else {
                    previewView = ScanFrameView(this, true, previewWidth, previewHeight)
                }
                previewContainer!!.addView(previewView)
            }
        }
    }


    /**
     * Recycled in onDestroy when not null.
     */
    private var frontBitmap: Bitmap? = null
    private var backBitmap: Bitmap? = null
    /**
     * When false, frames are prepared but never passed to the recognizer.
     */
    private var autoRecognize = true
    /**
     * Chooses the service's init type and skips the confidence threshold in parseRecogResult.
     */
    private var highAccuracy = true

    /**
     * When true at connect time, the binder gets a count limit of 0.
     */
    private var firstRun = false
    private var recogData: ByteArray? = null
    private var pendingText: String? = null


    /**
     * The result of each focus attempt is ignored; focus is kept by repeating the call from the
     * timer instead.
     */
    private object NoOpAutoFocusCallback : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {

        }
    }

    /**
     * Turns the raw response string into a BaseModel by passing it to the BaseModel constructor.
     */
    private object ClueResponseMapper : Func1<String, BaseModel> {
        override fun call(json: String): BaseModel {
            return toBaseModel(json)
        }

        fun toBaseModel(json: String): BaseModel {
            return BaseModel(json)
        }
    }

    /**
     * Shared by all instances of this screen; initViews resets it to 0 for each new one.
     */
    companion object {
        private var lastRotation: Int = 0
    }
}
