/*
 * Previews one image whose path arrives in the "pic" extra, and lets the user replace it through
 * the photo picker, edit it in the mosaic screen, or delete it. Replacing and mosaic editing go
 * through updatePath, which keeps the path field and the displayed image in step. Whatever path is
 * held when the user leaves is handed back as the "pic" result.
 */
package com.ralrevel.kotlin.component

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.modules.cars.MosaicActivity
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.result.ActivityResultStarter
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_single_preview.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk27.coroutines.onClick

class SinglePreviewActivity : MVPActivity() {
    lateinit var path: String
    /**
     * Read from the "mask" extra, defaulting to -1, and only passed on to the portrait picker.
     */
    var mask: Int = -1


    override fun initViews(savedInstanceState: Bundle?) {
        contentView.backgroundColor = Color.BLACK
    }

    override fun initData() {
        path = intent.getStringExtra("pic")
        mask = intent.getIntExtra("mask", -1)
        showImage(path)

        setTitleText("预览")

        tv_replace.onClick {
            PhotoPicker.showPortraitPicker(contentView, this@SinglePreviewActivity, mask) {
                updatePath(it)
            }
        }
        tv_mosaic.onClick {

            // Binding until DESTROY drops the pending mosaic result if this screen is destroyed
            // first.
            ActivityResultStarter.with(this@SinglePreviewActivity)
                .request(Intent(this@SinglePreviewActivity, MosaicActivity::class.java), "path" to path)
                .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                .subscribe({ updatePath(it.getStringExtra("path")) }, { it.printStackTrace() })
        }
        tv_delete.onClick {
            path = ""
            onBackPressed()
        }
    }

    fun updatePath(path: String) {
        // The qualified this is needed because the parameter shadows the field.
        this@SinglePreviewActivity.path = path
        showImage(path)
    }

    // Remote images load directly, local paths need the file scheme
    fun showImage(path: String) {
        if (path.startsWith("http"))
            img_pic.loadImage(path)
        else
            img_pic.loadImage("file://$path")
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The result is always RESULT_OK, so the caller must inspect the returned path to see what
        // changed.
        setResult(Activity.RESULT_OK, intent.putExtra("pic", path))
        super.onBackPressed()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_single_preview
    }


}
