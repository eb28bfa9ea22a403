/*
 * Builds FormData for the two field types this code handles, plate and engine. For each it sets
 * the maximum length, a default TextWatcher factory when the caller passes none, and a checkToast
 * validator that shows a toast and returns false on bad input. createFormData picks the builder
 * from the type string. Any other type gets a plain FormData whose checkToast always returns
 * false. A null title becomes an empty string.
 */
package com.ralrevel.kotlin.component.dynamic_form

import android.content.Context
import android.text.TextWatcher
import android.widget.EditText
import com.ralrevel.commonboot.extend.toast
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.TrimTextWatcher

object FormDataFactory {

    /**
     * The setters are private, so other code can read these keys but not change them; they become
     * FormData.type, which DynamicFormView uses as its row key.
     */
    var PLATE:String = "PLATE"
        private set
    var ENGINE:String = "ENGINE"
        private set

    fun createFormData(
        context: Context, type: String, title: String?, hint: String,
        textColor: Int, isCheck: Boolean, watcher: ((EditText) -> TextWatcher)?,
        clearListener:((String)->Unit)?
    ): FormData {
        // The match is by string equality with the current values of ENGINE and PLATE.
        return when (type) {
            ENGINE -> {
                buildEngineForm(context, title?:"", hint, textColor, isCheck, watcher, clearListener)
            }
            PLATE -> {
                buildPlateForm(context, title?:"", hint, textColor, isCheck, watcher, clearListener)
            }
            else -> FormData()
        }
    }

    private fun buildEngineForm(
        context: Context, title: String, hint: String, textColor: Int,
        isCheck: Boolean, watcher: ((EditText) -> TextWatcher)?,
        clearListener:((String)->Unit)?
    ) =
        FormData().apply {
            type = ENGINE
            this.title = title
            this.hint = hint
            this.textColor = textColor
            // Engine numbers may be up to 50 characters, against the default of 40.
            maxLength = 50
            this.isCheck = isCheck
            // The caller's watcher is used if given; otherwise each EditText gets its own new
            // TrimTextWatcher.
            this.watcher = watcher ?: { et: EditText -> TrimTextWatcher(et) }
            // Only blank input is rejected; any non-blank text passes.
            checkToast = {
                if (it.isBlank()) {
                    context.toast("请输入发动机号")
                    false
                } else true
            }
            this.clearListener = clearListener
        }

    private fun buildPlateForm(
        context: Context, title: String, hint: String, textColor: Int,
        isCheck: Boolean, watcher: ((EditText) -> TextWatcher)?,
        clearListener:((String)->Unit)?
    ) =
        FormData().apply {
            type = PLATE
            this.title = title
            this.hint = hint
            this.textColor = textColor
            // Plate input is limited to 8 characters.
            maxLength = 8
            this.isCheck = isCheck
            this.watcher = watcher ?: { et: EditText -> PlateInputWatcher(et) }
            checkToast = {
                if (it.isBlank()) {
                    context.toast("请输入车牌号")
                    false
                } else if (it.trim().length < 7) {
                    context.toast("车牌号不正确")
                    false
                } else {
                    true
                }
            }
            this.clearListener = clearListener
        }


}
