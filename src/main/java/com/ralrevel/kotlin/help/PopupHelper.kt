/*
 * Builds full-screen popups for picking one item from a grid or a list, for choosing a share
 * channel, and for showing a QR-code card that can be shared as an image or saved, plus small
 * helpers for window dimming and clipboard copy. Each builder inflates a layout and creates a
 * focusable PopupWindow that matches the parent in both directions. It then wires the cancel and
 * back views to small listeners that each hold that same window and dismiss it. The two picker
 * builders return the window unshown, so the caller must show it, while the share builders show
 * their window at the bottom of the activity's content view. The share menu hands off to the QR
 * card when its QR entry is picked and showQrCode is true.
 */
package com.ralrevel.kotlin.help

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.ShareBean
import com.ralrevel.price.data.ShareMenu
import com.ralrevel.price.util.ShareUtil
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.viewlibrary.SingelSelectView
import com.peldevia.viewlibrary.mvp.BaseView
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.dip

object PopupHelper {
    /**
     * Builds a titled grid picker backed by SingelSelectView, with chose as the preselected value
     * and column as the column count (default 3), and returns it without showing it.
     */
    fun <T> createGridPopup(context: Context, title: String, chose: Any?, _data: List<Any>, column: Int = 3, choseBack: (T) -> Unit): PopupWindow {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.pop_help_grid_layout, null)
        // The two -1 sizes are MATCH_PARENT, so the popup covers its anchor area, and true makes
        // the window focusable so it takes key and touch focus while shown.
        val popupWindow = PopupWindow(rootView, -1, -1, true)

        // Lets the inflated root take focus inside the focusable window, including in touch mode.
        rootView.isFocusable = true
        rootView.isFocusableInTouchMode = true

