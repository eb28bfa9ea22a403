package com.privetor.retrofit

import com.privetor.retrofit.interceptor.ParamsInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The Retrofit client of [HttpUtil.HttpUtilBuilder] requests. The server is the system property
 * [SERVER_PROPERTY] when set (runs and tests point it at the loopback stand-in), else [setBaseUrl].
 */
object ApiClient {
    const val SERVER_PROPERTY = "app.server.url"

    private var client: OkHttpClient? = null
    private var baseUrl: String? = null
    private var interceptors: List<Interceptor> = emptyList()
    private var paramsInterceptor: ParamsInterceptor? = null
    private var service: HttpService? = null
    private var serviceUrl: String? = null

    /** A request builder; the url may be a path or a whole URL. */
    class HttpUtilBuilder @JvmOverloads constructor(url: String = "") : HttpUtil.HttpUtilBuilder(url)

    @JvmStatic
    fun setClient(client: OkHttpClient?) { this.client = client }

    @JvmStatic
    fun setBaseUrl(url: String?) { baseUrl = url }

    @JvmStatic
    fun setInterceptors(interceptors: List<Interceptor>?) { this.interceptors = interceptors ?: emptyList() }

    @JvmStatic
    fun setParamsInterceptor(interceptor: ParamsInterceptor?) { paramsInterceptor = interceptor }

    /** Drops the service built so far: the next request builds it from the current settings. */
    @JvmStatic
    fun build() { service = null }

    internal fun intercept(params: MutableMap<String, String>): Map<String, String> {
        val checked = paramsInterceptor?.intercept(params) ?: params
        return checked.filter { it.key != null && it.value != null }
    }

    @Synchronized
    internal fun service(): HttpService {
        val url = (System.getProperty(SERVER_PROPERTY) ?: baseUrl
            ?: throw IllegalStateException("No server: set -D$SERVER_PROPERTY or ApiClient.setBaseUrl")).let {
            if (it.endsWith("/")) it else "$it/"
        }
        if (service == null || serviceUrl != url) {
            val builder = (client ?: OkHttpClient()).newBuilder()
            interceptors.forEach { builder.addInterceptor(it) }
            service = Retrofit.Builder().baseUrl(url).client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(HttpService::class.java)
            serviceUrl = url
        }
        return service!!
    }
}
