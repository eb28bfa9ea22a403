/*
 * A fragment screen where the user either grabs a frame from the live camera preview or picks one
 * image from the album, then confirms it and hands its file path and a type code back to the
 * hosting activity. A camera frame goes through handleCapturedImage, which rotates it, switches
 * the layout to the captured state and passes it to saveBitmap to be written to imagePath. An
 * album pick sets imagePath to the picked file instead. resetViews and showCapturedViews toggle
 * between the live and captured layouts, and photoBitmap tells onStart and onStop which of the two
 * to restore.
 */
package com.ralrevel.kotlin.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.widget.ImageView
import com.ralrevel.kotlin.component.CameraLayout
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.ApplicationUtil
import com.ralrevel.price.util.ThreadUtil
import com.branerio.result.ResultHelper
import com.peldevia.utillibrary.FileUtils
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import kotlinx.android.synthetic.main.layout_vin_camera_new.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File
import java.util.concurrent.Callable

class VinCameraFragment : MvpFragment() {

    /**
     * 是否开启闪光灯
     */
    private var flashOn = false

    /**
     * Non-null while an image is waiting for confirmation. tvReCamera clears it, and onStart and
     * onStop read it to choose the layout.
     */
    private var photoBitmap: Bitmap? = null

    /**
     * "1" after a camera capture and "2" after an album pick. It is sent as the "type" extra when
     * the user confirms.
     */
    var captureType = "1"

    /**
     * Fixed once per fragment from the creation time, so every camera capture in this fragment
     * writes to the same file. An album pick replaces imagePath with the picked file's path.
     */
    private val cameraImagePath = ApplicationUtil.getFilesFolder().path + File.separator + System.currentTimeMillis() + "came.png"

    /**
     * Sent as the "camera_path" extra on confirm. handleCapturedImage resets it to cameraImagePath
     * on every camera capture.
     */
    private var imagePath = cameraImagePath

    override fun getLayoutId(): Int {
        return R.layout.layout_vin_camera_new
    }

    override fun initData() {
    }

    override fun initView() {
        setupIndexImage()
        setupButtons()
    }

    /**
     * The views are reset only when no image is pending, so a capture or pick made before the
     * fragment stopped is still shown on return.
     */
    override fun onStart() {
        super.onStart()
        camera_view.startCamera()
        if (photoBitmap == null) {
            resetViews()
        }
    }

    /**
     * A pending image keeps the captured layout while stopped. The guide image is hidden in either
     * case.
     */
    override fun onStop() {
        super.onStop()
        if (photoBitmap != null) {
            showCapturedViews()
        }
        camera_view.stopCamera()
        indexImg.goneView()
    }

    private fun setupButtons() {
        ivCamera.onClick {
            if (flashOn) {
                camera_view.torchOn()
            }
            // scaled(0.25f) shrinks each side to a quarter, so a 1920x1080 frame becomes 480x270.
            // When flashOn is set, the torch stays lit only until the frame arrives.
            camera_view.getPreviewStream().toBitmap(scaled(0.25f)).whenAvailable { photo: BitmapPhoto? ->
                camera_view.torchOff()
                handleCapturedImage(photo)
            }
            // Blocks repeat taps until the next frame is handled. resetViews, or a missing frame,
            // makes it clickable again.
            ivCamera.isClickable = false
        }

        tvReCamera.onClick {
            photoBitmap = null
            camera_view.startCamera()
            resetViews()
        }

        // Returns whatever imagePath and captureType hold at the moment of the tap.
        tvSure.onClick {
            val intent = Intent()
            intent.putExtra("camera_path", imagePath)
            intent.putExtra("type", captureType)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        // maxSelectable(1) limits the result list to one entry, so it[0] is the only picked path.
        ivAlbum.onClick {
            ResultHelper.with(mContext)
                    .startForResult(
                            Matisse.from(this@VinCameraFragment)
                                    .choose(MimeType.ofImage())
                                    .countable(true)
                                    .maxSelectable(1)
                                    .imageEngine(ImageLoaderEngine())
                                    .thumbnailScale(0.85f)
                                    .createIntent()
                    )
                    .map { Matisse.obtainPathResult(it) }
                    .map { it[0] }
                    .subscribe({
                        captureType = "2"
                        imagePath = it
                        // The UI changes and the full-size decode of the picked file run 200 ms
                        // later on a Handler bound to the current thread's looper.
                        Handler().postDelayed({
                            showCapturedViews()
                            camera_view.stopCamera()
                            temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            photoBitmap = FileUtils.decodeBitmap(File(it))
                            temp_img.setImageBitmap(photoBitmap)
                        }, 200)
                    }, {
                        // Any error from the pick is only printed, and the current layout stays as
                        // it is.
                        it.printStackTrace()
                    })
        }

        // Only the flag and the icon change here. The torch itself is switched when a photo is
        // taken.
        ivFlash.onClick {
            if (flashOn) {
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_close))
                flashOn = false
            } else {
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_open))
                flashOn = true
            }
        }
    }

    private fun setupIndexImage() {
        indexImg.showView()
        indexImg.setImageResource(R.drawable.pic_driving_license)
        resetViews()
    }

    /**
     * A null frame just re-enables the shutter so the user can try again.
     */
    private fun handleCapturedImage(photoResult: BitmapPhoto?) {
        if (photoResult == null) {
            ivCamera.isClickable = true
            return
        }
        captureType = "1"
        imagePath = cameraImagePath
        val matrix = Matrix()
        // Rotating by the negative of rotationDegrees turns the frame upright. With 90, a 480x270
        // frame comes out as 270x480.
        matrix.setRotate(-photoResult.rotationDegrees.toFloat())
        photoBitmap = Bitmap.createBitmap(photoResult.bitmap, 0, 0, photoResult.bitmap.width, photoResult.bitmap.height, matrix, false)

        showCapturedViews()
        camera_view.stopCamera()
        temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        temp_img.setImageBitmap(photoBitmap)

        saveBitmap(photoBitmap)
    }

    /**
     * The Callable has type Void, so the lambda has to return null after compressing.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        ThreadUtil.executeAndReturn(Callable<Void> {
            BitmapCompressor.compressToFile(bitmap, imagePath)
            null
        })
    }

    /**
     * This is the live-preview layout and the inverse of showCapturedViews. It also re-enables the
     * shutter that a tap disabled.
     */
    private fun resetViews() {
        temp_img.goneView()
        temp_img.setImageBitmap(null)
        tvReCamera.goneView()
        indexImg.showView()
        ivCamera.showView()
        camera_view.showView()
        tvSure.goneView()
        ivAlbum.showView()
        ivCamera.isClickable = true
    }

    private fun showCapturedViews() {
        camera_view.goneView()
        temp_img.showView()
        tvReCamera.showView()
        indexImg.goneView()
        tvSure.showView()
        ivCamera.goneView()
        ivAlbum.goneView()
    }

}