        rootView.findViewById<View>(R.id.cancel).setOnClickListener(GridPopupCancelListener(popupWindow))
        rootView.findViewById<View>(R.id.back).setOnClickListener(GridPopupBackListener(popupWindow))
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.title).text = title

        popupWindow.isOutsideTouchable = true  // 触摸popupwindow外部，popupwindow消失
        // A transparent background drawable is set so that, together with isOutsideTouchable, a
        // touch outside the content dismisses the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        val selectView = rootView.findViewById<SingelSelectView>(R.id.select_view)
        selectView.setCheck(chose)
        selectView.numColumns = column
        selectView.data = _data
        // Picking a cell dismisses the popup, then passes the picked value to choseBack through an
        // unchecked cast, so callers must choose a T that matches the elements of _data.
        selectView.setCheckChangeListener(GridSelectListener(popupWindow, choseBack))
        return popupWindow
    }

    /**
     * create a list popup with a title
     */
    fun createListPopup(mView: BaseView, title: String, chose: Int?, data: List<Pair<String, String>>, choseBack: (t: Int?) -> Unit): PopupWindow {

        // The widest first label is found once, so every row can give its first column the same
        // width and the second column lines up across rows.
        val longestString = TextMeasureUtil.longestString(data.map { it.first })

        val inflater = LayoutInflater.from(mView.activity())
        val rootView = inflater.inflate(R.layout.pop_help_list_layout, null)
        val popupWindow = PopupWindow(rootView, -1, -1, true)

        rootView.isFocusable = true
        rootView.isFocusableInTouchMode = true

        rootView.findViewById<View>(R.id.cancel).setOnClickListener(ListPopupCancelListener(popupWindow))
        rootView.findViewById<View>(R.id.back).setOnClickListener(ListPopupBackListener(popupWindow))
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.title).text = title

        popupWindow.isOutsideTouchable = true  // 触摸popupwindow外部，popupwindow消失
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        val selectView = rootView.findViewById<ListView>(R.id.select_view)
        // Each row is bound by ListItemBinder, which receives the row position along with the
        // Pair, so selection is tracked by index rather than by value.
        selectView.adapter = PositionListViewAdapter<Any?>(mView.activity())
                .setLayoutId(R.layout.item_multi_select_gravity_left)
                .withData(data).setConverter(ListItemBinder(longestString, chose, mView, popupWindow, choseBack))
        return popupWindow
    }

    /**
     * Binds one Pair row: first goes in tv_type and second in tv_name, and the row at index chose
     * is highlighted.
     */
    private class ListItemBinder<T>(private val longestString: String?, private val chose: Int?, private val mView: BaseView, private val popupWindow: PopupWindow, private val choseBack: (T) -> Unit) : PositionItemConverter<Any?> {
        override fun convert(holder: ViewHelper, t: Any?, position: Int) {
            bindListItem(holder, t as Pair<String, String>, position)
        }

        private fun bindListItem(holder: ViewHelper, item: Pair<String, String>, position: Int) {
            val type = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_type)
            // Every row measures the same longestString with its own TextView, so with labels such
            // as "A" and "ABCD" every tv_type gets the width of "ABCD".
            type.layoutParams.width = TextMeasureUtil.measureTextWidth(longestString, type)
            val name = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_name)
            val llBg = holder.findView<LinearLayout>(R.id.ll_bg)
            val spliteView = holder.findView<View>(R.id.v_splite)
            type.text = item.first
            name.text = item.second
            // A null chose highlights no row; with chose = 2 only the third row gets the blue
            // text, divider and selected background, and all other rows get the gray styling.
            if (chose != null && position == chose) {
                type.setTextColor(mView.activity().resources.getColor(R.color.blue_009eff))
                name.setTextColor(mView.activity().resources.getColor(R.color.blue_009eff))
                spliteView.setBackgroundColor(Color.parseColor("#009eff"))
                llBg.setBackgroundResource(R.drawable.item_selected)
            } else {
                type.setTextColor(mView.activity().resources.getColor(R.color.gray333333))
                name.setTextColor(mView.activity().resources.getColor(R.color.gray999999))
                spliteView.setBackgroundColor(Color.parseColor("#f0f0f0"))
                llBg.setBackgroundResource(R.drawable.item_unselected)
            }
            // A row tap closes the popup first, then reports the row's position to choseBack.
            holder.itemView.setOnClickListener {
                popupWindow.dismiss()
                choseBack(position as T)
            }
        }
    }

    private class ListPopupBackListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow.dismiss()
        }
    }

    private class ListPopupCancelListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow.dismiss()
        }
    }

    /**
     * Bridges SingelSelectView selection to the caller's typed callback, closing the grid popup
     * before the callback runs.
     */
    private class GridSelectListener<T>(private val popupWindow: PopupWindow, private val choseBack: (T) -> Unit) : SingelSelectView.OnCheckChangeListener {
        override fun onSelected(t: Any?) {
            popupWindow.dismiss()
            choseBack(t as T)
        }
    }

    private class GridPopupBackListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow.dismiss()
        }
    }

    private class GridPopupCancelListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow.dismiss()
        }
    }

    /**
     *  设置添加屏幕的背景透明度
     */
    fun setWindowAlpha(activity: Activity, alpha: Float) {
        // Changes the dimming of the whole activity window, not of a popup, by editing its layout
        // params.
        val lp = activity.window.attributes
        // The value is expected to lie between 0.0 (fully transparent) and 1.0 (opaque).
        lp.alpha = alpha //0.0-1.0
        // Assigning the params back to the window is what applies the new alpha; changing lp alone
        // has no visible effect.
        activity.window.attributes = lp
    }

    fun copyToClipboard(mView: BaseView, url: String) {
        // The safe cast yields null if the service is absent or of another type, and then nothing
        // is copied and no toast is shown.
        val cmb = mView.activity().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (cmb != null) {
            // 将文本内容放到系统剪贴板里。
            cmb.primaryClip = ClipData.newPlainText("text", url)

            ToastUtil.show(mView.activity(), "链接已复制")
        }
    }

    /**
     * Shows the share-channel menu at once; the two flags add optional QR and copy-link entries
     * after the four fixed channels.
     */
    fun showShareMenu(mView: BaseView, bean: ShareBean, showQrCode: Boolean = false, showCopyLink: Boolean = false) {
        val hostActivity = mView.activity()

        val layoutInflater = LayoutInflater.from(hostActivity)
        val rootView = layoutInflater.inflate(R.layout.layout_qrcode_share, null)
        val popupWindow = PopupWindow(rootView, -1, -1, true)
        // The registered dismiss listener takes no action.
        popupWindow.setOnDismissListener(ShareMenuDismissListener)

        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title).text = "请选择分享平台"
        rootView.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel).setOnClickListener(ShareMenuCancelListener(popupWindow))

        val gvShareList = rootView.findViewById<GridView>(R.id.gv_list)

        // With both flags true the grid holds six entries, and only the first four carry a
        // SHARE_MEDIA, which is how the click handler tells the entries apart.
        val listShareMenu = arrayListOf<ShareMenu>()
        listShareMenu.add(ShareMenu("微信", R.drawable.ic_invite_share1, SHARE_MEDIA.WEIXIN))
        listShareMenu.add(ShareMenu("微信朋友圈", R.drawable.ic_invite_share2, SHARE_MEDIA.WEIXIN_CIRCLE))
        listShareMenu.add(ShareMenu("QQ", R.drawable.ic_invite_share3, SHARE_MEDIA.QQ))
        listShareMenu.add(ShareMenu("钉钉", R.drawable.ic_share_dingtalk, SHARE_MEDIA.DINGTALK))
        if (showQrCode)
            listShareMenu.add(ShareMenu("生成二维码", R.drawable.ic_share_qrcode))

        if (showCopyLink)
            listShareMenu.add(ShareMenu("复制链接", R.drawable.ic_copy_url))

        gvShareList.adapter = ListViewAdapter<Any?>(hostActivity, listShareMenu)
                .setLayoutId(R.layout.item_qrcode_share_list)
                .setConverter(ShareMenuBinder<ShareMenu>(popupWindow, hostActivity, bean, mView, showQrCode))

        // Gravity 80 is Gravity.BOTTOM, so the full-size popup is anchored to the bottom of the
        // activity's content view with no offset.
        popupWindow.showAtLocation(mView.activity().findViewById<View>(android.R.id.content), 80, 0, 0) //位置自定义
    }

    /**
     * Binds one share entry and routes its tap to copy, share or QR card, in that order of checks.
     */
    private class ShareMenuBinder<T>(private val popupWindow: PopupWindow, private val hostActivity: Activity, private val bean: ShareBean, private val mView: BaseView, private val showQrCode: Boolean) : ItemConverter<Any?> {

        override fun convert(holder: ViewHelper, t: Any?) {
            bindShareMenuItem(holder, t as ShareMenu)
        }

        private fun bindShareMenuItem(holder: ViewHelper, item: ShareMenu) {
            holder.setText(R.id.tv_text, item.name)
            holder.setImageResource(com.ralrevel.price.R.id.iv_img, item.imgRes)
            holder.itemView.setOnClickListener {
                // The menu closes and the tap is tracked before any branch runs, so every tap is
                // recorded, including a copy-link tap.
                popupWindow.dismiss()

                // The event name is the QR title followed by a fixed suffix, and the chosen
                // entry's name is sent as the channel parameter.
                EventTracker(hostActivity).addParam("分享渠道", item.name).track(bean.qrcodeObj.title + "分享")

                // The copy-link entry is recognised by its label text, so renaming it in
                // showShareMenu would route it elsewhere.
                if (item.name.contains("复制链接")) {
                    copyToClipboard(mView, bean.share_url)
                    return@setOnClickListener
                }

                // Entries with a SHARE_MEDIA go to ShareUtil with the whole ShareBean.
                if (item.media != null) {
                    ShareUtil.share(hostActivity, bean, item.media)
                    return@setOnClickListener
                }

                // Only the QR entry reaches this point, because it has no media and its label does
                // not match the copy-link text.
                if (showQrCode) {
                    showQrCodeCard(mView, bean)
                }
            }
        }
    }

    // Shows the QR code card and lets the user share or save it as an image
    fun showQrCodeCard(mView: BaseView, bean: ShareBean) {
        val hostActivity = mView.activity()
        val qrcodeObj = bean.getQrcodeObj()
        val layoutInflater = LayoutInflater.from(hostActivity)
        val rootView = layoutInflater.inflate(R.layout.layout_qrcode_share, null)
        val popupWindow = PopupWindow(rootView, -1, -1, true)
        // The registered dismiss listener takes no action.
        popupWindow.setOnDismissListener(ShareCardDismissListener)
        val fl_content = rootView.findViewById<FrameLayout>(R.id.fl_content)
        // Reuses the share-menu layout but reveals fl_content and the background image, which
        // showShareMenu leaves as the layout defines them.
        fl_content.showView()
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title).text = "将二维码分享到"
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_type).text = qrcodeObj.title
        rootView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_name).text = qrcodeObj.subTitle
        rootView.findViewById<TextView>(R.id.tv_from).text = qrcodeObj.copyright
        rootView.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel).setOnClickListener(ShareCardCancelListener(popupWindow))
        val ivBack = rootView.findViewById<ImageView>(R.id.iv_back)
        val ivQrcode = rootView.findViewById<ImageView>(R.id.iv_qrcode)
        ivBack.showView()
        ivBack.loadImage(qrcodeObj.backImg)
        ivQrcode.loadImage(qrcodeObj.pic)

        val gvShareList = rootView.findViewById<GridView>(R.id.gv_list)
        // Three columns match the three entries added below, so they fit on one row.
        gvShareList.numColumns = 3
        val listShareMenu = arrayListOf<ShareMenu>()
        listShareMenu.add(ShareMenu("微信", R.drawable.ic_invite_share1, SHARE_MEDIA.WEIXIN))
        listShareMenu.add(ShareMenu("QQ", R.drawable.ic_invite_share3, SHARE_MEDIA.QQ))
        // This save entry has no SHARE_MEDIA, so its tap falls through to the photo-saving branch.
        listShareMenu.add(ShareMenu("保存至相册", R.drawable.ic_share_save))

        gvShareList.adapter = ListViewAdapter<Any?>(hostActivity, listShareMenu)
                .setLayoutId(R.layout.item_qrcode_share_list)
                .setConverter(QrCardShareBinder<ShareMenu>(mView, fl_content, hostActivity, bean, popupWindow))
        popupWindow.showAtLocation(mView.activity().findViewById<View>(android.R.id.content), 80, 0, 0) //位置自定义
    }

    /**
     * Binds one QR-card entry; each tap renders fl_content to a bitmap and then shares it or saves
     * it.
     */
    private class QrCardShareBinder<T>(private val mView: BaseView, private val fl_content: FrameLayout, private val hostActivity: Activity, private val bean: ShareBean, private val popupWindow: PopupWindow) : ItemConverter<Any?> {
        override fun convert(holder: ViewHelper, t: Any?) {
            bindItem(holder, t as ShareMenu)
        }

        private fun bindItem(holder: ViewHelper, item: ShareMenu) {
            holder.setText(com.ralrevel.price.R.id.tv_text, item.name)
            holder.setImageResource(R.id.iv_img, item.imgRes)
            holder.itemView.setOnClickListener {
                // The snapshot size is fixed in dp rather than taken from fl_content, so at a
                // density of 3.0 it is 747 × 930 pixels on every tap.
                val bitmap = Bitmap.createBitmap(mView.activity().dip(249), mView.activity().dip(310), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Drawing happens on every tap, so the bitmap reflects whatever images have loaded
                // into the card by that moment.
                fl_content.draw(canvas)

                EventTracker(hostActivity).addParam("分享渠道", item.name).track(bean.qrcodeObj.title + "分享二维码渠道")

                // Share entries close the card right away and hand the bitmap to ShareUtil with
                // that channel.
                if (item.media != null) {
                    popupWindow.dismiss()
                    ShareUtil.shareImg(hostActivity, bitmap, item.media)
                    return@setOnClickListener
                }
                // For saving, the card stays open until PhotoSaver calls back; only then is it
                // closed and the confirmation message shown.
                PhotoSaver.saveBitmap(mView, bitmap) {
                    popupWindow.dismiss()
                    mView.showMessage("已生成二维码并保存至照片")
                }
            }
        }
    }

    /**
     * Closes the QR card when its cancel view is tapped.
     */
    private class ShareCardCancelListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            popupWindow.dismiss()
        }
    }

    private object ShareMenuDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }
    }

    private object ShareCardDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }
    }

    /**
     * Closes the share menu when its cancel view is tapped.
     */
    private class ShareMenuCancelListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            popupWindow.dismiss()
        }
    }
}
