/*
 * Full-screen image viewer on a black background. It pages through image paths or URLs passed in
 * the intent and starts at a given index. Each page loads its image through the shared image
 * loader behind a spinning overlay, and tapping the photo closes the screen. A long press asks for
 * storage permissions and then saves that image to the album. Remote URLs are downloaded and local
 * paths are decoded, the file is written off the main thread, and the media scanner is told about
 * it. A 1-based "current/total" label follows the selected page.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.component.image.LoadCallback
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.imui.input.ViewPagerAdapter
import com.branerio.permission.PermissionRequest
import com.peldevia.utillibrary.FileUtils
import kotlinx.android.synthetic.main.activity_preview_down.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import uk.co.senab.photoview.PhotoView
import java.io.File

class PreviewDownActivity : MVPActivity() {
    /**
     * Read from the "is_avatar" extra. When true, a failed load shows the default head image
     * instead of an empty page.
     */
    var isAvatar:Boolean = false
    override fun initViews(savedInstanceState: Bundle?) {
        contentView.backgroundColor = Color.BLACK
    }
    override fun getLayoutId() = R.layout.activity_preview_down
    override fun initData() {
        titleBar.visibility = View.GONE
        statusBarView.visibility = View.GONE
        // The "list" extra supplies the image sources. imgList has to be assigned here, before the
        // adapter and the counter label read it.
        imgList =
            intent.getStringArrayListExtra("list")
        isAvatar = intent.getBooleanExtra("is_avatar", false)
        view_pager.adapter = ViewPagerAdapter<String>(mContext)
            .list(imgList)
            .layoutId(R.layout.item_preview_down_pager)
            .bindViewData { view, t, p ->
                val c = t
                val image = view.findViewById<ImageView>(R.id.iv_image)
                val loadingView = view.findViewById<View>(R.id.rl_loading)
                val circleImage = view.findViewById<ImageView>(R.id.iv_content_circle)
                // Saving needs both storage permissions, and loadImage runs only from onGranted.
                image.onLongClick {
                    PermissionRequest.request(
                        this@PreviewDownActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                        .onGranted { loadImage(c) }
                }
                (image as PhotoView).setOnPhotoTapListener { _, _, _ ->
                    onBackPressed()
                }
                // This is a local function so the failure path can call it again. Tapping a failed
                // page retries the same source.
                fun loadCurrent() {
                    loadingView.showView()
                    var loadingAnimation: Animation = AnimationUtils.loadAnimation(
                        mContext,
                        R.anim.assess_loading
                    )
                    circleImage.startAnimation(loadingAnimation)
                    ImageLoaderProvider.getLoader().loadWithCallback(
                        this,
                        c,
                        image,
                        object : LoadCallback {
                            override fun onLoadSuccess() {
                                loadingView.goneView()
                                circleImage.clearAnimation()
                            }


                            override fun onLoadStart() = true
                            // On this callback the overlay and animation are cleared, and avatars
                            // fall back to head_default. A click listener is then added that
                            // reruns loadCurrent.
                            override fun isCancelled(): Boolean {
                                loadingView.goneView()
                                circleImage.clearAnimation()
                                if (isAvatar) {
                                    image.loadImageResource(R.drawable.head_default)
                                }
                                image.onClick {
                                    loadCurrent()

                                }
                                return true
                            }

                        }
                    )
                }
                loadCurrent()
            }
            .notifyDataSetChangedListener {
                // Refreshes the counter from the pager's current item whenever the adapter data
                // changes.
                val position = view_pager.currentItem
                tv_img_position.text = "${position + 1}/${imgList.size}"
            }
        // The "index" extra defaults to 0. It is applied after the adapter is set, so the pager
        // already has pages to select.
        view_pager.currentItem = intent.getIntExtra("index", 0)
        // With zero or one image the counter is hidden, for example when a single avatar is
        // previewed.
        if (imgList.size <= 1) {
            tv_img_position.visibility = View.GONE
        } else {
            tv_img_position.visibility = View.VISIBLE
        }
        // Shown 1-based, so page index 2 of 5 images reads "3/5".
        tv_img_position.text = "${view_pager.currentItem + 1}/${imgList.size}"
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(i: Int) {

            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }

            // Keeps the counter in step with swipes, using the same 1-based format.
            override fun onPageSelected(position: Int) {
                tv_img_position.text = "${position + 1}/${imgList.size}"
            }
        })
    }
    // 保存图片到相册
    private fun loadImage(c:String) {
        showLoading()
        // A source starting with "http" is downloaded inside doAsync. Any other source is treated
        // as a local file path.
        if (c.startsWith("http")) {
            doAsync {
                showLoading()
                try {
                    // A null bitmap and a thrown exception both end the same way: hideLoading and
                    // a failure message, posted to the UI thread.
                    val bitmap: Bitmap? = FileUtils.getBitmap(c)
                    if (bitmap != null) {
                        saveBitmapToAlbum(bitmap)
                    } else {
                        runOnUiThread {
                            hideLoading()
                            showMessage("图片保存失败")
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        hideLoading()
                        showMessage("图片保存失败")
                    }
                }
            }
        } else {
            // The local file is decoded on the calling thread, and only the save goes to doAsync.
            // If decoding returns null, the failure message is shown at once.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(c)
            if (bitmap != null) {
                doAsync { saveBitmapToAlbum(bitmap) }
            } else {
                hideLoading()
                showMessage("图片保存失败")
            }
        }
    }
    /**
     * Both callers run this inside doAsync, so the closing UI work is posted with runOnUiThread.
     */
    private fun saveBitmapToAlbum(bitmap: Bitmap) {
        // The path from createSavePath is used both for writing the bitmap and for the scan
        // broadcast, so the saved file is the one that appears in the gallery.
        var n = BitmapCompressor.createSavePath(mContext)
        BitmapCompressor.saveBitmap(bitmap,n)
        //更新系统相册
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(n))
        intent.data = uri
        this@PreviewDownActivity.sendBroadcast(intent)

        //通知UI主线程
        runOnUiThread() {
            hideLoading()
            showMessage("图片已保存到photos文件夹")
        }
    }
    /**
     * Image sources from the "list" extra. Being lateinit, it throws if it is read before initData
     * assigns it.
     */
    lateinit var imgList:ArrayList<String>
}
