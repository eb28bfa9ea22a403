/*
 * A mutable flag and message that BaseModel changes in place and posts again.
 */
package com.ralrevel.mvvm.ui

class LoadingState {

    var message: CharSequence = ""
    var isVisible = false
}
