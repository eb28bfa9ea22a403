package com.ralrevel.kotlin.help

import com.peldevia.retrofit.HttpUtil
import e.h_2

object ShopAuthority {

    fun getShopAuthority(): h_2<String> {
        // Returns whatever the builder's Obget produces for this relative path.
        return HttpUtil.Builder("pro/v1/home/shop-authority").Obget()
    }

}
