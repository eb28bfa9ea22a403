/*
 * Loads paged illegal-record lists and deletes records through HTTP endpoints, reporting results
 * to an IllegalView. Each request goes through applySchedulersWithLife with the view, its raw
 * string response is wrapped in a BaseModel, and the status field then selects between view
 * callbacks and a message. The page counter is shared between calls: a refresh resets it to 1, and
 * it advances only after a successful response whose list passes isNotNull.
 */
package com.ralrevel.kotlin.modules.illegal

import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.price.data.Illegal
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.JsonUtils
import rx.functions.Func1

class IllegalPresenter(val view: IllegalView) {

    /**
     * Next page to request; a failed load leaves it unchanged, so the next call asks for the same
     * page again.
     */
    var page = 1

    val pageSize = 20

    fun loadLists(isRefresh: Boolean) {
        // A refresh restarts from the first page; otherwise the current value is sent, e.g. page 3
        // after two successful loads.
        if (isRefresh) page = 1
        HttpUtil.Builder("/pro/v1/illegal/lists")
                .Params("page",page.toString())
                .Params("page_size",pageSize.toString())
                .Obget()
                .applySchedulersWithLife(view)
                .map(ListResponseMapper)
                .subscribe({
                    if (it.status) {
                        // The data payload is parsed as an Illegal, and only its lists field is
                        // kept.
                        val lists = (JsonUtils.fromJson(it.data, Illegal::class.java) as Illegal).lists
                        if (isNotNull(lists)) {
                            page++
                            view.showLists(isRefresh, lists)
                        }

                    } else {
                        // A reply with a false status shows the server's message and notifies the
                        // view through onLoadFailed.
                        view.showMessage(it.msg)
                        view.onLoadFailed()
                    }
                }, {
                    // Errors from the request or the mapping step land here and are all reported
                    // with the same disconnection message.
                    it.printStackTrace()
                    view.showMessage("似乎已断开与互联网连接")
                    view.onLoadFailed()
                })
    }

    /**
     * Sends the given check_ids string unchanged; success calls onDeleteSucceeded and leaves page
     * untouched.
     */
    fun deleteIds(checkIds:String) {
        HttpUtil.Builder("/pro/v1/illegal/delete")
                .Params("check_ids",checkIds)
                .Obpost()
                .applySchedulersWithLife(view)
                .map(DeleteResponseMapper)
                .subscribe({
                    if (it.status) {
                        view.onDeleteSucceeded()
                    } else {
                        view.showMessage(it.msg)
                    }
                }, {
                    it.printStackTrace()
                    view.showMessage("似乎已断开与互联网连接")
                })
    }

    /**
     * Wraps the raw response string in a BaseModel so that status, msg and data can be read.
     */
    private object ListResponseMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    /**
     * Identical to ListResponseMapper and used by the delete request.
     */
    private object DeleteResponseMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

}
