package com.ralrevel.kotlin.help

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.price.data.NoticCardInfo

/**
 * The notice cards shown above a car list (type 1 platform cars, 2 self-support cars, 3 wholesale
 * enquiries); [show] gets them only when the server answers with a true status.
 */
object NoticeCardLoader {
    fun loadCarCardList(type: Int, view: BaseView, show: (List<NoticCardInfo>) -> Unit) {
        HttpUtil.Builder("pro/v1/notice/card-list")
                .Params("type", type.toString())
                .Obget()
                .applySchedulersWithLife(view)
                .map { BaseModel(it) }
                .filter { it.status }
                .subscribe({
                    val json = JsonUtils.getString2(it.data, "list") ?: "[]"
                    show(Gson().fromJson<List<NoticCardInfo>>(json, object : TypeToken<List<NoticCardInfo>>() {}.type))
                }, { it.printStackTrace() })
    }
}
