/*
 * Shows a paged list of image-and-text posts from the server and lets the user share one as a
 * composed poster. Sharing needs storage permission and a loaded dealer card. The card is cached
 * in dealerCard, which loadDealerCard fills either at startup or on the first share. shareOnCircle
 * then composes the poster off the main thread, copies the post text to the clipboard and passes
 * the bitmap to the system share helper. Paging state lives in page: it is reset to 1 on refresh
 * and advanced after each successful load.
 */
package com.ralrevel.kotlin.modules.dealer.circle_helper

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.CarDealerCard
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.ImgText
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.SystemShareUtil
import com.common.crypt.Crypt
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.FileUtils
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_circle_helper.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class CircleHelperActivity : MVPActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_circle_helper

    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("朋友圈助手")
        // The refresh listener calls loadPosters(true) and the load-more listener calls
        // loadPosters(false); the page size of 30 matches the page_size sent in loadPosters.
        refresh_layout.setAdapter(ListViewAdapter<ImgText>(mContext)
                .setLayoutId(R.layout.item_circle_helper_list)
                .setConverter { h, i -> bindViewData(h as Holder, i) })
                .setPageSize(30)
                .setShowBackToTop(true)
                .setRefreshListener { loadPosters(true) }
                .setLoadMoreListener { loadPosters(false) }
                .refresh()
        refresh_layout.listView.dividerHeight = dip(.5f)
        refresh_layout.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)


        // Opens the tutorial page, whose URL is built from the server base.
        v_helper.setSingleClickListener({
            startActivity<SimpleWebViewActivity>(
                    "url" to DataLoader.BASE_SERVER + "/h5pages/H5pages/circleUseTutorials")
        })
    }

    /**
     * Row converter for the list: it binds the image and text, and wires the share button and the
     * image preview to this row's item.
     */
    fun bindViewData(holder: Holder, item: ImgText) {
        holder.getView<ImageView>(R.id.iv_img).loadImage(item.pic_url)
        holder.setText(R.id.tv_content, item.content)
        holder.getView<TextView>(R.id.tv_share)
                .setSingleClickListener({
                    // The share path runs only after both storage permissions are granted; the
                    // second callback passed is empty, so nothing happens on denial.
                    PermissionRequest.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .execute({
                                EventTracker(mContext).addParam("来源", "朋友圈助手列表").track("分享朋友圈助手")
                                EventTracker(mContext).addParam("图片标题", item.title).track("分享朋友圈助手")
                                // The loading message shown here is hidden later by shareOnCircle,
                                // or by the failure paths in loadDealerCard.
                                showLoadingWithMessage("生成图片中...")
                                // When the card is not cached yet, loadDealerCard(item) fetches it
                                // and then shares this item; otherwise the share starts at once.
                                if (dealerCard == null) {
                                    loadDealerCard(item)
                                } else {
                                    shareOnCircle(item)
                                }
                            }, {})
                })
        holder.getView<ImageView>(R.id.iv_img)
                .setSingleClickListener({
                    startActivity<CirclePreviewActivity>("info" to item)
                })
    }

    /**
     * The 1-based number of the next page to request.
     */
    var page = 1

    override fun initData() {
        // Preloads the card with no pending item, so it is only cached and no share follows.
        loadDealerCard()
    }

    /**
     * Stays null until loadDealerCard succeeds; composePoster dereferences it, so it must be set
     * before a poster is composed.
     */
    var dealerCard: CarDealerCard? = null

    /**
     * 分享到朋友圈
     */
    private fun shareOnCircle(item: ImgText) {
        // Both bitmaps are fetched and drawn on a background thread; hiding the loader, the
        // clipboard and the share run back on the UI thread.
        doAsync {
            val poster = composePoster(item.pic_url)
            runOnUiThread {
                hideLoading()
                // A null poster means either the post image or the QR code bitmap could not be
                // obtained.
                if (poster == null) {
                    HttpUtil.showError(mContext)
                } else {
                    val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("text", item.content))
                    showToast("文字已复制，可直接粘贴")
                    mContext?.let { SystemShareUtil.shareWeChatFriendCircle(it, "", "", poster) }
                }
            }

        }
    }

    /**
     * A non-null text means a share is waiting on the card, so a successful load goes straight on
     * to sharing it.
     */
    fun loadDealerCard(text: ImgText? = null) {
        // Falls back to an empty uuid when none is stored; the sign is computed over "uuid"
        // followed by that uuid.
        val uuid = SharedUtil.getString(mContext, "uuid_key") ?: ""
        val sign = Crypt.encrypt(mContext, "uuid" + uuid)
        HttpUtil.Builder("pro/v2/home/card")
                .Params("uuid", uuid)
                .Params("sign", sign)
                .Obget()
                .applySchedulers()
                .map { BaseModel(it) }
                .filter { it -> it.trueStatus(mContext).also { ok -> if (!ok && text != null) hideLoading() } }
                .map {
                    val type = object : TypeToken<CarDealerCard>() {}.type
                    // 泛型带通配符时取原始类型
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    // Parses the response data into the card using the type worked out above.
                    Gson().fromJson<CarDealerCard>(it.data, rawType)
                }
                .subscribe({
                    dealerCard = it
                    text ?: return@subscribe
                    shareOnCircle(text)
                }, {
                    hideLoading()
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
    }

    /**
     * Fetches one page of posts marked for the circle; refresh restarts from page 1 and replaces
     * the list, otherwise the page is appended.
     */
    fun loadPosters(refresh: Boolean) {
        if (refresh) page = 1
        HttpUtil.Builder("pro/v1/promote-poster/list")
                .Params("show_to_circle", "1")
                .Params("page", page.toString())
                .Params("page_size", "30")
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { it -> it.trueStatus(mContext).also { ok -> if (!ok) refresh_layout.onRequestError() } }
                .subscribe({
                    val listType = object : TypeToken<ArrayList<ImgText>>() {}.type
                    val rawType = if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else removeTypeWildcards(listType)
                    val list = Gson().fromJson<ArrayList<ImgText>>(it.data, rawType)
                    // page advances only on success, so a failed load-more retries the same page.
                    // For example, a refresh requests page 1 and sets page to 2, so the next
                    // load-more asks for page 2.
                    page++
                    if (refresh) {
                        refresh_layout.setData(list)
                    } else {
                        refresh_layout.addData(list)
                    }
                }, {
                    refresh_layout.onRequestError()
                    it.printStackTrace()
                })
    }

    /**
     * Draws a 250x350 dp poster. The post image is scaled to the full width, and a
     * half-transparent black band covers the bottom 70 dp. The band holds the QR code, the name,
     * an optional user type and the phone number. Returns null if either image is missing.
     */
    fun composePoster(pic_url: String): Bitmap? {
        val foreBitmap = FileUtils.getBitmap(pic_url) ?: return null
        val aBitmap = FileUtils.getBitmap(dealerCard!!.qrCode) ?: return null

        val mWidth = dip(250)
        val mHeight = dip(350)
        val yBottom = mHeight - dip(70)
        val xLeft = dip(10)
        val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
        Log.d("canves", "$yBottom:${mWidth}:$mHeight")
        val canvas = Canvas(bitmap)
        val paint = Paint()

        val matrix = Matrix()
        // Uniform scaling, so the image width fills the canvas. For example, a 1500 px image on a
        // 750 px canvas gets scale 0.5. Any taller part falls outside the canvas or sits under the
        // band.
        val scaleToWidth = 1f * mWidth / foreBitmap.width
        matrix.postScale(scaleToWidth, scaleToWidth)
        canvas.drawBitmap(foreBitmap, matrix, paint)
        paint.color = Color.parseColor("#80000000")
        canvas.drawRect(Rect(0, yBottom, mWidth, mHeight), paint)
        paint.color = Color.WHITE
        val matrix1 = Matrix()
        // Scales the QR code to 50 dp wide and places it 60 dp from the right edge, 10 dp below
        // the band top, leaving a 10 dp right margin.
        val scaleToDate = 1f * dip(50) / aBitmap.width
        matrix1.postScale(scaleToDate, scaleToDate)
        matrix1.postTranslate(mWidth - dip(60).toFloat(), (yBottom + dip(10)).toFloat())
        canvas.drawBitmap(aBitmap, matrix1, paint)
        paint.color = Color.WHITE
        paint.textSize = 36f
        paint.isFakeBoldText = true
        paint.isAntiAlias = true
        val space = xLeft + dip(18)
        // The name baseline sits 28 dp (10 + 18) below the band top.
        canvas.drawText(dealerCard!!.name, xLeft.toFloat(), (yBottom + space).toFloat(), paint)
        val space2 = xLeft + dip(9)
        paint.textSize = 24f
        paint.isFakeBoldText = false
        // Running x position for the phone number: it starts at the 10 dp margin and moves past
        // the user type plus a 10 dp gap when the type is drawn.
        var usetWidth = xLeft.toFloat()
        // 认证状态为 "0" 或 "2" 时不绘制用户类型
        if (dealerCard!!.certStatus != "0") {
            if (dealerCard!!.certStatus != "2") {
                // The user type sits on a baseline 16 dp above the bottom edge.
                canvas.drawText(dealerCard!!.userType, xLeft.toFloat(), (mHeight - xLeft - dip(6)).toFloat(), paint)
                usetWidth += paint.measureText(dealerCard!!.userType) + xLeft
            }
        }
        // The phone number shares that baseline, after the user type when present.
        canvas.drawText(dealerCard!!.tel, usetWidth, (mHeight - xLeft - dip(6)).toFloat(), paint)
        return bitmap
    }


}
