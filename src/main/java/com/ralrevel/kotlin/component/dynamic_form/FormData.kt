package com.ralrevel.kotlin.component.dynamic_form

import android.text.TextWatcher
import android.widget.EditText
import androidx.annotation.Keep
import com.ralrevel.price.R

/**
 * 动态表单item数据
 */
@Keep
data class FormData(
    var type:String="",
    var title:String="",
    var hint:String="",
    var textColor:Int=R.color.gray_666666,
    var maxLength:Int=40,
    var keyBoard:Int=0,
    var isCheck:Boolean=true,
    var watcher: ((EditText) -> TextWatcher)? = null,
    var checkToast: (String) -> Boolean = {false} ,
    var clearListener:((String)->Unit)?=null
)
