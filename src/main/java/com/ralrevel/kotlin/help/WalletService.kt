/*
 * Loads the user's wallet counts and hands them to a caller's lambda. fetchWalletInfo subscribes
 * to the demo user-info request, wraps it with the caller's BaseView, parses the body into
 * WalletNumInfo with Gson, and delivers it through WalletInfoConsumer. On failure,
 * WalletErrorAction hides loading and prints the error. The v1 and v2 builders only construct
 * requests for callers to subscribe to themselves.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.data.WalletNumInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

object WalletService {

    /**
     * context must implement BaseView, or the cast throws. action receives the parsed
     * WalletNumInfo only on success.
     */
    fun fetchWalletInfo(context: Context, action: (WalletNumInfo) -> Unit) {
        buildDemoUserInfoRequest()
            .applySchedulersLifeLoadingSuccess(context as BaseView)
            .map(WalletInfoMapper)
            .subscribe(WalletInfoConsumer(action), WalletErrorAction(context))
    }

    /**
     * CacheTime(1) is set only on this request. The returned Observable does nothing until a
     * caller subscribes to it.
     */
    fun buildDemoUserInfoRequest(): Observable<String> {
        return HttpUtil.Builder("demo/UserService/user_info")
            .CacheTime(1)
            .Obget()
    }

    /**
     * The v1 and v2 builders differ only in path and set no cache time.
     */
    fun buildUserInfoV1Request(): Observable<String> {
        return HttpUtil.Builder("pro/v1/home/user-info")
            .Obget()
    }

    fun buildUserInfoV2Request(): Observable<String> {
        return HttpUtil.Builder("pro/v2/home/user-info")
            .Obget()
    }

    private object WalletInfoMapper : Func1<String, WalletNumInfo> {
        override fun call(t: String): WalletNumInfo {
            return parseWalletInfo(t)
        }

        private fun parseWalletInfo(json: String): WalletNumInfo {
            val type = object : TypeToken<WalletNumInfo>() {}.type
            // WalletNumInfo takes no type arguments, so its token type is a plain Class and
            // removeTypeWildcards handles it.
            val rawType: Type =
                if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            return Gson().fromJson<WalletNumInfo>(
                json,
                rawType
            )
        }
    }

    private class WalletInfoConsumer(private val action: (WalletNumInfo) -> Unit) : Action1<WalletNumInfo> {
        override fun call(walletNumInfo: WalletNumInfo) {
            acceptWalletInfo(walletNumInfo)
        }

        private fun acceptWalletInfo(walletNumInfo: WalletNumInfo) {
            action(walletNumInfo)
        }
    }

    private class WalletErrorAction(private val context: Context) : Action1<Throwable> {
        override fun call(t: Throwable) {
            handleError(t)
        }

        /**
         * The stored context is cast to BaseView again, and its hideLoading runs before the stack
         * trace is printed, so a failure still clears the loading state.
         */
        private fun handleError(throwable: Throwable) {
            (context as BaseView).hideLoading()
            throwable.printStackTrace()
        }
    }
}
