/*
 * Loads an image into a MosaicView so the user can paint a mosaic over it, then saves the result
 * and returns its path. The path comes from the "path" extra. Values that start with "http" are
 * fetched on a background thread and handed to the view on the UI thread, while any other value is
 * decoded directly from a file. The recovery button resets the view to the loaded bitmap. The save
 * button writes the view's mosaic bitmap to a new path and finishes with RESULT_OK, returning that
 * path under the same "path" key.
 */
package com.ralrevel.kotlin.modules.cars

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.component.MosaicView
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.ImageUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick

class MosaicActivity : MVPActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.title = "马赛克"
        rootLayout.backgroundColor = 0xff000000.toInt()
        findViewById<MosaicView>(R.id.mosaic_view).strokeWidth = 60f
    }

    var imagePath = ""

    override fun initData() {
        imagePath = intent.getStringExtra("path")
        // Shared by the loader and both click handlers, so recovery restores whichever bitmap was
        // loaded.
        var bp: Bitmap? = null
        if (imagePath.startsWith("http")) {
            doAsync {
                showLoading()
                bp = ImageUtil.getFileBitmap(imagePath)
                runOnUiThread {
                    hideLoading()
                    findViewById<MosaicView>(R.id.mosaic_view).setSourceBitmap(bp)
                    findViewById<MosaicView>(R.id.mosaic_view).invalidate()
                }
            }
        } else {
            bp = BitmapFactory.decodeFile(imagePath)
            findViewById<MosaicView>(R.id.mosaic_view).setSourceBitmap(bp)
        }
        findViewById<TextView>(R.id.tv_recovery).onClick {
            findViewById<MosaicView>(R.id.mosaic_view).reset()
            findViewById<MosaicView>(R.id.mosaic_view).setSourceBitmap(bp)
        }
        findViewById<TextView>(R.id.tv_save).onClick {
            // imagePath is reassigned here, so after saving it holds the output path rather than
            // the source path.
            imagePath = ImageUtil.getPhotoSavePath(mContext)
            BitmapCompressor.saveBitmap(findViewById<MosaicView>(R.id.mosaic_view).mosaicBitmap, imagePath)
            setResult(Activity.RESULT_OK, Intent().putExtra("path", imagePath))
            finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_mosaic
}
