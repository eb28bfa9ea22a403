package com.peldevia.retrofit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.peldevia.retrofit.interfaces.Error
import com.peldevia.retrofit.interfaces.ParamsInterceptor
import com.peldevia.retrofit.interfaces.Progress
import com.peldevia.retrofit.interfaces.Success
import com.peldevia.retrofit.utils.OkhttpProvidede
import com.privetor.retrofit.HttpService
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's requests to its server. Paths are relative to the server URL: the system property
 * [SERVER_PROPERTY] when set (runs and tests point it at the loopback stand-in), else the one given to
 * [SingletonBuilder.baseUrl]. Every request's parameters pass the [ParamsInterceptor] first.
 */
class HttpUtil private constructor() {

    /** Configures HttpUtil once at start-up. */
    class SingletonBuilder(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private var base: String? = null
        private var servers: List<String> = emptyList()
        private var api = ""
        private var params: ParamsInterceptor? = null

        fun baseUrl(url: String?): SingletonBuilder = apply { base = url }

        /** The servers: the first is the main one, the second the open server ([Builder.Open]). */
        fun serverUrls(urls: List<String>?): SingletonBuilder = apply { servers = urls ?: emptyList() }

        /** Prefix of the versioned paths ([V], [Builder.Version]), e.g. "api/v246/". */
        fun versionApi(api: String?): SingletonBuilder = apply { this.api = api ?: "" }

        fun paramsInterceptor(paramsInterceptor: ParamsInterceptor?): SingletonBuilder =
            apply { params = paramsInterceptor }

        fun build() {
            appContext = context
            baseUrl = base ?: servers.firstOrNull()
            openUrl = servers.getOrNull(1)
            versionApi = api
            interceptor = params
            services.clear()
        }
    }

    /** One request: `Builder(path).Params(..)...` then Obget()/Obpost() (the body as an Observable) or get()/post() with Success/Error. */
    class Builder @JvmOverloads constructor(private var url: String = "") {
        private val params = LinkedHashMap<String, String>()
        private var version = false
        private var open = false
        private var cacheTime = -1
        private var success: Success? = null
        private var error: Error? = null
        private var file: String? = null
        private var progress: Progress? = null

        fun Url(url: String?): Builder = apply { this.url = url ?: "" }

        /** A null value is sent empty. */
        fun Params(key: String?, value: Any?): Builder = apply { params[key ?: ""] = value?.toString() ?: "" }

        fun Params(map: Map<*, *>?): Builder = apply { map?.forEach { (k, v) -> Params(k?.toString(), v) } }

        /** Sends the pair only when the value is not null, empty or "null". */
        fun ParamsNotNull(key: String?, value: Any?): Builder =
            apply { if (!checkNULL(value?.toString())) Params(key, value) }

        /** Prefixes the path with the version api. */
        fun Version(): Builder = apply { version = true }

        /** Sends the request to the open server. */
        fun Open(): Builder = apply { open = true }

        /** Lets caches keep the reply for the given seconds. */
        fun CacheTime(seconds: Int): Builder = apply { cacheTime = seconds }

        fun Success(success: Success?): Builder = apply { this.success = success }

        fun Error(error: Error?): Builder = apply { this.error = error }

        /** The local picture uploadPic() sends (a path or file:// URL). */
        fun Path(path: String?): Builder = apply { file = path?.removePrefix("file://") }

        fun Progress(progress: Progress?): Builder = apply { this.progress = progress }

        /** Posts the Path picture as the multipart part "pic", with the params, to the url (default [UPLOAD_PATH]); the reply goes to Success, a failure to Error. */
        fun uploadPic() {
            val picture = File(file ?: "")
            val main = Handler(Looper.getMainLooper())
            val progress = progress
            val pic = object : RequestBody() {
                override fun contentType() = MediaType.parse("application/octet-stream")
                override fun contentLength() = picture.length()
                override fun writeTo(sink: BufferedSink) {
                    Okio.source(picture).use { source ->
                        var sent = 0L
                        while (true) {
                            val n = source.read(sink.buffer(), 8192)
                            if (n < 0) break
                            sent += n
                            sink.flush()
                            val done = sent
                            if (progress != null) main.post { progress.Progress(done, picture.length(), done >= picture.length()) }
                        }
                    }
                }
            }
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            checkParams(params).forEach { (k, v) -> body.addFormDataPart(k, v) }
            body.addFormDataPart("pic", picture.name, pic)
            val request = Request.Builder().url(HttpUrl.get(server(open)).resolve(if (url.isEmpty()) UPLOAD_PATH else url)!!)
                .post(body.build()).build()
            val success = success
            val error = error
            Observable.fromCallable {
                OkhttpProvidede.okHttpClient(appContext).newCall(request).execute().use {
                    if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code()}")
                    it.body()?.string() ?: ""
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success?.Success(it) }, { error?.Error(it, failureMessage(it)) })
        }

        fun Obget(): Observable<String> = observable(false)

        fun Obpost(): Observable<String> = observable(true)

