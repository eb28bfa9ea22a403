/*
 * Posts a confirm request whose params gain the given type, wraps the response string in a
 * BaseModel, and passes it to ResponseHandler, or passes a stream error to ErrorHandler.
 * lifeLoading on the view handles loading and lifecycle binding. A failed status shows the server
 * message as a toast. Non-empty data is parsed into title, desc, highlight and btn and shown as a
 * dialog whose clicks reach localHandle. A success with empty data calls f.
 */
package com.ralrevel.kotlin.component.universal_dialog

import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.util.lifeLoading
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.kotlin.data.UniversalButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

/**
 * 用于请求UniversalDialog数据的工具类
 */
object ConfirmRequester {

    /**
     * 统一询问对话框接口
     * @param view 请求者，获取Activity，以及展示loading请求数据
     * @param type 请求类型
     * @param params 请求参数，其余参数由type决定
     * @param f 当数据为空回调
     * @param localHandle 当前item被点击
     */
    fun confirm(
            type: String,
            params: HashMap<String, String>,
            view: BaseView?,
            f: () -> Unit = {},
            localHandle: (Int) -> Unit = {}
    ) {
        // With no view there is no activity for loading, toasts or the dialog, so nothing is sent
        // and neither callback runs.
        if (null == view) {// 如果没有请求者，直接返回
            return
        }

        // 设置类型
        params["type"] = type

        // 请求数据
        HttpUtil.Builder("pro/v1/confirm/index").Params(params).Obpost()
                .lifeLoading(view)// 绑定生命周期条件loading
                .map(BaseModelMapper)
                .subscribe(ResponseHandler(view, f, localHandle), ErrorHandler(view))
    }

    /**
     * 默认dialog数据解析map
     */
    internal object BaseModelMapper : Func1<String, BaseModel> {
        override fun call(string: String): BaseModel = BaseModel(string)
    }

    /**
     * 默认dialog数据响应处理
     */
    internal class ResponseHandler(
            private val view: BaseView?,
            private val f: () -> Unit,
            private val localHandle: (Int) -> Unit
    ) : Action1<BaseModel> {

        /**
         * Gson解析用的类型
         */
        internal class StringListType : TypeToken<ArrayList<String>>()

        internal class ButtonListType : TypeToken<ArrayList<UniversalButton>>()

        override fun call(baseModel: BaseModel) {
            baseModel.apply {
                if (!status) {// 显示错误信息
                    view?.activity2?.let {
                        // A null msg gives an empty toast text.
                        ToastUtil2.show(it, msg.orEmpty())
                    }
                    return
                }
                // Data counts as empty when null, empty, or "{}" once spaces are removed; for
                // example "{ }" becomes "{}" and goes to the f branch.
                if (status && !data.isNullOrEmpty() && "{}" != data.replace(" ", "")) {// 对服务器返回的data做gson解析
                    // 解析字段，如果字段不存在，使用默认值
                    val title = data?.let { JsonUtils.getString2(it, "title") }.orEmpty()
                    val desc = data?.let { JsonUtils.getString2(it, "desc") }.orEmpty()
                    // A missing highlight field falls back to "[]", so the list is empty rather
                    // than null. The token type goes through isWildcard or removeTypeWildcards
                    // before Gson reads it.
                    val highlightItems: ArrayList<String> = Gson().fromJson(
                            data?.let { JsonUtils.getString2(it, "highlight") } ?: "[]",
                            StringListType().type.let { if (it is ParameterizedType && it.isWildcard()) it.rawType else it.removeTypeWildcards() }
                    )
                    // Same fallback for btn; each array element is parsed as a UniversalButton.
                    val buttons: ArrayList<UniversalButton> = Gson().fromJson(
                            data?.let { JsonUtils.getString2(it, "btn") } ?: "[]",
                            ButtonListType().type.let { if (it is ParameterizedType && it.isWildcard()) it.rawType else it.removeTypeWildcards() }
                    )
                    // The Int the dialog passes to its button listener goes straight to
                    // localHandle.
                    val onClick: (Int) -> Unit = { localHandle(it) }

                    // 判空
                    if (title.isNullOrEmpty() && desc.isNullOrEmpty() && buttons.isNullOrEmpty()) {
                        // When all three are blank, neither a dialog nor f runs even though status
                        // succeeded. Highlight items alone never show a dialog.
                        return
                    }

                    // 显示dialog
                    view?.activity2?.let {
                        // If activity2 is not a FragmentActivity, showDialog gets null and nothing
                        // is shown.
                        createDialog {
                            this.title = title
                            this.desc = desc
                            this.highlightItems = highlightItems
                            this.buttonClickListener = onClick
                            addButtons(buttons)
                        }.showDialog(it as? FragmentActivity)
                    }
                } else if (status) {// 当status返回success的时候，data为空动作
                    // Reached only for a success whose data is empty.
                    f()
                }
            }
        }
    }

    /**
     * 默认数据错误处理
     */
    internal class ErrorHandler(private val view: BaseView?) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            throwable.printStackTrace()
            // 展示默认错误提示
            view?.activity2?.let {
                // The generic HttpUtil error is shown, not any server message.
                HttpUtil.showError(it)
            }
        }
    }
}
