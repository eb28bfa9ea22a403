/*
 * Adds builder extensions that cast the built GET and POST calls to Call<String?>.
 */
package com.privetor.retrofit

import com.privetor.retrofit.HttpUtil.HttpUtilBuilder
import retrofit2.Call

fun HttpUtilBuilder.getCall(): Call<String?> {
    return this.buildGetCall() as Call<String?>
}

fun HttpUtilBuilder.postCall(): Call<String?> {
    return this.buildPostCall() as Call<String?>
}
