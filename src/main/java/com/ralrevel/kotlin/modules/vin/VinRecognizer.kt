/*
 * Captures a vehicle VIN for a screen: it asks for camera and storage permissions, opens a scan
 * page and routes that page's result to one of several paths. A VIN returned by the scan page is
 * reported at once. A photo path goes to a bound local OCR service that works on a background
 * thread. A licence photo is scaled, compressed, uploaded and sent to a server recognition
 * endpoint. Outcomes reach the caller through VinCallback, and successes also play a sound, submit
 * the picture via VinPicHelper and show a toast, with most steps skipped once the activity is
 * finishing or destroyed.
 */
package com.ralrevel.kotlin.modules.vin

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.IBinder
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.UiThread
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.ralrevel.basic_utils.FileUtil2
import com.ralrevel.basic_utils.IoUtils
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.vin.ocr.config.OcrConfig
import com.ralrevel.kotlin.scan.ScanActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.util.ApplicationUtil
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.ThreadUtil
import com.ralrevel.qiniu_upload.data.UploadFile
import com.branerio.permission.PermitCallback
import com.branerio.permission.PermissionRequest
import com.branerio.permission.RefuseCallback
import com.branerio.result.ActivityResultLauncher
import com.kernal.smartvisionocr.RecogService
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.runOnUiThread
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt

object VinRecognizer {
    /**
     * These texts have public getters, but only code inside this object may reassign them, and
     * none of the shown code does.
     */
    var failMsg = "识别失败"
        private set
    var successMsg = "识别成功"
        private set
    var plateInputHint = "车架号错误，请核对补充输入"
        private set
    var plateCheckHint = "车架号错误，请核查"
        private set
    var ocrSuccessMsg = "智能识别成功"
        private set
    var networkErrorMsg = "网络连接失败，请重试或检查网络"
        private set
    var alreadyRecognizedMsg = "已识别，请仔细核对识别信息"
        private set
    
    /**
     * Success and failure both carry a VinInfo. A failure with path "-1" means the user cancelled
     * the scan; other failures carry whatever image path was in use.
     */
    interface VinCallback {
        fun onSuccess(info: VinInfo)
        fun onFailure(info: VinInfo)
    }

