/*
 * Builds the popups and the floating tip icon used on an IM chat screen. createBlacklistPopup
 * returns a menu whose rows either change the block state of one identity or open ReportActivity.
 * loadImConfig fetches a config, parses its "common_tips" JSON array into strings, and passes a
 * non-empty list to addIssueIcon. addIssueIcon pins an icon to the window's content frame and
 * opens createIssueListPopup above it on each click. Both popup builders dim the activity window
 * to 0.8 alpha as soon as they are built, and only their dismiss listeners restore 1.0.
 */
package com.ralrevel.kotlin.modules.im

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.help.MorePopupHelper
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

object ImPopups {

    /**
     * status 0 selects the add-to-blacklist icon and text, and status 1 the remove icon and text.
     * Any other value keeps the layout's defaults, and tapping that row then only dismisses the
     * popup.
     */
    fun createBlacklistPopup(
        mView: BaseView,
        status: Int,
        identity: String
    ): PopupWindow {
        val contentView =
            LayoutInflater.from(mView.activity()).inflate(R.layout.layout_im_black, null)
        val blackImageView = contentView.findViewById<ImageView>(R.id.iv_im_black)
        val blackTextView = contentView.findViewById<TextView>(R.id.tv_im_black)
        when (status) {
            0 -> {
                blackImageView.setImageResource(R.drawable.ic_im_add_black)
                blackTextView.text = "拉黑拒收"
            }
            1 -> {
                blackImageView.setImageResource(R.drawable.ic_im_delete_black)
                blackTextView.text = "取消拉黑"
            }
        }

        // The size is fixed at 160x127 dp. The focusable popup, outside touchability and
        // transparent ColorDrawable background together let a tap outside the popup dismiss it.
        val width = mView.activity().dip(160)
        val height = mView.activity().dip(127)
        val popupWindow = PopupWindow(contentView, width, height, true)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = false
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        // The null check guards against the activity being gone by the time the popup is
        // dismissed.
        popupWindow.setOnDismissListener {
            if (isNotNull(mView.activity())) {
                MorePopupHelper.setWindowAlpha(mView.activity(), 1.0f)
            }
        }
        val blackLayout = contentView.findViewById<LinearLayout>(R.id.ll_black)
        // status is captured when the popup is built. For 0, addToBlackList runs only after the
        // user confirms in the dialog. For 1, removal runs at once. In both cases the popup is
        // dismissed right after the click, while the dialog stays open.
        blackLayout.setSingleClickListener {
            when (status) {
                0 -> {
                    DialogBuilder2(mView.activity())
                        .hideTitleBar()
                        .setMessageGravity(Gravity.CENTER)
                        .setMessage("拉黑后不会再收到TA的消息\n，是否确定？")
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText2("确认拉黑")
                        .setSureListener {
                            EventTracker(mView.activity())
                                .track("状态", "拉黑成功")
                                .track("拉黑拒收")
                            IMManager.addToBlackList(identity, mView)
                        }
                        .create()
                        .show()
                }
                1 -> {
                    EventTracker(mView.activity())
                        .track("状态", "取消拉黑")
                        .track("拉黑拒收")
                    IMManager.removeFromBlackList(identity, mView)
                }
            }
            popupWindow.dismiss()
        }

        val reportLayout = contentView.findViewById<LinearLayout>(R.id.ll_report)
        reportLayout.setSingleClickListener {
            EventTracker(mView.activity())
                .track("来源", "IM单聊天")
                .track("进入违规举报页")
            // The identity string is sent to ReportActivity as the "uuid" extra.
            AnkoInternals.internalStartActivity(
                mView.activity(), ReportActivity::class.java,
                arrayOf("uuid" to identity)
            )
            popupWindow.dismiss()
        }
        // Dimming happens here, before the caller shows the popup, so the window stays dimmed
        // until the popup is dismissed.
        MorePopupHelper.setWindowAlpha(mView.activity(), 0.8f)
        return popupWindow
    }

