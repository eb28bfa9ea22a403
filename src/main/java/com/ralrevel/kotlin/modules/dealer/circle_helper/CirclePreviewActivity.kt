package com.ralrevel.kotlin.modules.dealer.circle_helper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.data.CarDealerCard
import com.ralrevel.price.data.ImgText
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import java.io.File
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_circle_preview.*
import org.jetbrains.anko.doAsync

/**
 * Shows the preview image with the dealer card. The card is fetched again whenever the screen
 * returns from the stopped state.
 */
class CirclePreviewActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.activity_circle_preview
    override fun initViews(savedInstanceState: Bundle?) {
        tag_list_layout.setBackgroundColor(Color.BLACK)
        scroll_offset.removeView(tag_adapter)
        // The launching intent must carry an ImgText under "info", or this throws.
        val imgText: ImgText = intent.getParcelableExtra("info")!!
        iv_img.loadImage(imgText.pic_url)
        iv_img.setSingleClickListener { onBackPressed() }
    }

    override fun initData() {
        val uuid: String = SharedUtil.getString(mContext, "uuid_key") ?: ""
        // The signature covers the literal prefix "uuid" plus the value, so it must be built from
        // the same uuid sent below.
        val uuidSign = Crypt.b(mContext, "uuid$uuid")
        HttpUtil.Builder("pro/v2/home/card")
                .Params("uuid", uuid)
                .Params("sign", uuidSign)
                .Obget().applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mContext) }
                .map {
                    // Resolve the card type, dropping wildcard arguments before parsing
                    val type = object : TypeToken<CarDealerCard>() {}.type
                    // Gson gets a type with no wildcard arguments, either the raw type or one with
                    // wildcards removed.
                    val rawType = if (type is ParameterizedType && isWildcard(type)) {
                        type.rawType
                    } else {
                        removeWildcards(type)
                    }
                    Gson().fromJson<CarDealerCard>(it.data, rawType)
                }
                .subscribe(this::setData) { e ->
                    showBadNetworkView()
                    HttpUtil.showError(mContext)
                    e.printStackTrace()
                }

    }

    /**
     * Reloads the card after returning from another screen, so the shown details are current.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    private fun setData(card: CarDealerCard) {
        tv_name.text = card.name
        tv_user_type.text = card.userType
        tv_tel.text = card.tel
        iv_qrcode.loadImage(card.qrCode)
        // The label is hidden only for cert status "0" or "2". Any other value, including null,
        // shows it.
        tv_user_type.showOrGone(card.certStatus != "0" && card.certStatus != "2")
        val shareToMedia = { media: String ->

            EventTracker(mContext).addParam("来源", "分享到外部")
                    .track("分享展业海报")

            showError("正在生成分享图片")
            val v = drawToBitmap(cl_content)
            hideLoading()

            ShareUtil.shareImage2WeXin(this, media, card.share.title, v)
        }

    }

    /**
     * The view must already be laid out. A zero width or height makes createBitmap throw.
     * ARGB_8888 uses 4 bytes per pixel, so 1080x1920 takes about 8.3 MB.
     */
    private fun drawToBitmap(view: View): Bitmap {
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        // The white fill makes transparent areas white in the exported image.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return b

    }

    private fun saveImageToGallery() {
        showError("正在合成图片")
        doAsync {
            //存储到相册
            val b = drawToBitmap(cl_content)

            val imagePath = BitmapCompressor.getImagePath(mContext)
            BitmapCompressor.saveBitmap(b, imagePath)

            // Asks the media scanner to index the saved file so it appears in the gallery.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(File(imagePath))
            intent.data = uri
            sendBroadcast(intent)

            // View updates must run on the main thread.
            runOnUiThread {
                hideLoading()
                showMessage("图片已保存到photos文件夹")
            }
        }
    }
}
