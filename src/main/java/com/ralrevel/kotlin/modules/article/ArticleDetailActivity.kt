package com.ralrevel.kotlin.modules.article

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.ralrevel.price.data.Article
import com.ralrevel.price.util.ShareUtil
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.umeng.socialize.bean.SHARE_MEDIA
import e.d.p

/**
 * Each mapper wraps the raw string in a BaseModel, and a null raw is passed on unchanged.
 */
object StringToBaseModelMapperH : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperE : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperL : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

/**
 * The subclass keeps the Article type at runtime for Gson.
 */
class ArticleTypeToken : TypeToken<Article>()

object StringToBaseModelMapperB : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

/**
 * Subclassing keeps List<Article.Comment> past erasure, so Gson knows the element type.
 */
class CommentListTypeTokenB : TypeToken<List<Article.Comment>>()

object StringToBaseModelMapperP : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

object StringToBaseModelMapperR : p<String, BaseModel> {
    override fun call(raw: String?): BaseModel {
        return BaseModel(raw)
    }
}

/** Forwards every touch event to the given gesture detector. */
class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    /**
     * The detector's result is returned, so the view consumes only the events the detector
     * handled.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = gestureDetector.onTouchEvent(event)
}

/**
 * Lets bindViewData be passed where a (Holder, Article) -> Unit function is expected.
 */
class BindViewDataReference(private val receiver: PaidArticleHelper.ArticleItemBinder) : (Holder, Article) -> Unit {
    override fun invoke(holder: Holder, article: Article) = receiver.bindViewData(holder, article)
}

class CommentListTypeToken : TypeToken<List<Article.Comment>>()

object ShareClickListener : ShareUtil.OnUMClickListener {
    /**
     * Does nothing for any media, including null.
     */
    override fun onUMClick(media: SHARE_MEDIA?) {}
}