    /**
     * mWindow, from, id, zhugeValue and function are not used here. They are passed unchanged to
     * addIssueIcon.
     */
    fun loadImConfig(
        mWindow: Window,
        mView: BaseView,
        from: String,
        id: String,
        zhugeValue: String,
        function: (String, String) -> Unit
    ) {
        // Responses for which trueStatus returns false are filtered out, so nothing follows.
        // Request errors are only printed.
        HttpUtil.Builder("pro/v1/IM/config")
            .Obget()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .filter { it.trueStatus(mView.activity()) }
            .subscribe({
                // If the key is missing the value is null, so "[]" is parsed, giving an empty list
                // and no icon.
                val commonTips = JsonUtils.getString2(it.data, "common_tips")
                // Resolve the list type, falling back to the raw type for wildcard types
                val type: Type = object : TypeToken<ArrayList<String>>() {}.type
                // The TypeToken gives a parameterized type. The raw type is used only when
                // TypeUtils.isWildcard reports true. Otherwise the result of removeTypeWildcards
                // is passed to Gson.
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeTypeWildcards(type)
                }
                val issueList: ArrayList<String> =
                    Gson().fromJson(commonTips ?: "[]", rawType)
                if (issueList.isNotEmpty()) {
                    addIssueIcon(issueList, mWindow, mView, from, id, zhugeValue, function)
                }
            }, {
                it.printStackTrace()
            })
    }

    fun addIssueIcon(
        issueList: ArrayList<String>,
        mWindow: Window,
        mView: BaseView,
        from: String,
        id: String,
        zhugeValue: String,
        function: (String, String) -> Unit
    ) {
        val context = mWindow.context
        // The content view is cast to FrameLayout. Each call adds a new icon, so calling this
        // twice on one window adds two icons.
        val contentLayout = mWindow.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        val iconView = View(context)
        iconView.setBackgroundResource(R.drawable.ic_issue_open)
        iconView.setSingleClickListener {
            iconView.setBackgroundResource(R.drawable.ic_issue_close)
            // Receives the icon's top-left corner in window coordinates, which the popup position
            // below depends on.
            val leftArr = intArrayOf(0, 0)
            iconView.getLocationInWindow(leftArr)
            // A picked tip first goes through identifyUser and then ensureLoggedIn. Only after
            // both does the tip leave the list and reach the caller's function together with the
            // identify value.
            val popupWindow =
                createIssueListPopup(mView, zhugeValue, issueList, { message ->
                    IMManager.identifyUser(mView, from, id, "") { identify, _ ->
                        IMLoginManager.ensureLoggedIn(mView) {
                            // This is the same list the popup adapter holds. remove drops the
                            // first equal entry, so the next popup opened from the icon no longer
                            // shows it.
                            issueList.remove(message)
                            if (issueList.size < 1) {
                                iconView.goneView()
                            }
                            function.invoke(identify, message)
                        }
                    }

                }, {
                    iconView.setBackgroundResource(R.drawable.ic_issue_open)
                })
            // The popup is placed 135 dp left of the icon and lifted by 44 dp per remaining tip.
            // With 3 tips, its top sits 132 dp above the icon's top.
            popupWindow.showAtLocation(
                contentLayout, Gravity.START or Gravity.TOP,
                leftArr[0] - context.dip(135f),
                leftArr[1] - (issueList.size * mView.activity().dip(44))
            )
        }
        // The icon is 60x42 dp, anchored at bottom-end, with a 15 dp margin from the end and 135
        // dp from the bottom.
        val params = FrameLayout.LayoutParams(context.dip(60), context.dip(42))
        params.rightMargin = context.dip(15f)
        params.bottomMargin = context.dip(135f)
        params.gravity = Gravity.BOTTOM or Gravity.END
        contentLayout.addView(iconView, params)
    }

    /**
     * function receives the tapped tip. dis runs on every dismissal, and addIssueIcon uses it to
     * swap the icon back to its open image.
     */
    fun createIssueListPopup(
        mView: BaseView,
        zhugeValue: String,
        issueList: ArrayList<String>,
        function: (String) -> Unit,
        dis: () -> Unit
    ): PopupWindow {
        val context = mView.activity()
        val listView = ListView(context)
        listView.dividerHeight = 0
        val width = mView.activity().dip(196)
        // The width is fixed at 196 dp. Height wraps the rows, so it grows with the number of
        // tips.
        val height = wrapContent
        val popupWindow = PopupWindow(listView, width, height, true)
        listView.isFocusable = true
        listView.isFocusableInTouchMode = true
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = false
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        // dis runs before the alpha is restored, and it runs on every dismissal, whether caused by
        // an outside tap or an item tap.
        popupWindow.setOnDismissListener {
            dis.invoke()
            if (isNotNull(mView.activity())) {
                MorePopupHelper.setWindowAlpha(mView.activity(), 1.0f)
            }
        }
        listView.adapter = ListViewAdapter<String>(context)
            .setLayoutId(R.layout.layout_issue_item)
            .withData(issueList)
            .setConverter { holder, item ->
                holder.setText(R.id.tv_issue, item)
                // The popup closes before the login check. Two separate tracking events are sent,
                // one with the tip text and one with zhugeValue. function runs only inside
                // checkLogin's callback.
                holder.itemView.setSingleClickListener {
                    popupWindow.dismiss()
                    LoginUtils.checkLogin(mView.activity()) {

                        EventTracker(mView.activity())
                            .track("问题内容", item)
                            .track("车源详情点击快速问车")
                        EventTracker(mView.activity())
                            .track("来源", zhugeValue)
                            .track("车源详情点击快速问车")

                        function.invoke(item)
                    }
                }
            }
        // As in createBlacklistPopup, the window is dimmed here and restored only by the dismiss
        // listener.
        MorePopupHelper.setWindowAlpha(mView.activity(), 0.8f)
        return popupWindow
    }
}
