/*
 * Gathers the paid-article module's shared operations: tag loading with a version-checked local
 * cache, article sharing, video player setup, order creation and list-row binding. Tag loading
 * reads the cached JSON and stored version from shared preferences. On a miss it fetches from the
 * server and hands the response to TagsLoadCallback, which rewrites both entries. Order creation
 * posts the article id and passes the result to OrderCreateCallback. Callers get results through
 * the lambdas they pass in, not through return values.
 */
package com.ralrevel.kotlin.modules.article

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.Article
import com.ralrevel.price.data.PeerTag
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.R as AmoyR
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.ralrevel.price.util.SharedUtil
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.textColor
import java.lang.reflect.ParameterizedType

object PaidArticleHelper {
    /**
     * Shared-preferences key of the cached tag JSON; TagsLoadCallback writes it and
     * loadArticleTags reads it.
     */
    const val ARTICLE_TAGS_KEY = "ArticleTagsKey"

    /**
     * Holds the tag cache version as a decimal string, which loadArticleTags parses with toLong.
     */
    private val versionKey = "key_article_version"
    /**
     * OrderCreateCallback sends this as the type extra to OrderSureActivity.
     */
    private val typeName = "付费文章"
    private val moduleId = "29"


    /**
     * 记录缓存版本号的key
     */
    fun getVersionKey() = versionKey

    fun getTypeName() = typeName

    fun getModuleId() = moduleId

    /**
     * 加载类型，有变更的话更新版本号
     */
    fun loadArticleTags(mView: BaseView, prepared: (ArrayList<PeerTag>) -> Unit, error: () -> Unit) {

        // A missing stored version counts as 0.
        val version = (SharedUtil.getString(mView.activity(), versionKey) ?: "0").toLong()
        val newVersion = OnlineInfoHelp.getOnLineInfo().cacheVersion.articleTag
        // An absent cache parses as an empty list, which forces a fetch below.
        val tagStr = mView.activity().getSharedString(PaidArticleHelper.ARTICLE_TAGS_KEY) ?: "[]"
        val tagsType = ArticleTagsTypeToken().type
        // 按通配符情况确定解析用的类型
        val localTags = Gson().fromJson<ArrayList<PeerTag>>(
            tagStr,
            if (tagsType is ParameterizedType && TypeUtils.isWildcard(tagsType)) tagsType.rawType
            else TypeUtils.removeTypeWildcards(tagsType)
        )
        // Example: stored version 3, online version 3 and two cached tags use the cache; online
        // version 4, or an empty cached list, triggers a fetch instead.
        if (newVersion <= version && localTags.isNotEmpty()) {
            prepared(localTags)
        } else {
            // TagsLoadCallback stores the new tags and version before calling prepared;
            // TagsLoadErrorCallback handles request failures by calling error.
            HttpUtil.Builder("pro/v1/article/tags").Obget().applySchedulersLifeLoading(mView).map(BaseModelParser).subscribe(
                TagsLoadCallback(mView, prepared, error),
                TagsLoadErrorCallback(mView, error)
            )
        }
    }

    fun shareArticle(mView: BaseView, article: Article, value: String) {
        // Logs the share event, with the caller's source value, before opening the share window.
        EventTracker(mView.activity()).addParam("来源", value).onEvent("分享行业学院文章")
        with(article.share) {
            // url, title, thumbnail and subTitle are read from article.share through the with
            // receiver.
            ShareUtil.showShareWindow(mView.activity(), url, title, thumbnail, subTitle)
        }

    }

    /**
     * Returns the player already prepared with a progressive media source for url; the caller
     * starts playback and owns its release.
     */
    fun createVideoPlayer(context: Context, url: String): com.google.android.exoplayer2.SimpleExoPlayer {
        val simpleExoPlayer =
            ExoPlayerFactory.newSimpleInstance(
                context,
                DefaultRenderersFactory(context),
                DefaultTrackSelector(),
                DefaultLoadControl()
            )

        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        // The bandwidth meter is passed to the data source factory so that transfers feed its
        // estimate.
        val dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, "DingjiaApplication"),
            bandwidthMeter
        )
        val extractorsFactory = DefaultExtractorsFactory()

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(Uri.parse(url))

        simpleExoPlayer.prepare(mediaSource)
        return simpleExoPlayer
    }

    /**
     * Posts the article id. OrderCreateCallback shows a non-success status as a message, while
     * request errors are only printed by ErrorLogger.
     */
    fun createOrder(article_id: String, mView: BaseView, f: () -> Unit) {
        HttpUtil.Builder("pro/v1/article/create-order").Params("article_id", article_id).Obpost()
            .applySchedulersLifeLoading(mView).map(BaseModelMapper).subscribe(
                OrderCreateCallback(
                    mView,
                    f
                ), ErrorLogger
            )
    }

    /**
     * Binds Article data into list rows. A null key gives rows that show content only, with no
     * status label or click handling; a non-empty key is also sent as the source of the
     * detail-page event.
     */
    class ArticleItemBinder(val mContext: Context, val key: String?) {
        fun bindItem(holder: ViewHelper, info: Article) {
            holder.findView<ImageView>(R.id.iv_pic).loadImageWithPlaceholder(info.thumbnail)
            holder.setText(AmoyR.id.tv_title, info.title)
            holder.setText(R.id.tv_read_num, info.view.toString() + "阅读")
            holder.setText(R.id.tv_tag, info.tagName)
            // The media marker is visible only for type 2 articles.
            holder.findView<View>(R.id.v_media_tag).showOrGone(info.type == 2)
            // Returning here leaves tv_type and the row's click listener untouched.
            if (key == null) {
                return
            }
            val tv: TextView = holder.findView(AmoyR.id.tv_type)
            setStatusText(info, tv)

            holder.itemView.setSingleClickListener {
                openDetail(holder, info)
            }
        }

        fun setStatusText(info: Article, tv_type: TextView) {
            // These defaults stay for any status outside 1–4. Status 1 changes only the color, and
            // status 3 shows the price: a price of 9.9 gives "￥ 9.9".
            var type = "免费"
            var color = "#ff666666"
            when (info.status) {
                1 -> {
                    color = "#666666"
                }
                2 -> {
                    color = "#ffbc9c62"
                    type = "会员"
                }
                3 -> {
                    color = "#ffff6600"
                    type = "￥ ${info.price}"
                }
                4 -> {
                    color = "#ffff6600"
                    type = "已购买"
                }
            }
            tv_type.text = type
            tv_type.textColor = Color.parseColor(color)
        }

        fun openDetail(holder: ViewHelper, info: Article) {
            // The event is tracked only when key passes isNotEmptyStr, so an empty key skips it.
            if (key.isNotEmptyStr()) {
                EventTracker(mContext).addParam("来源", key).onEvent("进入学院文章详情页")
            }
            // article_type is appended with '&', so detailUrl is expected to already carry a query
            // string.
            Router.build(info.detailUrl + "&article_type=" + info.type).go(mContext)
        }
    }


}
