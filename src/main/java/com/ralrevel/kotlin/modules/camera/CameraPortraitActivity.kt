/*
 * Runs a full-screen camera screen that shoots up to a caller-given number of photos behind an
 * optional mask image, then hands their file paths back to the caller under the "pathList" extra.
 * CAMERA permission gates openCamera, which builds the Fotoapparat instance. enableFlash and
 * disableFlash start and stop that camera around each shot and in onStart and onStop, with flashOn
 * recording whether it is running. Each shot is processed, compressed and previewed in iv_img, and
 * the next, finish and re-take views then keep it in photoPaths or discard it. An optional album
 * button instead picks one gallery image, compresses it and returns straight away.
 */
package com.ralrevel.kotlin.modules.camera

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.ImageLoaderEngine
import com.ralrevel.kotlin.help.LubanImageCompressor
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.result.RxActivityResult
import com.peldevia.utillibrary.FileUtils
import com.trello.rxlifecycle.android.ActivityEvent
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.*
import java.io.File
import kotlinx.android.synthetic.main.activity_camera_portrait.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class CameraPortraitActivity : MVPActivity() {

    /**
     * Path of the most recent shot: the compressed copy, or the processed original when
     * compression throws or gives an empty result.
     */
    var photoPath: String? = null
    /**
     * Paths accepted so far and sent back as "pathList"; its size drives the index label and
     * whether next is offered.
     */
    val photoPaths = ArrayList<String>()
    private var camera: Fotoapparat? = null
    /**
     * True between this activity's camera.start() and camera.stop() calls, so enableFlash and
     * disableFlash never start or stop the camera twice in a row.
     */
    private var flashOn: Boolean = false

    override fun getLayoutId() = R.layout.activity_camera_portrait

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.goneView()
        statusBarView.setBackgroundResource(android.R.color.black)
        showLoadingWithMessage("正在压缩...")

        // Zero, -1 or any negative mask id leaves the mask image as laid out; maxCount defaults to
        // one photo, which also keeps the index label hidden.
        val maskRes = intent.getIntExtra("maskRes", -1)
        val maxCount = intent.getIntExtra("maxCount", 1)

        if (maskRes > 0)
            iv_mask.setImageResource(maskRes)
        if (maxCount > 1) {
            tv_index.showView()
            tv_index.setText("1/$maxCount")
        }

        cb_flash_light.onCheckedChange { compoundButton, isChecked ->
            try {
                // Switches the torch on the live camera; with a null camera the safe call does
                // nothing.
                this@CameraPortraitActivity.camera?.updateConfiguration(UpdateConfiguration(ifElse(isChecked, torch(), off())));
            } catch (e: Exception) {
                showMessage("闪光灯异常，请检查APP的相机设置")
            }
        }

        v_back.onClick {
            onBackPressed()
        }

        v_take.setSingleClickListener {
            // Restarts the camera if an earlier shot or onStop stopped it.
            enableFlash()
            if (this@CameraPortraitActivity.camera.isNull()) return@setSingleClickListener
            var path: String? = FileUtils.createPhotoPath(mContext)
            camera!!.takePicture()
                    .saveToFile(File(path))
                    .whenAvailable {
                        if (it != null) {
                            // The path returned by processPhoto replaces the saved-file path for
                            // both compression and the fallback below.
                            path = FileUtils.processPhoto(path!!)
                            // Compression reads the processed file and writes into filesDir; if it
                            // throws, photoPath is cleared so this shot's uncompressed file is used.
                            photoPath = try {
                                LubanImageCompressor.compressImage(mContext, path!!, filesDir)
                            } catch (e: Exception) {
                                null
                            }
                            // Fall back to the uncompressed photo
                            if (photoPath.isNullOrEmpty()) {
                                photoPath = path
                            }
                            val bitmap = BitmapFactory.decodeFile(photoPath)
                            if (bitmap != null)
                                ImageLoaderProvider.getLoader().showBitmap(this@CameraPortraitActivity, bitmap, iv_img)
                            iv_mask.goneView()
                            tv_re_take.showView()
                            v_take.goneView()
                            tv_finish.showView()
                            // Next is offered only while more shots remain after this one: with
                            // maxCount 3, the first two shots see sizes 0 and 1, both below 2, but
                            // the third sees 2 and gets only finish.
                            if (maxCount > 1 && photoPaths.size < maxCount - 1)
                                tv_next.showView()
                            // Stops the camera while the shot is reviewed and hides the torch
                            // checkbox.
                            disableFlash()
                        }
                    }
        }
        tv_re_take.onClick {
            enableFlash()
            // photoPath keeps the earlier shot until the next capture overwrites it.
            resetCaptureViews()
        }
        tv_next.setSingleClickListener {
            enableFlash()
            if (photoPath == null)
                return@setSingleClickListener
            photoPaths.add(photoPath!!)
            if (maxCount > 1) {
                // Shows the number of the shot about to be taken, e.g. after the first accepted
                // photo of 3 it reads 2/3.
                tv_index.text = "${photoPaths.size + 1}/$maxCount"
                resetCaptureViews()
                return@setSingleClickListener
            }
            // Reached only when maxCount is 1 or less, returning the list at once.
            setResult(RESULT_OK, Intent().putExtra("pathList", photoPaths))
            finish()
        }

        tv_finish.onClick {
            // With no pending shot, earlier accepted shots are returned if there are any;
            // otherwise the screen closes without setting a result here.
            if (photoPath == null) {
                if (photoPaths.isNotEmpty())
                    setResult(RESULT_OK, Intent().putExtra("pathList", photoPaths))
                finish()
            } else {
                photoPaths.add(photoPath!!)
                setResult(RESULT_OK, Intent().putExtra("pathList", photoPaths))
                finish()
            }
        }

        // The album button is hidden unless the caller passes album=true.
        v_album.showOrGone(intent.getBooleanExtra("album", false))
        v_album.onClick {
            PermissionRequest.create(this@CameraPortraitActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(PermitCallback {
                        RxActivityResult.with(mContext).startForResult(Matisse.from(this@CameraPortraitActivity)
                                .choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(ImageLoaderEngine())
                                .thumbnailScale(0.85f).createIntent()).map {
                            Matisse.obtainPathResult(it)
                        }.map {
                            // Only the first selected path is compressed, matching
                            // maxSelectable(1).
                            LubanImageCompressor.compressImage(mContext, it[0], filesDir)
                        }.compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe({
                                    photoPaths.add(it)
                                    setResult(RESULT_OK, Intent().putExtra("pathList", photoPaths))
                                    finish()
                                }, {
                                    it.printStackTrace()
                                })
                    })
        }

        // The camera opens only after CAMERA permission; refusal closes the screen. The loading
        // overlay shown at start is taken down once the camera is opened.
        PermissionRequest.create(this, Manifest.permission.CAMERA).onResult(PermitCallback {
            openCamera()
            dismissLoading()
            // flashOn is set before camera.start() so the enableFlash call from onStart does not call
            // it a second time.
            flashOn = true; camera?.start()
        }, RefuseCallback {
            finish()
        })
    }

    private fun openCamera() {
        try {
            // If building throws, camera stays null, so the shutter returns early and the flash
            // helpers skip the camera.
            camera = Fotoapparat.with(mContext).into(camera_view).focusMode(firstAvailable(
                    continuousFocusVideo(), autoFocus(), continuousFocusPicture()
            )).build()
        } catch (e: Exception) {
            showMessage("相机打开异常，请检查APP的相机设置")
        }
    }

    fun resetCaptureViews() {
        iv_mask.showView()
        // An empty BitmapDrawable clears the previous shot from the preview.
        iv_img.setImageDrawable(BitmapDrawable())
        tv_next.goneView()
        tv_finish.goneView()
        tv_re_take.goneView()
        v_take.showView()
    }

    /**
     * Called before each capture action and from onStart, so the preview resumes after a review or
     * after the activity comes back to the foreground.
     */
    private fun enableFlash() {
        if (this@CameraPortraitActivity.camera.isNotNull()) {
            // camera.start() is called only when camera.isAvailable(back()) returns true and flashOn is false;
            // the checkbox is shown either way.
            if (this@CameraPortraitActivity.camera!!.isAvailable(back())) {
                if (!flashOn) {
                    flashOn = true; camera?.start()
                }
            }
        }
        cb_flash_light.showView()
    }

    /**
     * Stops the camera only if this activity started it, and always hides the torch checkbox.
     */
    private fun disableFlash() {
        if (this@CameraPortraitActivity.camera.isNotNull()) {
            if (this@CameraPortraitActivity.camera!!.isAvailable(back())) {
                if (flashOn) {
                    flashOn = false; camera?.stop()
                }
            }
        }

        cb_flash_light.goneView()
    }

    override fun onStart() {
        super.onStart()
        // Resumes the preview stopped in onStop; does nothing while the camera is not yet built.
        enableFlash()
    }

    override fun onStop() {
        super.onStop()
        disableFlash()
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK with an Intent that carries no pathList extra, even after
        // photos were accepted.
        setResult(RESULT_OK, Intent())
        super.onBackPressed()
    }
}
