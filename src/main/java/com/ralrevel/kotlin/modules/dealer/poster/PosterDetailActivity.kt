/*
 * Shows a swipeable set of poster images passed in the intent, fetches the user's dealer card and
 * fills the name, type, phone and QR code views, then lets the user save or share the cl_content
 * area as a bitmap. initViews builds the pager from intent extras. initData runs again on every
 * onRestart and sends the card through an Rx chain (string to BaseModel, status filter, Gson
 * parse) to bindCard. bindCard wires the click handlers, and both saving and sharing render the
 * same layout with drawViewToBitmap.
 */
package com.ralrevel.kotlin.modules.dealer.poster

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.data.CarDealerCard
import com.ralrevel.price.data.ImgText
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.branerio.imui.input.ViewPagerAdapter
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.ViewPagerFixed
import rx.functions.Func1
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.doAsync

class PosterDetailActivity : MVPActivity() {
    /**
     * Filled from the "title" extra in initViews and sent only with the share tracking event; it
     * stays empty when the extra is absent.
     */
    private var posterTitle = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_poster_detail
    }

    override fun initViews2() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("展业海报")
        titleBar.applyDefaultStyle()
        // The "list" extra is required, because a null from the intent cannot be assigned to this
        // non-null List type and fails at once.
        val list: List<ImgText> = intent.getParcelableArrayListExtra("list")
        posterTitle=intent?.getStringExtra("title")?:""
        val view_pager = findViewById<ViewPagerFixed>(R.id.view_pager)

        view_pager.adapter = ViewPagerAdapter<ImgText>(context).list(list).layoutId(R.layout.item_img).bindViewData(PicBinder)
        // The first page shown comes from the "index" extra and defaults to 0, the first poster.
        findViewById<ViewPagerFixed>(R.id.view_pager).currentItem = intent.getIntExtra("index", 0)
    }

    override fun initData() {
        val uuid = SharedUtil.getString(context, "uuid_key") ?: ""
        // The sign is Crypt.b applied to "uuid" joined with the stored uuid, so it changes
        // whenever the saved uuid changes.
        val sign = Crypt.b(context, "uuid" + uuid)
        // A response that trueStatus rejects is dropped by the filter, and in that case bindCard
        // is never called. Errors dismiss the loading view and show the generic HTTP error.
        HttpUtil.Builder("pro/v2/home/card")
                .Params("uuid", uuid)
                .Params("sign", sign)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(ToBaseModel)
                .filter { it.trueStatus(context) }
                .map(CardParser)
                .subscribe({ bindCard(it) }, {
                    dismissLoading()
                    HttpUtil.showError(context)
                    it.printStackTrace()
                })
    }

    override fun onRestart() {
        super.onRestart()
        // Fetches the card again whenever the activity comes back to the front, for example after
        // the certification flow opened from the label, so new certification state shows up.
        initData()
    }


    private fun bindCard(card: CarDealerCard) {
        findViewById<TextView>(R.id.tv_name).text = card.name
        findViewById<TextView>(R.id.tv_user_type).text = card.userType
        findViewById<TextView>(R.id.tv_tel).text = card.tel
        findViewById<ImageView>(R.id.iv_qrcode).loadImage(card.qrCode)

        // For example, certStatus "1" shows both the user type and the label, "0" shows only the
        // label, "2" shows neither, and "3" shows only the user type.
        findViewById<TextView>(R.id.tv_user_type).showOrGone(card.certStatus != "0" && card.certStatus != "2")

        findViewById<TextView>(R.id.tv_label).showOrGone(card.certStatus == "0" || card.certStatus == "1")
        findViewById<TextView>(R.id.tv_label).text = card.certMsg + ">"

        findViewById<TextView>(R.id.tv_label).setSingleClickListener {
            EventTracker(context).put("来源","展业海报预览页").track("进入认证模块")
            AuthRepository.loadCertAndRoute(context,this)
        }

        findViewById<TextView>(R.id.tv_save).setSingleClickListener {
            // Saving needs storage permissions, and generatePosterImage is called only from the
            // granted callback.
            PermissionRequest.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(object : PermitCallback {
                        override fun permit() {
                            EventTracker(context).put("来源","下载到本地").track("分享展业海报")
                            generatePosterImage()
                        }
                    })
        }

        // A new ShareAction is built for each bound card, so both share buttons use the latest
        // card's share title.
        val shareAction = ShareAction(card)
        findViewById<TextView>(R.id.tv_wechart).setSingleClickListener { shareAction.shareTo("wechart") }
        findViewById<TextView>(R.id.tv_circle).setSingleClickListener { shareAction.shareTo("circle") }
    }

    private object ToBaseModel : Func1<String, BaseModel> {
        override fun call(it: String): BaseModel {
            return BaseModel(it)
        }
    }

    private class CardTypeToken : TypeToken<CarDealerCard>()
    /**
     * Turns the BaseModel's data string into a CarDealerCard with Gson. CarDealerCard has no type
     * arguments, so the token's type is not a ParameterizedType and the removeWildcards branch is
     * taken.
     */
    private object CardParser : Func1<BaseModel, CarDealerCard> {
        override fun call(it: BaseModel): CarDealerCard {
            val data: String = it.data
            val type: Type = CardTypeToken().type
            // wildcard parameterized types are parsed by their raw type
            val parseType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeWildcards(type)
            return Gson().fromJson(data, parseType)
        }
    }

    /**
     * Draws the view at its current laid-out size over a white fill, so transparent areas come out
     * white. The view must already be measured, because createBitmap throws on a zero width or
     * height.
     */
    private fun drawViewToBitmap(view: View): Bitmap {
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return b
    }

    private fun generatePosterImage() {
        showError("正在合成图片")
        // The render, the file write and the media scan broadcast all run in the background block.
        // The UI is touched again only inside runOnUiThread, to hide the progress and confirm the
        // save.
        doAsync {
            val b = drawViewToBitmap(findViewById<ConstraintLayout>(R.id.cl_content))
            val savePath = BitmapCompressor.createSavePath(context)
            BitmapCompressor.saveBitmap(b, savePath)
            //通知相册更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(File(savePath))
            intent.data = uri
            sendBroadcast(intent)

            runOnUiThread {
                hideLoading()
                showMessage("图片已保存到photos文件夹")
            }
        }
    }

    /**
     * Sharing renders on the click's thread and asks for no permission. The media value, "wechart"
     * or "circle" from the two buttons, is passed to ShareUtil unchanged.
     */
    private inner class ShareAction(val card: CarDealerCard) {
        fun shareTo(media: String) {
            EventTracker(context).put("图片标题",posterTitle).put("来源","分享到外部").track("分享展业海报")

            showError("正在生成分享图片")
            val b = drawViewToBitmap(findViewById<ConstraintLayout>(R.id.cl_content))
            hideLoading()
            ShareUtil.shareImage2WeXin(this@PosterDetailActivity, media, card.share.title, b)
        }
    }

    /**
     * Binds each pager page. The root of item_img is cast to ImageView, so that layout's root must
     * be an ImageView or convert throws.
     */
    private object PicBinder : ViewPagerAdapter.ViewBind<ImgText> {
        override fun convert(itemView: View, t: ImgText, pos: Int) {
            (itemView as ImageView).loadImage(t!!.pic_url)
        }

    }
}
