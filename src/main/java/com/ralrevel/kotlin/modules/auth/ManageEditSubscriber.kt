/*
 * Turns a parsed manage-edit response into an AuthCallback call: onSuccess when status is true,
 * otherwise onFailure with the model's message.
 */
package com.ralrevel.kotlin.modules.auth

import com.peldevia.retrofit.BaseModel
import rx.functions.Action1

/**
 * Receives [BaseModel] from manage-edit API and dispatches result.
 */
class ManageEditSubscriber(private val callback: AuthCallback) : Action1<BaseModel> {
    override fun call(model: BaseModel) = handleResult(model)

    fun handleResult(model: BaseModel) {
        if (model.status) {
            callback.onSuccess()
        } else {
            callback.onFailure(model.msg)
        }
    }
}
