/*
 * Shows a post's comments as one styled line per row inside a non-scrolling list, and lets the
 * user reply to, delete or copy each comment. A caller first hands over the post and its screen
 * through bind, which renders the stored comments and picks the tracking source label. Tapping a
 * row passes through the login check, then opens the shared comment dialog or a delete
 * confirmation. On a successful post the server's returned list replaces the post's comments; on a
 * successful delete the row is removed locally. In both cases the list is re-rendered, and a
 * successful post also scrolls the optional parent scroll view to the bottom.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.help.SpanBuilder
import com.ralrevel.kotlin.util.isCollectionEmpty
import com.ralrevel.kotlin.util.isCollectionNotEmpty
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.normalizeType
import com.ralrevel.kotlin.util.type.shouldUseRawType
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.CommentItem
import com.ralrevel.price.data.PeerCircleItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import org.jetbrains.anko.dip

/**
 * A RecyclerView subclass whose rows are built from CommentItem beans; all rendering goes through
 * mAdapter via showComments.
 */
class CommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.ralrevel.price.R.style.comment_view,
) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Set by bind and needed by the network calls, which dereference it with !!, so bind has to
     * run before any comment is submitted or deleted.
     */
    var mView: BaseView? = null

    // 父 ScrollView，用于在发布评论后滚动到底部
    private var parentScrollView: NestedScrollView? = null

    /**
     * The post being shown; its id is the article id for new comments, and its comments list is
     * replaced or shrunk after server changes.
     */
    var mPeerCircleItem: PeerCircleItem? = null
    /**
     * One dialog instance is reused for every new comment and reply; init wires its submit
     * listener to the post-comment request.
     */
    val dialogFragment = CommentDialog()
    var mAdapter: RBAdapter<CommentItem>
    /**
     * Value of the 来源 parameter on every tracked event; init sets it to the list-page label and
     * bind may switch it to the detail-page label.
     */
    lateinit var zugeValue: String

    init {
        // 设置布局管理器，禁用嵌套滚动
        layoutManager = object : LinearLayoutManager(context) {
            // Vertical scrolling is turned off so every row is laid out and the outer scroll view
            // does the scrolling.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.isNestedScrollingEnabled = false

        // 添加分隔线装饰
        addItemDecoration(ItemColorDecoration(this.context.dip(5)))

        // 创建适配器
        mAdapter = RBAdapter<CommentItem>(context).setLayoutId(com.ralrevel.price.R.layout.item_comment_view)
            .setConverter(object : ItemConverter<CommentItem> {
                override fun convert(viewHolder: ViewHelper?, bean: CommentItem?) {
                    // The cast means a null bean throws here rather than rendering an empty row.
                    convertComment(viewHolder, bean as CommentItem)
                }

                private fun convertComment(viewHolder: ViewHelper?, bean: CommentItem) {
                    // item_comment_view must have a TextView as its root, or this cast fails.
                    val textview = viewHolder?.itemView as TextView
                    val span = SpanBuilder()
                    span.appendSpans(
                        bean.comment_user_info?.name ?: "",
                        UrlClickSpan(context, bean.comment_user_info?.jump_url ?: "")
                    )
                    // The reply segment is added only when the replied-to user has a non-empty
                    // name, giving "A 回复 B：text" for a reply and "A：text" for a top-level comment.
                    if (bean.reply_user_info != null && !bean.reply_user_info.name.isNullOrEmpty()) {
                        span.appendText(" 回复 ")
                        span.appendSpans(
                            bean.reply_user_info?.name ?: "",
                            UrlClickSpan(context, bean.reply_user_info?.jump_url ?: "")
                        )
                    }
                    span.appendText("：")
                    span.appendText(bean.comment ?: "")
                    // The spans are applied through a clickable helper so the name links stay
                    // tappable inside the row text.
                    span.applyToClickable(textview)
                    textview.setSingleClickListener {
                        // A logged-out tap is tracked here before the login check; a logged-in tap
                        // is tracked only inside the callback, on the reply branch.
                        if (!LoginUtils.isLoggedIn(this@CommentView.context)) {
                            EventTracker(context).addParam("来源", zugeValue).track("同行圈点击回复")
                        }
                        LoginUtils.checkLogin(
                            this@CommentView.context,
                            object : LoginUtils.Callback {
                                override fun callBack() {
                                    // Only opt "0" leads to a reply; any other value, null
                                    // included, opens the delete confirmation.
                                    if (bean.opt == "0") {
                                        // 回复评论
                                        EventTracker(context).addParam("来源", zugeValue)
                                            .track("同行圈点击回复")
                                        replyToComment(bean)
                                    } else {
                                        // 删除评论
                                        val dialogBuilder2 = DialogBuilder2(context)
                                        dialogBuilder2.hideTitleBar().setMessageGravity(Gravity.CENTER)
                                            .setMessage("是否删除该评论")
                                            .setSureColor(com.ralrevel.price.R.color.blue_2a8cff)
                                            .setSureText2("删除")
                                            .setSureListener(object : View.OnClickListener {
                                                override fun onClick(v: View?) {
                                                    deleteComment(bean)
                                                }
                                            }).create().show()
                                    }
                                }
                            })
                    }
                    // A long press copies only the comment body, not the names, and returns true
                    // so the tap handler is not also fired.
                    textview.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            val manager =
                                this@CommentView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            manager.setPrimaryClip(ClipData.newPlainText("text", bean.comment))
                            mView?.showMessage("文本已复制")
                            return true
                        }
                    })
                }
            })
        this.setAdapter(mAdapter)


        // Runs when the dialog submits; the dialog's own loading and success callbacks are driven
        // by this request's lifecycle.
        dialogFragment.submitListener = (object : CommentDialog.SubmitListener {
            override fun onSubmit(
                artId: String,
                replyId: String?,
                content: String,
                showLoading: () -> Unit,
                hideLoading: () -> Unit,
                success: () -> Unit
            ) {
                HttpUtil.Builder("pro/v2/dealer-circle/post-comment")
                    .ParamsNotNull("reply_id", replyId)
                    .ParamsNotNull("art_id", artId)
                    .Params("comment", content)
                    .Obpost().map { BaseModel(it) }.compose(mView!!.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(Action0 { showLoading() }).doOnTerminate(Action0 { hideLoading() })
                    .doOnError(Action1<Throwable> { hideLoading() })
                    .subscribe(Action1<BaseModel> {
                        mView?.showMessage(it.msg)
                        // Success is judged with trueStatus(context), whereas the delete path
                        // checks status directly.
                        if (it.trueStatus(context)) {
                            success()
                            // 获取更新后的评论列表
                            val data = it.data
                            // The response's data must carry a list field; if it is missing, the
                            // !! throws inside the success handler.
                            val commentsJson = JsonUtils.getString2(data, "list")!!
                            val gson = Gson()
                            // 根据泛型信息确定解析所用的类型
                            val type = object : TypeToken<List<CommentItem>>() {}.type
                            // The type handed to Gson is either the raw List class or the
                            // normalized parameterized type, depending on shouldUseRawType.
                            val resolvedType: Type =
                                if (type is ParameterizedType && shouldUseRawType(type)) {
                                    type.rawType
                                } else {
                                    normalizeType(type)
                                }
                            val updatedComments = gson.fromJson<List<CommentItem>>(
                                commentsJson,
                                resolvedType
                            )
                            // Storing the server list on the post keeps it correct the next time
                            // this item is bound.
                            mPeerCircleItem?.comments = updatedComments


                            // The event name is chosen between the comment and reply labels
                            // according to whether replyId is empty.
                            EventTracker(context).addParam("来源", zugeValue)
                                .track(
                                    replyId.isEmptyStr().pick(
                                        "同行圈评论成功",
                                        "同行圈回复成功"
                                    )
                                )

                            // 接口返回更新后的评论列表，直接使用
                            showComments(updatedComments, true)
                        }
                    }, Action1<Throwable> {
                        HttpUtil.showError(this@CommentView.context)
                        it.printStackTrace()
                    })
            }
        })

        // Default source label; bind can change it to the detail-page label.
        zugeValue = "同行圈列表页"
    }

    fun setParentScrollView(scrollView: NestedScrollView) {
        parentScrollView = scrollView
    }

    /**
     * A screen class whose name contains "Detail" switches the tracking label; any other screen
     * keeps the one set earlier.
     */
    fun bind(item: PeerCircleItem, mView: BaseView) {
        this.mView = mView
        val classNew = mView.javaClass.name
        if (classNew.contains("Detail")) {
            zugeValue = "同行圈动态详情页"
        }
        mPeerCircleItem = item
        // Binding never scrolls; only a successful post requests a scroll.
        showComments(item.comments, scrolltoBottom = false)
    }

    /**
     * With no bean, reply_id is sent as an empty string and the hint is "评论", which makes this a
     * top-level comment on the post.
     */
    fun replyToComment(bean: CommentItem? = null) {
        if (isNull(mView)) return
        // The dialog opens only through the publish-rules hint callback, and it needs a non-null
        // post id.
        PeerCircleHints.showPublishRulesIfNeeded(context) {
            dialogFragment.showForArticle(
                mPeerCircleItem?.id!!,
                bean?.reply_id ?: "",
                bean?.comment_user_info?.name ?: "评论",
                mView
            )
        }

    }

    /**
     * Deletes by the comment's reply_id and, on success, updates the list locally instead of
     * reloading it.
     */
    private fun deleteComment(item: CommentItem) {
        HttpUtil.Builder("pro/v1/dealer-circle/del-comment")
            .Params("reply_id", item.reply_id.toString())
            .Obpost().map { BaseModel(it) }.compose(mView!!.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Action0 { mView?.showLoading() }).doOnTerminate(Action0 { mView?.hideLoading() })
            .doOnError(Action1<Throwable> { mView?.hideLoading() })
            .subscribe(
                Action1<BaseModel> {
                    mView?.showMessage(it.msg)
                    if (it.status) {
                        EventTracker(context).addParam("来源", zugeValue)
                            .track("同行圈删除评论")
                        // The same bean instance that was rendered is removed, so it must still be
                        // in the post's list for the row to disappear.
                        mPeerCircleItem?.comments?.remove(item)
                        showComments(mPeerCircleItem?.comments, false)
                    }
                }, Action1<Throwable> {
                    HttpUtil.showError(context)
                    it.printStackTrace()
                })
    }

    /**
     * @param scrolltoBottom 是否需要在数据更新后滚动到底部
     */
    private fun showComments(list: List<CommentItem>?, scrolltoBottom: Boolean = false) {
        // Visibility is set before the null check, so a null or empty list hides the view, and a
        // null list also leaves the adapter's previous rows in place.
        this.showOrGone(list.isCollectionNotEmpty())
        if (isNull(list)) {
            return
        }
        mAdapter.setData(list)

        // 如果需要滚动到底部
        if (scrolltoBottom) {
            // The 200 ms delay gives the new rows time to lay out before the parent scrolls;
            // without a parent set through setParentScrollView, nothing scrolls.
            parentScrollView?.postDelayed({
                // 滚动到底部可见评论
                parentScrollView?.fullScroll(View.FOCUS_DOWN)
            }, 200)
        }
    }


}
