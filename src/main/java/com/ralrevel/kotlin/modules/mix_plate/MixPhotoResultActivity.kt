/*
 * Shows the results of a plate replacement task in a three-column grid, lets the user pick images,
 * and then either saves them to the gallery or shares them together. initData fetches the task
 * detail, preselects every result whose status is "2", and fills the adapter; each row toggles its
 * item's select flag. Both buttons choose each selected item's path the same way: status "2" means
 * the replaced image and any other status means the original. After storage permission is granted,
 * they call downloadPic once per item. In share mode, each saved file's Uri goes into shareUris
 * under a lock, and the chooser opens once that list is as long as the selection.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.ShareActionProvider
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImageOrigin
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.kotlin.data.MixPhotoResult
import com.ralrevel.kotlin.modules.peer_circle.PreviewDownActivity
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.modules.MVPActivity
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.FileUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import com.peldevia.dialglibrary.DialogBuilder2

import java.io.File
import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.activity_mix_photo_result.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class MixPhotoResultActivity : MVPActivity(), ShareActionProvider.OnShareTargetSelectedListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_mix_photo_result
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("替换结果")
        val colNum = 3
        val screenWidth = ScreenUtils2.getScreenWidth(mContext)
        val hSpace = 12
        // Three columns share the screen width minus 54dp of spacing, and the result is rounded
        // down. For example, 1080px at density 3 gives (1080 - 162) / 3 - 0.5 = 305.5, which
        // becomes 305.
        val columnWidth = ((screenWidth - this.dip(54)) / colNum.toFloat() - 0.5).toInt()
        this.columnWidth = columnWidth
        // Keeps a 321:228 width-to-height ratio. A 305px column gives 305 * 228 / 321 = 216.6, so
        // the height is 216.
        this.itemHeight = (columnWidth * 228f / 321).toInt()

        // A missing extra leaves the id empty, and the detail request still sends it.
        recordId = intent.getStringExtra("record_id") ?: ""

        adapter = RPAdapter<MixPhotoResult>(mContext).setLayoutId(R.layout.item_mix_result).setConverter { h: ViewHelper, r: MixPhotoResult, i: Int -> bindViewData(h as Holder, r, i) }
        rv_photo.adapter = adapter
        rv_photo.layoutManager = GridLayoutManager(mContext, colNum)
        rv_photo.addItemDecoration(ItemColorDecoration(this.dip(hSpace),
                ContextCompat.getColor(mContext, R.color.white)))

        tv_wc.setSingleClickListener {
            // Items over nine show a dialog instead of sharing.
            val selected = (adapter.data as List<MixPhotoResult>).filter { it.select }
            if (selected.isEmpty()) {
                showToast("请选择至少1张图片")
            } else if (selected.size > 9) {
                DialogBuilder2(mContext)
                        .enableDim().setSureColor(R.color.blue_2a8cff)
                        .setSureText2("我知道了")
                        .setMessage("受微信限制，分享数量不可超过9张")
                        .show3()
            } else {
                // Cleared so Uris from an earlier share don't count toward the completion check in
                // checkAllDownloaded.
                shareUris.clear()
                EventTracker(mContext).addParam("分享渠道", "分享到微信").logEvent("分享车牌替换结果")
                PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : PermitCallback {
                    override fun permit() {
                        // Set before any download starts, because saveBitmapToGallery reads it on
                        // background threads to decide whether to collect Uris.
                        sharing = true
                        for (result in selected) {
                            // A null replaced path becomes "", which fails the http prefix check
                            // in downloadPic, so nothing is saved for that item.
                            val path = if (result.status == "2") result.change_img_path
                                    ?: "" else result.origin_path
                            downloadPic(path, false)
                        }
                    }
                })
            }
        }
        tv_down.setSingleClickListener {
            val selected = (adapter.data as List<MixPhotoResult>).filter { it.select }
            if (selected.isEmpty()) {
                showToast("请选择至少1张图片")
            } else {
                EventTracker(mContext).addParam("分享渠道", "下载到手机").logEvent("分享车牌替换结果")
                PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : PermitCallback {
                    override fun permit() {
                        sharing = false
                        // Filtered again inside the callback, so the selection at the moment
                        // permission is granted is the one used.
                        val selected = (adapter.data as List<MixPhotoResult>).filter { it.select }
                        selected.forEachIndexed { index, result ->
                            val path = if (result.status == "2") result.change_img_path
                                    ?: "" else result.origin_path
                            // Only the first item passes show = true, so a batch shows a single
                            // success message.
                            downloadPic(path, index == 0)
                        }
                    }
                })
            }
        }
    }

    lateinit var adapter: RPAdapter<MixPhotoResult>
    var columnWidth = 0
    var itemHeight = 0
    var recordId = ""
    override fun initData() {
        loadTaskDetail()
    }

    /**
     * The row's position i is captured at bind time and used by both click handlers.
     */
    private fun bindViewData(holder: Holder, result: MixPhotoResult, i: Int) {
        val layout = holder.getView<FrameLayout>(R.id.fl_image)
        // Every row gets the height computed in initViews, whatever the image size.
        layout.layoutParams.height = itemHeight
        val image = holder.getView<ImageView>(R.id.image_photo)
        if (result.status == "2") {
            loadImageOrigin(image, result.change_img_path)
        } else {
            loadImageOrigin(image, result.origin_path)
        }
        val select = holder.getView<View>(R.id.iv_select)
        if (result.select) {
            select.setBackgroundResource(R.drawable.ic_mix_select)
        } else {
            select.setBackgroundResource(R.drawable.ic_mix_unselect)
        }
        // The failure overlay is visible for every status other than "2".
        showOrGone(holder.getView<FrameLayout>(R.id.fl_fail), result.status != "2")
        select.setSingleClickListener {
            result.select = !result.select
            // Counts across the whole list, not just visible rows. Then only this row is rebound,
            // to swap the select icon.
            val selectCount = (adapter.data as List<MixPhotoResult>).filter { it.select }.size
            showSelectedCount(selectCount)
            adapter.notifyItemChanged(i)
        }
        // The preview receives the display path of every item, not only the selected ones, and
        // opens at this row's index.
        holder.itemView.setSingleClickListener {
            val data = ArrayList<String>()
            (adapter.data as List<MixPhotoResult>).forEach {
                if (it.status == "2") {
                    data.add(it.change_img_path ?: "")
                } else {
                    data.add(it.origin_path)
                }
            }
            startActivity<PreviewDownActivity>("index" to i, "list" to data)
        }
    }

    private fun loadTaskDetail() {
        HttpUtil.Builder("pro/v1/custom-license/replace-task-detail")
                .Params("record_id", recordId)
                .Obget()
                .applySchedulersWithLife(this).map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        // If task_info is missing, "[]" is used, which parses to an empty list.
                        val result = JsonUtils.getString2(it.data, "task_info") ?: "[]"
                        val type = object : TypeToken<List<MixPhotoResult>>() {
                        }.type
                        // 对通配符类型取原始类型，否则去掉通配符后交给 Gson
                        val tokenType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
                        val data: List<MixPhotoResult> = Gson().fromJson(result, tokenType)
                        // Results with status "2" start selected; the others start unselected
                        // unless the JSON sets select.
                        data.forEach {
                            if (it.status == "2") {
                                it.select = true
                            }
                        }
                        val selectCount = data.filter { it.select }.size
                        showSelectedCount(selectCount)
                        adapter.withData(data)
                        adapter.refresh()
                    } else {
                        showToast(it.msg)
                    }
                }) {
                    // On a network or parse error, the adapter keeps its previous data.
                    HttpUtil.showError(mContext)
                    dismissDialog()
                    it.printStackTrace()
                }
    }

    /**
     * Filled from background threads in saveBitmapToGallery, and always read or written there
     * under synchronized(shareUris).
     */
    val shareUris = ArrayList<Uri>()
    /**
     * Volatile so background download threads see the value set on the main thread in permit().
     */
    @Volatile
    private var sharing = false
    /**
     * Only urls starting with "http" are fetched. The fetch runs on a background thread, and the
     * bitmap then goes to saveBitmapToGallery with the same show flag.
     */
    fun downloadPic(url: String, show: Boolean) {
        showLoading()
        if (url.startsWith("http")) {
            doAsync {
                Log.w("downLoadPic", url)
                showLoading()
                val bitmap = FileUtils.loadBitmap(url)
                saveBitmapToGallery(bitmap, show)
            }
        } else {
            val bitmap = BitmapFactory.decodeFile(url)
            Log.w("downLoadPic", "fail")
        }
    }

    /**
     * Runs on the doAsync thread. It writes the bitmap to a new path, asks the media scanner to
     * index it, and hides the loading view on the UI thread.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap, show: Boolean) {
        val file = BitmapCompressor.createSavePath(mContext)
        BitmapCompressor.saveBitmap(bitmap, file)
        //通知相册扫描新保存的图片
        val action = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(file)
        val uri = Uri.fromFile(f)
        var customUri = uri
        // Uris are collected only for share-mode items. Downloads pass sharing = false, and the
        // first download item passes show = true.
        if (!show && sharing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val u = toMediaStoreUri(this, f)
                // On API 24 and above, a MediaStore content Uri is used when one can be found or
                // created. Otherwise a file Uri is used, as on older versions.
                customUri = if (u.isNull()) toFileUri(f) else u
            }
            // Adding and checking under one lock means that exactly one thread sees the list reach
            // the selection size and opens the chooser.
            synchronized(shareUris) {
                shareUris.add(customUri)
                checkAllDownloaded()
            }
        }
        Log.w("downLoadPic", uri.toString())
        action.data = uri
        sendBroadcast(action)
        runOnUiThread {
            hideLoading()
            if (show) {
                showMessage("保存成功")
            }
        }
    }

    /**
     * Called with the shareUris lock held. It compares against the current selection, so changing
     * the selection while downloads run changes when the chooser opens.
     */
    private fun checkAllDownloaded() {
        val selected = (adapter.data as List<MixPhotoResult>).filter { it.select }
        Log.w("downLoadPic", "${selected.size}:${shareUris.size}")
        if (selected.size == shareUris.size) {
            shareImages()
        }
    }

    /**
     * Sends every collected Uri in one multi-image intent, with read permission granted to the
     * receiving app.
     */
    private fun shareImages() {
        val shareIntent = Intent()
        shareIntent.type = "image/*"
        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris)
        startActivity(Intent.createChooser(shareIntent, "分享"))
    }

    private fun toFileUri(file: File): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 关闭 StrictMode 对 file:// Uri 暴露的检查
            try {
                // If the method can't be found or invoked, the error is logged and the file Uri is
                // still returned.
                val mtd = StrictMode::class.java.getDeclaredMethod("disableDeathOnFileUriExposure")
                mtd.invoke(null)
            } catch (e: Exception) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
        return Uri.parse("file://" + file.absolutePath)
    }

    private fun toMediaStoreUri(context: Context, file: File): Uri {
        // Looks up an existing image row whose DATA column equals the file's absolute path.
        val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ", arrayOf(file.absolutePath), null)
        var id: Int
        var uri: Uri? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString() + "")
            }
            cursor.close()
        }
        // If there is no matching row or the cursor is null, a new row is inserted for the path.
        if (uri == null) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        Log.w("replace-task-detail", "$uri")
        // If the insert also returns null, this falls back to a file Uri.
        return uri ?: toFileUri(file)
    }

    private fun showSelectedCount(count: Int) {
        tv_desc.text = "已选择${count}张"
    }

    override fun onShareTargetSelected(source: ShareActionProvider?, intent: Intent?): Boolean {
        return false
    }
}
