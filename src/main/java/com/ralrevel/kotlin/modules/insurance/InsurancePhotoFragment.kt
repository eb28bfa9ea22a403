/*
 * Lets the user take a photo with the in-layout camera or pick one image from the album, shows it,
 * and hands its file path back to the host activity. The click handlers bound in initData drive
 * the flow. A capture or album pick fills photoBitmap and photoPath and swaps to the result
 * layout, and confirm finishes the activity with RESULT_OK. imageUrl, photoBitmap and photoPath
 * are shared state that onStart reads to choose between showing an existing image and restarting
 * the camera.
 */
package com.ralrevel.kotlin.modules.insurance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.component.CameraLayout
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.ApplicationUtil
import com.ralrevel.price.util.ThreadUtil
import com.branerio.result.RxResult
import com.peldevia.utillibrary.FileUtils
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import java.io.File
import java.util.concurrent.Callable

class InsurancePhotoFragment : MvpFragment() {

    /**
     * Path returned on confirm: it points at cameraPath after a capture, or at the picked file
     * after an album choice.
     */
    private lateinit var photoPath: String

    /**
     * Fixed per fragment instance, so every capture in this instance is saved to the same file.
     */
    private lateinit var cameraPath: String

    /**
     * Bitmap currently shown as the result; when it is non-null, onStart shows the result layout
     * instead of restarting the camera.
     */
    private var photoBitmap: Bitmap? = null

    override fun getLayoutId() = R.layout.fragment_insurance_photo

    override fun initData() {

        // A non-empty URL argument means an existing image is shown first, and confirm then
        // returns no path. requireView inside bindClickListeners throws unless the view has
        // already been created.
        imageUrl = arguments?.getString(licenseUrlKey) ?: ""
        bindClickListeners()
    }

    init {
        // The name is the current time in milliseconds followed by came.png, placed directly in
        // the files folder.
        cameraPath = ApplicationUtil.getFilesFolder().path + File.separator + System.currentTimeMillis() + "came.png"
        // Both start equal, so confirm has a path even before anything is captured.
        photoPath = cameraPath
    }

    /**
     * Read only when the shutter is tapped, to turn the torch on for that one capture.
     */
    private var flashOn = false

    private var imageUrl = ""

    override fun onStart() {
        super.onStart()
        // Priority order: the URL image first, then an existing result bitmap, otherwise the live
        // camera.
        if (imageUrl.isNotEmpty()) {
            showResultLayout()
            requireView().findViewById<CameraLayout>(R.id.camera_view).stopCamera()
            requireView().findViewById<ImageView>(R.id.iv_photo_result).scaleType = ImageView.ScaleType.CENTER_INSIDE
            ImageLoaderProvider.getLoader().load(activity() as Context, imageUrl, requireView().findViewById(R.id.iv_photo_result))
            requireView().findViewById<LinearLayout>(R.id.ll_photo_result).showView()
        } else if (photoBitmap != null) {
            showResultLayout()
        } else {
            view?.findViewById<CameraLayout>(R.id.camera_view)?.startCamera()
        }
    }

    override fun onStop() {
        super.onStop()
        if (photoBitmap != null) {
            showResultLayout()
        }
        view?.findViewById<CameraLayout>(R.id.camera_view)?.stopCamera()
        // Hides the result container while stopped; onStart shows it again through
        // showResultLayout or the URL branch.
        requireView().findViewById<LinearLayout>(R.id.ll_photo_result).goneView()
    }

    /**
     * Inverse of showResultLayout: each view toggled there is toggled the other way here.
     */
    private fun showCaptureLayout() {
        requireView().findViewById<ImageView>(R.id.iv_mask).showView()
        requireView().findViewById<LinearLayout>(R.id.ll_photo_result).goneView()
        requireView().findViewById<ImageView>(R.id.iv_album).showView()
        requireView().findViewById<TextView>(R.id.tv_confirm).goneView()
        requireView().findViewById<ImageView>(R.id.iv_take_photo).showView()
        requireView().findViewById<ImageView>(R.id.iv_retake).goneView()
    }

    private fun showResultLayout() {
        requireView().findViewById<ImageView>(R.id.iv_take_photo).goneView()
        requireView().findViewById<ImageView>(R.id.iv_retake).showView()
        requireView().findViewById<ImageView>(R.id.iv_album).goneView()
        requireView().findViewById<TextView>(R.id.tv_confirm).showView()
        requireView().findViewById<ImageView>(R.id.iv_mask).goneView()
        requireView().findViewById<LinearLayout>(R.id.ll_photo_result).showView()
    }

