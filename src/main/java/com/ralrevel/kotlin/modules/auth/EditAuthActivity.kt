/*
 * Full-screen crop screen that loads the image file named by the imagePath extra, scales it to fit
 * the display and shows it in a ZoomImageView. On commit it saves the shaded region to a new file
 * and returns that file's location in the path extra with RESULT_OK. The round extra switches both
 * the shade and the crop to the circular form.
 */
package com.ralrevel.kotlin.modules.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.component.ZoomImageView
import com.ralrevel.price.modules.MVPActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class EditAuthActivity : MVPActivity() {
    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The title bar and status bar view are removed from the base layout so the image fills
        // the full-screen window.
        rootLayout.removeView(titleBar as View?)
        rootLayout.removeView(statusBarView)

        var bitmap = BitmapFactory.decodeFile(intent.getStringExtra("imagePath").orEmpty())
        bitmap = scaleBitmap(bitmap)
        val round = intent.getBooleanExtra("round", false)
        // The same round flag later chooses getCircleShadeBitmap over getRectShadeBitmap, so the
        // shade shown and the crop saved stay in step.
        if (round) {
            findViewById<ZoomImageView>(R.id.zoom_image).setShadeType(0)
        }
        findViewById<ZoomImageView>(R.id.zoom_image).setImageBitmap(bitmap)

        findViewById<TextView>(R.id.tv_cancel).onClick {
            finish()
        }

        findViewById<TextView>(R.id.tv_commit).onClick {
            var bm2: Bitmap? = null
            if (round) {
                bm2 = findViewById<ZoomImageView>(R.id.zoom_image).getCircleShadeBitmap()
            } else {
                bm2 = findViewById<ZoomImageView>(R.id.zoom_image).getRectShadeBitmap()
            }
            val temp = BitmapCompressor.createFilePath(this@EditAuthActivity)
            BitmapCompressor.saveBitmap(bm2, temp)
            // Callers read the saved file location from the path extra, the key IntentPathMapper
            // looks up.
            setResult(Activity.RESULT_OK, Intent().putExtra("path", temp))
            finish()
        }

    }

    /** Scales the bitmap down so its longer side fits the longer side of the screen. */
    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val bm: Bitmap
        val dm = resources.displayMetrics
        val limit = Math.max(dm.heightPixels, dm.widthPixels)
        val source = Math.max(bitmap.height, bitmap.width)

        val m = Matrix()
        // Only images larger than the screen are shrunk. For example, a 4000x3000 bitmap on a
        // 1920x1080 screen gives a ratio of 1920/4000 = 0.48, which yields 1920x1440, while
        // smaller images keep scale 1.
        if (source - limit > 0) {
            val ratio = limit * 1f / source
            m.setScale(ratio, ratio)
        }
        bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (bitmap != bm) {
            bitmap.recycle()
        }
        return bm
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_edit
    }

}