    /**
     * 唤起摄像头VIN扫描入口
     */
    @UiThread
    fun startCameraScan(mView: BaseView, business_type: String = "1", callBack: VinCallback, type: Int = 1, only: Boolean = false) {
        // Camera plus both storage permissions are requested together. If all are granted,
        // CameraPermitListener opens the scan page; a refusal only shows a toast, and the callback
        // is never called. The defaults "1", 1 and false reach ScanActivity unchanged.
        PermissionRequest.with(mView.activity(), android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(CameraPermitListener(mView, type, only, callBack, business_type), CameraRefuseListener(mView))
    }

    /**
     * Holds the scan arguments until permission is granted, then turns the scan page's result
     * Intent into one callback path.
     */
    private class CameraPermitListener(
        private val mView: BaseView, 
        private val type: Int, 
        private val only: Boolean, 
        private val callBack: VinCallback, 
        private val businessType: String
    ) : PermitCallback {
        override fun permit() {
            // 跳转到扫描页
            mView.activity().run {
                // Composing with the DESTROY event ends the subscription when the activity is
                // destroyed, so a late result cannot reach a dead screen.
                ActivityResultLauncher.with(this)
                    .startForResult(Intent(this, ScanActivity::class.java), *arrayOf("type" to type, "only" to only))
                    .compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribe(
                        { new ->
                            if (!mView.activity().isFinishing && !mView.activity().isDestroyed) {
                                // The branches are tried in order: cancel flag, then "vin", then
                                // "path", then "camera_path". An Intent that has none of them ends
                                // with no callback at all.
                                val cancel = new.getBooleanExtra("cancel", false)
                                if (cancel) {
                                    val info = VinInfo().apply { path = "-1" } // path 为 -1 表示用户取消
                                    callBack.onFailure(info)
                                } else {
                                    val vin = new.getStringExtra("vin") ?: ""
                                    val vinPic = new.getStringExtra("vin_pic") ?: ""
                                    // A VIN already read by the scan page needs no further
                                    // recognition, so success is reported here directly, with the
                                    // scan picture as the path when one was returned.
                                    if (isNotEmptyStr(vin)) {
                                        val info = VinInfo()
                                        if (vinPic.isNotEmpty()) info.path = vinPic
                                        info.vin = vin
                                        playSuccessSound(mView)
                                        VinPicHelper.submitVinPicture(mView.activity(), businessType, info.vin ?: "", info.path ?: "", info.engine_num ?: "", info.plate_num ?: "")
                                        ToastUtil2.showSuccess(mView.activity(), alreadyRecognizedMsg, Gravity.CENTER)
                                        callBack.onSuccess(info)
                                    } else {
                                        val imagePath = new.getStringExtra("path")
                                        // A plain image path goes to the local OCR service. The
                                        // loading view shown here is hidden by
                                        // OcrServiceConnection on every outcome it reports.
                                        if (isNotEmptyStr(imagePath)) {
                                            mView.showLoading()
                                            recognizeWithService(mView.activity(), businessType, callBack, imagePath, mView)
                                        } else {
                                            val camera_path = new.getStringExtra("camera_path")
                                            if (isNotEmptyStr(camera_path)) {
                                                EventTracker(mView.activity())
                                                    .putParam("来源", "车架号统一识别页-拍行驶证")
                                                    .track("拍行驶证-从相册选择行驶证")
                                                // Scaling and the size compression (target 200) both
                                                // run on the io thread, because subscribeOn moves
                                                // the emission and the map that follows it. Only the
                                                // upload starts on the main thread.
                                                Observable.create(Observable.OnSubscribe<String> { subscriber -> subscriber.onNext(scaleAndSaveImage(camera_path)) })
                                                    .subscribeOn(Schedulers.io())
                                                    .map(Func1<String, String> { path -> LubanImageCompressor.compressImageToSize(mView.activity(), path, 200) })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(Action1<String> { path ->
                                                        path.ignore()
                                                        uploadLicensePic(path, mView, businessType, callBack)
                                                    }, LicenseErrorPrinter)
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        ScanErrorPrinter
                    )
            }
        }
        
        /**
         * Errors are only printed, and the caller's callback is not invoked.
         */
        object ScanErrorPrinter : Action1<Throwable> { override fun call(t: Throwable) { t.printStackTrace() } }
        object LicenseErrorPrinter : Action1<Throwable> { override fun call(t: Throwable) { t.printStackTrace() } }
    }

    private class CameraRefuseListener(private val mView: BaseView) : RefuseCallback {
        override fun refuse(permissions: List<String>) {
            Toast.makeText(mView.activity(), "需要摄像头及存储权限", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 上传行驶证图片并识别
     */
    fun uploadLicensePic(path: String, mView: BaseView, business_type: String, callBack: VinCallback) {
        // The server request maps type "999" to "1", for example "999" is sent as "1" and "5"
        // stays "5". UploadCallback still keeps the unmapped value for the picture submission.
        val businessTypeUp = if (business_type == "999") "1" else business_type
        // The progress text is displayed through showError, which is the only display call this
        // method makes before the upload starts.
        mView.showError("正在识别，请稍候")
        val uploadFile = UploadFile(File(path), 1)
        UploadHelper.uploadFile(mView.activity().application, uploadFile, UploadCallback(mView, businessTypeUp, callBack, business_type, path))
    }

    /**
     * 打开车架号输入页
     */
    fun openVinInput(path: String, mView: BaseView, callBack: VinCallback) {
        // The VIN input page receives the image path. Its result is handled by
        // VinInputResultHandler, and errors are handled by VinInputErrorHandler, until the
        // activity is destroyed.
        mView.activity().run {
            ActivityResultLauncher.with(this)
                .startForResult(Intent(this, VinInputActivity::class.java), *arrayOf("path" to path))
                .compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(VinInputResultHandler(callBack), VinInputErrorHandler(mView))
        }
    }

    /**
     * 绑定本地 OCR 识别服务并识别车架号图片
     */
    fun recognizeWithService(context: Context, business_type: String, callBack: VinCallback, path: String, mView: BaseView) {
        // The two-element buffer is handed to GetResults once recognition has run.
        val resultSize = IntArray(2)
        val mSconn = OcrServiceConnection(context, path, resultSize, mView, callBack, business_type)
        // BIND_AUTO_CREATE starts the service if needed. All recognition work happens in
        // onServiceConnected, so a failed bind produces no callback.
        context.bindService(Intent(context, RecogService::class.java), mSconn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Decodes the image twice. The first pass reads only the dimensions to choose a sample size,
     * and the second pass decodes the shrunken bitmap and saves it under a timestamped name in the
     * files folder.
     */
    private fun scaleAndSaveImage(path: String): String {
        val outputImagePath = "${ApplicationUtil.getFilesFolder().path}${File.separator}${System.currentTimeMillis()}drive_license.png"
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = calculateSampleSize(options)
        options.inJustDecodeBounds = false
        BitmapCompressor.saveBitmap(BitmapFactory.decodeFile(path, options), outputImagePath)
        return outputImagePath
    }

    /**
     * The height is read but not used; only the width sets the factor. For example, 3000 px gives
     * 3000/800 = 3.75, which rounds to 4, and 1000 px gives 1.25, which rounds to 1. BitmapFactory
     * treats any result of 1 or less as no subsampling.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options): Int {
        val height = options.outHeight
        val width = options.outWidth
        return (width / 800f).roundToInt()
    }

    /**
     * A new MediaPlayer is created on each call and released by its own completion listener. The
     * asset descriptor is closed by use after start, and any failure is only printed, so there is
     * no sound and no error for the caller.
     */
    private fun playSuccessSound(mView: BaseView) {
        val assetManager = mView.activity().resources.assets
        try {
            val player = MediaPlayer()
            val fileDescriptor = assetManager.openFd("vin_success.mp3")
            fileDescriptor.use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                player.setOnCompletionListener { mp -> mp.release() }
                if (!player.isPlaying) {
                    player.prepare()
                    player.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prepares a photo for the OCR service by shrinking it toward maxLength on its longest side,
     * rotating it upright from EXIF, and writing it as JPEG quality 80 into the "vin_ocr" cache
     * folder. The source path is returned unchanged when the orientation is unknown (-1) or an
     * IOException occurs.
     */
    private fun compressImageFile(context: Context, srcPath: String, maxLength: Int): String {
        var srcPathLocal = srcPath
        try {
            val fis = FileInputStream(srcPathLocal)
            val orientation = DefaultImageHeaderParser().getOrientation(fis, Glide.get(context).arrayPool)
            IoUtils.closeQuietly(fis)
            if (orientation == -1) return srcPathLocal

            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcPathLocal, opts)
            val maxSide = Math.max(opts.outWidth, opts.outHeight)
            // Integer division gives a coarse factor. For example, 4000 px with maxLength 1024
            // gives 3, and anything under 2048 px gives at least 1.
            val sampleSize = Math.max(maxSide / maxLength, 1)

            opts.inJustDecodeBounds = false
            opts.inSampleSize = sampleSize

            var bitmap = BitmapFactory.decodeFile(srcPathLocal, opts)

            val bitmapOrg = TransformationUtils.rotateImageExif(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter(), bitmap, orientation)
            // The source is recycled only when rotation produced a new bitmap; when no rotation
            // was needed both names point at the same bitmap, which is recycled after compressing.
            if (bitmap != bitmapOrg) bitmap.recycle()
            
            val outputImagePath = File(FileUtil2.getExternalCacheSubDir("vin_ocr"), System.currentTimeMillis().toString() + ".jpg")
            val stream = FileOutputStream(outputImagePath)
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            bitmapOrg.recycle()
            IoUtils.closeQuietly(stream)
            return outputImagePath.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return srcPathLocal
    }

    fun onRecognizeResult(vin: String?, engine: String?, plate: String?, mView: BaseView) {}

    /**
     * Runs one recognition per binding. Any result is posted back to the UI thread because the OCR
     * calls run on a ThreadUtil worker.
     */
    private class OcrServiceConnection(
            private val context: Context, 
            private val path: String, 
            private val resultSize: IntArray, 
            private val mView: BaseView, 
            private val callBack: VinCallback, 
            private val businessType: String) : ServiceConnection {
                
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val mBinder = service as RecogService.MyBinder
            // An SDK init result of 0 is the only case that proceeds to recognition. Any other
            // value reports failure with the original path and unbinds right away.
            if (mBinder.getInitSmartVisionOcrSDK() == 0) {
                ThreadUtil.execute {
                    // The image is compressed to 1024 px before loading, and both the failure and
                    // success VinInfo carry this new path rather than the original one.
                    val newPath = compressImageFile(context, path, 1024)
                    // The template must be added and selected before the image is loaded and
                    // recognised, and the same template name is passed again to Recognize.
                    mBinder.AddTemplateFile()
                    mBinder.SetCurrentTemplate("SV_ID_VIN_MOBILE")
                    mBinder.LoadImageFile(newPath, 0)
                    mBinder.Recognize(OcrConfig.RECOGNIZE_CODE, "SV_ID_VIN_MOBILE")
                    val result = mBinder.GetResults(resultSize)
                    // A null or empty result counts as a failure. The failure is reported only
                    // while the activity is still alive.
                    if (result == null || "" == result) {
                        val message = "智能识别失败，请重试或核对输入"
                        val info = VinInfo().apply { path = newPath }
                        if (mView.activity()?.isFinishing == false && mView.activity()?.isDestroyed == false) {
                            context.runOnUiThread {
                                mView.hideLoading()
                                ToastUtil2.showFailure(context, message)
                                callBack.onFailure(info)
                            }
                        }
                    } else {
                        val info = VinInfo().apply {
                            vin = result
                            path = newPath
                        }
                        context.runOnUiThread {
                            mView.hideLoading()
                            playSuccessSound(mView)
                            VinPicHelper.submitVinPicture(mView.activity(), businessType, info.vin ?: "", info.path ?: "", info.engine_num ?: "", info.plate_num ?: "")
                            ToastUtil2.showSuccess(mView.activity(), alreadyRecognizedMsg, Gravity.CENTER)
                            callBack.onSuccess(info)
                        }
                        EventTracker(context).putParam("来源", "车架号流识别-SDK").track("OCR-车架号识别成功")
                    }
                    // Unbinding is posted after the result handling and is skipped once the
                    // activity is destroyed.
                    context.runOnUiThread { if (mView.activity()?.isDestroyed == false) context.unbindService(this@OcrServiceConnection) }
                }
            } else {
                val info = VinInfo().apply { this.path = this@OcrServiceConnection.path }
                context.runOnUiThread { mView.hideLoading(); callBack.onFailure(info) }
                context.unbindService(this)
            }
            // Unbinds once the recognition work has finished or the failure is posted, so each
            // call to recognizeWithService binds once.
        }
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Receives the upload outcome for a licence photo. businessType is the mapped type sent to the
     * server, while originalBusinessType is the one given to VinPicHelper.
     */
    private class UploadCallback(
        private val mView: BaseView, 
        private val businessType: String, 
        private val callBack: VinCallback, 
        private val originalBusinessType: String, 
        private val path: String
    ) : com.ralrevel.qiniu_upload.UploadCallback {
        override fun onSuccess(json: String) {
            // An empty response returns without any toast or callback.
            if (json.isEmpty()) return
            // The picture address is the response's "domain" and "pic" values concatenated, and
            // this address becomes the VinInfo path on the server path.
            val pic = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
            (HttpUtil.Builder("pro/v2/ai/license")
                    .Params("user_id", SharedUtil.getString(mView.activity(), "userid"))
                    .Params("pic", pic)
                    .Params("business_type", businessType)
                    .Obpost()).applySchedulersLifeLoading(mView)
                .map(ToBaseModel)
                .subscribe({
                    if (!mView.activity().isFinishing && !mView.activity().isDestroyed) {
                        val data1 = it.data
                        val info = VinInfo().apply {
                            vin = JsonUtils.getString2(data1, "vin") ?: ""
                            engine_num = JsonUtils.getString2(data1, "engine_num") ?: ""
                            plate_num = JsonUtils.getString2(data1, "plate_num") ?: ""
                            register_date = JsonUtils.getString2(data1, "register_date") ?: ""
                            this.path = pic
                            upload_task_id = JsonUtils.getString2(data1, "upload_task_id") ?: ""
                            // A car type missing from the response or empty falls back to id "2"
                            // and name "小型汽车", checked separately for each field.
                            car_type = VinInfo.CarType().run {
                                var tid = JsonUtils.getString2(JsonUtils.getString2(data1, "car_type") ?: "", "id") ?: "2"
                                var tname = JsonUtils.getString2(JsonUtils.getString2(data1, "car_type") ?: "", "name") ?: "小型汽车"
                                if (tid.isEmpty()) tid = "2"
                                if (tname.isEmpty()) tname = "小型汽车"
                                id = tid; name = tname
                                this
                            }
                        }
                        // The server's status flag decides success or failure, and the toast text
                        // comes from the server's msg in both cases.
                        if (it.status) { 
                            EventTracker(mView.activity()).putParam("来源", "车架号图片识别-Baidu").track("OCR-车架号识别成功")
                            mView.activity().runOnUiThread { 
                                playSuccessSound(mView)
                                VinPicHelper.submitVinPicture(mView.activity(), originalBusinessType, info.vin ?: "", pic, info.engine_num ?: "", info.plate_num ?: "")
                                ToastUtil2.showSuccess(mView.activity(), it.msg, Gravity.CENTER)
                                callBack.onSuccess(info) 
                            } 
                        } else { 
                            EventTracker(mView.activity()).putParam("来源", "车架号图片识别-Baidu").track("OCR-车架号识别失败")
                            mView.activity().runOnUiThread { ToastUtil2.showFailure(mView.activity(), it.msg, Gravity.CENTER) }
                            callBack.onFailure(info)
                        }
                    }
                }, Action1<Throwable> {
                    it.printStackTrace()
                    if (!mView.activity().isFinishing && !mView.activity().isDestroyed) {
                        EventTracker(mView.activity()).putParam("来源", "车架号图片识别-Baidu").track("OCR-车架号识别失败")
                        mView.activity().runOnUiThread { 
                            // Types "27" and "28" get the check hint and all others get the input
                            // hint. This compares the mapped type, so "999" gets the input hint.
                            when(businessType) {
                                "27", "28" -> ToastUtil2.showFailure(mView.activity(), plateCheckHint, Gravity.CENTER)
                                else -> ToastUtil2.showFailure(mView.activity(), plateInputHint, Gravity.CENTER)
                            }
                        }
                        // On a request error the VinInfo holds the local file path instead of an
                        // uploaded address, with the same default car type as the success parsing.
                        val info = VinInfo().apply { 
                            vin = ""; engine_num = ""; plate_num = ""
                            this.path = this@UploadCallback.path; upload_task_id = ""
                            car_type = VinInfo.CarType().run { name = "小型汽车"; id = "2"; this }
                        }
                        mView.activity().runOnUiThread { callBack.onFailure(info) }
                    }
                })
        }
        override fun onProgress(progress: Float) {}
        /**
         * An upload failure reports a VinInfo with empty fields and the local path, and unlike the
         * request-error path it sets no car type.
         */
        override fun onError(e: IOException) {
            if (!mView.activity().isFinishing && !mView.activity().isDestroyed) {
                EventTracker(mView.activity()).putParam("来源", "车架号图片识别-Baidu").track("OCR-车架号识别失败")
                mView.activity().runOnUiThread { ToastUtil2.showFailure(mView.activity(), "图片上传失败，请重试", Gravity.CENTER) }
                val info = VinInfo().apply { vin = ""; engine_num = ""; plate_num = ""; this.path = this@UploadCallback.path }
                mView.activity().runOnUiThread { callBack.onFailure(info) }
            }
        }
        
        /**
         * Wraps the raw response string in BaseModel, whose status, msg and data the success
         * handler reads.
         */
        object ToBaseModel : Func1<String, BaseModel> { override fun call(p1: String?): BaseModel = BaseModel(p1) }
    }

    private class VinInputResultHandler(private val callBack: VinCallback) : Action1<Intent> {
        override fun call(intent: Intent) {
            intent.run {
                val inputVin = getStringExtra("vin")
                // Only a non-empty typed VIN reaches the callback. Without one, nothing is
                // reported, whether or not "query" is set.
                if (isNotEmptyStr(inputVin)) {
                    val info = VinInfo().apply { vin = inputVin }
                    callBack.onSuccess(info)
                    return
                }
                if (getBooleanExtra("query", false)) {
                    return
                }
            }
        }
    }

    private class VinInputErrorHandler(private val mView: BaseView) : Action1<Throwable> {
        /**
         * Errors from the input page are printed and failMsg is shown; the callback is not called.
         */
        override fun call(t: Throwable) {
            t.printStackTrace()
            mView.showMessage(failMsg)
        }
    }
}
