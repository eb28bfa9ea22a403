/*
 * Mutable holder for a success flag set first by the constructor.
 */
package com.ralrevel.kotlin.component.state

class SuccessFlag(isSuccess: Boolean) {
    var success = isSuccess
}
