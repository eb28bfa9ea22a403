/*
 * Callbacks for the two contact buttons shown by FavorCarDialog.
 */
package com.ralrevel.kotlin.modules.car_viewer

interface ContactListener {
    fun onContactOwnerClick()
    fun onContactMeClick()
}
