package com.ralrevel.kotlin.help

import android.app.Activity
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.ralrevel.kotlin.data.ShareInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.ShareUtil

/** Asks the server what to share about an object and shares it to WeChat. */
object ShareHelper {
    /** type says what id is: "1" a car on sale, "2" a wholesale car, "3" a new car, "4" a dealer card. */
    fun requestShareInfo(activity: Activity, id: String, type: String) {
        HttpUtil.Builder("pro/v1/home/share-info")
            .Params("id", id)
            .Params("type", type)
            .Obget()
            .compose(NetSchedulersTransformer.applySchedulers())
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    ToastUtil2.show(activity, it.msg)
                    return@subscribe
                }
                val info = Gson().fromJson(it.data, ShareInfo::class.java)
                ShareUtil.shareWeXin(activity, info.share_type, info.url, info.title, info.car_pic, info.sub_title)
            }, { HttpUtil.showError(activity) })
    }
}