    private fun bindClickListeners() {
        // Restarts the preview and restores the capture controls; photoBitmap and photoPath keep
        // the last result until a new one replaces them.
        requireView().findViewById<ImageView>(R.id.iv_retake).setSingleClickListener {
            view?.findViewById<CameraLayout>(R.id.camera_view)?.startCamera()
            showCaptureLayout()
        }

        requireView().findViewById<ImageView>(R.id.iv_take_photo).setSingleClickListener {
            if (flashOn) {
                requireView().findViewById<CameraLayout>(R.id.camera_view).torchOn()
            }

            // Grabs one preview frame scaled by a quarter per side, e.g. 1920x1080 becomes
            // 480x270; the result arrives asynchronously in whenAvailable.
            view?.findViewById<CameraLayout>(R.id.camera_view)?.getPreviewStream()?.toBitmap(scaled(0.25f))
                    ?.whenAvailable {
                        // The torch is switched off whether or not flashOn turned it on.
                        requireView().findViewById<CameraLayout>(R.id.camera_view).torchOff()
                        processCapturedPhoto(it)
                        showResultLayout()
                    }
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setSingleClickListener {
            val intent = Intent()
            // When the shown image came from the URL argument, no path extra is added, so the
            // caller gets RESULT_OK with an empty intent.
            if (imageUrl.isEmpty()) {
                intent.putExtra(licensePathKey, photoPath)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.iv_album).setSingleClickListener {
            // The picker is limited to one image; obtainPathResult yields a list, and only its
            // first entry is used.
            val builder = Matisse.from(this@InsurancePhotoFragment)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(1)
                    .imageEngine(ImageLoaderEngine())
                    .thumbnailScale(0.85f)
            RxResult.with(context)
                    .start(builder.createIntent())
                    .map { Matisse.obtainPathResult(it) }
                    .map { it[0] }
                    .subscribe({
                        // Clearing imageUrl makes confirm return the picked path and makes onStart
                        // show the bitmap rather than the URL.
                        imageUrl = ""
                        photoPath = it
                        // The layout work runs 200 ms later through a Handler on the calling
                        // thread's looper.
                        Handler().postDelayed({
                            showResultLayout()
                            requireView().findViewById<CameraLayout>(R.id.camera_view).stopCamera()
                            requireView().findViewById<ImageView>(R.id.iv_photo_result).scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Decoding into photoBitmap lets onStart re-show the result layout
                            // after a stop.
                            photoBitmap = FileUtils.readBitmap(File(it))
                            requireView().findViewById<ImageView>(R.id.iv_photo_result).setImageBitmap(photoBitmap)
                            requireView().findViewById<LinearLayout>(R.id.ll_photo_result).showView()
                        }, 200)
                    }, { it.printStackTrace() })
        }

        // The two flash icons are swapped so only the other one shows, and flashOn mirrors the
        // choice.
        requireView().findViewById<ImageView>(R.id.iv_flash_auto).setSingleClickListener {
            requireView().findViewById<ImageView>(R.id.iv_flash_auto).goneView()
            requireView().findViewById<ImageView>(R.id.iv_flash_close).showView()
            flashOn = true
        }
        requireView().findViewById<ImageView>(R.id.iv_flash_close).setSingleClickListener {
            requireView().findViewById<ImageView>(R.id.iv_flash_auto).showView()
            requireView().findViewById<ImageView>(R.id.iv_flash_close).goneView()
            flashOn = false
        }
    }

    /**
     * A null frame changes nothing here.
     */
    private fun processCapturedPhoto(photoResult: BitmapPhoto?) {
        if (photoResult == null) {
            return
        }
        // 按照片的旋转角度反向旋转，将其转正
        val rotateMatrix = Matrix()
        // Example: a frame reported at 90 degrees is rotated by -90.
        rotateMatrix.setRotate(-photoResult.rotationDegrees.toFloat())
        photoBitmap = Bitmap.createBitmap(photoResult.bitmap, 0, 0, photoResult.bitmap.width, photoResult.bitmap.height,
                rotateMatrix, false)
        view?.findViewById<CameraLayout>(R.id.camera_view)?.stopCamera()
        requireView().findViewById<ImageView>(R.id.iv_photo_result).scaleType = ImageView.ScaleType.CENTER_INSIDE
        requireView().findViewById<ImageView>(R.id.iv_photo_result).setImageBitmap(photoBitmap)
        imageUrl = ""
        // Switches the returned path from any earlier album pick back to this fragment's camera
        // file, which saveBitmap then writes.
        photoPath = cameraPath
        saveBitmap(photoBitmap)
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        // Compression is handed to ThreadUtil. The lambda reads photoPath when it runs and returns
        // null for its Void result.
        ThreadUtil.executeAndReturn(Callable<Void?> {
            BitmapCompressor.compressToFile(bitmap, photoPath)
            null
        })
    }

    companion object {
        /**
         * Key of the result extra that carries photoPath.
         */
        val licensePathKey = "register_license_path"

        /**
         * Key of the fragment argument that holds an existing image URL.
         */
        val licenseUrlKey = "register_license_url"

        /** Extra and argument key of the order whose photo is taken. */
        fun orderIdKey() = "order_id"
    }
}
