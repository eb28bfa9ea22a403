package com.ralrevel.kotlin.help

import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.data.ShareInfo
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ShareUtil

/** Shares one of the user's own items: the server says what to share, the share board opens with it. */
object ShareHelper {

    /** type: "1" car source, "2" wholesale car, "3" new-car sale, "4" dealer card; id: that item's id (the uuid for a card). */
    fun requestShareInfo(activity: MVPActivity, id: String, type: String) {
        HttpUtil.Builder("pro/v1/share/info")
                .Params("id", id)
                .Params("type", type)
                .Obget()
                .applySchedulersLifeLoading(activity)
                .map { BaseModel(it) }
                .filter { it.trueStatus(activity) }
                .subscribe({
                    val info = Gson().fromJson(it.data, ShareInfo::class.java)
                    ShareUtil.showShareWindow(activity, info.title, info.sub_title, info.url, info.car_pic)
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(activity)
                })
    }
}
