/*
 * Runs a full-screen landscape capture screen that takes one or more photos and returns their
 * saved file paths to the caller. The camera is built and started only after the camera permission
 * is granted. Each shot is held in bitmap until the user retakes it, saves it with next, or saves
 * it with finish. Saving goes through createPathObservable, which writes the bitmap to a file,
 * compresses it, and appends the result to pathList. The intent extras maskRes and maxCount set
 * the overlay image and the number of shots allowed.
 */
package com.ralrevel.kotlin.modules.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.WindowManager
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.peldevia.utillibrary.FileUtils
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import kotlinx.android.synthetic.main.activity_camera_landscape.*
import me.jessyan.autosize.internal.CustomAdapt
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.Observable

class CameraLandscapeActivity : MVPActivity(), CustomAdapt {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * With isBaseOnWidth returning true, AutoSize scales this screen so that its width is treated
     * as 640 dp.
     */
    override fun getSizeInDp(): Float {
        return 640f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_landscape
    }

    override fun initData() {

    }

    /**
     * Stays null until the permission callback runs openCamera, and stays null if building the
     * camera throws, so every use goes through safe calls.
     */
    var fotoapparat: Fotoapparat? = null

    /**
     * Tracks whether this activity has started the camera, so that turnFlashOn and turnFlashOff
     * call start and stop at most once each in turn.
     */
    private var flashOn = false

    /**
     * 拍照图片暂存
     * 任何中途退出不会触发保存
     */
    var bitmap: Bitmap? = null

    /**
     * 最终所有拍照都会存入的路径集合
     */
    val pathList = ArrayList<String>()

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        rootLayout.removeView(titleBar)
        rootLayout.removeView(statusBarView)
        loadingDialog.setMessage("正在压缩...")

        // A value of 0 or less, including the default of -1, leaves the mask view's own image
        // unchanged.
        val mask = intent.getIntExtra("maskRes", -1)


        val maxCount = intent.getIntExtra("maxCount", 1)

        if (mask > 0) {
            iv_mask.setImageResource(mask)
        }
        if (maxCount > 1) {
            tv_index.apply {
                showView()
                text = "1/$maxCount"
            }
        }

        cb_flash_light.onCheckedChange { _, isChecked ->
            try {
                // The torch is switched on or off by updating the running camera's configuration;
                // an exception here only shows a message.
                fotoapparat?.updateConfiguration(UpdateConfiguration(ifElse(isChecked, torch(), off())))
            } catch (e: Exception) {
                showMessage("闪光灯异常，请检查APP的相机设置")
            }
        }

        v_back.onClick { onBackPressed() }

        v_take.setSingleClickListener {
            turnFlashOn()
            // Camera start-up happens here, and the shutter is made visible again only through
            // resetCaptureViews, so a capture always shows the preview image in place of the mask.
            fotoapparat?.takePicture()?.toBitmap()?.whenAvailable {
                if (null != it) {
                    bitmap = it.bitmap
                    iv_mask.goneView()
                    bitmap?.let { captured ->
                        iv_img.setImageBitmap(captured)
                    }
                    tv_re_take.showView()
                    v_take.goneView()
                    tv_finish.showView()
                    // The next button appears only while another shot can follow this one. For
                    // example, with maxCount 3 it shows after the first and second shots (0 and 1
                    // paths saved) but not the third (2 saved), which leaves only finish.
                    if (maxCount > 1 && pathList.size < maxCount - 1) {
                        tv_next.showView()
                    }
                    // Stops the camera and hides the flash toggle until the next retake or next.
                    turnFlashOff()
                }
            }
        }

        tv_re_take.onClick {
            turnFlashOn()
            resetCaptureViews()
        }

        tv_next.onClick {
            // Nothing is saved when no picture has been captured yet.
            if (null == bitmap) return@onClick
            turnFlashOn()
            createPathObservable().subscribe({ path ->
                pathList.add(path)
                if (maxCount > 1) {
                    // The counter shows the number of the upcoming shot, so after the first save
                    // with maxCount 3 it reads 2/3.
                    tv_index.text = "${pathList.size + 1}/$maxCount"
                    resetCaptureViews()
                } else {
                    setResult(Activity.RESULT_OK, Intent().putExtra("pathList", pathList))
                    finish()
                }
            }, {
                it.printStackTrace()
                showMessage("图片保存失败，请检查存储空间")
            })
        }

        tv_finish.onClick {
            // Finishing with no captured picture returns whatever paths were already saved; when
            // there are none, no result is set.
            if (null == bitmap) {
                if (pathList.isNotEmpty()) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("pathList", pathList))
                }
                finish()
                return@onClick
            }

            createPathObservable().subscribe({ path ->
                pathList.add(path)
                setResult(Activity.RESULT_OK, Intent().putExtra("pathList", pathList))
                finish()
            }, {
                it.printStackTrace()
                showMessage("图片保存失败，请检查存储空间")
            })
        }

        PermissionRequest.with(this, Manifest.permission.CAMERA).request(object : PermitCallback {
            override fun permit() {
                openCamera()
                flashOn = true
                // flashOn is set before start so that the onStop call to turnFlashOff will stop
                // the camera.
                fotoapparat?.start()
            }
        }, object : RefuseCallback {
            override fun refuse(list: MutableList<String>?) {
                finish()
            }
        })
    }

    private fun openCamera() {
        try {
            fotoapparat = Fotoapparat.with(mContext)
                .into(camera_view)
                .focusMode(firstAvailable(
                    continuousFocusPicture()
                ))
                .build()
        } catch (e: Exception) {
            showMessage("相机打开异常，请检查APP的相机设置")
        }
    }

    fun createPathObservable(): Observable<String> {
        // The work runs only when subscribed. It writes the current bitmap to a new image path and
        // emits the path returned by the compressor for that file.
        return (Observable.create<String> { sub ->
            val path = FileUtils.createImagePath(mContext)
            BitmapCompressor.saveBitmap(bitmap, path)
            sub.onNext(LubanImageCompressor.compressImage(mContext, path, filesDir))
            sub.onCompleted()
        }).applySchedulersLifeLoading(this)
    }

    fun resetCaptureViews() {
        iv_mask.showView()
        iv_img.setImageDrawable(BitmapDrawable())
        tv_next.goneView()
        tv_finish.goneView()
        tv_re_take.goneView()
        v_take.showView()
    }

    private fun turnFlashOn() {
        // Before permission is granted fotoapparat is null, so the call from onStart only shows
        // the flash toggle.
        if (isNotNull(fotoapparat) && fotoapparat?.isAvailable(back()) == true && !flashOn) {
            flashOn = true
            fotoapparat?.start()
        }
        cb_flash_light.showView()
    }

    /**
     * Mirrors turnFlashOn: the camera is stopped only if it is currently started, and the flash
     * toggle is hidden in every case.
     */
    private fun turnFlashOff() {
        if (isNotNull(fotoapparat) && fotoapparat?.isAvailable(back()) == true && flashOn) {
            flashOn = false
            fotoapparat?.stop()
        }
        cb_flash_light.goneView()
    }

    override fun onStart() {
        super.onStart()
        turnFlashOn()
    }

    override fun onStop() {
        super.onStop()
        turnFlashOff()
    }
}
