/*
 * Requests pro/v1/home/shop-authority through HttpUtil, returned as Observable<String>.
 */
package com.ralrevel.kotlin.help

import com.peldevia.retrofit.HttpUtil
import rx.Observable

object ShopAuthority {

    fun getShopAuthority(): Observable<String> {
        return HttpUtil.Builder("pro/v1/home/shop-authority").Obget()
    }

}