        @Suppress("CONFLICTING_OVERLOADS", "UNCHECKED_CAST")
        @JvmName("ObgetAs")
        fun <T> Obget(): Observable<T> = observable(false) as Observable<T>

        @Suppress("CONFLICTING_OVERLOADS", "UNCHECKED_CAST")
        @JvmName("ObpostAs")
        fun <T> Obpost(): Observable<T> = observable(true) as Observable<T>

        /** Sends a GET; the body goes to Success, a failure to Error(throwable, message), on the main thread. */
        fun get() = enqueue(false)

        fun post() = enqueue(true)

        private fun enqueue(post: Boolean) {
            val success = success
            val error = error
            observable(post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success?.Success(it) }, { error?.Error(it, failureMessage(it)) })
        }

        internal fun observable(post: Boolean): Observable<String> = Observable.fromCallable { execute(call(post)) }

        internal fun url(): String = url

        internal fun params(): Map<String, String> = params

        private fun call(post: Boolean): Call<String> {
            val path = if (version) versionApi + url else url
            val headers = if (cacheTime >= 0) mapOf("Cache-Control" to "max-age=$cacheTime") else emptyMap()
            val service = service(server(open))
            val all = checkParams(params)
            return if (post) service.post(path, all, headers) else service.get(path, all, headers)
        }
    }

    companion object {
        /** System property holding the server URL, e.g. http://localhost:8380/ */
        const val SERVER_PROPERTY = "app.server.url"
        const val NET_ERROR = "网络开小差儿"
        /** Where uploadPic() posts when no Url is given. */
        const val UPLOAD_PATH = "demo/share/uploadPic"

        private var appContext: Context? = null
        private var baseUrl: String? = null
        private var openUrl: String? = null
        private var versionApi = ""
        private var interceptor: ParamsInterceptor? = null
        private val services = ConcurrentHashMap<String, HttpService>()

        @JvmStatic
        fun showError(context: Context?) {
            if (context != null) Toast.makeText(context, NET_ERROR, Toast.LENGTH_SHORT).show()
        }

        /** True for null, empty or "null". */
        @JvmStatic
        fun checkNULL(s: String?): Boolean = s == null || s.trim().isEmpty() || s == "null"

        /** The versioned path. */
        @JvmStatic
        fun V(path: String?): String = versionApi + (path ?: "")

        /** The parameters after the ParamsInterceptor (a new map for null). */
        @JvmStatic
        fun checkParams(params: Map<String, String>?): MutableMap<String, String> {
            val all = LinkedHashMap<Any?, Any?>(params ?: emptyMap<String, String>())
            val checked = interceptor?.checkParams(all) ?: all
            val out = LinkedHashMap<String, String>()
            for ((k, v) in checked) if (k != null && v != null) out[k.toString()] = v.toString()
            return out
        }

        /** The Retrofit service on the main server. */
        @JvmStatic
        fun getService(): HttpService = service(server(false))

        @JvmStatic
        fun get(url: String?, callBack: ResultCallBack?) = get(url, null, callBack)

        @JvmStatic
        fun get(url: String?, params: Map<*, *>?, callBack: ResultCallBack?) = enqueue(Builder(url ?: "").Params(params), false, callBack)

        @JvmStatic
        fun post(url: String?, params: Map<*, *>?, callBack: ResultCallBack?) = enqueue(Builder(url ?: "").Params(params), true, callBack)

        private fun enqueue(builder: Builder, post: Boolean, callBack: ResultCallBack?) {
            builder.observable(post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callBack?.onSuccess(builder.url(), it) }, {
                    val code = if (it is HttpException) it.code() else -1
                    callBack?.onFailure(code, failureMessage(it), it, ProxyInfo(builder.url(), HashMap(builder.params())))
                })
        }

        private fun server(open: Boolean): String {
            val url = System.getProperty(SERVER_PROPERTY) ?: (if (open) openUrl else null) ?: baseUrl
                ?: throw IllegalStateException("No server: set -D$SERVER_PROPERTY or SingletonBuilder.baseUrl")
            return if (url.endsWith("/")) url else "$url/"
        }

        private fun service(server: String): HttpService = services.getOrPut(server) {
            Retrofit.Builder().baseUrl(server)
                .client(OkhttpProvidede.okHttpClient(appContext))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(HttpService::class.java)
        }

        /** The body of a 2xx reply; else an HttpException (a 401 also posts LoginClearEvent). */
        private fun execute(call: Call<String>): String {
            val response = call.execute()
            if (response.code() == 401) EventBus.getDefault().post(LoginClearEvent())
            if (!response.isSuccessful) throw HttpException(response)
            return response.body() ?: ""
        }

        /** The server's msg of a failed reply, else a network-error text. */
        private fun failureMessage(e: Throwable): String {
            val msg = if (e is HttpException) BaseModel(e.response()?.errorBody()?.string()).msg else null
            return if (msg.isNullOrEmpty()) NET_ERROR else msg
        }
    }
}
