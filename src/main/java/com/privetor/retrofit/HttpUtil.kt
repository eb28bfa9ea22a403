package com.privetor.retrofit

import io.reactivex.Observable
import retrofit2.Call

/** A request builder of the same type under its shorter name. */
typealias HttpUtilBuilder = HttpUtil.HttpUtilBuilder

/** Requests through [ApiClient]: `HttpUtil.Builder(path).param(..).obPost()` or `.postCall()`. */
class HttpUtil private constructor() {

    class Builder @JvmOverloads constructor(url: String = "") : HttpUtilBuilder(url)

    /** One request: its url (a path or a whole URL) and parameters, sent as GET or form POST. */
    open class HttpUtilBuilder @JvmOverloads constructor(private var url: String = "") {
        private val params = LinkedHashMap<String, String>()

        fun url(url: String?): HttpUtilBuilder = apply { this.url = url ?: "" }

        fun setUrl(url: String?): HttpUtilBuilder = url(url)

        /** A null value is sent empty. */
        fun param(key: String?, value: String?): HttpUtilBuilder = apply { params[key ?: ""] = value ?: "" }

        fun addParam(key: String?, value: String?): HttpUtilBuilder = param(key, value)

        fun params(map: Map<String, String?>?): HttpUtilBuilder = apply { map?.forEach { (k, v) -> param(k, v) } }

        fun addParams(map: Map<String, String?>?): HttpUtilBuilder = params(map)

        fun paramsMap(map: Map<String, String?>?): HttpUtilBuilder = params(map)

        fun get(): Observable<String> = ApiClient.service().getObservable(url, checked(), emptyMap())

        fun post(): Observable<String> = ApiClient.service().postObservable(url, checked(), emptyMap())

        fun obGet(): Observable<String> = get()

        fun obPost(): Observable<String> = post()

        fun buildGetCall(): Call<String> = ApiClient.service().get(url, checked(), emptyMap())

        fun buildPostCall(): Call<String> = ApiClient.service().post(url, checked(), emptyMap<String, String>())

        private fun checked(): Map<String, String> = ApiClient.intercept(LinkedHashMap(params))
    }
}
