package com.ralrevel.kotlin.modules.im

import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import rx.Observable

/**
 * Sends the phone's contacts to the server, which matches them against its users.
 */
object ContactHelper {
    /** json: the contacts as a list of {name, tel_list, an_update_time}. */
    fun uploadContacts(view: BaseView, json: String): Observable<BaseModel> =
        HttpUtil.Builder("/pro/v1/follow/upload-contacts")
            .Params("contacts", json)
            .Obpost()
            .applySchedulersWithLife(view)
            .map { BaseModel(it) }
}
