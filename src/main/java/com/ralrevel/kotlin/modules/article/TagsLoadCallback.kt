/*
 * Handles the tag-list response that PaidArticleHelper.loadArticleTags fetches. On a successful
 * status it caches the raw lists JSON and the current online tag version in shared preferences. It
 * then parses the same JSON and passes the list to prepared. On failure it shows the server
 * message and calls error. Both entries are written before prepared runs, so the next
 * loadArticleTags call can take the cached path.
 */
package com.ralrevel.kotlin.modules.article

import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.price.data.PeerTag
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.ralrevel.price.util.SharedUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import rx.functions.Action1

internal class TagsLoadCallback(
    private val mView: BaseView,
    private val prepared: (ArrayList<PeerTag>) -> Unit,
    private val error: () -> Unit
) : Action1<BaseModel> {
    override fun call(baseModel: BaseModel) = baseModel.handleTagsResponse()

    private fun BaseModel.handleTagsResponse() {
        if (status) {
            // A missing lists field is stored as "[]"; loadArticleTags only uses a non-empty
            // cache, so the next load fetches again even though the version was updated.
            val tagsStr = JsonUtils.getString(data, "lists") ?: "[]"
            mView.activity().putSharedString(PaidArticleHelper.ARTICLE_TAGS_KEY, tagsStr)
            // The saved version is the locally known online version, not one read from this
            // response.
            SharedUtil.putString(
                mView.activity(),
                PaidArticleHelper.getVersionKey(),
                OnlineInfoHelp.getOnLineInfo().cacheVersion.articleTag.toString()
            )
            // Parsing uses the same type selection as loadArticleTags, so cached and freshly
            // fetched tags decode the same way.
            val tagsType = TagsListTypeToken().type
            // 按通配符情况确定解析用的类型
            prepared(
                Gson().fromJson(
                    tagsStr,
                    if (tagsType is ParameterizedType && TypeUtils.isWildcard(tagsType)) tagsType.rawType
                    else TypeUtils.removeTypeWildcards(tagsType)
                )
            )
        } else {
            mView.showMessage(msg)
            // error runs after the message is shown, so callers can react to the failed response.
            error()
        }
    }


    private class TagsListTypeToken : TypeToken<ArrayList<PeerTag>>()
}
