/*
 * Checks a VIN with the server and lets the user pick a corrected one. checkVin sends the VIN and
 * acts on the response code: -2 opens a full-screen popup of suggested VINs, -1 reports the server
 * message, and 1 calls the dismiss listener directly. Picking a suggestion writes it into the
 * EditText, hides the plate keyboard and dismisses the popup, which runs that same listener.
 * highlightVin renders VINs as HTML with grouped spacing. checkVinSupport and requestOrderCheck
 * are separate order requests, and the status callbacks use code 2 for server messages and 3 for
 * network failure.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.type.fromJson
import com.ralrevel.price.R
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.NetSchedulersTransformer
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.Observable
import java.util.LinkedList

object CheckVinHelpKt {

    /**
     * Shared by every caller and rebuilt when a caller's context differs from the one its views came from.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Returns the POST observable without schedulers or a subscription, so the caller chooses
     * both.
     */
    fun requestOrderCheck(businessType: String): Observable<String> {
        return HttpUtil.Builder("pro/v2/order/check")
                .Params("business_type", businessType)
                .Obpost()
    }

    fun checkVin(context: Context, vin: String, editText: EditText, view: TextView?, keyboard: PlateKeyboardHelper?, vin_type: Int = 0, listener: PopupWindow.OnDismissListener?, function: ((msg: String?, code: Int) -> Unit)? = null) {
        HttpUtil.Builder("api/car/check_vin")
                .Open()
                .Params("user_id", DataLoader.getInstance(context).load(context, "userid", ""))
                .Params("vin", vin)
                .Params("fix", "1")
                .Params("ub_vin_type", vin_type.toString())
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .subscribe({
                    // Any code other than -2, -1 or 1 is ignored, so neither callback nor listener
                    // runs.
                    when {
                        JsonUtils.getInt2(it, "code") == -2 -> {
                            val data = JsonUtils.getString2(it, "data")
                            // A missing data or record field falls back to "[]", which parses to
                            // an empty list, so no popup is shown and the listener is not called.
                            val records: String = data?.let { d -> JsonUtils.getString2(d, "record") } ?: "[]"
                            val list: LinkedList<Record> = Gson().fromJson(records)
                            if (list.isNotEmpty()) {
                                showFuzzyMatchPopup(list, vin, editText, keyboard, listener)
                            }
                        }
                        JsonUtils.getInt2(it, "code") == -1 -> {
                            val msg = JsonUtils.getString2(it, "msg") ?: ""
                            // Code 2 marks a server-side rejection, and the same message is also
                            // toasted and written into the optional TextView.
                            function?.invoke(msg, 2)
                            ToastUtil2.show(editText.context, msg)
                            view?.text = msg
                        }
                        JsonUtils.getInt2(it, "code") == 1 -> listener?.onDismiss()
                    }
                }, {
                    // A network or parse error reports code 3 and still calls the dismiss
                    // listener, so callers waiting on it are not left pending.
                    function?.invoke("似乎已断开与互联网连接", 3)
                    it.printStackTrace()
                    listener?.onDismiss()
                })
    }

    /**
     * Only the first five records are listed. Each row highlights the corrected positions, and the
     * header shows the VIN as the user typed it, spaced but not highlighted.
     */
    fun showFuzzyMatchPopup(list: LinkedList<Record>, vin: String, editText: EditText, keyboard: PlateKeyboardHelper?, listener: PopupWindow.OnDismissListener?) {
        val context: Context = editText.context
        // The popup is built once per context and reused. The content view, cancel action and
        // layout manager are set only when it is built. The adapter, header and dismiss listener
        // are replaced on every call.
        if (popupWindow == null || popupWindow?.contentView?.context != context) {
            val contentView: View = LayoutInflater.from(context).inflate(R.layout.pop_vin_fuzzy_match, null)
            contentView.isFocusable = true
            contentView.isFocusableInTouchMode = true
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
            popupWindow?.isOutsideTouchable = false
            popupWindow?.setBackgroundDrawable(BitmapDrawable())
            val cancel: TextView = contentView.findViewById(R.id.cancel)
            cancel.setOnClickListener { popupWindow?.dismiss() }
            val gridLayoutManager = LinearLayoutManager(context)
            val view: RecyclerView? = contentView.findViewById(R.id.recycler)
            view?.layoutManager = gridLayoutManager
        }
        // Seven records, for example, become a list of the first five, while four or fewer are
        // used as they are.
        val list1 = if (list.size < 5) list else list.take(5)
        val adapter = RBAdapter<Record>(context)
                .setLayoutId(R.layout.item_vin_fuzzy_mach_list)
                .withData(list1)
                .setConverter { holder, item ->
                    val text = holder.findView(R.id.text) as TextView
                    val position = item.position
                    val fixed_vin = item.fixed_vin
                    // position holds 1-based indexes of the changed characters, which highlightVin
                    // wraps in font tags before Html.fromHtml renders them.
                    text.text = Html.fromHtml(highlightVin(item = fixed_vin, position = position, color = "#2a8cf"))
                    holder.itemView.onClick {
                        // The caret offset is read before setText, because setText moves it. It is
                        // then restored so the cursor stays where the user left it.
                        val selectionStart = editText.selectionStart
                        editText.setText(fixed_vin)
                        editText.setSelection(selectionStart)
                        keyboard?.hideKeyboard()
                        // Dismissing here fires the listener set below, so choosing a row ends the
                        // flow the same way as the cancel button.
                        popupWindow!!.dismiss()
                    }
                }
        // A new adapter goes on the recycler of the current popup every call, so a reused popup
        // never shows rows from an earlier check.
        popupWindow?.contentView?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        val headView: View = LayoutInflater.from(context).inflate(R.layout.layout_vin_fuzzy_match_list_head, null)
        adapter.addHeaderView(headView)
        val oldVin: TextView = headView.findViewById(R.id.old_vin)
        // The listener is replaced on every call, so only the latest caller is notified when a
        // reused popup closes.
        popupWindow?.setOnDismissListener(listener)

        adapter.data = list1.toMutableList()
        // With an empty position array, nothing is highlighted and the color is never used, so
        // only the spacing is applied.
        oldVin.text = highlightVin(item = vin, position = intArrayOf(), color = "")

        popupWindow?.showAtLocation(editText.rootView, Gravity.NO_GRAVITY, 0, 0)
    }

    // position 为从 1 开始的高亮位置；前 16 位中每 4 位前插入一个空格
    fun highlightVin(item: String, position: IntArray, color: String): String {
        // For "ABCDEFGH" with position [2], this builds " A<font color='c'>B</font>CD EFGH".
        // Spaces go before indexes 0 and 4, even ahead of a font tag, so the result always starts
        // with a space.
        var chars = ""
        item.forEachIndexed { index, c ->
            chars += (c.toString()).let {
                if (position.contains(index + 1)) {
                    "<font color='$color'>${it}</font>"
                } else it
            }.let {
                if (index < 16 && index % 4 == 0) {
                    " $it"
                } else it
            }
        }
        return chars
    }

    /**
     * f receives the parsed basic_info, or null when that field is absent, plus the required form
     * list, which defaults to empty. Failures go to mView and function1 with the same codes as
     * checkVin.
     */
    fun checkVinSupport(mView: BaseView, vin: String, business_type: String, f: (CheckVinSupport?, List<CheckVinForm>) -> Unit, function1: ((msg: String?, code: Int) -> Unit)? = null) {
        HttpUtil.Builder("/pro/v2/order/check-vin-support")
                .Params("vin", vin)
                .Params("business_type", business_type)
                .Obpost()
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        val basic_info = JsonUtils.getString2(it.data, "basic_info")
                        val basicInfo = basic_info?.fromJson<CheckVinSupport>()
                        val required = JsonUtils.getString2(it.data, "required") ?: "[]"
                        val checkVinForms: List<CheckVinForm> = required.fromJson()
                        f(basicInfo, checkVinForms)
                    } else {
                        mView.showMessage(it.msg)
                        function1?.invoke(it.msg, 2)
                    }
                }, {
                    mView.showMessage("似乎已断开与互联网连接")
                    function1?.invoke("似乎已断开与互联网连接", 3)
                    it.printStackTrace()
                })
    }

    @Keep
    data class Record(
            var position: IntArray,
            var fixed_vin: String
    )
}
