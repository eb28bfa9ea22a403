/*
 * Shows a full-screen comment input as a DialogFragment. showForArticle stores the article id,
 * target id, hint and view, then adds the fragment through showSafely. onCreateView wires the
 * cancel buttons, a live character counter and two submit paths, the keyboard send action and the
 * send text. Both paths trim the text, reject empty input and pass it to submitListener with
 * callbacks for loading and dismissal. The fields must be set before the dialog shows, since
 * onCreateView and onResume read them.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.util.castTo
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.price.R
import com.peldevia.utillibrary.SoftKeyboardManager
import com.peldevia.viewlibrary.LoadDialog
import com.peldevia.viewlibrary.mvp.BaseView
import com.trello.rxlifecycle.android.ActivityEvent
import rx.functions.Action1
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 评论弹出框
 */
class CommentDialog : DialogFragment() {

    var editText: EditText? = null
    var loadingDialog: LoadDialog? = null
    /**
     * Set by showForArticle and read again at submit time and in onResume, so a later
     * showForArticle call changes what the next submit sends.
     */
    var artId: String? = null
    var targetId: String? = null
    var hint: String? = null
    var mvpView: BaseView? = null
    /**
     * Must be assigned by the caller, as showForArticle leaves it alone; while it is null, both
     * submit paths stop after the empty-text check.
     */
    var submitListener: SubmitListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.dimAmount = 1f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.decorView?.elevation = 0f
        }
        // Asks for the soft keyboard to be visible whenever this window takes focus.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val view = inflater.inflate(R.layout.pop_comment_view_edit, container, false)
        loadingDialog = LoadDialog(context)
        editText = view.findViewById<View>(R.id.et_comment) as EditText
        val hintText = view.findViewById<View>(R.id.tv_hint_number) as TextView
        val sendText = view.findViewById<View>(R.id.tv_send_comment) as TextView

        view.findViewById<View>(R.id.v_cancel).onClick {
            dismiss()
            SoftKeyboardManager.hideInputMethod(editText, context)
        }

        view.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel).onClick {
            dismiss()
            SoftKeyboardManager.hideInputMethod(editText, context)
        }

        // The send-action stream is only subscribed when mvpView is present, and it ends on the
        // activity's DESTROY event. Without mvpView, only the send text can submit.
        mvpView?.let {
            RxTextView.editorActions(editText!!)
                    .compose(it.bindActivityEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        // Other editor actions, such as done or next, fall through and are
                        // ignored.
                        if (it == EditorInfo.IME_ACTION_SEND) {
                            var content = editText!!.text.trim().toString()
                            if (isEmptyStr(content)) {
                                mvpView?.showMessage("您还未填写评论")
                                return@subscribe
                            }
                            if (submitListener != null) {
                                // A null targetId reaches the listener as null. artId must have been
                                // set by showForArticle first.
                                submitListener?.onSubmit(artId!!, targetId, content, {
                                    // 显示加载框
                                    showLoadingDialog()
                                } ,{
                                    hideLoadingDialog()
                                }, {
                                    dismissAllowingStateLoss()
                                })
                            }
                        }
                    }, SubmitErrorLogger)
        }

        // The counter works from a 200-character figure on the untrimmed text: typing 15
        // characters shows 还可以输入185字. Clearing the field restores the initial hint and greys out
        // the send text.
        RxTextView.textChanges(editText!!)
                .subscribe({
                    when {
                        it.isEmpty() -> {
                            // 按钮回归初始状态
                            hintText.text = "限200字以内"
                            sendText.isClickable = false
                            sendText.setTextColor(resources.getColor(R.color.gray_cccccc))
                        }
                        else -> {
                            sendText.isClickable = true
                            sendText.setTextColor(resources.getColor(R.color.blue_2a8cff))
                            hintText.text = "还可以输入${200 - it.length}字"
                        }
                    }
                }, TextChangeErrorLogger)

        sendText.onClick {
            var content = editText!!.text.trim().toString()
            if (isEmptyStr(content)) {
                mvpView?.showMessage("您还未填写评论")
                return@onClick
            }
            if (submitListener != null) {
                submitListener?.onSubmit(artId!!, targetId, content, {
                    // 显示加载框
                    showLoadingDialog()
                } ,{
                    // 隐藏加载框
                    hideLoadingDialog()
                }, {
                    dismissAllowingStateLoss()
                })
            }
        }

        return view
    }

    /**
     * Runs on every resume, so coming back to the dialog clears any typed text and applies the
     * current hint again. setLayout with matchParent makes the window fill the screen.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(matchParent, matchParent)
        editText?.hint = hint
        editText?.setText("")
        SoftKeyboardManager.autoShowInputMethod(editText, context)
    }



    fun showForArticle(art_id: String, targetId: String?, hint: String?, mvpView: BaseView?) {
        this.artId = art_id
        this.hint = hint
        this.targetId = targetId
        this.mvpView = mvpView
        // With a null mvpView the fields are still stored, but nothing is shown.
        mvpView?.let {
            showSafely(it.activity().castTo<FragmentActivity>().supportFragmentManager, "")
        }
    }

    /**
     * 展示dialog并在展示前处理添加时有空的情况
     */
    fun showSafely(manager: FragmentManager?, tag: String?) {
        try {
            // Sets the same DialogFragment state flags that show() sets, then adds the fragment
            // with commitAllowingStateLoss, so adding after state is saved does not throw. If a
            // field lookup or the commit fails, it falls back to the regular show().
            findField("mDismissed").setBoolean(this, false)
            findField("mShownByMe").setBoolean(this, true)
            var ft = manager!!.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
            super.show(manager!!, tag)
        }
    }

    @Throws(NoSuchFieldException::class)
    private fun findField(fieldName: String): java.lang.reflect.Field {
        // getDeclaredField searches only DialogFragment's own declared fields. It throws
        // NoSuchFieldException when the name is absent, and showSafely catches that.
        var field: java.lang.reflect.Field = DialogFragment::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }

    /**
     * 隐藏加载框
     */
    fun hideLoadingDialog() {
        // loadingDialog is created in onCreateView, so calling this before the view exists throws.
        if (loadingDialog!!.isShowing()) loadingDialog?.dismiss()
    }

    /**
     * 展示加载框
     */
    fun showLoadingDialog() {
        loadingDialog?.show()
    }

    /**
     * 评论监听
     */
    interface SubmitListener {
        /**
         * The implementer sends the comment itself. It calls onShowLoading and onHideLoading to
         * drive the loading dialog, and onDismiss to close this dialog.
         */
        fun onSubmit(artId: String, targetId: String?, content: String, onShowLoading: () -> Unit, onHideLoading: () -> Unit, onDismiss: () -> Unit)
    }



    /**
     * 通用错误记录
     */
    private object SubmitErrorLogger : Action1<Throwable> {
        /**
         * Passing this as the error handler keeps an RxJava error in the editor-action stream from
         * surfacing as OnErrorNotImplementedException.
         */
        override fun call(t: Throwable) {
            logError(t)
        }

        fun logError(t: Throwable) {
            t.printStackTrace()
        }
    }


    /**
     * 通用错误记录
     */
    private object TextChangeErrorLogger : Action1<Throwable> {
        /**
         * Handles errors from the text-change stream in the same way as SubmitErrorLogger.
         */
        override fun call(t: Throwable) {
            logError(t)
        }

        fun logError(t: Throwable) {
            t.printStackTrace()
        }
    }



    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 查找并缓存View
     */
    fun findCachedView(id: Int): View? {
        // The map is created on first use. A null entry counts as a miss, so lookups for a missing
        // id are retried on each call, and nothing is cached before the fragment's view exists.
        if (viewCache == null) viewCache = HashMap()
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache?.put(id, cachedView)
        }
        return cachedView
    }

    /**
     * 清除View的缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops views from the destroyed hierarchy from being returned
        // after the view is recreated.
        clearViewCache()
    }


}
